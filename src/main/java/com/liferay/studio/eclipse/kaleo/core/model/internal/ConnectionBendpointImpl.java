/*
 * Implements the bendpoint model element for Sapphire by keeping each coordinate as a Value built
 * from the resource binding's text. Getters load a coordinate on their first call. Setters write
 * new text to the binding and then refresh. refreshProperty rebuilds the cached Value and
 * broadcasts initialization, content, validation and enablement events. read and write route the
 * generic property API to the same typed accessors.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.ConnectionBendpoint;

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

/**
 * Model element for one bendpoint of a transition, with integer X and Y coordinates
 * cached on first read under the root() lock.
 */
public final class ConnectionBendpointImpl extends ModelElement implements ConnectionBendpoint
{
    /**
     * Null means the coordinate is not loaded yet. A refresh without force leaves it null, so
     * nothing is loaded until someone asks for it.
     */
    private Value<Integer> pX;
    private Value<Integer> pY;

    public ConnectionBendpointImpl( final IModelParticle parent, final ModelProperty parentProperty,
                                    final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Constructor for a root element, with no parent or parent property.
     */
    public ConnectionBendpointImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    @Override
    public Value<Integer> getX()
    {
        synchronized( root() )
        {
            if( this.pX == null )
            {
                // The forced refresh fills pX. Since there is no old value, it fires only the
                // initialization event.
                refresh( PROP_X, true );
            }

            return this.pX;
        }
    }

    @Override
    public void setX( String value )
    {
        synchronized( root() )
        {
            // An empty string is stored as null, the same as an unset value.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Keywords are decoded before normalizing. This is the reverse of the encodeKeywords
            // step on the read side in refreshProperty.
            value = PROP_X.decodeKeywords( value );
            value = service( PROP_X, ValueNormalizationService.class ).normalize( value );

            // Loads the field before the comparison. Unchanged text is not written again.
            refresh( PROP_X, true );

            // getText(false) is the stored text without any default, so this compares what the
            // resource holds with the new normalized text. For example, writing null over a stored
            // null does nothing.
            if( ! equal( this.pX.getText( false ), value ) )
            {
                resource().binding( PROP_X ).write( value );
                // This non-forced refresh rereads the binding. pX is already loaded, so the branch
                // runs and reports the change through events.
                refresh( PROP_X, false );
            }
        }
    }

    @Override
    public void setX( final Integer value )
    {
        // Encodes the Integer to text through the serialization service and reuses the text path.
        // Null passes straight through and clears the coordinate.
        setX( value != null ? service( PROP_X, ValueSerializationMasterService.class ).encode( value ) : null );
    }

    @Override
    public Value<Integer> getY()
    {
        synchronized( root() )
        {
            if( this.pY == null )
            {
                refresh( PROP_Y, true );
            }

            return this.pY;
        }
    }

    @Override
    public void setY( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_Y.decodeKeywords( value );
            value = service( PROP_Y, ValueNormalizationService.class ).normalize( value );

            // Without this forced refresh, pY could still be null on the first write, and the
            // getText call below would fail.
            refresh( PROP_Y, true );

            if( ! equal( this.pY.getText( false ), value ) )
            {
                resource().binding( PROP_Y ).write( value );
                refresh( PROP_Y, false );
            }
        }
    }

    @Override
    public void setY( final Integer value )
    {
        setY( value != null ? service( PROP_Y, ValueSerializationMasterService.class ).encode( value ) : null );
    }

    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // The branches below compare properties by identity, so the property is first refined
            // to this element's own form.
            property = property.refine( this );

            if( property == PROP_X )
            {
                if( this.pX != null || force )
                {
                    final Value<Integer> oldValue = this.pX;
                    // Raw stored text gets its keywords encoded and is then normalized. The new
                    // Value therefore holds the same form the setter compares against.
                    final String val = resource().binding( PROP_X ).read();
                    this.pX = new Value<Integer>( this, PROP_X,
                        service( PROP_X, ValueNormalizationService.class )
                            .normalize( PROP_X.encodeKeywords( val ) ) );
                    this.pX.init();
                    // Enablement is recomputed on every reload, so its before and after states are
                    // ready for the event further down.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_X );

                    if( oldValue == null )
                    {
                        // On the first load only the initialization event fires. No content,
                        // validation or enablement change is reported.
                        broadcast( new PropertyInitializationEvent( this, PROP_X ) );
                    }
                    else
                    {
                        // An equal Value keeps the old instance and fires no content or validation event.
                        if( this.pX.equals( oldValue ) )
                        {
                            this.pX = oldValue;
                        }
                        else
                        {
                            // A content event needs a change in the stored text or in the default
                            // text. A Value that differs in some other way fires none.
                            if( ! equal( this.pX.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pX.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_X ) );
                            }

                            if( ! this.pX.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_X,
                                    oldValue.validation(), this.pX.validation() ) );
                            }
                        }

                        // This check sits outside the equality test, so an enablement change alone
                        // still fires its event.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_X,
                                enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_Y )
            {
                if( this.pY != null || force )
                {
                    final Value<Integer> oldValue = this.pY;
                    final String val = resource().binding( PROP_Y ).read();
                    this.pY = new Value<Integer>( this, PROP_Y,
                        service( PROP_Y, ValueNormalizationService.class )
                            .normalize( PROP_Y.encodeKeywords( val ) ) );
                    this.pY.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_Y );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_Y ) );
                    }
                    else
                    {
                        if( this.pY.equals( oldValue ) )
                        {
                            this.pY = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pY.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pY.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_Y ) );
                            }

                            if( ! this.pY.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_Y,
                                    oldValue.validation(), this.pY.validation() ) );
                            }
                        }

                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_Y,
                                enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        // Refined first so the identity checks match this element's X and Y. Any other property
        // goes to the base class.
        property = property.refine( this );

        if( property == PROP_X )
        {
            // Goes through the getter, so reading an unloaded coordinate loads it.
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
        // The value must be a String, an Integer or null. Anything else fails the Integer cast
        // with a ClassCastException.
        property = (ValueProperty) property.refine( this );

        if( property == PROP_X )
        {
            // Null is not a String, so it takes the typed overload and clears the value.
            if( ! ( value instanceof String ) )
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
            if( ! ( value instanceof String ) )
            {
                setY( (Integer) value );
            }
            else
            {
                setY( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }
}
