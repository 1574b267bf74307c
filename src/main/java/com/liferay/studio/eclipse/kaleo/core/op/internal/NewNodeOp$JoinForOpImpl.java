/*
 * Implements the join variant of a new-node operation as a Sapphire model element with seven
 * properties: four element lists, one element handle and two string values. Each property is
 * cached in a field that stays null until a getter or `read` asks for it. Asking calls `refresh`
 * with force=true, and `refreshProperty` then builds the cache from the resource binding. The
 * setters normalize their input, write it through the binding and refresh again, so listeners
 * receive content, validation or enablement events. Every getter, setter and refresh locks on
 * `root()`, so all elements of one tree share a single lock.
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

public final class NewNodeOp$JoinForOpImpl extends ModelElement implements NewNodeOp.JoinForOp
{

    /**
     * Lazy caches, one per property. A null field means the property has not been loaded yet, not
     * that it is empty. The getters fill these fields and `refreshProperty` replaces or refreshes
     * them.
     */
    private ModelElementList<Action> pActions;
    private Value<String> pDescription;
    private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
    private Value<String> pName;
    private ModelElementList<ActionNotification> pNotifications;
    private ModelElementList<Timer> pTimers;
    private ModelElementList<Transition> pTransitions;

    /**
     * Builds an element nested under a parent particle through the given property. Both arguments
     * are passed straight to the superclass together with `TYPE`.
     */
    public NewNodeOp$JoinForOpImpl(final IModelParticle parent, final ModelProperty property, final Resource resource) 
    {
        super(TYPE, parent, property, resource);
    }

    /**
     * Builds a top-level element with no parent and no owning property. It is backed only by the
     * given resource.
     */
    public NewNodeOp$JoinForOpImpl(final Resource resource) 
    {
        super(TYPE, null, null, resource);
    }

    public ModelElementList<Action> getActions() 
    {
        // Checking the field and creating the list both happen under the root lock that
        // `refreshProperty` also takes. Two threads therefore cannot each build a list and have
        // one overwrite the other.
        synchronized (this.root()) 
        {
            if (this.pActions == null) 
            {
                // Passing force=true is what makes refreshProperty create the list. With
                // false, a null field would stay null and this would return null.
                this.refresh(PROP_ACTIONS, true);
            }

            return this.pActions;
        }
    }

    /**
     * Walks only the caches that were actually loaded. A property that was never read is skipped
     * rather than created just to be disposed. The name and description values are not touched
     * here.
     */
    @Override
    protected void disposeProperties() 
    {
        if (this.pActions != null) 
        {
            IModelElement element;

            // Each child of the loaded actions list is disposed one by one. The list object itself
            // is left in the field.
            for (final Iterator itr = this.pActions.iterator(); itr.hasNext();) 
            {
                element = (IModelElement) itr.next();
                element.dispose();
            }
        }

        if (this.pMetadata != null) 
        {
            // The handle's element is fetched with false and may come back null. That case is
            // skipped below.
            IModelElement element = this.pMetadata.element(false);

            if (element != null) 
            {
                element.dispose();
            }
        }

        if (this.pNotifications != null) 
        {
            IModelElement element;

            // Disposes every notification child. A null list means it was never loaded and so
            // holds nothing to dispose.
            for (final Iterator itr = this.pNotifications.iterator(); itr.hasNext();) 
            {
                element = (IModelElement) itr.next();
                element.dispose();
            }
        }

        if (this.pTimers != null) 
        {
            IModelElement element;

            // Same walk for timers: each loaded child element is disposed.
            for (final Iterator itr = this.pTimers.iterator(); itr.hasNext();) 
            {
                element = (IModelElement) itr.next();
                element.dispose();
            }
        }

        if (this.pTransitions != null) 
        {
            IModelElement element;

            // Same walk for transitions: each loaded child element is disposed.
            for (final Iterator itr = this.pTransitions.iterator(); itr.hasNext();) 
            {
                element = (IModelElement) itr.next();
                element.dispose();
            }
        }
    }

    /**
     * Returns the cached `Value`, building it on first use. Later calls return the same instance
     * until a refresh replaces it.
     */
    public Value<String> getDescription() 
    {
        synchronized (this.root()) 
        {
            if (this.pDescription == null) 
            {
                this.refresh(PROP_DESCRIPTION, true);
            }

            return this.pDescription;
        }
    }

    /**
     * Writes through to the resource only when the normalized text differs from what is stored.
     * Setting the current text again causes no write and no events.
     */
    public void setDescription(String value) 
    {
        synchronized (this.root()) {
            // An empty string is turned into null, so clearing the field and passing null store
            // the same thing.
            if ((value != null) && value.equals("")) { value = null; }
            // Keywords are decoded first and then normalized. `refreshProperty` applies the
            // reverse on read: it encodes the keywords and then normalizes.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = this.service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            // Forces the cache to exist before it is dereferenced on the next line. Without this,
            // a first call made before any getter would hit a null `pDescription`.
            this.refresh(PROP_DESCRIPTION, true);

            // The comparison uses the stored text, `getText(false)`, against the normalized input.
            // For example, stored "Join A" against input "Join A" skips the write.
            if (!equal(this.pDescription.getText(false), value)) 
            {
                this.resource().binding(PROP_DESCRIPTION).write(value);
                // Refresh with force=false after the write. The cache already exists, so it is
                // rebuilt and content or validation events fire.
                this.refresh(PROP_DESCRIPTION, false);
            }
        }
    }

    /**
     * Returns the handle that holds the metadata element, not the element itself. The handle is
     * created on first call.
     */
    public ModelElementHandle<WorkflowNodeMetadata> getMetadata() 
    {
        synchronized (this.root()) 
        {
            if (this.pMetadata == null) 
            {
                this.refresh(PROP_METADATA, true);
            }

            return this.pMetadata;
        }
    }

    public Value<String> getName() 
    {
        synchronized (this.root()) {
            // Same lazy-creation rule as getActions: force must be true or the field stays
            // null.
            if (this.pName == null) { this.refresh(PROP_NAME, true); }
            return this.pName;
        }
    }

    /**
     * Same pipeline as `setDescription`: an empty string becomes null, keywords are decoded, the
     * value is normalized, and the binding is written only when the value differs.
     */
    public void setName(String value) 
    {
        synchronized (this.root()) {
            if ( value != null && value.equals( "" ) ) { value = null; }
            value = PROP_NAME.decodeKeywords( value );
            value = this.service( PROP_NAME, ValueNormalizationService.class ).normalize( value );
            // Ensures `pName` is non-null before the comparison that follows dereferences it.
            this.refresh( PROP_NAME, true );
            // The write is followed by a refresh with force=false. The cache is then rebuilt from
            // the binding and events are broadcast for whatever changed.
            if(!equal( this.pName.getText(false), value ) ) { this.resource().binding( PROP_NAME ).write(value); this.refresh( PROP_NAME, false ); }            
        }
    }

    /**
     * Lazy getter for the notifications list, same pattern as `getActions`.
     */
    public ModelElementList<ActionNotification> getNotifications() 
    {
        synchronized (this.root()) 
        {
            if (this.pNotifications == null) 
            {
                this.refresh(PROP_NOTIFICATIONS, true);
            }

            return this.pNotifications;
        }
    }

    /**
     * Lazy getter for the timers list, same pattern as `getActions`.
     */
    public ModelElementList<Timer> getTimers() 
    {
        synchronized (this.root()) 
        {
            if (this.pTimers == null) 
            {
                this.refresh(PROP_TIMERS, true);
            }

            return this.pTimers;
        }
    }

    /**
     * Lazy getter for the transitions list, same pattern as `getActions`.
     */
    public ModelElementList<Transition> getTransitions() 
    {
        synchronized (this.root()) 
        {
            if (this.pTransitions == null) 
            {
                this.refresh(PROP_TRANSITIONS, true);
            }

            return this.pTransitions;
        }
    }

    // *** Refresh Support ***

    @Override
    protected void refreshProperty(final ModelProperty property, final boolean force) 
    {
        // Uses the same root lock as the getters and setters. A refresh therefore never
        // interleaves with a setter's compare-and-write.
        synchronized (this.root()) 
        {
            // The branches below compare by identity, so the incoming property is first refined
            // against this element. A property that matches no branch falls through and nothing
            // happens, unlike `read` and `write`, which delegate to the superclass.
            final ModelProperty localProp = property.refine( this );
            
            if( localProp == PROP_ACTIONS)
            {
                // A list is created only on first demand, when force is true. A refresh that
                // arrives with force=false before any read is ignored.
                if (this.pActions == null) 
                {
                    if (force) 
                    {
                        this.pActions = 
                                        new ModelElementList
                                        ( 
                                            this, 
                                            PROP_ACTIONS
                                        );
                        
                        // The list reads and writes its children through the resource's list
                        // binding for this property.
                        final ListBindingImpl binding = resource().binding(PROP_ACTIONS);
                        
                        this.pActions.init( binding );
                        // Enablement is computed once at creation. Only the initialization event
                        // is sent, never an enablement event.
                        this.refreshPropertyEnablement(PROP_ACTIONS);
                        this.broadcast(new PropertyInitializationEvent(this, PROP_ACTIONS));
                    }
                } 
                else 
                {
                    // Enablement is evaluated before the list refresh. An enablement change is
                    // broadcast only when the list refresh returns false. For example, enablement
                    // going from true to false with an unchanged list sends one event with
                    // before=true and after=false.
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_ACTIONS);
                    final boolean changed = this.pActions.refresh();

                    if ((!changed) && enablementRefreshResult.changed()) 
                    {
                        this.broadcast(new PropertyEnablementEvent(this, PROP_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            }
            else if( localProp == PROP_DESCRIPTION )
            {
                // An uncached value is built only when force is true. Otherwise a passive
                // refresh leaves it unloaded until the first getter call.
                if (this.pDescription != null || force) 
                {
                    // The previous value is kept so the new one can be compared against it. It is
                    // null on first load.
                    final Value<String> oldCachedValue = this.pDescription;
                    // Reads the raw string from the resource each time, even when a cached value
                    // already exists.
                    final String val = this.resource().binding(PROP_DESCRIPTION).read();
                    
                    // The raw text has its keywords encoded and is then normalized. This mirrors
                    // the decode-then-normalize order in `setDescription`.
                    this.pDescription = 
                                   new Value<String>
                                       (
                                       this, PROP_DESCRIPTION, 
                                       this.service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize
                                       (
                                       PROP_DESCRIPTION.encodeKeywords( val ) 
                                       ) );
                    
                    this.pDescription.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_DESCRIPTION);
                    // On first load only an initialization event is sent. No content, validation
                    // or enablement events go out, even though enablement was just computed.
                    if (oldCachedValue == null) 
                    {
                        this.broadcast(new PropertyInitializationEvent(this, PROP_DESCRIPTION));
                    }
                    else 
                    {
                        // When the rebuilt value equals the old one, the old instance is kept. No
                        // content or validation events fire in that case.
                        if(this.pDescription.equals(oldCachedValue)) 
                        {
                            this.pDescription = oldCachedValue;// restore the equal instance into the model tree
                        }
                        else 
                        {
                            // A content event fires if either the text or the default text
                            // differs. For example, text "A" becoming "B", or a default changing
                            // while the text stays null.
                            if (!equal(this.pDescription.getText(false), oldCachedValue.getText(false)) || !equal(this.pDescription.getDefaultText(), oldCachedValue.getDefaultText())) 
                            {
                                this.broadcast(new PropertyContentEvent(this, PROP_DESCRIPTION));
                            }
                            // Validation is compared separately. A value can keep its text yet
                            // change validation result, and then only this event fires.
                            if (!this.pDescription.validation().equals(oldCachedValue.validation())) 
                            {
                                this.broadcast(new PropertyValidationEvent(this, PROP_DESCRIPTION, oldCachedValue.validation(), this.pDescription.validation()));
                            }
                        }
                        // The enablement check is independent of the equality test above. An
                        // unchanged value whose enablement flipped still produces this event.
                        if (enablementRefreshResult.changed()) 
                        {
                            this.broadcast(new PropertyEnablementEvent(this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if( localProp == PROP_METADATA )
            {
                // Same lazy rule as the lists: the handle is created only when force is true.
                // Later refreshes report enablement only when the handle's own refresh returned
                // false.
                if (this.pMetadata == null) 
                {
                    if (force) 
                    {
                        // The handle is created and initialized, enablement is computed, and
                        // listeners receive an initialization event, in the same order as for the
                        // lists.
                        this.pMetadata = new ModelElementHandle<WorkflowNodeMetadata>(this, PROP_METADATA);
                        this.pMetadata.init();
                        this.refreshPropertyEnablement(PROP_METADATA);
                        this.broadcast(new PropertyInitializationEvent(this, PROP_METADATA));
                    }
                }
                else 
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_METADATA);
                    // An enablement change is broadcast here only when the handle's refresh
                    // returned false.
                    final boolean changed = this.pMetadata.refresh();

                    if ((!changed) && enablementRefreshResult.changed()) 
                    {
                        this.broadcast(new PropertyEnablementEvent(this, PROP_METADATA, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } 
            else if (localProp == PROP_NAME) 
            {
                // Rebuilt from the binding on every refresh once loaded. Before the first load, a
                // refresh with force=false leaves `pName` null.
                if (this.pName != null || force) 
                {
                    final Value<String> oldCachedValue = this.pName;
                    final String val = this.resource().binding(PROP_NAME).read();
                    
                    // Same encode-then-normalize pipeline as the description branch, read fresh
                    // from the binding.
                    this.pName = 
                                   new Value<String>
                                       (
                                       this, PROP_NAME, 
                                       this.service( PROP_NAME, ValueNormalizationService.class ).normalize
                                       (
                                       PROP_NAME.encodeKeywords( val ) 
                                       ) );
                    
                    this.pName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_NAME);
                    // First load: only an initialization event is sent for the name.
                    if (oldCachedValue == null) 
                    {
                        this.broadcast(new PropertyInitializationEvent(this, PROP_NAME));
                    }
                    else 
                    {
                        // An equal rebuilt value keeps the old instance and suppresses the content
                        // and validation events.
                        if(this.pName.equals(oldCachedValue)) 
                        {
                            this.pName = oldCachedValue;// restore the equal instance into the model tree
                        }
                        else 
                        {
                            // A change in either the text or the default text triggers a content
                            // event.
                            if (!equal(this.pName.getText(false), oldCachedValue.getText(false)) || !equal(this.pName.getDefaultText(), oldCachedValue.getDefaultText())) 
                            {
                                this.broadcast(new PropertyContentEvent(this, PROP_NAME));
                            }
                            // Old and new validation results are carried in the event so listeners
                            // can see both.
                            if (!this.pName.validation().equals(oldCachedValue.validation())) 
                            {
                                this.broadcast(new PropertyValidationEvent(this, PROP_NAME, oldCachedValue.validation(), this.pName.validation()));
                            }
                        }
                        // The enablement event fires on its own whenever enablement changed,
                        // whether or not the value did.
                        if (enablementRefreshResult.changed()) 
                        {
                            this.broadcast(new PropertyEnablementEvent(this, PROP_NAME, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if( localProp == PROP_NOTIFICATIONS)
            {
                // The notifications list is created only when force is true. Once it exists, it is
                // refreshed in place.
                if (this.pNotifications == null) 
                {
                    if (force) 
                    {
                        this.pNotifications = 
                                        new ModelElementList
                                        ( 
                                            this, 
                                            PROP_NOTIFICATIONS
                                        );
                        
                        final ListBindingImpl binding = resource().binding(PROP_NOTIFICATIONS);
                        
                        this.pNotifications.init( binding );
                        this.refreshPropertyEnablement(PROP_NOTIFICATIONS);
                        this.broadcast(new PropertyInitializationEvent(this, PROP_NOTIFICATIONS));
                    }
                } 
                else 
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_NOTIFICATIONS);
                    // An enablement event is sent only if this refresh reports no change to the
                    // notifications list.
                    final boolean changed = this.pNotifications.refresh();

                    if ((!changed) && enablementRefreshResult.changed()) 
                    {
                        this.broadcast(new PropertyEnablementEvent(this, PROP_NOTIFICATIONS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            }
            else if( localProp == PROP_TIMERS)
            {
                // The timers list follows the same create-once-then-refresh rule as actions.
                if (this.pTimers == null) 
                {
                    if (force) 
                    {
                        this.pTimers = 
                                        new ModelElementList
                                        ( 
                                            this, 
                                            PROP_TIMERS
                                        );
                        
                        final ListBindingImpl binding = resource().binding(PROP_TIMERS);
                        
                        this.pTimers.init( binding );
                        this.refreshPropertyEnablement(PROP_TIMERS);
                        this.broadcast(new PropertyInitializationEvent(this, PROP_TIMERS));
                    }
                } 
                else 
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_TIMERS);
                    // An enablement change is reported here only when the timers list itself did
                    // not change.
                    final boolean changed = this.pTimers.refresh();

                    if ((!changed) && enablementRefreshResult.changed()) 
                    {
                        this.broadcast(new PropertyEnablementEvent(this, PROP_TIMERS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            }
            else if( localProp == PROP_TRANSITIONS)
            {
                // The transitions list follows the same create-once-then-refresh rule as actions.
                if (this.pTransitions == null) 
                {
                    if (force) 
                    {
                        this.pTransitions = 
                                        new ModelElementList
                                        ( 
                                            this, 
                                            PROP_TRANSITIONS
                                        );
                        
                        final ListBindingImpl binding = resource().binding(PROP_TRANSITIONS);
                        
                        this.pTransitions.init( binding );
                        this.refreshPropertyEnablement(PROP_TRANSITIONS);
                        this.broadcast(new PropertyInitializationEvent(this, PROP_TRANSITIONS));
                    }
                } 
                else 
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_TRANSITIONS);
                    // An enablement change is reported here only when the transitions list itself
                    // did not change.
                    final boolean changed = this.pTransitions.refresh();

                    if ((!changed) && enablementRefreshResult.changed()) 
                    {
                        this.broadcast(new PropertyEnablementEvent(this, PROP_TRANSITIONS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            }
        }
    }

    /**
     * Generic read that maps each of the seven properties to its typed getter. Reading loads the
     * cache as a side effect, because each getter forces a refresh when its field is null.
     */
    public Object read(ModelProperty property) 
    {
        // The parameter is replaced by its refined form so the identity checks below match this
        // element's constants.
        property = property.refine( this );
        
        if (property == PROP_ACTIONS) 
        {
            return this.getActions();
        } 
        else if (property == PROP_DESCRIPTION) 
        {
            return this.getDescription();
        } 
        else if (property == PROP_METADATA) 
        {
            return this.getMetadata();
        } 
        else if (property == PROP_NAME) 
        {
            return this.getName();
        } 
        else if (property == PROP_NOTIFICATIONS) 
        {
            return this.getNotifications();
        } 
        else if (property == PROP_TIMERS) 
        {
            return this.getTimers();
        } 
        else if (property == PROP_TRANSITIONS) 
        {
            return this.getTransitions();
        } 
        else 
        {
            // Properties this class does not declare are left to the superclass.
            return super.read(property);
        }
    }

    /**
     * Generic write, limited to value properties. Only name and description are handled here; the
     * lists and the metadata handle cannot be set through this method.
     */
    public void write( ValueProperty property, Object value )
    {
        // The refined property is cast back to `ValueProperty`, which assumes refinement keeps a
        // value property a value property.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION ){
            // The value is cast to `String`, so a non-String argument throws `ClassCastException`.
            // Going through the setter applies the empty-to-null rule and normalization.
            this.setDescription( (String) value );
        }else if( property == PROP_NAME ){
            this.setName( (String) value );
        }else{
            // Any other value property is passed to the superclass unchanged.
            super.write( property, value );
        }
    }
    
}
