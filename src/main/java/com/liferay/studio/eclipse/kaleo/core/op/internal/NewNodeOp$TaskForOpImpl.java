/*
 * Backs a task node of a new-node operation with twelve lazily built properties: three string
 * values, three single-child handles and six child lists. Each getter takes the model root's lock
 * and, on first use, calls refresh with force so refreshProperty builds the property's holder from
 * the resource binding, or from a derived value service for current assignments. The name and
 * description setters turn blank input into null, decode keywords, normalize, and write through
 * the resource binding only when the text differs, then refresh so listeners get content,
 * validation and enablement events. read and write route generic property access to these typed
 * members, and disposeProperties disposes child elements already built.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.ResourceAction;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.Scriptable;
import com.liferay.studio.eclipse.kaleo.core.model.TaskTimer;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
import com.liferay.studio.eclipse.kaleo.core.model.User;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;
import com.liferay.studio.eclipse.kaleo.core.op.NewNodeOp;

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
import org.eclipse.sapphire.services.DerivedValueService;
import org.eclipse.sapphire.services.ValueNormalizationService;

public final class NewNodeOp$TaskForOpImpl extends ModelElement
	
 implements NewNodeOp.TaskForOp
{
    
    /**
     * Holds the current assignments value, which stays null until first read. refreshProperty
     * fills it from a DerivedValueService, not from the resource, and this class offers no setter
     * for it.
     */
    private Value<String> pCurrentAssignments;
    /**
     * Description value read from the resource binding. It stays null until first read or set, and
     * refreshProperty replaces it whenever the content changes.
     */
    private Value<String> pDescription;
    /**
     * Handle for the optional metadata child. It is created once on first access, and later
     * refreshes update it in place rather than replacing it.
     */
    private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
    /**
     * Name value, built lazily from the resource binding in the same way as pDescription.
     */
    private Value<String> pName;
    /**
     * Child list bound to the resource. Like the other list fields, it is created once with its
     * binding and afterwards refreshed in place.
     */
    private ModelElementList<ResourceAction> pResourceActions;
    private ModelElementList<Role> pRoles;
    /**
     * Handle for the optional scripted assignment child. It is managed the same way as pMetadata.
     */
    private ModelElementHandle<Scriptable> pScriptedAssignment;
    private ModelElementList<Action> pTaskActions;
    private ModelElementList<ActionNotification> pTaskNotifications;
    private ModelElementList<TaskTimer> pTaskTimers;
    private ModelElementList<Transition> pTransitions;
    /**
     * Handle for the optional user child. It is created lazily, and disposeProperties disposes its
     * element only if one was built.
     */
    private ModelElementHandle<User> pUser;
    
    /**
     * Builds the element as a child of parent under parentProperty. The resource provides the
     * bindings every property reads and writes through.
     */
    public NewNodeOp$TaskForOpImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        // TYPE comes from the implemented interface and describes the properties that
        // refreshProperty and read dispatch on.
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a root element with no parent, so root() on this instance is the instance itself and
     * becomes the lock every accessor uses.
     */
    public NewNodeOp$TaskForOpImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the derived assignments value and builds it on the first call. Later calls return
     * the cached instance until a refresh swaps it.
     */
    public Value<String> getCurrentAssignments()
    {
        // Every accessor, setter and refreshProperty locks the same root object, so a reader never
        // sees a field while another thread is halfway through rebuilding it.
        synchronized( root() )
        {
            if( this.pCurrentAssignments == null )
            {
                // A forced refresh reaches the force branch of refreshProperty, which assigns the
                // field before this method returns it.
                refresh( PROP_CURRENT_ASSIGNMENTS, true );
            }
            
            return this.pCurrentAssignments;
        }
    }
    
    /**
     * Lazily builds the description value from the resource binding, using the same pattern as
     * getCurrentAssignments.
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
     * Writes a new description through the resource, keeping the cached value and listeners in
     * step with it.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as no value, so clearing the field removes it rather than
            // storing empty text. For example, "" becomes null, and null still passes through the
            // keyword and normalization steps below.
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            // Decoding keywords here is the reverse of the encodeKeywords call in refreshProperty,
            // so the text compared and written is in stored form.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh makes sure pDescription exists before the comparison below
            // dereferences it, even when the getter was never called.
            refresh( PROP_DESCRIPTION, true );
            
            // Skips the write, and any events, when the stored text already matches. For example,
            // setting "Review" over a stored "Review" changes nothing.
            if( ! equal( this.pDescription.getText( false ), value ) )
            {
                // The write goes to the resource first; the refresh without force then rebuilds
                // pDescription from the binding and broadcasts the content event.
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Returns the metadata handle and creates it on first use. The child element inside the handle
     * may still be absent.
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
     * Disposes only children already built. Properties never read still have null fields and are
     * skipped, so disposing an element that was never touched builds nothing.
     */
    @Override
    protected void disposeProperties()
    {
        IModelElement element;
        
        if( this.pMetadata != null )
        {
            // Asking element( false ) for the current child gives null when no child exists. That
            // null is checked, so an empty handle is left alone.
            element = this.pMetadata.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
        
        if( this.pResourceActions != null )
        {
            // Each element of the list is disposed in turn. The list itself is not emptied, and
            // the field is not reset.
            for( Iterator iterator = this.pResourceActions.iterator(); iterator.hasNext(); ) {
                element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pRoles != null )
        {
            for( Iterator iterator = this.pRoles.iterator(); iterator.hasNext(); ) {
                element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        // The scripted assignment handle is treated like metadata: its existing child, if any, is
        // disposed.
        if( this.pScriptedAssignment != null )
        {
            element = this.pScriptedAssignment.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
        
        // The task action, notification, timer and transition lists below follow the same
        // per-element disposal as resource actions and roles.
        if( this.pTaskActions != null )
        {
            for( Iterator iterator = this.pTaskActions.iterator(); iterator.hasNext(); ) {
                element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pTaskNotifications != null )
        {
            for( Iterator iterator = this.pTaskNotifications.iterator(); iterator.hasNext(); ) {
                element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pTaskTimers != null )
        {
            for( Iterator iterator = this.pTaskTimers.iterator(); iterator.hasNext(); ) {
                element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pTransitions != null )
        {
            for( Iterator iterator = this.pTransitions.iterator(); iterator.hasNext(); ) {
                element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        // The user handle is last, and it is handled like the other two handles.
        if( this.pUser != null )
        {
            element = this.pUser.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
    }
    
    /**
     * Lazily builds the name value from the resource binding, using the same pattern as
     * getDescription.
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
     * Writes a new name through the resource. It follows the same blank-to-null, decode,
     * normalize, compare, write and refresh sequence as setDescription.
     */
    public void setName( String value )
    {
        synchronized( root() )
        {
            // An empty name becomes null, so clearing the name removes it from the resource rather
            // than writing empty text.
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_NAME.decodeKeywords( value );
            value = service( PROP_NAME, ValueNormalizationService.class ).normalize( value );
            
            // A forced refresh first, so pName is never null when the comparison below reads its
            // text.
            refresh( PROP_NAME, true );
            
            // The write and the follow-up refresh happen only when the normalized text differs
            // from what is stored now.
            if( ! equal( this.pName.getText( false ), value ) )
            {
                resource().binding( PROP_NAME ).write( value );
                refresh( PROP_NAME, false );
            }
        }
    }
    
    /**
     * Returns the resource action list and creates it with its resource binding on the first call.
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
    
    /**
     * Returns the role list, created lazily like the other child lists.
     */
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
     * Returns the scripted assignment handle and creates it on first use.
     */
    public ModelElementHandle<Scriptable> getScriptedAssignment()
    {
        synchronized( root() )
        {
            if( this.pScriptedAssignment == null )
            {
                refresh( PROP_SCRIPTED_ASSIGNMENT, true );
            }
            
            return this.pScriptedAssignment;
        }
    }
    
    /**
     * Returns the task action list, created lazily with its binding.
     */
    public ModelElementList<Action> getTaskActions()
    {
        synchronized( root() )
        {
            if( this.pTaskActions == null )
            {
                refresh( PROP_TASK_ACTIONS, true );
            }
            
            return this.pTaskActions;
        }
    }
    
    /**
     * Returns the task notification list, created lazily with its binding.
     */
    public ModelElementList<ActionNotification> getTaskNotifications()
    {
        synchronized( root() )
        {
            if( this.pTaskNotifications == null )
            {
                refresh( PROP_TASK_NOTIFICATIONS, true );
            }
            
            return this.pTaskNotifications;
        }
    }
    
    /**
     * Returns the task timer list, created lazily with its binding.
     */
    public ModelElementList<TaskTimer> getTaskTimers()
    {
        synchronized( root() )
        {
            if( this.pTaskTimers == null )
            {
                refresh( PROP_TASK_TIMERS, true );
            }
            
            return this.pTaskTimers;
        }
    }
    
    /**
     * Returns the transition list, created lazily with its binding.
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
     * Returns the user handle and creates it on first use.
     */
    public ModelElementHandle<User> getUser()
    {
        synchronized( root() )
        {
            if( this.pUser == null )
            {
                refresh( PROP_USER, true );
            }
            
            return this.pUser;
        }
    }
    
    /**
     * Creates or rebuilds the holder for one property and broadcasts the events that describe the
     * change. With force false, properties never accessed stay unbuilt. With force true, a missing
     * holder is created.
     */
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        ListBindingImpl binding;
        
        synchronized( root() )
        {
            // Refining first maps the property to this element's own constant, so the identity
            // checks below match.
            property = property.refine( this );
            
            if( property == PROP_CURRENT_ASSIGNMENTS )
            {
                // Without force, an unread value is left null, so refreshing all properties does
                // not build values nobody has asked for.
                if( this.pCurrentAssignments != null || force )
                {
                    final Value<String> oldValue = this.pCurrentAssignments;
                    // The text comes from the derived value service rather than the resource
                    // binding, which is why no setter writes this property.
                    final String val = service( PROP_CURRENT_ASSIGNMENTS, DerivedValueService.class ).value();
                    // Encoding keywords and then normalizing is the inverse of the setter's
                    // decode-then-normalize. The cached value holds the encoded form.
                    this.pCurrentAssignments =
                        new Value<String>( this, PROP_CURRENT_ASSIGNMENTS, service( PROP_CURRENT_ASSIGNMENTS, ValueNormalizationService.class ).normalize( PROP_CURRENT_ASSIGNMENTS.encodeKeywords( val ) ) );
                    this.pCurrentAssignments.init();
                    
                    // Enablement is recomputed on every pass, including the first, so the result
                    // is current before any event is sent.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CURRENT_ASSIGNMENTS );
                    
                    // The first build sends only an initialization event. Content, validation and
                    // enablement events apply only when an earlier value exists to compare
                    // against.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_CURRENT_ASSIGNMENTS ) );
                    }
                    else
                    {
                        // When the rebuilt value equals the old one, the old instance is put back,
                        // so holders of the earlier reference keep a current object and no content
                        // or validation event is sent.
                        if( this.pCurrentAssignments.equals( oldValue ) )
                        {
                            this.pCurrentAssignments = oldValue;
                        }
                        else
                        {
                            // A content event fires when either the stored text or the default
                            // text changed. For example, if the old text was null with default "x"
                            // and the new text is null with default "y", the event still fires.
                            if( ! equal( this.pCurrentAssignments.getText( false ), oldValue.getText( false ) ) || ! equal( this.pCurrentAssignments.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_CURRENT_ASSIGNMENTS ) );
                            }
                            
                            // A separate validation event carries both the old and the new
                            // results, so listeners can tell which way the status moved.
                            if( ! this.pCurrentAssignments.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_CURRENT_ASSIGNMENTS, oldValue.validation(), this.pCurrentAssignments.validation() ) );
                            }
                        }
                        
                        // The enablement event can fire even when the value itself is unchanged,
                        // because enablement can depend on other properties.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_CURRENT_ASSIGNMENTS, enablementRefreshResult.before(),
                                enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                if( this.pDescription != null || force )
                {
                    final Value<String> oldValue = this.pDescription;
                    // Unlike current assignments, the description comes from the resource binding,
                    // so it reflects whatever setDescription last wrote.
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    this.pDescription =
                        new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.pDescription.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) );
                    }
                    else
                    {
                        if( this.pDescription.equals( oldValue ) )
                        {
                            // Reusing the old instance here keeps the Value object's identity
                            // stable across refreshes that change nothing.
                            this.pDescription = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pDescription.getText( false ), oldValue.getText( false ) ) || ! equal( this.pDescription.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_DESCRIPTION ) );
                            }
                            
                            if( ! this.pDescription.validation().equals( oldValue.validation() ) )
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
            else if( property == PROP_METADATA )
            {
                // A handle is built only once, and only when forced. Later refreshes update it in
                // place rather than replacing it, so its identity never changes.
                if( this.pMetadata == null )
                {
                    if( force )
                    {
                        this.pMetadata = new ModelElementHandle<WorkflowNodeMetadata>( this, PROP_METADATA );
                        // The handle is initialized before the enablement refresh and the
                        // initialization event, so listeners reacting to the event see a ready
                        // handle.
                        this.pMetadata.init();
                        refreshPropertyEnablement( PROP_METADATA );
                        broadcast( new PropertyInitializationEvent( this, PROP_METADATA ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METADATA );
                    // The handle's refresh reports through its boolean result whether it already
                    // notified.
                    final boolean notified = this.pMetadata.refresh();
                    
                    // The enablement event is sent only when the handle did not already notify.
                    // For example, notified false with enablement moving from false to true sends
                    // one PropertyEnablementEvent; notified true sends none here.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_METADATA, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_NAME )
            {
                if( this.pName != null || force )
                {
                    final Value<String> oldValue = this.pName;
                    // The name is read from the resource binding, and then handled exactly like
                    // the description branch above.
                    final String val = resource().binding( PROP_NAME ).read();
                    this.pName =
                        new Value<String>( this, PROP_NAME, service( PROP_NAME, ValueNormalizationService.class ).normalize( PROP_NAME.encodeKeywords( val ) ) );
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
                            // An unchanged name keeps its old Value instance, so no content or
                            // validation events are sent.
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
            else if( property == PROP_RESOURCE_ACTIONS )
            {
                if( this.pResourceActions == null )
                {
                    if( force )
                    {
                        // The list is created once and bound to the resource's list binding for
                        // this property. Its elements come from that binding.
                        this.pResourceActions = new ModelElementList( this, PROP_RESOURCE_ACTIONS );
                        binding = resource().binding( PROP_RESOURCE_ACTIONS );
                        // init needs the binding, so the binding is fetched from resource()
                        // immediately before. The list cannot be used until init runs.
                        this.pResourceActions.init( binding );
                        refreshPropertyEnablement( PROP_RESOURCE_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_RESOURCE_ACTIONS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_ACTIONS );
                    // An existing list refreshes itself against the binding. Its boolean result
                    // suppresses a separate enablement event when the list has already notified.
                    final boolean notified = this.pResourceActions.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_RESOURCE_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ROLES )
            {
                if( this.pRoles == null )
                {
                    if( force )
                    {
                        // Roles follow the same create-once, refresh-in-place pattern as resource
                        // actions.
                        this.pRoles = new ModelElementList( this, PROP_ROLES );
                        binding = resource().binding( PROP_ROLES );
                        this.pRoles.init( binding );
                        refreshPropertyEnablement( PROP_ROLES );
                        broadcast( new PropertyInitializationEvent( this, PROP_ROLES ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ROLES );
                    final boolean notified = this.pRoles.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ROLES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_SCRIPTED_ASSIGNMENT )
            {
                if( this.pScriptedAssignment == null )
                {
                    if( force )
                    {
                        // The scripted assignment handle is created and refreshed like the
                        // metadata handle. It takes no resource binding in this class.
                        this.pScriptedAssignment = new ModelElementHandle<Scriptable>( this, PROP_SCRIPTED_ASSIGNMENT );
                        this.pScriptedAssignment.init();
                        refreshPropertyEnablement( PROP_SCRIPTED_ASSIGNMENT );
                        broadcast( new PropertyInitializationEvent( this, PROP_SCRIPTED_ASSIGNMENT ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCRIPTED_ASSIGNMENT );
                    final boolean notified = this.pScriptedAssignment.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_SCRIPTED_ASSIGNMENT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_TASK_ACTIONS )
            {
                if( this.pTaskActions == null )
                {
                    if( force )
                    {
                        // Task actions use the list pattern: the list is built with its binding
                        // when forced, and refreshed in place afterwards.
                        this.pTaskActions = new ModelElementList( this, PROP_TASK_ACTIONS );
                        binding = resource().binding( PROP_TASK_ACTIONS );
                        this.pTaskActions.init( binding );
                        refreshPropertyEnablement( PROP_TASK_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_TASK_ACTIONS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TASK_ACTIONS );
                    final boolean notified = this.pTaskActions.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_TASK_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_TASK_NOTIFICATIONS )
            {
                if( this.pTaskNotifications == null )
                {
                    if( force )
                    {
                        // Task notifications follow the same list pattern, bound through the
                        // resource when first forced.
                        this.pTaskNotifications = new ModelElementList( this, PROP_TASK_NOTIFICATIONS );
                        binding = resource().binding( PROP_TASK_NOTIFICATIONS );
                        this.pTaskNotifications.init( binding );
                        refreshPropertyEnablement( PROP_TASK_NOTIFICATIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_TASK_NOTIFICATIONS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TASK_NOTIFICATIONS );
                    final boolean notified = this.pTaskNotifications.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_TASK_NOTIFICATIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_TASK_TIMERS )
            {
                if( this.pTaskTimers == null )
                {
                    if( force )
                    {
                        // Task timers follow the same list pattern, created with their binding on
                        // the first forced refresh.
                        this.pTaskTimers = new ModelElementList( this, PROP_TASK_TIMERS );
                        binding = resource().binding( PROP_TASK_TIMERS );
                        this.pTaskTimers.init( binding );
                        refreshPropertyEnablement( PROP_TASK_TIMERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_TASK_TIMERS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TASK_TIMERS );
                    final boolean notified = this.pTaskTimers.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_TASK_TIMERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_TRANSITIONS )
            {
                if( this.pTransitions == null )
                {
                    if( force )
                    {
                        // Transitions follow the same list pattern, created with their binding on
                        // the first forced refresh.
                        this.pTransitions = new ModelElementList( this, PROP_TRANSITIONS );
                        binding = resource().binding( PROP_TRANSITIONS );
                        this.pTransitions.init( binding );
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
                        broadcast( new PropertyEnablementEvent( this, PROP_TRANSITIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_USER )
            {
                if( this.pUser == null )
                {
                    if( force )
                    {
                        // The user handle is the last of the three handles, created once when
                        // forced and refreshed in place afterwards.
                        this.pUser = new ModelElementHandle<User>( this, PROP_USER );
                        this.pUser.init();
                        refreshPropertyEnablement( PROP_USER );
                        broadcast( new PropertyInitializationEvent( this, PROP_USER ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_USER );
                    final boolean notified = this.pUser.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_USER, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
        }
    }
    
    /**
     * Maps a generic property read onto the typed getter, so generic callers also get lazy
     * creation and the root lock. Unknown properties go to the superclass.
     */
    @Override
    public Object read( final ModelProperty property )
    {
        // Refined before the comparisons so that each identity check matches this element's own
        // property constants.
        final ModelProperty p = property.refine( this );
        
        if( p == PROP_CURRENT_ASSIGNMENTS )
        {
            return getCurrentAssignments();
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
        
        if( p == PROP_RESOURCE_ACTIONS )
        {
            return getResourceActions();
        }
        
        if( p == PROP_ROLES )
        {
            return getRoles();
        }
        
        if( p == PROP_SCRIPTED_ASSIGNMENT )
        {
            return getScriptedAssignment();
        }
        
        if( p == PROP_TASK_ACTIONS )
        {
            return getTaskActions();
        }
        
        if( p == PROP_TASK_NOTIFICATIONS )
        {
            return getTaskNotifications();
        }
        
        if( p == PROP_TASK_TIMERS )
        {
            return getTaskTimers();
        }
        
        if( p == PROP_TRANSITIONS )
        {
            return getTransitions();
        }
        
        if( p == PROP_USER )
        {
            return getUser();
        }
        
        // Properties this class does not declare are delegated, so the superclass decides how to
        // handle them.
        return super.read( p );
    }
    
    /**
     * Maps a generic value write onto the typed setter. Only description and name are handled
     * here; every other property, including current assignments, goes to the superclass.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            // The value must be a String or null; any other type throws ClassCastException at this
            // cast.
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
