/*
 * Exposes two integer coordinates, X and Y, as Sapphire values that are cached per property and
 * loaded lazily from the resource binding. Each getter fills its cache with a forced refresh on
 * first use. Each coordinate has a String setter that normalizes the text and writes to the
 * binding only when it differs from what is stored, and an Integer setter that serializes to text
 * and reuses the String path. refreshProperty rebuilds whichever cache it is asked for and
 * broadcasts initialization, content, validation and enablement events. The generic read and write
 * overrides dispatch to these accessors, and all access to the cached fields happens while holding
 * the lock on root().
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Position;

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
import org.eclipse.sapphire.services.ValueSerializationMasterService;

public final class PositionImpl extends ModelElement implements Position
{
    /**
     * Cached X value; null until first read or forced refresh.
     */
    private Value<Integer> pX;
    /**
     * Cached Y value; follows the same rules as pX.
     */
    private Value<Integer> pY;

    public PositionImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public PositionImpl( final Resource resource ) 
    {
        super( TYPE, null, null, resource );
    }

    public Value<Integer> getX()
    {
        synchronized( root() )
        {
            if( this.pX == null )
            {
                // A forced refresh is required because refreshProperty ignores an unloaded
                // property unless force is true.
                refresh( PROP_X, true );
            }
            
            return this.pX;
        }
    }
    
    public void setX( final String value )
    {
        synchronized( root() )
        {
            String normalizedUserInput = value;

            // Empty input is turned into null, so setX("") and setX((String) null) both clear X.
            if( normalizedUserInput != null && normalizedUserInput.equals( "" ) )
            {
                normalizedUserInput = null;
            }
            
            // Decoding keywords and then normalizing puts the input into the form that getText
            // returns, so the comparison below is meaningful.
            normalizedUserInput = PROP_X.decodeKeywords( normalizedUserInput );
            normalizedUserInput = service( PROP_X, ValueNormalizationService.class ).normalize( normalizedUserInput );
            
            // The forced refresh guarantees pX is non-null and up to date before its text is
            // compared.
            refresh( PROP_X, true );
            
            // Only a real change reaches the binding; setting "10" when X already reads "10"
            // writes nothing and broadcasts nothing.
            if( ! equal( this.pX.getText( false ), normalizedUserInput ) )
            {
                resource().binding( PROP_X ).write( normalizedUserInput );
                // Re-reads the value that was just written so listeners get content and validation
                // events for it.
                refresh( PROP_X, false );
            }
        }
    }
    
    public void setX( final Integer value )
    {
        // The number is serialized to text and passed through the String setter; for example,
        // setX(42) becomes setX with the encoded text of 42, while null passes straight through
        // and clears X.
        setX( value != null ? service( PROP_X, ValueSerializationMasterService.class ).encode( value ) : null );
    }

    public Value<Integer> getY()
    {
        synchronized( root() )
        {
            if( this.pY == null )
            {
                // Forced for the same reason as in getX: an unloaded property is otherwise
                // skipped.
                refresh( PROP_Y, true );
            }
            
            return this.pY;
        }
    }
    
    public void setY( final String value )
    {
        synchronized( root() )
        {
            String normalizedUserInput = value;
            
            // Same steps as setX, applied to PROP_Y: empty becomes null, then the input is decoded
            // and normalized, a forced refresh runs, and the binding is written only if the text
            // differs.
            if( normalizedUserInput != null && normalizedUserInput.equals( "" ) )
            {
                normalizedUserInput = null;
            }
            
            normalizedUserInput = PROP_Y.decodeKeywords( normalizedUserInput );
            normalizedUserInput = service( PROP_Y, ValueNormalizationService.class ).normalize( normalizedUserInput );
            
            refresh( PROP_Y, true );
            
            if( ! equal( this.pY.getText( false ), normalizedUserInput ) )
            {
                resource().binding( PROP_Y ).write( normalizedUserInput );
                refresh( PROP_Y, false );
            }
        }
    }
    
    public void setY( final Integer value )
    {
        // Serializes with the Y property's own service, so X and Y may use different encoders.
        setY( value != null ? service( PROP_Y, ValueSerializationMasterService.class ).encode( value ) : null );
    }
    
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // refine maps the property to this element's variant, which the identity checks for
            // PROP_X and PROP_Y rely on.
            property = property.refine( this );
            
            if( property == PROP_X ) 
            {
                // Unless forced, a coordinate that was never read is left unloaded and produces no
                // events.
                if( this.pX != null || force ) 
                {
                    final Value<Integer> oldValue = this.pX;
                    String val = resource().binding( PROP_X ).read();
                    // Binding text is keyword-encoded and then normalized before being wrapped,
                    // mirroring the decode step in setX.
                    this.pX = new Value<Integer>( this, PROP_X, service( PROP_X, ValueNormalizationService.class ).normalize( PROP_X.encodeKeywords( val ) ) );
                    this.pX.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_X );
                    // The first load only announces initialization; there is no earlier value to
                    // compare with.
                    if( oldValue == null) 
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_X ) );
                    } 
                    else 
                    {
                        if( this.pX.equals( oldValue ) ) 
                        {
                            // An equal rebuilt value is discarded in favour of the previous
                            // instance, so the field keeps the same object and no content or
                            // validation event is sent.
                            this.pX = oldValue;
                        } 
                        else 
                        {
                            // Content changes cover both the stored text and the default text.
                            if( !equal( this.pX.getText( false ), oldValue.getText( false ) ) || !equal( this.pX.getDefaultText(), oldValue.getDefaultText() ) ) 
                            {
                                broadcast( new PropertyContentEvent( this, PROP_X ) );
                            }
                            if( !this.pX.validation().equals( oldValue.validation() ) ) 
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_X, oldValue.validation(), this.pX.validation() ) );
                            }
                        }
                        // Enablement is reported whenever it changed, even if the value itself did
                        // not.
                        if( enablementRefreshResult.changed()) 
                        {
                            broadcast(new PropertyEnablementEvent( this, PROP_X, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if( property == PROP_Y ) 
            {
                // The Y branch repeats the X logic step for step, using pY and PROP_Y.
                if(this.pY != null || force )
                {
                    final Value<Integer> oldValue = this.pY;
                    String val = resource().binding( PROP_Y ).read();
                    this.pY = new Value<Integer>( this, PROP_Y, service( PROP_Y, ValueNormalizationService.class ).normalize( PROP_Y.encodeKeywords( val ) ) );
                    this.pY.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_Y );
                    if( oldValue == null) 
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_Y ) );
                    } 
                    else 
                    {
                        if (this.pY.equals(oldValue)) 
                        {
                            this.pY = oldValue;
                        }
                        else 
                        {
                            if (!equal(this.pY.getText(false), oldValue.getText(false)) || !equal(this.pY.getDefaultText(), oldValue.getDefaultText())) 
                            {
                                broadcast(new PropertyContentEvent(this, PROP_Y));
                            }
                            if (!this.pY.validation().equals(oldValue.validation())) 
                            {
                                broadcast(new PropertyValidationEvent(this, PROP_Y, oldValue.validation(), this.pY.validation()));
                            }
                        }
                        if (enablementRefreshResult.changed()) 
                        {
                            broadcast(new PropertyEnablementEvent(this, PROP_Y, enablementRefreshResult.before(), enablementRefreshResult.after()));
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
        
        if( property == PROP_X )
        {
            return getX();
        }
        else if( property == PROP_Y ) 
        {
            return getY();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_X) 
        {
            // Anything that is not a String, including null, is cast to Integer; write(PROP_X,
            // null) therefore reaches setX((Integer) null), which forwards null and clears X.
            if ( !(value instanceof String )) 
            {
                setX( (Integer) value );
            } 
            else 
            {
                setX( (String) value );
            }
        }
        else if( property == PROP_Y ) 
        {
            // Same dispatch as for X: non-String values, null included, take the Integer setter.
            if ( !(value instanceof String )) 
            {
                setY( (Integer) value);
            }
            else 
            {
                setY( (String) value);
            }
        }
        else 
        {
            super.write( property, value );
        }
    }
    
}
