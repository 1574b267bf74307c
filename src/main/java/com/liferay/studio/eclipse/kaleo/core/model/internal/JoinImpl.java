/*
 * Implements the Join workflow-node element over a Sapphire Resource with seven properties: four
 * child lists (actions, notifications, timers, transitions), one metadata element handle, and two
 * string values (description, name). Each getter loads its property lazily by calling refresh with
 * force true and caches the holder in a field. Each setter normalizes the text, writes it through
 * the resource binding, and then refreshes without force so that refreshProperty re-reads the
 * value and broadcasts events. The generic read and write methods route to these typed getters and
 * setters. All of this work runs under the monitor returned by root().
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.Join;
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

/**
 * Each property field stays null until its getter, or a forced refresh, first creates it; null
 * means "not loaded yet", not "empty", and every method below checks for that.
 */
public final class JoinImpl extends ModelElement implements Join {

	private ModelElementList<Action> pActions;
	private Value<String> pDescription;
	private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
	private Value<String> pName;
	private ModelElementList<ActionNotification> pNotifications;
	private ModelElementList<Timer> pTimers;
	private ModelElementList<Transition> pTransitions;

	/**
	 * Creates an element nested under a parent particle through the given property.
	 */
	public JoinImpl(IModelParticle parent, ModelProperty property, Resource resource) {
		super(TYPE, parent, property, resource);
	}

	/**
	 * Creates an element with no parent and no owning property, bound directly to the resource.
	 */
	public JoinImpl(Resource resource) {
		super(TYPE, null, null, resource);
	}

	public ModelElementList<Action> getActions() {
		// Getters, setters and refreshProperty all lock the object returned by root(), so elements
		// sharing a root never interleave loads, writes and event broadcasts.
		synchronized (root()) {
			if (this.pActions == null) {
				// Only a refresh with force true creates the list; refreshProperty does
				// nothing for a list that is still null when force is false.
				refresh(PROP_ACTIONS, true);
			}

			return this.pActions;
		}
	}

