/*
 * Implements the model element behind a fork-for operation, with seven properties: actions,
 * description, metadata, name, notifications, timers and transitions. Each property is cached in a
 * field that starts null and is built the first time its getter forces a refresh. The two string
 * setters normalize their input, write it through the resource binding and refresh again.
 * refreshProperty is where property objects are built or rebuilt from the resource and where the
 * content, validation, enablement and initialization events are chosen. read and write route
 * generic property access to the typed getters and setters, and disposeProperties tears down
 * nested elements of whatever was built.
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
 * Each p-field is null until its first forced refresh and is assigned only inside refreshProperty.
 * Every getter, setter and refresh holds the lock of root(), so building a property never
 * interleaves with reading it.
 */
@SuppressWarnings({ "unused", "restriction" })
public final class NewNodeOp$ForkForOpImpl extends ModelElement implements NewNodeOp.ForkForOp {
    // Creates the list on first call by a forced refresh, then returns that
    // same instance on later calls.
    @Override
    public ModelElementList<Action> getActions() {
        // Locking root() rather than this makes this getter share one lock with the setters and
        // refreshProperty.
        synchronized (this.root()) {
            if (this.pActions == null) {
                // A forced refresh reaches refreshProperty, which builds the list, binds it to the
                // resource, computes enablement and broadcasts a PropertyInitializationEvent
                // before this line returns the new field.
                this.refresh(PROP_ACTIONS, true);
            }
            return this.pActions;
        }
    }

    // Only list and handle properties own nested elements, so description and name are not touched
    // here. A property that was never read is still null and is skipped, so disposal never forces
    // one into existence.
    protected void disposeProperties() {
        if (this.pActions != null) {
            Iterator<Action> itr = this.pActions.iterator();
            while (itr.hasNext()) {
                IModelElement nestedElement = itr.next();
                nestedElement.dispose();
            }
        }
        if (this.pMetadata != null) {
            // The handle may hold no element; the null check then skips disposal.
            IModelElement nestedElement = this.pMetadata
                    .element(false);
            if (nestedElement != null) {
                nestedElement.dispose();
            }
        }
        if (this.pNotifications != null) {
            Iterator<ActionNotification> itr = this.pNotifications.iterator();
            while (itr.hasNext()) {
                IModelElement nestedElement = itr.next();
                nestedElement.dispose();
            }
        }
        if (this.pTimers != null) {
            Iterator<Timer> itr = this.pTimers.iterator();
            while (itr.hasNext()) {
                IModelElement nestedElement = itr.next();
                nestedElement.dispose();
            }
        }
        if (this.pTransitions != null) {
            Iterator<Transition> itr = this.pTransitions.iterator();
            while (itr.hasNext()) {
                IModelElement nestedElement = itr.next();
                nestedElement.dispose();
            }
            return;
        }
    }

    // Builds a nested element that belongs to the given parent and parent property, with all
    // property data read and written through the given resource.
    public NewNodeOp$ForkForOpImpl(final IModelParticle parent,
            final ModelProperty parentProperty, final Resource resource) {
        super(NewNodeOp$ForkForOpImpl.TYPE, parent, parentProperty, resource);
    }

    // Builds a root element: parent and parent property are null, so root() is expected to resolve
    // to this instance.
    public NewNodeOp$ForkForOpImpl(final Resource resource) {
        super(NewNodeOp$ForkForOpImpl.TYPE, null, null, resource);
    }

    // After creation this list instance is kept and refreshed in place, so a reference returned by
    // getActions stays current.
    private ModelElementList<Action> pActions;

    // Unlike the lists, the returned Value is a snapshot. refreshProperty replaces it with a new
    // instance whenever the re-read value differs, so a caller holding an older Value sees stale
    // text.
    @Override
    public Value<String> getDescription() {
        synchronized (this.root()) {
            if (this.pDescription == null) {
                this.refresh(NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION,
                        true);
            }
            return this.pDescription;
        }
    }

