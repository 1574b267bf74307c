/*
 * Implements a workflow task as a Sapphire model element with twelve properties: three string
 * values, three single-child handles and six child lists. Each getter builds its field on first
 * use by forcing a refresh, and refreshProperty, the only code here that assigns these fields,
 * creates or rebuilds the field and broadcasts initialization, content, validation and enablement
 * events. Name and description are read from and written to the resource binding, while current
 * assignments is computed by a DerivedValueService and has no setter. All getters, setters and
 * refreshes lock on root(), so one model tree shares a single lock, and read and write route
 * generic property access to the typed methods.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.ResourceAction;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.Scriptable;
import com.liferay.studio.eclipse.kaleo.core.model.Task;
import com.liferay.studio.eclipse.kaleo.core.model.TaskTimer;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
import com.liferay.studio.eclipse.kaleo.core.model.User;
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
import org.eclipse.sapphire.services.DerivedValueService;
import org.eclipse.sapphire.services.ValueNormalizationService;

/**
 * Child elements reached through the handle and list fields are disposed along with this element
 * by disposeProperties.
 */
public final class TaskImpl extends ModelElement implements Task {

	
	/**
	 * Creates an element nested under parent through parentProperty; the element type passed up is
	 * always TYPE, whichever constructor is used.
	 */
	public TaskImpl(IModelParticle parent, ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}
	
	
	/**
	 * Creates an element with no parent and no parent property, for use at the top of a tree read
	 * from resource.
	 */
	public TaskImpl(final Resource resource) {
		super(TYPE, null, null, resource);
	}
	
	
	/**
	 * Each cache stays null until a getter or a forced refresh builds it; a non-forced refresh
	 * leaves a null field alone, so properties nobody asked for are never loaded.
	 */
	private Value<String> pCurrentAssignments;
	private Value<String> pDescription;
	private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
	private Value<String> pName;
	private ModelElementList<ResourceAction> pResourceActions;
	private ModelElementList<Role> pRoles;
	private ModelElementHandle<Scriptable> pScriptedAssignment;
	private ModelElementList<Action> pTaskActions;
	private ModelElementList<ActionNotification> pTaskNotifications;
	private ModelElementList<TaskTimer> pTaskTimers;
	private ModelElementList<Transition> pTransitions;
	private ModelElementHandle<User> pUser;
	
	
	/**
	 * Lazily loads on first call: refresh with force set builds the derived value, and later calls
	 * return the cached Value until refreshProperty replaces it.
	 */
	public Value<String> getCurrentAssignments() {
		synchronized (root()) {
			if (this.pCurrentAssignments == null) {
				refresh(PROP_CURRENT_ASSIGNMENTS, true);
			}
			return this.pCurrentAssignments;
		}
	}
	

