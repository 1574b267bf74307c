/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * A property became enabled or disabled.
 */
public final class PropertyEnablementEvent extends PropertyEvent
{
    public PropertyEnablementEvent( final IModelElement element, final ModelProperty property, final boolean before,
                                    final boolean after )
    {
        super( element, property );
    }
}