    @Override
    public void setDescription(String value) {
        synchronized (this.root()) {
            // An empty string counts as unset: setDescription("") goes on as null, the same as
            // clearing the value.
            if (value != null && value.equals("")) {
                value = null;
            }
            // Decoding keywords and then normalizing mirrors the encodeKeywords and normalize
            // steps on the read side in refreshProperty, so the comparison below is between values
            // in the same form.
            value = NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION.decodeKeywords(value);
            value = this
                    .service(NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION,
                            ValueNormalizationService.class).normalize(value);
            // The forced refresh makes sure pDescription exists and reflects the resource right
            // now. Without it, a first call to the setter would dereference a null field below.
            this.refresh(NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION, true);
            // A write happens only when the stored text differs. For example, stored "A" and a new
            // value of "A" cause no write and no events.
            if (!equal(this.pDescription.getText(false), value)) {
                this.resource().binding(NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION)
                        .write(value);
                // A non-forced refresh is enough here because the field now exists. It rebuilds
                // the Value from what was just written and broadcasts any content, validation or
                // enablement change.
                this.refresh(NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION, false);
            }
        }
    }

    private Value<String> pDescription;

    // The handle is built once and then refreshed in place, so repeated calls return the same
    // handle object.
    @Override
    public ModelElementHandle<WorkflowNodeMetadata> getMetadata() {
        synchronized (this.root()) {
            if (this.pMetadata == null) {
                this.refresh(NewNodeOp$ForkForOpImpl.PROP_METADATA, true);
            }
            return this.pMetadata;
        }
    }

    private ModelElementHandle<WorkflowNodeMetadata> pMetadata;

    @Override
    public Value<String> getName() {
        synchronized (this.root()) {
            if (this.pName == null) {
                this.refresh(NewNodeOp$ForkForOpImpl.PROP_NAME, true);
            }
            return this.pName;
        }
    }

    // The same sequence as setDescription, applied to the name property: an empty string becomes
    // null, the value is decoded and normalized, a forced refresh runs, and the value is written
    // only if the text differs.
    @Override
    public void setName(String value) {
        synchronized (this.root()) {
            if (value != null && value.equals("")) {
                value = null;
            }
            value = NewNodeOp$ForkForOpImpl.PROP_NAME.decodeKeywords(value);
            value = this.service(NewNodeOp$ForkForOpImpl.PROP_NAME,
                    ValueNormalizationService.class).normalize(value);
            // Forcing the refresh guarantees pName is non-null before getText is called on it.
            this.refresh(NewNodeOp$ForkForOpImpl.PROP_NAME, true);
            if (!equal(this.pName.getText(false), value)) {
                this.resource().binding(NewNodeOp$ForkForOpImpl.PROP_NAME).write(value);
                // Rebuilds pName from the resource and broadcasts the resulting events to
                // listeners.
                this.refresh(NewNodeOp$ForkForOpImpl.PROP_NAME, false);
            }
        }
    }

    private Value<String> pName;

    @Override
    public ModelElementList<ActionNotification> getNotifications() {
        synchronized (this.root()) {
            if (this.pNotifications == null) {
                this.refresh(
                        NewNodeOp$ForkForOpImpl.PROP_NOTIFICATIONS, true);
            }
            return this.pNotifications;
        }
    }

    // Null until the first forced refresh, then refreshed in place like pActions.
    private ModelElementList<ActionNotification> pNotifications;

    @Override
    public ModelElementList<Timer> getTimers() {
        synchronized (this.root()) {
            if (this.pTimers == null) {
                this.refresh(NewNodeOp$ForkForOpImpl.PROP_TIMERS, true);
            }
            return this.pTimers;
        }
    }

    // Null until the first forced refresh, then refreshed in place like pActions.
    private ModelElementList<Timer> pTimers;

    @Override
    public ModelElementList<Transition> getTransitions() {
        synchronized (this.root()) {
            if (this.pTransitions == null) {
                this.refresh(
                        NewNodeOp$ForkForOpImpl.PROP_TRANSITIONS, true);
            }
            return this.pTransitions;
        }
    }

    // Null until the first forced refresh, then refreshed in place like pActions.
    private ModelElementList<Transition> pTransitions;

