/*
 * Implements a join node as a Sapphire model element with seven properties: four child lists
 * (actions, notifications, timers, transitions), one child handle (metadata) and two string values
 * (name, description). Each getter creates its property holder lazily by calling refresh with
 * force set, and refreshProperty does the per-property work of building or updating a holder from
 * the resource binding and broadcasting initialization, content, validation and enablement events.
 * The setters fold, decode and normalize the input, compare it with the current text, and write to
 * the binding only on a difference. Every read or change of holder state is done while locking
 * root(), and read and write route generic property access to the typed methods.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.Timer;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;
import com.liferay.studio.eclipse.kaleo.core.op.NewJoinNode;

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
 * Properties are matched by identity (==) against the PROP_ constants, so read, write and
 * refreshProperty first refine the incoming property to this element's own constant before
 * comparing.
 */
public final class NewJoinNodeImpl extends ModelElement implements NewJoinNode {

    // *** Actions ***

    @Override
    public ModelElementList<Action> getActions() {
        // Locking root() rather than this makes the null check and lazy creation one step with
        // respect to every other block here that locks the same root.
        synchronized (root()) {
            // A null holder means the property was never requested; a forced refresh builds it in
            // refreshProperty, and the field is returned after that.
            if (this.pActions == null) {
                refresh(PROP_ACTIONS, true);
            }
            return this.pActions;
        }
    }

    /**
     * Lazily built list of Action children; while it is null, disposeProperties skips it and an
     * unforced refresh leaves it null.
     */
    private ModelElementList<Action> pActions;

    // *** Description ***

    @Override
    public Value<String> getDescription() {
        synchronized (root()) {
            if (this.pDescription == null) {
                refresh(PROP_DESCRIPTION, true);
            }
            return this.pDescription;
        }
    }

    @Override
    public void setDescription(String value) {
        synchronized (root()) {
            // An empty string is turned into null, so "" and null are both handled as no value
            // from here on.
            if (value != null && value.equals("")) { //$NON-NLS-1$
                value = null;
            }
            // Decoding keywords here is the counterpart of the encodeKeywords call applied to
            // binding text in refreshProperty; normalization comes after decoding in both paths.
            value = PROP_DESCRIPTION.decodeKeywords(value);
            value = service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(value);

            // The forced refresh builds pDescription if it is still null and rereads the binding
            // otherwise, so the dereference on the next line sees a holder that matches the
            // resource.
            refresh(PROP_DESCRIPTION, true);

            // The write is skipped when the text is unchanged; for example, if the stored text is
            // "Join A", setDescription("Join A") does only the forced refresh, with no binding
            // write and no second refresh.
            if (!equal(this.pDescription.getText(false), value)) {
                resource().binding(PROP_DESCRIPTION).write(value);
                // An unforced refresh after the write rereads the binding, so the holder shows
                // what the resource stored and any content, validation or enablement change is
                // broadcast.
                refresh(PROP_DESCRIPTION, false);
            }
        }
    }

    /**
     * Rebuilt from the binding on every refresh once it exists; see the description branch of
     * refreshProperty.
     */
    private Value<String> pDescription;

    // *** Metadata ***

    @Override
    public ModelElementHandle<WorkflowNodeMetadata> getMetadata() {
        synchronized (root()) {
            if (this.pMetadata == null) {
                refresh(PROP_METADATA, true);
            }
            return this.pMetadata;
        }
    }

    /**
     * Handle to the single metadata child; disposal asks it for its element without forcing one to
     * exist.
     */
    private ModelElementHandle<WorkflowNodeMetadata> pMetadata;

    // *** Name ***

    @Override
    public Value<String> getName() {
        synchronized (root()) {
            if (this.pName == null) {
                refresh(PROP_NAME, true);
            }
            return this.pName;
        }
    }

