/*
 * Backs an action notification element of a Sapphire model, exposing six single values and four
 * element lists whose contents live in the underlying resource. Every field starts null and is
 * filled lazily: a getter triggers a forced refresh, which reaches refreshProperty, where values
 * are read from the resource binding (or, for notification types, taken from a derived value
 * service) and lists are attached to a list binding. Setters clean and normalize their input,
 * write through the binding only when the stored text differs, then refresh again so listeners get
 * content, validation and enablement events. All state access locks on the model root, and
 * read/write route generic property access to the typed members.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.Address;
import com.liferay.studio.eclipse.kaleo.core.model.ExecutionType;
import com.liferay.studio.eclipse.kaleo.core.model.NotificationTransport;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.TemplateLanguageType;
import com.liferay.studio.eclipse.kaleo.core.model.User;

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
 * The TYPE and PROP_* constants are not declared in this class; each PROP_* is matched by
 * reference (==) after refine(this), so a property passed in must refine to one of these exact
 * instances to reach the typed members.
 */
public final class ActionNotificationImpl extends ModelElement implements ActionNotification {

    /**
     * Address child list; null until getAddresses or a forced refresh creates it, and only once
     * created are its children disposed in disposeProperties.
     */
    private ModelElementList<Address> pAddresses;

    /**
     * Cached description value; each refresh builds a new Value, but the old instance is put back
     * when the two are equal.
     */
    private Value<String> pDescription;

    /**
     * Execution type, stored as text in the resource and typed as ExecutionType; it can be set
     * from either a String or the enum.
     */
    private Value<ExecutionType> pExecutionType;

    private Value<String> pName;

    /**
     * Notification transport list, created lazily in the same way as the address list.
     */
    private ModelElementList<NotificationTransport> pNotificationTransports;

    /**
     * Notification types value; it has no setter here, and its text comes from a
     * DerivedValueService rather than from the resource.
     */
    private Value<String> pNotificationTypes;

    /**
     * Role child list, created lazily like the other lists.
     */
    private ModelElementList<Role> pRoles;

    /**
     * Template text value, read from and written to the resource binding.
     */
    private Value<String> pTemplate;

    /**
     * Template language, stored as text and typed as TemplateLanguageType; settable from a String
     * or the enum.
     */
    private Value<TemplateLanguageType> pTemplateLanguage;

    /**
     * User child list, created lazily like the other lists.
     */
    private ModelElementList<User> pUsers;

    /**
     * Constructor for an element nested under a parent particle and held in the given property of
     * that parent.
     */
    public ActionNotificationImpl(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }

    /**
     * Constructor for a top-level element: no parent and no parent property, so the element is
     * tied only to the resource.
     */
    public ActionNotificationImpl(final Resource resource) {
        super(TYPE, /*parent*/ null, /*parentProperty*/ null, resource);
    }

    /**
     * A null field means no one has asked for the list yet, so the forced refresh builds and binds
     * it; every later call returns that same instance.
     */
    @Override
    public ModelElementList<Address> getAddresses() {
        // Locking on the model root keeps this check-then-create from racing with another thread
        // that reads or refreshes any element of the same tree.
        synchronized (root()) {
            if (this.pAddresses == null) {
                refresh(PROP_ADDRESSES, true);
            }

            return this.pAddresses;
        }
    }

