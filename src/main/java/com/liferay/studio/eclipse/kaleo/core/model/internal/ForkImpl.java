/*
 * Implements the Fork workflow node as a Sapphire model element whose properties are read from and
 * written to a Resource through per-property bindings. Each property object (two string values,
 * four element lists and one metadata handle) is created lazily: a getter that finds its field
 * null calls refresh with force true, which lands in refreshProperty. That method builds or
 * rebuilds the property from the binding and broadcasts initialization, content, validation or
 * enablement events. The setters normalize input, write through the binding only on a real change,
 * then refresh. The generic read and write methods dispatch to these typed accessors, and each
 * accessor and refreshProperty locks on root().
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.Fork;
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

/**
 * Every constructor passes the Fork TYPE to the ModelElement superclass, so property metadata and
 * services come from the Fork interface rather than from this class.
 */
public final class ForkImpl extends ModelElement implements Fork {

    /**
     * All seven property fields start null and stay null until the matching getter or a forced
     * refresh creates them. A null field therefore means "never accessed", not "empty in the
     * resource".
     */
    private ModelElementList<Action> pActions;
    private Value<String> pDescription;
    private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
    private Value<String> pName;
    private ModelElementList<ActionNotification> pNotifications;
    private ModelElementList<Timer> pTimers;
    private ModelElementList<Transition> pTransitions;
    
    /**
     * Creates a child element that sits under the given parent particle as the value of the given
     * property, sharing the supplied resource.
     */
    public ForkImpl(final IModelParticle parent,
                        final ModelProperty property,
                        final Resource resource) {
        super(TYPE, parent, property, resource);
    }

    /**
     * Creates a root element with no parent and no owning property. Its root() is then this
     * element itself, which is the lock every accessor uses.
     */
    public ForkImpl(final Resource resource) {
        super(TYPE, null, null, resource);
    }

    /**
     * Locks the model root so lazy creation and concurrent refreshes cannot race. The first call
     * forces refreshProperty to build the list from its binding, and later calls return that same
     * list instance.
     */
    public ModelElementList<Action> getActions() {
        synchronized(root()) {
            if (this.pActions == null) {
                refresh(PROP_ACTIONS, true);
            }
            return pActions;
        }
    }
    
    /**
     * Disposes only children of properties that were already created. The two string values are
     * not walked because they hold no child elements.
     */
    protected void disposeProperties() {
        if (this.pActions != null) {
            for (IModelElement element : this.pActions) {
                element.dispose();
            }
        }
        
        if (this.pMetadata != null) {
            // Asks the handle for its element with false rather than true; when no element comes
            // back there is nothing to dispose.
            IModelElement element = this.pMetadata.element(false);
                
            if (element != null) {
                element.dispose();
            }
        }
        
        if (this.pNotifications != null) {
            for (IModelElement element : this.pNotifications) {
                element.dispose();
            }
        }
        
        if (this.pTimers != null) {
            for (IModelElement element : this.pTimers) {
                element.dispose();
            }
        }
        
        if (this.pTransitions != null) {
            for (IModelElement element : this.pTransitions) {
                element.dispose();
            }
        }
    }

    /**
     * The first call forces a read through the binding, so the returned Value reflects the
     * resource at that moment. After that it changes only when refreshProperty replaces the field.
     */
    public Value<String> getDescription() {
        synchronized (root()) {
            if (this.pDescription == null) {
                refresh(PROP_DESCRIPTION, true);
            }
            return pDescription;
        }
    }
    
    /**
     * Treats "" as null, so clearing the field and passing an empty string store the same thing.
     * Keywords are decoded and the value is normalized before comparison, so it is compared in the
     * same form refreshProperty produces.
     */
    public void setDescription(final String value) {
        synchronized (root()) {
            String newValue = value;
            if (newValue != null && newValue.equals("")) {
                newValue = null;
            }
            newValue = PROP_DESCRIPTION.decodeKeywords(newValue);
            final ValueNormalizationService valueNormalizationService = service(PROP_DESCRIPTION, ValueNormalizationService.class);
            newValue = valueNormalizationService.normalize(newValue);
            // The forced refresh ensures pDescription is non-null and current before getText is
            // called on it. Without this, the first set before any get would dereference a null
            // field.
            refresh(PROP_DESCRIPTION, true);
            // Writes only when the stored text differs. For example, setDescription("") when the
            // resource holds nothing gives null versus null, so no write happens and no events
            // fire. After a write, the unforced refresh rereads the binding and broadcasts
            // whatever changed.
            if (!equal(this.pDescription.getText(false), newValue)) {
                resource().binding(PROP_DESCRIPTION).write(newValue);
                refresh(PROP_DESCRIPTION, false);
            }
        }
    }

    /**
     * The handle is created on first access, but that alone does not say whether a metadata
     * element exists in the resource.
     */
    public ModelElementHandle<WorkflowNodeMetadata> getMetadata() {
        synchronized(root()) {
            if (this.pMetadata == null) {
                refresh(PROP_METADATA, true);
            }
            return pMetadata;
        }
    }  

