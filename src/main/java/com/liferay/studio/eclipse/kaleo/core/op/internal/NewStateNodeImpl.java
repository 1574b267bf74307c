/*
 * Gives a workflow state node its model properties on top of a resource: four value properties
 * (description, end, initial, name), four child element lists (actions, notifications, timers,
 * transitions) and one child element handle (metadata). Each getter builds its property lazily,
 * and refreshProperty is where each property is created from its resource binding or re-read and
 * compared with the previous state, broadcasting initialization, content, validation or enablement
 * events. Setters clean the incoming text, write it through the binding only when it differs from
 * what is stored, then refresh so listeners hear of it. The generic read and write methods route
 * by property to these getters and setters, and disposeProperties releases child elements that
 * were built. All property work runs while holding the lock of root().
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.Timer;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;
import com.liferay.studio.eclipse.kaleo.core.op.NewStateNode;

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
 * Each property field below starts null and is filled on first access, so a property that is never
 * read never touches the resource.
 */
public final class NewStateNodeImpl extends ModelElement implements NewStateNode {
    /**
     * Constructor for a node nested under a parent element; the TYPE descriptor, parent, parent
     * property and resource all go to the base class.
     */
    public NewStateNodeImpl(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }

    /**
     * Constructor for a node that is the top of its own tree, so parent and parent property are
     * null.
     */
    public NewStateNodeImpl(final Resource resource) {
        super(TYPE, null, null, resource);
    }

    /**
     * Cached actions list; null until getActions or a forced refresh builds it, and
     * disposeProperties skips it while null.
     */
    private ModelElementList<Action> pActions;

    public ModelElementList<Action> getActions() {
        // Locks on the same object that the setters and refreshProperty lock on, so building the
        // field and returning it happen under one monitor.
        synchronized (root()) {
            if (this.pActions == null) {
                // Only a forced refresh creates the list; the list branch of refreshProperty
                // leaves a null list alone when force is false.
                refresh(PROP_ACTIONS, true);
            }

            return this.pActions;
        }
    }

