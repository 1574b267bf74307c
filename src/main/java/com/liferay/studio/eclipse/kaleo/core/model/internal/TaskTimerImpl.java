/*
 * Implements a Sapphire model element for a workflow task timer whose property wrappers are built
 * lazily and cached in fields. Each getter locks the model root and, on first use, calls refresh
 * with force true so that refreshProperty creates the wrapper and broadcasts a
 * PropertyInitializationEvent. Value setters normalize the text, write it through the resource
 * binding only when it differs, and then refresh again so that listeners get content, validation
 * and enablement events. The generic read and write methods route a property constant to the
 * matching typed accessor, and disposeProperties releases the child elements held by any handles
 * and lists that were created.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.Notification;
import com.liferay.studio.eclipse.kaleo.core.model.ResourceAction;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.Scriptable;
import com.liferay.studio.eclipse.kaleo.core.model.TaskTimer;
import com.liferay.studio.eclipse.kaleo.core.model.TimeDelay;
import com.liferay.studio.eclipse.kaleo.core.model.User;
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
import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * Exactly twelve properties are handled: three plain values (name, description, blocking), five
 * single-child handles and four child lists. Any other property passed to read or write goes to
 * ModelElement.
 */
public final class TaskTimerImpl extends ModelElement implements TaskTimer
{
    /**
     * Each wrapper field stays null until its property is first read or refreshed with force true,
     * and only refreshProperty assigns these fields.
     */
    private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
    /**
     * Value fields are replaced with a new Value on each refresh unless the new one equals the
     * old, so a caller may hold a stale instance after the resource changes.
     */
    private Value<String> pName;
    private Value<String> pDescription;
    /**
     * Recurrence and delay use the same TimeDelay element type but separate handles and separate
     * properties.
     */
    private ModelElementHandle<TimeDelay> pRecurrence;
    private ModelElementHandle<TimeDelay> pDelay;
    private Value<Boolean> pBlocking;
    private ModelElementHandle<User> pUser;
    private ModelElementHandle<Scriptable> pScriptedAssignment;
    /**
     * List fields are bound to the resource's list binding when created, and each entry is a child
     * model element that disposeProperties disposes.
     */
    private ModelElementList<Role> pRoles;
    private ModelElementList<ResourceAction> pResourceActions;
    private ModelElementList<Action> pTimerActions;
    private ModelElementList<Notification> pTimerNotifications;
    
    /**
     * Builds a child element under a parent particle, attached through the given property and
     * backed by the given resource.
     */
    public TaskTimerImpl( final IModelParticle parent, final ModelProperty property, final Resource resource )
    {
        super( TYPE, parent, property, resource );
    }
    
    /**
     * Builds a root element with no parent and no owning property; root() and its lock then belong
     * to this element's own tree.
     */
    public TaskTimerImpl( final Resource resource )
    {
        super( TaskTimer.TYPE, null, null, resource );
    }
    
    /**
     * Returns the Value wrapper for blocking, not a Boolean, so callers read its content or text
     * themselves.
     */
    public Value<Boolean> isBlocking()
    {
        // Every accessor locks the same root object, so the lazy null check and the wrapper
        // creation in refreshProperty happen as one step for the whole model tree.
        synchronized( root() )
        {
            if( this.pBlocking == null )
            {
                refresh( PROP_BLOCKING, true );
            }
            
            return this.pBlocking;
        }
    }
    
    /**
     * An empty string is treated like null, so setBlocking("") clears the stored text rather than
     * writing an empty attribute.
     */
    @Override
    public void setBlocking( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals("") )
            {
                value = null;
            }
            
            // Keywords are decoded and the text is normalized before the comparison, so two inputs
            // that normalize to the same text count as equal and cause no write.
            value = PROP_BLOCKING.decodeKeywords( value );
            value = service( PROP_BLOCKING, ValueNormalizationService.class ).normalize( value );
            // The forced refresh makes sure pBlocking exists before getText is called on it;
            // without it, calling the setter before any read would fail with a
            // NullPointerException.
            refresh( PROP_BLOCKING, true );
            
