/*
 * Backs the metadata element of a workflow node: a child position element, a Boolean terminal flag
 * stored as text, and a list of transition metadata elements, each loaded from the resource
 * bindings on first use. Each accessor fills its cache through a forced refresh that ends in
 * refreshProperty, which compares old and new state to broadcast initialization, content,
 * validation and enablement events. The terminal flag can be set from text or from a Boolean, the
 * latter encoded to text first, and both paths write to the binding only on a real change.
 * Accessors and refreshProperty lock root().
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Position;
import com.liferay.studio.eclipse.kaleo.core.model.TransitionMetadata;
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
import org.eclipse.sapphire.services.ValueSerializationMasterService;

public final class WorkflowNodeMetadataImpl extends ModelElement
	implements WorkflowNodeMetadata {

	// ---- Implementation: Position ----------------------------------------

	private ModelElementHandle<Position> pPosition;

	public Position getPosition() {
		synchronized (root()) {
			if (pPosition == null) {
				refresh(PROP_POSITION, true);
			}

			// Unlike the node's metadata getter, this returns the child element itself rather than
			// its handle.
			return pPosition.element();
		}
	}

	/**
	 * Disposes the position child when the handle yields one, plus each element currently in the
	 * transitions list; properties never loaded are skipped.
	 */
	protected void disposeProperties() {
		if (pPosition != null) {
			final IModelElement position = pPosition.element(false);

			if (position != null) {
				position.dispose();
			}
		}

		if (pTransitionsMetadata != null) {
			for (final IModelElement element : pTransitionsMetadata) {
				element.dispose();
			}
		}
	}

	// ---- Implementation: Terminal ----------------------------------------

	private Value<Boolean> pTerminal;

	public Value<Boolean> isTerminal() {
		synchronized (root()) {
			if (pTerminal == null) {
				// pTerminal is assigned only in refreshProperty, so this forced refresh is what
				// makes the return non-null.
				refresh(PROP_TERMINAL, true);
			}

			return pTerminal;
		}
	}

	public void setTerminal(final String value) {
		synchronized (root()) {
			String newValue = value;

			// Empty text counts as absent, so "" and null follow the same path and lead to null
			// being written when a value is stored.
			if ((newValue != null) && newValue.equals("")) {
				newValue = null;
			}

			newValue = PROP_TERMINAL.decodeKeywords(newValue);
			newValue = service(
				PROP_TERMINAL, ValueNormalizationService.class).normalize(
				newValue);

			// Forcing the refresh first makes sure pTerminal is loaded and current; the comparison
			// is on text, so setting "true" when the stored text is "true" writes nothing and
			// fires no event.
			refresh(PROP_TERMINAL, true);

			if (!equal(pTerminal.getText(false), newValue)) {
				resource().binding(PROP_TERMINAL).write(newValue);
				refresh(PROP_TERMINAL, false);
			}
		}
	}

	/**
	 * A null Boolean passes through as null text; any other value is encoded to text by the
	 * property's serialization service and then follows the String path, including its change
	 * check.
	 */
	public void setTerminal(final Boolean value) {
		setTerminal(value != null ? service(
			PROP_TERMINAL, ValueSerializationMasterService.class).encode(value) : null);
	}

	// ---- Implementation: TransitionsMetadata -----------------------------

	private ModelElementList<TransitionMetadata> pTransitionsMetadata;

	public ModelElementList<TransitionMetadata> getTransitionsMetadata() {
		synchronized (root()) {
			if (pTransitionsMetadata == null) {
				refresh(PROP_TRANSITIONS_METADATA, true);
			}

			return pTransitionsMetadata;
		}
	}

	// ---- Constructors ----------------------------------------------------

	public WorkflowNodeMetadataImpl(
		final IModelParticle parent,
		final ModelProperty parentProperty, final Resource resource) {

		super(TYPE, parent, parentProperty, resource);
	}

	public WorkflowNodeMetadataImpl(final Resource resource) {
		super(TYPE, null, null, resource);
	}

	// ---- Logic -----------------------------------------------------------

	@Override
	protected void refreshProperty(ModelProperty property, final boolean force) {
		synchronized (root()) {
			property = property.refine(this);

			if (property == PROP_POSITION) {
				// Like the list, the position handle is created only under force; later refreshes
				// update the existing handle instead.
				if (pPosition == null) {
					if (force) {
						pPosition = new ModelElementHandle<Position>(
							this, PROP_POSITION);
						pPosition.init();

						refreshPropertyEnablement(PROP_POSITION);

						broadcast(new PropertyInitializationEvent(
							this, PROP_POSITION));
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_POSITION);
					final boolean notified = pPosition.refresh();

					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(
							this, PROP_POSITION,
							enablementRefreshResult.before(),
							enablementRefreshResult.after()));
					}
				}
			}
			else if (property == PROP_TERMINAL) {
				if ((pTerminal != null) || force) {
					// Same rebuild as a string property: binding text is encoded and normalized,
					// then wrapped in a new Value, and the old instance is kept when equal so
					// existing holders stay current.
					final Value<Boolean> oldValue = pTerminal;

					String val = resource().binding(PROP_TERMINAL).read();
					val = PROP_TERMINAL.encodeKeywords(val);
					val = service(
						PROP_TERMINAL, ValueNormalizationService.class).normalize(val);

					pTerminal = new Value<Boolean>(this, PROP_TERMINAL, val);
					pTerminal.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TERMINAL);

					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(
							this, PROP_TERMINAL));
					}
					else {
						if (pTerminal.equals(oldValue)) {
							pTerminal = oldValue;
						}
						else {
							if (!equal(
									pTerminal.getText(false), oldValue.getText(false)) ||
								!equal(
									pTerminal.getDefaultText(),
									oldValue.getDefaultText())) {

								broadcast(new PropertyContentEvent(this, PROP_TERMINAL));
							}

							if (!pTerminal.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(
									this, PROP_TERMINAL, oldValue.validation(),
									pTerminal.validation()));
							}
						}

						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(
								this, PROP_TERMINAL,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()));
						}
					}
				}
			}
			else if (property == PROP_TRANSITIONS_METADATA) {
				if (pTransitionsMetadata == null) {
					if (force) {
						// The list exists only after a forced refresh and is tied to its list
						// binding through init, so code reading pTransitionsMetadata directly must
						// handle null, as disposeProperties does.
						pTransitionsMetadata = new ModelElementList<TransitionMetadata>(
							this, PROP_TRANSITIONS_METADATA);

						final ListBindingImpl binding = resource().binding(
							PROP_TRANSITIONS_METADATA);

						pTransitionsMetadata.init(binding);

						refreshPropertyEnablement(PROP_TRANSITIONS_METADATA);

						broadcast(new PropertyInitializationEvent(
							this, PROP_TRANSITIONS_METADATA));
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TRANSITIONS_METADATA);
					// The list's own refresh result gates the enablement event: it fires only when
					// refresh returned false and enablement changed.
					final boolean notified = pTransitionsMetadata.refresh();

					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(
							this, PROP_TRANSITIONS_METADATA,
							enablementRefreshResult.before(),
							enablementRefreshResult.after()));
					}
				}
			}
		}
	}

	@Override
	public Object read(ModelProperty property) {
		// Property constants are matched by identity, so the argument is refined against this
		// element first; any other property goes to the superclass.
		property = property.refine(this);

		if (property == PROP_POSITION) {
			return getPosition();
		}
		if (property == PROP_TERMINAL) {
			return isTerminal();
		}
		if (property == PROP_TRANSITIONS_METADATA) {
			return getTransitionsMetadata();
		}

		return super.read(property);
	}

	@Override
	public void write(ValueProperty property, final Object value) {
		property = (ValueProperty) property.refine(this);

		if (property == PROP_TERMINAL) {
			// Any non-String value, including null, is cast to Boolean; a null then reaches
			// setTerminal(Boolean) and becomes null text.
			if (!(value instanceof String)) {
				setTerminal((Boolean) value);
			}
			else {
				setTerminal((String) value);
			}
		}
		else {
			super.write(property, value);
		}
	}

}
