/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * A property holding one optional child element, reached through a ModelElementHandle.
 */
public class ElementProperty extends ModelProperty
{
    public ElementProperty( final ModelElementType type, final String name )
    {
        super( type, name );
    }
}