    @Override
    public void setName(String value) {
        synchronized (root()) {
            // Same steps as setDescription: empty becomes null, keywords are decoded, the value is
            // normalized, and the binding is written only when the text differs.
            if (value != null && value.equals("")) { //$NON-NLS-1$
                value = null;
            }
            value = PROP_NAME.decodeKeywords(value);
            value = service(PROP_NAME, ValueNormalizationService.class).normalize(value);

            refresh(PROP_NAME, true);

            if (!equal(this.pName.getText(false), value)) {
                resource().binding(PROP_NAME).write(value);
                refresh(PROP_NAME, false);
            }
        }
    }

    /**
     * Name value holder, refreshed the same way as pDescription.
     */
    private Value<String> pName;

    // *** Notifications ***

    @Override
    public ModelElementList<ActionNotification> getNotifications() {
        synchronized (root()) {
            if (this.pNotifications == null) {
                refresh(PROP_NOTIFICATIONS, true);
            }
            return this.pNotifications;
        }
    }

    /**
     * Lazily built list of ActionNotification children.
     */
    private ModelElementList<ActionNotification> pNotifications;

    // *** Timers ***

    @Override
    public ModelElementList<Timer> getTimers() {
        synchronized (root()) {
            if (this.pTimers == null) {
                refresh(PROP_TIMERS, true);
            }
            return this.pTimers;
        }
    }

    /**
     * Lazily built list of Timer children.
     */
    private ModelElementList<Timer> pTimers;

    // *** Transitions ***

    @Override
    public ModelElementList<Transition> getTransitions() {
        synchronized (root()) {
            if (this.pTransitions == null) {
                refresh(PROP_TRANSITIONS, true);
            }
            return this.pTransitions;
        }
    }

    /**
     * Lazily built list of Transition children.
     */
    private ModelElementList<Transition> pTransitions;

    /**
     * Builds an element nested under parent and reached through parentProperty, with resource
     * backing its properties.
     */
    public NewJoinNodeImpl(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }

    /**
     * Builds an element with no parent and no parent property, backed only by resource.
     */
    public NewJoinNodeImpl(final Resource resource) {
        super(TYPE, null, null, resource);
    }

    /**
     * Disposes the children of each holder that was built; holders still null are skipped, and the
     * two string values have no children to dispose.
     */
    @Override
    protected void disposeProperties() {
        if (this.pActions != null) {
            for (final IModelElement element : this.pActions) {
                element.dispose();
            }
        }

        if (this.pMetadata != null) {
            // element(false) can return null, so the result is checked before dispose is called.
            final IModelElement element = this.pMetadata.element(false);

            if (element != null) {
                element.dispose();
            }
        }

        if (this.pNotifications != null) {
            for (final IModelElement element : this.pNotifications) {
                element.dispose();
            }
        }

        if (this.pTimers != null) {
            for (final IModelElement element : this.pTimers) {
                element.dispose();
            }
        }

        if (this.pTransitions != null) {
            for (final IModelElement element : this.pTransitions) {
                element.dispose();
            }
        }
    }

