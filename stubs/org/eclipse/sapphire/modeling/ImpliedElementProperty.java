/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * An element property whose child element always exists.
 */
public class ImpliedElementProperty extends ElementProperty
{
    public ImpliedElementProperty( final ModelElementType type, final String name )
    {
        super( type, name );
    }
}
