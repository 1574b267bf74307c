/*
 * Implements the NewTaskNodeOp model element on the Sapphire ModelElement base and holds fifteen
 * properties: four values, four element lists and seven element handles. Each getter creates its
 * field on first use by calling refresh with force set. refreshProperty is the single place that
 * builds or rebuilds a field and broadcasts initialization, content, validation and enablement
 * events. Setters for the three writable values normalize the text, write it to the resource
 * binding only when it differs, then refresh so listeners see the change. The generic read and
 * write methods dispatch to these accessors, and the accessors, the setters, execute and
 * refreshProperty all synchronize on root().
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.AssignmentType;
import com.liferay.studio.eclipse.kaleo.core.model.Node;
import com.liferay.studio.eclipse.kaleo.core.model.ResourceAction;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.RoleName;
import com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType;
import com.liferay.studio.eclipse.kaleo.core.model.Scriptable;
import com.liferay.studio.eclipse.kaleo.core.model.User;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;
import com.liferay.studio.eclipse.kaleo.core.op.NewTaskNode;
import com.liferay.studio.eclipse.kaleo.core.op.NewTaskNodeOp;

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
 * Every property field below starts null and stays null until its getter, read, or a forced
 * refresh touches it, so the code treats null as never loaded rather than as empty.
 */
public final class NewTaskNodeOpImpl extends ModelElement implements NewTaskNodeOp {

	/**
	 * Value fields are replaced by a new Value object on each refresh, except when the new one
	 * equals the old, in which case the old instance is kept.
	 */
	private Value<AssignmentType> pAssignmentType;
	/**
	 * List and handle fields, once created, are kept for the element's lifetime and refreshed in
	 * place rather than replaced.
	 */
	private ModelElementList<Node> pConnectedNodes;
	/**
	 * Filled by refreshProperty from a DerivedValueService instead of the resource binding, and no
	 * setter exists for it.
	 */
	private Value<String> pCurrentAssignments;
	private Value<ScriptLanguageType> pDefaultScriptLanguage;
	private ModelElementHandle<Role> pImpliedRole;
	private ModelElementHandle<Scriptable> pImpliedScriptable;
	private ModelElementHandle<User> pImpliedUser;
	private ModelElementHandle<NewTaskNode> pNewNode;
	private ModelElementList<ResourceAction> pResourceActions;
	private ModelElementList<Role> pRoles;
	private ModelElementList<RoleName> pRoleNames;
	private ModelElementHandle<Scriptable> pScriptedAssignment;
	private ModelElementHandle<User> pUser;
	private Value<Boolean> pUseNodeWizards;
	private ModelElementHandle<WorkflowDefinition> pWorkflowDefinition;

