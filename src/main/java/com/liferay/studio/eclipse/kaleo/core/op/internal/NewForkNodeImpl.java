/*
 * Backs a new fork node in the workflow model: the node's actions, notifications, timers and
 * transitions are lists of child elements, its metadata is a single child handle, and its name and
 * description are text values. Every getter builds its field on first access by forcing a refresh,
 * and refreshProperty reads the resource binding and broadcasts initialization, content,
 * validation or enablement events. The setters and the generic read and write entry points route
 * into the same getters and setters. All of this runs under the monitor of root(), so every
 * element in one model tree shares a single lock.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.Timer;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;
import com.liferay.studio.eclipse.kaleo.core.op.NewForkNode;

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

public final class NewForkNodeImpl extends ModelElement implements NewForkNode
{
    /**
     * Each property field stays null until its getter or a forced refresh creates it;
     * disposeProperties and the non-forced refresh paths skip the ones still null.
     */
    private ModelElementList<Action> pActions;
    private Value<String> pDescription;
    private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
    private Value<String> pName;
    private ModelElementList<ActionNotification> pNotifications;
    private ModelElementList<Timer> pTimers;
    private ModelElementList<Transition> pTransitions;
    
    /**
     * Builds a child element that belongs to the given parent through parentProperty, with its
     * content stored through the given resource.
     */
    public NewForkNodeImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a root element with no parent or parent property, so root() resolves to this element
     * itself.
     */
    public NewForkNodeImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Creates the list lazily: a forced refresh lets refreshProperty build and bind it, and later
     * calls return the same instance until it is disposed.
     */
    public ModelElementList<Action> getActions()
    {
        synchronized( root() )
        {
            if( this.pActions == null )
            {
                refresh( PROP_ACTIONS, true );
            }
            
            return this.pActions;
        }
    }
    
    /**
     * Releases the child elements held by the list and handle properties. The name and description
     * values own no children, so they are skipped here.
     */
    @Override
    protected void disposeProperties()
    {
        if( pActions != null )
        {
            // A list that was never read is still null and is skipped, so disposal never loads
            // children from the resource.
            for( Iterator iterator = pActions.iterator(); iterator.hasNext(); )
            {
                IModelElement element = (IModelElement)iterator.next();
                element.dispose();
            }
        }
        
        if( pMetadata != null )
        {
            // Passing false reads the metadata child without creating it, so disposing a node
            // never makes a new metadata element.
            IModelElement element =
                pMetadata.element( false );
                
            if( element != null )
            {
                element.dispose();
            }
        }
        
        if( pNotifications != null )
        {
            for( Iterator iterator = pNotifications.iterator(); iterator.hasNext(); )
            {
                IModelElement element = (IModelElement)iterator.next();
                element.dispose();
            }
        }
        
        if( pTimers != null )
        {
            for( Iterator iterator = pTimers.iterator(); iterator.hasNext(); )
            {
                IModelElement element = (IModelElement)iterator.next();
                element.dispose();
            }
        }
        
        if( pTransitions != null )
        {
            for( Iterator iterator = pTransitions.iterator(); iterator.hasNext(); )
            {
                IModelElement element = (IModelElement)iterator.next();
                element.dispose();
            }
        }
    }
    
    /**
     * Loads the description lazily in the same way as the lists, and returns a Value that holds
     * the normalized text read from the binding.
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
     * Writes a new description to the resource, and skips the write when the normalized value
     * matches the current text.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // An empty string is turned into null, so clearing the field and passing null lead to
            // the same stored state.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DESCRIPTION.decodeKeywords( value );
            
            // The value is normalized before the comparison, so input that only differs before
            // normalization does not cause a write.
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            // The forced refresh makes sure pDescription exists and matches the resource before
            // its text is compared below.
            refresh( PROP_DESCRIPTION, true );
            
            // Compares against the raw text (getText(false)), so a stored value that only matches
            // the default still counts as different and is written.
            if( !equal( pDescription.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                // The non-forced refresh rebuilds the Value from what was just written and
                // broadcasts content or validation events when they changed.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Gives the handle to the optional metadata child; the handle is created lazily, but the child
     * element itself is not created by this getter.
     */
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
    
    /**
     * Loads the name lazily through a forced refresh, in the same way as getDescription.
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
     * Follows the same steps as setDescription: empty becomes null, keywords are decoded, the
     * value is normalized, and it is written only if it differs. For example, if the stored name
     * is "a" and setName("a") is called, nothing is written and no event fires.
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
            
            if( !equal( pName.getText( false ), value ) )
            {
                resource().binding( PROP_NAME ).write( value );
                refresh( PROP_NAME, false );
            }
        }
    }
    
    /**
     * Loads the notification list lazily through a forced refresh and binds it to the resource on
     * first access.
     */
    public ModelElementList<ActionNotification> getNotifications()
    {
        synchronized( root() )
        {
            if( this.pNotifications == null )
            {
                refresh( PROP_NOTIFICATIONS, true );
            }
            
            return this.pNotifications;
        }
    }
    
    /**
     * Loads the timer list lazily through a forced refresh, in the same way as the other list
     * getters.
     */
    public ModelElementList<Timer> getTimers()
    {
        synchronized( root() )
        {
            if( this.pTimers == null )
            {
                refresh( PROP_TIMERS, true );
            }
            
            return this.pTimers;
        }
    }
    
    /**
     * Loads the transition list lazily through a forced refresh, in the same way as the other list
     * getters.
     */
    public ModelElementList<Transition> getTransitions()
    {
        synchronized( root() )
        {
            if( this.pTransitions == null )
            {
                refresh( PROP_TRANSITIONS, true );
            }
            
            return this.pTransitions;
        }
    }
    
    /**
     * Builds or re-syncs one property from the resource and fires the matching events. With force
     * set to false, a property that has not been created yet is left alone; with force set to
     * true, it is created.
     */
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // The branches below compare by identity with the PROP_ constants, so the refined form
            // of the property has to be used.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                if( pActions == null )
                {
                    // A list that does not exist yet is only created when forced; an unforced
                    // refresh of a list nobody has read does nothing.
                    if( force )
                    {
                        pActions = new ModelElementList( this, PROP_ACTIONS );
                        ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        pActions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list content, so the before and after
                    // states are available for the event below.
                    final ModelElement.EnablementRefreshResult enablementResult =
                        refreshPropertyEnablement( PROP_ACTIONS );
                        
                    final boolean notified = pActions.refresh();
                    
                    // An enablement event is broadcast here only when the list's own refresh
                    // returned false, so the enablement change is still announced.
                    if( !notified && enablementResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTIONS,
                            enablementResult.before(), enablementResult.after() ) );
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // Unlike the lists, a value that already exists is rebuilt on every refresh; a
                // missing one is built only when forced.
                if( pDescription != null || force )
                {
                    // The old Value is kept so that the new one can be compared with it and events
                    // fired only for what changed.
                    final Value<String> oldValue = pDescription;
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    // The raw binding text has keywords encoded and is then normalized, the
                    // reverse order of setDescription, which decodes and then normalizes before
                    // writing.
                    pDescription = new Value(
                        this, PROP_DESCRIPTION,
                        service( PROP_DESCRIPTION,
                            ValueNormalizationService.class ).normalize
                                ( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    pDescription.init();
                    
                    final ModelElement.EnablementRefreshResult enablementResult =
                        refreshPropertyEnablement( PROP_DESCRIPTION );
                        
                    // The first build only announces initialization; no content, validation or
                    // enablement event fires at that point.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) );
                    }
                    else
                    {
                        if( pDescription.equals( oldValue ) )
                        {
                            // When nothing changed, the old instance is kept, so callers still
                            // holding the previous Value see the same object and no event fires.
                            pDescription = oldValue;
                        }
                        else
                        {
                            // A content event fires if either the raw text or the default text
                            // differs, so a change to the default alone is still reported.
                            if( ! equal( pDescription.getText( false ),
                                oldValue.getText( false ) ) || ! equal( pDescription.getDefaultText(),
                                    oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_DESCRIPTION ) );
                            }
                            
                            // Validation is compared separately, so a new result can fire its own
                            // event even when the text is the same.
                            if( ! pDescription.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_DESCRIPTION,
                                    oldValue.validation(), pDescription.validation() ) );
                            }
                        }
                        
                        // Once the value existed before, an enablement change is broadcast whether
                        // or not the content changed.
                        if( enablementResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_DESCRIPTION,
                                enablementResult.before(), enablementResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_METADATA )
            {
                // The metadata handle follows the same create-on-force and re-sync-otherwise rule
                // as the lists.
                if( pMetadata == null )
                {
                    if( force )
                    {
                        // The handle is initialized without a list binding, unlike the lists,
                        // which receive theirs from the resource.
                        pMetadata = new ModelElementHandle( this, PROP_METADATA );
                        pMetadata.init();
                        refreshPropertyEnablement( PROP_METADATA );
                        broadcast( new PropertyInitializationEvent( this, PROP_METADATA ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementResult =
                        refreshPropertyEnablement( PROP_METADATA );
                        
                    // The handle's refresh result controls whether the enablement change still has
                    // to be broadcast here.
                    final boolean notified = pMetadata.refresh();
                    
                    if( !notified && enablementResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_METADATA,
                            enablementResult.before(), enablementResult.after() ) );
                    }
                }
            }
            else if( property == PROP_NAME )
            {
                // The name is refreshed exactly like the description: the value is rebuilt,
                // compared with the old one, and only the differences are broadcast.
                if( pName != null || force )
                {
                    final Value<String> oldValue = pName;
                    final String val = resource().binding( PROP_NAME ).read();
                    pName = new Value(
                        this, PROP_NAME,
                        service( PROP_NAME,
                            ValueNormalizationService.class ).normalize
                                ( PROP_NAME.encodeKeywords( val ) ) );
                    pName.init();
                    
                    final ModelElement.EnablementRefreshResult enablementResult =
                        refreshPropertyEnablement( PROP_NAME );
                        
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_NAME ) );
                    }
                    else
                    {
                        // When the name is equal to the old one, the old instance is kept so its
                        // identity stays stable for holders.
                        if( pName.equals( oldValue ) )
                        {
                            pName = oldValue;
                        }
                        else
                        {
                            if( ! equal( pName.getText( false ),
                                oldValue.getText( false ) ) || ! equal( pName.getDefaultText(),
                                    oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_NAME ) );
                            }
                            
                            if( ! pName.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_NAME,
                                    oldValue.validation(), pName.validation() ) );
                            }
                        }
                        
                        if( enablementResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_NAME,
                                enablementResult.before(), enablementResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_NOTIFICATIONS )
            {
                // Notifications are created on force and bound to the resource; if they already
                // exist, they are re-synced with the enablement check.
                if( pNotifications == null )
                {
                    if( force )
                    {
                        pNotifications = new ModelElementList( this, PROP_NOTIFICATIONS );
                        ListBindingImpl binding = resource().binding( PROP_NOTIFICATIONS );
                        pNotifications.init( binding );
                        refreshPropertyEnablement( PROP_NOTIFICATIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_NOTIFICATIONS ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementResult =
                        refreshPropertyEnablement( PROP_NOTIFICATIONS );
                        
                    final boolean notified = pNotifications.refresh();
                    
                    if( !notified && enablementResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_NOTIFICATIONS,
                            enablementResult.before(), enablementResult.after() ) );
                    }
                }
            }
            else if( property == PROP_TIMERS )
            {
                // Timers use the same lazy create-or-refresh branch as the other lists.
                if( pTimers == null )
                {
                    if( force )
                    {
                        pTimers = new ModelElementList( this, PROP_TIMERS );
                        ListBindingImpl binding = resource().binding( PROP_TIMERS );
                        pTimers.init( binding );
                        refreshPropertyEnablement( PROP_TIMERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_TIMERS ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementResult =
                        refreshPropertyEnablement( PROP_TIMERS );
                        
                    final boolean notified = pTimers.refresh();
                    
                    if( !notified && enablementResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_TIMERS,
                            enablementResult.before(), enablementResult.after() ) );
                    }
                }
            }
            else if( property == PROP_TRANSITIONS )
            {
                // Transitions use the same lazy create-or-refresh branch as the other lists.
                if( pTransitions == null )
                {
                    if( force )
                    {
                        pTransitions = new ModelElementList( this, PROP_TRANSITIONS );
                        ListBindingImpl binding = resource().binding( PROP_TRANSITIONS );
                        pTransitions.init( binding );
                        refreshPropertyEnablement( PROP_TRANSITIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_TRANSITIONS ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementResult =
                        refreshPropertyEnablement( PROP_TRANSITIONS );
                        
                    final boolean notified = pTransitions.refresh();
                    
                    if( !notified && enablementResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_TRANSITIONS,
                            enablementResult.before(), enablementResult.after() ) );
                    }
                }
            }
        }
    }
    
    /**
     * Generic read access: each known property is sent to its getter, which creates the property
     * on first use, and any other property goes to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refining first is needed because the branches below test identity against the PROP_
        // constants.
        property = property.refine( this );
        
        if( property == PROP_ACTIONS )
        {
            return getActions();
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
        else if( property == PROP_NOTIFICATIONS )
        {
            return getNotifications();
        }
        else if( property == PROP_TIMERS )
        {
            return getTimers();
        }
        else if( property == PROP_TRANSITIONS )
        {
            return getTransitions();
        }
        
        // A property that matches none of the branches here is handled by the superclass.
        return super.read( property );
    }
    
    /**
     * Generic write access for the two text properties: a description or name write goes through
     * the matching setter, so the empty-to-null rule, normalization and the skip-if-unchanged
     * check all still apply.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        // The refined property is cast back to ValueProperty, so the setters are reached by
        // identity with the constants.
        property = (ValueProperty)property.refine( this );
        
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
            // Value properties other than name and description go to the superclass.
            super.write( property, value );
        }
    }
}