            // The write happens only when the normalized text differs from the stored text.
            // Calling setBlocking("true") twice writes once, and the second call sends no events.
            if( !equal( this.pBlocking.getText( false ), value ) )
            {
                resource().binding( PROP_BLOCKING ).write( value );
                // This refresh with force false re-reads the text just written and sends the
                // content and validation events, because the Value field already exists.
                refresh( PROP_BLOCKING, false );
            }
        }
    }
    
    @Override
    public void setBlocking( final Boolean value )
    {
        // A Boolean is turned into text by the property's serialization service and then handled
        // by the String overload. A null Boolean becomes a null string, which clears the property.
        setBlocking( value != null ? service( PROP_BLOCKING, ValueSerializationMasterService.class ).encode( value ) : (String) null );
    }
    
    /**
     * Returns the handle itself, unlike getUser and getScriptedAssignment, which return the
     * handle's element.
     */
    public ModelElementHandle<TimeDelay> getDelay()
    {
        synchronized( root() )
        {
            if( this.pDelay == null )
            {
                refresh( PROP_DELAY, true );
            }
            
            return this.pDelay;
        }
    }
    
    /**
     * Only wrappers that were created are visited, because a null field means the property was
     * never read and owns no children. The three value properties hold no child elements and are
     * skipped.
     */
    protected void disposeProperties()
    {
        if( this.pDelay != null )
        {
            // A handle may hold no element, so the result of element(false) is checked for null
            // before dispose.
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
        
        if( this.pResourceActions != null )
        {
            // Every entry of a created list is disposed in iteration order. An empty list does
            // nothing.
            for( final Iterator iterator = this.pResourceActions.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pRoles != null )
        {
            for( final Iterator iterator = this.pRoles.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pScriptedAssignment != null )
        {
            final IModelElement element = this.pScriptedAssignment.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
        
        if( this.pTimerActions != null )
        {
            for( final Iterator iterator = this.pTimerActions.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pTimerNotifications != null )
        {
            for( final Iterator iterator = this.pTimerNotifications.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pUser != null )
        {
            final IModelElement element = this.pUser.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
    }
    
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
     * Works like setBlocking(String): "" becomes null, then keyword decoding, normalization, a
     * forced refresh so the field exists, a write only on change, and a non-forced refresh to send
     * events.
     */
    @Override
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals("") )
            {
                value = null;
            }
            
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_DESCRIPTION, true );
            
            if( !equal( this.pDescription.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Returns the metadata handle and creates it on the first call, like getDelay.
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
     * Works like setDescription. A name that normalizes to the text already stored is not written
     * again.
     */
    @Override
    public void setName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals("") )
            {
                value = null;
            }
            
            value = PROP_NAME.decodeKeywords( value );
            value = service( PROP_NAME, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_NAME, true );
            
            if( !equal( this.pName.getText( false ), value ) )
            {
                resource().binding( PROP_NAME ).write( value );
                refresh( PROP_NAME, false );
            }
        }
    }
    
    /**
     * Returns the recurrence handle and creates it lazily. It is a separate TimeDelay handle from
     * the delay, even though both have the same type.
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
     * The returned list is the cached instance, so later refreshes update that same list object
     * instead of replacing it.
     */
    public ModelElementList<ResourceAction> getResourceActions()
    {
        synchronized( root() )
        {
            if( this.pResourceActions == null )
            {
                refresh( PROP_RESOURCE_ACTIONS, true );
            }
            
            return this.pResourceActions;
        }
    }
    
    public ModelElementList<Role> getRoles()
    {
        synchronized( root() )
        {
            if( this.pRoles == null )
            {
                refresh( PROP_ROLES, true );
            }
            
            return this.pRoles;
        }
    }
    
    /**
     * Returns the element inside the handle rather than the handle, so
     * read(PROP_SCRIPTED_ASSIGNMENT) also gives back the Scriptable element.
     */
    public Scriptable getScriptedAssignment()
    {
        synchronized( root() )
        {
            if( this.pScriptedAssignment == null )
            {
                refresh( PROP_SCRIPTED_ASSIGNMENT, true );
            }
            
            // The handle is non-null here because the forced refresh creates it; the element it
            // returns comes from the handle's own logic.
            return this.pScriptedAssignment.element();
        }
    }
    
    public ModelElementList<Action> getTimerActions()
    {
        synchronized( root() )
        {
            if( this.pTimerActions == null )
            {
                refresh( PROP_TIMER_ACTIONS, true );
            }
            
            return this.pTimerActions;
        }
    }
    
    /**
     * Returns the cached notifications list and creates and binds it on the first call.
     */
    public ModelElementList<Notification> getTimerNotifications()
    {
        synchronized( root() )
        {
            if( this.pTimerNotifications == null )
            {
                refresh( PROP_TIMER_NOTIFICATIONS, true );
            }
            
            return this.pTimerNotifications;
        }
    }
    
    /**
     * Like getScriptedAssignment, unwraps the handle and returns the User element.
     */
    public User getUser()
    {
        synchronized( root() )
        {
            if( this.pUser == null )
            {
                refresh( PROP_USER, true );
            }
            
            return this.pUser.element();
        }
    }
    
    /**
     * Rebuilds the cached wrapper for one property from the resource and reports what changed.
     * With force false, a property that has never been read stays null, so a silent refresh
     * never brings a lazy property into existence. With force true, a missing wrapper is
     * created and a PropertyInitializationEvent is sent.
     */
    protected void refreshProperty( ModelProperty p, final boolean force )
    {
        synchronized( root() )
        {
            // The branches below compare with ==, so the property must first be refined for this
            // element. Otherwise an equal but unrefined property would match no branch and nothing
            // would be refreshed.
            p = p.refine( this );
            
            if( p == PROP_BLOCKING )
            {
                // Value properties are re-read whenever they already exist, even with force
                // false; the setters rely on this to pick up the text they have just written.
                if( this.pBlocking != null || force )
                {
                    // The previous wrapper is kept so the new one can be compared with it. A null
                    // previous wrapper marks the first initialization.
                    final Value<Boolean> oldValue = this.pBlocking;
                    
                    final String val = resource().binding( PROP_BLOCKING ).read();
                    
                    // Reading uses the reverse path of the setter: raw text from the binding, then
                    // encodeKeywords, then normalization, so stored text and setter input are
                    // compared in the same normalized form.
                    this.pBlocking = new Value<Boolean>( this, PROP_BLOCKING, service( PROP_BLOCKING, ValueNormalizationService.class ).normalize( PROP_BLOCKING.encodeKeywords( val ) ) );
                    this.pBlocking.init();
                    // Enablement is re-evaluated on every refresh, even when the content did not
                    // change, because enablement can depend on other properties.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_BLOCKING );
                    
                    // On first creation only the initialization event is sent. Content, validation
                    // and enablement events are not sent for a property that listeners have not
                    // seen before.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_BLOCKING ) );
                    }
                    else
                    {
                        // When the new Value equals the old one, the old instance is put back, so
                        // callers holding it keep an identical object and no content or validation
                        // event is sent.
                        if( this.pBlocking.equals( oldValue ) )
                        {
                            this.pBlocking = oldValue;
                        }
                        else
                        {
                            // A content event is sent if either the text or the default text
                            // changed. For example, unchanged text with a new default text still
                            // sends a content event.
                            if( !equal( this.pBlocking.getText( false ), oldValue.getText( false ) ) || !equal( this.pBlocking.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_BLOCKING ) );
                            }
                            
                            // Validation is compared on its own, so a change in validation alone
                            // sends only a PropertyValidationEvent carrying the before and after
                            // results.
                            if( !this.pBlocking.validation().equals(oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_BLOCKING, oldValue.validation(), this.pBlocking.validation() ) );
                            }
                        }
                        
                        // The enablement event is checked outside the equality test, so it can be
                        // sent even when the old Value instance was kept.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_BLOCKING, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( p == PROP_DELAY )
            {
                // A handle that has never been read is created only when forced. A silent refresh
                // of an untouched handle does nothing.
                if( this.pDelay == null )
                {
                    if( force )
                    {
                        this.pDelay = new ModelElementHandle<TimeDelay>( this, PROP_DELAY );
                        this.pDelay.init();
                        // On creation the enablement result is discarded and only the
                        // initialization event is sent, matching the value branches.
                        refreshPropertyEnablement( PROP_DELAY );
                        broadcast( new PropertyInitializationEvent( this, PROP_DELAY ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DELAY );
                    // The handle's refresh returns whether it already sent a change event. The
                    // enablement event is sent only when it did not, so a single refresh does not
                    // send both.
                    final boolean propertyChangeEventSent = this.pDelay.refresh();
                    
                    if( !propertyChangeEventSent && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_DELAY, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( p == PROP_DESCRIPTION )
            {
                // Same pattern as blocking: an existing Value is always re-read, and a missing one
                // is built only when forced.
                if( this.pDescription != null || force )
                {
                    final Value<String> oldValue = this.pDescription;
                    
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    
                    this.pDescription = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.pDescription.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) );
                    }
                    else
                    {
                        // Keeping the old Value when nothing changed means repeated refreshes of
                        // an unchanged description send no events.
                        if( this.pDescription.equals( oldValue ) )
                        {
                            this.pDescription = oldValue;
                        }
                        else
                        {
                            if( !equal( this.pDescription.getText( false ), oldValue.getText( false ) ) || !equal( this.pDescription.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_DESCRIPTION ) );
                            }
                            
                            if( !this.pDescription.validation().equals(oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_DESCRIPTION, oldValue.validation(), this.pDescription.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( p == PROP_METADATA )
            {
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
                    final boolean propertyChangeEventSent = this.pMetadata.refresh();
                    
                    if( !propertyChangeEventSent && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_METADATA, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( p == PROP_NAME )
            {
                if( this.pName != null || force )
                {
                    final Value<String> oldValue = this.pName;
                    
                    final String val = resource().binding( PROP_NAME ).read();
                    
                    this.pName = new Value<String>( this, PROP_NAME, service( PROP_NAME, ValueNormalizationService.class ).normalize( PROP_NAME.encodeKeywords( val ) ) );
                    this.pName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NAME );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_NAME ) );
                    }
                    else
                    {
                        // Same identity rule as description: an equal new Value is dropped in
                        // favour of the old one.
                        if( this.pName.equals( oldValue ) )
                        {
                            this.pName = oldValue;
                        }
                        else
                        {
                            if( !equal( this.pName.getText( false ), oldValue.getText( false ) ) || !equal( this.pName.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_NAME ) );
                            }
                            
                            if( !this.pName.validation().equals(oldValue.validation() ) )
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
            else if( p == PROP_RECURRENCE )
            {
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
                    final boolean propertyChangeEventSent = this.pRecurrence.refresh();
                    
                    if( !propertyChangeEventSent && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_RECURRENCE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( p == PROP_RESOURCE_ACTIONS )
            {
                // Lists follow the handle pattern, but they are initialized with the resource's
                // list binding instead of a plain init().
                if( this.pResourceActions == null )
                {
                    if( force )
                    {
                        this.pResourceActions = new ModelElementList<ResourceAction>( this, PROP_RESOURCE_ACTIONS );
                        // The binding comes from the resource, so the list's entries reflect the
                        // list stored in the resource at refresh time.
                        final ListBindingImpl binding = resource().binding( PROP_RESOURCE_ACTIONS );
                        this.pResourceActions.init( binding );
                        refreshPropertyEnablement( PROP_RESOURCE_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_RESOURCE_ACTIONS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_ACTIONS );
                    // The list refresh reports whether it sent an event, and that gates the
                    // separate enablement event as it does for handles.
                    final boolean propertyChangeEventSent = this.pResourceActions.refresh();
                    
                    if( !propertyChangeEventSent && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_RESOURCE_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( p == PROP_ROLES )
            {
                if( this.pRoles == null )
                {
                    if( force )
                    {
                        this.pRoles = new ModelElementList<Role>( this, PROP_ROLES );
                        final ListBindingImpl binding = resource().binding( PROP_ROLES );
                        this.pRoles.init( binding );
                        refreshPropertyEnablement( PROP_ROLES );
                        broadcast( new PropertyInitializationEvent( this, PROP_ROLES ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ROLES );
                    final boolean propertyChangeEventSent = this.pRoles.refresh();
                    
                    if( !propertyChangeEventSent && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ROLES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( p == PROP_SCRIPTED_ASSIGNMENT )
            {
                // The scripted-assignment handle is created only when forced, like the other
                // handles. getScriptedAssignment depends on this to have a non-null field.
                if( this.pScriptedAssignment == null )
                {
                    if( force )
                    {
                        this.pScriptedAssignment = new ModelElementHandle<Scriptable>( this, PROP_SCRIPTED_ASSIGNMENT );
                        this.pScriptedAssignment.init();
                        refreshPropertyEnablement( PROP_SCRIPTED_ASSIGNMENT );
                        broadcast( new PropertyInitializationEvent( this, PROP_SCRIPTED_ASSIGNMENT ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCRIPTED_ASSIGNMENT );
                    final boolean propertyChangeEventSent = this.pScriptedAssignment.refresh();
                    
                    if( !propertyChangeEventSent && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_SCRIPTED_ASSIGNMENT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( p == PROP_TIMER_ACTIONS )
            {
                if( this.pTimerActions == null )
                {
                    if( force )
                    {
                        this.pTimerActions = new ModelElementList<Action>( this, PROP_TIMER_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_TIMER_ACTIONS );
                        this.pTimerActions.init( binding );
                        refreshPropertyEnablement( PROP_TIMER_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_TIMER_ACTIONS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TIMER_ACTIONS );
                    final boolean propertyChangeEventSent = this.pTimerActions.refresh();
                    
                    if( !propertyChangeEventSent && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_TIMER_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( p == PROP_TIMER_NOTIFICATIONS )
            {
                if( this.pTimerNotifications == null )
                {
                    if( force )
                    {
                        this.pTimerNotifications = new ModelElementList<Notification>( this, PROP_TIMER_NOTIFICATIONS );
                        final ListBindingImpl binding = resource().binding( PROP_TIMER_NOTIFICATIONS );
                        this.pTimerNotifications.init( binding );
                        refreshPropertyEnablement( PROP_TIMER_NOTIFICATIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_TIMER_NOTIFICATIONS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TIMER_NOTIFICATIONS );
                    final boolean propertyChangeEventSent = this.pTimerNotifications.refresh();
                    
                    if( !propertyChangeEventSent && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_TIMER_NOTIFICATIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( p == PROP_USER )
            {
                // getUser depends on this forced branch to make pUser non-null before it calls
                // element().
                if( this.pUser == null )
                {
                    if( force )
                    {
                        this.pUser = new ModelElementHandle<User>( this, PROP_USER );
                        this.pUser.init();
                        refreshPropertyEnablement( PROP_USER );
                        broadcast( new PropertyInitializationEvent( this, PROP_USER ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_USER );
                    final boolean propertyChangeEventSent = this.pUser.refresh();
                    
                    if( !propertyChangeEventSent && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_USER, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
        }
    }
    
    /**
     * Generic read access: the property is refined, matched by identity and passed to its getter.
     * Value properties return Value wrappers, delay, recurrence and metadata return handles, lists
     * return the cached lists, and user and scripted assignment return elements.
     */
    @Override
    public Object read( ModelProperty p )
    {
        p = p.refine( this );
        
        if( p == PROP_BLOCKING )
        {
            return isBlocking();
        }
        else if( p == PROP_DELAY )
        {
            return getDelay();
        }
        else if( p == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( p == PROP_METADATA )
        {
            return getMetadata();
        }
        else if( p == PROP_NAME )
        {
            return getName();
        }
        else if( p == PROP_RECURRENCE )
        {
            return getRecurrence();
        }
        else if( p == PROP_RESOURCE_ACTIONS )
        {
            return getResourceActions();
        }
        else if( p == PROP_ROLES )
        {
            return getRoles();
        }
        else if( p == PROP_SCRIPTED_ASSIGNMENT )
        {
            return getScriptedAssignment();
        }
        else if( p == PROP_TIMER_ACTIONS )
        {
            return getTimerActions();
        }
        else if( p == PROP_TIMER_NOTIFICATIONS )
        {
            return getTimerNotifications();
        }
        else if( p == PROP_USER )
        {
            return getUser();
        }
        
        // Any property other than these twelve is handled by ModelElement.read.
        return super.read( p );
    }
    
    /**
     * Generic write accepts only value properties. Of the three, only blocking takes a non-String
     * value.
     */
    @Override
    public void write( ValueProperty p, final Object value )
    {
        p = (ValueProperty) p.refine( this );
        
        if( p == PROP_BLOCKING )
        {
            // A null value is not an instance of String, so it takes the Boolean branch and clears
            // the property. Any value that is neither String, Boolean nor null fails the cast with
            // a ClassCastException.
            if( ! ( value instanceof String ) )
            {
                setBlocking( (Boolean) value );
            }
            else
            {
                setBlocking( (String) value );
            }
            
            return;
        }
        else if( p == PROP_DESCRIPTION )
        {
            // The value must be a String or null, otherwise the cast throws a ClassCastException.
            // It then goes through the normal setter, so "" clears the description.
            setDescription((String) value);
            return;
        }
        else if( p == PROP_NAME )
        {
            setName((String) value);
            return;
        }
        
        // Value properties that do not belong to this element are passed to ModelElement.write.
        super.write( p, value );
    }
}
