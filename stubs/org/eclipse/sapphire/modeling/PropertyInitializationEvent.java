/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * A property was loaded for the first time.
 */
public final class PropertyInitializationEvent extends PropertyEvent
{
    public PropertyInitializationEvent( final IModelElement element, final ModelProperty property )
    {
        super( element, property );
    }
}
