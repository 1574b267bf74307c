/*
 * Gives a WorkflowNode its own model type for diagram choices, and adds no properties of its own.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNode;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * A workflow node offered for choice in a diagram, for instance as a node to connect to.
 */
public interface ChooseDiagramNode extends WorkflowNode
{
    ModelElementType TYPE = new ModelElementType( ChooseDiagramNode.class );
}
