package com.liferay.studio.eclipse.kaleo.core.op;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * An operation that adds a new task node to a workflow definition, with its assignments.
 */
public interface NewTaskNodeOp extends NewNodeOp, AssignableOp
{
    ModelElementType TYPE = new ModelElementType( NewTaskNodeOp.class );

    // *** NewNode ***

    NewTaskNode getNewNode();
}
