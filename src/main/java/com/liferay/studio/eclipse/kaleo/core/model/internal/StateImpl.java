/*
 * Model element for a workflow state whose properties live in a Resource and are pulled into
 * memory only when first asked for. Each getter locks on root() and, if its field is still null,
 * calls refresh with force set; the framework then calls refreshProperty, which builds the Value,
 * list or handle from the resource binding and broadcasts events. Setters clean the incoming text,
 * write it through the binding only when it differs, then refresh again so listeners see the
 * change. read and write map generic property access onto these typed accessors, and
 * disposeProperties tears down whichever child elements were created.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.State;
import com.liferay.studio.eclipse.kaleo.core.model.Timer;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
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

public final class StateImpl extends ModelElement
												implements State
{
	/**
	 * Each property field stays null until its getter or a forced refresh creates it, so a null
	 * field means "not loaded yet", not "empty"; all reads and writes of these fields happen while
	 * holding the root() lock.
	 */
	private ModelElementList<Action> pActions;
	private Value<String> pDescription;
	private Value<Boolean> pEnd;
	private Value<Boolean> pInitial;
	private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
	private Value<String> pName;
	private ModelElementList<ActionNotification> pNotifications;
	private ModelElementList<Timer> pTimers;
	private ModelElementList<Transition> pTransitions;

	/**
	 * Builds a state that is nested under a parent particle through parentProperty, sharing the
	 * given resource for storage.
	 */
	public StateImpl( final IModelParticle parent,
								final ModelProperty parentProperty,
							final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	/**
	 * Builds a top-level state with no parent and no parent property, so the element stands alone
	 * on its resource.
	 */
	public StateImpl( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

/**
 * Lazily creates the action list the first time it is asked for; force=true makes refreshProperty
 * build it, and later calls return that same list instance.
 */
public final ModelElementList<Action> getActions()
{
	synchronized( root() )
	{
		if( this.pActions == null )
		{
			refresh
			(
				PROP_ACTIONS, true
			);
		}
		
		return this.pActions;
	}
}

	/**
	 * Disposes only child elements that were actually created; a null field was never loaded and
	 * has nothing to release.
	 */
	protected void disposeProperties()
	{
		if( this.pActions != null )
		{
			for( IModelElement element : this.pActions )
			{
				element.dispose();
			}
		}
		
		if( this.pMetadata != null )
		{
			// The handle is asked with false and only a non-null result is disposed, so a state
			// whose metadata element never came back from the handle skips this step.
			IModelElement element = this.pMetadata.element( false );
			
			if( element != null )
			{
				element.dispose();
			}
		}
		
		if( this.pNotifications != null )
		{
			for( IModelElement element : this.pNotifications )
			{
				element.dispose();
			}
		}
		
		if( this.pTimers != null )
		{
			for( IModelElement element : this.pTimers )
			{
				element.dispose();
			}
		}
		
		if( this.pTransitions != null )
		{
			for( IModelElement element : this.pTransitions )
			{
				element.dispose();
			}
		}
	}
	
public final Value<String> getDescription()
{
	synchronized( root() )
	{
		if( this.pDescription == null )
		{
			refresh
			(
				PROP_DESCRIPTION, true
			);
		}
		
		return this.pDescription;
	}
}

/**
 * Empty text and null are treated the same, so setDescription("") clears the description rather
 * than storing an empty string.
 */
public final void setDescription( String value )
{
	synchronized( root() )
	{
		if( ( value != null ) && value.equals( "" ) )
		{
			value = null;
		}
		
		value = PROP_DESCRIPTION.decodeKeywords( value );
		
		// The value is normalized the same way refreshProperty normalizes what it reads back, so
		// the comparison below compares like with like.
		value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
			// A forced refresh guarantees pDescription is non-null before its text is read;
			// without it a first-ever set on an unloaded element would dereference null.
			refresh
			(
				PROP_DESCRIPTION, true
			);

		// The binding is written only when the text actually changes, which avoids a redundant
		// resource write and a second round of events.
		if( ! equal( this.pDescription.getText( false ), value ) )
		{
			resource().binding( PROP_DESCRIPTION ).write( value );
			
			// A non-forced refresh rebuilds the loaded Value from the binding and broadcasts
			// content, validation or enablement events as needed.
			refresh
			(
				PROP_DESCRIPTION, false
			);
		}
	}
}

public final Value<Boolean> isEnd()
{
	synchronized( root() )
	{
		if( this.pEnd == null )
		{
			refresh
			(
				PROP_END, true
			);
		}
		
		return this.pEnd;
	}
}

/**
 * Text form of the end flag; it follows the same empty-to-null, decode, normalize,
 * compare-then-write steps as setDescription.
 */
public final void setEnd( String value )
{
	synchronized( root() )
	{
		if( ( value != null ) && value.equals( "" ) )
		{
			value = null;
		}
		
		value = PROP_END.decodeKeywords( value );
		
		value = service( PROP_END, ValueNormalizationService.class ).normalize( value );
			refresh
			(
				PROP_END, true
			);

		if( ! equal( this.pEnd.getText( false ), value ) )
		{
			resource().binding( PROP_END ).write( value );
			
			refresh
			(
				PROP_END, false
			);
		}
	}
}

/**
 * Boolean form converts the flag to text through the serialization service and hands it to the
 * String overload, so both entry points share one write path; null stays null and clears the flag.
 */
public final void setEnd( final Boolean value )
{
	setEnd
	(
		( value != null )
			?  service( PROP_END, ValueSerializationMasterService.class ).encode( value )
			: null
	);
}

public final Value<Boolean> isInitial()
{
	synchronized( root() )
	{
		if( this.pInitial == null )
		{
			refresh
			(
				PROP_INITIAL, true
			);
		}
		
		return this.pInitial;
	}
}

/**
 * Text form of the initial flag, with the same clean-up and write-only-on-change behaviour as the
 * other setters.
 */
public final void setInitial( String value )
{
	synchronized( root() )
	{
		if( ( value != null ) && value.equals( "" ) )
		{
			value = null;
		}
		
		value = PROP_INITIAL.decodeKeywords( value );
		
		value = service( PROP_INITIAL, ValueNormalizationService.class ).normalize( value );
			refresh
			(
				PROP_INITIAL, true
			);

		if( ! equal( this.pInitial.getText( false ), value ) )
		{
			resource().binding( PROP_INITIAL ).write( value );
			
			refresh
			(
				PROP_INITIAL, false
			);
		}
	}
}

/**
 * Boolean.TRUE is encoded to its text form and passed to setInitial(String); a null Boolean passes
 * null through.
 */
public final void setInitial( final Boolean value )
{
	setInitial
	(
		( value != null )
			?  service( PROP_INITIAL, ValueSerializationMasterService.class ).encode( value )
			: null
	);
}

/**
 * Metadata is a single child held through a handle rather than a list, but it is loaded lazily in
 * the same way.
 */
public final ModelElementHandle<WorkflowNodeMetadata> getMetadata()
{
	synchronized( root() )
	{
		if( this.pMetadata == null )
		{
			refresh
			(
				PROP_METADATA, true
			);
		}
		
		return this.pMetadata;
	}
}

public final Value<String> getName()
{
	synchronized( root() )
	{
		if( this.pName == null )
		{
			refresh
			(
				PROP_NAME, true
			);
		}
		
		return this.pName;
	}
}

/**
 * Worked case: with the stored name "Review", setName("") turns into null, differs from "Review",
 * is written to the binding, and the non-forced refresh then broadcasts a PropertyContentEvent.
 */
public final void setName( String value )
{
	synchronized( root() )
	{
		if( ( value != null ) && value.equals( "" ) )
		{
			value = null;
		}
		
		value = PROP_NAME.decodeKeywords( value );
		
		value = service( PROP_NAME, ValueNormalizationService.class ).normalize( value );
			refresh
			(
				PROP_NAME, true
			);

		if( ! equal( this.pName.getText( false ), value ) )
		{
			resource().binding( PROP_NAME ).write( value );
			
			refresh
			(
				PROP_NAME, false
			);
		}
	}
}

public final ModelElementList<ActionNotification> getNotifications()
{
	synchronized( root() )
	{
		if( this.pNotifications == null )
		{
			refresh
			(
				PROP_NOTIFICATIONS, true
			);
		}
		
		return this.pNotifications;
	}
}

public final ModelElementList<Timer> getTimers()
{
	synchronized( root() )
	{
		if( this.pTimers == null )
		{
			refresh
			(
				PROP_TIMERS, true
			);
		}
		
		return this.pTimers;
	}
}

public final ModelElementList<Transition> getTransitions()
{
	synchronized( root() )
	{
		if( this.pTransitions == null )
		{
			refresh
			(
				PROP_TRANSITIONS, true
			);
		}
		
		return this.pTransitions;
	}
}

	/**
	 * Called by refresh for one property; force decides whether an unloaded property is created
	 * now or left unloaded.
	 */
	@Override
	protected void refreshProperty( ModelProperty property, final boolean     force )
	{
		synchronized( root() )
		{
			// Refining maps the property to the definition that applies to this element, so the
			// identity checks against the PROP_ constants below match it.
			final ModelProperty propertyDef = property.refine( this );
	
			// List branch: the first forced call binds a new list to the resource and reports
			// initialization, while later calls re-check enablement and refresh the list contents.
			if( propertyDef == PROP_ACTIONS )
			{	
				if( this.pActions == null )
				{
					if( force )
					{
						this.pActions = new ModelElementList<Action>
						(
							this,
							PROP_ACTIONS
						);
						
						ListBindingImpl binding = resource().binding( PROP_ACTIONS );
						pActions.init( binding );
						refreshPropertyEnablement( PROP_ACTIONS );
						broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
					
					final boolean notified = this.pActions.refresh();
					
					// An enablement event is sent only when the list refresh sent nothing, which
					// keeps a listener from hearing about one refresh twice.
					if( ! notified && enablementRefreshResult.changed() )
					{
						broadcast
						(
							new PropertyEnablementEvent
							(
								this,
								PROP_ACTIONS,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
					}
				}
			}
			else if( propertyDef == PROP_DESCRIPTION )
			{	
				// Value branch: an already-loaded value is always rebuilt from the binding, and an
				// unloaded one only when forced, so a non-forced refresh never loads a property
				// nobody asked for.
				if( this.pDescription != null || force )
				{
					final Value<String> oldValue = this.pDescription;
					String val = resource().binding( PROP_DESCRIPTION ).read();
					// The raw binding text is keyword-encoded and normalized before wrapping,
					// mirroring the decode and normalize steps in setDescription.
					this.pDescription = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
					this.pDescription.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
					
					// A value that was just loaded for the first time reports only initialization,
					// with no content or validation comparison.
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) );
					}
					else
					{
						if( this.pDescription.equals( oldValue ) )
						{
							// When the rebuilt value equals the old one the old instance is kept,
							// so callers holding the previous Value object still hold the current
							// one.
							this.pDescription = oldValue;
						}
						else
						{
							// Content changed if either the stored text or the default text
							// differs; a change only in the default still notifies listeners.
							if( ! equal( this.pDescription.getText( false ), oldValue.getText( false ) ) ||
								! equal( this.pDescription.getDefaultText(), oldValue.getDefaultText() ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_DESCRIPTION ) );
							}
							
							// The validation event carries both the old and new results so
							// listeners can tell what the change was.
							if( ! this.pDescription.validation().equals( oldValue.validation() ) )
							{
								broadcast(new PropertyValidationEvent( this, PROP_DESCRIPTION, oldValue.validation(), this.pDescription.validation() ) );
							}
						}
						
						// Enablement is reported independently of content, so an unchanged value
						// can still produce an enablement event.
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( propertyDef == PROP_END )
			{	
				// Same rebuild-and-compare pattern as the description; the Boolean is held by
				// Value<Boolean> while the binding stores its text.
				if( this.pEnd != null || force )
				{
					final Value<Boolean> oldValue = this.pEnd;
					String val = resource().binding( PROP_END ).read();
					this.pEnd = new Value<Boolean>( this, PROP_END, service( PROP_END, ValueNormalizationService.class ).normalize( PROP_END.encodeKeywords( val ) ) );
					this.pEnd.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_END );
					
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_END ) );
					}
					else
					{
						if( this.pEnd.equals( oldValue ) )
						{
							this.pEnd = oldValue;
						}
						else
						{
							if( ! equal( this.pEnd.getText( false ), oldValue.getText( false ) ) ||
								! equal( this.pEnd.getDefaultText(), oldValue.getDefaultText() ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_END ) );
							}
							
							if( ! this.pEnd.validation().equals( oldValue.validation() ) )
							{
								broadcast(new PropertyValidationEvent( this, PROP_END, oldValue.validation(), this.pEnd.validation() ) );
							}
						}
						
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_END, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( propertyDef == PROP_INITIAL )
			{	
				// Same pattern for the initial flag; an unloaded flag is skipped unless forced.
				if( this.pInitial != null || force )
				{
					final Value<Boolean> oldValue = this.pInitial;
					String val = resource().binding( PROP_INITIAL ).read();
					this.pInitial = new Value<Boolean>( this, PROP_INITIAL, service( PROP_INITIAL, ValueNormalizationService.class ).normalize( PROP_INITIAL.encodeKeywords( val ) ) );
					this.pInitial.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INITIAL );
					
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_INITIAL ) );
					}
					else
					{
						if( this.pInitial.equals( oldValue ) )
						{
							this.pInitial = oldValue;
						}
						else
						{
							if( ! equal( this.pInitial.getText( false ), oldValue.getText( false ) ) ||
								! equal( this.pInitial.getDefaultText(), oldValue.getDefaultText() ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_INITIAL ) );
							}
							
							if( ! this.pInitial.validation().equals( oldValue.validation() ) )
							{
								broadcast(new PropertyValidationEvent( this, PROP_INITIAL, oldValue.validation(), this.pInitial.validation() ) );
							}
						}
						
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_INITIAL, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( propertyDef == PROP_METADATA )
			{	
				// Handle branch: the handle is created and initialized only when forced, and
				// afterwards refreshed in place like the lists.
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
					
					// As with the lists, enablement is announced separately only when the handle
					// refresh did not already notify.
					if( ! notified && enablementRefreshResult.changed() )
					{
						broadcast
						(
							new PropertyEnablementEvent
							(
								this,
								PROP_METADATA,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
					}
				}
			}
			else if( propertyDef == PROP_NAME )
			{	
				// Same value pattern for the name; equal rebuilds keep the existing Value
				// instance.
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
							if( ! equal( this.pName.getText( false ), oldValue.getText( false ) ) ||
								! equal( this.pName.getDefaultText(), oldValue.getDefaultText() ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_NAME ) );
							}
							
							if( ! this.pName.validation().equals( oldValue.validation() ) )
							{
								broadcast(new PropertyValidationEvent( this, PROP_NAME, oldValue.validation(), this.pName.validation() ) );
							}
						}
						
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_NAME, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( propertyDef == PROP_NOTIFICATIONS )
			{	
				// Notifications list: bound to the resource on first forced load, refreshed in
				// place afterwards.
				if( this.pNotifications == null )
				{
					if( force )
					{
						this.pNotifications = new ModelElementList<ActionNotification>
						(
							this,
							PROP_NOTIFICATIONS
						);
						
						ListBindingImpl binding = resource().binding( PROP_NOTIFICATIONS );
						pNotifications.init( binding );
						refreshPropertyEnablement( PROP_NOTIFICATIONS );
						broadcast( new PropertyInitializationEvent( this, PROP_NOTIFICATIONS ) );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NOTIFICATIONS );
					
					final boolean notified = this.pNotifications.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						broadcast
						(
							new PropertyEnablementEvent
							(
								this,
								PROP_NOTIFICATIONS,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
					}
				}
			}
			else if( propertyDef == PROP_TIMERS )
			{	
				// Timers list follows the same create-once, refresh-in-place rules as the other
				// lists.
				if( this.pTimers == null )
				{
					if( force )
					{
						this.pTimers = new ModelElementList<Timer>
						(
							this,
							PROP_TIMERS
						);
						
						ListBindingImpl binding = resource().binding( PROP_TIMERS );
						pTimers.init( binding );
						refreshPropertyEnablement( PROP_TIMERS );
						broadcast( new PropertyInitializationEvent( this, PROP_TIMERS ) );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TIMERS );
					
					final boolean notified = this.pTimers.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						broadcast
						(
							new PropertyEnablementEvent
							(
								this,
								PROP_TIMERS,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
					}
				}
			}
			else if( propertyDef == PROP_TRANSITIONS )
			{	
				// Transitions list: same rules; an unforced refresh before first access leaves it
				// null.
				if( this.pTransitions == null )
				{
					if( force )
					{
						this.pTransitions = new ModelElementList<Transition>
						(
							this,
							PROP_TRANSITIONS
						);
						
						ListBindingImpl binding = resource().binding( PROP_TRANSITIONS );
						pTransitions.init( binding );
						refreshPropertyEnablement( PROP_TRANSITIONS );
						broadcast( new PropertyInitializationEvent( this, PROP_TRANSITIONS ) );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TRANSITIONS );
					
					final boolean notified = this.pTransitions.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						broadcast
						(
							new PropertyEnablementEvent
							(
								this,
								PROP_TRANSITIONS,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
					}
				}
			}
		}
		
	}
	
	/**
	 * Generic read goes through the typed getters, so reading any property of this state also
	 * loads it lazily; properties not declared here fall through to the superclass.
	 */
	@Override
	public Object read(ModelProperty property) {
		property = property.refine(this);

		if (property == PROP_ACTIONS) {
			return getActions();
		} else if (property == PROP_DESCRIPTION) {
			return getDescription();
		} else if (property == PROP_END) {
			return isEnd();
		} else if (property == PROP_INITIAL) {
			return isInitial();
		} else if (property == PROP_METADATA) {
			return getMetadata();
		} else if (property == PROP_NAME) {
			return getName();
		} else if (property == PROP_NOTIFICATIONS) {
			return getNotifications();
		} else if (property == PROP_TIMERS) {
			return getTimers();
		} else if (property == PROP_TRANSITIONS) {
			return getTransitions();
		} else {
			return super.read(property);
		}
	}
	
	/**
	 * Generic write reaches the typed setters; only value properties are accepted, so lists and
	 * the metadata handle cannot be set through this path.
	 */
	@Override
	public void write(final ValueProperty property, final Object value) {
		final ValueProperty propertyDef = (ValueProperty) property.refine(this);

		if (propertyDef == PROP_DESCRIPTION) {
			setDescription((String) value);
		} else if (propertyDef == PROP_END) {
			// Any non-String value, including null, takes the Boolean overload; null then becomes
			// a null string there and clears the end flag.
			if (!(value instanceof String)) {
				setEnd((Boolean) value);
			} else {
				setEnd((String) value);
			}
		} else if (propertyDef == PROP_INITIAL) {
			// Initial accepts either its text form or a Boolean, dispatched the same way as end.
			if (!(value instanceof String)) {
				setInitial((Boolean) value);
			} else {
				setInitial((String) value);
			}
		} else if (propertyDef == PROP_NAME) {
			// Name and description values are cast straight to String, so callers must pass text
			// or null for these two.
			setName((String) value);
		} else {
			super.write(propertyDef, value);
		}
	}
	
}
