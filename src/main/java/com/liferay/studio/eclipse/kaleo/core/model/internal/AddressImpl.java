/*
 * Holds a single string address value, loaded lazily from a backing Resource. getAddress locks on
 * root() and forces a first refresh that builds the Value, and refreshProperty re-reads the
 * binding and broadcasts initialization, content, validation or enablement events. setAddress
 * normalizes its input and writes only when the stored text differs, and read and write route
 * generic access to these two methods.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Address;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.ValueNormalizationService;

public final class AddressImpl extends ModelElement implements Address
{
	/**
	 * Creates an address element nested under a parent particle through parentProperty.
	 */
	public AddressImpl(IModelParticle parent,
			ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}
    /**
     * Creates an address element with no parent, as used for a model root over the given resource.
     */
    public AddressImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * Stays null until a forced refresh loads it; null tells refreshProperty the address was never
     * read.
     */
    private Value<String> pAddress;

    public Value<String> getAddress()
    {
        synchronized( root() )
        {
            if( this.pAddress == null )
            {
                refresh( PROP_ADDRESS, true );
            }

            return this.pAddress;
        }
    }

    public void setAddress( String value )
    {
        synchronized( root() )
        {
            // An empty string is stored as null, so "" and null both clear the address.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Decoding keywords and normalizing here matches the raw form that refreshProperty
            // reads from the binding, so the comparison below is like for like.
            value = PROP_ADDRESS.decodeKeywords( value );
            value = service( PROP_ADDRESS, ValueNormalizationService.class ).normalize( value );

            // Forcing the refresh ensures pAddress is loaded and current before its text is
            // compared.
            refresh( PROP_ADDRESS, true );

            // Writing happens only on a real change; the follow-up non-forced refresh then
            // re-reads and broadcasts the resulting events.
            if( ! equal( this.pAddress.getText( false ), value ) )
            {
                resource().binding( PROP_ADDRESS ).write( value );
                refresh( PROP_ADDRESS, false );
            }
        }
    }

    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );

            if( property == PROP_ADDRESS )
            {
                // The address is re-read when already loaded or when forced; a non-forced refresh
                // of an unloaded address does nothing.
                if( this.pAddress != null || force )
                {
                    final Value<String> oldValue = this.pAddress;

                    final String val = resource().binding( PROP_ADDRESS ).read();

                    this.pAddress = new Value( this, PROP_ADDRESS, 
                        service( PROP_ADDRESS, ValueNormalizationService.class ).normalize( PROP_ADDRESS.encodeKeywords( val ) ) );

                    this.pAddress.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ADDRESS );

                    // On first load only an initialization event is sent, with no comparison
                    // against an earlier value.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ADDRESS ) );
                    }
                    else
                    {
                        if( this.pAddress.equals( oldValue ) )
                        {
                            // An equal re-read keeps the old Value instance and sends no content
                            // or validation event.
                            this.pAddress = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pAddress.getText( false ), oldValue.getText( false ) ) || 
                                ! equal( this.pAddress.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ADDRESS ) );
                            }

                            if( ! this.pAddress.validation().equals( oldValue.validation() ) )
                            {
                                broadcast
                                (
                                    new PropertyValidationEvent
                                    (
                                        this, PROP_ADDRESS, 
                                        oldValue.validation(), 
                                        this.pAddress.validation()
                                    )
                                );
                            }
                        }

                        // An enablement change is reported even when the address text did not
                        // change.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast
                            (
                                new PropertyEnablementEvent
                                (
                                    this, PROP_ADDRESS, 
                                    enablementRefreshResult.before(), 
                                    enablementRefreshResult.after()
                                )
                            );
                        }
                    }
                }
            }
        }
    }

    
    public Object read( ModelProperty property )
    {
        property = property.refine( this );

        if( property == PROP_ADDRESS )
        {
            return getAddress();
        }

        return super.read( property );
    }

    
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );

        // Only the address property is handled here; the value is cast to String and any other
        // property goes to the superclass.
        if( property == PROP_ADDRESS )
        {
            setAddress( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
}
