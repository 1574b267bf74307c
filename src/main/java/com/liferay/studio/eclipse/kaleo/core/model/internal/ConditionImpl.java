/*
 * Implements a workflow condition node as a Sapphire model element with nine properties: four
 * string-backed values (description, name, script and script language), four element lists
 * (actions, notifications, timers and transitions) and one metadata handle. Each property's field
 * stays null until its getter calls refresh with force set to true, and refreshProperty is the
 * only place that assigns those fields. Setters clean up the incoming text and write it to the
 * resource binding only when it differs from the current text, then refresh again so listeners get
 * events. The generic read and write methods dispatch to these typed accessors, and all access
 * locks on the model root.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.Condition;
import com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType;
import com.liferay.studio.eclipse.kaleo.core.model.Timer;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;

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
 * Each getter and setter synchronizes on root(), so every element in one model tree shares a
 * single lock for lazy creation, writes and refreshes.
 */
public final class ConditionImpl extends ModelElement implements Condition {

	/**
	 * Constructor for an element nested under a parent particle through the given parent property.
	 */
	public ConditionImpl(IModelParticle parent, ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	/**
	 * Constructor for a root element; it passes null as both the parent and the parent property.
	 */
	public ConditionImpl(Resource resource) {
		super(TYPE, null, null, resource);
	}

	// *** Actions ***

	private ModelElementList<Action> pActions;

	/**
	 * The first call forces the list to be built from its binding; later calls return the same
	 * instance.
	 */
	public ModelElementList<Action> getActions() {
		synchronized (root()) {
			if (this.pActions == null) {
				refresh(PROP_ACTIONS, true);
			}
			return this.pActions;
		}
	}

	@Override
	protected void disposeProperties() {
		// Only children of properties that have already been created are disposed; fields still
		// null were never loaded and are skipped, so disposal never forces a property to load.
		IModelElement element = null;

		if (pActions != null) {
			for (Iterator actionsIterator = pActions.iterator();actionsIterator.hasNext();) {
				element = (IModelElement) actionsIterator.next();
				element.dispose();
			}
		}

		if (pMetadata != null) {
			// The handle is queried with false, and only a non-null element is disposed, so an
			// empty metadata slot is left alone.
			element = pMetadata.element(false);

			if (element != null) {
				element.dispose();
			}
		}

		if (pNotifications != null) {
			for (Iterator notificationsIterator = pNotifications.iterator();notificationsIterator.hasNext();) {
				element = (IModelElement) notificationsIterator.next();
				element.dispose();
			}
		}

		if (pTimers != null) {
			for (Iterator timersIterator = pTimers.iterator();timersIterator.hasNext();) {
				element = (IModelElement) timersIterator.next();
				element.dispose();
			}
		}

		if (pTransitions != null) {
			for (Iterator transitionsIterator = pTransitions.iterator();transitionsIterator.hasNext();) {
				element = (IModelElement) transitionsIterator.next();
				element.dispose();
			}
		}
	}

	// *** Description ***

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
	 * An empty string is turned into null, so "" and null both clear the property. The text is
	 * then keyword-decoded and normalized, and it is written only if it differs from the current
	 * text. For example, with the current text "a", setDescription("") becomes null, compares
	 * unequal to "a", and writes null.
	 */
	public void setDescription(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_DESCRIPTION.decodeKeywords(value);
			value = service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(value);
			// The forced refresh ensures pDescription is non-null before getText is called on it;
			// without it, a setter called before any getter would dereference a null field.
			refresh(PROP_DESCRIPTION, true);
			if (!equal(this.pDescription.getText(false), value)) {
				// Skipping the write when the text is unchanged avoids rewriting the resource and
				// sending events for no-op sets.
				resource().binding(PROP_DESCRIPTION).write(value);
				// The non-forced refresh re-reads the binding just written, rebuilds the Value,
				// and broadcasts content, validation or enablement events as needed.
				refresh(PROP_DESCRIPTION, false);
			}
		}
	}

	// *** Metadata ***

	private ModelElementHandle<WorkflowNodeMetadata> pMetadata;

	public ModelElementHandle<WorkflowNodeMetadata> getMetadata() {
		synchronized (root()) {
			if (this.pMetadata == null) {
				refresh(PROP_METADATA, true);
			}
			return this.pMetadata;
		}
	}

