/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

import java.util.List;

/**
 * The binding of a list property: one child resource per item, in order.
 */
public abstract class ListBindingImpl extends BindingImpl
{
    public abstract List<Resource> read();

    /**
     * Adds a new item of the given type at the end and returns its resource.
     */
    public abstract Resource add( ModelElementType type );

    public abstract void remove( Resource resource );

    /**
     * The element type of an item: the list property's item type.
     */
    public ModelElementType type( final Resource resource )
    {
        return ModelElementType.read( property().getTypeClass() );
    }
}
