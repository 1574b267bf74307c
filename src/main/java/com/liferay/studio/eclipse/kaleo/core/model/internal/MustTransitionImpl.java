/*
 * Keeps a Sapphire model element in step with its backing resource: two string values (description
 * and name), one metadata child handle and a list of transitions. Each property lives in a field
 * that stays null until first requested, when the getter calls refresh with force set;
 * refreshProperty is where a field is read from the resource binding, rebuilt and compared with
 * its previous state to decide which events to broadcast. Setters write through the binding only
 * when the normalized text differs, then refresh again. All of this runs while holding the monitor
 * of root().
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.MustTransition;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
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
import org.eclipse.sapphire.services.ValueNormalizationService;

/**
 * read and write give generic Sapphire property access, routing each known property to the typed
 * accessors below.
 */
public final class MustTransitionImpl extends ModelElement
	implements MustTransition {

	/**
	 * Creates an element attached under a parent particle through the given property.
	 */
	public MustTransitionImpl(
		IModelParticle parent, ModelProperty property, Resource resource) {

		super(TYPE, parent, property, resource);
	}

	/**
	 * Creates an element with no parent and no owning property, bound straight to the resource.
	 */
	public MustTransitionImpl(Resource resource) {
		super(TYPE, null, null, resource);
	}

	public Value<String> getDescription() {
		// Locking on root() rather than on this element makes every reader and writer that locks
		// on the same root wait for one another.
		synchronized (root()) {
			// Lazy creation: the forced refresh builds the Value, and any later call returns that
			// same cached instance.
			if (pDescription == null) {
				refresh(PROP_DESCRIPTION, true);
			}

			return pDescription;
		}
	}

	public void setDescription(String value) {
		synchronized (root()) {
			// An empty string is treated as unset, so setDescription("") when the resource has no
			// description compares null with null and writes nothing.
			if ((value != null) && value.equals("")) {
				value = null;
			}

			// The incoming text is decoded and normalized before it is compared, so formatting
			// alone does not trigger a write.
			value = PROP_DESCRIPTION.decodeKeywords(value);
			value = service(
				PROP_DESCRIPTION, ValueNormalizationService.class).normalize(
					value);

			// Refreshing first guarantees pDescription is built and matches the resource before
			// it is compared.
			refresh(PROP_DESCRIPTION, true);

			// Writing only on a real change avoids touching the resource and firing events when
			// the text is the same.
			if (!equal(pDescription.getText(false), value)) {
				resource().binding(PROP_DESCRIPTION).write(value);
				// A non-forced refresh is enough here because pDescription already exists; it
				// rebuilds the value and broadcasts what changed.
				refresh(PROP_DESCRIPTION, false);
			}
		}
	}

	public ModelElementHandle<WorkflowNodeMetadata> getMetadata() {
		synchronized (root()) {
			if (pMetadata == null) {
				refresh(PROP_METADATA, true);
			}

			return pMetadata;
		}
	}

	/**
	 * Only children that were actually created are disposed; the null checks cover properties that
	 * were never requested.
	 */
	protected void disposeProperties() {
		if (pMetadata != null) {
			// element(false) asks for the metadata child without requesting its creation, and a
			// null result is skipped.
			final IModelElement element = pMetadata.element(false);

			if (element != null) {
				element.dispose();
			}
		}

		if (pTransitions != null) {
			for (IModelElement element : pTransitions) {
				element.dispose();
			}
		}
	}

	public Value<String> getName() {
		synchronized (root()) {
			if (pName == null) {
				refresh(PROP_NAME, true);
			}

			return pName;
		}
	}

	public void setName(String value) {
		synchronized (root()) {
			if ((value != null) && value.equals("")) {
				value = null;
			}

			value = PROP_NAME.decodeKeywords(value);
			value = service(PROP_NAME, ValueNormalizationService.class).
				normalize(value);

			refresh(PROP_NAME, true);

			if (!equal(pName.getText(false), value)) {
				resource().binding(PROP_NAME).write(value);
				refresh(PROP_NAME, false);
			}
		}
	}

	public ModelElementList<Transition> getTransitions() {
		synchronized (root()) {
			if (pTransitions == null) {
				refresh(PROP_TRANSITIONS, true);
			}

			return pTransitions;
		}
	}

	/**
	 * One branch per property. Value properties are rebuilt from the binding, while the handle and
	 * the list are created once and refreshed in place on later calls.
	 */
	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			// refine gives the property as it applies to this element, so the identity comparisons
			// below match the PROP_ constants.
			property = property.refine(this);

			if (property == PROP_DESCRIPTION) {
				// Without force, a property that was never loaded stays unloaded, so a general
				// refresh does not create values nobody has read.
				if (pDescription != null || force) {
					Value<String> oldValue = pDescription;

					String val = resource().binding(PROP_DESCRIPTION).read();

					// The stored text is the keyword-encoded, normalized form of what the binding
					// returned.
					pDescription = new Value<String>(
						this, PROP_DESCRIPTION,
						service(
							PROP_DESCRIPTION,
							ValueNormalizationService.class).normalize(
								PROP_DESCRIPTION.encodeKeywords(val)));

					pDescription.init();

					EnablementRefreshResult enablementRefreshResult =
						refreshPropertyEnablement(PROP_DESCRIPTION);

					// The first build broadcasts only an initialization event, with no content,
					// validation or enablement events.
					if (oldValue == null) {
						broadcast(
							new PropertyInitializationEvent(
								this, PROP_DESCRIPTION));
					}
					else {
						// When the rebuilt value equals the old one, the old instance is kept so
						// callers holding it see no change and no content or validation event is
						// sent.
						if (pDescription.equals(oldValue)) {
							pDescription = oldValue;
						}
						else {
							// A content event is sent when either the text or the default text
							// differs, for example a text change from "a" to "b".
							if (!equal(
									pDescription.getText(false),
									oldValue.getText(false)) ||
								!equal(
									pDescription.getDefaultText(),
									oldValue.getDefaultText())) {

								broadcast(
									new PropertyContentEvent(
										this, PROP_DESCRIPTION));
							}

							if (!pDescription.validation().equals(
									oldValue.validation())) {

								broadcast(
									new PropertyValidationEvent(
										this, PROP_DESCRIPTION,
										oldValue.validation(),
										pDescription.validation()));
							}
						}

						// The enablement check runs whether or not the value changed.
						if (enablementRefreshResult.changed()) {
							broadcast(
								new PropertyEnablementEvent(
									this, PROP_DESCRIPTION,
									enablementRefreshResult.before(),
									enablementRefreshResult.after()));
						}
					}
				}
			}
			else if (property == PROP_METADATA) {
				// The handle is created only when forced; an unforced refresh of a missing handle
				// does nothing.
				if (pMetadata == null) {
					if (force) {
						pMetadata = new ModelElementHandle<WorkflowNodeMetadata>(
							this, PROP_METADATA);

						pMetadata.init();

						refreshPropertyEnablement(PROP_METADATA);

						broadcast(
							new PropertyInitializationEvent(
								this, PROP_METADATA));
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult =
						refreshPropertyEnablement(PROP_METADATA);

					// pMetadata.refresh() reports whether it broadcast. An enablement event is
					// sent only when it returned false and enablement changed.
					boolean notified = pMetadata.refresh();

					if (!notified && enablementRefreshResult.changed()) {
						broadcast(
							new PropertyEnablementEvent(
								this, PROP_METADATA,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()));
					}
				}
			}
			else if (property == PROP_NAME) {
				if (pName != null || force) {
					Value<String> oldValue = pName;

					String val = resource().binding(PROP_NAME).read();

					pName = new Value<String>(
						this, PROP_NAME,
						service(
							PROP_NAME, ValueNormalizationService.class).
								normalize(PROP_NAME.encodeKeywords(val)));

					pName.init();

					EnablementRefreshResult enablementRefreshResult =
						refreshPropertyEnablement(PROP_NAME);

					if (oldValue == null) {
						broadcast(
							new PropertyInitializationEvent(
								this, PROP_NAME));
					}
					else {
						if (pName.equals(oldValue)) {
							pName = oldValue;
						}
						else {
							if (!equal(
									pName.getText(false),
									oldValue.getText(false)) ||
								!equal(
									pName.getDefaultText(),
									oldValue.getDefaultText())) {

								broadcast(
									new PropertyContentEvent(this, PROP_NAME));
							}

							if (!pName.validation().equals(
									oldValue.validation())) {

								broadcast(
									new PropertyValidationEvent(
										this, PROP_NAME, oldValue.validation(),
										pName.validation()));
							}
						}

						if (enablementRefreshResult.changed()) {
							broadcast(
								new PropertyEnablementEvent(
									this, PROP_NAME,
									enablementRefreshResult.before(),
									enablementRefreshResult.after()));
						}
					}
				}
			}
			else if (property == PROP_TRANSITIONS) {
				if (pTransitions == null) {
					if (force) {
						// The list is initialized from the resource's list binding for
						// transitions; later refreshes reuse this list and call its refresh.
						pTransitions = new ModelElementList<Transition>(
							this, PROP_TRANSITIONS);

						ListBindingImpl binding =
							resource().binding(PROP_TRANSITIONS);

						pTransitions.init(binding);

						refreshPropertyEnablement(PROP_TRANSITIONS);

						broadcast(
							new PropertyInitializationEvent(
								this, PROP_TRANSITIONS));
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult =
						refreshPropertyEnablement(PROP_TRANSITIONS);

					// As with the metadata handle, enablement is broadcast here only when the list
					// refresh returned false.
					boolean notified = pTransitions.refresh();

					if (!notified && enablementRefreshResult.changed()) {
						broadcast(
							new PropertyEnablementEvent(
								this, PROP_TRANSITIONS,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()));
					}
				}
			}
		}
	}

	@Override
	public Object read(ModelProperty property) {
		property = property.refine(this);

		if (property == PROP_DESCRIPTION) {
			return getDescription();
		}
		else if (property == PROP_METADATA) {
			return getMetadata();
		}
		else if (property == PROP_NAME) {
			return getName();
		}
		else if (property == PROP_TRANSITIONS) {
			return getTransitions();
		}
		else {
			return super.read(property);
		}
	}

	@Override
	public void write(ValueProperty property, Object value) {
		// Only description and name are written here; any other value property is passed to the
		// superclass.
		property = (ValueProperty)property.refine(this);

		if (property == PROP_DESCRIPTION) {
			setDescription((String)value);
		}
		else if (property == PROP_NAME) {
			setName((String)value);
		}
		else {
			super.write(property, value);
		}
	}

	/**
	 * Null means not yet loaded. The getters and refreshProperty rely on this to tell a first
	 * build from a rebuild.
	 */
	private Value<String> pDescription;
	private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
	private Value<String> pName;
	private ModelElementList<Transition> pTransitions;

}
