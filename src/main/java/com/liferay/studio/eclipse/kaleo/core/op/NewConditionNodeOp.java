package com.liferay.studio.eclipse.kaleo.core.op;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * An operation that adds a new condition node to a workflow definition.
 */
public interface NewConditionNodeOp extends NewNodeOp
{
    ModelElementType TYPE = new ModelElementType( NewConditionNodeOp.class );

    // *** NewNode ***

    NewConditionNode getNewNode();
}