	@Override
	protected void disposeProperties() {
		// Disposal walks only properties that were loaded; null fields are skipped, so disposing
		// never forces a list or handle to load.
		if (this.pActions != null) {
			for (Iterator iterator = this.pActions.iterator(); iterator.hasNext();) {
				IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}

		if (this.pMetadata != null) {
			// A handle with no element yields null here, and that case is skipped rather than
			// disposed.
			IModelElement element = this.pMetadata.element(false);

			if (element != null) {
				element.dispose();
			}
		}

		if (this.pNotifications != null) {
			for (Iterator iterator = this.pNotifications.iterator(); iterator.hasNext();) {
				IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}

		if (this.pTimers != null) {
			for (Iterator iterator = this.pTimers.iterator(); iterator.hasNext();) {
				IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}

		if (this.pTransitions != null) {
			for (Iterator iterator = this.pTransitions.iterator(); iterator.hasNext();) {
				IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}
	}

	public Value<String> getDescription() {
		synchronized (root()) {
			if (this.pDescription == null) {
				refresh(PROP_DESCRIPTION, true);
			}

			return this.pDescription;
		}
	}

	public void setDescription(String text) {
		synchronized (root()) {
			// An empty string is treated as null, so setDescription("") and setDescription(null)
			// take the same path; if the stored text is already null, nothing is written.
			if (text != null && text.equals("")) {
				text = null;
			}

			// Keywords are decoded before normalizing. This is the reverse of refreshProperty,
			// which encodes keywords in the text it reads before normalizing it.
			text = PROP_DESCRIPTION.decodeKeywords(text);
			text = service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(text);
			// The forced refresh guarantees pDescription is non-null before getText is called on
			// the next line, even on a first call to the setter.
			refresh(PROP_DESCRIPTION, true);

			// Writing happens only when the text differs. For example, if the stored description
			// is "a" and "a" is set again, there is no write, no second refresh and no event.
			if (!equal(this.pDescription.getText(false), text)) {
				resource().binding(PROP_DESCRIPTION).write(text);
				// The value is loaded at this point, so even with force false the new text is
				// re-read and the content and validation events fire.
				refresh(PROP_DESCRIPTION, false);
			}
		}
	}

	public ModelElementHandle<WorkflowNodeMetadata> getMetadata() {
		synchronized (root()) {
			if (this.pMetadata == null) {
				refresh(PROP_METADATA, true);
			}

			return this.pMetadata;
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

	public void setName(String text) {
		synchronized (root()) {
			if (text != null && text.equals("")) {
				text = null;
			}

			// Same decode-then-normalize order as setDescription, and for the same pairing with
			// the read path in refreshProperty.
			text = PROP_NAME.decodeKeywords(text);
			text = service(PROP_NAME, ValueNormalizationService.class).normalize(text);
			// Forces the first load so that pName is non-null for the comparison below.
			refresh(PROP_NAME, true);

			if (!equal(this.pName.getText(false), text)) {
				resource().binding(PROP_NAME).write(text);
				refresh(PROP_NAME, false);
			}
		}
	}

	public ModelElementList<ActionNotification> getNotifications() {
		synchronized (root()) {
			if (this.pNotifications == null) {
				refresh(PROP_NOTIFICATIONS, true);
			}

			return this.pNotifications;
		}
	}

	public ModelElementList<Timer> getTimers() {
		synchronized (root()) {
			if (this.pTimers == null) {
				refresh(PROP_TIMERS, true);
			}

			return this.pTimers;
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

	@Override
	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			// Refining first lets the identity (==) checks below match this element's PROP_
			// constants.
			property = property.refine(this);

			if (property == PROP_ACTIONS) {
				if (this.pActions == null) {
					if (force) {
						// On first creation the list is bound to the resource's list binding; the
						// enablement result is ignored, because the initialization event that
						// follows announces the property anyway.
						this.pActions = new ModelElementList(this, PROP_ACTIONS);
						ListBindingImpl binding = resource().binding(PROP_ACTIONS);
						this.pActions.init(binding);
						refreshPropertyEnablement(PROP_ACTIONS);
						broadcast(new PropertyInitializationEvent(this, PROP_ACTIONS));
					}
				} else {
					// On later refreshes the list reports whether it broadcast anything itself. An
					// enablement event is sent only when it did not and enablement changed, so
					// listeners get at most one event from this branch.
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTIONS);
					boolean notified = this.pActions.refresh();

					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
			} else if (property == PROP_DESCRIPTION) {
				// With force false and no value loaded yet, nothing is read, so an unread
				// property stays unloaded.
				if (this.pDescription != null || force) {
					// The previous Value is kept so the freshly read one can be compared with it
					// to decide which events to fire.
					Value<String> oldValue = this.pDescription;
					String val = resource().binding(PROP_DESCRIPTION).read();
					this.pDescription = new Value(this, PROP_DESCRIPTION,
							service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
					this.pDescription.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);

					// On first load only an initialization event is sent, even if enablement
					// changed.
					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(this, PROP_DESCRIPTION));
					} else {
						// When the new Value equals the old one, the old instance is put back, so
						// existing references stay current and no content or validation event
						// fires.
						if (this.pDescription.equals(oldValue)) {
							this.pDescription = oldValue;
						} else {
							// A content event fires if either the stored text or the default text
							// differs; a change in validation alone fires only the validation
							// event below.
							if (!equal(this.pDescription.getText(false), oldValue.getText(false))
									|| !equal(this.pDescription.getDefaultText(), oldValue.getDefaultText())) {
								broadcast(new PropertyContentEvent(this, PROP_DESCRIPTION));
							}

							if (!this.pDescription.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(this, PROP_DESCRIPTION, oldValue.validation(),
										this.pDescription.validation()));
							}
						}

						// The enablement event is checked apart from value equality, so it can
						// fire even when the old instance was restored.
						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult
									.after()));
						}
					}
				}
			} else if (property == PROP_METADATA) {
				// As with the lists, the handle is created only when force is true.
				if (this.pMetadata == null) {
					if (force) {
						// The handle is initialized without a list binding, unlike the four list
						// properties.
						this.pMetadata = new ModelElementHandle(this, PROP_METADATA);
						this.pMetadata.init();
						refreshPropertyEnablement(PROP_METADATA);
						broadcast(new PropertyInitializationEvent(this, PROP_METADATA));
					}
				} else {
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_METADATA);
					boolean notified = this.pMetadata.refresh();

					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_METADATA, enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
			} else if (property == PROP_NAME) {
				// Same read, compare and broadcast sequence as the description branch, applied to
				// the name value.
				if (this.pName != null || force) {
					Value<String> oldValue = this.pName;
					String val = resource().binding(PROP_NAME).read();
					this.pName = new Value(this, PROP_NAME,
							service(PROP_NAME, ValueNormalizationService.class).normalize(PROP_NAME.encodeKeywords(val)));
					this.pName.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NAME);

					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(this, PROP_NAME));
					} else {
						if (this.pName.equals(oldValue)) {
							this.pName = oldValue;
						} else {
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
							broadcast(new PropertyEnablementEvent(this, PROP_NAME, enablementRefreshResult.before(), enablementRefreshResult.after()));
						}
					}
				}
			} else if (property == PROP_NOTIFICATIONS) {
				// Same lazy creation and notify-once refresh as the actions list, for
				// notifications.
				if (this.pNotifications == null) {
					if (force) {
						this.pNotifications = new ModelElementList(this, PROP_NOTIFICATIONS);
						ListBindingImpl binding = resource().binding(PROP_NOTIFICATIONS);
						this.pNotifications.init(binding);
						refreshPropertyEnablement(PROP_NOTIFICATIONS);
						broadcast(new PropertyInitializationEvent(this, PROP_NOTIFICATIONS));
					}
				} else {
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NOTIFICATIONS);
					boolean notified = this.pNotifications.refresh();

					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_NOTIFICATIONS, enablementRefreshResult.before(), enablementRefreshResult
								.after()));
					}
				}
			} else if (property == PROP_TIMERS) {
				// Same pattern as the actions list, for timers.
				if (this.pTimers == null) {
					if (force) {
						this.pTimers = new ModelElementList(this, PROP_TIMERS);
						ListBindingImpl binding = resource().binding(PROP_TIMERS);
						this.pTimers.init(binding);
						refreshPropertyEnablement(PROP_TIMERS);
						broadcast(new PropertyInitializationEvent(this, PROP_TIMERS));
					}
				} else {
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TIMERS);
					boolean notified = this.pTimers.refresh();

					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_TIMERS, enablementRefreshResult.before(), enablementRefreshResult.after()));
					}
				}
			} else if (property == PROP_TRANSITIONS) {
				// Same pattern as the actions list, for transitions.
				if (this.pTransitions == null) {
					if (force) {
						this.pTransitions = new ModelElementList(this, PROP_TRANSITIONS);
						ListBindingImpl binding = resource().binding(PROP_TRANSITIONS);
						this.pTransitions.init(binding);
						refreshPropertyEnablement(PROP_TRANSITIONS);
						broadcast(new PropertyInitializationEvent(this, PROP_TRANSITIONS));
					}
				} else {
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TRANSITIONS);
					boolean notified = this.pTransitions.refresh();

					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this, PROP_TRANSITIONS, enablementRefreshResult.before(), enablementRefreshResult
								.after()));
					}
				}
			}
		}

	}

	/**
	 * Generic reads go through the typed getters, so reading any of these seven properties loads
	 * it on demand; other properties are left to the superclass.
	 */
	public Object read(ModelProperty property) {
		property = property.refine(this);

		if (property == PROP_ACTIONS) {
			return getActions();
		}

		if (property == PROP_DESCRIPTION) {
			return getDescription();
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
	 * Only description and name are settable here, and the value is cast to String, so a
	 * non-String value throws ClassCastException; other value properties fall through to the
	 * superclass.
	 */
	@Override
	public void write(ValueProperty property, Object value) {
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
