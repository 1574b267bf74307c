/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

import java.util.Objects;

import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * One value of a value property: the text as stored, the property's default text, and the typed
 * content of the text in force, with a validation result telling whether that text converts.
 */
public class Value<T>
{
    private final IModelParticle parent;
    private final ValueProperty property;
    private final String text;
    private String defaultText;
    private T content;
    private Status validation;

    public Value( final IModelParticle parent, final ModelProperty property, final String text )
    {
        this.parent = parent;
        this.property = (ValueProperty) property;
        this.text = text;
    }

    @SuppressWarnings( "unchecked" )
    public void init()
    {
        this.defaultText = this.property.getDefaultText();
        this.validation = Status.createOkStatus();
        final String effective = getText( true );

        if( effective != null )
        {
            try
            {
                final ValueSerializationMasterService serialization
                    = ( (IModelElement) this.parent ).service( this.property, ValueSerializationMasterService.class );
                this.content = (T) serialization.decode( effective );
            }
            catch( IllegalArgumentException e )
            {
                this.validation = Status.createErrorStatus( e.getMessage() );
            }
        }
    }

    public IModelParticle parent()
    {
        return this.parent;
    }

    public ValueProperty getProperty()
    {
        return this.property;
    }

    /**
     * The stored text, or with useDefaultValue the default text when none is stored.
     */
    public String getText( final boolean useDefaultValue )
    {
        return this.text == null && useDefaultValue ? this.defaultText : this.text;
    }

    public String getText()
    {
        return getText( true );
    }

    public String getDefaultText()
    {
        return this.defaultText;
    }

    /**
     * The typed content of the text in force; null when there is none or it does not convert.
     */
    public T getContent()
    {
        return this.content;
    }

    public Status validation()
    {
        return this.validation;
    }

    @Override
    public boolean equals( final Object obj )
    {
        if( ! ( obj instanceof Value ) )
        {
            return false;
        }

        final Value<?> other = (Value<?>) obj;
        return this.property == other.property && Objects.equals( this.text, other.text ) &&
               Objects.equals( this.defaultText, other.defaultText ) && Objects.equals( this.validation, other.validation );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( this.property, this.text, this.defaultText );
    }
}