    /**
     * Only the list and handle properties own child elements, so only they are walked; the four
     * value properties hold no children and are left alone. Fields still null were never built and
     * are skipped.
     */
    protected void disposeProperties() {
        if (this.pActions != null) {
            for (final Iterator iterator = this.pActions.iterator(); iterator.hasNext();) {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        if (this.pMetadata != null) {
            // A handle may hold no element at all; the null check below covers that case so
            // disposal is skipped for an absent metadata element.
            final IModelElement element = this.pMetadata.element(false);

            if (element != null) {
                element.dispose();
            }
        }
        if (this.pNotifications != null) {
            for (final Iterator iterator = this.pNotifications.iterator(); iterator.hasNext();) {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        if (this.pTimers != null) {
            for (final Iterator iterator = this.pTimers.iterator(); iterator.hasNext();) {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        if (this.pTransitions != null) {
            for (final Iterator iterator = this.pTransitions.iterator(); iterator.hasNext();) {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
    }

    /**
     * Cached description value; rebuilt by refreshProperty each time it is refreshed, not edited
     * in place.
     */
    private Value<String> pDescription;

    public Value<String> getDescription() {
        synchronized (root()) {
            if (this.pDescription == null) {
                refresh(PROP_DESCRIPTION, true);
            }

            return this.pDescription;
        }
    }

    /**
     * Empty text and null are treated alike, so setDescription("") and setDescription(null) follow
     * the same path and both clear the stored text.
     */
    public void setDescription(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            // Keywords are decoded before normalizing, the reverse of refreshProperty, which
            // encodes keywords on the text read back from the binding.
            value = PROP_DESCRIPTION.decodeKeywords(value);
            value = service(PROP_DESCRIPTION, ValueNormalizationService.class)
                    .normalize(value);
            // The forced refresh makes sure pDescription is built and reflects the resource before
            // the comparison; on a first call, with the field still null, getText below would
            // otherwise fail.
            refresh(PROP_DESCRIPTION, true);

            // Writing only when the text differs avoids a resource write, and the events the
            // refresh after it would send, when the caller sets the value that is already stored.
            if (!equal(this.pDescription.getText(false), value)) {
                this.resource().binding(PROP_DESCRIPTION).write(value);
                // pDescription is non-null at this point, so this non-forced refresh re-reads the
                // binding and broadcasts content or validation events for the new text.
                refresh(PROP_DESCRIPTION, false);
            }
        }
    }

    /**
     * Boolean value kept as text in the resource; the Value object holds both the text and its
     * parsed form.
     */
    private Value<Boolean> pEnd;

    public Value<Boolean> isEnd() {
        synchronized (root()) {
            if (this.pEnd == null) {
                refresh(PROP_END, true);
            }

            return this.pEnd;
        }
    }

    /**
     * Same clean, compare and write sequence as setDescription, applied to the end flag's text.
     */
    public void setEnd(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_END.decodeKeywords(value);
            value = service(PROP_END, ValueNormalizationService.class).normalize(value);
            refresh(PROP_END, true);

            if (!equal(this.pEnd.getText(false), value)) {
                this.resource().binding(PROP_END).write(value);
                refresh(PROP_END, false);
            }
        }
    }

    /**
     * Boolean overload: a non-null value is turned into text by the serialization service and
     * passed to the text setter; null stays null, which clears the stored text. For example
     * setEnd(Boolean.TRUE) becomes setEnd of the encoded text.
     */
    public void setEnd(final Boolean value) {
        final String text = (value == null
                ? null : service(PROP_END, ValueSerializationMasterService.class)
                        .encode(value));

        setEnd(text);
    }

    /**
     * Boolean value for the initial flag, stored as text in the resource just like the end flag.
     */
    private Value<Boolean> pInitial;

    public Value<Boolean> isInitial() {
        synchronized (root()) {
            if (this.pInitial == null) {
                refresh(PROP_INITIAL, true);
            }

            return this.pInitial;
        }
    }

    /**
     * Same clean, compare and write sequence as the other text setters, applied to the initial
     * flag.
     */
    public void setInitial(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_INITIAL.decodeKeywords(value);
            value = service(PROP_INITIAL, ValueNormalizationService.class)
                    .normalize(value);
            refresh(PROP_INITIAL, true);

            if (!equal(this.pInitial.getText(false), value)) {
                this.resource().binding(PROP_INITIAL).write(value);
                refresh(PROP_INITIAL, false);
            }
        }
    }

    /**
     * Encodes a non-null Boolean to text through the serialization service before delegating; a
     * null argument reaches the text setter as null.
     */
    public void setInitial(final Boolean value) {
        final String text = (value == null
                ? null : service(PROP_INITIAL, ValueSerializationMasterService.class)
                        .encode(value));

        setInitial(text);
    }

    /**
     * Handle for a single optional metadata child element, rather than a list.
     */
    private ModelElementHandle<WorkflowNodeMetadata> pMetadata;

    public ModelElementHandle<WorkflowNodeMetadata> getMetadata() {
        synchronized (root()) {
            if (this.pMetadata == null) {
                refresh(PROP_METADATA, true);
            }

            return this.pMetadata;
        }
    }

    /**
     * Cached name value, built lazily like the other value properties.
     */
    private Value<String> pName;

    public Value<String> getName() {
        synchronized (root()) {
            if (this.pName == null) {
                refresh(PROP_NAME, true);
            }

            return this.pName;
        }
    }

    /**
     * Empty text is folded to null, then decoded, normalized and compared with the freshly
     * refreshed name before any write.
     */
    public void setName(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_NAME.decodeKeywords(value);
            value = service(PROP_NAME, ValueNormalizationService.class).normalize(value);
            refresh(PROP_NAME, true);

            if (!equal(this.pName.getText(false), value)) {
                this.resource().binding(PROP_NAME).write(value);
                refresh(PROP_NAME, false);
            }
        }
    }

    /**
     * Cached notifications list; null until first requested.
     */
    private ModelElementList<ActionNotification> pNotifications;

    public ModelElementList<ActionNotification> getNotifications() {
        synchronized (root()) {
            if (this.pNotifications == null) {
                refresh(PROP_NOTIFICATIONS, true);
            }

            return this.pNotifications;
        }
    }

    /**
     * Cached timers list; null until first requested.
     */
    private ModelElementList<Timer> pTimers;

    public ModelElementList<Timer> getTimers() {
        synchronized (root()) {
            if (this.pTimers == null) {
                refresh(PROP_TIMERS, true);
            }

            return this.pTimers;
        }
    }

    /**
     * Cached transitions list; null until first requested.
     */
    private ModelElementList<Transition> pTransitions;

    public ModelElementList<Transition> getTransitions() {
        synchronized (root()) {
            if (this.pTransitions == null) {
                refresh(PROP_TRANSITIONS, true);
            }

            return this.pTransitions;
        }
    }

    /**
     * Properties are matched by identity, so the incoming one is first passed through refine(this)
     * and the result compared with each PROP_ constant; a property with no matching branch falls
     * through and nothing happens. The force flag only matters while a field is still null.
     */
    protected void refreshProperty(ModelProperty property, final boolean force) {
        synchronized (root()) {
            property = property.refine(this);

            // List pattern, shared by all four lists: create and bind the list on a forced first
            // call, otherwise refresh the existing list against its binding.
            if (property == PROP_ACTIONS) {
                if (this.pActions == null) {
                    if (force) {
                        this.pActions = new ModelElementList(this, PROP_ACTIONS);

                        final ListBindingImpl binding = resource().binding(PROP_ACTIONS);
                        // The list is bound to the resource's list binding before enablement is
                        // computed and the initialization event is sent, so listeners reacting to
                        // that event see a populated list.
                        this.pActions.init(binding);

                        refreshPropertyEnablement(PROP_ACTIONS);
                        broadcast(new PropertyInitializationEvent(this, PROP_ACTIONS));
                    }
                } else {
                    // Enablement is recomputed before the list's own refresh so the before and
                    // after states are ready if an enablement event must be sent.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTIONS);

                    final boolean notified = this.pActions.refresh();

                    // The enablement event is broadcast here only when the list's refresh returned
                    // false and enablement actually changed.
                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_ACTIONS, enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }

                return;
            }

            if (property == PROP_DESCRIPTION) {
                // Value pattern, shared by description, end, initial and name: a non-forced
                // refresh of a value never built does nothing, which keeps unread properties lazy.
                if (this.pDescription != null || force) {
                    final Value<String> oldValue = this.pDescription;
                    // Raw text from the binding is keyword-encoded and then normalized, so the
                    // stored Value always holds normalized text.
                    final String val = this.resource().binding(PROP_DESCRIPTION).read();
                    this.pDescription = new Value(this, PROP_DESCRIPTION,
                            service(PROP_DESCRIPTION, ValueNormalizationService.class)
                                    .normalize(PROP_DESCRIPTION.encodeKeywords(val)));
                    // A fresh Value is built and initialized on every refresh; the old one is kept
                    // only to compare against.
                    this.pDescription.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);

                    // First build sends only an initialization event; content, validation and
                    // enablement events are sent only when an earlier value exists.
                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_DESCRIPTION));
                    } else {
                        // When the new value equals the old one, the old instance is put back, so
                        // the field's object changes only when its content does.
                        if (this.pDescription.equals(oldValue)) {
                            this.pDescription = oldValue;
                        } else {
                            // A content event is sent when either the text or the default text
                            // differs; a validation event is checked separately and only compares
                            // the validation results.
                            if (!equal(this.pDescription.getText(false), oldValue.getText(false))
                                    || !equal(this.pDescription.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_DESCRIPTION));
                            }
                            if (!this.pDescription.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_DESCRIPTION, oldValue.validation(),
                                        this.pDescription.validation()));
                            }
                        }

                        // Enablement is reported whenever it changed, whether or not the value
                        // itself changed.
                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_DESCRIPTION,
                                    enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }

                return;
            }

