/*
 * Implements a model element with two value properties, a numeric duration and a time scale, each
 * cached lazily in a field and backed by the resource's binding. A getter fills its cache on first
 * use by calling refresh with force, which reads the bound text, normalizes it, wraps it in a
 * Value and broadcasts an initialization event. A setter goes the other way: it normalizes the
 * incoming text, compares it with the cached text, writes to the binding only when they differ,
 * and then refreshes so listeners receive content, validation or enablement events. Every accessor
 * locks on root(), so the getters, setters and refreshes that share that root run one at a time.
 * The generic read and write methods route by refined property to these accessors.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.TimeDelay;
import com.liferay.studio.eclipse.kaleo.core.model.TimeScaleType;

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

@SuppressWarnings("all")
public final class TimeDelayImpl extends ModelElement implements TimeDelay {
      /**
       * Null until the first getDuration or a forced refresh; each later refresh builds a new
       * Value but keeps this instance when the new one is equal.
       */
      private Value<Double> pDuration;
      private Value<TimeScaleType> pScale;
      
      /**
       * Used for an element nested under a parent property; the type descriptor TYPE is passed so
       * the base class knows which properties exist.
       */
      public TimeDelayImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
      {
        super( TYPE, parent, parentProperty, resource );
      }
      
      /**
       * Used for a top-level element: parent and parent property are null.
       */
      public TimeDelayImpl( final Resource resource )
      {
        super( TYPE, null, null, resource );
      }
      
      /**
       * The forced refresh guarantees pDuration is non-null on return, so callers never see an
       * unloaded property.
       */
      public Value<Double> getDuration( ) { synchronized( root() ) { if( pDuration == null ) { refresh( PROP_DURATION, true ); } return this.pDuration; } }
      
      public void setDuration( final String value )
      {
        synchronized( root() )
        {
          // Empty text is turned into null before decoding and normalizing. The forced refresh
          // loads pDuration so getText cannot fail on an unloaded cache. When the normalized input
          // equals the current text, nothing is written and no event fires. Otherwise the binding
          // is written and a non-forced refresh re-reads it, which broadcasts the change. Example:
          // current text "5", input "" becomes null, differs, so null is written.
          String userValue = ( value == null || !value.equals( "" ) ) ? value : null; String systemValue = userValue; userValue = PROP_DURATION.decodeKeywords( userValue ); systemValue = service( PROP_DURATION, ValueNormalizationService.class ).normalize( userValue ); refresh( PROP_DURATION, true ); if( equal( pDuration.getText( false ), systemValue ) ) { return; } else { resource().binding( PROP_DURATION ).write( systemValue ); refresh( PROP_DURATION, false ); return; }
        }
      }
      
      /**
       * Encodes the Double to text with the serialization service; null is forwarded as null and
       * follows the same path as clearing with an empty string.
       */
      public void setDuration( final Double value )
      {
        setDuration( value != null ? service( PROP_DURATION, ValueSerializationMasterService.class ).encode( value ) : null );
      }
      
      public Value<TimeScaleType> getScale( ) { synchronized( root() ) { if( pScale == null ) { refresh( PROP_SCALE, true ); } return this.pScale; } }
      
      public void setScale( final String value )
      {
        synchronized( root() )
        {
          // Same steps as setDuration: empty becomes null, decode, normalize, load, compare, and
          // write plus re-read only on a difference.
          String userValue = ( value == null || !value.equals( "" ) ) ? value : null; String systemValue = userValue; userValue = PROP_SCALE.decodeKeywords( userValue ); systemValue = service( PROP_SCALE, ValueNormalizationService.class ).normalize( userValue ); refresh( PROP_SCALE, true ); if( equal( pScale.getText( false ), systemValue ) ) { return; } else { resource().binding( PROP_SCALE ).write( systemValue ); refresh( PROP_SCALE, false ); return; }
        }
      }
      
      public void setScale( final TimeScaleType value )
      {
        // The enum constant is encoded to its text form; null clears the value.
        setScale( value != null ? service( PROP_SCALE, ValueSerializationMasterService.class ).encode( value ) : null );
      }
      
      /**
       * Only duration and scale are handled here; any other refined property falls through without
       * effect.
       */
      protected void refreshProperty( ModelProperty property, final boolean force )
      {
        synchronized( root() )
        {
          property = property.refine( this );
          
          // In the loaded case the Value is rebuilt from the binding. If it equals the old one the
          // old instance is kept; otherwise a content event fires when text or default text
          // changed, and a validation event when validation differs. An enablement event fires
          // whenever enablement changed.
          if( property == PROP_DURATION )
          {
            // A non-forced refresh of an unloaded property does nothing, so the setter's trailing
            // refresh relies on its earlier forced one.
            if( pDuration == null )
            {
              // Here oldValue is always null, so this path always ends with an initialization
              // event; enablement is refreshed but no enablement event is sent.
              if( force ) { Value<Double> oldValue; String val; oldValue = pDuration; val = resource().binding( PROP_DURATION ).read(); pDuration = new Value( this, PROP_DURATION, service( PROP_DURATION, ValueNormalizationService.class ).normalize( PROP_DURATION.encodeKeywords( val ) ) ); pDuration.init(); EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DURATION ); if( oldValue != null ) { if( pDuration.equals( oldValue ) ) { pDuration = oldValue; } else { if( !equal( pDuration.getText( false ), oldValue.getText( false ) ) || !equal( pDuration.getDefaultText(), oldValue.getDefaultText() ) ) { broadcast( new PropertyContentEvent( this, PROP_DURATION ) ); } if( !pDuration.validation().equals( oldValue.validation() ) ) { broadcast( new PropertyValidationEvent( this, PROP_DURATION, oldValue.validation(), pDuration.validation() ) ); } } if( enablementRefreshResult.changed() ) { broadcast( new PropertyEnablementEvent( this, PROP_DURATION, enablementRefreshResult.before(), enablementRefreshResult.after() ) ); } } else { broadcast( new PropertyInitializationEvent( this, PROP_DURATION ) ); return; } }
            }
            else
            {
              { Value<Double> oldValue; String val; oldValue = pDuration; val = resource().binding( PROP_DURATION ).read(); pDuration = new Value( this, PROP_DURATION, service( PROP_DURATION, ValueNormalizationService.class ).normalize( PROP_DURATION.encodeKeywords( val ) ) ); pDuration.init(); EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DURATION ); if( oldValue != null ) { if( pDuration.equals( oldValue ) ) { pDuration = oldValue; } else { if( !equal( pDuration.getText( false ), oldValue.getText( false ) ) || !equal( pDuration.getDefaultText(), oldValue.getDefaultText() ) ) { broadcast( new PropertyContentEvent( this, PROP_DURATION ) ); } if( !pDuration.validation().equals( oldValue.validation() ) ) { broadcast( new PropertyValidationEvent( this, PROP_DURATION, oldValue.validation(), pDuration.validation() ) ); } } if( enablementRefreshResult.changed() ) { broadcast( new PropertyEnablementEvent( this, PROP_DURATION, enablementRefreshResult.before(), enablementRefreshResult.after() ) ); } } else { broadcast( new PropertyInitializationEvent( this, PROP_DURATION ) ); return; } }
            }
          }
          else if( property == PROP_SCALE )
          {
            if( pScale == null )
            {
              // Same as the duration branch: oldValue is null, so building the scale Value always
              // ends in an initialization event.
              if( force ) { Value<TimeScaleType> oldValue; String val; oldValue = pScale; val = resource().binding( PROP_SCALE ).read(); pScale = new Value( this, PROP_SCALE, service( PROP_SCALE, ValueNormalizationService.class ).normalize( PROP_SCALE.encodeKeywords( val ) ) ); pScale.init(); EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCALE ); if( oldValue != null ) { if( pScale.equals( oldValue ) ) { pScale = oldValue; } else { if( !equal( pScale.getText( false ), oldValue.getText( false ) ) || !equal( pScale.getDefaultText(), oldValue.getDefaultText() ) ) { broadcast( new PropertyContentEvent( this, PROP_SCALE ) ); } if( !pScale.validation().equals( oldValue.validation() ) ) { broadcast( new PropertyValidationEvent( this, PROP_SCALE, oldValue.validation(), pScale.validation() ) ); } } if( enablementRefreshResult.changed() ) { broadcast( new PropertyEnablementEvent( this, PROP_SCALE, enablementRefreshResult.before(), enablementRefreshResult.after() ) ); } } else { broadcast( new PropertyInitializationEvent( this, PROP_SCALE ) ); return; } }
            }
            else
            {
              { Value<TimeScaleType> oldValue; String val; oldValue = pScale; val = resource().binding( PROP_SCALE ).read(); pScale = new Value( this, PROP_SCALE, service( PROP_SCALE, ValueNormalizationService.class ).normalize( PROP_SCALE.encodeKeywords( val ) ) ); pScale.init(); EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCALE ); if( oldValue != null ) { if( pScale.equals( oldValue ) ) { pScale = oldValue; } else { if( !equal( pScale.getText( false ), oldValue.getText( false ) ) || !equal( pScale.getDefaultText(), oldValue.getDefaultText() ) ) { broadcast( new PropertyContentEvent( this, PROP_SCALE ) ); } if( !pScale.validation().equals( oldValue.validation() ) ) { broadcast( new PropertyValidationEvent( this, PROP_SCALE, oldValue.validation(), pScale.validation() ) ); } } if( enablementRefreshResult.changed() ) { broadcast( new PropertyEnablementEvent( this, PROP_SCALE, enablementRefreshResult.before(), enablementRefreshResult.after() ) ); } } else { broadcast( new PropertyInitializationEvent( this, PROP_SCALE ) ); return; } }
            }
          }
        }
      }
      
      @Override
      public Object read( final ModelProperty property )
      {
        // Properties are compared by identity, so the argument is refined to this element's own
        // property object first.
        final ModelProperty p = property.refine( this );
        
        if( p == PROP_DURATION )
        {
          return getDuration();
        }
        
        if( p == PROP_SCALE )
        {
          return getScale();
        }
        
        // Properties other than duration and scale are resolved by the base class.
        return super.read( p );
      }
      
      @Override
      public void write( final ValueProperty property, final Object value )
      {
        final ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_DURATION )
        {
          // Any non-String, including null, is cast to Double; null then reaches
          // setDuration(String) as null, while a value of an unrelated type throws
          // ClassCastException.
          if( ! ( value instanceof String ) )
          {
            setDuration( (Double) value );
          }
          else
          {
            setDuration( (String) value );
          }
          
          return;
        }
        
        if( p == PROP_SCALE )
        {
          if( ! ( value instanceof String ) )
          {
            // Same rule as duration: non-String input is cast to TimeScaleType, and null ends up
            // clearing the value.
            setScale( (TimeScaleType) value );
          }
          else
          {
            setScale( (String) value );
          }
          
          return;
        }
        
        // Properties not handled here are passed to the base class still refined.
        super.write( p, value );
      }
}