    /**
     * Same lazy pattern as getDescription: force-read on first access, then return the cached
     * Value until a refresh replaces it.
     */
    public Value<String> getName() {
        synchronized (root()) {
            if (this.pName == null) {
                refresh(PROP_NAME, true);
            }
            return pName;
        }
    }
    
    /**
     * Mirrors setDescription for the name: empty maps to null, then keyword decoding and
     * normalization, then a forced refresh so pName exists. The binding is written only if the
     * text differs.
     */
    public void setName(final String value) {
        synchronized (root()) {
            String newValue = value;
            if (newValue != null && newValue.equals("")) {
                newValue = null;
            }
            newValue = PROP_NAME.decodeKeywords(newValue);
            final ValueNormalizationService valueNormalizationService = service(PROP_NAME, ValueNormalizationService.class);
            newValue = valueNormalizationService.normalize(newValue);
            refresh(PROP_NAME, true);
            if (!equal(this.pName.getText(false), newValue)) {
                resource().binding(PROP_NAME).write(newValue);
                refresh(PROP_NAME, false);
            }
        }
    }

    /**
     * Builds the notification list from its binding on first access and returns the same instance
     * afterwards.
     */
    public ModelElementList<ActionNotification> getNotifications() {
        synchronized(root()) {
            if (this.pNotifications == null) {
                refresh(PROP_NOTIFICATIONS, true);
            }
            return pNotifications;
        }
    }
    
    /**
     * Builds the timer list from its binding on first access and returns the same instance
     * afterwards.
     */
    public ModelElementList<Timer> getTimers() {
        synchronized(root()) {
            if (this.pTimers == null) {
                refresh(PROP_TIMERS, true);
            }
            return pTimers;
        }
    }
    
    /**
     * Builds the transition list from its binding on first access and returns the same instance
     * afterwards.
     */
    public ModelElementList<Transition> getTransitions() {
        synchronized(root()) {
            if (this.pTransitions == null) {
                refresh(PROP_TRANSITIONS, true);
            }
            return pTransitions;
        }
    }

