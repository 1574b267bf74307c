/*
 * Adapts a new-node operation to the workflow definition it refers to. A WorkflowDefinition
 * request returns the element only when the operation's workflow-definition handle already holds
 * one; any other request returns null.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;
import com.liferay.studio.eclipse.kaleo.core.op.NewNodeOp;

import org.eclipse.sapphire.services.AdapterService;

@SuppressWarnings("restriction")
public class NewNodeOpAdapter extends AdapterService {

	@Override
	public <A> A adapt(Class<A> adapterType) {
		if (adapterType.equals(WorkflowDefinition.class)) {
			NewNodeOp op = context().find(NewNodeOp.class);

			if (op.getWorkflowDefinition().element(false) != null) {
				return adapterType.cast(op.getWorkflowDefinition().element());
			}
		}

		return null;
	}

}
