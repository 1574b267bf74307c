/*
 * Backs a workflow node model element with three properties that load on first use: two string
 * values and one child-element handle, all tied to the element's resource bindings. Each getter
 * fills its cache field through a forced refresh that ends in refreshProperty. Each setter cleans
 * its input, refreshes, and writes to the binding only when the text differs, then refreshes again
 * so listeners see the change. refreshProperty rebuilds the cached state and compares old with new
 * to broadcast initialization, content, validation and enablement events. Accessors lock root(),
 * so one monitor guards the element tree, and read and write route generic property access to the
 * typed accessors.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNode;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.ValueNormalizationService;

public final class WorkflowNodeImpl extends ModelElement implements WorkflowNode {

	// ---- Implementation: Description -------------------------------------

	private Value<String> pDescription;

	public Value<String> getDescription() {
		synchronized (root()) {
			if (pDescription == null) {
				// The field is assigned only in refreshProperty, so this forced refresh is what
				// makes the returned value non-null.
				refresh(PROP_DESCRIPTION, true);
			}

			return pDescription;
		}
	}

	public void setDescription(final String value) {
		synchronized (root()) {
			String newValue = value;

			// Empty text is treated like absent text, so setDescription("") and
			// setDescription(null) reach the binding the same way.
			if ((newValue != null) && newValue.equals("")) {
				newValue = null;
			}

			newValue = PROP_DESCRIPTION.decodeKeywords(newValue);
			newValue = service(
				PROP_DESCRIPTION, ValueNormalizationService.class).normalize(
				newValue);

			// Forcing a refresh here makes sure pDescription exists and matches the binding before
			// the comparison below, even if nothing has read it yet.
			refresh(PROP_DESCRIPTION, true);

			// Writes only on a real change: if the stored text is "Approve" and the cleaned input
			// is "Approve", nothing is written and no event fires. The later unforced refresh
			// rebuilds the cache from the written text and broadcasts the resulting events.
			if (!equal(pDescription.getText(false), newValue)) {
				resource().binding(PROP_DESCRIPTION).write(newValue);
				refresh(PROP_DESCRIPTION, false);
			}
		}
	}

	// ---- Implementation: Metadata ----------------------------------------

	private ModelElementHandle<WorkflowNodeMetadata> pMetadata;

	public ModelElementHandle<WorkflowNodeMetadata> getMetadata() {
		synchronized (root()) {
			if (pMetadata == null) {
				refresh(PROP_METADATA, true);
			}

			return pMetadata;
		}
	}

	/**
	 * Disposes the metadata child only when a handle was created and element(false) returns an
	 * element; the two string values hold no children to dispose.
	 */
	protected void disposeProperties() {
		if (pMetadata != null) {
			final IModelElement metadata = pMetadata.element(false);

			if (metadata != null) {
				metadata.dispose();
			}
		}
	}

	// ---- Implementation: Name --------------------------------------------

	private Value<String> pName;

	public Value<String> getName() {
		synchronized (root()) {
			if (pName == null) {
				refresh(PROP_NAME, true);
			}

			return pName;
		}
	}

	public void setName(final String value) {
		synchronized (root()) {
			String newValue = value;

			if ((newValue != null) && newValue.equals("")) {
				newValue = null;
			}

			newValue = PROP_NAME.decodeKeywords(newValue);
			newValue = service(
				PROP_NAME, ValueNormalizationService.class).normalize(newValue);

			refresh(PROP_NAME, true);

			if (!equal(pName.getText(false), newValue)) {
				resource().binding(PROP_NAME).write(newValue);
				refresh(PROP_NAME, false);
			}
		}
	}

	// ---- Constructors ----------------------------------------------------

	public WorkflowNodeImpl(
		final IModelParticle parent,
		final ModelProperty parentProperty, final Resource resource) {

		super(TYPE, parent, parentProperty, resource);
	}

	public WorkflowNodeImpl(final Resource resource) {
		super(TYPE, null, null, resource);
	}

	// ---- Logic -----------------------------------------------------------

	@Override
	protected void refreshProperty(ModelProperty property, final boolean force) {
		synchronized (root()) {
			// Properties are compared by identity below, so the incoming property is refined
			// against this element first; a property matching no branch is ignored here.
			property = property.refine(this);

			if (property == PROP_DESCRIPTION) {
				// Without force, a property that was never loaded stays unloaded; only caches that
				// already exist are rebuilt.
				if ((pDescription != null) || force) {
					final Value<String> oldValue = pDescription;

					String val = resource().binding(PROP_DESCRIPTION).read();
					// Reading mirrors the setter in reverse: the setter decodes keywords before
					// writing, and here the raw binding text is encoded back before normalizing.
					val = PROP_DESCRIPTION.encodeKeywords(val);
					val = service(
						PROP_DESCRIPTION, ValueNormalizationService.class).normalize(val);

					pDescription = new Value<String>(this, PROP_DESCRIPTION, val);
					pDescription.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);

					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(
							this, PROP_DESCRIPTION));
					}
					else {
						// An equal rebuilt value is dropped in favour of the old instance, so
						// holders of the earlier Value object keep a current reference and no
						// content or validation event fires.
						if (pDescription.equals(oldValue)) {
							pDescription = oldValue;
						}
						else {
							// A content event fires when either the explicit text or the default
							// text changed; validation results are compared separately and can add
							// their own event.
							if (!equal(
									pDescription.getText(false), oldValue.getText(false)) ||
								!equal(
									pDescription.getDefaultText(),
									oldValue.getDefaultText())) {

								broadcast(new PropertyContentEvent(this, PROP_DESCRIPTION));
							}

							if (!pDescription.validation().equals(
									oldValue.validation())) {

								broadcast(new PropertyValidationEvent(
									this, PROP_DESCRIPTION,
									oldValue.validation(),
									pDescription.validation()));
							}
						}

						// Enablement is checked whether or not the value changed, so a change in
						// enablement alone still notifies listeners.
						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(
								this, PROP_DESCRIPTION,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()));
						}
					}
				}
			}
			else if (property == PROP_METADATA) {
				// The handle is created only on a forced refresh; an unforced refresh before first
				// access does nothing.
				if (pMetadata == null) {
					if (force) {
						pMetadata = new ModelElementHandle<WorkflowNodeMetadata>(
							this, PROP_METADATA);
						pMetadata.init();

						refreshPropertyEnablement(PROP_METADATA);

						broadcast(new PropertyInitializationEvent(
							this, PROP_METADATA));
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_METADATA);
					// The handle's refresh result gates the enablement event: it is broadcast only
					// when refresh returned false and enablement changed.
					final boolean notified = pMetadata.refresh();

					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(
							this, PROP_METADATA,
							enablementRefreshResult.before(),
							enablementRefreshResult.after()));
					}
				}
			}
			else if (property == PROP_NAME) {
				if ((pName != null) || force) {
					final Value<String> oldValue = pName;

					String val = resource().binding(PROP_NAME).read();
					val = PROP_NAME.encodeKeywords(val);
					val = service(
						PROP_NAME, ValueNormalizationService.class).normalize(val);

					pName = new Value<String>(this, PROP_NAME, val);
					pName.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NAME);

					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(this, PROP_NAME));
					}
					else {
						if (pName.equals(oldValue)) {
							pName = oldValue;
						}
						else {
							if (!equal(
									pName.getText(false), oldValue.getText(false)) ||
								!equal(
									pName.getDefaultText(),
									oldValue.getDefaultText())) {

								broadcast(new PropertyContentEvent(this, PROP_NAME));
							}

							if (!pName.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(
									this, PROP_NAME, oldValue.validation(),
									pName.validation()));
							}
						}

						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(
								this, PROP_NAME,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()));
						}
					}
				}
			}
		}
	}

	@Override
	public Object read(ModelProperty property) {
		// Same identity matching as refreshProperty; any other property falls through to the
		// superclass.
		property = property.refine(this);

		if (property == PROP_DESCRIPTION) {
			return getDescription();
		}
		if (property == PROP_METADATA) {
			return getMetadata();
		}
		if (property == PROP_NAME) {
			return getName();
		}

		return super.read(property);
	}

	@Override
	public void write(ValueProperty property, final Object value) {
		// Values are cast to String, so callers must pass text for these two properties; every
		// other property goes to the superclass.
		property = (ValueProperty) property.refine(this);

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
