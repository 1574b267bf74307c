/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.services;

import org.eclipse.sapphire.modeling.Listener;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEvent;

/**
 * Computes the text of a derived value property. Whenever the content of another property of its
 * element, or of an element below it, changes, the derived property is refreshed, which broadcasts
 * a content event when the computed text changed.
 */
public abstract class DerivedValueService extends Service
{
    public abstract String value();

    @Override
    protected void init()
    {
        element().addListener( new Listener()
        {
            public void handle( final PropertyEvent event )
            {
                if( event instanceof PropertyContentEvent &&
                    ! ( event.element() == element() && event.property() == property() ) )
                {
                    element().refresh( property(), false );
                }
            }
        } );
    }
}