    // Re-reads one property from the resource and broadcasts the matching events. When
    // force is false, a property not yet created stays uncreated. Once
    // created, a property is always refreshed.
    @Override
    protected void refreshProperty(ModelProperty property,
            final boolean force) {
        synchronized (this.root()) {
            // The == checks below compare by identity against this class's PROP_ constants, so the
            // incoming property is refined against this element first. read and write do the same.
            property = property.refine(this);
            if (property == NewNodeOp$ForkForOpImpl.PROP_ACTIONS) {
                if (this.pActions == null) {
                    // The list is created only by a forced refresh. Otherwise
                    // a refresh of a list nobody has read does nothing.
                    if (force) {
                        this.pActions = new ModelElementList<Action>(this,
                                NewNodeOp$ForkForOpImpl.PROP_ACTIONS);
                        // Binding the list to the resource is what lets its later refresh() calls
                        // re-read entries from the underlying data.
                        this.pActions.init(this
                                .resource().binding(
                                        NewNodeOp$ForkForOpImpl.PROP_ACTIONS));
                        // Enablement is computed here only to set its initial state. Its result is
                        // dropped because there is no earlier state to compare with, and only the
                        // initialization event is sent.
                        this.refreshPropertyEnablement(PROP_ACTIONS);
                        this.broadcast(new PropertyInitializationEvent(this,
                                NewNodeOp$ForkForOpImpl.PROP_ACTIONS));
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = this
                            .refreshPropertyEnablement(
                                    NewNodeOp$ForkForOpImpl.PROP_ACTIONS);
                    // refresh() reports whether the list sent its own notification. A separate
                    // enablement event goes out only when it did not and enablement changed.
                    // Example: unchanged entries with enablement going from true to false produce
                    // notified=false and changed=true, so one PropertyEnablementEvent(true, false)
                    // is sent.
                    final boolean notified = this.pActions
                            .refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        this.broadcast(new PropertyEnablementEvent(this,
                                NewNodeOp$ForkForOpImpl.PROP_ACTIONS, enablementRefreshResult
                                        .before(), enablementRefreshResult.after()));
                    }
                }
            }
            else if (property == NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION) {
                // Value properties follow a different rule from lists: an existing value is
                // rebuilt on every refresh, and a missing one is built only when force is true.
                if (this.pDescription != null || force) {
                    final Value<String> oldValue = this.pDescription;
                    // The raw text is read from the binding, then keyword-encoded and normalized,
                    // so the Value holds the same form that setDescription compares against.
                    final String val = this.resource()
                            .binding(NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION).read();
                    this.pDescription = new Value<String>(this,
                            NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION,
                            this.service(
                                    NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION,
                                    ValueNormalizationService.class).normalize(
                                    NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION
                                            .encodeKeywords(val)));
                    this.pDescription.init();
                    final EnablementRefreshResult enablementRefreshResult = this
                            .refreshPropertyEnablement(
                                    NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION);
                    // On first creation only the initialization event is sent. No content,
                    // validation or enablement events fire even if enablement was just computed.
                    if (oldValue == null) {
                        this.broadcast(new PropertyInitializationEvent(this,
                                NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION));
                    }
                    else {
                        // keep the previous instance when nothing changed
                        if (this.pDescription.equals(oldValue)) {
                            this.pDescription = oldValue;
                        }
                        else {
                            // A content event fires when either the current text or the default
                            // text changed. For example, old "A" and new "B" send one
                            // PropertyContentEvent. Equal text with a different validation result
                            // skips this event and sends only the validation event below.
                            if (!equal(this.pDescription.getText(false),
                                    oldValue.getText(false))
                                    || !equal(this.pDescription.getDefaultText(),
                                            oldValue.getDefaultText())) {
                                this.broadcast(
                                        new PropertyContentEvent(this,
                                                NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION));
                            }
                            // Validation results are compared separately, and the event carries
                            // both the old and the new result so listeners can see the transition.
                            if (!this.pDescription.validation().equals(
                                    oldValue.validation())) {
                                this.broadcast(
                                        new PropertyValidationEvent(this,
                                                NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION,
                                                oldValue.validation(),
                                                this.pDescription.validation()));
                            }
                        }
                        // The enablement check runs whether or not the Value changed, so a pure
                        // enablement flip still reaches listeners.
                        if (enablementRefreshResult.changed()) {
                            this.broadcast(new PropertyEnablementEvent(this,
                                    NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION,
                                    enablementRefreshResult.before(),
                                    enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if (property == NewNodeOp$ForkForOpImpl.PROP_METADATA) {
                // Follows the same creation rule as the lists, but the handle's init() takes no
                // binding argument.
                if (this.pMetadata == null) {
                    if (force) {
                        this.pMetadata = new ModelElementHandle<WorkflowNodeMetadata>(this,
                                NewNodeOp$ForkForOpImpl.PROP_METADATA);
                        this.pMetadata.init();
                        this.refreshPropertyEnablement(PROP_METADATA);
                        this.broadcast(new PropertyInitializationEvent(this,
                                NewNodeOp$ForkForOpImpl.PROP_METADATA));
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = this
                            .refreshPropertyEnablement(
                                    NewNodeOp$ForkForOpImpl.PROP_METADATA);
                    // As with the lists, an enablement event is sent only when the handle's own
                    // refresh sent nothing.
                    final boolean notified = this.pMetadata.refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        this.broadcast(new PropertyEnablementEvent(this,
                                NewNodeOp$ForkForOpImpl.PROP_METADATA, enablementRefreshResult
                                        .before(), enablementRefreshResult.after()));
                    }
                }
            }
            else if (property == NewNodeOp$ForkForOpImpl.PROP_NAME) {
                // Mirrors the description branch: the value is re-read, encoded, normalized and
                // compared with the previous Value to pick the events.
                if (this.pName != null || force) {
                    final Value<String> oldValue = this.pName;
                    final String val = this.resource()
                            .binding(NewNodeOp$ForkForOpImpl.PROP_NAME).read();
                    this.pName = new Value<String>(this,
                            NewNodeOp$ForkForOpImpl.PROP_NAME,
                            this.service(NewNodeOp$ForkForOpImpl.PROP_NAME,
                                    ValueNormalizationService.class).normalize(
                                    NewNodeOp$ForkForOpImpl.PROP_NAME.encodeKeywords(val)));
                    this.pName.init();
                    final EnablementRefreshResult enablementRefreshResult = this
                            .refreshPropertyEnablement(
                                    NewNodeOp$ForkForOpImpl.PROP_NAME);
                    if (oldValue == null) {
                        this.broadcast(new PropertyInitializationEvent(
                                this, NewNodeOp$ForkForOpImpl.PROP_NAME));
                    }
                    else {
                        // An equal Value keeps the old instance, so holders of the previous
                        // reference stay current and no content or validation events fire.
                        if (this.pName.equals(oldValue)) {
                            this.pName = oldValue;
                        }
                        else {
                            if (!equal(this.pName.getText(false),
                                    oldValue.getText(false))
                                    || !equal(this.pName.getDefaultText(),
                                            oldValue.getDefaultText())) {
                                this.broadcast(
                                        new PropertyContentEvent(this,
                                                NewNodeOp$ForkForOpImpl.PROP_NAME));
                            }
                            // A validation change alone is enough to fire its own event, even when
                            // the text is unchanged.
                            if (!this.pName.validation().equals(
                                    oldValue.validation())) {
                                this.broadcast(
                                        new PropertyValidationEvent(this,
                                                NewNodeOp$ForkForOpImpl.PROP_NAME,
                                                oldValue.validation(),
                                                this.pName.validation()));
                            }
                        }
                        // Enablement is reported on its own, after any content or validation
                        // events for the name.
                        if (enablementRefreshResult.changed()) {
                            this.broadcast(new PropertyEnablementEvent(this,
                                    NewNodeOp$ForkForOpImpl.PROP_NAME,
                                    enablementRefreshResult.before(),
                                    enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if (property == NewNodeOp$ForkForOpImpl.PROP_NOTIFICATIONS) {
                // Same lazy-list handling as actions: it is built only under force and then
                // refreshed in place.
                if (this.pNotifications == null) {
                    if (force) {
                        this.pNotifications = new ModelElementList<ActionNotification>(this,
                                NewNodeOp$ForkForOpImpl.PROP_NOTIFICATIONS);
                        this.pNotifications.init(this.resource().binding(NewNodeOp$ForkForOpImpl.PROP_NOTIFICATIONS));
                        this.refreshPropertyEnablement(PROP_NOTIFICATIONS);
                        this.broadcast(new PropertyInitializationEvent(this,
                                NewNodeOp$ForkForOpImpl.PROP_NOTIFICATIONS));
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = this
                            .refreshPropertyEnablement(
                                    NewNodeOp$ForkForOpImpl.PROP_NOTIFICATIONS);
                    final boolean notified = this.pNotifications
                            .refresh();
                    // Avoids a duplicate notification: the enablement event goes out only if the
                    // list's own refresh was silent.
                    if (!notified && enablementRefreshResult.changed()) {
                        this.broadcast(new PropertyEnablementEvent(this,
                                NewNodeOp$ForkForOpImpl.PROP_NOTIFICATIONS, enablementRefreshResult
                                        .before(), enablementRefreshResult.after()));
                    }
                }
            }
            else if (property == NewNodeOp$ForkForOpImpl.PROP_TIMERS) {
                // Same lazy-list handling as actions, for timers.
                if (this.pTimers == null) {
                    if (force) {
                        this.pTimers = new ModelElementList<Timer>(this,
                                NewNodeOp$ForkForOpImpl.PROP_TIMERS);
                        this.pTimers.init(this.resource().binding(NewNodeOp$ForkForOpImpl.PROP_TIMERS));
                        this.refreshPropertyEnablement(PROP_TIMERS);
                        this.broadcast(new PropertyInitializationEvent(this,
                                NewNodeOp$ForkForOpImpl.PROP_TIMERS));
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = this
                            .refreshPropertyEnablement(
                                    NewNodeOp$ForkForOpImpl.PROP_TIMERS);
                    final boolean notified = this.pTimers.refresh();
                    // Sent only when the timers list did not notify and enablement changed.
                    if (!notified && enablementRefreshResult.changed()) {
                        this.broadcast(new PropertyEnablementEvent(this,
                                NewNodeOp$ForkForOpImpl.PROP_TIMERS, enablementRefreshResult
                                        .before(), enablementRefreshResult.after()));
                    }
                }
            }
            else if (property == NewNodeOp$ForkForOpImpl.PROP_TRANSITIONS) {
                // Same lazy-list handling as actions, for transitions.
                if (this.pTransitions == null) {
                    if (force) {
                        this.pTransitions = new ModelElementList<Transition>(this,
                                NewNodeOp$ForkForOpImpl.PROP_TRANSITIONS);
                        this.pTransitions.init(this.resource().binding(NewNodeOp$ForkForOpImpl.PROP_TRANSITIONS));
                        this.refreshPropertyEnablement(PROP_TRANSITIONS);
                        this.broadcast(new PropertyInitializationEvent(this,
                                NewNodeOp$ForkForOpImpl.PROP_TRANSITIONS));
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = this
                            .refreshPropertyEnablement(
                                    NewNodeOp$ForkForOpImpl.PROP_TRANSITIONS);
                    final boolean notified = this.pTransitions
                            .refresh();
                    // Sent only when the transitions list did not notify and enablement changed.
                    if (!notified && enablementRefreshResult.changed()) {
                        this.broadcast(new PropertyEnablementEvent(this,
                                NewNodeOp$ForkForOpImpl.PROP_TRANSITIONS, enablementRefreshResult
                                        .before(), enablementRefreshResult.after()));
                    }
                }
            }
        }
    }

    // Returns property objects (a list, a Value or a handle), not raw strings. Going through the
    // getters means a read creates the property on demand. Properties this class does not own fall
    // through to the superclass.
    @Override
    public Object read(ModelProperty property) {
        property = property.refine(this);
        if (property == NewNodeOp$ForkForOpImpl.PROP_ACTIONS) {
            return this.getActions();
        }
        if (property == NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION) {
            return this.getDescription();
        }
        if (property == NewNodeOp$ForkForOpImpl.PROP_METADATA) {
            return this.getMetadata();
        }
        if (property == NewNodeOp$ForkForOpImpl.PROP_NAME) {
            return this.getName();
        }
        if (property == NewNodeOp$ForkForOpImpl.PROP_NOTIFICATIONS) {
            return this.getNotifications();
        }
        if (property == NewNodeOp$ForkForOpImpl.PROP_TIMERS) {
            return this.getTimers();
        }
        if (property == NewNodeOp$ForkForOpImpl.PROP_TRANSITIONS) {
            return this.getTransitions();
        }
        return super.read(property);
    }

    // Only description and name are writable here, and the value is cast to String, so a value of
    // any other type throws ClassCastException. Every other property is handed to the superclass.
    @Override
    public void write(ValueProperty property, final Object value) {
        property = (ValueProperty) property.refine(this);
        if (property == NewNodeOp$ForkForOpImpl.PROP_DESCRIPTION) {
            // Routing through the setter applies the empty-to-null rule, normalization and the
            // change check before anything is written.
            this.setDescription((String) value);
        }
        else if (property == NewNodeOp$ForkForOpImpl.PROP_NAME) {
            this.setName((String) value);
        }
        else {
            // Properties not declared by this element are left to the superclass to handle.
            super.write(property, value);
        }
    }
}