	/**
	 * Passes the static TYPE and the given parent and parent property to the base class; nothing
	 * is read from the resource here, because every property loads lazily.
	 */
	public NewTaskNodeOpImpl(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	/**
	 * Creates an element with no parent particle or parent property, bound only to the given
	 * resource.
	 */
	public NewTaskNodeOpImpl(final Resource resource) {
		super(TYPE, null, null, resource);
	}

	/**
	 * The first call forces a refresh that reads the binding and creates the Value; later calls
	 * return the cached object until a refresh replaces it.
	 */
	public Value<AssignmentType> getAssignmentType() {
		synchronized (root()) {
			if (this.pAssignmentType == null) {
				this.refresh(PROP_ASSIGNMENT_TYPE, true);
			}

			return this.pAssignmentType;
		}
	}

	/**
	 * Accepts the text form of the value; the typed overload and write() both end up here.
	 */
	public void setAssignmentType(String value) {
		synchronized (root()) {
			// An empty string is treated the same as null, so setting "" clears the stored value
			// instead of writing empty text.
			if (value != null && value.equals("")) {
				value = null;
			}

			// refreshProperty encodes keywords and normalizes when reading, so decoding and
			// normalizing here puts the input in the form the comparison and the binding write
			// below work with.
			value = PROP_ASSIGNMENT_TYPE.decodeKeywords(value);
			value = service(PROP_ASSIGNMENT_TYPE, ValueNormalizationService.class).normalize(value);
			// Forcing a refresh first guarantees pAssignmentType is non-null and reflects the
			// binding before it is compared; without it, a setter called before any getter would
			// dereference a null field.
			refresh(PROP_ASSIGNMENT_TYPE, true);

			// Writing only on a real difference avoids a redundant binding write and the events
			// the follow-up refresh would raise; for example, setting null when the stored text is
			// already null does nothing.
			if (!equal(this.pAssignmentType.getText(false), value)) {
				resource().binding(PROP_ASSIGNMENT_TYPE).write(value);
				// A non-forced refresh re-reads what was just written and broadcasts content,
				// validation or enablement events for the change.
				refresh(PROP_ASSIGNMENT_TYPE, false);
			}
		}
	}

	/**
	 * Encodes the enum to text through the serialization service and reuses the string path; null
	 * passes straight through and clears the value.
	 */
	public void setAssignmentType(final AssignmentType value) {
		setAssignmentType(value != null ? service(PROP_ASSIGNMENT_TYPE, ValueSerializationMasterService.class).encode(value) : null);
	}

	/**
	 * Returns the live list; the first call creates it and binds it to the resource's list
	 * binding.
	 */
	public ModelElementList<Node> getConnectedNodes() {
		synchronized (root()) {
			if (this.pConnectedNodes == null) {
				this.refresh(PROP_CONNECTED_NODES, true);
			}

			return this.pConnectedNodes;
		}
	}

	/**
	 * Disposes the child elements this element holds: every member of the four lists and the
	 * element returned by each handle. Fields still null were never loaded and are skipped, so
	 * disposal does not trigger a lazy load. Value fields hold no child elements and are left
	 * alone.
	 */
	@Override
	protected void disposeProperties() {
		if (pConnectedNodes != null) {
			for (Iterator<? extends IModelElement> it = this.pConnectedNodes.iterator(); it.hasNext(); ) {
				it.next().dispose();
			}
		}

		if (pImpliedRole != null) {
			// element(false) may return null, so only an element the handle actually returns is
			// disposed.
			final IModelElement element = this.pImpliedRole.element(false);

			if (element != null) {
				element.dispose();
			}
		}

		if (pImpliedScriptable != null) {
			final IModelElement element = this.pImpliedScriptable.element(false);

			if (element != null) {
				element.dispose();
			}
		}

		if (pImpliedUser != null) {
			final IModelElement element = this.pImpliedUser.element(false);

			if (element != null) {
				element.dispose();
			}
		}

		if (pNewNode != null) {
			final IModelElement element = this.pNewNode.element(false);

			if (element != null) {
				element.dispose();
			}
		}

		if (pResourceActions != null) {
			for (Iterator<? extends IModelElement> it = this.pResourceActions.iterator(); it.hasNext(); ) {
				it.next().dispose();
			}
		}

		if (pRoles != null) {
			for (Iterator<? extends IModelElement> it = this.pRoles.iterator(); it.hasNext(); ) {
				it.next().dispose();
			}
		}

		if (pRoleNames != null) {
			for (Iterator<? extends IModelElement> it = this.pRoleNames.iterator(); it.hasNext(); ) {
				it.next().dispose();
			}
		}

		if (pScriptedAssignment != null) {
			final IModelElement element = this.pScriptedAssignment.element(false);

			if (element != null) {
				element.dispose();
			}
		}

		if (pUser != null) {
			final IModelElement element = this.pUser.element(false);

			if (element != null) {
				element.dispose();
			}
		}

		if (pWorkflowDefinition != null) {
			final IModelElement element = this.pWorkflowDefinition.element(false);

			if (element != null) {
				element.dispose();
			}
		}
	}

	/**
	 * Read-only: there is no setter, since refreshProperty recomputes this value rather than
	 * reading it from the resource.
	 */
	public Value<String> getCurrentAssignments() {
		synchronized (root()) {
			if (this.pCurrentAssignments == null) {
				this.refresh(PROP_CURRENT_ASSIGNMENTS, true);
			}

			return this.pCurrentAssignments;
		}
	}

	public Value<ScriptLanguageType> getDefaultScriptLanguage() {
		synchronized (root()) {
			if (this.pDefaultScriptLanguage == null) {
				this.refresh(PROP_DEFAULT_SCRIPT_LANGUAGE, true);
			}

			return this.pDefaultScriptLanguage;
		}
	}

	/**
	 * Same steps as setAssignmentType: empty text becomes null, the text is decoded and
	 * normalized, a forced refresh ensures the field exists, and the binding is written and
	 * refreshed again only if the text changed.
	 */
	public void setDefaultScriptLanguage(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}

			value = PROP_DEFAULT_SCRIPT_LANGUAGE.decodeKeywords(value);
			value = service(PROP_DEFAULT_SCRIPT_LANGUAGE, ValueNormalizationService.class).normalize(value);
			refresh(PROP_DEFAULT_SCRIPT_LANGUAGE, true);

			if (!equal(this.pDefaultScriptLanguage.getText(false), value)) {
				resource().binding(PROP_DEFAULT_SCRIPT_LANGUAGE).write(value);
				refresh(PROP_DEFAULT_SCRIPT_LANGUAGE, false);
			}
		}
	}

	/**
	 * Non-null enum values are encoded to text before the string setter runs; null clears the
	 * value.
	 */
	public void setDefaultScriptLanguage(final ScriptLanguageType value) {
		setDefaultScriptLanguage(value != null ? service(PROP_DEFAULT_SCRIPT_LANGUAGE, ValueSerializationMasterService.class).encode(value) : null);
	}

	/**
	 * Unlike getScriptedAssignment, getUser and getWorkflowDefinition, the implied getters return
	 * the handle's element rather than the handle itself.
	 */
	public Role getImpliedRole() {
		synchronized (root()) {
			if (pImpliedRole == null) {
				refresh(PROP_IMPLIED_ROLE, true);
			}

			return pImpliedRole.element();
		}
	}

	public Scriptable getImpliedScriptable() {
		synchronized (root()) {
			if (pImpliedScriptable == null) {
				refresh(PROP_IMPLIED_SCRIPTABLE, true);
			}

			return pImpliedScriptable.element();
		}
	}

	public User getImpliedUser() {
		synchronized (root()) {
			if (pImpliedUser == null) {
				refresh(PROP_IMPLIED_USER, true);
			}

			return pImpliedUser.element();
		}
	}

	/**
	 * Returns the handle's element; read() hands out this same result for PROP_NEW_NODE.
	 */
	public NewTaskNode getNewNode() {
		synchronized (root()) {
			if (pNewNode == null) {
				refresh(PROP_NEW_NODE, true);
			}

			return pNewNode.element();
		}
	}

	public ModelElementList<ResourceAction> getResourceActions() {
		synchronized (root()) {
			if (this.pResourceActions == null) {
				this.refresh(PROP_RESOURCE_ACTIONS, true);
			}

			return this.pResourceActions;
		}
	}

	public ModelElementList<Role> getRoles() {
		synchronized (root()) {
			if (this.pRoles == null) {
				this.refresh(PROP_ROLES, true);
			}

			return this.pRoles;
		}
	}

	public ModelElementList<RoleName> getRoleNames() {
		synchronized (root()) {
			if (this.pRoleNames == null) {
				this.refresh(PROP_ROLE_NAMES, true);
			}

			return this.pRoleNames;
		}
	}

	/**
	 * Returns the handle itself, unlike the implied getters, so callers work with the handle and
	 * fetch its element themselves.
	 */
	public ModelElementHandle<Scriptable> getScriptedAssignment() {
		synchronized (root()) {
			if (this.pScriptedAssignment == null) {
				this.refresh(PROP_SCRIPTED_ASSIGNMENT, true);
			}

			return this.pScriptedAssignment;
		}
	}

	public ModelElementHandle<User> getUser() {
		synchronized (root()) {
			if (this.pUser == null) {
				this.refresh(PROP_USER, true);
			}

			return this.pUser;
		}
	}

	/**
	 * Uses the is prefix for the Boolean value; read() maps PROP_USE_NODE_WIZARDS here.
	 */
	public Value<Boolean> isUseNodeWizards() {
		synchronized (root()) {
			if (this.pUseNodeWizards == null) {
				this.refresh(PROP_USE_NODE_WIZARDS, true);
			}

			return this.pUseNodeWizards;
		}
	}

	/**
	 * Example: passing "" becomes null; if the stored text is also null, equal() matches and
	 * nothing is written to the binding.
	 */
	public void setUseNodeWizards(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}

			value = PROP_USE_NODE_WIZARDS.decodeKeywords(value);
			value = service(PROP_USE_NODE_WIZARDS, ValueNormalizationService.class).normalize(value);
			refresh(PROP_USE_NODE_WIZARDS, true);

			if (!equal(this.pUseNodeWizards.getText(false), value)) {
				resource().binding(PROP_USE_NODE_WIZARDS).write(value);
				refresh(PROP_USE_NODE_WIZARDS, false);
			}
		}
	}

	/**
	 * A Boolean is encoded to text by the serialization service before the string setter runs;
	 * null clears the value.
	 */
	public void setUseNodeWizards(final Boolean value) {
		setUseNodeWizards(value != null ? service(PROP_USE_NODE_WIZARDS, ValueSerializationMasterService.class).encode(value) : null);
	}

	/**
	 * Returns the handle, creating it on the first call through a forced refresh.
	 */
	public ModelElementHandle<WorkflowDefinition> getWorkflowDefinition() {
		synchronized (root()) {
			if (this.pWorkflowDefinition == null) {
				this.refresh(PROP_WORKFLOW_DEFINITION, true);
			}

			return this.pWorkflowDefinition;
		}
	}

	/**
	 * Runs the operation by delegating to DefaultOpMethods while holding the root lock, so no
	 * accessor synchronized on the same root can change a property during execution.
	 */
	@Override
	public Status execute(final ProgressMonitor monitor) {
		synchronized (root()) {
			return DefaultOpMethods.execute(this, monitor);
		}
	}

	/**
	 * Builds a property's field when force is set and the field is still null, or re-reads an
	 * existing field and broadcasts only the events for what changed. Getters call it with force
	 * true; setters call it with false after writing.
	 */
	@Override
	protected void refreshProperty(ModelProperty property, final boolean force) {
		synchronized (root()) {
			// The branches below compare by identity, so they only match after refine maps the
			// property to the form used for this element.
			property = property.refine(this);

			if (property == PROP_ASSIGNMENT_TYPE) {
				// Without force, a value that was never read stays unloaded; there is no field to
				// update and nothing to compare against.
				if (this.pAssignmentType == null && !force) {
					return;
				}

			Value<AssignmentType> oldValue = this.pAssignmentType;
			// Raw text comes from the resource binding; it is keyword-encoded and normalized
			// before being wrapped, the reverse of the decoding in the setter.
			final String val = resource().binding(PROP_ASSIGNMENT_TYPE).read();
			this.pAssignmentType = new Value<AssignmentType>(this, PROP_ASSIGNMENT_TYPE, service(PROP_ASSIGNMENT_TYPE, ValueNormalizationService.class).normalize(PROP_ASSIGNMENT_TYPE.encodeKeywords(val)));
			this.pAssignmentType.init();
		// Enablement is refreshed on every pass, including the first, so the element's enabled
		// state is current before any event goes out.
		org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ASSIGNMENT_TYPE);

			// A first load raises only an initialization event, never content or validation
			// events.
			if (oldValue == null) {
				broadcast(new PropertyInitializationEvent(this, PROP_ASSIGNMENT_TYPE));
			}
			else {
				// When the rebuilt Value equals the old one, the old instance is kept, so callers
				// holding the earlier object still see the current value and no content or
				// validation event is sent.
				if (this.pAssignmentType.equals(oldValue)) {
					this.pAssignmentType = oldValue;
				}
				else {
					// A content event needs a change in either the stored text or the default
					// text; two unequal Values can share both texts, and then only a validation
					// event may follow.
					if (!equal(this.pAssignmentType.getText(false), oldValue.getText(false)) || !equal(this.pAssignmentType.getDefaultText(), oldValue.getDefaultText())) {
						broadcast(new PropertyContentEvent(this, PROP_ASSIGNMENT_TYPE));
					}
	
					// Validation is compared separately, and the event carries both the old and
					// the new status.
					if (!this.pAssignmentType.validation().equals(oldValue.validation())) {
						broadcast(new PropertyValidationEvent(this, PROP_ASSIGNMENT_TYPE, oldValue.validation(), this.pAssignmentType.validation()));
					}
				}

				// The enablement check sits outside the equality test, so an enablement event can
				// fire even when the value itself is unchanged.
				if (enablementRefreshResult.changed()) {
					broadcast(new PropertyEnablementEvent(this, PROP_ASSIGNMENT_TYPE, enablementRefreshResult.before(), enablementRefreshResult.after()));
				}
			}
		}
			else if (property == PROP_CONNECTED_NODES) {
				// A missing list is created only when forced; it is bound to the resource's list
				// binding once and then refreshed in place on later calls.
				if (this.pConnectedNodes == null) {
					if (force) {
						this.pConnectedNodes = new ModelElementList<Node>(this, PROP_CONNECTED_NODES);
						final ListBindingImpl binding = resource().binding(PROP_CONNECTED_NODES);
						this.pConnectedNodes.init(binding);
						refreshPropertyEnablement(PROP_CONNECTED_NODES);

						broadcast(new PropertyInitializationEvent(this, PROP_CONNECTED_NODES));
					}
				}
				else {
			org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_CONNECTED_NODES);
			// The enablement event is suppressed when the list's refresh returns true, so a
			// refresh that already reported a notification does not add a separate enablement
			// event.
			boolean notified = this.pConnectedNodes.refresh();

			if (!notified && enablementRefreshResult.changed()) {
			broadcast(new PropertyEnablementEvent(this, PROP_CONNECTED_NODES, enablementRefreshResult.before(), enablementRefreshResult.after()));
	}
		}
	}
			else if (property == PROP_CURRENT_ASSIGNMENTS) {
				if (this.pCurrentAssignments == null && !force) {
					return;
				}

			Value<String> oldValue = this.pCurrentAssignments;
			// Unlike the other values, the text comes from the DerivedValueService, so each
			// refresh recomputes it rather than reading the binding; the same keyword encoding and
			// normalization then apply.
			final String val = service(PROP_CURRENT_ASSIGNMENTS, DerivedValueService.class).value();
			this.pCurrentAssignments = new Value<String>(this, PROP_CURRENT_ASSIGNMENTS, service(PROP_CURRENT_ASSIGNMENTS, ValueNormalizationService.class).normalize(PROP_CURRENT_ASSIGNMENTS.encodeKeywords(val)));
			this.pCurrentAssignments.init();
		org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_CURRENT_ASSIGNMENTS);

			if (oldValue == null) {
				broadcast(new PropertyInitializationEvent(this, PROP_CURRENT_ASSIGNMENTS));
			}
			else {
				if (this.pCurrentAssignments.equals(oldValue)) {
					this.pCurrentAssignments = oldValue;
				}
				else {
					if (!equal(this.pCurrentAssignments.getText(false), oldValue.getText(false)) || !equal(this.pCurrentAssignments.getDefaultText(), oldValue.getDefaultText())) {
						broadcast(new PropertyContentEvent(this, PROP_CURRENT_ASSIGNMENTS));
					}
	
					if (!this.pCurrentAssignments.validation().equals(oldValue.validation())) {
						broadcast(new PropertyValidationEvent(this, PROP_CURRENT_ASSIGNMENTS, oldValue.validation(), this.pCurrentAssignments.validation()));
					}
				}

				if (enablementRefreshResult.changed()) {
					broadcast(new PropertyEnablementEvent(this, PROP_CURRENT_ASSIGNMENTS, enablementRefreshResult.before(), enablementRefreshResult.after()));
				}
			}
		}
			else if (property == PROP_DEFAULT_SCRIPT_LANGUAGE) {
				if (this.pDefaultScriptLanguage == null && !force) {
					return;
				}

			// Same value steps as PROP_ASSIGNMENT_TYPE, with the text read from the resource
			// binding.
			Value<ScriptLanguageType> oldValue = this.pDefaultScriptLanguage;
			final String val = resource().binding(PROP_DEFAULT_SCRIPT_LANGUAGE).read();
			this.pDefaultScriptLanguage = new Value<ScriptLanguageType>(this, PROP_DEFAULT_SCRIPT_LANGUAGE, service(PROP_DEFAULT_SCRIPT_LANGUAGE, ValueNormalizationService.class).normalize(PROP_DEFAULT_SCRIPT_LANGUAGE.encodeKeywords(val)));
			this.pDefaultScriptLanguage.init();
		org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DEFAULT_SCRIPT_LANGUAGE);

			if (oldValue == null) {
				broadcast(new PropertyInitializationEvent(this, PROP_DEFAULT_SCRIPT_LANGUAGE));
			}
			else {
				if (this.pDefaultScriptLanguage.equals(oldValue)) {
					this.pDefaultScriptLanguage = oldValue;
				}
				else {
					if (!equal(this.pDefaultScriptLanguage.getText(false), oldValue.getText(false)) || !equal(this.pDefaultScriptLanguage.getDefaultText(), oldValue.getDefaultText())) {
						broadcast(new PropertyContentEvent(this, PROP_DEFAULT_SCRIPT_LANGUAGE));
					}
	
					if (!this.pDefaultScriptLanguage.validation().equals(oldValue.validation())) {
						broadcast(new PropertyValidationEvent(this, PROP_DEFAULT_SCRIPT_LANGUAGE, oldValue.validation(), this.pDefaultScriptLanguage.validation()));
					}
				}

				if (enablementRefreshResult.changed()) {
					broadcast(new PropertyEnablementEvent(this, PROP_DEFAULT_SCRIPT_LANGUAGE, enablementRefreshResult.before(), enablementRefreshResult.after()));
				}
			}
		}
			else if (property == PROP_IMPLIED_ROLE) {
				// A handle is created and initialized only when forced; afterward the same handle
				// object is refreshed and never replaced, so references to it stay valid.
				if (pImpliedRole == null) {
					if (force) {
						pImpliedRole = new ModelElementHandle<Role>(this, PROP_IMPLIED_ROLE);
						pImpliedRole.init();
					refreshPropertyEnablement(PROP_IMPLIED_ROLE);

						broadcast(new PropertyInitializationEvent(this, PROP_IMPLIED_ROLE));
					}
				}
				else {
			org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_IMPLIED_ROLE);
			// As with lists, the enablement event is sent only when the handle's refresh returns
			// false.
			boolean notified = pImpliedRole.refresh();

			if (!notified && enablementRefreshResult.changed()) {
			broadcast(new PropertyEnablementEvent(this, PROP_IMPLIED_ROLE, enablementRefreshResult.before(), enablementRefreshResult.after()));
	}
		}
	}
			else if (property == PROP_IMPLIED_SCRIPTABLE) {
				if (pImpliedScriptable == null) {
					if (force) {
						pImpliedScriptable = new ModelElementHandle<Scriptable>(this, PROP_IMPLIED_SCRIPTABLE);
						pImpliedScriptable.init();
					refreshPropertyEnablement(PROP_IMPLIED_SCRIPTABLE);

						broadcast(new PropertyInitializationEvent(this, PROP_IMPLIED_SCRIPTABLE));
					}
				}
				else {
			org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_IMPLIED_SCRIPTABLE);
			boolean notified = pImpliedScriptable.refresh();

			if (!notified && enablementRefreshResult.changed()) {
			broadcast(new PropertyEnablementEvent(this, PROP_IMPLIED_SCRIPTABLE, enablementRefreshResult.before(), enablementRefreshResult.after()));
	}
		}
	}
			else if (property == PROP_IMPLIED_USER) {
				if (pImpliedUser == null) {
					if (force) {
						pImpliedUser = new ModelElementHandle<User>(this, PROP_IMPLIED_USER);
						pImpliedUser.init();
					refreshPropertyEnablement(PROP_IMPLIED_USER);

						broadcast(new PropertyInitializationEvent(this, PROP_IMPLIED_USER));
					}
				}
				else {
			org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_IMPLIED_USER);
			boolean notified = pImpliedUser.refresh();

			if (!notified && enablementRefreshResult.changed()) {
			broadcast(new PropertyEnablementEvent(this, PROP_IMPLIED_USER, enablementRefreshResult.before(), enablementRefreshResult.after()));
	}
		}
	}
			else if (property == PROP_NEW_NODE) {
				if (pNewNode == null) {
					if (force) {
						pNewNode = new ModelElementHandle<NewTaskNode>(this, PROP_NEW_NODE);
						pNewNode.init();
					refreshPropertyEnablement(PROP_NEW_NODE);

						broadcast(new PropertyInitializationEvent(this, PROP_NEW_NODE));
					}
				}
				else {
			org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NEW_NODE);
			boolean notified = pNewNode.refresh();

			if (!notified && enablementRefreshResult.changed()) {
			broadcast(new PropertyEnablementEvent(this, PROP_NEW_NODE, enablementRefreshResult.before(), enablementRefreshResult.after()));
	}
		}
	}
			else if (property == PROP_RESOURCE_ACTIONS) {
				if (this.pResourceActions == null) {
					if (force) {
						this.pResourceActions = new ModelElementList<ResourceAction>(this, PROP_RESOURCE_ACTIONS);
						final ListBindingImpl binding = resource().binding(PROP_RESOURCE_ACTIONS);
						this.pResourceActions.init(binding);
						refreshPropertyEnablement(PROP_RESOURCE_ACTIONS);

						broadcast(new PropertyInitializationEvent(this, PROP_RESOURCE_ACTIONS));
					}
				}
				else {
			org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_RESOURCE_ACTIONS);
			boolean notified = this.pResourceActions.refresh();

			if (!notified && enablementRefreshResult.changed()) {
			broadcast(new PropertyEnablementEvent(this, PROP_RESOURCE_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after()));
	}
		}
	}
			else if (property == PROP_ROLES) {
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
			org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ROLES);
			boolean notified = this.pRoles.refresh();

			if (!notified && enablementRefreshResult.changed()) {
			broadcast(new PropertyEnablementEvent(this, PROP_ROLES, enablementRefreshResult.before(), enablementRefreshResult.after()));
	}
		}
	}
			else if (property == PROP_ROLE_NAMES) {
				// Same list steps as PROP_CONNECTED_NODES, bound to the role-names list binding.
				if (this.pRoleNames == null) {
					if (force) {
						this.pRoleNames = new ModelElementList<RoleName>(this, PROP_ROLE_NAMES);
						final ListBindingImpl binding = resource().binding(PROP_ROLE_NAMES);
						this.pRoleNames.init(binding);
						refreshPropertyEnablement(PROP_ROLE_NAMES);

						broadcast(new PropertyInitializationEvent(this, PROP_ROLE_NAMES));
					}
				}
				else {
			org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ROLE_NAMES);
			boolean notified = this.pRoleNames.refresh();

			if (!notified && enablementRefreshResult.changed()) {
			broadcast(new PropertyEnablementEvent(this, PROP_ROLE_NAMES, enablementRefreshResult.before(), enablementRefreshResult.after()));
	}
		}
	}
			else if (property == PROP_SCRIPTED_ASSIGNMENT) {
				// Same handle steps as the implied handles; this one is returned to callers as a
				// handle by getScriptedAssignment.
				if (this.pScriptedAssignment == null) {
					if (force) {
						this.pScriptedAssignment = new ModelElementHandle<Scriptable>(this, PROP_SCRIPTED_ASSIGNMENT);
						this.pScriptedAssignment.init();
					refreshPropertyEnablement(PROP_SCRIPTED_ASSIGNMENT);

						broadcast(new PropertyInitializationEvent(this, PROP_SCRIPTED_ASSIGNMENT));
					}
				}
				else {
			org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SCRIPTED_ASSIGNMENT);
			boolean notified = this.pScriptedAssignment.refresh();

			if (!notified && enablementRefreshResult.changed()) {
			broadcast(new PropertyEnablementEvent(this, PROP_SCRIPTED_ASSIGNMENT, enablementRefreshResult.before(), enablementRefreshResult.after()));
	}
		}
	}
			else if (property == PROP_USER) {
				if (this.pUser == null) {
					if (force) {
						this.pUser = new ModelElementHandle<User>(this, PROP_USER);
						this.pUser.init();
					refreshPropertyEnablement(PROP_USER);

						broadcast(new PropertyInitializationEvent(this, PROP_USER));
					}
				}
				else {
			org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_USER);
			boolean notified = this.pUser.refresh();

			if (!notified && enablementRefreshResult.changed()) {
			broadcast(new PropertyEnablementEvent(this, PROP_USER, enablementRefreshResult.before(), enablementRefreshResult.after()));
	}
		}
	}
			else if (property == PROP_USE_NODE_WIZARDS) {
				// Same value steps as PROP_ASSIGNMENT_TYPE; setUseNodeWizards relies on this
				// branch to reload the text it wrote.
				if (this.pUseNodeWizards == null && !force) {
					return;
				}

			Value<Boolean> oldValue = this.pUseNodeWizards;
			final String val = resource().binding(PROP_USE_NODE_WIZARDS).read();
			this.pUseNodeWizards = new Value<Boolean>(this, PROP_USE_NODE_WIZARDS, service(PROP_USE_NODE_WIZARDS, ValueNormalizationService.class).normalize(PROP_USE_NODE_WIZARDS.encodeKeywords(val)));
			this.pUseNodeWizards.init();
		org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_USE_NODE_WIZARDS);

			if (oldValue == null) {
				broadcast(new PropertyInitializationEvent(this, PROP_USE_NODE_WIZARDS));
			}
			else {
				if (this.pUseNodeWizards.equals(oldValue)) {
					this.pUseNodeWizards = oldValue;
				}
				else {
					if (!equal(this.pUseNodeWizards.getText(false), oldValue.getText(false)) || !equal(this.pUseNodeWizards.getDefaultText(), oldValue.getDefaultText())) {
						broadcast(new PropertyContentEvent(this, PROP_USE_NODE_WIZARDS));
					}
	
					if (!this.pUseNodeWizards.validation().equals(oldValue.validation())) {
						broadcast(new PropertyValidationEvent(this, PROP_USE_NODE_WIZARDS, oldValue.validation(), this.pUseNodeWizards.validation()));
					}
				}

				if (enablementRefreshResult.changed()) {
					broadcast(new PropertyEnablementEvent(this, PROP_USE_NODE_WIZARDS, enablementRefreshResult.before(), enablementRefreshResult.after()));
				}
			}
		}
			else if (property == PROP_WORKFLOW_DEFINITION) {
				// This is the last branch, and no final else calls the base class, so a property
				// that matches none of the branches is ignored.
				if (this.pWorkflowDefinition == null) {
					if (force) {
						this.pWorkflowDefinition = new ModelElementHandle<WorkflowDefinition>(this, PROP_WORKFLOW_DEFINITION);
						this.pWorkflowDefinition.init();
					refreshPropertyEnablement(PROP_WORKFLOW_DEFINITION);

						broadcast(new PropertyInitializationEvent(this, PROP_WORKFLOW_DEFINITION));
					}
				}
				else {
			org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_WORKFLOW_DEFINITION);
			boolean notified = this.pWorkflowDefinition.refresh();

			if (!notified && enablementRefreshResult.changed()) {
			broadcast(new PropertyEnablementEvent(this, PROP_WORKFLOW_DEFINITION, enablementRefreshResult.before(), enablementRefreshResult.after()));
	}
		}
	}
		}
	}

	/**
	 * Each known property goes to its getter, which loads it on demand; any other property goes to
	 * the base class. Results vary by kind: values and lists return the field, the implied handles
	 * and the new node return the element, and the scripted assignment, user and workflow
	 * definition return the handle.
	 */
	@Override
	public Object read(ModelProperty property) {
		// The identity comparisons below only match after refine maps the property to the form
		// used for this element.
		property = property.refine(this);

		if (property == PROP_ASSIGNMENT_TYPE) {
			return getAssignmentType();
		}
		else if (property == PROP_CONNECTED_NODES) {
			return getConnectedNodes();
		}
		else if (property == PROP_CURRENT_ASSIGNMENTS) {
			return getCurrentAssignments();
		}
		else if (property == PROP_DEFAULT_SCRIPT_LANGUAGE) {
			return getDefaultScriptLanguage();
		}
		else if (property == PROP_IMPLIED_ROLE) {
			return getImpliedRole();
		}
		else if (property == PROP_IMPLIED_SCRIPTABLE) {
			return getImpliedScriptable();
		}
		else if (property == PROP_IMPLIED_USER) {
			return getImpliedUser();
		}
		else if (property == PROP_NEW_NODE) {
			return getNewNode();
		}
		else if (property == PROP_RESOURCE_ACTIONS) {
			return getResourceActions();
		}
		else if (property == PROP_ROLES) {
			return getRoles();
		}
		else if (property == PROP_ROLE_NAMES) {
			return getRoleNames();
		}
		else if (property == PROP_SCRIPTED_ASSIGNMENT) {
			return getScriptedAssignment();
		}
		else if (property == PROP_USER) {
			return getUser();
		}
		else if (property == PROP_USE_NODE_WIZARDS) {
			return isUseNodeWizards();
		}
		else if (property == PROP_WORKFLOW_DEFINITION) {
			return getWorkflowDefinition();
		}

		return super.read(property);
	}

	/**
	 * Only the three writable value properties are handled here; any other value property,
	 * including PROP_CURRENT_ASSIGNMENTS, goes to the base class.
	 */
	@Override
	public void write(ValueProperty property, final Object value) {
		property = (ValueProperty) property.refine(this);

		if (property == PROP_ASSIGNMENT_TYPE) {
			// A null value is not an instance of String, so it takes the typed branch, whose null
			// check clears the value; an object that is neither a String nor an AssignmentType
			// fails the cast with ClassCastException.
			if (!(value instanceof String)) {
				setAssignmentType((AssignmentType) value);
			}
			else {
				setAssignmentType((String) value);
			}
		}
		else if (property == PROP_DEFAULT_SCRIPT_LANGUAGE) {
			// Same dispatch as above: text goes to the string setter, anything else is cast to
			// ScriptLanguageType.
			if (!(value instanceof String)) {
				setDefaultScriptLanguage((ScriptLanguageType) value);
			}
			else {
				setDefaultScriptLanguage((String) value);
			}
		}
		else if (property == PROP_USE_NODE_WIZARDS) {
			// Same dispatch: text goes to the string setter, anything else is cast to Boolean, and
			// null clears the value.
			if (!(value instanceof String)) {
				setUseNodeWizards((Boolean) value);
			}
			else {
				setUseNodeWizards((String) value);
			}
		}
		else {
			// Properties not handled here, including the read-only derived value, are left to the
			// base class.
			super.write(property, value);
		}
	}

}
