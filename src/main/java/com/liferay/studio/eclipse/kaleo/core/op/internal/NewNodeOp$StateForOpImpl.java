/*
 * Holds the state-node element of a new-node operation as Eclipse Sapphire properties: four value
 * properties (description, end, initial, name), one element handle (metadata) and four element
 * lists (actions, notifications, timers, transitions). Every property field starts null and is
 * built the first time its getter runs, through a forced refresh that reaches refreshProperty.
 * refreshProperty reads the resource binding, builds or updates the property object and broadcasts
 * initialization, content, validation or enablement events. Setters clean up their input, refresh,
 * compare it with the stored text, and write to the binding only when the text differs. The
 * generic read and write entry points dispatch to the typed accessors. disposeProperties disposes
 * the child elements held by whichever lists and handle exist.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.Timer;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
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
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * Contains the implementation logic of the <code>StateForOp</code> generated interface.
 */
public final class NewNodeOp$StateForOpImpl

    extends ModelElement
    
    implements NewNodeOp.StateForOp
    
{
    /**
     * Each property field stays null until its getter or a forced refreshProperty creates it, so
     * any code that reads a field directly must allow for null, as disposeProperties does.
     */
    private ModelElementList<Action> pActions;
    /**
     * A value field is replaced by a new Value object whenever a refresh finds changed content, so
     * a caller holding an older Value may see stale data after a write.
     */
    private Value<String> pDescription;
    private Value<Boolean> pEnd;
    private Value<Boolean> pInitial;
    /**
     * The handle holds at most one child element, which disposeProperties disposes along with the
     * list children.
     */
    private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
    private Value<String> pName;
    private ModelElementList<ActionNotification> pNotifications;
    private ModelElementList<Timer> pTimers;
    private ModelElementList<Transition> pTransitions;
    
    // Constructors
    
    public NewNodeOp$StateForOpImpl( final IModelParticle parent,
                                     final ModelProperty parentProperty,
                                     final Resource resource )
    {
        // TYPE describes this element type; the parent and parent property place the element under
        // an existing node in the model tree.
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds an element with no parent or parent property, so it sits at the top of its own tree
     * and root() resolves to it.
     */
    public NewNodeOp$StateForOpImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    // *** Actions ***
    
    @Override
    public ModelElementList<Action> getActions()
    {
        // Locks on the tree root rather than on this element, so property access is serialized
        // across every element of the same tree.
        synchronized( root() )
        {
            if( this.pActions == null )
            {
                // The force flag is what makes refreshProperty create the list; a refresh without
                // force leaves a null list field null.
                refresh( PROP_ACTIONS, true );
            }
            
            return this.pActions;
        }
    }
    
    /**
     * Disposes only the children of properties that were already created, because lists or a
     * handle that were never accessed hold no elements. Value properties own no child elements, so
     * nothing is done for them, and the fields themselves are not reset to null.
     */
    @Override
    protected void disposeProperties()
    {
        if( this.pActions != null )
        {
            // The raw Iterator yields Object, so each entry is cast to IModelElement before it is
            // disposed; the same pattern repeats for the other three lists.
            for( final Iterator iterator = this.pActions.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
            
        }
        
        if( this.pMetadata != null )
        {
            // With false, element returns only a child that already exists, so disposal never
            // creates a metadata element; the null check covers a handle that has no child.
            final IModelElement element = this.pMetadata.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
            
        }
        
        if( this.pNotifications != null )
        {
            for( final Iterator iterator = this.pNotifications.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
            
        }
        
        if( this.pTimers != null )
        {
            for( final Iterator iterator = this.pTimers.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
            
        }
        
        if( this.pTransitions != null )
        {
            for( final Iterator iterator = this.pTransitions.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
            
        }
        
    }
    
    // *** Description ***
    
    @Override
    public Value<String> getDescription()
    {
        // Same lazy pattern as getActions: a forced refresh builds the Value from the binding on
        // first access, and later calls return the cached object.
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
     * Routes a new description through the same pipeline as the other text setters. Empty text
     * becomes null, keywords are decoded and the text is normalized. The property is refreshed,
     * and the binding is written only if the result differs from the stored text. For example,
     * with "abc" stored, setDescription("") turns into null, differs from "abc", and so clears the
     * stored description.
     */
    @Override
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // Treating "" as null makes an empty string and an unset value the same, so both clear
            // the stored text instead of writing an empty one.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Decoding and normalizing here mirrors the encode-and-normalize step in
            // refreshProperty, so the comparison below sees both sides in the same form.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            
            // A forced refresh guarantees pDescription is non-null and reflects what the binding
            // holds right now, rather than a possibly stale cached Value.
            refresh( PROP_DESCRIPTION, true );
            
            // getText(false) compares against the stored text without any default substituted, so
            // writing a value equal to the default still records it explicitly when nothing was
            // stored.
            if( ! equal( this.pDescription.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                // The field now exists, so a refresh without force is enough to rebuild the Value
                // from the binding and broadcast the resulting content or validation events.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    // *** End ***
    
    @Override
    public Value<Boolean> isEnd()
    {
        synchronized( root() )
        {
            if( this.pEnd == null )
            {
                refresh( PROP_END, true );
            }
            
            return this.pEnd;
        }
    }
    
    /**
     * Takes the textual form of the end flag and uses the same empty-to-null, decode, normalize
     * and compare-before-write steps as setDescription.
     */
    @Override
    public void setEnd( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_END.decodeKeywords( value );
            value = service( PROP_END, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_END, true );
            
            if( ! equal( this.pEnd.getText( false ), value ) )
            {
                resource().binding( PROP_END ).write( value );
                refresh( PROP_END, false );
            }
        }
    }
    
    /**
     * Converts the Boolean to text with the property's serialization service and reuses the String
     * setter. A null Boolean stays null and so clears the stored flag.
     */
    @Override
    public void setEnd( final Boolean value )
    {
        // Encoding first means a Boolean and its text form produce the same stored content and the
        // same change check.
        setEnd( value != null ? service( PROP_END, ValueSerializationMasterService.class ).encode( value ) : null );
    }
    
    // *** Initial ***
    
    @Override
    public Value<Boolean> isInitial()
    {
        // Lazily builds the initial flag on first access, exactly like isEnd.
        synchronized( root() )
        {
            if( this.pInitial == null )
            {
                refresh( PROP_INITIAL, true );
            }
            
            return this.pInitial;
        }
    }
    
    @Override
    public void setInitial( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_INITIAL.decodeKeywords( value );
            value = service( PROP_INITIAL, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_INITIAL, true );
            
            if( ! equal( this.pInitial.getText( false ), value ) )
            {
                resource().binding( PROP_INITIAL ).write( value );
                refresh( PROP_INITIAL, false );
            }
        }
    }
    
    /**
     * Boolean counterpart of setInitial(String): null passes through unchanged, and any other
     * value is serialized to text by the property's serialization service.
     */
    @Override
    public void setInitial( final Boolean value )
    {
        setInitial( value != null ? service( PROP_INITIAL, ValueSerializationMasterService.class ).encode( value ) : null );
    }
    
    // *** Metadata ***
    
    @Override
    public ModelElementHandle<WorkflowNodeMetadata> getMetadata()
    {
        // Returns the handle, not the child element; whether a metadata element exists is decided
        // by the handle itself.
        synchronized( root() )
        {
            if( this.pMetadata == null )
            {
                refresh( PROP_METADATA, true );
            }
            
            return this.pMetadata;
        }
    }
    
    // *** Name ***
    
    @Override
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
     * Same pipeline as setDescription, so an empty name is stored as null and an unchanged name
     * causes no write and no events.
     */
    @Override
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
    
    // *** Notifications ***
    
    @Override
    public ModelElementList<ActionNotification> getNotifications()
    {
        // Lazily creates the notification list bound to the resource on first access; later calls
        // return the same list object.
        synchronized( root() )
        {
            if( this.pNotifications == null )
            {
                refresh( PROP_NOTIFICATIONS, true );
            }
            
            return this.pNotifications;
        }
    }
    
    // *** Timers ***
    
    @Override
    public ModelElementList<Timer> getTimers()
    {
        // Lazily creates the timer list on first access, following the same pattern as getActions.
        synchronized( root() )
        {
            if( this.pTimers == null )
            {
                refresh( PROP_TIMERS, true );
            }
            
            return this.pTimers;
        }
    }
    
    // *** Transitions ***
    
    @Override
    public ModelElementList<Transition> getTransitions()
    {
        // Lazily creates the transition list on first access, following the same pattern as
        // getActions.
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
     * Central update routine called through refresh. For a property whose field is null it builds
     * the field only when force is true. Otherwise it re-reads the binding and broadcasts only the
     * events that the change calls for. Every branch runs under the root lock, so a refresh never
     * interleaves with a getter or setter on the same tree.
     */
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // The branches below compare by identity with the PROP constants, so the incoming
            // property is first refined against this element to get the object those constants
            // match.
            property = property.refine( this );
            
            // List branch: a missing list is created only when forced, which keeps a never-read
            // list lazy even when other code refreshes every property.
            if( property == PROP_ACTIONS )
            {
                if( this.pActions == null )
                {
                    if( force )
                    {
                        this.pActions = new ModelElementList<Action>( this, PROP_ACTIONS );
                        
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        
                        // The list takes its contents from the binding supplied by the resource,
                        // so what it shows follows the underlying storage.
                        this.pActions.init( binding );
                        
                        // Enablement is computed before the initialization event goes out, so
                        // listeners reacting to initialization already see the current enablement.
                        refreshPropertyEnablement( PROP_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
                    }
                    
                }
                else
                {
                    // For an existing list, enablement is recomputed first and then the list
                    // refreshes its contents. A separate enablement event is sent only when the
                    // list's refresh returns false and the enablement changed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    
                    final boolean notified = this.pActions.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // Value branch: an existing value is always re-read, but a value that was never
                // accessed is built only on a forced refresh.
                if( this.pDescription != null || force )
                {
                    final Value<String> oldValue = this.pDescription;
                    // The raw binding text is keyword-encoded and then normalized, the reverse of
                    // the decode step in setDescription, so the stored Value and a setter's input
                    // end up in comparable form.
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    
                    this.pDescription = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.pDescription.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // On first creation only an initialization event is sent; no content,
                    // validation or enablement events go out for a value that had no earlier
                    // state.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) );
                    }
                    else
                    {
                        // When the rebuilt Value equals the old one, the old instance is kept.
                        // References held by callers stay identical and no content or validation
                        // event is sent.
                        if( this.pDescription.equals( oldValue ) )
                        {
                            this.pDescription = oldValue;
                        }
                        else
                        {
                            // A content event fires when either the stored text or the default
                            // text differs. For example, stored "a" becoming "b" fires it, and so
                            // does a change of default text while the stored text stays null.
                            if( ! equal( this.pDescription.getText( false ), oldValue.getText( false ) ) || ! equal( this.pDescription.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_DESCRIPTION ) );
                            }
                            
                            // A validation event carries both the old and new validation results,
                            // so listeners can tell what changed without recomputing.
                            if( ! this.pDescription.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_DESCRIPTION, oldValue.validation(), this.pDescription.validation() ) );
                            }
                            
                        }
                        
                        // The enablement check runs whether or not the content changed, but only
                        // for a value that already existed; the first-creation path above skips
                        // it.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                        
                    }
                    
                }
                
            }
            else if( property == PROP_END )
            {
                // The end flag follows the same rebuild, keep-if-equal and event rules as the
                // description branch, with a Boolean-typed Value built from the same encoded and
                // normalized text.
                if( this.pEnd != null || force )
                {
                    final Value<Boolean> oldValue = this.pEnd;
                    final String val = resource().binding( PROP_END ).read();
                    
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
                            if( ! equal( this.pEnd.getText( false ), oldValue.getText( false ) ) || ! equal( this.pEnd.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_END ) );
                            }
                            
                            if( ! this.pEnd.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_END, oldValue.validation(), this.pEnd.validation() ) );
                            }
                            
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_END, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                        
                    }
                    
                }
                
            }
            else if( property == PROP_INITIAL )
            {
                // Same rules as the end branch, applied to the initial flag.
                if( this.pInitial != null || force )
                {
                    final Value<Boolean> oldValue = this.pInitial;
                    final String val = resource().binding( PROP_INITIAL ).read();
                    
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
                            if( ! equal( this.pInitial.getText( false ), oldValue.getText( false ) ) || ! equal( this.pInitial.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_INITIAL ) );
                            }
                            
                            if( ! this.pInitial.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_INITIAL, oldValue.validation(), this.pInitial.validation() ) );
                            }
                            
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_INITIAL, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                        
                    }
                    
                }
                
            }
            else if( property == PROP_METADATA )
            {
                // Handle branch: like the list branches it is created only when forced. Its init
                // takes no binding argument, unlike the lists.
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
                    
                    // For an existing handle, enablement is recomputed and then the handle
                    // refreshes. An enablement event is sent here only when that refresh returns
                    // false and the enablement changed.
                    final boolean notified = this.pMetadata.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_METADATA, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_NAME )
            {
                // Same rules as the description branch, applied to the name.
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
            else if( property == PROP_NOTIFICATIONS )
            {
                // Same create-when-forced and refresh rules as the actions branch, applied to the
                // notification list.
                if( this.pNotifications == null )
                {
                    if( force )
                    {
                        this.pNotifications = new ModelElementList<ActionNotification>( this, PROP_NOTIFICATIONS );
                        
                        final ListBindingImpl binding = resource().binding( PROP_NOTIFICATIONS );
                        
                        this.pNotifications.init( binding );
                        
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
                        broadcast( new PropertyEnablementEvent( this, PROP_NOTIFICATIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                    
                }
                
            }
            else if( property == PROP_TIMERS )
            {
                // Same create-when-forced and refresh rules as the actions branch, applied to the
                // timer list.
                if( this.pTimers == null )
                {
                    if( force )
                    {
                        this.pTimers = new ModelElementList<Timer>( this, PROP_TIMERS );
                        
                        final ListBindingImpl binding = resource().binding( PROP_TIMERS );
                        
                        this.pTimers.init( binding );
                        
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
                        broadcast( new PropertyEnablementEvent( this, PROP_TIMERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                    
                }
                
            }
            else if( property == PROP_TRANSITIONS )
            {
                // Same create-when-forced and refresh rules as the actions branch, applied to the
                // transition list.
                if( this.pTransitions == null )
                {
                    if( force )
                    {
                        this.pTransitions = new ModelElementList<Transition>( this, PROP_TRANSITIONS );
                        
                        final ListBindingImpl binding = resource().binding( PROP_TRANSITIONS );
                        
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
            
        }
    }
    
    /**
     * Generic read access by property. Each match delegates to the typed getter, which takes the
     * root lock and builds the property lazily, so reading through here has the same first-access
     * effects. Properties not declared here fall through to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refined for the same reason as in refreshProperty: the identity checks below only match
        // the constants after refinement.
        property = property.refine( this );
        
        if( property == PROP_ACTIONS )
        {
            return getActions();
        }
        
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        
        if( property == PROP_END )
        {
            return isEnd();
        }
        
        if( property == PROP_INITIAL )
        {
            return isInitial();
        }
        
        if( property == PROP_METADATA )
        {
            return getMetadata();
        }
        
        if( property == PROP_NAME )
        {
            return getName();
        }
        
        if( property == PROP_NOTIFICATIONS )
        {
            return getNotifications();
        }
        
        if( property == PROP_TIMERS )
        {
            return getTimers();
        }
        
        if( property == PROP_TRANSITIONS )
        {
            return getTransitions();
        }
        
        return super.read( property );
    }
    
    /**
     * Generic write access, limited to value properties. Description and name are cast to String
     * and passed to their setters. The two flags accept either text or a Boolean, and every other
     * property is handed to the superclass.
     */
    @Override
    public void write( ValueProperty property,
                       final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_END )
        {
            // null is not an instance of String, so a null value takes the Boolean path and is
            // then passed on as null, which clears the flag just as the String path would. A value
            // that is neither String nor Boolean fails the cast with a ClassCastException.
            if( ! ( value instanceof String ) )
            {
                setEnd( (Boolean) value );
            }
            else
            {
                setEnd( (String) value );
            }
        }
        else if( property == PROP_INITIAL )
        {
            // Same dispatch as the end flag: String values go to the text setter, and everything
            // else, including null, is cast to Boolean.
            if( ! ( value instanceof String ) )
            {
                setInitial( (Boolean) value );
            }
            else
            {
                setInitial( (String) value );
            }
        }
        else if( property == PROP_NAME )
        {
            setName( (String) value );
        }
        else
        {
            // Any value property not matched above, whether inherited or unknown to this element,
            // is left to the superclass to handle.
            super.write( property, value );
        }
        
    }
    
}
