/*
 * Adds a state node, and redeclares NewNode as a NewStateNode. It also takes the kind of state to
 * create, the name of its exit transition and a workflow status.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.Type;

/**
 * An operation that adds a new state node to a workflow definition.
 */
public interface NewStateNodeOp extends NewNodeOp
{
    ModelElementType TYPE = new ModelElementType( NewStateNodeOp.class );

    // *** ExitTransitionName ***

    ValueProperty PROP_EXIT_TRANSITION_NAME = new ValueProperty( TYPE, "ExitTransitionName" );

    /**
     * This property has no default, so it reads as null until it is set.
     */
    Value<String> getExitTransitionName();

    void setExitTransitionName( String value );

    // *** NewNode ***

    @Type( NewStateNode.class )
    ImpliedElementProperty PROP_NEW_NODE = new ImpliedElementProperty( TYPE, "NewNode" );

    /**
     * Hides the NewNodeOp getter with the narrower NewStateNode type.
     */
    NewStateNode getNewNode();

    // *** Type ***

    @Type( NewStateType.class )
    @DefaultValue( "normal" )
    ValueProperty PROP_TYPE = new ValueProperty( TYPE, "Type" );

    /**
     * Reads as "normal" when unset, which maps to NewStateType.NORMAL.
     */
    Value<NewStateType> getType();

    void setType( String value );

    void setType( NewStateType value );

    // *** WorkflowStatus ***

    ValueProperty PROP_WORKFLOW_STATUS = new ValueProperty( TYPE, "WorkflowStatus" );

    /**
     * This property has no default and no declared type, so it holds plain text.
     */
    Value<String> getWorkflowStatus();

    void setWorkflowStatus( String value );
}