	/**
	 * Same lazy pattern as the other getters; when first loaded, the text comes from the resource
	 * binding.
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
	 * Turns value into the stored form, then writes it to the resource only when it differs from
	 * the text already held.
	 */
	public void setDescription(String value) {
		synchronized (root()) {
			// An empty string is treated as no value, so setDescription("") goes through the steps
			// below with null.
			if (value != null && value.equals("")) {
				value = null;
			}

			// Keywords are decoded before normalizing, the reverse of refreshProperty, which
			// encodes keywords read from the resource before normalizing them.
			value = PROP_DESCRIPTION.decodeKeywords(value);
			
			value = service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(value);

			// The forced refresh guarantees pDescription is non-null before getText is called on
			// it, even when no getter has run yet.
			refresh(PROP_DESCRIPTION, true);
			
			// Worked example: stored text "Review" and value "Approve" differ, so the binding is
			// written and the refresh with force off rebuilds the Value and broadcasts a content
			// event; setting "Review" again writes nothing and sends no event.
			if (!equal(this.pDescription.getText(false), value)) {
				resource().binding(PROP_DESCRIPTION).write(value);
				refresh(PROP_DESCRIPTION, false);
			}
		}
	}
	
	
	/**
	 * Returns the handle, not the child element; the handle is created on first call and kept from
	 * then on.
	 */
	public ModelElementHandle<WorkflowNodeMetadata> getMetadata() {
		synchronized (root()) {
			if (this.pMetadata == null) {
				refresh(PROP_METADATA, true);
			}
			return this.pMetadata;
		}
	}
	
	
	/**
	 * Disposes only children already materialized: null fields were never loaded and are skipped,
	 * so disposal never forces a load.
	 */
	protected void disposeProperties() {
		if (this.pMetadata != null) {
			// element is asked with false and may return null, which is checked before disposing.
			final IModelElement nested = this.pMetadata.element(false);
			
			if (nested != null) {
				nested.dispose();
			}
		}
		
		if (this.pResourceActions != null) {
			// Each list member is disposed in turn; the list object itself stays in the field.
			for (IModelElement element : this.pResourceActions) {
				element.dispose();
			}
		}
		
		if (this.pRoles != null) {
			for (IModelElement element : this.pRoles) {
				element.dispose();
			}
		}
		
		if (this.pScriptedAssignment != null) {
			final IModelElement nested = this.pScriptedAssignment.element(false);
			
			if (nested != null) {
				nested.dispose();
			}
		}
		
		if (this.pTaskActions != null) {
			for (IModelElement element : this.pTaskActions) {
				element.dispose();
			}
		}
		
		if (this.pTaskNotifications != null) {
			for (IModelElement element : this.pTaskNotifications) {
				element.dispose();
			}
		}
		
		if (this.pTaskTimers != null) {
			for (IModelElement element : this.pTaskTimers) {
				element.dispose();
			}
		}
		
		if (this.pTransitions != null) {
			for (IModelElement element : this.pTransitions) {
				element.dispose();
			}
		}
		
		if (this.pUser != null) {
			final IModelElement nested = this.pUser.element(false);
			
			if (nested != null) {
				nested.dispose();
			}
		}
	}

	
	public Value<String> getName() {
		synchronized (root()) {
			if (this.pName == null) {
				refresh(PROP_NAME, true);
			}
			return this.pName;
		}
	}
	
	
	/**
	 * Follows the same steps as setDescription against PROP_NAME: "" becomes null, keywords are
	 * decoded, the value is normalized, a forced refresh makes pName non-null, and the binding is
	 * written and re-read only when the text differs.
	 */
	public void setName(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}

			value = PROP_NAME.decodeKeywords(value);
			
			value = service(PROP_NAME, ValueNormalizationService.class).normalize(value);

			refresh(PROP_NAME, true);
			
