/*
 * Backs a timer model element whose five properties are read lazily from the resource binding and
 * cached in fields. Getters lock on root() and force a first refresh while their field is null.
 * Setters clean up the input, compare it with the cached text, write through the binding only when
 * it differs, and then refresh without force. refreshProperty either rebuilds a text value from
 * the binding or refreshes a child handle in place, and it chooses initialization, content,
 * validation or enablement events by comparing old and new state. read and write send generic
 * property access to these getters and setters, and disposeProperties disposes whichever child
 * elements exist.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.TimeDelay;
import com.liferay.studio.eclipse.kaleo.core.model.Timer;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.ValueNormalizationService;

/**
 * Model element for a timer. Delay, Metadata and Recurrence are child-element handles; Description
 * and Name are text values. Each field stays null until its getter, or a refresh with force
 * set, first builds it.
 */
public final class TimerImpl extends ModelElement implements Timer
{
	/**
	 * Delay handle: set only once, by the first forced refresh, and after that refreshed in place
	 * and never replaced.
	 */
	private ModelElementHandle<TimeDelay> pDelay;
	/**
	 * Cached description: replaced by a fresh Value on each refresh, unless the fresh one equals
	 * the cached one.
	 */
	private Value<String> pDescription;
	private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
	private Value<String> pName;
	private ModelElementHandle<TimeDelay> pRecurrence;
	
