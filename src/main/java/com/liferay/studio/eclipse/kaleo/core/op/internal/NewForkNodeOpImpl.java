/*
 * Implements a Sapphire model element for a "new fork node" operation with five properties: two
 * boolean values, a list of connected nodes, and element handles for the new fork node and the
 * workflow definition. Each property is cached in a field that starts null and is built lazily by
 * refreshProperty when its getter forces a refresh. The Boolean and String setters normalize the
 * incoming text and write it to the resource binding only if it differs from the cached text, then
 * refresh the cache. Generic read and write dispatch by property to these accessors, and all
 * access synchronizes on the root element's monitor.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Node;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;
import com.liferay.studio.eclipse.kaleo.core.op.NewForkNode;
import com.liferay.studio.eclipse.kaleo.core.op.NewForkNodeOp;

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

public final class NewForkNodeOpImpl extends ModelElement implements NewForkNodeOp {
	/**
	 * Cached value of the add-join flag; it stays null until the first forced refresh and is
	 * replaced on each later refresh.
	 */
	private Value<Boolean> pAddJoin;
	/**
	 * Child list bound to the resource's list binding; it is created once and then refreshed in
	 * place rather than rebuilt.
	 */
	private ModelElementList<Node> pConnectedNodes;
	private ModelElementHandle<NewForkNode> pNewNode;
	private Value<Boolean> pUseNodeWizards;
	private ModelElementHandle<WorkflowDefinition> pWorkflowDefinition;

	/**
	 * Creates an element nested under a parent particle and property; the second constructor makes
	 * a root element with no parent.
	 */
	public NewForkNodeOpImpl(IModelParticle parent, ModelProperty parentProperty, Resource resource)
	{
		super(TYPE, parent, parentProperty, resource);
	}

	public NewForkNodeOpImpl(Resource resource)
	{
		super(TYPE, null, null, resource);
	}

	/**
	 * Lazy getter: the first call forces a refresh that builds the cached Value from the resource,
	 * and later calls return the cached instance.
	 */
	public Value<Boolean> isAddJoin()
	{
		synchronized (root())
		{
			if (this.pAddJoin == null)
			{
				this.refresh(PROP_ADD_JOIN, true);
			}

			return this.pAddJoin;
		}
	}

	@Override
	public final void setAddJoin(String value)
	{
		// Locks on the root rather than on this element so that every element in the same tree
		// shares one monitor.
		synchronized (root())
		{
			// An empty string is treated like null, so setAddJoin("") clears the stored value the
			// same way setAddJoin((String) null) does.
			if ((value != null) && value.equals(""))
			{
				value = null;
			}

			// The value is decoded and normalized even when it is set
			// programmatically.

			value = PROP_ADD_JOIN.decodeKeywords(value);

			value = service(PROP_ADD_JOIN, ValueNormalizationService.class).normalize(value);

			// This forced refresh brings pAddJoin up to date with the stored text before the
			// comparison below reads it.
			refresh(PROP_ADD_JOIN, true);

			// Skips the write when the normalized text already matches the stored text. For
			// example, if "true" is stored and "true" is set again, nothing is written and no
			// events fire.
			if (!equal(this.pAddJoin.getText(false), value))
			{
				resource().binding(PROP_ADD_JOIN).write(value);
				// Re-reads the value after the write so the cache reflects the stored text and
				// listeners get the matching events.
				refresh(PROP_ADD_JOIN, false);
			}
		}
	}

	@Override
	public final void setAddJoin(Boolean value)
	{
		// Encodes the Boolean to text through the serialization service and passes it to the
		// String setter. A null Boolean becomes null text, which clears the value.
		this.setAddJoin((value != null) ? service(PROP_ADD_JOIN, ValueSerializationMasterService.class).encode(
						value) : null);
	}

	public ModelElementList<Node> getConnectedNodes()
	{
		synchronized (root())
		{
			if (this.pConnectedNodes == null)
			{
				this.refresh(PROP_CONNECTED_NODES, true);
			}

			return this.pConnectedNodes;
		}
	}

	/**
	 * Disposes only the children that were already created. A property that was never read has a
	 * null field and is skipped.
	 */
	@Override
	protected void disposeProperties()
	{
		// Dispose the child elements held by list and element properties.

		if (this.pConnectedNodes != null)
		{
			for (final Iterator<?> iterator = this.pConnectedNodes.iterator(); iterator.hasNext();)
			{
				final IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}

		if (this.pNewNode != null)
		{
			// A null element from the handle means there is nothing to dispose.
			final IModelElement element = this.pNewNode.element(false);

			if (element != null)
			{
				element.dispose();
			}
		}
		if (this.pWorkflowDefinition != null)
		{
			final IModelElement element = this.pWorkflowDefinition.element(false);

			if (element != null)
			{
				element.dispose();
			}
		}
	}

	/**
	 * Unlike getWorkflowDefinition, this returns the element held by the handle rather than the
	 * handle itself.
	 */
	public NewForkNode getNewNode()
	{
		synchronized (root())
		{
			if (this.pNewNode == null)
			{
				this.refresh(PROP_NEW_NODE, true);
			}

			return this.pNewNode.element();
		}
	}

	public Value<Boolean> isUseNodeWizards()
	{
		synchronized (root())
		{
			if (this.pUseNodeWizards == null)
			{
				this.refresh(PROP_USE_NODE_WIZARDS, true);
			}

			return this.pUseNodeWizards;
		}
	}

	@Override
	public final void setUseNodeWizards(String value)
	{
		synchronized (root())
		{
			if ((value != null) && value.equals(""))
			{
				value = null;
			}

			// The value is decoded and normalized even when it is set
			// programmatically.

			value = PROP_USE_NODE_WIZARDS.decodeKeywords(value);

			value = service(PROP_USE_NODE_WIZARDS, ValueNormalizationService.class).normalize(value);

			refresh(PROP_USE_NODE_WIZARDS, true);

			if (!equal(this.pUseNodeWizards.getText(false), value))
			{
				resource().binding(PROP_USE_NODE_WIZARDS).write(value);
				refresh(PROP_USE_NODE_WIZARDS, false);
			}
		}
	}

	@Override
	public final void setUseNodeWizards(Boolean value)
	{
		// Follows the same encode-then-delegate path as setAddJoin(Boolean), but for the
		// use-node-wizards flag.
		this.setUseNodeWizards((value != null) ? service(PROP_USE_NODE_WIZARDS, ValueSerializationMasterService.class)
				.encode(value) : null);
	}

	public ModelElementHandle<WorkflowDefinition> getWorkflowDefinition()
	{
		synchronized (root())
		{
			if (this.pWorkflowDefinition == null)
			{
				this.refresh(PROP_WORKFLOW_DEFINITION, true);
			}

			return this.pWorkflowDefinition;
		}
	}

	/**
	 * Runs the operation through DefaultOpMethods while holding the root lock, so no property
	 * changes while it runs.
	 */
	public Status execute(final ProgressMonitor pm)
	{
		synchronized (root())
		{
			return DefaultOpMethods.execute(this, pm);
		}
	}

	@Override
	protected void refreshProperty(ModelProperty property, boolean force)
	{
		synchronized (root())
		{
			// Refines the property for this element first, so the identity comparisons below match
			// the refined property constants.
			property = property.refine(this);

			if ((property == PROP_ADD_JOIN))
			{
				// Without force, a value that was never built stays unbuilt. Only an existing
				// cache, or a forced call, re-reads the resource.
				if ((this.pAddJoin != null) || force)
				{
					final Value<Boolean> oldValue = this.pAddJoin;

					// Reads the raw stored text, encodes keywords, and normalizes it the same way
					// the setter does, so both paths compare like with like.
					final String val = resource().binding(PROP_ADD_JOIN).read();

					this.pAddJoin =
							new Value<>(
									this,
									PROP_ADD_JOIN,
									service(PROP_ADD_JOIN, ValueNormalizationService.class).normalize(
											PROP_ADD_JOIN.encodeKeywords(val)));

					this.pAddJoin.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ADD_JOIN);

					// The first build only announces initialization. Content, validation and
					// enablement events fire only when an earlier value existed.
					if (oldValue == null)
					{
						broadcast(new PropertyInitializationEvent(this, PROP_ADD_JOIN));
					}
					else
					{
						if (this.pAddJoin.equals(oldValue))
						{
							// When the rebuilt value equals the old one, the old instance is
							// restored, so callers holding it keep the same object and no events
							// fire.
							this.pAddJoin = oldValue;
						}
						else
						{
							// A content event fires if either the stored text or the default text
							// changed.
							if (!equal(this.pAddJoin.getText(false), oldValue.getText(false)) ||
									!equal(this.pAddJoin.getDefaultText(), oldValue.getDefaultText()))
							{
								broadcast(new PropertyContentEvent(this, PROP_ADD_JOIN));
							}

							if (!this.pAddJoin.validation().equals(oldValue.validation()))
							{
								broadcast(new PropertyValidationEvent(
										this,
										PROP_ADD_JOIN,
										oldValue.validation(),
										this.pAddJoin.validation()));
							}
						}

						// Enablement changes are reported even when the value itself is unchanged.
						if (enablementRefreshResult.changed())
						{
							broadcast(new PropertyEnablementEvent(
									this,
									PROP_ADD_JOIN,
									enablementRefreshResult.before(),
									enablementRefreshResult.after()));
						}
					}
				}
			}
			else if ((property == PROP_CONNECTED_NODES))
			{
				// List and handle properties are created only on a forced refresh. An unforced
				// refresh of an unbuilt property does nothing.
				if (this.pConnectedNodes == null)
				{
					if (force)
					{
						this.pConnectedNodes = new ModelElementList<>(this, PROP_CONNECTED_NODES);

						final ListBindingImpl binding = resource().binding(PROP_CONNECTED_NODES);

						this.pConnectedNodes.init(binding);

						refreshPropertyEnablement(PROP_CONNECTED_NODES);

						broadcast(new PropertyInitializationEvent(this, PROP_CONNECTED_NODES));
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_CONNECTED_NODES);

					// The list's own refresh reports whether it already notified listeners. If it
					// did, no separate enablement event is sent, which avoids a duplicate
					// notification.
					final boolean notified = this.pConnectedNodes.refresh();

					if (!notified && enablementRefreshResult.changed())
					{
						broadcast(new PropertyEnablementEvent(
								this,
								PROP_CONNECTED_NODES,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()));
					}
				}
			}
			else if ((property == PROP_NEW_NODE))
			{
				if (this.pNewNode == null)
				{
					if (force)
					{
						this.pNewNode = new ModelElementHandle<>(this, PROP_NEW_NODE);
						this.pNewNode.init();

						refreshPropertyEnablement(PROP_NEW_NODE);

						broadcast(new PropertyInitializationEvent(this, PROP_NEW_NODE));
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NEW_NODE);

					// Same rule as the list: an enablement event is sent only when the handle
					// refresh sent no notification of its own.
					final boolean notified = this.pNewNode.refresh();

					if (!notified && enablementRefreshResult.changed())
					{
						broadcast(new PropertyEnablementEvent(
								this,
								PROP_NEW_NODE,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()));
					}
				}
			}
			else if ((property == PROP_USE_NODE_WIZARDS))
			{
				// Mirrors the add-join branch for the use-node-wizards flag: build or re-read,
				// keep the old instance when equal, and otherwise report content and validation
				// changes.
				if ((this.pUseNodeWizards != null) || force)
				{
					final Value<Boolean> oldValue = this.pUseNodeWizards;

					final String val = resource().binding(PROP_USE_NODE_WIZARDS).read();

					this.pUseNodeWizards =
							new Value<>(
									this,
									PROP_USE_NODE_WIZARDS,
									service(
											PROP_USE_NODE_WIZARDS,
											ValueNormalizationService.class).normalize(
											PROP_USE_NODE_WIZARDS.encodeKeywords(val)));

					this.pUseNodeWizards.init();

					final EnablementRefreshResult enablementRefreshResult =
							refreshPropertyEnablement(PROP_USE_NODE_WIZARDS);

					if (oldValue == null)
					{
						broadcast(new PropertyInitializationEvent(this, PROP_USE_NODE_WIZARDS));
					}
					else
					{
						if (this.pUseNodeWizards.equals(oldValue))
						{
							this.pUseNodeWizards = oldValue;
						}
						else
						{
							if (!equal(this.pUseNodeWizards.getText(false), oldValue.getText(false)) ||
									!equal(this.pUseNodeWizards.getDefaultText(), oldValue.getDefaultText()))
							{
								broadcast(new PropertyContentEvent(this, PROP_USE_NODE_WIZARDS));
							}

							if (!this.pUseNodeWizards.validation().equals(oldValue.validation()))
							{
								broadcast(new PropertyValidationEvent(
										this,
										PROP_USE_NODE_WIZARDS,
										oldValue.validation(),
										this.pUseNodeWizards.validation()));
							}
						}

						if (enablementRefreshResult.changed())
						{
							broadcast(new PropertyEnablementEvent(
									this,
									PROP_USE_NODE_WIZARDS,
									enablementRefreshResult.before(),
									enablementRefreshResult.after()));
						}
					}
				}
			}
			else if ((property == PROP_WORKFLOW_DEFINITION))
			{
				// Same lazy create-or-refresh pattern as the new-node handle.
				if (this.pWorkflowDefinition == null)
				{
					if (force)
					{
						this.pWorkflowDefinition = new ModelElementHandle<>(this, PROP_WORKFLOW_DEFINITION);
						this.pWorkflowDefinition.init();

						refreshPropertyEnablement(PROP_WORKFLOW_DEFINITION);

						broadcast(new PropertyInitializationEvent(this, PROP_WORKFLOW_DEFINITION));
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult =
							refreshPropertyEnablement(PROP_WORKFLOW_DEFINITION);

					final boolean notified = this.pWorkflowDefinition.refresh();

					if (!notified && enablementRefreshResult.changed())
					{
						broadcast(new PropertyEnablementEvent(
								this,
								PROP_WORKFLOW_DEFINITION,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()));
					}
				}
			}
		}
	}

	@Override
	public Object read(ModelProperty property)
	{
		// Dispatches on the refined property to the lazy getters. Any property not declared here
		// falls through to the superclass.
		property = property.refine(this);

		if ((property == PROP_ADD_JOIN))
		{
			return isAddJoin();
		}
		else if ((property == PROP_CONNECTED_NODES))
		{
			return getConnectedNodes();
		}
		else if ((property == PROP_NEW_NODE))
		{
			return getNewNode();
		}
		else if ((property == PROP_USE_NODE_WIZARDS))
		{
			return isUseNodeWizards();
		}
		else if ((property == PROP_WORKFLOW_DEFINITION))
		{
			return getWorkflowDefinition();
		}
		else
		{
			return super.read(property);
		}
	}

	@Override
	public void write(ValueProperty property, Object value)
	{
		// Only the two value properties are writable here. List and element properties, and any
		// others, go to the superclass.
		property = (ValueProperty) property.refine(this);

		if ((property == PROP_ADD_JOIN))
		{
			// Any non-String value, including null, is cast to Boolean, so null clears the value.
			// A value of another type throws ClassCastException.
			if (!(value instanceof String))
			{
				this.setAddJoin((Boolean) value);
			}
			else
			{
				this.setAddJoin((String) value);
			}
		}
		else if ((property == PROP_USE_NODE_WIZARDS))
		{
			if (!(value instanceof String))
			{
				this.setUseNodeWizards((Boolean) value);
			}
			else
			{
				this.setUseNodeWizards((String) value);
			}
		}
		else
		{
			super.write(property, value);
		}
	}
}