    /**
     * Disposes the child elements of each list that was ever created; a list that is still null
     * never loaded children and is skipped. Only the four lists are walked here.
     */
    @Override
    protected void disposeProperties() {
        if (this.pAddresses != null) {
            // The iterator is raw, so each entry is cast to IModelElement before dispose is
            // called.
            for (final Iterator iterator = this.pAddresses.iterator(); iterator.hasNext();) {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }

        if (this.pNotificationTransports != null) {
            for (final Iterator iterator = this.pNotificationTransports.iterator(); iterator.hasNext();) {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }

        if (this.pRoles != null) {
            for (final Iterator iterator = this.pRoles.iterator(); iterator.hasNext();) {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }

        if (this.pUsers != null) {
            for (final Iterator iterator = this.pUsers.iterator(); iterator.hasNext();) {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
    }

    /**
     * Lazily creates the description Value through a forced refresh, then returns the cached
     * instance.
     */
    @Override
    public Value<String> getDescription() {
        synchronized (root()) {
            if (this.pDescription == null) {
                refresh(PROP_DESCRIPTION, true);
            }

            return this.pDescription;
        }
    }

    /**
     * Steps: empty string becomes null, keywords are decoded, the value is normalized, the cached
     * Value is refreshed, and the binding is written only when the text differs. Example: if the
     * stored text is "Notify" and the caller passes "Notify" (and normalization leaves it as is),
     * the comparison finds them equal, so nothing is written and no event fires.
     */
    @Override
    public void setDescription(String value) {
        synchronized (root()) {
            // An empty string is handled exactly like null, so both reach the comparison and the
            // binding as null.
            if (value != null && value.equals("")) {
                value = null;
            }

            // Turns keyword text back into its raw stored form; refreshProperty applies
            // encodeKeywords when reading, so the two directions mirror each other.
            value = PROP_DESCRIPTION.decodeKeywords(value);

            // Normalization is applied here and also when refreshProperty reads the resource, so
            // the comparison below is between values shaped the same way.
            value = service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(value);
            // Forces the cached Value to exist and to match the resource before comparing; without
            // it pDescription could be null (never read) or stale, and the next line would
            // dereference null or compare against old text.
            refresh(PROP_DESCRIPTION, true);

            // getText(false) gives the stored text without falling back to a default, so a new
            // value that only matches the default is still written.
            if (!equal(this.pDescription.getText(false), value)) {
                resource().binding(PROP_DESCRIPTION).write(value);
                // The non-forced refresh after the write rebuilds the Value from the resource and
                // broadcasts whatever content, validation or enablement changes resulted.
                refresh(PROP_DESCRIPTION, false);
            }
        }
    }

    /**
     * Lazily creates the execution type Value, following the same pattern as the other getters.
     */
    @Override
    public Value<ExecutionType> getExecutionType() {
        synchronized (root()) {
            if (this.pExecutionType == null) {
                refresh(PROP_EXECUTION_TYPE, true);
            }

            return this.pExecutionType;
        }
    }

    /**
     * Same pipeline as setDescription; the text form is what is written to the resource, and the
     * typed ExecutionType is obtained later through the Value.
     */
    @Override
    public void setExecutionType(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_EXECUTION_TYPE.decodeKeywords(value);

            value = service(PROP_EXECUTION_TYPE, ValueNormalizationService.class).normalize(value);
            refresh(PROP_EXECUTION_TYPE, true);

            if (!equal(this.pExecutionType.getText(false), value)) {
                resource().binding(PROP_EXECUTION_TYPE).write(value);
                refresh(PROP_EXECUTION_TYPE, false);
            }
        }
    }

    /**
     * Encodes the enum through the property's serialization service and reuses the String setter;
     * a null enum skips encoding and goes through the same path as null text.
     */
    @Override
    public void setExecutionType(final ExecutionType value) {
        setExecutionType(value != null ? service(PROP_EXECUTION_TYPE, ValueSerializationMasterService.class).encode(value) : null);
    }

    /**
     * Lazily creates the name Value through a forced refresh.
     */
    @Override
    public Value<String> getName() {
        synchronized (root()) {
            if (this.pName == null) {
                refresh(PROP_NAME, true);
            }

            return this.pName;
        }
    }

    /**
     * Same clean, decode, normalize, refresh, compare and write sequence as setDescription,
     * applied to the name.
     */
    @Override
    public void setName(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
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
     * Lazily creates and binds the notification transport list.
     */
    @Override
    public ModelElementList<NotificationTransport> getNotificationTransports() {
        synchronized (root()) {
            if (this.pNotificationTransports == null) {
                refresh(PROP_NOTIFICATION_TRANSPORTS, true);
            }

            return this.pNotificationTransports;
        }
    }

    /**
     * Lazily computes notification types; any refresh of this value asks the DerivedValueService
     * again instead of reading the resource.
     */
    @Override
    public Value<String> getNotificationTypes() {
        synchronized (root()) {
            if (this.pNotificationTypes == null) {
                refresh(PROP_NOTIFICATION_TYPES, true);
            }

            return this.pNotificationTypes;
        }
    }

    /**
     * Lazily creates and binds the role list.
     */
    @Override
    public ModelElementList<Role> getRoles() {
        synchronized (root()) {
            if (this.pRoles == null) {
                refresh(PROP_ROLES, true);
            }

            return this.pRoles;
        }
    }

    /**
     * Lazily creates the template Value through a forced refresh.
     */
    @Override
    public Value<String> getTemplate() {
        synchronized (root()) {
            if (this.pTemplate == null) {
                refresh(PROP_TEMPLATE, true);
            }

            return this.pTemplate;
        }
    }

    /**
     * Same sequence as setDescription; the template is written only when its stored text differs
     * from the normalized input.
     */
    @Override
    public void setTemplate(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_TEMPLATE.decodeKeywords(value);

            value = service(PROP_TEMPLATE, ValueNormalizationService.class).normalize(value);
            refresh(PROP_TEMPLATE, true);

            if (!equal(this.pTemplate.getText(false), value)) {
                resource().binding(PROP_TEMPLATE).write(value);
                refresh(PROP_TEMPLATE, false);
            }
        }
    }

    /**
     * Lazily creates the template language Value through a forced refresh.
     */
    @Override
    public Value<TemplateLanguageType> getTemplateLanguage() {
        synchronized (root()) {
            if (this.pTemplateLanguage == null) {
                refresh(PROP_TEMPLATE_LANGUAGE, true);
            }

            return this.pTemplateLanguage;
        }
    }

    /**
     * Same sequence as setDescription; text arriving here is treated as already serialized and is
     * not encoded again.
     */
    @Override
    public void setTemplateLanguage(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_TEMPLATE_LANGUAGE.decodeKeywords(value);

            value = service(PROP_TEMPLATE_LANGUAGE, ValueNormalizationService.class).normalize(value);
            refresh(PROP_TEMPLATE_LANGUAGE, true);

            if (!equal(this.pTemplateLanguage.getText(false), value)) {
                resource().binding(PROP_TEMPLATE_LANGUAGE).write(value);
                refresh(PROP_TEMPLATE_LANGUAGE, false);
            }
        }
    }

    /**
     * Serializes the enum and delegates to the String setter; null clears through the same path.
     */
    @Override
    public void setTemplateLanguage(final TemplateLanguageType value) {
        setTemplateLanguage(value != null ? service(PROP_TEMPLATE_LANGUAGE, ValueSerializationMasterService.class).encode(value) : null);
    }

    /**
     * Lazily creates and binds the user list.
     */
    @Override
    public ModelElementList<User> getUsers() {
        synchronized (root()) {
            if (this.pUsers == null) {
                refresh(PROP_USERS, true);
            }

            return this.pUsers;
        }
    }

    /**
     * Central refresh for all ten properties. With force true a missing field is created; with
     * force false only existing fields are updated, so a property nobody has read stays unloaded.
     * Value branches rebuild the Value and compare it with the old one; list branches rely on the
     * list's own refresh.
     */
    @Override
    protected void refreshProperty(ModelProperty property, final boolean force) {
        synchronized (root()) {
            // Maps the incoming property to its refined form for this element before the reference
            // comparisons below.
            property = property.refine(this);

            if (property == PROP_ADDRESSES) {
                // List not created yet: only a forced refresh builds it; otherwise there is
                // nothing to update.
                if (this.pAddresses == null) {
                    if (force) {
                        this.pAddresses = new ModelElementList<Address>(this, PROP_ADDRESSES);
                        final ListBindingImpl binding = resource().binding(PROP_ADDRESSES);
                        // Attaches the list to the resource's list binding, which supplies its
                        // entries.
                        this.pAddresses.init(binding);
                        // Enablement is computed here, but for a new list the only event sent is
                        // the initialization event.
                        refreshPropertyEnablement(PROP_ADDRESSES);
                        broadcast(new PropertyInitializationEvent(this, PROP_ADDRESSES));
                    }
                }
                else {
                    // Existing list: enablement is refreshed first, then the list's own refresh,
                    // which returns whether it already notified listeners.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ADDRESSES);
                    final boolean notified = this.pAddresses.refresh();

                    // An enablement event goes out only when enablement changed and the list's
                    // refresh did not notify; if the list did notify, no separate enablement event
                    // is broadcast from here.
                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_ADDRESSES, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            }
            else if (property == PROP_DESCRIPTION) {
                // Rebuilds the value when it already exists or when forced; with force false and
                // no cached value, nothing is read.
                if (this.pDescription != null || force) {
                    // The previous instance is kept to compare against and, if nothing changed, to
                    // restore.
                    final Value<String> oldValue = this.pDescription;
                    // Raw text from the resource is keyword-encoded and normalized, the reverse of
                    // the decode and normalize steps in setDescription.
                    String val = resource().binding(PROP_DESCRIPTION).read();
                    this.pDescription = new Value<String>(this, PROP_DESCRIPTION, service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
                    // The new Value is initialized before it is compared or its validation is
                    // read.
                    this.pDescription.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);

                    // First creation sends only an initialization event, never a content or
                    // validation event.
                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_DESCRIPTION));
                    }
                    else {
                        // When the rebuilt Value equals the old one, the old instance is restored,
                        // so anyone holding it keeps a current reference and no content or
                        // validation event is sent.
                        if (this.pDescription.equals(oldValue)) {
                            this.pDescription = oldValue;
                        }
                        else {
                            // A content event fires when either the stored text or the default
                            // text differs. Example: stored text unchanged but default text
                            // changed from "a" to "b" still broadcasts a content event.
                            if (!equal(this.pDescription.getText(false), oldValue.getText(false)) || !equal(this.pDescription.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_DESCRIPTION));
                            }

                            // The validation event carries both the old and the new result, and is
                            // sent only when they differ.
                            if (!this.pDescription.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_DESCRIPTION, oldValue.validation(), this.pDescription.validation()));
                            }
                        }

                        // Enablement is checked even when the value itself is unchanged, so an
                        // enablement-only change still yields its event.
                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if (property == PROP_EXECUTION_TYPE) {
                // Same rebuild-and-compare steps as the description branch, applied to the
                // execution type.
                if (this.pExecutionType != null || force) {
                    final Value<ExecutionType> oldValue = this.pExecutionType;
                    String val = resource().binding(PROP_EXECUTION_TYPE).read();
                    this.pExecutionType = new Value<ExecutionType>(this, PROP_EXECUTION_TYPE, service(PROP_EXECUTION_TYPE, ValueNormalizationService.class).normalize(PROP_EXECUTION_TYPE.encodeKeywords(val)));
                    this.pExecutionType.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_EXECUTION_TYPE);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_EXECUTION_TYPE));
                    }
                    else {
                        if (this.pExecutionType.equals(oldValue)) {
                            this.pExecutionType = oldValue;
                        }
                        else {
                            if (!equal(this.pExecutionType.getText(false), oldValue.getText(false)) || !equal(this.pExecutionType.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_EXECUTION_TYPE));
                            }

                            if (!this.pExecutionType.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_EXECUTION_TYPE, oldValue.validation(), this.pExecutionType.validation()));
                            }
                        }

                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_EXECUTION_TYPE, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if (property == PROP_NAME) {
                // Same rebuild-and-compare steps, applied to the name.
                if (this.pName != null || force) {
                    final Value<String> oldValue = this.pName;
                    String val = resource().binding(PROP_NAME).read();
                    this.pName = new Value<String>(this, PROP_NAME, service(PROP_NAME, ValueNormalizationService.class).normalize(PROP_NAME.encodeKeywords(val)));
                    this.pName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NAME);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_NAME));
                    }
                    else {
                        if (this.pName.equals(oldValue)) {
                            this.pName = oldValue;
                        }
                        else {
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
            }
            else if (property == PROP_NOTIFICATION_TRANSPORTS) {
                // Same create-or-refresh handling as the address list, applied to notification
                // transports.
                if (this.pNotificationTransports == null) {
                    if (force) {
                        this.pNotificationTransports = new ModelElementList<NotificationTransport>(this, PROP_NOTIFICATION_TRANSPORTS);
                        final ListBindingImpl binding = resource().binding(PROP_NOTIFICATION_TRANSPORTS);
                        this.pNotificationTransports.init(binding);
                        refreshPropertyEnablement(PROP_NOTIFICATION_TRANSPORTS);
                        broadcast(new PropertyInitializationEvent(this, PROP_NOTIFICATION_TRANSPORTS));
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NOTIFICATION_TRANSPORTS);
                    final boolean notified = this.pNotificationTransports.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_NOTIFICATION_TRANSPORTS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            }
            else if (property == PROP_NOTIFICATION_TYPES) {
                // Same comparison steps as the other values; whether a content event fires depends
                // on what the derived service returns now versus last time.
                if (this.pNotificationTypes != null || force) {
                    final Value<String> oldValue = this.pNotificationTypes;
                    // Derived property: the value comes from its service, not from the resource binding
                    String val = service(PROP_NOTIFICATION_TYPES, DerivedValueService.class).value();
                    // The derived text still goes through keyword encoding and normalization, so
                    // it has the same shape as values read from the resource.
                    this.pNotificationTypes = new Value<String>(this, PROP_NOTIFICATION_TYPES, service(PROP_NOTIFICATION_TYPES, ValueNormalizationService.class).normalize(PROP_NOTIFICATION_TYPES.encodeKeywords(val)));
                    this.pNotificationTypes.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NOTIFICATION_TYPES);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_NOTIFICATION_TYPES));
                    }
                    else {
                        if (this.pNotificationTypes.equals(oldValue)) {
                            this.pNotificationTypes = oldValue;
                        }
                        else {
                            if (!equal(this.pNotificationTypes.getText(false), oldValue.getText(false)) || !equal(this.pNotificationTypes.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_NOTIFICATION_TYPES));
                            }

                            if (!this.pNotificationTypes.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_NOTIFICATION_TYPES, oldValue.validation(), this.pNotificationTypes.validation()));
                            }
                        }

                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_NOTIFICATION_TYPES, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if (property == PROP_ROLES) {
                // Same create-or-refresh handling as the address list, applied to roles.
                if (this.pRoles == null) {
                    if (force) {
                        this.pRoles = new ModelElementList<Role>(this, PROP_ROLES);
                        final ListBindingImpl binding = resource().binding(PROP_ROLES);
                        this.pRoles.init(binding);
                        refreshPropertyEnablement(PROP_ROLES);
                        broadcast(new PropertyInitializationEvent(this, PROP_ROLES));
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ROLES);
                    final boolean notified = this.pRoles.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_ROLES, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            }
            else if (property == PROP_TEMPLATE) {
                // Same rebuild-and-compare steps, applied to the template.
                if (this.pTemplate != null || force) {
                    final Value<String> oldValue = this.pTemplate;
                    String val = resource().binding(PROP_TEMPLATE).read();
                    this.pTemplate = new Value<String>(this, PROP_TEMPLATE, service(PROP_TEMPLATE, ValueNormalizationService.class).normalize(PROP_TEMPLATE.encodeKeywords(val)));
                    this.pTemplate.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TEMPLATE);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_TEMPLATE));
                    }
                    else {
                        if (this.pTemplate.equals(oldValue)) {
                            this.pTemplate = oldValue;
                        }
                        else {
                            if (!equal(this.pTemplate.getText(false), oldValue.getText(false)) || !equal(this.pTemplate.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_TEMPLATE));
                            }

                            if (!this.pTemplate.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_TEMPLATE, oldValue.validation(), this.pTemplate.validation()));
                            }
                        }

                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_TEMPLATE, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if (property == PROP_TEMPLATE_LANGUAGE) {
                // Same rebuild-and-compare steps, applied to the template language.
                if (this.pTemplateLanguage != null || force) {
                    final Value<TemplateLanguageType> oldValue = this.pTemplateLanguage;
                    String val = resource().binding(PROP_TEMPLATE_LANGUAGE).read();
                    this.pTemplateLanguage = new Value<TemplateLanguageType>(this, PROP_TEMPLATE_LANGUAGE, service(PROP_TEMPLATE_LANGUAGE, ValueNormalizationService.class).normalize(PROP_TEMPLATE_LANGUAGE.encodeKeywords(val)));
                    this.pTemplateLanguage.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TEMPLATE_LANGUAGE);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_TEMPLATE_LANGUAGE));
                    }
                    else {
                        if (this.pTemplateLanguage.equals(oldValue)) {
                            this.pTemplateLanguage = oldValue;
                        }
                        else {
                            if (!equal(this.pTemplateLanguage.getText(false), oldValue.getText(false)) || !equal(this.pTemplateLanguage.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_TEMPLATE_LANGUAGE));
                            }

                            if (!this.pTemplateLanguage.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_TEMPLATE_LANGUAGE, oldValue.validation(), this.pTemplateLanguage.validation()));
                            }
                        }

                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_TEMPLATE_LANGUAGE, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if (property == PROP_USERS) {
                // Same create-or-refresh handling as the address list, applied to users.
                if (this.pUsers == null) {
                    if (force) {
                        this.pUsers = new ModelElementList<User>(this, PROP_USERS);
                        final ListBindingImpl binding = resource().binding(PROP_USERS);
                        this.pUsers.init(binding);
                        refreshPropertyEnablement(PROP_USERS);
                        broadcast(new PropertyInitializationEvent(this, PROP_USERS));
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_USERS);
                    final boolean notified = this.pUsers.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_USERS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            }
        }
    }

    /**
     * Generic read by property: after refining, each branch returns the same lazily created object
     * as the matching typed getter, so generic and typed access share one cached instance.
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

        // Properties not matched above are handled by ModelElement.
        return super.read(property);
    }

    /**
     * Generic write for the five settable values; notification types has no branch here, so a
     * write to it falls through to super.write.
     */
    @Override
    public void write(ValueProperty property, final Object value) {
        property = (ValueProperty) property.refine(this);

        if (property == PROP_DESCRIPTION) {
            // The value is cast to String, so passing any other object type for this property
            // throws ClassCastException.
            setDescription((String) value);
            return;
        }

        if (property == PROP_EXECUTION_TYPE) {
            // Any non-String, including null, goes to the enum overload. Example:
            // write(PROP_EXECUTION_TYPE, null) casts null to ExecutionType, skips encoding, and
            // ends in setExecutionType((String) null).
            if (!(value instanceof String)) {
                setExecutionType((ExecutionType) value);
            }
            else {
                setExecutionType((String) value);
            }

            return;
        }

        if (property == PROP_NAME) {
            setName((String) value);
            return;
        }

        if (property == PROP_TEMPLATE) {
            setTemplate((String) value);
            return;
        }

        if (property == PROP_TEMPLATE_LANGUAGE) {
            // A String is taken as already-serialized text; an enum or null is first routed
            // through the encoding overload.
            if (!(value instanceof String)) {
                setTemplateLanguage((TemplateLanguageType) value);
            }
            else {
                setTemplateLanguage((String) value);
            }

            return;
        }

        // Values with no branch above are handled by ModelElement.
        super.write(property, value);
    }
}
