/*
 * Backs one task notification as a Sapphire model element with ten properties, storing their data
 * in a Resource and writing changes back through its bindings. Each getter fills its cached field
 * on first use by forcing a refresh. refreshProperty is the only method that creates or replaces
 * those fields, and it compares new state with old to broadcast initialization, content,
 * validation and enablement events. Setters clean the incoming text, force the property to load,
 * write to the binding only when the text differs, then refresh again so listeners hear of the
 * change. The read and write entry points route each property to its getter or setter, and
 * getters, setters and refresh all hold a lock on root().
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Address;
import com.liferay.studio.eclipse.kaleo.core.model.ExecutionType;
import com.liferay.studio.eclipse.kaleo.core.model.NotificationTransport;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.TemplateLanguageType;
import com.liferay.studio.eclipse.kaleo.core.model.User;
import com.liferay.studio.eclipse.kaleo.core.op.NewTaskNode;

import java.util.Iterator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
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
import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * Model element for one notification. Four list properties (addresses, notification transports,
 * roles, users) hold child elements. Six value properties hold text; execution type and template
 * language are typed values serialized to and from that text.
 */
@SuppressWarnings("all")
public final class NewTaskNode$NewTaskNotification

    extends ModelElement

    implements NewTaskNode.INewTaskNotification {

    /**
     * Cached list of child Address elements. It is null until the first forced refresh, and after
     * that it is kept and refreshed in place rather than replaced.
     */
    private ModelElementList<Address> pAddresses;

    /**
     * Cached Value wrappers for the value properties. Each stays null until first read or set.
     * refreshProperty rebuilds it on every refresh, but puts the old instance back when the new
     * one equals it.
     */
    private Value<String> pDescription;

    private Value<ExecutionType> pExecutionType;

    private Value<String> pName;

    private ModelElementList<NotificationTransport> pNotificationTransports;

    /**
     * Unlike the other values, this one is filled from the property's DerivedValueService rather
     * than read from the resource, and this class has no setter for it.
     */
    private Value<String> pNotificationTypes;

    private ModelElementList<Role> pRoles;

    private Value<String> pTemplate;

    private Value<TemplateLanguageType> pTemplateLanguage;

    private ModelElementList<User> pUsers;

    /**
     * Passes TYPE to the superclass together with the parent particle, the parent property it sits
     * under, and the Resource that stores its data. No property is read here, since every field
     * loads lazily.
     */
    public NewTaskNode$NewTaskNotification(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }

    /**
     * Creates a top-level element with no parent or parent property, backed only by the given
     * resource.
     */
    public NewTaskNode$NewTaskNotification(final Resource resource) {
        super(TYPE, null, null, resource);
    }

    /**
     * Lazily builds the address list: the first call forces a refresh that creates the list and
     * binds it to the resource, and later calls return that same instance. The null check and the
     * return sit inside the root lock, so two threads cannot both see null and each build a list.
     */
    public ModelElementList<Address> getAddresses() {
        synchronized (root()) {
            if (this.pAddresses == null) {
                // True forces creation. A non-forced refresh leaves a null list untouched, so
                // passing false here would return null.
                refresh(PROP_ADDRESSES, true);
            }

            return this.pAddresses;
        }
    }

    /**
     * Disposes every child element of the list properties that have been loaded. Lists never read
     * are still null and are skipped, so disposal never triggers a load from the resource. Value
     * properties hold no child elements and need nothing here.
     */
    protected void disposeProperties() {
        if (pAddresses != null) {
            for (final Iterator itr = pAddresses.iterator(); itr.hasNext(); ) {
                // The raw Iterator yields Object, hence the cast before dispose.
                final IModelElement element = (IModelElement)itr.next();
                element.dispose();
            }
        }

        if (pNotificationTransports != null) {
            for (final Iterator itr = pNotificationTransports.iterator(); itr.hasNext(); ) {
                final IModelElement element = (IModelElement)itr.next();
                element.dispose();
            }
        }

        if (pRoles != null) {
            for (final Iterator itr = pRoles.iterator(); itr.hasNext(); ) {
                final IModelElement element = (IModelElement)itr.next();
                element.dispose();
            }
        }

        if (pUsers != null) {
            for (final Iterator itr = pUsers.iterator(); itr.hasNext(); ) {
                final IModelElement element = (IModelElement)itr.next();
                element.dispose();
            }
        }
    }

    /**
     * Same lazy pattern as getAddresses: forces the first load of the Value, then returns whatever
     * wrapper the field holds now, which a later refresh may replace.
     */
    public Value<String> getDescription() {
        synchronized (root()) {
            if (this.pDescription == null) {
                refresh(PROP_DESCRIPTION, true);
            }

            return this.pDescription;
        }
    }

    /**
     * Turns the incoming text into stored form, then writes it to the resource only if it differs
     * from the text held there now.
     */
    public void setDescription(final String value) {
        synchronized (root()) {
            // An empty string counts as no value, so setDescription("") and setDescription(null)
            // both end as null and clear the property.
            String newValue = ((value != null && value.equals("")) ? null : value);
            // Decoding keywords here mirrors the encodeKeywords that refreshProperty applies when
            // reading the text back, so the comparison below works on the same form.
            newValue = PROP_DESCRIPTION.decodeKeywords(newValue);
            newValue = service(
                PROP_DESCRIPTION, ValueNormalizationService.class).normalize(
            newValue);

            // Forcing a refresh makes sure pDescription exists and reflects the resource right
            // now. Without it, the getText call below could hit a null field on a first write.
            refresh(PROP_DESCRIPTION, true);

            // The false argument asks for the stored text without the default. An unset property
            // that has a default therefore compares as null.
            final String oldValue = pDescription.getText(false);

            // Worked case: the resource holds "Approve" and normalization leaves input as is.
            // Passing "Approve" writes nothing and fires no event; passing "Reject" writes it, and
            // the refresh below broadcasts the content change.
            if (! equal(oldValue, newValue)) {
                resource().binding(
                    PROP_DESCRIPTION).write(newValue);

                // A non-forced refresh is enough because the field now exists. It rebuilds the
                // Value from the resource and broadcasts content, validation or enablement events
                // only where they differ.
                refresh(PROP_DESCRIPTION, false);
            }
        }
    }

    /**
     * Lazily loads the execution type on first call and returns the current wrapper.
     */
    public Value<ExecutionType> getExecutionType() {
        synchronized (root()) {
            if (this.pExecutionType == null) {
                refresh(PROP_EXECUTION_TYPE, true);
            }

            return this.pExecutionType;
        }
    }

    /**
     * This overload takes serialized text, and no step here checks it against ExecutionType.
     * Otherwise it follows the same clean, force-refresh, compare and write steps as
     * setDescription.
     */
    public void setExecutionType(final String value) {
        synchronized (root()) {
            String newValue = ((value != null && value.equals("")) ? null : value);
            newValue = PROP_EXECUTION_TYPE.decodeKeywords(newValue);
            newValue = service(
                PROP_EXECUTION_TYPE, ValueNormalizationService.class).
                normalize(newValue);

            refresh(PROP_EXECUTION_TYPE, true);

            final String oldValue = pExecutionType.getText(false);

            if (! equal(oldValue, newValue)) {
                resource().binding(
                    PROP_EXECUTION_TYPE).write(newValue);

                refresh(PROP_EXECUTION_TYPE, false);
            }
        }
    }

    /**
     * Typed overload: turns the value into text with the property's serialization service and
     * hands it to the String setter. Null skips encoding and clears the property.
     */
    public void setExecutionType(final ExecutionType value) {
        setExecutionType(
            value != null ? service(
                PROP_EXECUTION_TYPE, ValueSerializationMasterService.class).
                encode(value) : null);
    }

    /**
     * Lazily loads the name on first call and returns the current wrapper.
     */
    public Value<String> getName() {
        synchronized (root()) {
            if (this.pName == null) {
                refresh(PROP_NAME, true);
            }

            return this.pName;
        }
    }

    /**
     * Same clean, compare and write steps as setDescription, applied to the name; empty input
     * clears it.
     */
    public void setName(final String value) {
        synchronized (root()) {
            String newValue = ((value != null && value.equals("")) ? null : value);
            newValue = PROP_NAME.decodeKeywords(newValue);
            newValue = service(
                PROP_NAME, ValueNormalizationService.class).normalize(newValue);

            refresh(PROP_NAME, true);

            final String oldValue = pName.getText(false);

            if (! equal(oldValue, newValue)) {
                resource().binding(PROP_NAME).write(newValue);

                refresh(PROP_NAME, false);
            }
        }
    }

    /**
     * Lazily creates and binds the notification transport list on first call, then returns that
     * same list.
     */
    public ModelElementList<NotificationTransport> getNotificationTransports() {
        synchronized (root()) {
            if (this.pNotificationTransports == null) {
                refresh(PROP_NOTIFICATION_TRANSPORTS, true);
            }

            return this.pNotificationTransports;
        }
    }

    /**
     * Lazily computes the derived notification types. With no setter, the value changes only when
     * a refresh asks the derived service again.
     */
    public Value<String> getNotificationTypes() {
        synchronized (root()) {
            if (this.pNotificationTypes == null) {
                refresh(PROP_NOTIFICATION_TYPES, true);
            }

            return this.pNotificationTypes;
        }
    }

    /**
     * Lazily creates and binds the role list on first call, then returns that same list.
     */
    public ModelElementList<Role> getRoles() {
        synchronized (root()) {
            if (this.pRoles == null) {
                refresh(PROP_ROLES, true);
            }

            return this.pRoles;
        }
    }

    /**
     * Lazily loads the template text on first call and returns the current wrapper.
     */
    public Value<String> getTemplate() {
        synchronized (root()) {
            if (this.pTemplate == null) {
                refresh(PROP_TEMPLATE, true);
            }

            return this.pTemplate;
        }
    }

    /**
     * Same clean, compare and write steps as setDescription, applied to the template text.
     */
    public void setTemplate(final String value) {
        synchronized (root()) {
            String newValue = ((value != null && value.equals("")) ? null : value);
            newValue = PROP_TEMPLATE.decodeKeywords(newValue);
            newValue = service(
                PROP_TEMPLATE, ValueNormalizationService.class).normalize(
            newValue);

            refresh(PROP_TEMPLATE, true);

            final String oldValue = pTemplate.getText(false);

            if (! equal(oldValue, newValue)) {
                resource().binding(
                    PROP_TEMPLATE).write(newValue);

                refresh(PROP_TEMPLATE, false);
            }
        }
    }

    /**
     * Lazily loads the template language on first call and returns the current wrapper.
     */
    public Value<TemplateLanguageType> getTemplateLanguage() {
        synchronized (root()) {
            if (this.pTemplateLanguage == null) {
                refresh(PROP_TEMPLATE_LANGUAGE, true);
            }

            return this.pTemplateLanguage;
        }
    }

    /**
     * Takes serialized text, which no step here checks against TemplateLanguageType, and applies
     * the same steps as setDescription.
     */
    public void setTemplateLanguage(final String value) {
        synchronized (root()) {
            String newValue = ((value != null && value.equals("")) ? null : value);
            newValue = PROP_TEMPLATE_LANGUAGE.decodeKeywords(newValue);
            newValue = service(
                PROP_TEMPLATE_LANGUAGE, ValueNormalizationService.class).
                normalize(newValue);

            refresh(PROP_TEMPLATE_LANGUAGE, true);

            final String oldValue = pTemplateLanguage.getText(false);

            if (! equal(oldValue, newValue)) {
                resource().binding(
                    PROP_TEMPLATE_LANGUAGE).write(newValue);

                refresh(PROP_TEMPLATE_LANGUAGE, false);
            }
        }
    }

    /**
     * Typed overload: encodes the value with the property's serialization service and passes the
     * text on. Null clears the property.
     */
    public void setTemplateLanguage(final TemplateLanguageType value) {
        setTemplateLanguage(
            value != null ? service(
                PROP_TEMPLATE_LANGUAGE, ValueSerializationMasterService.class).
                encode(value) : null);
    }

    /**
     * Lazily creates and binds the user list on first call, then returns that same list.
     */
    public ModelElementList<User> getUsers() {
        synchronized (root()) {
            if (this.pUsers == null) {
                refresh(PROP_USERS, true);
            }

            return this.pUsers;
        }
    }

    /**
     * The only place cached fields are created or rebuilt, reached through the inherited refresh
     * calls in the getters and setters. With force true, a property not yet loaded is created.
     * With force false, an unloaded property stays null and nothing is broadcast. Listeners see
     * one initialization event, then change events only for real differences.
     */
    protected void refreshProperty(ModelProperty property, final boolean force) {
        synchronized (root()) {
            // refine gives the form of the property that applies to this element, so the identity
            // checks against the PROP_ constants below match. A property matching none of them
            // falls through every branch and is ignored.
            property = property.refine(this);

            if (property == PROP_ADDRESSES) {
                if (this.pAddresses == null) {
                    if (force) {
                        // The list is created once. Later refreshes take the else branch and
                        // refresh it in place, so references already handed out stay valid.
                        this.pAddresses = new ModelElementList<Address>(
                            this, PROP_ADDRESSES);

                        final ListBindingImpl binding = resource().binding(
                            PROP_ADDRESSES);

                        // init ties the list to the resource's list binding for this property,
                        // which supplies its items.
                        this.pAddresses.init(binding);

                        // Enablement is computed, but its result is dropped: the initialization
                        // event below is the only event sent on first load.
                        refreshPropertyEnablement(PROP_ADDRESSES);

                        broadcast(
                            new PropertyInitializationEvent(
                                this, PROP_ADDRESSES));
                    }
                }
                else {
                    // Enablement is refreshed first so its change flag is ready for the decision
                    // below.
                    final EnablementRefreshResult enablementRefreshResult =
                        refreshPropertyEnablement(PROP_ADDRESSES);

                    // The returned flag tells whether refreshing the list already notified
                    // listeners. If list and enablement both changed, no separate enablement event
                    // goes out; the event is sent only when the list stayed silent but enablement
                    // changed.
                    final boolean notified = this.pAddresses.refresh();

                    if (! notified && enablementRefreshResult.changed()) {
                        broadcast(
                            new PropertyEnablementEvent(
                                this, PROP_ADDRESSES,
                                enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }
            }
            else if (property == PROP_DESCRIPTION) {
                // A null field with force false is skipped. Otherwise the Value is rebuilt from
                // the resource text on every call, even when nothing changed.
                if (this.pDescription != null || force) {
                    final Value<String> oldValue = this.pDescription;
                    // The raw stored text has its keywords encoded and is then normalized before
                    // wrapping, the inverse of the setter's decode step.
                    final String val = resource().binding(PROP_DESCRIPTION).
                        read();
                    this.pDescription = new Value<String>(
                        this, PROP_DESCRIPTION,
                        service(PROP_DESCRIPTION, ValueNormalizationService.class)
                        .normalize(PROP_DESCRIPTION.encodeKeywords(val)));

                    this.pDescription.init();

                    EnablementRefreshResult propEnablementResult = refreshPropertyEnablement(PROP_DESCRIPTION);

                    // First load: only an initialization event is sent. No content, validation or
                    // enablement event follows, even though enablement was computed above.
                    if (oldValue == null) {
                        broadcast(
                            new PropertyInitializationEvent(
                                this, PROP_DESCRIPTION));
                    }
                    else {
                        // When the rebuilt Value equals the old one, the old instance is put back,
                        // so the field keeps its identity and no content or validation event is
                        // sent.
                        if (this.pDescription.equals(oldValue)) {
                            this.pDescription = oldValue;
                        }
                        else {
                            // A content event fires when the stored text or the default text
                            // differs. For example, old text null with default "a" and new text
                            // null with default "b" still counts as a content change.
                            if (!equal(this.pDescription.getText(false),
                                       oldValue.getText(false)) ||
                                !equal(this.pDescription.getDefaultText(),
                                       oldValue.getDefaultText())) {
                                broadcast(new
                                    PropertyContentEvent(
                                        this, PROP_DESCRIPTION));
                            }

                            // Validation is compared on its own, so one rebuild can send a content
                            // event, a validation event, both, or neither.
                            if (!this.pDescription.validation().equals(
                                    oldValue.validation())) {
                                broadcast(new
                                    PropertyValidationEvent(
                                        this, PROP_DESCRIPTION,
                                        oldValue.validation(),
                                        this.pDescription.validation()));
                            }
                        }

                        // Enablement is checked whether or not the Value changed, so an unchanged
                        // value can still report being enabled or disabled.
                        if (propEnablementResult.changed()) {
                            broadcast(new
                                PropertyEnablementEvent(
                                    this, PROP_DESCRIPTION,
                                    propEnablementResult.before(),
                                    propEnablementResult.after()));
                        }
                    }
                }
            }
            else if (property == PROP_EXECUTION_TYPE) {
                // Same rebuild and event rules as the description branch, applied to the execution
                // type text read from the resource.
                if (this.pExecutionType != null || force) {
                    final Value<ExecutionType> oldValue = this.pExecutionType;
                    final String val = resource().binding(PROP_EXECUTION_TYPE).
                        read();
                    this.pExecutionType = new Value<ExecutionType>(
                        this, PROP_EXECUTION_TYPE,
                        service(PROP_EXECUTION_TYPE, ValueNormalizationService.class)
                        .normalize(PROP_EXECUTION_TYPE.encodeKeywords(val)));

                    this.pExecutionType.init();

                    EnablementRefreshResult propEnablementResult = refreshPropertyEnablement(PROP_EXECUTION_TYPE);

                    if (oldValue == null) {
                        broadcast(
                            new PropertyInitializationEvent(
                                this, PROP_EXECUTION_TYPE));
                    }
                    else {
                        if (this.pExecutionType.equals(oldValue)) {
                            this.pExecutionType = oldValue;
                        }
                        else {
                            if (!equal(this.pExecutionType.getText(false),
                                       oldValue.getText(false)) ||
                                !equal(this.pExecutionType.getDefaultText(),
                                       oldValue.getDefaultText())) {
                                broadcast(new
                                    PropertyContentEvent(
                                        this, PROP_EXECUTION_TYPE));
                            }

                            if (!this.pExecutionType.validation().equals(
                                    oldValue.validation())) {
                                broadcast(new
                                    PropertyValidationEvent(
                                        this, PROP_EXECUTION_TYPE,
                                        oldValue.validation(),
                                        this.pExecutionType.validation()));
                            }
                        }

                        if (propEnablementResult.changed()) {
                            broadcast(new
                                PropertyEnablementEvent(
                                    this, PROP_EXECUTION_TYPE,
                                    propEnablementResult.before(),
                                    propEnablementResult.after()));
                        }
                    }
                }
            }
            else if (property == PROP_NAME) {
                // Same rebuild and event rules as the description branch, applied to the name.
                if (this.pName != null || force) {
                    final Value<String> oldValue = this.pName;
                    final String val = resource().binding(PROP_NAME).read();
                    this.pName = new Value<String>(
                        this, PROP_NAME,
                        service(PROP_NAME, ValueNormalizationService.class).
                        normalize(PROP_NAME.encodeKeywords(val)));

                    this.pName.init();

                    EnablementRefreshResult propEnablementResult = refreshPropertyEnablement(PROP_NAME);

                    if (oldValue == null) {
                        broadcast(
                            new PropertyInitializationEvent(
                                this, PROP_NAME));
                    }
                    else {
                        if (this.pName.equals(oldValue)) {
                            this.pName = oldValue;
                        }
                        else {
                            if (!equal(this.pName.getText(false),
                                       oldValue.getText(false)) ||
                                !equal(this.pName.getDefaultText(),
                                       oldValue.getDefaultText())) {
                                broadcast(new
                                    PropertyContentEvent(
                                        this, PROP_NAME));
                            }

                            if (!this.pName.validation().equals(
                                    oldValue.validation())) {
                                broadcast(new
                                    PropertyValidationEvent(
                                        this, PROP_NAME, oldValue.validation(),
                                        this.pName.validation()));
                            }
                        }

                        if (propEnablementResult.changed()) {
                            broadcast(new
                                PropertyEnablementEvent(
                                    this, PROP_NAME,
                                    propEnablementResult.before(),
                                    propEnablementResult.after()));
                        }
                    }
                }
            }
            else if (property == PROP_NOTIFICATION_TRANSPORTS) {
                // Same create-once, refresh-in-place handling as the address list, for
                // notification transports.
                if (this.pNotificationTransports == null) {
                    if (force) {
                        this.pNotificationTransports = new ModelElementList
                            <NotificationTransport>(
                            this, PROP_NOTIFICATION_TRANSPORTS);

                        final ListBindingImpl binding = resource().binding(
                            PROP_NOTIFICATION_TRANSPORTS);

                        this.pNotificationTransports.init(binding);

                        refreshPropertyEnablement(PROP_NOTIFICATION_TRANSPORTS);

                        broadcast(new
                            PropertyInitializationEvent(
                                this, PROP_NOTIFICATION_TRANSPORTS));
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult =
                        refreshPropertyEnablement(
                        PROP_NOTIFICATION_TRANSPORTS);

                    final boolean notified = this.pNotificationTransports.refresh();

                    if (! notified && enablementRefreshResult.changed()) {
                        broadcast(
                            new PropertyEnablementEvent(
                                this, PROP_NOTIFICATION_TRANSPORTS,
                                enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }
            }
            else if (property == PROP_NOTIFICATION_TYPES) {
                // Same rules as the description branch, except that the text comes from the
                // derived service rather than the resource binding.
                if (this.pNotificationTypes != null || force) {
                    final Value<String> oldValue = this.pNotificationTypes;
                    // Nothing is read from the resource here. The value is whatever the derived
                    // service computes at refresh time, so it is recomputed on every refresh once
                    // loaded.
                    final String val = service(
                        PROP_NOTIFICATION_TYPES, DerivedValueService.class).
                        value();
                    this.pNotificationTypes = new Value<String>(
                        this, PROP_NOTIFICATION_TYPES,
                        service(
                        PROP_NOTIFICATION_TYPES, ValueNormalizationService.class)
                         .normalize(PROP_NOTIFICATION_TYPES.encodeKeywords(val)));

                    this.pNotificationTypes.init();

                    EnablementRefreshResult propEnablementResult = refreshPropertyEnablement(PROP_NOTIFICATION_TYPES);

                    if (oldValue == null) {
                        broadcast(
                            new PropertyInitializationEvent(
                                this, PROP_NOTIFICATION_TYPES));
                    }
                    else {
                        if (this.pNotificationTypes.equals(oldValue)) {
                            this.pNotificationTypes = oldValue;
                        }
                        else {
                            if (!equal(this.pNotificationTypes.getText(false),
                                       oldValue.getText(false)) ||
                                !equal(this.pNotificationTypes.getDefaultText(),
                                       oldValue.getDefaultText())) {
                                broadcast(new
                                    PropertyContentEvent(
                                        this, PROP_NOTIFICATION_TYPES));
                            }

                            if (!this.pNotificationTypes.validation().equals(
                                    oldValue.validation())) {
                                broadcast(new
                                    PropertyValidationEvent(
                                        this, PROP_NOTIFICATION_TYPES,
                                        oldValue.validation(),
                                        this.pNotificationTypes.validation()));
                            }
                        }

                        if (propEnablementResult.changed()) {
                            broadcast(new
                                PropertyEnablementEvent(
                                    this, PROP_NOTIFICATION_TYPES,
                                    propEnablementResult.before(),
                                    propEnablementResult.after()));
                        }
                    }
                }
            }
            else if (property == PROP_ROLES) {
                // Same create-once, refresh-in-place handling as the address list, for roles.
                if (this.pRoles == null) {
                    if (force) {
                        this.pRoles = new ModelElementList<Role>(
                            this, PROP_ROLES);

                        final ListBindingImpl binding = resource().binding(
                            PROP_ROLES);

                        this.pRoles.init(binding);

                        refreshPropertyEnablement(PROP_ROLES);

                        broadcast(
                            new PropertyInitializationEvent(
                                this, PROP_ROLES));
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult =
                        refreshPropertyEnablement(PROP_ROLES);

                    final boolean notified = this.pRoles.refresh();

                    if (! notified && enablementRefreshResult.changed()) {
                        broadcast(
                            new PropertyEnablementEvent(
                                this, PROP_ROLES,
                                enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }
            }
            else if (property == PROP_TEMPLATE) {
                // Same rebuild and event rules as the description branch, applied to the template
                // text.
                if (this.pTemplate != null || force) {
                    final Value<String> oldValue = this.pTemplate;
                    final String val = resource().binding(PROP_TEMPLATE).read();
                    this.pTemplate = new Value<String>(
                        this, PROP_TEMPLATE,
                        service(PROP_TEMPLATE, ValueNormalizationService.class)
                        .normalize(PROP_TEMPLATE.encodeKeywords(val)));

                    this.pTemplate.init();

                    EnablementRefreshResult propEnablementResult = refreshPropertyEnablement(PROP_TEMPLATE);

                    if (oldValue == null) {
                        broadcast(
                            new PropertyInitializationEvent(
                                this, PROP_TEMPLATE));
                    }
                    else {
                        if (this.pTemplate.equals(oldValue)) {
                            this.pTemplate = oldValue;
                        }
                        else {
                            if (!equal(this.pTemplate.getText(false),
                                       oldValue.getText(false)) ||
                                !equal(this.pTemplate.getDefaultText(),
                                       oldValue.getDefaultText())) {
                                broadcast(new
                                    PropertyContentEvent(
                                        this, PROP_TEMPLATE));
                            }

                            if (!this.pTemplate.validation().equals(
                                    oldValue.validation())) {
                                broadcast(new
                                    PropertyValidationEvent(
                                        this, PROP_TEMPLATE, oldValue.validation(),
                                        this.pTemplate.validation()));
                            }
                        }

                        if (propEnablementResult.changed()) {
                            broadcast(new
                                PropertyEnablementEvent(
                                    this, PROP_TEMPLATE,
                                    propEnablementResult.before(),
                                    propEnablementResult.after()));
                        }
                    }
                }
            }
            else if (property == PROP_TEMPLATE_LANGUAGE) {
                // Same rebuild and event rules as the description branch, applied to the template
                // language text.
                if (this.pTemplateLanguage != null || force) {
                    final Value<TemplateLanguageType> oldValue = this.pTemplateLanguage;
                    final String val = resource().binding(
                        PROP_TEMPLATE_LANGUAGE).read();
                    this.pTemplateLanguage = new Value<TemplateLanguageType>(
                        this, PROP_TEMPLATE_LANGUAGE,
                        service(PROP_TEMPLATE_LANGUAGE, ValueNormalizationService.class)
                        .normalize(PROP_TEMPLATE_LANGUAGE.encodeKeywords(val))
                    );

                    this.pTemplateLanguage.init();

                    EnablementRefreshResult propEnablementResult = refreshPropertyEnablement(PROP_TEMPLATE_LANGUAGE);

                    if (oldValue == null) {
                        broadcast(
                            new PropertyInitializationEvent(
                                this, PROP_TEMPLATE_LANGUAGE));
                    }
                    else {
                        if (this.pTemplateLanguage.equals(oldValue)) {
                            this.pTemplateLanguage = oldValue;
                        }
                        else {
                            if (!equal(this.pTemplateLanguage.getText(false),
                                       oldValue.getText(false)) ||
                                !equal(this.pTemplateLanguage.getDefaultText(),
                                       oldValue.getDefaultText())) {
                                broadcast(new
                                    PropertyContentEvent(
                                        this, PROP_TEMPLATE_LANGUAGE));
                            }

                            if (!this.pTemplateLanguage.validation().equals(
                                    oldValue.validation())) {
                                broadcast(new
                                    PropertyValidationEvent(
                                        this, PROP_TEMPLATE_LANGUAGE,
                                        oldValue.validation(),
                                        this.pTemplateLanguage.validation()));
                            }
                        }

                        if (propEnablementResult.changed()) {
                            broadcast(new
                                PropertyEnablementEvent(
                                    this, PROP_TEMPLATE_LANGUAGE,
                                    propEnablementResult.before(),
                                    propEnablementResult.after()));
                        }
                    }
                }
            }
            else if (property == PROP_USERS) {
                // Same create-once, refresh-in-place handling as the address list, for users.
                if (this.pUsers == null) {
                    if (force) {
                        this.pUsers = new ModelElementList<User>(
                            this, PROP_USERS);

                        final ListBindingImpl binding = resource().binding(
                            PROP_USERS);

                        this.pUsers.init(binding);

                        refreshPropertyEnablement(PROP_USERS);

                        broadcast(
                            new PropertyInitializationEvent(
                                this, PROP_USERS));
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult =
                        refreshPropertyEnablement(PROP_USERS);

                    final boolean notified = this.pUsers.refresh();

                    if (! notified && enablementRefreshResult.changed()) {
                        broadcast(
                            new PropertyEnablementEvent(
                                this, PROP_USERS,
                                enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }
            }
        }
    }

    /**
     * Routes a property to its getter, so reading through this entry point loads the property
     * lazily just as the getter would. A property that matches none of the ten checks falls
     * through to the superclass.
     */
    @Override
    public Object read(ModelProperty property) {
        property = property.refine(this);

        if (property == PROP_ADDRESSES) {
            return getAddresses();
        }

        if (property == PROP_DESCRIPTION) {
            return getDescription();
        }

        if (property == PROP_EXECUTION_TYPE) {
            return getExecutionType();
        }

        if (property == PROP_NAME) {
            return getName();
        }

        if (property == PROP_NOTIFICATION_TRANSPORTS) {
            return getNotificationTransports();
        }

        if (property == PROP_NOTIFICATION_TYPES) {
            return getNotificationTypes();
        }

        if (property == PROP_ROLES) {
            return getRoles();
        }

        if (property == PROP_TEMPLATE) {
            return getTemplate();
        }

        if (property == PROP_TEMPLATE_LANGUAGE) {
            return getTemplateLanguage();
        }

        if (property == PROP_USERS) {
            return getUsers();
        }

        return super.read(property);
    }

    /**
     * Routes a value property to its setter. Description, name and template take text, while
     * execution type and template language accept either text or the typed value.
     */
    @Override
    public void write(ValueProperty property, final Object value) {
        property = (ValueProperty)property.refine(this);

        if (property == PROP_DESCRIPTION) {
            // A non-String value fails the cast with ClassCastException, while null passes through
            // and clears the description.
            setDescription((String)value);
            return;
        }

        if (property == PROP_EXECUTION_TYPE) {
            // Anything that is not a String, null included, goes to the typed overload. Null then
            // skips encoding and clears the property, while a value of some other type fails the
            // cast.
            if (! (value instanceof String)) {
                setExecutionType((ExecutionType)value);
            }
            else {
                setExecutionType((String)value);
            }

            return;
        }

        if (property == PROP_NAME) {
            setName((String)value);
            return;
        }

        if (property == PROP_TEMPLATE) {
            setTemplate((String)value);
            return;
        }

        if (property == PROP_TEMPLATE_LANGUAGE) {
            // Same split as for execution type: text goes to the String setter, anything else,
            // null included, to the typed one.
            if (! (value instanceof String)) {
                setTemplateLanguage((TemplateLanguageType)value);
            }
            else {
                setTemplateLanguage((String)value);
            }

            return;
        }

        // Properties not handled above, such as the derived notification types and the list
        // properties, are left to the superclass.
        super.write(property, value);
    }

}
