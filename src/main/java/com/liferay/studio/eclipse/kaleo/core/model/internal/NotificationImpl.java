/*
 * Implements the notification element of a Kaleo workflow model on Sapphire's ModelElement,
 * holding four value properties read from the resource (description, name, template, template
 * language), one value computed by a DerivedValueService (notification types) and four child lists
 * (addresses, transports, roles, users). Each property is cached in a field that stays null until
 * a getter asks for it; the getter then calls refresh with force set, and refreshProperty builds
 * the field from the resource binding. Setters clean the incoming text, write it through the
 * resource binding only when it differs from the cached text, then refresh without force so
 * refreshProperty compares old and new and broadcasts change events. The generic read and write
 * methods route by property to these typed getters and setters. All property access synchronizes
 * on root(), so the whole model tree shares one lock.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Address;
import com.liferay.studio.eclipse.kaleo.core.model.Notification;
import com.liferay.studio.eclipse.kaleo.core.model.NotificationTransport;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.TemplateLanguageType;
import com.liferay.studio.eclipse.kaleo.core.model.User;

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

public final class NotificationImpl extends ModelElement implements Notification {

    /**
     * Creates an element nested under a parent particle, held by the given property of that
     * parent.
     */
    public NotificationImpl( final IModelParticle parent,    final ModelProperty property, final Resource resource ) {
        super( TYPE, parent, property, resource );
    }

    /**
     * Creates a root element with no parent and no owning property, backed directly by the
     * resource.
     */
    public NotificationImpl( final Resource resource ) {
        super( TYPE, null, null, resource );
    }

    /**
     * Cached address list; null until first requested, and replaced only while it is null, so
     * callers keep getting the same list instance.
     */
    private ModelElementList<Address> pAddresses;

    /**
     * Forces creation of the list on first call; later calls return the cached instance without
     * touching the resource.
     */
    public ModelElementList<Address> getAddresses() {
        // Locks on the model root rather than this element, so two threads asking at once cannot
        // build two separate lists.
        synchronized (root()) {
            if (this.pAddresses == null) {
                refresh( PROP_ADDRESSES, true );
            }

            return this.pAddresses;
        }
    }

    /**
     * Disposes every child element of the four lists; a list that was never requested is still
     * null and is skipped, so disposal never builds a list just to tear it down. The cached Value
     * fields are not touched here.
     */
    protected void disposeProperties() {
        if (pAddresses != null) {
            for (final IModelElement e : pAddresses) {
                e.dispose();
            }
        }
        if (pNotificationTransports != null) {
            for (final IModelElement e : pNotificationTransports) {
                e.dispose();
            }
        }
        if (pRoles != null) {
            for (final IModelElement e : pRoles) {
                e.dispose();
            }
        }
        if (pUsers != null) {
            for (final IModelElement e : pUsers) {
                e.dispose();
            }
        }
    }

    /**
     * Cached description value; refreshProperty replaces it with a new Value on each refresh
     * unless the new one equals the old.
     */
    private Value<String> pDescription;

    /**
     * Lazily builds the value through a forced refresh on first access, then returns the cached
     * instance.
     */
    public Value<String> getDescription() {
        synchronized (root()) {
            if (this.pDescription == null) {
                refresh( PROP_DESCRIPTION, true );
            }

            return this.pDescription;
        }
    }

    /**
     * Input goes through four steps: empty string becomes null, keywords are decoded, the
     * normalization service cleans it, and only then is it compared and written. Example:
     * setDescription("") and setDescription(null) both end up writing null, so an empty
     * description and an absent one are treated alike.
     */
    public void setDescription( String v ) {
        synchronized (root()) {
            if (v != null && v.equals("")) {
                v = null;
            }

            // Decoding here is the reverse of the encodeKeywords step refreshProperty applies when
            // reading, so text going out and text coming in pass through matching conversions.
            v = PROP_DESCRIPTION.decodeKeywords( v );
            v = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( v );

            // Forced refresh guarantees pDescription is non-null before the comparison below, even
            // when the setter is called before any getter, and brings it up to date with the
            // resource.
            refresh( PROP_DESCRIPTION, true );

            // Skips the write when the cached text already matches, so setting the same value
            // twice causes no resource write and no change events. Example: cached text "Review",
            // setDescription("Review") does nothing further.
            if (!equal(pDescription.getText(false), v)) {
                resource().binding(PROP_DESCRIPTION).write(v);
                // Non-forced refresh re-reads the written text; because the field now exists,
                // refreshProperty compares it with the old Value and broadcasts content,
                // validation or enablement events as needed.
                refresh(PROP_DESCRIPTION, false);
            }
        }
    }

    /**
     * Cached name value, built and replaced by refreshProperty the same way as the description.
     */
    private Value<String> pName;

    public Value<String> getName() {
        synchronized (root()) {
            if (this.pName == null) {
                refresh( PROP_NAME, true );
            }

            return this.pName;
        }
    }

    /**
     * Same pipeline as setDescription: empty becomes null, decode, normalize, forced refresh,
     * write only on change, then a plain refresh to broadcast events.
     */
    public void setName( String v ) {
        synchronized (root()) {
            if (v != null && v.equals("")) {
                v = null;
            }

            v = PROP_NAME.decodeKeywords( v );
            v = service( PROP_NAME, ValueNormalizationService.class ).normalize( v );

            refresh( PROP_NAME, true );

            if (!equal(pName.getText(false), v)) {
                resource().binding(PROP_NAME).write(v);
                refresh(PROP_NAME, false);
            }
        }
    }

    /**
     * Cached transport list, created once on the first forced refresh.
     */
    private ModelElementList<NotificationTransport> pNotificationTransports;

    public ModelElementList<NotificationTransport> getNotificationTransports() {
        synchronized (root()) {
            if (this.pNotificationTransports == null) {
                refresh( PROP_NOTIFICATION_TRANSPORTS, true );
            }

            return this.pNotificationTransports;
        }
    }

    /**
     * Cached notification types value; it has no setter, and its text comes from the property's
     * DerivedValueService rather than the resource binding.
     */
    private Value<String> pNotificationTypes;

    public Value<String> getNotificationTypes() {
        synchronized (root()) {
            if (this.pNotificationTypes == null) {
                refresh( PROP_NOTIFICATION_TYPES, true );
            }

            return this.pNotificationTypes;
        }
    }

    /**
     * Cached role list, created once on the first forced refresh.
     */
    private ModelElementList<Role> pRoles;

    public ModelElementList<Role> getRoles() {
        synchronized (root()) {
            if (this.pRoles == null) {
                refresh( PROP_ROLES, true );
            }

            return this.pRoles;
        }
    }

    /**
     * Cached template text value.
     */
    private Value<String> pTemplate;

    public Value<String> getTemplate() {
        synchronized (root()) {
            if (this.pTemplate == null) {
                refresh( PROP_TEMPLATE, true );
            }

            return this.pTemplate;
        }
    }

    /**
     * Same pipeline as setDescription, applied to the template property.
     */
    public void setTemplate( String v ) {
        synchronized (root()) {
            if (v != null && v.equals("")) {
                v = null;
            }

            v = PROP_TEMPLATE.decodeKeywords( v );
            v = service( PROP_TEMPLATE, ValueNormalizationService.class ).normalize( v );

            refresh( PROP_TEMPLATE, true );

            if (!equal(pTemplate.getText(false), v)) {
                resource().binding(PROP_TEMPLATE).write(v);
                refresh(PROP_TEMPLATE, false);
            }
        }
    }

    /**
     * Cached template language; the resource stores it as text and the Value is typed to
     * TemplateLanguageType.
     */
    private Value<TemplateLanguageType> pTemplateLanguage;

    public Value<TemplateLanguageType> getTemplateLanguage() {
        synchronized (root()) {
            if (this.pTemplateLanguage == null) {
                refresh( PROP_TEMPLATE_LANGUAGE, true );
            }

            return this.pTemplateLanguage;
        }
    }

    /**
     * Text form of the setter; the enum overload below also ends here, so the compare-and-write
     * logic lives in one place.
     */
    public void setTemplateLanguage( String v ) {
        synchronized (root()) {
            if (v != null && v.equals("")) {
                v = null;
            }

            v = PROP_TEMPLATE_LANGUAGE.decodeKeywords( v );
            v = service( PROP_TEMPLATE_LANGUAGE, ValueNormalizationService.class ).normalize( v );

            refresh( PROP_TEMPLATE_LANGUAGE, true );

            if (!equal(pTemplateLanguage.getText(false), v)) {
                resource().binding(PROP_TEMPLATE_LANGUAGE).write(v);
                refresh(PROP_TEMPLATE_LANGUAGE, false);
            }
        }
    }

    /**
     * Null is passed straight through and clears the property; any other constant is turned into
     * its text by the serialization service and then follows the string path.
     */
    public void setTemplateLanguage( final TemplateLanguageType value ) {
        setTemplateLanguage( value == null ? null : service( PROP_TEMPLATE_LANGUAGE, ValueSerializationMasterService.class ).encode( value ) );
    }

    /**
     * Cached user list, created once on the first forced refresh.
     */
    private ModelElementList<User> pUsers;

    public ModelElementList<User> getUsers() {
        synchronized (root()) {
            if (this.pUsers == null) {
                refresh( PROP_USERS, true );
            }

            return this.pUsers;
        }
    }

    @Override
    protected void refreshProperty( ModelProperty property, final boolean force ) {
        synchronized (root()) {
            // The branches below compare with ==, so they need the property refined for this
            // element before matching it against the PROP_ constants.
            property = property.refine(this);

            // Lists follow a separate rule from values: created once while null and forced,
            // otherwise refreshed in place and never replaced.
            if (property == PROP_ADDRESSES) {
                if (pAddresses == null) {
                    if (force) {
                        pAddresses = new ModelElementList<Address>(this, PROP_ADDRESSES);
                        final ListBindingImpl binding = resource().binding(PROP_ADDRESSES);
                        // Binds the new list to the resource's list binding, which supplies its
                        // child elements.
                        pAddresses.init(binding);

                        // Enablement is computed so the list starts with a known state, but its
                        // result is not broadcast; the initialization event stands in for any
                        // change event.
                        refreshPropertyEnablement(PROP_ADDRESSES);
                        broadcast(new PropertyInitializationEvent(this, PROP_ADDRESSES));
                    }
                } else {
                    // Enablement is refreshed before the list so its before and after states are
                    // ready for the check below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ADDRESSES);
                    final boolean notified = pAddresses.refresh();

                    // An enablement event goes out only when the list's own refresh reported no
                    // notification and the enablement state actually changed.
                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_ADDRESSES, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == PROP_DESCRIPTION) {
                // Runs when the value already exists or the caller forces creation; an unrequested
                // value stays null.
                if (this.pDescription != null || force) {
                    final Value<String> oldValue = this.pDescription;
                    final String val = resource().binding(PROP_DESCRIPTION).read();
                    // Raw resource text is keyword-encoded and then normalized before it becomes
                    // the Value, mirroring the decode and normalize steps in the setter.
                    this.pDescription = new Value<String>(this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
                    this.pDescription.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);

                    // A first build sends only an initialization event, with no content,
                    // validation or enablement events, since there is no earlier state to compare.
                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_DESCRIPTION));
                    } else {
                        // When the rebuilt value equals the old one, the old instance is restored,
                        // so holders of the earlier Value keep the current object and no events
                        // fire.
                        if (this.pDescription.equals(oldValue)) {
                            this.pDescription = oldValue;
                        } else {
                            // A content event fires when either the stored text or the default
                            // text differs. Example: text "a" becoming "b" fires it, while
                            // identical text with a changed validation result fires only the
                            // validation event below.
                            if (!equal(this.pDescription.getText(false), oldValue.getText(false)) || !equal(this.pDescription.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_DESCRIPTION));
                            }

                            if (!this.pDescription.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_DESCRIPTION, oldValue.validation(), this.pDescription.validation()));
                            }
                        }

                        // Enablement is reported on its own, whether or not the value itself
                        // changed.
                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            } else if (property == PROP_NAME) {
                // Same rebuild-and-compare sequence as the description branch, for the name.
                if (this.pName != null || force) {
                    final Value<String> oldValue = this.pName;
                    final String val = resource().binding(PROP_NAME).read();
                    this.pName = new Value<String>(this, PROP_NAME, service( PROP_NAME, ValueNormalizationService.class ).normalize(PROP_NAME.encodeKeywords(val)));
                    this.pName.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NAME);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_NAME));
                    } else {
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
            } else if (property == PROP_NOTIFICATION_TRANSPORTS) {
                // Same one-time creation and in-place refresh as the address list.
                if (pNotificationTransports == null) {
                    if (force) {
                        pNotificationTransports = new ModelElementList<NotificationTransport>(this, PROP_NOTIFICATION_TRANSPORTS);
                        final ListBindingImpl binding = resource().binding(PROP_NOTIFICATION_TRANSPORTS);
                        pNotificationTransports.init(binding);

                        refreshPropertyEnablement(PROP_NOTIFICATION_TRANSPORTS);
                        broadcast(new PropertyInitializationEvent(this, PROP_NOTIFICATION_TRANSPORTS));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NOTIFICATION_TRANSPORTS);
                    final boolean notified = pNotificationTransports.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_NOTIFICATION_TRANSPORTS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == PROP_NOTIFICATION_TYPES) {
                // Unlike the other values, the text is recomputed by the DerivedValueService on
                // each refresh, so the result can change without any write to this property.
                if (this.pNotificationTypes != null || force) {
                    final Value<String> oldValue = this.pNotificationTypes;
                    final String val = service( PROP_NOTIFICATION_TYPES, DerivedValueService.class ).value();
                    this.pNotificationTypes = new Value<String>(this, PROP_NOTIFICATION_TYPES, service( PROP_NOTIFICATION_TYPES, ValueNormalizationService.class ).normalize(PROP_NOTIFICATION_TYPES.encodeKeywords(val)));
                    this.pNotificationTypes.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NOTIFICATION_TYPES);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_NOTIFICATION_TYPES));
                    } else {
                        if (this.pNotificationTypes.equals(oldValue)) {
                            this.pNotificationTypes = oldValue;
                        } else {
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
            } else if (property == PROP_ROLES) {
                // Same one-time creation and in-place refresh as the address list, for roles.
                if (pRoles == null) {
                    if (force) {
                        pRoles = new ModelElementList<Role>(this, PROP_ROLES);
                        final ListBindingImpl binding = resource().binding(PROP_ROLES);
                        pRoles.init(binding);

                        refreshPropertyEnablement(PROP_ROLES);
                        broadcast(new PropertyInitializationEvent(this, PROP_ROLES));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ROLES);
                    final boolean notified = pRoles.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_ROLES, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == PROP_TEMPLATE) {
                // Same rebuild-and-compare sequence as the description branch, for the template.
                if (this.pTemplate != null || force) {
                    final Value<String> oldValue = this.pTemplate;
                    final String val = resource().binding(PROP_TEMPLATE).read();
                    this.pTemplate = new Value<String>(this, PROP_TEMPLATE, service( PROP_TEMPLATE, ValueNormalizationService.class ).normalize(PROP_TEMPLATE.encodeKeywords(val)));
                    this.pTemplate.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TEMPLATE);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_TEMPLATE));
                    } else {
                        if (this.pTemplate.equals(oldValue)) {
                            this.pTemplate = oldValue;
                        } else {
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
            } else if (property == PROP_TEMPLATE_LANGUAGE) {
                // Same sequence, but the rebuilt Value is typed to TemplateLanguageType while the
                // resource still supplies plain text.
                if (this.pTemplateLanguage != null || force) {
                    final Value<TemplateLanguageType> oldValue = this.pTemplateLanguage;
                    final String val = resource().binding(PROP_TEMPLATE_LANGUAGE).read();
                    this.pTemplateLanguage = new Value<TemplateLanguageType>(this, PROP_TEMPLATE_LANGUAGE, service( PROP_TEMPLATE_LANGUAGE, ValueNormalizationService.class ).normalize(PROP_TEMPLATE_LANGUAGE.encodeKeywords(val)));
                    this.pTemplateLanguage.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TEMPLATE_LANGUAGE);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_TEMPLATE_LANGUAGE));
                    } else {
                        if (this.pTemplateLanguage.equals(oldValue)) {
                            this.pTemplateLanguage = oldValue;
                        } else {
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
            } else if (property == PROP_USERS) {
                // Same one-time creation and in-place refresh as the address list, for users.
                if (pUsers == null) {
                    if (force) {
                        pUsers = new ModelElementList<User>(this, PROP_USERS);
                        final ListBindingImpl binding = resource().binding(PROP_USERS);
                        pUsers.init(binding);

                        refreshPropertyEnablement(PROP_USERS);
                        broadcast(new PropertyInitializationEvent(this, PROP_USERS));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_USERS);
                    final boolean notified = pUsers.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_USERS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property ) {
        property = property.refine( this );

        if( property == PROP_ADDRESSES ) {
            return getAddresses();
        }
        else if( property == PROP_DESCRIPTION ) {
            return getDescription();
        }
        else if( property == PROP_NAME ) {
            return getName();
        }
        else if( property == PROP_NOTIFICATION_TRANSPORTS ) {
            return getNotificationTransports();
        }
        else if( property == PROP_NOTIFICATION_TYPES ) {
            return getNotificationTypes();
        }
        else if( property == PROP_ROLES ) {
            return getRoles();
        }
        else if( property == PROP_TEMPLATE ) {
            return getTemplate();
        }
        else if( property == PROP_TEMPLATE_LANGUAGE ) {
            return getTemplateLanguage();
        }
        else if( property == PROP_USERS ) {
            return getUsers();
        }

        return super.read( property );
    }

    @Override
    public void write( ValueProperty property, final Object value ) {
        property = (ValueProperty) property.refine( this );

        if( property == PROP_DESCRIPTION ) {
            // The value must be a String or null; any other type makes the cast throw
            // ClassCastException.
            setDescription((String)value);
            return;
        }
        else if( property == PROP_NAME ) {
            setName((String)value);
            return;
        }
        else if( property == PROP_TEMPLATE ) {
            setTemplate((String)value);
            return;
        }
        else if( property == PROP_TEMPLATE_LANGUAGE ) {
            // Template language accepts either a constant or its text. Null is not an instance of
            // String, so it takes the enum overload, which passes null on and clears the property.
            if (!(value instanceof String)) {
                setTemplateLanguage((TemplateLanguageType)value);
            }else{
                setTemplateLanguage((String)value);
            }
            return;
        }

        super.write( property, value );
    }
}
