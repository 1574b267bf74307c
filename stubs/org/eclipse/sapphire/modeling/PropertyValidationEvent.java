/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * The validation result of a property changed.
 */
public final class PropertyValidationEvent extends PropertyEvent
{
    public PropertyValidationEvent( final IModelElement element, final ModelProperty property, final Status before,
                                    final Status after )
    {
        super( element, property );
    }
}
