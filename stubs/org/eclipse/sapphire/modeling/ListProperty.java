/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * A property holding a list of child elements of its item type.
 */
public class ListProperty extends ModelProperty
{
    public ListProperty( final ModelElementType type, final String name )
    {
        super( type, name );
    }
}
