/*
 * Adds a task node, joining the NewNodeOp and AssignableOp properties. It redeclares NewNode as a
 * NewTaskNode.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;

/**
 * An operation that adds a new task node to a workflow definition, with its assignments.
 */
public interface NewTaskNodeOp extends NewNodeOp, AssignableOp
{
    ModelElementType TYPE = new ModelElementType( NewTaskNodeOp.class );

    // *** NewNode ***

    @Type( NewTaskNode.class )
    ImpliedElementProperty PROP_NEW_NODE = new ImpliedElementProperty( TYPE, "NewNode" );

    /**
     * Hides the inherited getter with the narrower NewTaskNode type.
     */
    NewTaskNode getNewNode();
}
