/*
 * Adds a condition node; it redeclares NewNode so that the type of its element is
 * NewConditionNode.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;

/**
 * An operation that adds a new condition node to a workflow definition.
 */
public interface NewConditionNodeOp extends NewNodeOp
{
    ModelElementType TYPE = new ModelElementType( NewConditionNodeOp.class );

    // *** NewNode ***

    @Type( NewConditionNode.class )
    ImpliedElementProperty PROP_NEW_NODE = new ImpliedElementProperty( TYPE, "NewNode" );

    /**
     * This constant and getter hide the NewNodeOp ones, narrowing the type that the new node
     * element has.
     */
    NewConditionNode getNewNode();
}