	/**
	 * Builds a child element attached to parent under parentProperty.
	 */
	public TimerImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}			
	
	/**
	 * Builds a top-level element with no parent and no parent property.
	 */
	public TimerImpl( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}
	
	/**
	 * Returns the cached delay handle and builds it on the first call. Every accessor and
	 * refreshProperty synchronize on root(), so they never interleave within one model tree.
	 */
	public ModelElementHandle<TimeDelay> getDelay()
	{
		synchronized( root() )
		{
			if( this.pDelay == null )
			{
				// Passing true forces creation. refreshProperty leaves a null field untouched when
				// force is false.
				refresh( PROP_DELAY, true );
			}
			
			return this.pDelay;
		}
	}
	
	/**
	 * Disposes the child element behind each of the three handles. element(false) fetches the
	 * child without asking for it to be created, and a null field or a null element is skipped.
	 */
	protected void disposeProperties()
	{
		if( this.pDelay != null )
		{
			final IModelElement element = this.pDelay.element( false );
			
			if( element != null )
			{
				element.dispose();
			}
		}
		
		if( this.pMetadata != null )
		{
			final IModelElement element = this.pMetadata.element( false );
			
			if( element != null )
			{
				element.dispose();
			}
		}
		
		if( this.pRecurrence != null )
		{
			final IModelElement element = this.pRecurrence.element( false );
			
			if( element != null )
			{
				element.dispose();
			}
		}
	}
	
	/**
	 * Returns the cached description and builds it from the binding on the first call.
	 */
	public Value<String> getDescription()
	{
		synchronized( root() )
		{
			if( this.pDescription == null )
			{
				refresh( PROP_DESCRIPTION, true );
			}
			
			return this.pDescription;
		}
	}
	
	/**
	 * An empty string counts as null, so setDescription("") and setDescription(null) both clear
	 * the description.
	 */
	public void setDescription( String value )
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
			
			// The input is keyword-decoded and then normalized, so it is compared in the same
			// normalized form that refreshProperty stores.
			value = PROP_DESCRIPTION.decodeKeywords( value );
			value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
			
			// Forces the cached value to exist, so the getText call below never runs on a null
			// field.
			refresh( PROP_DESCRIPTION, true );

			// Writes only on a real difference, so setting the current text again causes no
			// binding write and no events. The refresh without force then rebuilds the value and
			// broadcasts the change.
			if( ! equal( this.pDescription.getText( false ), value ) )
			{
				resource().binding( PROP_DESCRIPTION ).write( value );
				refresh( PROP_DESCRIPTION, false );
			}
		}
	}
	
	public ModelElementHandle<WorkflowNodeMetadata> getMetadata()
	{
		synchronized( root() )
		{
			if( this.pMetadata == null )
			{
				refresh( PROP_METADATA, true );
			}
			
			return this.pMetadata;
		}
	}
	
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
	 * Same steps as setDescription, applied to the name binding.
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
	 * Returns the cached recurrence handle and builds it on the first call.
	 */
	public ModelElementHandle<TimeDelay> getRecurrence()
	{
		synchronized( root() )
		{
			if( this.pRecurrence == null )
			{
				refresh( PROP_RECURRENCE, true );
			}
			
			return this.pRecurrence;
		}
	}
	
	/**
	 * Handle properties (delay, metadata, recurrence) are created on the first forced refresh and
	 * later refreshed in place. Value properties (description, name) are rebuilt from the binding
	 * on every refresh once they exist. Any other property is ignored here.
	 */
	protected void refreshProperty( ModelProperty property, final boolean force )
	{
		synchronized( root() )
		{
			// The branches below compare properties with ==, so the property is first refined
			// against this element.
			property = property.refine( this );
			
			if( property == PROP_DELAY )
			{
				if( this.pDelay == null )
				{
					// Without force, a handle that was never requested stays absent and no
					// event fires.
					if( force )
					{
						this.pDelay = new ModelElementHandle<TimeDelay>( this, PROP_DELAY );
						this.pDelay.init();
						refreshPropertyEnablement( PROP_DELAY );
						broadcast( new PropertyInitializationEvent( this, PROP_DELAY ) );
					}
				}
				else
				{
					// Enablement is refreshed first. An enablement event is broadcast only when
					// the handle's own refresh returns false, so one refresh does not announce the
					// same change twice.
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DELAY );
					final boolean notified = this.pDelay.refresh();
					
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_DELAY, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( property == PROP_DESCRIPTION )
			{
				// Runs only when the description already exists or force is set, so a description
				// nobody has requested is never read.
				if( this.pDescription != null || force )
				{
					final Value<String> oldValue = this.pDescription;
					String val = resource().binding( PROP_DESCRIPTION ).read();
					// The binding text is keyword-encoded and then normalized before it is wrapped
					// in a new Value.
					this.pDescription = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
					this.pDescription.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
					
					// On the first build only an initialization event fires, because there is no
					// earlier value to compare with.
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) );
					}
					else
					{
						// An equal rebuild is discarded and the old instance is kept, so callers
						// holding it still see the current value and no content or validation
						// event fires.
						if( this.pDescription.equals( oldValue ) )
						{
							this.pDescription = oldValue;
						}
						else
						{
							// A content change is either the raw text or the default text
							// differing. For example, old text "a" and new text "b" fire the event
							// even when both defaults match.
							if( ! equal( this.pDescription.getText( false ), oldValue.getText( false ) ) || ! equal( this.pDescription.getDefaultText(), oldValue.getDefaultText() ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_DESCRIPTION ) );
							}
							
							if( ! this.pDescription.validation().equals( oldValue.validation() ) )
							{
								broadcast( new PropertyValidationEvent( this, PROP_DESCRIPTION, oldValue.validation(), this.pDescription.validation() ) );
							}
						}
						
						// Checked whether or not the value changed, so a change in enablement
						// alone still broadcasts.
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( property == PROP_METADATA )
			{
				// Same create-or-refresh rule as the delay handle.
				if( this.pMetadata == null )
				{
					if( force )
					{
						this.pMetadata = new ModelElementHandle<WorkflowNodeMetadata>( this, PROP_METADATA );
						this.pMetadata.init();
						refreshPropertyEnablement( PROP_METADATA );
						broadcast( new PropertyInitializationEvent( this, PROP_METADATA ) );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METADATA );
					final boolean notified = this.pMetadata.refresh();
					
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_METADATA, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( property == PROP_NAME )
			{
				// Same rebuild-and-compare steps as the description branch, applied to the name.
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
			else if( property == PROP_RECURRENCE )
			{
				// Same create-or-refresh rule as the delay handle.
				if( this.pRecurrence == null )
				{
					if( force )
					{
						this.pRecurrence = new ModelElementHandle<TimeDelay>( this, PROP_RECURRENCE );
						this.pRecurrence.init();
						refreshPropertyEnablement( PROP_RECURRENCE );
						broadcast( new PropertyInitializationEvent( this, PROP_RECURRENCE ) );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RECURRENCE );
					final boolean notified = this.pRecurrence.refresh();
					
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_RECURRENCE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
		}
	}
	
	/**
	 * Maps each of the five properties to its getter, so a generic read also triggers lazy
	 * creation. Any other property goes to the superclass.
	 */
	public Object read( ModelProperty property )
	{
		property = property.refine( this );
		
		if( property == PROP_DELAY )
		{
			return getDelay();
		}
		else if( property == PROP_DESCRIPTION )
		{
			return getDescription();
		}
		else if( property == PROP_METADATA )
		{
			return getMetadata();
		}
		else if( property == PROP_NAME )
		{
			return getName();
		}
		else if( property == PROP_RECURRENCE )
		{
			return getRecurrence();
		}
		
		return super.read( property );
	}
	
	/**
	 * Only description and name are written here, and value must be a String or null or the cast
	 * throws ClassCastException. Every other property, the handle ones included, goes to the
	 * superclass.
	 */
	public void write( ValueProperty property, final Object value )
	{
		property = ( ValueProperty ) property.refine( this );
		
		if( property == PROP_DESCRIPTION )
		{
			setDescription( (String) value );
		}
		else if( property == PROP_NAME )
		{
			setName( (String) value );
		}
		else
		{
			super.write( property, value );
		}
	}

}
