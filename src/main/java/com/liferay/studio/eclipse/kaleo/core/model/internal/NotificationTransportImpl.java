/*
 * Keeps a single string property, PROP_NOTIFICATION_TRANSPORT, of a model element in a cached
 * Value that is loaded lazily from the resource binding. The getter fills the cache on first use
 * with a forced refresh. The setter writes to the binding only when the normalized text differs
 * from what is stored. refreshProperty rebuilds the cache and broadcasts initialization, content,
 * validation and enablement events. The generic read and write entry points send this property to
 * the getter and setter, and the cached field is touched only inside blocks locked on root(), so
 * calls on elements sharing one root object run one at a time.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.NotificationTransport;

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

public final class NotificationTransportImpl extends ModelElement implements NotificationTransport
{
    /**
     * Cached value of the property; null until the first read or forced refresh, and
     * refreshProperty never sets it back to null once it is filled.
     */
    private Value<String> pNotificationTransport;
    
    public NotificationTransportImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public NotificationTransportImpl( final Resource resource ) 
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getNotificationTransport()
    {
        synchronized( root() )
        {
            if( this.pNotificationTransport == null )
            {
                // Force is required here because refreshProperty skips the rebuild while the field
                // is still null unless force is true.
                refresh( PROP_NOTIFICATION_TRANSPORT, true );
            }
            
            return this.pNotificationTransport;
        }
    }

    public void setNotificationTransport( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated exactly like null, so both "" and null clear the
            // property.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Input is decoded and normalized into the same form as the stored text, so the
            // comparison below compares like with like.
            value = PROP_NOTIFICATION_TRANSPORT.decodeKeywords( value );
            value = service( PROP_NOTIFICATION_TRANSPORT, ValueNormalizationService.class ).normalize( value );
            
            // Forcing a refresh first makes sure the field is non-null before getText is called on
            // it, and that it matches the binding's current content.
            refresh( PROP_NOTIFICATION_TRANSPORT, true );

            // A set that changes nothing leaves the resource alone; for example, setting "x" when
            // the stored text is already "x" skips the write and sends no events.
            if( ! equal( this.pNotificationTransport.getText( false ), value ) )
            {
                resource().binding( PROP_NOTIFICATION_TRANSPORT ).write( value );
                // A non-forced refresh is enough here because the field is already loaded; it
                // rebuilds the value from what was just written and raises the change events.
                refresh( PROP_NOTIFICATION_TRANSPORT, false );
            }
        }
    }
    
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // refine maps the incoming property to this element's own variant, which the identity
            // comparison below relies on.
            property = property.refine( this );
            
            if( property == PROP_NOTIFICATION_TRANSPORT )
            {
                // Without force, a property that has never been read stays unloaded, so refreshing
                // an untouched element does no reading and broadcasts nothing.
                if( this.pNotificationTransport != null || force )
                {
                    final Value<String> oldValue = this.pNotificationTransport;
                    String val = resource().binding( PROP_NOTIFICATION_TRANSPORT ).read();
                    // The raw binding text is keyword-encoded and then normalized, the reverse of
                    // the setter's decodeKeywords step.
                    this.pNotificationTransport = new Value<String>( this, PROP_NOTIFICATION_TRANSPORT, service( PROP_NOTIFICATION_TRANSPORT, ValueNormalizationService.class ).normalize( PROP_NOTIFICATION_TRANSPORT.encodeKeywords( val ) ) );
                    this.pNotificationTransport.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NOTIFICATION_TRANSPORT );
                    
                    // The first load sends only an initialization event; content, validation and
                    // enablement events are skipped.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_NOTIFICATION_TRANSPORT ) );
                    }
                    else
                    {
                        if( this.pNotificationTransport.equals( oldValue ) )
                        {
                            // When the rebuilt value equals the old one, the old instance is put
                            // back, so the field keeps the same object and no content or
                            // validation event is sent.
                            this.pNotificationTransport = oldValue;
                        }
                        else
                        {
                            // A content event is sent when either the stored text or the default
                            // text has changed.
                            if( ! equal( this.pNotificationTransport.getText( false ), oldValue.getText( false ) ) || ! equal( this.pNotificationTransport.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_NOTIFICATION_TRANSPORT ) );
                            }

                            if( ! this.pNotificationTransport.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_NOTIFICATION_TRANSPORT, oldValue.validation(), this.pNotificationTransport.validation() ) );
                            }
                        }
                        
                        // The enablement check runs even when the value itself is unchanged, so an
                        // enablement change alone still produces an event.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_NOTIFICATION_TRANSPORT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_NOTIFICATION_TRANSPORT )
        {
            return getNotificationTransport();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_NOTIFICATION_TRANSPORT )
        {
            // The value is cast to String, so callers must pass a String or null for this
            // property.
            setNotificationTransport( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
    
}
