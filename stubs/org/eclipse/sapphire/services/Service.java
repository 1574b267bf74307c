/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.services;

import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;

/**
 * Base of the services an element finds for itself or for one of its properties.
 */
public abstract class Service
{
    private ModelElement element;
    private ModelProperty property;

    public final void init( final ModelElement element, final ModelProperty property )
    {
        this.element = element;
        this.property = property;
        init();
    }

    /**
     * Called once the service knows its element and property.
     */
    protected void init()
    {
    }

    public ModelElement element()
    {
        return this.element;
    }

    /**
     * The property served, or null for a service of the whole element.
     */
    public ModelProperty property()
    {
        return this.property;
    }

    public ServiceContext context()
    {
        return new ServiceContext()
        {
            public <T> T find( final Class<T> type )
            {
                return type.isInstance( Service.this.element ) ? type.cast( Service.this.element ) : null;
            }
        };
    }

    /**
     * What a service is working for.
     */
    public interface ServiceContext
    {
        /**
         * The served element when it is of the given type, else null.
         */
        <T> T find( Class<T> type );
    }
}
