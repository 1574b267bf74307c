/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.services;

import org.eclipse.sapphire.modeling.annotations.EnumValue;

/**
 * Converts between a value property's content and its text: String, Integer, Double, Boolean,
 * enums (by their EnumValue text) and types made from their text, such as Path.
 */
public class ValueSerializationMasterService extends Service
{
    public String encode( final Object value )
    {
        if( value == null )
        {
            return null;
        }

        if( value instanceof Enum )
        {
            return enumText( (Enum<?>) value );
        }

        return value.toString();
    }

    /**
     * The content of the text as the property's type.
     *
     * @throws IllegalArgumentException when the text is no value of that type
     */
    public Object decode( final String text )
    {
        final Class<?> type = property().getTypeClass();

        try
        {
            if( type == String.class )
            {
                return text;
            }
            else if( type == Integer.class )
            {
                return Integer.valueOf( text.trim() );
            }
            else if( type == Double.class )
            {
                return Double.valueOf( text.trim() );
            }
            else if( type == Boolean.class )
            {
                if( text.trim().equalsIgnoreCase( "true" ) || text.trim().equalsIgnoreCase( "false" ) )
                {
                    return Boolean.valueOf( text.trim() );
                }
            }
            else if( type.isEnum() )
            {
                for( Object constant : type.getEnumConstants() )
                {
                    if( enumText( (Enum<?>) constant ).equalsIgnoreCase( text.trim() ) )
                    {
                        return constant;
                    }
                }
            }
            else
            {
                return type.getConstructor( String.class ).newInstance( text );
            }
        }
        catch( NumberFormatException | ReflectiveOperationException e )
        {
            // Reported below.
        }

        throw new IllegalArgumentException( "\"" + text + "\" is not a valid " + type.getSimpleName() + " for " + property() );
    }

    private static String enumText( final Enum<?> constant )
    {
        try
        {
            final EnumValue text = constant.getDeclaringClass().getField( constant.name() ).getAnnotation( EnumValue.class );
            return text == null ? constant.name() : text.value();
        }
        catch( NoSuchFieldException e )
        {
            throw new IllegalStateException( e );
        }
    }
}