	// *** Name ***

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
	 * Uses the same normalize, compare, write and refresh sequence as setDescription, applied to
	 * the name property.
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
				resource().binding(PROP_NAME).write(value);
				refresh(PROP_NAME, false);
			}
		}
	}

	// *** Notifications ***

	private ModelElementList<ActionNotification> pNotifications;

	public ModelElementList<ActionNotification> getNotifications() {
		synchronized (root()) {
			if (this.pNotifications == null) {
				refresh(PROP_NOTIFICATIONS, true);
			}
			return this.pNotifications;
		}
	}

	// *** Script ***

	private Value<String> pScript;

	public Value<String> getScript() {
		synchronized (root()) {
			if (this.pScript == null) {
				refresh(PROP_SCRIPT, true);
			}
			return this.pScript;
		}
	}

	/**
	 * Uses the same normalize, compare, write and refresh sequence as setDescription, applied to
	 * the script property.
	 */
	public void setScript(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_SCRIPT.decodeKeywords(value);
			value = service(PROP_SCRIPT, ValueNormalizationService.class).normalize(value);
			refresh(PROP_SCRIPT, true);
			if (!equal(this.pScript.getText(false), value)) {
				resource().binding(PROP_SCRIPT).write(value);
				refresh(PROP_SCRIPT, false);
			}
		}
	}

	// *** ScriptLanguage ***

	private Value<ScriptLanguageType> pScriptLanguage;

	public Value<ScriptLanguageType> getScriptLanguage() {
		synchronized (root()) {
			if (this.pScriptLanguage == null) {
				refresh(PROP_SCRIPT_LANGUAGE, true);
			}
			return this.pScriptLanguage;
		}
	}

	/**
	 * The string form of the script language setter, which follows the setDescription sequence.
	 * The stored text is what the typed Value is later built from.
	 */
	public void setScriptLanguage(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_SCRIPT_LANGUAGE.decodeKeywords(value);
			value = service(PROP_SCRIPT_LANGUAGE, ValueNormalizationService.class).normalize(value);
			refresh(PROP_SCRIPT_LANGUAGE, true);
			if (!equal(this.pScriptLanguage.getText(false), value)) {
				resource().binding(PROP_SCRIPT_LANGUAGE).write(value);
				refresh(PROP_SCRIPT_LANGUAGE, false);
			}
		}
	}

	public void setScriptLanguage(ScriptLanguageType value) {
		// The enum is encoded to its string form by the property's serialization service before
		// reuse of the string setter; a null enum passes null, which clears the property.
		setScriptLanguage(value != null ? service(PROP_SCRIPT_LANGUAGE, ValueSerializationMasterService.class).encode(value) : null);
	}

	// *** Timers ***

	private ModelElementList<Timer> pTimers;

	public ModelElementList<Timer> getTimers() {
		synchronized (root()) {
			if (this.pTimers == null) {
				refresh(PROP_TIMERS, true);
			}
			return this.pTimers;
		}
	}

	// *** Transitions ***

	private ModelElementList<Transition> pTransitions;

	public ModelElementList<Transition> getTransitions() {
		synchronized (root()) {
			if (this.pTransitions == null) {
				refresh(PROP_TRANSITIONS, true);
			}
			return this.pTransitions;
		}
	}

	@Override
	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			ModelElement.EnablementRefreshResult enablementRefreshResult = null;
			boolean notified = false;
			// Refining first lets the identity comparisons below match the property constants for
			// this element; a property matching none of them falls through and nothing happens.
			property = property.refine(this);

			// List properties are created only when forced, so a non-forced refresh of a list
			// nobody has read is a no-op and keeps loading lazy.
			if (property == PROP_ACTIONS) {
				if (this.pActions == null) {
					if (force) {
						this.pActions = new ModelElementList(this, PROP_ACTIONS);
						ListBindingImpl binding = resource().binding(PROP_ACTIONS);
						this.pActions.init(binding);
						refreshPropertyEnablement(PROP_ACTIONS);
						broadcast(new PropertyInitializationEvent(this, PROP_ACTIONS));
					}
				}
				else {
					// Enablement is recomputed before the list refresh. A separate enablement
					// event is sent only when the list's own refresh returned false, so one
					// refresh does not produce two notifications.
					enablementRefreshResult = refreshPropertyEnablement(PROP_ACTIONS);
					notified = this.pActions.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
				return;
			}

			// A value property is rebuilt whenever it already exists or the refresh is forced. The
			// raw binding text is keyword-encoded and then normalized, which mirrors the
			// decode-then-normalize order in the setter.
			if (property == PROP_DESCRIPTION) {
				if (this.pDescription != null || force) {
					Value<String> oldValue = this.pDescription;
					String val = resource().binding(PROP_DESCRIPTION).read();
					this.pDescription = new Value(
						this,
						PROP_DESCRIPTION,
						service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(val))
					);
					this.pDescription.init();
					enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);
			
					// The first build sends only an initialization event; content, validation and
					// enablement comparisons need an old value.
					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(this, PROP_DESCRIPTION));
					}
					else {
						// When the rebuilt Value equals the old one, the old instance is kept, so
						// callers holding it still see the current object.
						if (this.pDescription.equals(oldValue)) {
							this.pDescription = oldValue;
						}
						else {
							// A content event is sent when either the actual text or the default
							// text changed; for example, going from "x" to "y" sends one, while a
							// change only in validation does not.
							if (!equal(this.pDescription.getText(false), oldValue.getText(false)) || !equal(this.pDescription.getDefaultText(), oldValue.getDefaultText())) {
								broadcast(new PropertyContentEvent(this, PROP_DESCRIPTION));
							}
							// Validation is compared separately, so a value whose text is
							// unchanged but whose validation result moved still notifies
							// listeners.
							if (!this.pDescription.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(this, PROP_DESCRIPTION, oldValue.validation(), this.pDescription.validation()));
							}
						}
						// The enablement check sits outside the equality branch, so an enablement
						// change is broadcast even when the value itself is unchanged.
						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after()));
						}
					}
				}
				return;
			}

			// The metadata handle follows the list pattern: it is created only when forced, and
			// refreshed and checked for enablement afterwards. Unlike the lists, init is called
			// with no binding argument.
			if (property == PROP_METADATA) {
				if (this.pMetadata == null) {
					if (force) {
						this.pMetadata = new ModelElementHandle(this, PROP_METADATA);
						this.pMetadata.init();
						refreshPropertyEnablement(PROP_METADATA);
						broadcast(new PropertyInitializationEvent(this, PROP_METADATA));
					}
				}
				else {
					enablementRefreshResult = refreshPropertyEnablement(PROP_METADATA);
					notified = this.pMetadata.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_METADATA, enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
				return;
			}

			// The name branch uses the same rebuild and event rules as the description branch.
			if (property == PROP_NAME) {
				if (this.pName != null || force) {
					Value<String> oldValue = this.pName;
					String val = resource().binding(PROP_NAME).read();
					this.pName = new Value(
						this,
						PROP_NAME,
						service(PROP_NAME, ValueNormalizationService.class).normalize(PROP_NAME.encodeKeywords(val))
					);
					this.pName.init();
					enablementRefreshResult = refreshPropertyEnablement(PROP_NAME);
			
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
				return;
			}

			// The notifications branch follows the same lazy list rules as the actions branch.
			if (property == PROP_NOTIFICATIONS) {
				if (this.pNotifications == null) {
					if (force) {
						this.pNotifications = new ModelElementList(this, PROP_NOTIFICATIONS);
						ListBindingImpl binding = resource().binding(PROP_NOTIFICATIONS);
						this.pNotifications.init(binding);
						refreshPropertyEnablement(PROP_NOTIFICATIONS);
						broadcast(new PropertyInitializationEvent(this, PROP_NOTIFICATIONS));
					}
				}
				else {
					enablementRefreshResult = refreshPropertyEnablement(PROP_NOTIFICATIONS);
					notified = this.pNotifications.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_NOTIFICATIONS, enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
				return;
			}

			// The script branch uses the same rebuild and event rules as the description branch.
			if (property == PROP_SCRIPT) {
				if (this.pScript != null || force) {
					Value<String> oldValue = this.pScript;
					String val = resource().binding(PROP_SCRIPT).read();
					this.pScript = new Value(
						this,
						PROP_SCRIPT,
						service(PROP_SCRIPT, ValueNormalizationService.class).normalize(PROP_SCRIPT.encodeKeywords(val))
					);
					this.pScript.init();
					enablementRefreshResult = refreshPropertyEnablement(PROP_SCRIPT);
			
					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(this, PROP_SCRIPT));
					}
					else {
						if (this.pScript.equals(oldValue)) {
							this.pScript = oldValue;
						}
						else {
							if (!equal(this.pScript.getText(false), oldValue.getText(false)) || !equal(this.pScript.getDefaultText(), oldValue.getDefaultText())) {
								broadcast(new PropertyContentEvent(this, PROP_SCRIPT));
							}
							if (!this.pScript.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(this, PROP_SCRIPT, oldValue.validation(), this.pScript.validation()));
							}
						}
						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(this, PROP_SCRIPT, enablementRefreshResult.before(), enablementRefreshResult.after()));
						}
					}
				}
				return;
			}

			// The stored value is built from the normalized string; the old and new Value are
			// still compared the same way as the plain string values.
			if (property == PROP_SCRIPT_LANGUAGE) {
				if (this.pScriptLanguage != null || force) {
					Value<ScriptLanguageType> oldValue = this.pScriptLanguage;
					String val = resource().binding(PROP_SCRIPT_LANGUAGE).read();
					this.pScriptLanguage = new Value(
						this,
						PROP_SCRIPT_LANGUAGE,
						service(PROP_SCRIPT_LANGUAGE, ValueNormalizationService.class).normalize(PROP_SCRIPT_LANGUAGE.encodeKeywords(val))
					);
					this.pScriptLanguage.init();
					enablementRefreshResult = refreshPropertyEnablement(PROP_SCRIPT_LANGUAGE);
			
					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(this, PROP_SCRIPT_LANGUAGE));
					}
					else {
						if (this.pScriptLanguage.equals(oldValue)) {
							this.pScriptLanguage = oldValue;
						}
						else {
							if (!equal(this.pScriptLanguage.getText(false), oldValue.getText(false)) || !equal(this.pScriptLanguage.getDefaultText(), oldValue.getDefaultText())) {
								broadcast(new PropertyContentEvent(this, PROP_SCRIPT_LANGUAGE));
							}
							if (!this.pScriptLanguage.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(this, PROP_SCRIPT_LANGUAGE, oldValue.validation(), this.pScriptLanguage.validation()));
							}
						}
						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(this, PROP_SCRIPT_LANGUAGE, enablementRefreshResult.before(), enablementRefreshResult.after()));
						}
					}
				}
				return;
			}

			// The timers branch follows the same lazy list rules as the actions branch.
			if (property == PROP_TIMERS) {
				if (this.pTimers == null) {
					if (force) {
						this.pTimers = new ModelElementList(this, PROP_TIMERS);
						ListBindingImpl binding = resource().binding(PROP_TIMERS);
						this.pTimers.init(binding);
						refreshPropertyEnablement(PROP_TIMERS);
						broadcast(new PropertyInitializationEvent(this, PROP_TIMERS));
					}
				}
				else {
					enablementRefreshResult = refreshPropertyEnablement(PROP_TIMERS);
					notified = this.pTimers.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_TIMERS, enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
				return;
			}

			// The transitions branch follows the same lazy list rules as the actions branch.
			if (property == PROP_TRANSITIONS) {
				if (this.pTransitions == null) {
					if (force) {
						this.pTransitions = new ModelElementList(this, PROP_TRANSITIONS);
						ListBindingImpl binding = resource().binding(PROP_TRANSITIONS);
						this.pTransitions.init(binding);
						refreshPropertyEnablement(PROP_TRANSITIONS);
						broadcast(new PropertyInitializationEvent(this, PROP_TRANSITIONS));
					}
				}
				else {
					enablementRefreshResult = refreshPropertyEnablement(PROP_TRANSITIONS);
					notified = this.pTransitions.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_TRANSITIONS, enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
				return;
			}

		}
	}

	@Override
	public Object read(ModelProperty property) {
		// Generic reads go through the typed getters, so reading a property this way also triggers
		// its lazy creation; unmatched properties are passed to the superclass.
		property = property.refine(this);
		if (property == PROP_ACTIONS) return getActions();
		if (property == PROP_DESCRIPTION) return getDescription();
		if (property == PROP_METADATA) return getMetadata();
		if (property == PROP_NAME) return getName();
		if (property == PROP_NOTIFICATIONS) return getNotifications();
		if (property == PROP_SCRIPT) return getScript();
		if (property == PROP_SCRIPT_LANGUAGE) return getScriptLanguage();
		if (property == PROP_TIMERS) return getTimers();
		if (property == PROP_TRANSITIONS) return getTransitions();
		return super.read(property);
	}

	@Override
	public void write(ValueProperty property, Object value) {
		// Only value properties can be written here; lists and the metadata handle have no branch
		// and go to the superclass.
		property = (ValueProperty) property.refine(this);
		if (property == PROP_DESCRIPTION) { setDescription((String) value); return; }
		if (property == PROP_NAME) { setName((String) value); return; }
		if (property == PROP_SCRIPT) { setScript((String) value); return; }
		// A String is routed to the string setter, and anything else is cast to the enum. A null
		// value is not an instance of String, so it takes the enum path, which passes null on and
		// clears the property.
		if (property == PROP_SCRIPT_LANGUAGE) { if (!(value instanceof String)) setScriptLanguage((ScriptLanguageType) value); else setScriptLanguage((String) value); return; }
		// Properties not declared by this element are handled by the superclass.
		super.write(property, value);
	}
}
