/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * The content of a property changed: its text, or the members of its list or handle.
 */
public final class PropertyContentEvent extends PropertyEvent
{
    public PropertyContentEvent( final IModelElement element, final ModelProperty property )
    {
        super( element, property );
    }
}