    /**
     * Refines the property first so the identity comparisons against the PROP_ constants still
     * match when a refined variant is passed in. An unforced refresh of a list or handle that was
     * never created does nothing, which keeps untouched properties lazy.
     */
    protected void refreshProperty(ModelProperty property, final boolean force) {
        synchronized(root()) {
            property = property.refine(this);
            if (property == PROP_ACTIONS) {
                if (this.pActions == null) {
                    if (force) {
                        // Creation order matters. The list is bound before enablement is computed,
                        // and the initialization event is broadcast last, so listeners see a fully
                        // set-up list.
                        this.pActions = new ModelElementList<Action>(this, PROP_ACTIONS);
                        final ListBindingImpl binding = this.resource().binding(PROP_ACTIONS);
                        this.pActions.init(binding);
                        this.refreshPropertyEnablement(PROP_ACTIONS);
                        broadcast(new PropertyInitializationEvent(this, PROP_ACTIONS));
                    }
                } else {
                    // For an existing list, enablement is recomputed before the contents. A
                    // separate enablement event is sent only when the list's own refresh reported
                    // no notification, which avoids a duplicate event for one change.
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_ACTIONS);
                    final boolean notified = this.pActions.refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == PROP_DESCRIPTION) {
                // Value properties are rebuilt from the binding on every refresh once they exist.
                // A first build happens only when forced. Reading encodes keywords and then
                // normalizes, which is the reverse of the setter's decode-then-normalize path.
                if (this.pDescription != null || force) {
                    final Value<String> oldValue = this.pDescription;
                    final String val = this.resource().binding(PROP_DESCRIPTION).read();
                    final ValueNormalizationService valueNormalizationService = service(PROP_DESCRIPTION, ValueNormalizationService.class);
                    this.pDescription = new Value<String>(this, PROP_DESCRIPTION, valueNormalizationService.normalize(PROP_DESCRIPTION.encodeKeywords(val)));
                    this.pDescription.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_DESCRIPTION);
                    // A first build broadcasts only the initialization event. Content, validation
                    // and enablement comparisons need an earlier value, so they are skipped.
                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_DESCRIPTION));
                    } else {
                        // When the new Value equals the old one, the old instance is restored.
                        // Callers holding the earlier object keep seeing the current field, and no
                        // content or validation event fires.
                        if (this.pDescription.equals(oldValue)) {
                            this.pDescription = oldValue;
                        } else {
                            // A content event fires if either the actual text or the default text
                            // changed, so a change in the default alone still notifies listeners.
                            if (!equal(this.pDescription.getText(false), oldValue.getText(false)) || !equal(this.pDescription.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_DESCRIPTION));
                            }
                            // The validation event carries both the old and new results so
                            // listeners can compare them.
                            if (!this.pDescription.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_DESCRIPTION, oldValue.validation(), this.pDescription.validation()));
                            }
                        }
                        // The enablement check runs whether or not the value itself changed,
                        // because enablement can flip independently of content.
                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            } else if (property == PROP_METADATA) {
                if (this.pMetadata == null) {
                    if (force) {
                        // The handle is created and initialized without a list binding, unlike the
                        // list properties.
                        this.pMetadata = new ModelElementHandle<WorkflowNodeMetadata>(this, PROP_METADATA);
                        this.pMetadata.init();
                        this.refreshPropertyEnablement(PROP_METADATA);
                        broadcast(new PropertyInitializationEvent(this, PROP_METADATA));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_METADATA);
                    // As with the lists, the enablement event is sent only when the handle's
                    // refresh did not already notify.
                    final boolean notified = this.pMetadata.refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_METADATA, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == PROP_NAME) {
                // Same rebuild-and-compare logic as the description branch, applied to the name.
                if (this.pName != null || force) {
                    final Value<String> oldValue = this.pName;
                    final String val = this.resource().binding(PROP_NAME).read();
                    final ValueNormalizationService valueNormalizationService = service(PROP_NAME, ValueNormalizationService.class);
                    this.pName = new Value<String>(this, PROP_NAME, valueNormalizationService.normalize(PROP_NAME.encodeKeywords(val)));
                    this.pName.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_NAME);
                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_NAME));
                    } else {
                        // Keeps the previous Value instance when nothing differs, so identity
                        // stays stable for callers.
                        if (this.pName.equals(oldValue)) {
                            this.pName = oldValue;
                        } else {
                            if (!equal(this.pName.getText(false), oldValue.getText(false)) || !equal(this.pName.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_NAME));
                            }
                            if (!this.pName.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_NAME, oldValue.validation(), this.pName.validation()));
                            }
                        }
                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_NAME, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            } else if (property == PROP_NOTIFICATIONS) {
                // Notifications follow the list pattern: create and bind only when forced,
                // otherwise refresh enablement and contents.
                if (this.pNotifications == null) {
                    if (force) {
                        this.pNotifications = new ModelElementList<ActionNotification>(this, PROP_NOTIFICATIONS);
                        final ListBindingImpl binding = this.resource().binding(PROP_NOTIFICATIONS);
                        this.pNotifications.init(binding);
                        this.refreshPropertyEnablement(PROP_NOTIFICATIONS);
                        broadcast(new PropertyInitializationEvent(this, PROP_NOTIFICATIONS));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_NOTIFICATIONS);
                    final boolean notified = this.pNotifications.refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_NOTIFICATIONS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == PROP_TIMERS) {
                // Timers follow the same list pattern as actions and notifications.
                if (this.pTimers == null) {
                    if (force) {
                        this.pTimers = new ModelElementList<Timer>(this, PROP_TIMERS);
                        final ListBindingImpl binding = this.resource().binding(PROP_TIMERS);
                        this.pTimers.init(binding);
                        this.refreshPropertyEnablement(PROP_TIMERS);
                        broadcast(new PropertyInitializationEvent(this, PROP_TIMERS));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_TIMERS);
                    final boolean notified = this.pTimers.refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_TIMERS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == PROP_TRANSITIONS) {
                // Transitions follow the same list pattern. The final branch handles no other
                // property, so unknown properties are ignored here.
                if (this.pTransitions == null) {
                    if (force) {
                        this.pTransitions = new ModelElementList<Transition>(this, PROP_TRANSITIONS);
                        final ListBindingImpl binding = this.resource().binding(PROP_TRANSITIONS);
                        this.pTransitions.init(binding);
                        this.refreshPropertyEnablement(PROP_TRANSITIONS);
                        broadcast(new PropertyInitializationEvent(this, PROP_TRANSITIONS));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_TRANSITIONS);
                    final boolean notified = this.pTransitions.refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_TRANSITIONS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            }
        }
    }

    /**
     * Generic property access goes through the typed getters, so a read also triggers lazy
     * creation. Properties not declared here fall through to the superclass.
     */
    @SuppressWarnings("unchecked")
    public Object read(ModelProperty property) {
            property = property.refine(this);
            if (property == PROP_ACTIONS) {
                return this.getActions();
            } else if (property == PROP_DESCRIPTION) {
                return this.getDescription();
            } else if (property == PROP_METADATA) {
                return this.getMetadata();
            } else if (property == PROP_NAME) {
                return this.getName();
            } else if (property == PROP_NOTIFICATIONS) {
                return this.getNotifications();
            } else if (property == PROP_TIMERS) {
                return this.getTimers();
            } else if (property == PROP_TRANSITIONS) {
                return this.getTransitions();
            }
        return super.read(property);
    }

    /**
     * Only the two string value properties are writable here, and they go through the setters so
     * empty-to-null handling, normalization and change detection still apply. A non-String value
     * fails at the cast with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public void write(ValueProperty property, Object value) {
            // The refined property is cast back to ValueProperty so the identity checks below
            // compare against the value-property constants.
            property = (ValueProperty) property.refine(this);
            if (property == PROP_DESCRIPTION) {
                this.setDescription((String)value);
                return;
            } else if (property == PROP_NAME) {
                this.setName((String)value);
                return;
            }
        // Value properties other than description and name are left to the superclass.
        super.write(property, value);
    }

}
