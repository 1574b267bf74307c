/*
 * Backs a new-node operation with four lazily built properties: a list of connected nodes, a
 * handle to the new node, a Boolean node-wizards flag and a handle to the workflow definition.
 * Each getter locks on the model root. When the field is still null, the getter refreshes with
 * force on, and refreshProperty then creates the field, binds it to the resource and broadcasts an
 * initialization event. Later refreshes compare old and new state and send content, validation or
 * enablement events only on change. Generic read and write route to these accessors by refined
 * property, and execute delegates to DefaultOpMethods under the same lock.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.CanTransition;
import com.liferay.studio.eclipse.kaleo.core.model.Node;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;
import com.liferay.studio.eclipse.kaleo.core.op.NewNodeOp;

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
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;

@SuppressWarnings("restriction")
public final class NewNodeOpImpl extends ModelElement implements NewNodeOp {

	/**
	 * Builds an operation nested under a parent element and property.
	 */
	public NewNodeOpImpl(
		IModelParticle parent, ModelProperty parentProperty,
		Resource resource) {

		super(TYPE, parent, parentProperty, resource);
	}

	/**
	 * Builds a root operation with no parent.
	 */
	public NewNodeOpImpl(Resource resource) {
		super(TYPE, null, null, resource);
	}

	/**
	 * Returns the same list object on every call once it exists. The root lock keeps its creation
	 * from interleaving with refreshes or setters on the same model.
	 */
	public ModelElementList<Node> getConnectedNodes() {
		synchronized (root()) {
			if (pConnectedNodes == null) {
				refresh(PROP_CONNECTED_NODES, true);
			}

			return pConnectedNodes;
		}
	}

	/**
	 * A field that was never initialized is still null and is skipped. A handle is disposed only
	 * when element(false) returns an element, so handles with no element are passed over.
	 */
	protected void disposeProperties() {
		if (pConnectedNodes != null) {
			for (Iterator iterator = pConnectedNodes.iterator();
				iterator.hasNext();) {

				IModelElement element = (IModelElement)iterator.next();
				element.dispose();
			}
		}

		if (pNewNode != null) {
			IModelElement element = pNewNode.element(false);

			if (element != null) {
				element.dispose();
			}
		}

		if (pWorkflowDefinition != null) {
			IModelElement element = pWorkflowDefinition.element(false);

			if (element != null) {
				element.dispose();
			}
		}
	}

	/**
	 * Unlike the other getters, this returns the element inside the handle rather than the handle
	 * itself.
	 */
	public CanTransition getNewNode() {
		synchronized (root()) {
			if (pNewNode == null) {
				refresh(PROP_NEW_NODE, true);
			}

			return pNewNode.element();
		}
	}

	public Value<Boolean> isUseNodeWizards() {
		synchronized (root()) {
			if (pUseNodeWizards == null) {
				refresh(PROP_USE_NODE_WIZARDS, true);
			}

			return pUseNodeWizards;
		}
	}

	/**
	 * An empty string is turned into null before decoding and normalizing. Passing "" therefore
	 * behaves exactly like passing null, and nothing is written when the normalized text matches
	 * what is stored.
	 */
	public void setUseNodeWizards(String newValue) {
		synchronized (root()) {
			if ((newValue != null) && newValue.equals("")) {
				newValue = null;
			}

			newValue = PROP_USE_NODE_WIZARDS.decodeKeywords(newValue);

			newValue =
				service(
					PROP_USE_NODE_WIZARDS, ValueNormalizationService.class).
						normalize(newValue);

			// Refreshing with force on makes sure pUseNodeWizards exists before its old text
			// is read below.
			refresh(PROP_USE_NODE_WIZARDS, true);

			String oldValue = pUseNodeWizards.getText(false);

			// The binding is written only when the normalized text differs. The refresh that
			// follows reads the text back into a new Value and sends any change events.
			if (!equal(oldValue, newValue)) {
				resource().binding(PROP_USE_NODE_WIZARDS).write(newValue);
				refresh(PROP_USE_NODE_WIZARDS, false);
			}
		}
	}

	/**
	 * Converts a Boolean to text through the serialization service and reuses the String setter. A
	 * null argument stays null.
	 */
	public void setUseNodeWizards(Boolean newValue) {
		setUseNodeWizards(
			newValue != null ?
				service(
					PROP_USE_NODE_WIZARDS,
					ValueSerializationMasterService.class).encode(newValue) :
				null);
	}

	public ModelElementHandle<WorkflowDefinition> getWorkflowDefinition() {
		synchronized (root()) {
			if (pWorkflowDefinition == null) {
				refresh(PROP_WORKFLOW_DEFINITION, true);
			}

			return pWorkflowDefinition;
		}
	}

	/**
	 * Holding the root lock means property access from other threads waits until the operation
	 * returns.
	 */
	public Status execute(ProgressMonitor progress) {
		synchronized (root()) {
			return DefaultOpMethods.execute(this, progress);
		}
	}

	/**
	 * The force flag matters only while a property's field is still null. When it is false, an
	 * uninitialized property stays uninitialized. When it is true, the property is created and an
	 * initialization event is sent.
	 */
	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			// The property is refined to this element's own property object, so the identity
			// comparisons below can match the constants.
			property = property.refine(this);

			if (property == PROP_CONNECTED_NODES) {
				if (pConnectedNodes == null) {
					if (force) {
						pConnectedNodes =
							new ModelElementList(
								this, PROP_CONNECTED_NODES);

						ListBindingImpl binding =
							resource().binding(PROP_CONNECTED_NODES);

						// The list is bound to the resource before enablement is computed and the
						// initialization event is sent, so listeners see a ready list.
						pConnectedNodes.init(binding);
						refreshPropertyEnablement(PROP_CONNECTED_NODES);
						broadcast(
							new PropertyInitializationEvent(
								this, PROP_CONNECTED_NODES));
					}
				}
				else {
					// For an existing list, an enablement event is sent only when enablement
					// changed and the contents stayed the same. If the contents changed, no event
					// is broadcast here.
					EnablementRefreshResult enablementRefreshResult =
						refreshPropertyEnablement(PROP_CONNECTED_NODES);

					boolean contentsDifferent = pConnectedNodes.refresh();

					if (!contentsDifferent && enablementRefreshResult.changed()) {
						broadcast(
							new PropertyEnablementEvent(
								this, PROP_CONNECTED_NODES,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()));
					}
				}
			}
			else if (property == PROP_NEW_NODE) {
				if (pNewNode == null) {
					if (force) {
						// The handle follows the same create, then init, then enablement, then
						// event order as the list.
						pNewNode = new ModelElementHandle(this, PROP_NEW_NODE);
						pNewNode.init();

						refreshPropertyEnablement(PROP_NEW_NODE);

						broadcast(
							new PropertyInitializationEvent(
								this, PROP_NEW_NODE));
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult =
						refreshPropertyEnablement(PROP_NEW_NODE);

					boolean contentsDifferent = pNewNode.refresh();

					if (!contentsDifferent && enablementRefreshResult.changed()) {
						broadcast(
							new PropertyEnablementEvent(
								this, PROP_NEW_NODE, enablementRefreshResult.before(),
								enablementRefreshResult.after()));
					}
				}
			}
			else if (property == PROP_USE_NODE_WIZARDS) {
				// Once the value exists, it is rebuilt on every refresh, even without force. The
				// stored text is read from the binding, its keywords encoded, then normalized and
				// wrapped in a new Value.
				if ((pUseNodeWizards != null) || force) {
					Value<Boolean> oldValue = pUseNodeWizards;

					String originalValue =
						resource().binding(PROP_USE_NODE_WIZARDS).read();

					pUseNodeWizards = new Value(
						this, PROP_USE_NODE_WIZARDS,
						service(
							PROP_USE_NODE_WIZARDS,
							ValueNormalizationService.class).
								normalize(
									PROP_USE_NODE_WIZARDS.encodeKeywords(
										originalValue)));

					pUseNodeWizards.init();

					EnablementRefreshResult enablementRefreshResult =
						refreshPropertyEnablement(PROP_USE_NODE_WIZARDS);

					// No earlier value means this is the first creation, so only an initialization
					// event goes out.
					if (oldValue == null) {
						broadcast(
							new PropertyInitializationEvent(
								this, PROP_USE_NODE_WIZARDS));
					}
					else {
						if (pUseNodeWizards.equals(oldValue)) {
							// The old object is kept when the rebuilt one is equal, so callers
							// holding it keep the current instance and no content or validation
							// event is sent.
							pUseNodeWizards = oldValue;
						}
						else {
							// Either text counts. For example, old text "true" and new text null,
							// with the same default text, still sends a content event.
							if (!equal(
									pUseNodeWizards.getText(false),
									oldValue.getText(false)) ||
								!equal(
									pUseNodeWizards.getDefaultText(),
									oldValue.getDefaultText())) {

								broadcast(
									new PropertyContentEvent(
										this, PROP_USE_NODE_WIZARDS));
							}

							if (!pUseNodeWizards.validation().equals(
									oldValue.validation())) {

								// The event carries both the old and the new validation result.
								broadcast(
									new PropertyValidationEvent(
										this, PROP_USE_NODE_WIZARDS,
										oldValue.validation(),
										pUseNodeWizards.validation()));
							}
						}

						// Here the enablement event does not depend on whether the content
						// changed, unlike the list and handle branches.
						if (enablementRefreshResult.changed()) {
							broadcast(
								new PropertyEnablementEvent(
									this, PROP_USE_NODE_WIZARDS, enablementRefreshResult.before(),
									enablementRefreshResult.after()));
						}
					}
				}
			}
			else if (property == PROP_WORKFLOW_DEFINITION) {
				if (pWorkflowDefinition == null) {
					if (force) {
						// Same pattern as the new-node handle.
						pWorkflowDefinition =
							new ModelElementHandle(
								this, PROP_WORKFLOW_DEFINITION);

						pWorkflowDefinition.init();
						refreshPropertyEnablement(PROP_WORKFLOW_DEFINITION);
						broadcast(
							new PropertyInitializationEvent(
								this, PROP_WORKFLOW_DEFINITION));
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult =
						refreshPropertyEnablement(PROP_WORKFLOW_DEFINITION);

					boolean contentsDifferent =
						pWorkflowDefinition.refresh();

					if (!contentsDifferent && enablementRefreshResult.changed()) {
						broadcast(
							new PropertyEnablementEvent(
								this, PROP_WORKFLOW_DEFINITION,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()));
					}
				}
			}
		}
	}

	@Override

	public Object read(ModelProperty property) {
		// Properties other than these four fall through to the superclass.
		property = property.refine(this);

		if (property == PROP_CONNECTED_NODES) {
			return getConnectedNodes();
		}
		else if (property == PROP_NEW_NODE) {
			return getNewNode();
		}
		else if (property == PROP_USE_NODE_WIZARDS) {
			return isUseNodeWizards();
		}
		else if (property == PROP_WORKFLOW_DEFINITION) {
			return getWorkflowDefinition();
		}

		return super.read(property);
	}

	@Override

	public void write(ValueProperty property, Object value) {
		// Any value that is not a String, including null, takes the Boolean branch. A null becomes
		// null text, and a value of any other type fails the cast with ClassCastException.
		property = (ValueProperty)property.refine(this);

		if (property == PROP_USE_NODE_WIZARDS) {
			if (!(value instanceof String)) {
				setUseNodeWizards((Boolean)value);
			}
			else {
				setUseNodeWizards((String)value);
			}
		}
		else {
			super.write(property, value);
		}
	}

	/**
	 * Each field stays null until first requested or forced by a refresh. Null here means
	 * uninitialized, not empty.
	 */
	private ModelElementList<Node> pConnectedNodes;
	private ModelElementHandle<CanTransition> pNewNode;
	private Value<Boolean> pUseNodeWizards;
	private ModelElementHandle<WorkflowDefinition> pWorkflowDefinition;

}
