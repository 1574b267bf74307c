/*
 * Backs a transition model element with three text-backed properties: a Boolean flag, a string
 * name and a target held as a reference value. Each getter locks on root() and forces a first
 * refresh while its field is null. Each setter turns "" into null, decodes and normalizes the
 * text, writes through the resource binding only when the result differs from the cached text, and
 * then refreshes again without force. refreshProperty rebuilds the value from the binding and
 * compares it with the previous one to choose initialization, content, validation and enablement
 * events. read and write send generic property access to these methods.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Transition;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * Model element for a transition: a boolean default flag, a name, and a target reference, all held
 * as text values. Each field stays null until its getter, or a refresh with force set,
 * first builds it.
 */
public final class TransitionImpl extends ModelElement implements Transition
{
	/**
	 * Cached flag, built from the binding text. The setters accept either text or a Boolean.
	 */
	private Value<Boolean> pDefaultTransition;
	private Value<String> pName;
	/**
	 * Cached target, held as text in a reference value whose referenced type is IModelElement.
	 */
	private ReferenceValue<String, IModelElement> pTarget;
	
	/**
	 * Builds a child element attached to parent under parentProperty.
	 */
	public TransitionImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}
	
	/**
	 * Builds a top-level element with no parent and no parent property.
	 */
	public TransitionImpl( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}
	
	/**
	 * Returns the cached flag and builds it from the binding on the first call. read sends
	 * PROP_DEFAULT_TRANSITION here.
	 */
	public Value<Boolean> isDefaultTransition()
	{
		synchronized( root() )
		{
			if( this.pDefaultTransition == null )
			{
				refresh( PROP_DEFAULT_TRANSITION, true );
			}
			
			return this.pDefaultTransition;
		}
	}
	
	/**
	 * Text form of the setter. An empty string counts as null, so "" clears the flag just as null
	 * does.
	 */
	public void setDefaultTransition( String value )
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
			
			value = PROP_DEFAULT_TRANSITION.decodeKeywords( value );
			value = service( PROP_DEFAULT_TRANSITION, ValueNormalizationService.class ).normalize( value );
			
			// Forces the cached value to exist, so the getText call below never runs on a null
			// field.
			refresh( PROP_DEFAULT_TRANSITION, true );

			// Writes only on a real difference, so repeating the current text causes no write and
			// no events.
			if( ! equal( this.pDefaultTransition.getText( false ), value ) )
			{
				resource().binding( PROP_DEFAULT_TRANSITION ).write( value );
				refresh( PROP_DEFAULT_TRANSITION, false );
			}
		}
	}
	
	/**
	 * Turns the Boolean into text with the property's serialization service and passes it to the
	 * text setter. A null Boolean passes null through and clears the flag.
	 */
	public void setDefaultTransition( final Boolean value )
	{
		setDefaultTransition( value == null ? null : service( PROP_DEFAULT_TRANSITION, ValueSerializationMasterService.class ).encode( value ) );
	}
	
	/**
	 * Returns the cached name and builds it on the first call.
	 */
	public Value<String> getName()
	{
		synchronized( root() )
		{
			if( this.pName == null )
			{
				refresh( PROP_NAME, true );
			}
			
			return this.pName;
		}
	}
	
	/**
	 * Same clear-decode-normalize-compare-write steps as the text setter for the flag, applied to
	 * the name binding.
	 */
	public void setName( String value )
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
			
			value = PROP_NAME.decodeKeywords( value );
			value = service( PROP_NAME, ValueNormalizationService.class ).normalize( value );
			
			refresh( PROP_NAME, true );

			if( ! equal( this.pName.getText( false ), value ) )
			{
				resource().binding( PROP_NAME ).write( value );
				refresh( PROP_NAME, false );
			}
		}
	}
	
	/**
	 * Returns the cached target reference and builds it on the first call.
	 */
	public ReferenceValue<String, IModelElement> getTarget()
	{
		synchronized( root() )
		{
			if( this.pTarget == null )
			{
				refresh( PROP_TARGET, true );
			}
			
			return this.pTarget;
		}
	}
	
	/**
	 * Stores the target as text only. It follows the same steps as setName, and the compare and
	 * the write both use the text.
	 */
	public void setTarget( String value )
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
			
			value = PROP_TARGET.decodeKeywords( value );
			value = service( PROP_TARGET, ValueNormalizationService.class ).normalize( value );
			
			refresh( PROP_TARGET, true );

			if( ! equal( this.pTarget.getText( false ), value ) )
			{
				resource().binding( PROP_TARGET ).write( value );
				refresh( PROP_TARGET, false );
			}
		}
	}
	
	/**
	 * All three properties follow one rule: while the field is null and force is false, nothing
	 * happens. Otherwise a new value is read from the binding and compared with the old one to
	 * choose which events to broadcast.
	 */
	protected void refreshProperty( ModelProperty property, final boolean force )
	{
		synchronized( root() )
		{
			property = property.refine( this );
			
			if( property == PROP_DEFAULT_TRANSITION )
			{
				if( this.pDefaultTransition != null || force )
				{
					// oldValue is null on the first build, and that selects the
					// initialization-event path below.
					final Value<Boolean> oldValue = this.pDefaultTransition;
					
					String val = resource().binding( PROP_DEFAULT_TRANSITION ).read();
					
					// The binding text is keyword-encoded and then normalized before it is
					// wrapped.
					this.pDefaultTransition = new Value<Boolean>( this, PROP_DEFAULT_TRANSITION, service( PROP_DEFAULT_TRANSITION, ValueNormalizationService.class ).normalize( PROP_DEFAULT_TRANSITION.encodeKeywords( val ) ) );
					this.pDefaultTransition.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DEFAULT_TRANSITION );
					
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_DEFAULT_TRANSITION ) );
					}
					else
					{
						// An equal rebuild is discarded and the old instance is kept, so no
						// content or validation event fires for it.
						if( this.pDefaultTransition.equals( oldValue ) )
						{
							this.pDefaultTransition = oldValue;
						}
						else
						{
							// Fires when the raw text or the default text differs. For example,
							// "true" changing to null fires it even if the default stays the same.
							if( ! equal( this.pDefaultTransition.getText( false ), oldValue.getText( false ) ) || ! equal( this.pDefaultTransition.getDefaultText(), oldValue.getDefaultText() ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_DEFAULT_TRANSITION ) );
							}
							
							if( ! this.pDefaultTransition.validation().equals( oldValue.validation() ) )
							{
								broadcast( new PropertyValidationEvent( this, PROP_DEFAULT_TRANSITION, oldValue.validation(), this.pDefaultTransition.validation() ) );
							}
						}
						
						// Checked apart from the value comparison, so a change in enablement alone
						// still broadcasts.
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_DEFAULT_TRANSITION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( property == PROP_NAME )
			{
				// Same rebuild-and-compare steps as the flag, applied to the name.
				if( this.pName != null || force )
				{
					final Value<String> oldValue = this.pName;
					
					String val = resource().binding( PROP_NAME ).read();
					
					this.pName = new Value<String>( this, PROP_NAME, service( PROP_NAME, ValueNormalizationService.class ).normalize( PROP_NAME.encodeKeywords( val ) ) );
					this.pName.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NAME );
					
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_NAME ) );
					}
					else
					{
						if( this.pName.equals( oldValue ) )
						{
							this.pName = oldValue;
						}
						else
						{
							if( ! equal( this.pName.getText( false ), oldValue.getText( false ) ) || ! equal( this.pName.getDefaultText(), oldValue.getDefaultText() ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_NAME ) );
							}
							
							if( ! this.pName.validation().equals( oldValue.validation() ) )
							{
								broadcast( new PropertyValidationEvent( this, PROP_NAME, oldValue.validation(), this.pName.validation() ) );
							}
						}
						
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_NAME, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( property == PROP_TARGET )
			{
				// Same rebuild-and-compare steps, but the new value is a ReferenceValue.
				if( this.pTarget != null || force )
				{
					final ReferenceValue<String,IModelElement> oldValue = this.pTarget;
					
					String val = resource().binding( PROP_TARGET ).read();
					
					this.pTarget = new ReferenceValue<String,IModelElement>( this, PROP_TARGET, service( PROP_TARGET, ValueNormalizationService.class ).normalize( PROP_TARGET.encodeKeywords( val ) ) );
					this.pTarget.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TARGET );
					
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_TARGET ) );
					}
					else
					{
						if( this.pTarget.equals( oldValue ) )
						{
							this.pTarget = oldValue;
						}
						else
						{
							if( ! equal( this.pTarget.getText( false ), oldValue.getText( false ) ) || ! equal( this.pTarget.getDefaultText(), oldValue.getDefaultText() ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_TARGET ) );
							}
							
							if( ! this.pTarget.validation().equals( oldValue.validation() ) )
							{
								broadcast( new PropertyValidationEvent( this, PROP_TARGET, oldValue.validation(), this.pTarget.validation() ) );
							}
						}
						
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_TARGET, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
		}
	}
	
	/**
	 * Maps the three properties to their accessors, so a generic read also triggers lazy creation.
	 * Any other property goes to the superclass.
	 */
	public Object read( ModelProperty property )
	{
		property = property.refine( this );
		
		if( property == PROP_DEFAULT_TRANSITION )
		{
			return isDefaultTransition();
		}
		else if( property == PROP_NAME )
		{
			return getName();
		}
		else if( property == PROP_TARGET )
		{
			return getTarget();
		}
		
		return super.read( property );
	}
	
	public void write( ValueProperty property, final Object value )
	{
		property = ( ValueProperty ) property.refine( this );

		if( property == PROP_DEFAULT_TRANSITION )
		{
			// Any value that is not a String, null included, goes to the Boolean setter. A null
			// then travels through as null text and clears the flag.
			if( ! ( value instanceof String ) )
			{
				setDefaultTransition( (Boolean) value );
			}
			else
			{
				setDefaultTransition( (String) value );
			}
		}
		else if( property == PROP_NAME )
		{
			// value must be a String or null, or the cast throws ClassCastException. The same
			// holds for the target below.
			setName( (String) value );
		}
		else if( property == PROP_TARGET )
		{
			setTarget( (String) value );
		}
		else
		{
			super.write( property, value );
		}
	}

}
