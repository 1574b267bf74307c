/*
 * Implements a timer action element that holds two text values (name and description), three
 * single-child handles (delay and recurrence of type TimeDelay, and metadata) and two child lists
 * (actions and notifications). Each property is cached in a field that its getter creates on first
 * use through a forced refresh, and each is tied to the resource's binding. Text values follow a
 * read, normalize, compare and write path that broadcasts content, validation and enablement
 * events. Handles and lists are created once, initialized, and afterwards refreshed in place, with
 * an enablement event only when their own refresh reported no notification. disposeProperties
 * releases child elements that were already loaded, and all accessors lock on root().
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.Notification;
import com.liferay.studio.eclipse.kaleo.core.model.TimeDelay;
import com.liferay.studio.eclipse.kaleo.core.model.TimerAction;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;

import java.util.Iterator;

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

@SuppressWarnings("all")
public final class TimerActionImpl extends ModelElement implements TimerAction {
      /**
       * Holds the delay child; the recurrence handle has the same TimeDelay element type but its
       * own property.
       */
      private ModelElementHandle<TimeDelay> pDelay;
      private Value<String> pDescription;
      private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
      private Value<String> pName;
      private ModelElementHandle<TimeDelay> pRecurrence;
      /**
       * The actions list is bound to its list binding when it is created.
       */
      private ModelElementList<Action> pTimerActions;
      private ModelElementList<Notification> pTimerNotifications;
      
      public TimerActionImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
      {
        super( TYPE, parent, parentProperty, resource );
      }
      
      public TimerActionImpl( final Resource resource )
      {
        super( TYPE, null, null, resource );
      }
      
      /**
       * Returns the handle, not the element; the handle is created on first call even if no child
       * element exists yet.
       */
      public ModelElementHandle<TimeDelay> getDelay( ) { synchronized( root() ) { if( pDelay == null ) { refresh( PROP_DELAY, true ); } return this.pDelay; } }
      
      /**
       * Only properties already loaded are touched: null fields are skipped, and element(false) is
       * used so a handle's child is fetched without being created. Every element in each list is
       * disposed.
       */
      protected void disposeProperties( )
      {
        if( this.pDelay != null ) { IModelElement element = this.pDelay.element( false ); if( element != null ) { element.dispose(); } }
        if( this.pMetadata != null ) { IModelElement element = this.pMetadata.element( false ); if( element != null ) { element.dispose(); } }
        if( this.pRecurrence != null ) { IModelElement element = this.pRecurrence.element( false ); if( element != null ) { element.dispose(); } }
        if( this.pTimerActions != null ) { for( Iterator iterator = this.pTimerActions.iterator(); iterator.hasNext(); ) { IModelElement element = (IModelElement) iterator.next(); element.dispose(); } }
        if( this.pTimerNotifications != null ) { for( Iterator iterator = this.pTimerNotifications.iterator(); iterator.hasNext(); ) { IModelElement element = (IModelElement) iterator.next(); element.dispose(); } }
      }
      
      public Value<String> getDescription( ) { synchronized( root() ) { if( pDescription == null ) { refresh( PROP_DESCRIPTION, true ); } return this.pDescription; } }
      
      public void setDescription( final String value )
      {
        synchronized( root() )
        {
          // Empty text becomes null, then it is decoded and normalized. The forced refresh loads
          // pDescription before its text is compared. Equal text returns without a write;
          // different text is written to the binding and re-read with a non-forced refresh, which
          // broadcasts the change.
          String userValue = ( value == null || !value.equals( "" ) ) ? value : null; String systemValue = userValue; userValue = PROP_DESCRIPTION.decodeKeywords( userValue ); systemValue = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( userValue ); refresh( PROP_DESCRIPTION, true ); if( equal( pDescription.getText( false ), systemValue ) ) { return; } else { resource().binding( PROP_DESCRIPTION ).write( systemValue ); refresh( PROP_DESCRIPTION, false ); return; }
        }
      }
      
      public ModelElementHandle<WorkflowNodeMetadata> getMetadata( ) { synchronized( root() ) { if( pMetadata == null ) { refresh( PROP_METADATA, true ); } return this.pMetadata; } }
      
      public Value<String> getName( ) { synchronized( root() ) { if( pName == null ) { refresh( PROP_NAME, true ); } return this.pName; } }
      
      public void setName( final String value )
      {
        synchronized( root() )
        {
          // Same path as setDescription: write and re-read only when the normalized input differs
          // from the current text.
          String userValue = ( value == null || !value.equals( "" ) ) ? value : null; String systemValue = userValue; userValue = PROP_NAME.decodeKeywords( userValue ); systemValue = service( PROP_NAME, ValueNormalizationService.class ).normalize( userValue ); refresh( PROP_NAME, true ); if( equal( pName.getText( false ), systemValue ) ) { return; } else { resource().binding( PROP_NAME ).write( systemValue ); refresh( PROP_NAME, false ); return; }
        }
      }
      
      public ModelElementHandle<TimeDelay> getRecurrence( ) { synchronized( root() ) { if( pRecurrence == null ) { refresh( PROP_RECURRENCE, true ); } return this.pRecurrence; } }
      
      /**
       * The list is created lazily on first call and stays the same instance across later
       * refreshes.
       */
      public ModelElementList<Action> getTimerActions( ) { synchronized( root() ) { if( pTimerActions == null ) { refresh( PROP_TIMER_ACTIONS, true ); } return this.pTimerActions; } }
      
      public ModelElementList<Notification> getTimerNotifications( ) { synchronized( root() ) { if( pTimerNotifications == null ) { refresh( PROP_TIMER_NOTIFICATIONS, true ); } return this.pTimerNotifications; } }
      
      /**
       * Each branch handles one property; a non-forced refresh of a property that was never loaded
       * does nothing.
       */
      protected void refreshProperty( ModelProperty property, final boolean force )
      {
        synchronized( root() )
        {
          property = property.refine( this );
          
          if( property == PROP_DELAY )
          {
            if( pDelay == null )
            {
              // On first load the handle is created and initialized, enablement is refreshed
              // without an event of its own, and one initialization event is broadcast.
              if( force ) { pDelay = new ModelElementHandle<TimeDelay>( this, PROP_DELAY ); pDelay.init(); refreshPropertyEnablement( PROP_DELAY ); broadcast( new PropertyInitializationEvent( this, PROP_DELAY ) ); }
            }
            else
            {
              // For a loaded handle, enablement is refreshed before the handle itself. An
              // enablement event is broadcast only when the handle's refresh returned false and
              // enablement changed.
              EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DELAY ); boolean notified = pDelay.refresh(); if( !notified && enablementRefreshResult.changed() ) { broadcast( new PropertyEnablementEvent( this, PROP_DELAY, enablementRefreshResult.before(), enablementRefreshResult.after() ) ); }
            }
          }
          else if( property == PROP_DESCRIPTION )
          {
            if( pDescription == null )
            {
              // Here oldValue is always null, so building the description Value always ends in an
              // initialization event.
              if( force ) { Value<String> oldValue; String val; oldValue = pDescription; val = resource().binding( PROP_DESCRIPTION ).read(); pDescription = new Value( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) ); pDescription.init(); EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION ); if( oldValue != null ) { if( pDescription.equals( oldValue ) ) { pDescription = oldValue; } else { if( !equal( pDescription.getText( false ), oldValue.getText( false ) ) || !equal( pDescription.getDefaultText(), oldValue.getDefaultText() ) ) { broadcast( new PropertyContentEvent( this, PROP_DESCRIPTION ) ); } if( !pDescription.validation().equals( oldValue.validation() ) ) { broadcast( new PropertyValidationEvent( this, PROP_DESCRIPTION, oldValue.validation(), pDescription.validation() ) ); } } if( enablementRefreshResult.changed() ) { broadcast( new PropertyEnablementEvent( this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after() ) ); } } else { broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) ); return; } }
            }
            else
            {
              { Value<String> oldValue; String val; oldValue = pDescription; val = resource().binding( PROP_DESCRIPTION ).read(); pDescription = new Value( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) ); pDescription.init(); EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION ); if( oldValue != null ) { if( pDescription.equals( oldValue ) ) { pDescription = oldValue; } else { if( !equal( pDescription.getText( false ), oldValue.getText( false ) ) || !equal( pDescription.getDefaultText(), oldValue.getDefaultText() ) ) { broadcast( new PropertyContentEvent( this, PROP_DESCRIPTION ) ); } if( !pDescription.validation().equals( oldValue.validation() ) ) { broadcast( new PropertyValidationEvent( this, PROP_DESCRIPTION, oldValue.validation(), pDescription.validation() ) ); } } if( enablementRefreshResult.changed() ) { broadcast( new PropertyEnablementEvent( this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after() ) ); } } else { broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) ); return; } }
            }
          }
          else if( property == PROP_METADATA )
          {
            if( pMetadata == null )
            {
              // Same creation steps as the delay handle, for the metadata child.
              if( force ) { pMetadata = new ModelElementHandle<WorkflowNodeMetadata>( this, PROP_METADATA ); pMetadata.init(); refreshPropertyEnablement( PROP_METADATA ); broadcast( new PropertyInitializationEvent( this, PROP_METADATA ) ); }
            }
            else
            {
              // Same rule as for delay: an enablement event follows only when the handle's refresh
              // returned false and enablement changed.
              EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METADATA ); boolean notified = pMetadata.refresh(); if( !notified && enablementRefreshResult.changed() ) { broadcast( new PropertyEnablementEvent( this, PROP_METADATA, enablementRefreshResult.before(), enablementRefreshResult.after() ) ); }
            }
          }
          else if( property == PROP_NAME )
          {
            if( pName == null )
            {
              // As with the description, the first build of the name Value sees a null oldValue
              // and sends an initialization event.
              if( force ) { Value<String> oldValue; String val; oldValue = pName; val = resource().binding( PROP_NAME ).read(); pName = new Value( this, PROP_NAME, service( PROP_NAME, ValueNormalizationService.class ).normalize( PROP_NAME.encodeKeywords( val ) ) ); pName.init(); EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NAME ); if( oldValue != null ) { if( pName.equals( oldValue ) ) { pName = oldValue; } else { if( !equal( pName.getText( false ), oldValue.getText( false ) ) || !equal( pName.getDefaultText(), oldValue.getDefaultText() ) ) { broadcast( new PropertyContentEvent( this, PROP_NAME ) ); } if( !pName.validation().equals( oldValue.validation() ) ) { broadcast( new PropertyValidationEvent( this, PROP_NAME, oldValue.validation(), pName.validation() ) ); } } if( enablementRefreshResult.changed() ) { broadcast( new PropertyEnablementEvent( this, PROP_NAME, enablementRefreshResult.before(), enablementRefreshResult.after() ) ); } } else { broadcast( new PropertyInitializationEvent( this, PROP_NAME ) ); return; } }
            }
            else
            {
              { Value<String> oldValue; String val; oldValue = pName; val = resource().binding( PROP_NAME ).read(); pName = new Value( this, PROP_NAME, service( PROP_NAME, ValueNormalizationService.class ).normalize( PROP_NAME.encodeKeywords( val ) ) ); pName.init(); EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NAME ); if( oldValue != null ) { if( pName.equals( oldValue ) ) { pName = oldValue; } else { if( !equal( pName.getText( false ), oldValue.getText( false ) ) || !equal( pName.getDefaultText(), oldValue.getDefaultText() ) ) { broadcast( new PropertyContentEvent( this, PROP_NAME ) ); } if( !pName.validation().equals( oldValue.validation() ) ) { broadcast( new PropertyValidationEvent( this, PROP_NAME, oldValue.validation(), pName.validation() ) ); } } if( enablementRefreshResult.changed() ) { broadcast( new PropertyEnablementEvent( this, PROP_NAME, enablementRefreshResult.before(), enablementRefreshResult.after() ) ); } } else { broadcast( new PropertyInitializationEvent( this, PROP_NAME ) ); return; } }
            }
          }
          else if( property == PROP_RECURRENCE )
          {
            if( pRecurrence == null )
            {
              // Creates the recurrence handle in the same way as the delay handle.
              if( force ) { pRecurrence = new ModelElementHandle<TimeDelay>( this, PROP_RECURRENCE ); pRecurrence.init(); refreshPropertyEnablement( PROP_RECURRENCE ); broadcast( new PropertyInitializationEvent( this, PROP_RECURRENCE ) ); }
            }
            else
            {
              // The recurrence handle is refreshed in place; an enablement event is sent only when
              // the handle's refresh returned false and enablement changed.
              EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RECURRENCE ); boolean notified = pRecurrence.refresh(); if( !notified && enablementRefreshResult.changed() ) { broadcast( new PropertyEnablementEvent( this, PROP_RECURRENCE, enablementRefreshResult.before(), enablementRefreshResult.after() ) ); }
            }
          }
          else if( property == PROP_TIMER_ACTIONS )
          {
            if( pTimerActions == null )
            {
              // Unlike a handle, the list is initialized with the resource's list binding, which
              // it uses to read its elements.
              if( force ) { pTimerActions = new ModelElementList<Action>( this, PROP_TIMER_ACTIONS ); ListBindingImpl binding = resource().binding( PROP_TIMER_ACTIONS ); pTimerActions.init( binding ); refreshPropertyEnablement( PROP_TIMER_ACTIONS ); broadcast( new PropertyInitializationEvent( this, PROP_TIMER_ACTIONS ) ); }
            }
            else
            {
              // A loaded list is refreshed in place; an enablement event is broadcast only when
              // the list's refresh returned false and enablement changed.
              EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TIMER_ACTIONS ); boolean notified = pTimerActions.refresh(); if( !notified && enablementRefreshResult.changed() ) { broadcast( new PropertyEnablementEvent( this, PROP_TIMER_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) ); }
            }
          }
          else if( property == PROP_TIMER_NOTIFICATIONS )
          {
            if( pTimerNotifications == null )
            {
              // Creates and binds the notifications list the same way as the actions list.
              if( force ) { pTimerNotifications = new ModelElementList<Notification>( this, PROP_TIMER_NOTIFICATIONS ); ListBindingImpl binding = resource().binding( PROP_TIMER_NOTIFICATIONS ); pTimerNotifications.init( binding ); refreshPropertyEnablement( PROP_TIMER_NOTIFICATIONS ); broadcast( new PropertyInitializationEvent( this, PROP_TIMER_NOTIFICATIONS ) ); }
            }
            else
            {
              // Same enablement rule as the actions list.
              EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TIMER_NOTIFICATIONS ); boolean notified = pTimerNotifications.refresh(); if( !notified && enablementRefreshResult.changed() ) { broadcast( new PropertyEnablementEvent( this, PROP_TIMER_NOTIFICATIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) ); }
            }
          }
        }
      }
      
      /**
       * Dispatches by identity on the refined property; child properties return their handle or
       * list rather than an element.
       */
      @Override
      public Object read( final ModelProperty property )
      {
        final ModelProperty p = property.refine( this );
        
        if( p == PROP_DELAY )
        {
          return getDelay();
        }
        
        if( p == PROP_DESCRIPTION )
        {
          return getDescription();
        }
        
        if( p == PROP_METADATA )
        {
          return getMetadata();
        }
        
        if( p == PROP_NAME )
        {
          return getName();
        }
        
        if( p == PROP_RECURRENCE )
        {
          return getRecurrence();
        }
        
        if( p == PROP_TIMER_ACTIONS )
        {
          return getTimerActions();
        }
        
        if( p == PROP_TIMER_NOTIFICATIONS )
        {
          return getTimerNotifications();
        }
        
        return super.read( p );
      }
      
      /**
       * Only name and description are written here; other properties are passed on to the base
       * class.
       */
      @Override
      public void write( final ValueProperty property, final Object value )
      {
        // Refining keeps the identity comparisons below valid, and the result is cast back to
        // ValueProperty for the base-class call.
        final ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_DESCRIPTION )
        {
          // A non-String value throws ClassCastException; null is passed through and treated like
          // empty text, clearing the description.
          setDescription( (String) value );
          
          return;
        }
        
        if( p == PROP_NAME )
        {
          setName( (String) value );
          
          return;
        }
        
        // Properties other than name and description are handled by the base class using the
        // refined property.
        super.write( p, value );
      }
}