    /**
     * With force false, a list or handle that was never built stays null and a missing value stays
     * missing; force true builds it and broadcasts a PropertyInitializationEvent.
     */
    @Override
    protected void refreshProperty(ModelProperty property, final boolean force) {
        synchronized (root()) {
            // Refining maps the property to this element's own constant, which the == tests below
            // need.
            property = property.refine(this);

            if (property == PROP_ACTIONS) {
                if (this.pActions == null) {
                    if (force) {
                        // A new list is tied to the list binding from the resource before the
                        // initialization event is sent.
                        this.pActions = new ModelElementList<Action>(this, PROP_ACTIONS);
                        final ListBindingImpl binding = resource().binding(PROP_ACTIONS);
                        this.pActions.init(binding);
                        refreshPropertyEnablement(PROP_ACTIONS);
                        broadcast(new PropertyInitializationEvent(this, PROP_ACTIONS));
                    }
                } else {
                    // Enablement is refreshed before the list so that its before and after states
                    // are available for the event.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTIONS);

                    // refresh() is the left operand, so it always runs; the enablement event is
                    // sent from here only when refresh() returns false and enablement changed.
                    if (!this.pActions.refresh() && enablementRefreshResult.changed()) {
                        broadcast
                            (new PropertyEnablementEvent(this, PROP_ACTIONS, enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }
            } else if (property == PROP_DESCRIPTION) {
                // Unlike the lists, an existing value is rebuilt from the binding on every
                // refresh, forced or not.
                if (this.pDescription != null || force) {
                    final Value<String> oldValue = this.pDescription;
                    final String val = resource().binding(PROP_DESCRIPTION).read();
                    // Raw binding text is keyword-encoded, then normalized, then wrapped in a new
                    // Value.
                    this.pDescription =
                        new Value<String>
                            (this, PROP_DESCRIPTION, service(PROP_DESCRIPTION, ValueNormalizationService.class).
                                normalize(PROP_DESCRIPTION.encodeKeywords(val)));
                    this.pDescription.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);

                    // A null old value means this is the first build, so only the initialization
                    // event is sent, with no content, validation or enablement event.
                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_DESCRIPTION));
                    } else {
                        // An equal new value is dropped and the old instance kept, so callers
                        // holding the earlier Value still hold the current one and no content or
                        // validation event fires.
                        if (this.pDescription.equals(oldValue)) {
                            this.pDescription = oldValue;
                        } else {
                            // A content event fires when either the text or the default text
                            // differs; for example, an old text "A" and a new text "B" with the
                            // same default still fires it.
                            if (!equal(this.pDescription.getText(false), oldValue.getText(false)) ||
                                !equal(this.pDescription.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_DESCRIPTION));
                            }

                            // The validation event carries both the old and the new validation
                            // results, and it is checked apart from the content event.
                            if (!this.pDescription.validation().equals(oldValue.validation())) {
                                broadcast
                                    (new PropertyValidationEvent
                                        (this, PROP_DESCRIPTION, oldValue.validation(), this.pDescription.validation()));
                            }
                        }

                        // The enablement event fires on an enablement change even when the value
                        // itself was equal.
                        if (enablementRefreshResult.changed()) {
                            broadcast
                                (new PropertyEnablementEvent(this, PROP_DESCRIPTION, enablementRefreshResult.before(),
                                    enablementRefreshResult.after()));
                        }
                    }
                }
            } else if (property == PROP_METADATA) {
                // Same pattern as the actions list, using an element handle in place of a list
                // binding.
                if (this.pMetadata == null) {
                    if (force) {
                        this.pMetadata = new ModelElementHandle<WorkflowNodeMetadata>(this, PROP_METADATA);
                        this.pMetadata.init();
                        refreshPropertyEnablement(PROP_METADATA);
                        broadcast(new PropertyInitializationEvent(this, PROP_METADATA));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_METADATA);

                    // As with the lists, refresh() always runs first and the enablement event
                    // depends on it returning false.
                    if (!this.pMetadata.refresh() && enablementRefreshResult.changed()) {
                        broadcast
                            (new PropertyEnablementEvent(this, PROP_METADATA, enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }
            } else if (property == PROP_NAME) {
                // Same rebuild-and-compare logic as the description branch, applied to the name.
                if (this.pName != null || force) {
                    final Value<String> oldValue = this.pName;
                    final String val = resource().binding(PROP_NAME).read();
                    this.pName =
                        new Value<String>
                            (this, PROP_NAME, service(PROP_NAME, ValueNormalizationService.class).
                                normalize(PROP_NAME.encodeKeywords(val)));
                    this.pName.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NAME);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_NAME));
                    } else {
                        // An equal name keeps the old instance; only an enablement change can
                        // still be broadcast.
                        if (this.pName.equals(oldValue)) {
                            this.pName = oldValue;
                        } else {
                            if (!equal(this.pName.getText(false), oldValue.getText(false)) ||
                                !equal(this.pName.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_NAME));
                            }

                            if (!this.pName.validation().equals(oldValue.validation())) {
                                broadcast
                                    (new PropertyValidationEvent
                                        (this, PROP_NAME, oldValue.validation(), this.pName.validation()));
                            }
                        }

                        if (enablementRefreshResult.changed()) {
                            broadcast
                                (new PropertyEnablementEvent(this, PROP_NAME, enablementRefreshResult.before(),
                                    enablementRefreshResult.after()));
                        }
                    }
                }
            }  else if (property == PROP_NOTIFICATIONS) {
                // Same lazy build and refresh pattern as the actions list.
                if (this.pNotifications == null) {
                    if (force) {
                        this.pNotifications = new ModelElementList<ActionNotification>(this, PROP_NOTIFICATIONS);
                        final ListBindingImpl binding = resource().binding(PROP_NOTIFICATIONS);
                        this.pNotifications.init(binding);
                        refreshPropertyEnablement(PROP_NOTIFICATIONS);
                        broadcast(new PropertyInitializationEvent(this, PROP_NOTIFICATIONS));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NOTIFICATIONS);

                    if (!this.pNotifications.refresh() && enablementRefreshResult.changed()) {
                        broadcast
                            (new PropertyEnablementEvent(this, PROP_NOTIFICATIONS, enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }
            } else if (property == PROP_TIMERS) {
                // Same lazy build and refresh pattern as the actions list.
                if (this.pTimers == null) {
                    if (force) {
                        this.pTimers = new ModelElementList<Timer>(this, PROP_TIMERS);
                        final ListBindingImpl binding = resource().binding(PROP_TIMERS);
                        this.pTimers.init(binding);
                        refreshPropertyEnablement(PROP_TIMERS);
                        broadcast(new PropertyInitializationEvent(this, PROP_TIMERS));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TIMERS);

                    if (!this.pTimers.refresh() && enablementRefreshResult.changed()) {
                        broadcast
                            (new PropertyEnablementEvent(this, PROP_TIMERS, enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }
            } else if (property == PROP_TRANSITIONS) {
                // Same lazy build and refresh pattern as the actions list.
                if (this.pTransitions == null) {
                    if (force) {
                        this.pTransitions = new ModelElementList<Transition>(this, PROP_TRANSITIONS);
                        final ListBindingImpl binding = resource().binding(PROP_TRANSITIONS);
                        this.pTransitions.init(binding);
                        refreshPropertyEnablement(PROP_TRANSITIONS);
                        broadcast(new PropertyInitializationEvent(this, PROP_TRANSITIONS));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TRANSITIONS);

                    if (!this.pTransitions.refresh() && enablementRefreshResult.changed()) {
                        broadcast
                            (new PropertyEnablementEvent(this, PROP_TRANSITIONS, enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }
            }
        }
    }

    /**
     * Each branch goes through its getter, so reading a property builds its holder if needed;
     * unmatched properties fall through to super.read.
     */
    @Override
    public Object read(ModelProperty property) {
        property = property.refine(this);

        if (property == PROP_ACTIONS) {
            return getActions();
        } else if (property == PROP_DESCRIPTION) {
            return getDescription();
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
        }

        return super.read(property);
    }

    /**
     * Only the two string value properties are handled here; the value is cast to String, so null
     * passes through to the setter while a non-String value throws ClassCastException.
     */
    @Override
    public void write(ValueProperty property, final Object value) {
        // The refined property is cast back to ValueProperty before the identity checks below.
        property = (ValueProperty) property.refine(this);

        if (property == PROP_DESCRIPTION) {
            setDescription((String) value);
        } else if (property == PROP_NAME) {
            setName((String) value);
        } else {
            super.write(property, value);
        }
    }

}
