/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.sapphire.modeling.annotations.Service;

/**
 * The type of a model element: its interface, its properties (the interface's property constants,
 * inherited ones included) and the Impl class that instantiates it. The Impl of
 * <code>pkg.[Outer.]Name</code> is <code>pkg.internal.[Outer$]NameImpl</code>; for a name such as
 * INewThing it is <code>pkg.internal.[Outer$]NewThing</code>.
 */
public final class ModelElementType
{
    private final Class<?> type;
    private Map<String, ModelProperty> properties;
    private Class<?> implClass;

    public ModelElementType( final Class<?> type )
    {
        this.type = type;
    }

    /**
     * The element type of an interface: its TYPE constant.
     */
    public static ModelElementType read( final Class<?> type )
    {
        try
        {
            return (ModelElementType) type.getField( "TYPE" ).get( null );
        }
        catch( ReflectiveOperationException e )
        {
            throw new IllegalArgumentException( type.getName() + " is not a model element type", e );
        }
    }

    public Class<?> getModelElementClass()
    {
        return this.type;
    }

    public <A extends Annotation> A getAnnotation( final Class<A> annotation )
    {
        return this.type.getAnnotation( annotation );
    }

    /**
     * The service classes registered on the interface and on its super-interfaces.
     */
    public List<Class<?>> getServiceClasses()
    {
        final List<Class<?>> result = new ArrayList<Class<?>>();
        collectServices( this.type, result );
        return result;
    }

    private static void collectServices( final Class<?> type, final List<Class<?>> result )
    {
        final Service service = type.getAnnotation( Service.class );

        if( service != null )
        {
            for( Class<?> cl : service.value() )
            {
                if( ! result.contains( cl ) )
                {
                    result.add( cl );
                }
            }
        }

        for( Class<?> parent : type.getInterfaces() )
        {
            collectServices( parent, result );
        }
    }

    /**
     * The properties by name. A constant that a sub-interface declares again under the same name
     * replaces the inherited one.
     */
    public synchronized List<ModelProperty> properties()
    {
        if( this.properties == null )
        {
            final Map<String, ModelProperty> map = new LinkedHashMap<String, ModelProperty>();
            collectProperties( this.type, map );
            this.properties = map;
        }

        return Collections.unmodifiableList( new ArrayList<ModelProperty>( this.properties.values() ) );
    }

    private static void collectProperties( final Class<?> type, final Map<String, ModelProperty> map )
    {
        for( Class<?> parent : type.getInterfaces() )
        {
            collectProperties( parent, map );
        }

        for( Field field : type.getDeclaredFields() )
        {
            if( Modifier.isStatic( field.getModifiers() ) && ModelProperty.class.isAssignableFrom( field.getType() ) )
            {
                try
                {
                    final ModelProperty property = (ModelProperty) field.get( null );
                    property.field = field;
                    map.put( property.getName(), property );
                }
                catch( IllegalAccessException e )
                {
                    throw new IllegalStateException( e );
                }
            }
        }
    }

    public ModelProperty property( final String name )
    {
        properties();
        return this.properties.get( name );
    }

    /**
     * A new element of this type on an in-memory resource.
     */
    public <T extends IModelElement> T instantiate()
    {
        return instantiate( new MemoryResource( null ) );
    }

    /**
     * A new root element of this type on the given resource.
     */
    public <T extends IModelElement> T instantiate( final Resource resource )
    {
        return instantiate( null, null, resource );
    }

    @SuppressWarnings( "unchecked" )
    public <T extends IModelElement> T instantiate( final IModelParticle parent, final ModelProperty parentProperty,
                                                    final Resource resource )
    {
        try
        {
            return (T) implClass().getConstructor( IModelParticle.class, ModelProperty.class, Resource.class )
                .newInstance( parent, parentProperty, resource );
        }
        catch( ReflectiveOperationException e )
        {
            throw new IllegalStateException( "cannot instantiate " + this.type.getName(), e );
        }
    }

    private synchronized Class<?> implClass() throws ClassNotFoundException
    {
        if( this.implClass == null )
        {
            final String pkg = this.type.getPackage().getName();
            final String binaryName = this.type.getName().substring( pkg.length() + 1 );
            final int dollar = binaryName.lastIndexOf( '$' );
            final String outer = binaryName.substring( 0, dollar + 1 );
            final String simple = binaryName.substring( dollar + 1 );
            final boolean prefixed = simple.length() > 1 && simple.charAt( 0 ) == 'I' && Character.isUpperCase( simple.charAt( 1 ) );
            final String impl = prefixed ? simple.substring( 1 ) : simple + "Impl";
            this.implClass = Class.forName( pkg + ".internal." + outer + impl, true, this.type.getClassLoader() );
        }

        return this.implClass;
    }

    @Override
    public String toString()
    {
        return this.type.getSimpleName();
    }
}
