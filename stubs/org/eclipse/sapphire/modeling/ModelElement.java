/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.services.AdapterService;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * Base of the generated element Impls: holds the element's type, place in the tree and resource,
 * finds its services and passes its events to listeners. The Impls load each property on demand
 * through refreshProperty.
 */
public abstract class ModelElement implements IModelElement
{
    private final ModelElementType type;
    private final IModelParticle parent;
    private final Resource resource;
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final Map<ModelProperty, Map<Class<?>, Object>> services = new HashMap<ModelProperty, Map<Class<?>, Object>>();
    private final Map<ModelProperty, Boolean> enablement = new HashMap<ModelProperty, Boolean>();
    private List<Object> elementServices;
    private boolean disposed;

    protected ModelElement( final ModelElementType type, final IModelParticle parent, final ModelProperty parentProperty,
                            final Resource resource )
    {
        this.type = type;
        this.parent = parent;
        this.resource = resource;
        resource.attach( this );
    }

    /**
     * The result of refreshing the enablement of one property.
     */
    public static final class EnablementRefreshResult
    {
        private final boolean before;
        private final boolean after;

        EnablementRefreshResult( final boolean before, final boolean after )
        {
            this.before = before;
            this.after = after;
        }

        public boolean changed()
        {
            return this.before != this.after;
        }

        public boolean before()
        {
            return this.before;
        }

        public boolean after()
        {
            return this.after;
        }
    }

    public ModelElementType type()
    {
        return this.type;
    }

    public IModelParticle parent()
    {
        return this.parent;
    }

    public IModelElement root()
    {
        IModelElement element = this;

        while( element.parent() instanceof IModelElement )
        {
            element = (IModelElement) element.parent();
        }

        return element;
    }

    public Resource resource()
    {
        return this.resource;
    }

    protected static boolean equal( final Object a, final Object b )
    {
        return Objects.equals( a, b );
    }

    public void refresh( final ModelProperty property, final boolean force )
    {
        refreshProperty( property, force );
    }

    protected abstract void refreshProperty( ModelProperty property, boolean force );

    /**
     * A property is enabled while its element is not disposed; the result tells whether that
     * changed since the last refresh of the property.
     */
    protected EnablementRefreshResult refreshPropertyEnablement( final ModelProperty property )
    {
        // Enablement comes only from disposal in this stub, unlike Sapphire, which evaluates the
        // property's enablement services, such as those set up by @Enablement.
        final boolean after = ! this.disposed;
        final Boolean before = this.enablement.put( property, after );
        return new EnablementRefreshResult( before == null ? after : before, after );
    }

    public Object read( final ModelProperty property )
    {
        throw new IllegalArgumentException( property + " is not a property of " + this.type );
    }

    public void write( final ValueProperty property, final Object value )
    {
        throw new IllegalArgumentException( property + " is not a writable value property of " + this.type );
    }

    public void addListener( final Listener listener )
    {
        this.listeners.add( listener );
    }

    /**
     * Hands the event to the listeners of this element and of each element above it.
     */
    protected void broadcast( final PropertyEvent event )
    {
        for( IModelParticle particle = this; particle instanceof ModelElement; particle = particle.parent() )
        {
            for( Listener listener : ( (ModelElement) particle ).listeners )
            {
                listener.handle( event );
            }
        }
    }

    /**
     * The service of the given type for a property: one registered on the property's constant, or
     * the framework's own normalization and serialization. Created once per element and property.
     */
    @SuppressWarnings( "unchecked" )
    public <S> S service( final ModelProperty property, final Class<S> serviceType )
    {
        synchronized( this.services )
        {
            if( ! this.services.containsKey( property ) )
            {
                this.services.put( property, new HashMap<Class<?>, Object>() );
            }

            final Map<Class<?>, Object> byType = this.services.get( property );

            if( byType.containsKey( serviceType ) )
            {
                return (S) byType.get( serviceType );
            }

            Object service = null;
            final Service annotation = property.getAnnotation( Service.class );

            if( annotation != null )
            {
                for( Class<?> cl : annotation.value() )
                {
                    if( serviceType.isAssignableFrom( cl ) )
                    {
                        service = create( cl, property );
                        break;
                    }
                }
            }

            // Only these two framework fallbacks exist in this stub; Sapphire also supplies its
            // other built-in services, such as validation, through its service contexts.
            if( service == null && serviceType == ValueNormalizationService.class )
            {
                service = create( ValueNormalizationService.class, property );
            }
            else if( service == null && serviceType == ValueSerializationMasterService.class )
            {
                service = create( ValueSerializationMasterService.class, property );
            }

            byType.put( serviceType, service );
            return (S) service;
        }
    }

    private Object create( final Class<?> serviceClass, final ModelProperty property )
    {
        try
        {
            final Object service = serviceClass.getConstructor().newInstance();
            ( (org.eclipse.sapphire.services.Service) service ).init( this, property );
            return service;
        }
        catch( ReflectiveOperationException e )
        {
            throw new IllegalStateException( "cannot create " + serviceClass.getName(), e );
        }
    }

    /**
     * Asks the adapter services registered on the element's type, then the element itself, then its
     * resource.
     */
    public <A> A adapt( final Class<A> adapterType )
    {
        synchronized( this.services )
        {
            if( this.elementServices == null )
            {
                this.elementServices = new ArrayList<Object>();

                for( Class<?> cl : this.type.getServiceClasses() )
                {
                    this.elementServices.add( create( cl, null ) );
                }
            }
        }

        for( Object service : this.elementServices )
        {
            if( service instanceof AdapterService )
            {
                final A result = ( (AdapterService) service ).adapt( adapterType );

                if( result != null )
                {
                    return result;
                }
            }
        }

        if( adapterType.isInstance( this ) )
        {
            return adapterType.cast( this );
        }

        return this.resource.adapt( adapterType );
    }

    protected void disposeProperties()
    {
    }

    public void dispose()
    {
        synchronized( root() )
        {
            if( ! this.disposed )
            {
                disposeProperties();
                this.disposed = true;
                this.listeners.clear();
            }
        }
    }

    @Override
    public String toString()
    {
        return this.type + "@" + this.resource;
    }
}