            // Same value pattern as description, for the end flag; the Value is typed Boolean but
            // is rebuilt from text read from the binding.
            if (property == PROP_END) {
                if (this.pEnd != null || force) {
                    final Value<Boolean> oldValue = this.pEnd;
                    final String val = this.resource().binding(PROP_END).read();
                    this.pEnd = new Value(this, PROP_END,
                            service(PROP_END, ValueNormalizationService.class)
                                    .normalize(PROP_END.encodeKeywords(val)));
                    this.pEnd.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_END);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_END));
                    } else {
                        // Equal values restore the previous instance, as in the description
                        // branch.
                        if (this.pEnd.equals(oldValue)) {
                            this.pEnd = oldValue;
                        } else {
                            // For example, a change from stored text "true" to "false" differs in
                            // getText and sends a content event, even if the validation result is
                            // unchanged.
                            if (!equal(this.pEnd.getText(false), oldValue.getText(false))
                                    || !equal(this.pEnd.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_END));
                            }
                            if (!this.pEnd.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_END, oldValue.validation(),
                                        this.pEnd.validation()));
                            }
                        }

                        // An enablement change is sent separately from any content or validation
                        // event.
                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_END, enablementRefreshResult.before(),
                                    enablementRefreshResult.after()));
                        }
                    }
                }

                return;
            }

            // Same value pattern for the initial flag.
            if (property == PROP_INITIAL) {
                if (this.pInitial != null || force) {
                    final Value<Boolean> oldValue = this.pInitial;
                    final String val = this.resource().binding(PROP_INITIAL).read();
                    this.pInitial = new Value(this, PROP_INITIAL,
                            service(PROP_INITIAL, ValueNormalizationService.class)
                                    .normalize(PROP_INITIAL.encodeKeywords(val)));
                    this.pInitial.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_INITIAL);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_INITIAL));
                    } else {
                        // Keeps the existing instance when nothing changed, so no content or
                        // validation event is sent.
                        if (this.pInitial.equals(oldValue)) {
                            this.pInitial = oldValue;
                        } else {
                            if (!equal(this.pInitial.getText(false), oldValue.getText(false))
                                    || !equal(this.pInitial.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_INITIAL));
                            }
                            if (!this.pInitial.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_INITIAL, oldValue.validation(),
                                        this.pInitial.validation()));
                            }
                        }

                        // Enablement events are independent of the value comparison above.
                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_INITIAL, enablementRefreshResult.before(),
                                    enablementRefreshResult.after()));
                        }
                    }
                }

                return;
            }

            // Handle pattern: like the lists, a null handle is created only on a forced refresh,
            // but it is initialized without a resource binding argument.
            if (property == PROP_METADATA) {
                if (this.pMetadata == null) {
                    if (force) {
                        this.pMetadata = new ModelElementHandle(this, PROP_METADATA);
                        // The handle is initialized before enablement is computed and the
                        // initialization event is broadcast.
                        this.pMetadata.init();

                        refreshPropertyEnablement(PROP_METADATA);
                        broadcast(new PropertyInitializationEvent(this, PROP_METADATA));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_METADATA);

                    // As with the lists, the handle's refresh result decides whether an enablement
                    // change still needs its own event.
                    final boolean notified = this.pMetadata.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_METADATA, enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }

                return;
            }

            // Same value pattern for the name.
            if (property == PROP_NAME) {
                if (this.pName != null || force) {
                    final Value<String> oldValue = this.pName;
                    final String val = this.resource().binding(PROP_NAME).read();
                    this.pName = new Value(this, PROP_NAME,
                            service(PROP_NAME, ValueNormalizationService.class)
                                    .normalize(PROP_NAME.encodeKeywords(val)));
                    this.pName.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NAME);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_NAME));
                    } else {
                        // An unchanged name keeps its existing Value instance.
                        if (this.pName.equals(oldValue)) {
                            this.pName = oldValue;
                        } else {
                            // Content changes, validation changes and enablement changes are
                            // checked separately, so one refresh can broadcast up to three events
                            // here.
                            if (!equal(this.pName.getText(false), oldValue.getText(false))
                                    || !equal(this.pName.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_NAME));
                            }
                            if (!this.pName.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_NAME, oldValue.validation(),
                                        this.pName.validation()));
                            }
                        }

                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_NAME, enablementRefreshResult.before(),
                                    enablementRefreshResult.after()));
                        }
                    }
                }

                return;
            }

            // Same list pattern as actions, bound to the notifications list binding.
            if (property == PROP_NOTIFICATIONS) {
                if (this.pNotifications == null) {
                    if (force) {
                        this.pNotifications = new ModelElementList(this, PROP_NOTIFICATIONS);

                        final ListBindingImpl binding = resource().binding(PROP_NOTIFICATIONS);
                        this.pNotifications.init(binding);

                        refreshPropertyEnablement(PROP_NOTIFICATIONS);
                        broadcast(new PropertyInitializationEvent(this, PROP_NOTIFICATIONS));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NOTIFICATIONS);

                    final boolean notified = this.pNotifications.refresh();

                    // Enablement is reported here only if the notifications list's refresh
                    // returned false.
                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_NOTIFICATIONS,
                                enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }

                return;
            }

            // Same list pattern for timers.
            if (property == PROP_TIMERS) {
                if (this.pTimers == null) {
                    if (force) {
                        this.pTimers = new ModelElementList(this, PROP_TIMERS);

                        final ListBindingImpl binding = resource().binding(PROP_TIMERS);
                        this.pTimers.init(binding);

                        refreshPropertyEnablement(PROP_TIMERS);
                        broadcast(new PropertyInitializationEvent(this, PROP_TIMERS));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TIMERS);

                    final boolean notified = this.pTimers.refresh();

                    // Enablement is reported here only if the timers list's refresh returned
                    // false.
                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_TIMERS, enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }

                return;
            }

            // Same list pattern for transitions.
            if (property == PROP_TRANSITIONS) {
                if (this.pTransitions == null) {
                    if (force) {
                        this.pTransitions = new ModelElementList(this, PROP_TRANSITIONS);

                        final ListBindingImpl binding = resource().binding(PROP_TRANSITIONS);
                        this.pTransitions.init(binding);

                        refreshPropertyEnablement(PROP_TRANSITIONS);
                        broadcast(new PropertyInitializationEvent(this, PROP_TRANSITIONS));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TRANSITIONS);

                    final boolean notified = this.pTransitions.refresh();

                    // Enablement is reported here only if the transitions list's refresh returned
                    // false.
                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_TRANSITIONS,
                                enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }

                return;
            }
        }
    }

    /**
     * Generic read routes each property to its getter, so reading through this method also
     * triggers lazy construction; properties not handled here go to the base class.
     */
    @Override
    public Object read(ModelProperty property) {
        property = property.refine(this);

        if (property == PROP_ACTIONS) {
            return getActions();
        }

        if (property == PROP_DESCRIPTION) {
            return getDescription();
        }

        if (property == PROP_END) {
            return isEnd();
        }

        if (property == PROP_INITIAL) {
            return isInitial();
        }

        if (property == PROP_METADATA) {
            return getMetadata();
        }

        if (property == PROP_NAME) {
            return getName();
        }

        if (property == PROP_NOTIFICATIONS) {
            return getNotifications();
        }

        if (property == PROP_TIMERS) {
            return getTimers();
        }

        if (property == PROP_TRANSITIONS) {
            return getTransitions();
        }

        return super.read(property);
    }

    /**
     * Generic write covers only the four value properties; lists and the handle are not written
     * through this method. The property is refined first so the identity checks below match.
     */
    @Override
    public void write(ValueProperty property, final Object value) {
        property = (ValueProperty) property.refine(this);

        if (property == PROP_DESCRIPTION) {
            // The value is cast straight to String, so callers must pass text or null for
            // description.
            setDescription((String) value);

            return;
        }

        if (property == PROP_END) {
            // Any non-String value is cast to Boolean. For example write(PROP_END, null) fails the
            // instanceof test, goes to setEnd(Boolean) with null, and ends as setEnd of null text,
            // which clears the flag; write(PROP_END, "true") goes straight to the text setter.
            if (!(value instanceof String)) {
                setEnd((Boolean) value);
            } else {
                setEnd((String) value);
            }

            return;
        }

        if (property == PROP_INITIAL) {
            // Same routing as the end flag: String values use the text setter and anything else,
            // null included, goes through the Boolean overload.
            if (!(value instanceof String)) {
                setInitial((Boolean) value);
            } else {
                setInitial((String) value);
            }

            return;
        }

        if (property == PROP_NAME) {
            // The name, like the description, is always cast to String.
            setName((String) value);

            return;
        }

        // Value properties with no branch here are handled by the base class.
        super.write(property, value);
    }
}