			// Comparing first keeps an unchanged name from touching the resource or firing events;
			// for example, setting the text already stored writes nothing.
			if (!equal(this.pName.getText(false), value)) {
				resource().binding(PROP_NAME).write(value);
				refresh(PROP_NAME, false);
			}
		}
	}

	
	/**
	 * Lists, like handles, are created once and then updated in place by refreshProperty, so a
	 * caller may keep the returned list across refreshes.
	 */
	public ModelElementList<ResourceAction> getResourceActions() {
		synchronized (root()) {
			if (this.pResourceActions == null) {
				refresh(PROP_RESOURCE_ACTIONS, true);
			}
			return this.pResourceActions;
		}
	}
	
	
	public ModelElementList<Role> getRoles() {
		synchronized (root()) {
			if (this.pRoles == null) {
				refresh(PROP_ROLES, true);
			}
			return this.pRoles;
		}
	}
	
	
	/**
	 * Returns the handle for the scripted assignment; the handle exists after this call even when
	 * it holds no child element.
	 */
	public ModelElementHandle<Scriptable> getScriptedAssignment() {
		synchronized (root()) {
			if (this.pScriptedAssignment == null) {
				refresh(PROP_SCRIPTED_ASSIGNMENT, true);
			}
			return this.pScriptedAssignment;
		}
	}
	
	
	public ModelElementList<Action> getTaskActions() {
		synchronized (root()) {
			if (this.pTaskActions == null) {
				refresh(PROP_TASK_ACTIONS, true);
			}
			return this.pTaskActions;
		}
	}
	
	
	public ModelElementList<ActionNotification> getTaskNotifications() {
		synchronized (root()) {
			if (this.pTaskNotifications == null) {
				refresh(PROP_TASK_NOTIFICATIONS, true);
			}
			return this.pTaskNotifications;
		}
	}
	
	
	public ModelElementList<TaskTimer> getTaskTimers() {
		synchronized (root()) {
			if (this.pTaskTimers == null) {
				refresh(PROP_TASK_TIMERS, true);
			}
			return this.pTaskTimers;
		}
	}
	
	
	public ModelElementList<Transition> getTransitions() {
		synchronized (root()) {
			if (this.pTransitions == null) {
				refresh(PROP_TRANSITIONS, true);
			}
			return this.pTransitions;
		}
	}
	
	
	public ModelElementHandle<User> getUser() {
		synchronized (root()) {
			if (this.pUser == null) {
				refresh(PROP_USER, true);
			}
			return this.pUser;
		}
	}

	
	/**
	 * Central update path: for the given property it either builds the cache (force set and field
	 * null) or rebuilds or refreshes an existing one, then broadcasts only the events whose
	 * subject changed. With force off and the field null, nothing happens.
	 */
	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			// refine maps the property to its form for this element, so the identity comparisons
			// with the PROP_ constants below match.
			property = property.refine(this);
			
			if (property == PROP_CURRENT_ASSIGNMENTS) {
				if (this.pCurrentAssignments != null || force) {
					final Value<String> oldValue = this.pCurrentAssignments;
					// Current assignments is computed by the derived-value service, not read from
					// the resource, which is why it has no setter and write leaves it to the
					// superclass.
					final String val = service(PROP_CURRENT_ASSIGNMENTS, DerivedValueService.class).value();
					// The raw value has keywords encoded before normalization, the reverse of the
					// setters, which decode before normalizing.
					this.pCurrentAssignments = new Value<String>(this, PROP_CURRENT_ASSIGNMENTS, 
							service(PROP_CURRENT_ASSIGNMENTS, ValueNormalizationService.class)
								.normalize(PROP_CURRENT_ASSIGNMENTS.encodeKeywords(val)));
					this.pCurrentAssignments.init();
					
					// Enablement is recomputed on every rebuild, even when the value turns out
					// unchanged.
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_CURRENT_ASSIGNMENTS);
					
					// A first load sends only an initialization event; content, validation and
					// enablement events are reserved for changes to an existing value.
					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(this, PROP_CURRENT_ASSIGNMENTS));
					}
					else {
						// An equal rebuild puts the old instance back, so references held by
						// callers stay current and no content or validation event fires.
						if (this.pCurrentAssignments.equals(oldValue)) {
							this.pCurrentAssignments = oldValue;
						}
						else {
							// A content event needs a change in raw text or default text; a change
							// in validation alone sends only the validation event below.
							if (!equal(this.pCurrentAssignments.getText(false), oldValue.getText(false)) ||
									!equal(this.pCurrentAssignments.getDefaultText(), oldValue.getDefaultText())) {
								broadcast(new PropertyContentEvent(this, PROP_CURRENT_ASSIGNMENTS));
							}

							if (!this.pCurrentAssignments.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(this, PROP_CURRENT_ASSIGNMENTS, 
										oldValue.validation(), this.pCurrentAssignments.validation()));
							}
						}

						// Enablement changes are reported whether or not the value itself changed.
						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(this, PROP_CURRENT_ASSIGNMENTS, 
									enablementRefreshResult.before(), enablementRefreshResult.after()));
						}
					}
				}
			}
			else if (property == PROP_DESCRIPTION) {
				if (this.pDescription != null || force) {
					final Value<String> oldValue = this.pDescription;
					// Description is read from the resource binding on each refresh, so edits made
					// directly in the resource appear here on the next refresh.
					final String val = resource().binding(PROP_DESCRIPTION).read();
					this.pDescription = new Value<String>(this, PROP_DESCRIPTION, 
							service(PROP_DESCRIPTION, ValueNormalizationService.class)
								.normalize(PROP_DESCRIPTION.encodeKeywords(val)));
					this.pDescription.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);
					
					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(this, PROP_DESCRIPTION));
					}
					else {
						if (this.pDescription.equals(oldValue)) {
							this.pDescription = oldValue;
						}
						else {
							if (!equal(this.pDescription.getText(false), oldValue.getText(false)) ||
									!equal(this.pDescription.getDefaultText(), oldValue.getDefaultText())) {
								broadcast(new PropertyContentEvent(this, PROP_DESCRIPTION));
							}

							if (!this.pDescription.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(this, PROP_DESCRIPTION, 
										oldValue.validation(), this.pDescription.validation()));
							}
						}

						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(this, PROP_DESCRIPTION, 
									enablementRefreshResult.before(), enablementRefreshResult.after()));
						}
					}
				}
			}
			else if (property == PROP_METADATA) {
				// A handle is created only on a forced refresh and never replaced afterwards;
				// later refreshes update it in place.
				if (this.pMetadata == null) {
					if (force) {
						this.pMetadata = new ModelElementHandle<WorkflowNodeMetadata>(this, PROP_METADATA);
						this.pMetadata.init();
						
						refreshPropertyEnablement(PROP_METADATA);

						broadcast(new PropertyInitializationEvent(this, PROP_METADATA));
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_METADATA);
					// Enablement is refreshed before the handle; when the handle's own refresh
					// reports that it notified, the separate enablement event is skipped.
					final boolean notified = this.pMetadata.refresh();
					
					if (! notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_METADATA, 
								enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
			}
			else if (property == PROP_NAME) {
				if (this.pName != null || force) {
					final Value<String> oldValue = this.pName;
					final String val = resource().binding(PROP_NAME).read();
					this.pName = new Value<String>(this, PROP_NAME, 
							service(PROP_NAME, ValueNormalizationService.class)
								.normalize(PROP_NAME.encodeKeywords(val)));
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
							if (!equal(this.pName.getText(false), oldValue.getText(false)) ||
									!equal(this.pName.getDefaultText(), oldValue.getDefaultText())) {
								broadcast(new PropertyContentEvent(this, PROP_NAME));
							}

							if (!this.pName.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(this, PROP_NAME, 
										oldValue.validation(), this.pName.validation()));
							}
						}

						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(this, PROP_NAME, 
									enablementRefreshResult.before(), enablementRefreshResult.after()));
						}
					}
				}
			}
			else if (property == PROP_RESOURCE_ACTIONS) {
				// Same create-once rule as the handles; the six list properties differ only in
				// their element type and constant.
				if (this.pResourceActions == null) {
					if (force) {
						this.pResourceActions = new ModelElementList<ResourceAction>(this, PROP_RESOURCE_ACTIONS);
						
						// The list is initialized with the resource's list binding for this
						// property, which supplies its members.
						final ListBindingImpl binding = this.resource().binding(PROP_RESOURCE_ACTIONS);
						this.pResourceActions.init(binding);
						
						refreshPropertyEnablement(PROP_RESOURCE_ACTIONS);

						broadcast(new PropertyInitializationEvent(this, PROP_RESOURCE_ACTIONS));
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_RESOURCE_ACTIONS);
					final boolean notified = this.pResourceActions.refresh();
					
					if (! notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_RESOURCE_ACTIONS, 
								enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
			}
			else if (property == PROP_ROLES) {
				if (this.pRoles == null) {
					if (force) {
						this.pRoles = new ModelElementList<Role>(this, PROP_ROLES);
						
						final ListBindingImpl binding = this.resource().binding(PROP_ROLES);
						this.pRoles.init(binding);
						
						refreshPropertyEnablement(PROP_ROLES);

						broadcast(new PropertyInitializationEvent(this, PROP_ROLES));
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ROLES);
					final boolean notified = this.pRoles.refresh();
					
					if (! notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_ROLES, 
								enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
			}
			else if (property == PROP_SCRIPTED_ASSIGNMENT) {
				if (this.pScriptedAssignment == null) {
					if (force) {
						this.pScriptedAssignment = new ModelElementHandle<Scriptable>(this, PROP_SCRIPTED_ASSIGNMENT);
						this.pScriptedAssignment.init();
						
						refreshPropertyEnablement(PROP_SCRIPTED_ASSIGNMENT);

						broadcast(new PropertyInitializationEvent(this, PROP_SCRIPTED_ASSIGNMENT));
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SCRIPTED_ASSIGNMENT);
					final boolean notified = this.pScriptedAssignment.refresh();
					
					if (! notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_SCRIPTED_ASSIGNMENT, 
								enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
			}
			else if (property == PROP_TASK_ACTIONS) {
				if (this.pTaskActions == null) {
					if (force) {
						this.pTaskActions = new ModelElementList<Action>(this, PROP_TASK_ACTIONS);
						
						final ListBindingImpl binding = this.resource().binding(PROP_TASK_ACTIONS);
						this.pTaskActions.init(binding);
						
						refreshPropertyEnablement(PROP_TASK_ACTIONS);

						broadcast(new PropertyInitializationEvent(this, PROP_TASK_ACTIONS));
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TASK_ACTIONS);
					final boolean notified = this.pTaskActions.refresh();
					
					if (! notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_TASK_ACTIONS, 
								enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
			}
			else if (property == PROP_TASK_NOTIFICATIONS) {
				if (this.pTaskNotifications == null) {
					if (force) {
						this.pTaskNotifications = new ModelElementList<ActionNotification>(this, PROP_TASK_NOTIFICATIONS);
						
						final ListBindingImpl binding = this.resource().binding(PROP_TASK_NOTIFICATIONS);
						this.pTaskNotifications.init(binding);
						
						refreshPropertyEnablement(PROP_TASK_NOTIFICATIONS);

						broadcast(new PropertyInitializationEvent(this, PROP_TASK_NOTIFICATIONS));
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TASK_NOTIFICATIONS);
					final boolean notified = this.pTaskNotifications.refresh();
					
					if (! notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_TASK_NOTIFICATIONS, 
								enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
			}
			else if (property == PROP_TASK_TIMERS) {
				if (this.pTaskTimers == null) {
					if (force) {
						this.pTaskTimers = new ModelElementList<TaskTimer>(this, PROP_TASK_TIMERS);
						
						final ListBindingImpl binding = this.resource().binding(PROP_TASK_TIMERS);
						this.pTaskTimers.init(binding);
						
						refreshPropertyEnablement(PROP_TASK_TIMERS);

						broadcast(new PropertyInitializationEvent(this, PROP_TASK_TIMERS));
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TASK_TIMERS);
					final boolean notified = this.pTaskTimers.refresh();
					
					if (! notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_TASK_TIMERS, 
								enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
			}
			else if (property == PROP_TRANSITIONS) {
				if (this.pTransitions == null) {
					if (force) {
						this.pTransitions = new ModelElementList<Transition>(this, PROP_TRANSITIONS);
						
						final ListBindingImpl binding = this.resource().binding(PROP_TRANSITIONS);
						this.pTransitions.init(binding);
						
						refreshPropertyEnablement(PROP_TRANSITIONS);

						broadcast(new PropertyInitializationEvent(this, PROP_TRANSITIONS));
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TRANSITIONS);
					final boolean notified = this.pTransitions.refresh();
					
					if (! notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_TRANSITIONS, 
								enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
			}
			else if (property == PROP_USER) {
				if (this.pUser == null) {
					if (force) {
						// PROP_USER follows the same handle pattern as PROP_METADATA and
						// PROP_SCRIPTED_ASSIGNMENT.
						this.pUser = new ModelElementHandle<User>(this, PROP_USER);
						this.pUser.init();
						
						refreshPropertyEnablement(PROP_USER);

						broadcast(new PropertyInitializationEvent(this, PROP_USER));
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_USER);
					final boolean notified = this.pUser.refresh();
					
					if (! notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_USER, 
								enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
			}
		}
	}
	

	/**
	 * Generic read dispatch: each known property goes through its getter, so reading also loads
	 * it; unrecognized properties go to the superclass. Locking happens in the getters, not here.
	 */
	public Object read(ModelProperty property) {
		property = property.refine(this);
		
		if (property == PROP_CURRENT_ASSIGNMENTS) {
			return getCurrentAssignments();
		}
		else if (property == PROP_DESCRIPTION) {
			return getDescription();
		}
		else if (property == PROP_METADATA) {
			return getMetadata();
		}
		else if (property == PROP_NAME) {
			return getName();
		}
		else if (property == PROP_RESOURCE_ACTIONS) {
			return getResourceActions();
		}
		else if (property == PROP_ROLES) {
			return getRoles();
		}
		else if (property == PROP_SCRIPTED_ASSIGNMENT) {
			return getScriptedAssignment();
		}
		else if (property == PROP_TASK_ACTIONS) {
			return getTaskActions();
		}
		else if (property == PROP_TASK_NOTIFICATIONS) {
			return getTaskNotifications();
		}
		else if (property == PROP_TASK_TIMERS) {
			return getTaskTimers();
		}
		else if (property == PROP_TRANSITIONS) {
			return getTransitions();
		}
		else if (property == PROP_USER) {
			return getUser();
		}
		else {
			return super.read(property);
		}
	}
	

	public void write(ValueProperty property, Object value) {
		// refine returns a ModelProperty, hence the cast; a refined property that is not a
		// ValueProperty would throw ClassCastException.
		property = (ValueProperty) property.refine(this);
		
		// Only name and description are writable here; value must be a String or null, otherwise
		// the cast throws ClassCastException. Current assignments and every other property go to
		// super.write.
		if (property == PROP_DESCRIPTION) {
			setDescription((String) value);
		}
		else if (property == PROP_NAME) {
			setName((String) value);
		}
		else {
			super.write(property, value);
		}
	}
	
}
