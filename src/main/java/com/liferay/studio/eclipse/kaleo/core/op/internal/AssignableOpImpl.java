/*
 * Backs an operation element whose properties describe an assignment: a typed assignment type, a
 * default script language, a derived current-assignments text, element handles for a user, a
 * scripted assignment and implied role, user and scriptable, and lists of roles, role names and
 * resource actions. Each getter creates its property lazily with a forced refresh and relies on
 * that refresh reaching refreshProperty to fill the field. Each setter normalizes text, writes it
 * through the resource binding and refreshes again so that change events are broadcast. Getters,
 * setters, execute and refreshProperty synchronize on root(), so one lock serializes access across
 * the element tree. read and write send generic property access to the typed members, and
 * disposeProperties disposes whatever child elements the handles and lists hold.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import java.util.Iterator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.DerivedValueService;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * Keeps one cached property object per declared property. A null field means the property has
 * never been read or forced, and refreshProperty uses that null to choose between first creation
 * and updating.
 */
public final class AssignableOpImpl extends
    ModelElement implements com.liferay.studio.eclipse.kaleo.core.op.AssignableOp {

    /**
     * Builds an element nested under a parent through the given property. The resource supplies
     * every binding that the getters, setters and refreshProperty read from and write to.
     */
    public AssignableOpImpl(IModelParticle parent, ModelProperty property,
        Resource resource) {
        super(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.TYPE, parent, property, resource);
    }

    /**
     * Builds an element with no parent and no containing property, backed only by the given
     * resource.
     */
    public AssignableOpImpl(Resource resource) {
        super(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.TYPE, null, null, resource);
    }

    /**
     * Cached value of the assignment type. It stays null until the first getter, setter or forced
     * refresh, and refreshProperty replaces it whenever the stored text, default text or
     * validation changes.
     */
    private Value<com.liferay.studio.eclipse.kaleo.core.model.AssignmentType> pAssignmentType;

    /**
     * The null check and the forced refresh run under the root lock, so concurrent callers cannot
     * both create the value or see a half-built one. The first caller builds it and later callers
     * get the cached instance.
     */
    public Value<com.liferay.studio.eclipse.kaleo.core.model.AssignmentType> getAssignmentType() {
        synchronized (root()) {
            // Forcing the refresh makes refreshProperty build the Value from the binding and
            // broadcast a PropertyInitializationEvent instead of change events.
            if (this.pAssignmentType == null) {
                refresh(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE,
                    true);
            }
            return this.pAssignmentType;
        }
    }

    /**
     * Takes the serialized text form. The steps are: empty becomes null, keywords are decoded, the
     * text is normalized, the property is loaded, the stored text is compared, and the binding is
     * written only when the text differs, followed by a non-forced refresh.
     */
    public void setAssignmentType(final String value) {
        synchronized (root()) {
            String svalue = value;

            // An empty string is turned into null, so "" and null are written to the binding alike
            // and compare equal to a missing stored value.
            if (svalue != null && svalue.equals("")) {
                svalue = null;
            }

            // decodeKeywords is the counterpart of the encodeKeywords call applied to text read in
            // refreshProperty, so the comparison below sees the same form the binding stores.
            svalue = com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE.decodeKeywords(svalue);
            // The same normalization service also runs on text read in refreshProperty, so both
            // sides of the comparison below are normalized the same way.
            svalue = service(
                com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE,
                ValueNormalizationService.class).normalize(svalue);

            // The forced refresh makes sure pAssignmentType is non-null before getText is called
            // below. Without it, a setter called before any getter would dereference null.
            refresh(
                com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE,
                true);

            // Compares with the stored text, excluding any default (getText(false)). For example,
            // if the stored text is "x" and "x" is set, nothing is written and no event fires.
            if (!equal(
                this.pAssignmentType.getText(false), svalue)) {
                // The write goes through the resource binding, not the cached Value, so the field
                // is stale until the refresh that follows.
                resource().binding(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE).write(
                    svalue);
                // The field already exists, so this non-forced refresh makes refreshProperty
                // re-read the binding and broadcast the content, validation and enablement events
                // for the new text.
                refresh(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE,
                    false);
            }
        }
    }

    /**
     * Encodes the typed value to text with the serialization master service and reuses the String
     * setter. A null value skips encoding and becomes a null write, which clears the stored value.
     */
    public void setAssignmentType(
        final com.liferay.studio.eclipse.kaleo.core.model.AssignmentType value) {
        setAssignmentType(value != null
            ? service(
                com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE,
                ValueSerializationMasterService.class).encode(value) : null);
    }

    /**
     * Cached derived text. refreshProperty computes it from a DerivedValueService, never from the
     * resource, and there is no setter for it.
     */
    private Value<String> pCurrentAssignments;

    /**
     * Lazily builds the derived value on first call. Later calls return the cached Value until a
     * refresh of this property recomputes it.
     */
    public Value<String> getCurrentAssignments() {
        synchronized (root()) {
            if (this.pCurrentAssignments == null) {
                refresh(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_CURRENT_ASSIGNMENTS,
                    true);
            }
            return this.pCurrentAssignments;
        }
    }

    /**
     * Cached value of the default script language. It follows the same lazy, binding-backed
     * pattern as the assignment type.
     */
    private Value<com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType> pDefaultScriptLanguage;

    /**
     * Same lazy creation as getAssignmentType. The first call forces a refresh that reads the
     * binding and broadcasts initialization.
     */
    public Value<com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType> getDefaultScriptLanguage() {
        synchronized (root()) {
            if (this.pDefaultScriptLanguage == null) {
                refresh(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE,
                    true);
            }
            return this.pDefaultScriptLanguage;
        }
    }

    /**
     * Mirrors setAssignmentType for the script language: empty becomes null, keywords are decoded,
     * the text is normalized, and the binding is written only when the stored text differs.
     */
    public void setDefaultScriptLanguage(final String value) {
        synchronized (root()) {
            String svalue = value;

            // "" and null are treated alike, so clearing the field writes null rather than an
            // empty string.
            if (svalue != null && svalue.equals("")) {
                svalue = null;
            }

            // Decodes keywords so the text matches the form refreshProperty produces with
            // encodeKeywords on read.
            svalue = com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE.decodeKeywords(svalue);
            svalue = service(
                com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE,
                ValueNormalizationService.class).normalize(svalue);

            // Guarantees pDefaultScriptLanguage is non-null before the comparison, even when no
            // getter has run yet.
            refresh(
                com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE,
                true);

            // An unchanged value skips both the write and the refresh, so no events are broadcast
            // for it.
            if (!equal(
                this.pDefaultScriptLanguage.getText(false), svalue)) {
                // After writing, the non-forced refresh re-reads the binding and fires any
                // content, validation or enablement events.
                resource().binding(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE).write(
                    svalue);
                refresh(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE,
                    false);
            }
        }
    }

    /**
     * Typed overload. The enum is encoded to text through the serialization master service, and
     * null is passed on unchanged so that it clears the value.
     */
    public void setDefaultScriptLanguage(
        final com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType value) {
        setDefaultScriptLanguage(value != null
            ? service(
                com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE,
                ValueSerializationMasterService.class).encode(value) : null);
    }

    /**
     * Handle for the implied role. refreshProperty creates only the handle, and the role element
     * is obtained from it on demand.
     */
    private ModelElementHandle<com.liferay.studio.eclipse.kaleo.core.model.Role> pImpliedRole;

    /**
     * Unlike getUser and getScriptedAssignment, this returns the element held by the handle, not
     * the handle itself.
     */
    public com.liferay.studio.eclipse.kaleo.core.model.Role getImpliedRole() {
        synchronized (root()) {
            if (this.pImpliedRole == null) {
                refresh(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_ROLE,
                    true);
            }
            return this.pImpliedRole.element();
        }
    }

    /**
     * Each handle or list is checked for null first, because properties that were never read were
     * never created. Each handle is asked for its element with element(false), and an element is
     * disposed only when one is returned. Every entry in each list is disposed, but the lists
     * themselves are kept. The Value fields hold no child elements and are not touched here.
     */
    protected void disposeProperties() {
        if (this.pImpliedRole != null) {
            // element(false) is the same form used for every handle here, and a null result means
            // there is nothing to dispose.
            IModelElement element = this.pImpliedRole.element(false);

            if (element != null) {
                element.dispose();
            }
        }

        if (this.pImpliedScriptable != null) {
            IModelElement element = this.pImpliedScriptable.element(false);

            if (element != null) {
                element.dispose();
            }
        }

        if (this.pImpliedUser != null) {
            IModelElement element = this.pImpliedUser.element(false);

            if (element != null) {
                element.dispose();
            }
        }

        // Disposes each resource action in the list, one by one.
        if (this.pResourceActions != null) {
            for (Iterator<com.liferay.studio.eclipse.kaleo.core.model.ResourceAction> it = this.pResourceActions.iterator(); it.hasNext();) {
                IModelElement element = it.next();
                element.dispose();
            }
        }

        // Disposes each role element the list holds.
        if (this.pRoles != null) {
            for (Iterator<com.liferay.studio.eclipse.kaleo.core.model.Role> it = this.pRoles.iterator(); it.hasNext();) {
                IModelElement element = it.next();
                element.dispose();
            }
        }

        // Disposes each role-name element the list holds.
        if (this.pRoleNames != null) {
            for (Iterator<com.liferay.studio.eclipse.kaleo.core.model.RoleName> it = this.pRoleNames.iterator(); it.hasNext();) {
                IModelElement element = it.next();
                element.dispose();
            }
        }

        // The scripted assignment and the user below follow the same handle pattern as the implied
        // properties above.
        if (this.pScriptedAssignment != null) {
            IModelElement element = this.pScriptedAssignment.element(false);

            if (element != null) {
                element.dispose();
            }
        }

        if (this.pUser != null) {
            IModelElement element = this.pUser.element(false);

            if (element != null) {
                element.dispose();
            }
        }
    }

    /**
     * Handle for the implied scriptable. It is created lazily by a forced refresh in
     * refreshProperty.
     */
    private ModelElementHandle<com.liferay.studio.eclipse.kaleo.core.model.Scriptable> pImpliedScriptable;

    /**
     * Returns the element from the handle, creating the handle first through a forced refresh when
     * needed.
     */
    public com.liferay.studio.eclipse.kaleo.core.model.Scriptable getImpliedScriptable() {
        synchronized (root()) {
            if (this.pImpliedScriptable == null) {
                refresh(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_SCRIPTABLE,
                    true);
            }
            return this.pImpliedScriptable.element();
        }
    }

    /**
     * Handle for the implied user. It is null until first read or forced.
     */
    private ModelElementHandle<com.liferay.studio.eclipse.kaleo.core.model.User> pImpliedUser;

    /**
     * Lazily creates the handle and returns the user element it holds.
     */
    public com.liferay.studio.eclipse.kaleo.core.model.User getImpliedUser() {
        synchronized (root()) {
            if (this.pImpliedUser == null) {
                refresh(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_USER,
                    true);
            }
            return this.pImpliedUser.element();
        }
    }

    /**
     * List of resource-action children. It is bound in refreshProperty to a ListBindingImpl from
     * the resource.
     */
    private ModelElementList<com.liferay.studio.eclipse.kaleo.core.model.ResourceAction> pResourceActions;

    /**
     * Lazily builds and binds the list. Later calls return the same list instance, which
     * refreshProperty updates in place.
     */
    public ModelElementList<com.liferay.studio.eclipse.kaleo.core.model.ResourceAction> getResourceActions() {
        synchronized (root()) {
            if (this.pResourceActions == null) {
                refresh(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_RESOURCE_ACTIONS,
                    true);
            }
            return this.pResourceActions;
        }
    }

    /**
     * List of role children, bound to the resource on first forced refresh.
     */
    private ModelElementList<com.liferay.studio.eclipse.kaleo.core.model.Role> pRoles;

    /**
     * Returns the same list instance after the first call, and later refreshes update it rather
     * than replace it.
     */
    public ModelElementList<com.liferay.studio.eclipse.kaleo.core.model.Role> getRoles() {
        synchronized (root()) {
            if (this.pRoles == null) {
                refresh(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLES,
                    true);
            }
            return this.pRoles;
        }
    }

    /**
     * List of role-name children, bound to the resource on first forced refresh.
     */
    private ModelElementList<com.liferay.studio.eclipse.kaleo.core.model.RoleName> pRoleNames;

    /**
     * Same lazy pattern as getRoles, keyed on PROP_ROLE_NAMES.
     */
    public ModelElementList<com.liferay.studio.eclipse.kaleo.core.model.RoleName> getRoleNames() {
        synchronized (root()) {
            if (this.pRoleNames == null) {
                refresh(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLE_NAMES,
                    true);
            }
            return this.pRoleNames;
        }
    }

    /**
     * Handle for the scripted assignment child.
     */
    private ModelElementHandle<com.liferay.studio.eclipse.kaleo.core.model.Scriptable> pScriptedAssignment;

    /**
     * Returns the handle itself rather than its element, which leaves element access to the
     * caller.
     */
    public ModelElementHandle<com.liferay.studio.eclipse.kaleo.core.model.Scriptable> getScriptedAssignment() {
        synchronized (root()) {
            if (this.pScriptedAssignment == null) {
                refresh(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_SCRIPTED_ASSIGNMENT,
                    true);
            }
            return this.pScriptedAssignment;
        }
    }

    /**
     * Handle for the user child.
     */
    private ModelElementHandle<com.liferay.studio.eclipse.kaleo.core.model.User> pUser;

    /**
     * Returns the handle, creating it on first call through a forced refresh.
     */
    public ModelElementHandle<com.liferay.studio.eclipse.kaleo.core.model.User> getUser() {
        synchronized (root()) {
            if (this.pUser == null) {
                refresh(
                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_USER,
                    true);
            }
            return this.pUser;
        }
    }

    /**
     * Runs under the root lock and delegates the work to DefaultOpMethods.execute, passing this
     * element and the monitor. The returned Status is handed back unchanged.
     */
    public Status execute(final ProgressMonitor monitor) {
        synchronized (root()) {
            return DefaultOpMethods.execute(
                this, monitor);
        }
    }

    /**
     * Rebuilds or creates the cached object for one property and broadcasts the matching events.
     * Value properties are rebuilt as new instances, while handles and lists are created once and
     * refreshed in place. A property that matches no branch changes nothing.
     */
    protected void refreshProperty(ModelProperty property, boolean force) {
        synchronized (root()) {
            // refine(this) resolves the property against this element before the identity (==)
            // comparisons below, and the reassigned parameter is what every branch tests.
            property = property.refine(this);

            if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE) {
                // A non-forced refresh of a value that was never created does nothing, which keeps
                // the property lazy. Either force or an existing value triggers a rebuild.
                if (this.pAssignmentType != null || force) {
                    final Value<com.liferay.studio.eclipse.kaleo.core.model.AssignmentType> old = this.pAssignmentType;
                    // Reads the raw text from the binding, then encodes keywords and normalizes
                    // it, which is the reverse of the setter's decode-then-normalize path.
                    final String val = resource().binding(
                        com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE).read();
                    this.pAssignmentType = new Value<com.liferay.studio.eclipse.kaleo.core.model.AssignmentType>(
                        this,
                        com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE,
                        service(
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE,
                            ValueNormalizationService.class).normalize(
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE.encodeKeywords(val)));
                    // The new Value is initialized before the enablement check and the comparisons
                    // read its text and validation.
                    this.pAssignmentType.init();

                    // Enablement is recomputed on every rebuild, but its result is used only when
                    // an earlier value existed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE);

                    // On first creation only an initialization event is sent, with no content,
                    // validation or enablement events.
                    if (old == null) {
                        broadcast(new PropertyInitializationEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE));
                    } else {
                        // An equal rebuild puts the old instance back, so holders of the earlier
                        // Value keep the same object and no content or validation event fires.
                        // Enablement is still checked below.
                        if (this.pAssignmentType.equals(old)) {
                            this.pAssignmentType = old;
                        } else {
                            // A content event fires when either the explicit text or the default
                            // text differs. For example, if the stored text stays "a" but the
                            // default moves from "b" to "c", one content event is still broadcast.
                            if (!equal(
                                this.pAssignmentType.getText(false),
                                old.getText(false))
                                || !equal(
                                    this.pAssignmentType.getDefaultText(),
                                    old.getDefaultText())) {
                                broadcast(new PropertyContentEvent(
                                    this,
                                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE));
                            }

                            // The validation event carries both the old and the new status, and
                            // fires only when they differ.
                            if (!this.pAssignmentType.validation().equals(
                                old.validation())) {
                                broadcast(new PropertyValidationEvent(
                                    this,
                                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE,
                                    old.validation(),
                                    this.pAssignmentType.validation()));
                            }
                        }

                        // The enablement event does not depend on whether the value changed, so it
                        // can fire even after the old instance was put back.
                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(
                                this,
                                com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE,
                                enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_CURRENT_ASSIGNMENTS) {
                // Same rebuild-and-compare flow as above, but the source text comes from the
                // derived value service instead of the resource.
                if (this.pCurrentAssignments != null || force) {
                    final Value<String> old = this.pCurrentAssignments;
                    // The text is derived rather than read from a binding. The derived service's
                    // value is encoded and normalized like stored text before it is wrapped.
                    final String val = service(
                        com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_CURRENT_ASSIGNMENTS,
                        DerivedValueService.class).value();
                    this.pCurrentAssignments = new Value<String>(
                        this,
                        com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_CURRENT_ASSIGNMENTS,
                        service(
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_CURRENT_ASSIGNMENTS,
                            ValueNormalizationService.class).normalize(
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_CURRENT_ASSIGNMENTS.encodeKeywords(val)));
                    this.pCurrentAssignments.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_CURRENT_ASSIGNMENTS);

                    // The first computation of the derived value only announces initialization.
                    if (old == null) {
                        broadcast(new PropertyInitializationEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_CURRENT_ASSIGNMENTS));
                    } else {
                        // An unchanged derived value keeps the previous Value instance.
                        if (this.pCurrentAssignments.equals(old)) {
                            this.pCurrentAssignments = old;
                        } else {
                            if (!equal(
                                this.pCurrentAssignments.getText(false),
                                old.getText(false))
                                || !equal(
                                    this.pCurrentAssignments.getDefaultText(),
                                    old.getDefaultText())) {
                                broadcast(new PropertyContentEvent(
                                    this,
                                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_CURRENT_ASSIGNMENTS));
                            }

                            if (!this.pCurrentAssignments.validation().equals(
                                old.validation())) {
                                broadcast(new PropertyValidationEvent(
                                    this,
                                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_CURRENT_ASSIGNMENTS,
                                    old.validation(),
                                    this.pCurrentAssignments.validation()));
                            }
                        }

                        // Enablement changes are reported even when the derived text did not
                        // change.
                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(
                                this,
                                com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_CURRENT_ASSIGNMENTS,
                                enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE) {
                // Same flow as the assignment type branch, keyed on the default script language
                // binding.
                if (this.pDefaultScriptLanguage != null || force) {
                    final Value<com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType> old = this.pDefaultScriptLanguage;
                    // Reads the stored script language text through the resource binding.
                    final String val = resource().binding(
                        com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE).read();
                    this.pDefaultScriptLanguage = new Value<com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType>(
                        this,
                        com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE,
                        service(
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE,
                            ValueNormalizationService.class).normalize(
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE.encodeKeywords(val)));
                    this.pDefaultScriptLanguage.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE);

                    if (old == null) {
                        broadcast(new PropertyInitializationEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE));
                    } else {
                        // An equal rebuild restores the previous instance, so no content or
                        // validation event is sent.
                        if (this.pDefaultScriptLanguage.equals(old)) {
                            this.pDefaultScriptLanguage = old;
                        } else {
                            if (!equal(
                                this.pDefaultScriptLanguage.getText(false),
                                old.getText(false))
                                || !equal(
                                    this.pDefaultScriptLanguage.getDefaultText(),
                                    old.getDefaultText())) {
                                broadcast(new PropertyContentEvent(
                                    this,
                                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE));
                            }

                            // Validation is compared separately, so a status change alone still
                            // produces an event.
                            if (!this.pDefaultScriptLanguage.validation().equals(
                                old.validation())) {
                                broadcast(new PropertyValidationEvent(
                                    this,
                                    com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE,
                                    old.validation(),
                                    this.pDefaultScriptLanguage.validation()));
                            }
                        }

                        if (enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(
                                this,
                                com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE,
                                enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_ROLE) {
                // Handles are created only on a forced refresh. A non-forced refresh of a handle
                // that was never created is ignored.
                if (this.pImpliedRole == null) {
                    if (force) {
                        this.pImpliedRole = new ModelElementHandle<com.liferay.studio.eclipse.kaleo.core.model.Role>(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_ROLE);
                        this.pImpliedRole.init();
                        // The enablement result is discarded at creation because the
                        // initialization event below is the only event sent then.
                        refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_ROLE);
                        broadcast(new PropertyInitializationEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_ROLE));
                    }
                } else {
                    // An existing handle is refreshed in place. Enablement is computed first so
                    // its change can be reported afterwards.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_ROLE);
                    // An enablement event is sent only when the handle's refresh returned false
                    // and enablement changed, so at most one of the two paths reports for this
                    // refresh.
                    final boolean notified = this.pImpliedRole.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_ROLE,
                            enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_SCRIPTABLE) {
                // Same create-on-force pattern for the implied scriptable handle.
                if (this.pImpliedScriptable == null) {
                    if (force) {
                        this.pImpliedScriptable = new ModelElementHandle<com.liferay.studio.eclipse.kaleo.core.model.Scriptable>(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_SCRIPTABLE);
                        this.pImpliedScriptable.init();
                        refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_SCRIPTABLE);
                        broadcast(new PropertyInitializationEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_SCRIPTABLE));
                    }
                } else {
                    // Enablement is checked before the handle refresh, matching the order used for
                    // the other handles.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_SCRIPTABLE);
                    final boolean notified = this.pImpliedScriptable.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_SCRIPTABLE,
                            enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_USER) {
                // Same create-on-force pattern for the implied user handle.
                if (this.pImpliedUser == null) {
                    if (force) {
                        this.pImpliedUser = new ModelElementHandle<com.liferay.studio.eclipse.kaleo.core.model.User>(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_USER);
                        this.pImpliedUser.init();
                        refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_USER);
                        broadcast(new PropertyInitializationEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_USER));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_USER);
                    // The handle's own refresh result decides whether an enablement event is still
                    // needed.
                    final boolean notified = this.pImpliedUser.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_USER,
                            enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_RESOURCE_ACTIONS) {
                // List properties are created only on a forced refresh, and each is bound to its
                // list binding from the resource.
                if (this.pResourceActions == null) {
                    if (force) {
                        this.pResourceActions = new ModelElementList<com.liferay.studio.eclipse.kaleo.core.model.ResourceAction>(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_RESOURCE_ACTIONS);
                        // The list binding comes from the resource, so the list's contents follow
                        // what the resource stores for this property.
                        final ListBindingImpl b = resource().binding(
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_RESOURCE_ACTIONS);
                        this.pResourceActions.init(b);
                        refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_RESOURCE_ACTIONS);
                        broadcast(new PropertyInitializationEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_RESOURCE_ACTIONS));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_RESOURCE_ACTIONS);
                    // An existing list is refreshed in place, so callers holding the list see the
                    // update without getting a new instance.
                    final boolean notified = this.pResourceActions.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_RESOURCE_ACTIONS,
                            enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLES) {
                // Same create-on-force and bind pattern for the role list.
                if (this.pRoles == null) {
                    if (force) {
                        this.pRoles = new ModelElementList<com.liferay.studio.eclipse.kaleo.core.model.Role>(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLES);
                        final ListBindingImpl b = resource().binding(
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLES);
                        this.pRoles.init(b);
                        refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLES);
                        broadcast(new PropertyInitializationEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLES));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLES);
                    // An enablement event is sent only when the list refresh returned false and
                    // enablement changed.
                    final boolean notified = this.pRoles.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLES,
                            enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLE_NAMES) {
                // Same create-on-force and bind pattern for the role-name list.
                if (this.pRoleNames == null) {
                    if (force) {
                        this.pRoleNames = new ModelElementList<com.liferay.studio.eclipse.kaleo.core.model.RoleName>(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLE_NAMES);
                        final ListBindingImpl b = resource().binding(
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLE_NAMES);
                        this.pRoleNames.init(b);
                        refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLE_NAMES);
                        broadcast(new PropertyInitializationEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLE_NAMES));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLE_NAMES);
                    // Refreshes the bound role-name list in place.
                    final boolean notified = this.pRoleNames.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLE_NAMES,
                            enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_SCRIPTED_ASSIGNMENT) {
                // Same handle pattern for the scripted assignment.
                if (this.pScriptedAssignment == null) {
                    if (force) {
                        this.pScriptedAssignment = new ModelElementHandle<com.liferay.studio.eclipse.kaleo.core.model.Scriptable>(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_SCRIPTED_ASSIGNMENT);
                        this.pScriptedAssignment.init();
                        refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_SCRIPTED_ASSIGNMENT);
                        broadcast(new PropertyInitializationEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_SCRIPTED_ASSIGNMENT));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_SCRIPTED_ASSIGNMENT);
                    final boolean notified = this.pScriptedAssignment.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_SCRIPTED_ASSIGNMENT,
                            enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_USER) {
                // Same handle pattern for the user, which is the last property this method
                // handles.
                if (this.pUser == null) {
                    if (force) {
                        this.pUser = new ModelElementHandle<com.liferay.studio.eclipse.kaleo.core.model.User>(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_USER);
                        this.pUser.init();
                        refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_USER);
                        broadcast(new PropertyInitializationEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_USER));
                    }
                } else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_USER);
                    final boolean notified = this.pUser.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        broadcast(new PropertyEnablementEvent(
                            this,
                            com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_USER,
                            enablementRefreshResult.before(), enablementRefreshResult.after()));
                    }
                }
            }
        }
    }

    /**
     * Sends generic reads to the typed getters, so a read also triggers lazy creation. Properties
     * not declared here fall through to the base class.
     */
    @Override
    public Object read(ModelProperty property) {
        property = property.refine(this);

        if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE) {
            // Value properties return their cached Value wrapper rather than the raw text.
            return getAssignmentType();
        } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_CURRENT_ASSIGNMENTS) {
            return getCurrentAssignments();
        } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE) {
            return getDefaultScriptLanguage();
        } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_ROLE) {
            // The implied properties return the element, while the user and scripted assignment
            // return the handle.
            return getImpliedRole();
        } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_SCRIPTABLE) {
            return getImpliedScriptable();
        } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_IMPLIED_USER) {
            return getImpliedUser();
        } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_RESOURCE_ACTIONS) {
            // List properties return the live list instance.
            return getResourceActions();
        } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLES) {
            return getRoles();
        } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ROLE_NAMES) {
            return getRoleNames();
        } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_SCRIPTED_ASSIGNMENT) {
            return getScriptedAssignment();
        } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_USER) {
            return getUser();
        }

        // Any property that is not one of these goes to the base class read.
        return super.read(property);
    }

    /**
     * Only the assignment type and the default script language are writable here. Every other
     * property, including the derived current assignments, goes to super.write.
     */
    @Override
    public void write(ValueProperty property, Object value) {
        property = (ValueProperty)property.refine(this);

        if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_ASSIGNMENT_TYPE) {
            // A value that is not a String is cast to the enum type. Null is not an instance of
            // String, so null takes this branch and is passed on as null, which clears the value.
            // A value of any other type fails the cast with ClassCastException.
            if (!(value instanceof String)) {
                setAssignmentType(
                    (com.liferay.studio.eclipse.kaleo.core.model.AssignmentType)value);
            } else {
                setAssignmentType((String)value);
            }
            // Returning here keeps a handled write from also reaching super.write.
            return;
        } else if (property == com.liferay.studio.eclipse.kaleo.core.op.AssignableOp.PROP_DEFAULT_SCRIPT_LANGUAGE) {
            // Same String-or-enum dispatch as above, for the script language property.
            if (!(value instanceof String)) {
                setDefaultScriptLanguage(
                    (com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType)value);
            } else {
                setDefaultScriptLanguage((String)value);
            }
            return;
        }

        // Properties this class does not write itself are handed to the base class.
        super.write(property, value);
    }

}
