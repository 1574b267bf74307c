/*
 * Declares the properties shared by every operation that adds a node. These are the definition to
 * add to, the new node element, the nodes to connect it with, and a wizard flag. NewNodeOpAdapter
 * is attached as a service through the annotation. Subinterfaces redeclare PROP_NEW_NODE and
 * getNewNode with a narrower node type. Their own TYPE fields hide this one, as interface
 * constants do.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import com.liferay.studio.eclipse.kaleo.core.model.CanTransition;
import com.liferay.studio.eclipse.kaleo.core.model.Condition;
import com.liferay.studio.eclipse.kaleo.core.model.Fork;
import com.liferay.studio.eclipse.kaleo.core.model.Join;
import com.liferay.studio.eclipse.kaleo.core.model.Node;
import com.liferay.studio.eclipse.kaleo.core.model.State;
import com.liferay.studio.eclipse.kaleo.core.model.Task;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;
import com.liferay.studio.eclipse.kaleo.core.op.internal.NewNodeOpAdapter;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IExecutableModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;

/**
 * An operation that adds a new node to a workflow definition and connects it to other nodes.
 */
@Service( NewNodeOpAdapter.class )
public interface NewNodeOp extends IExecutableModelElement
{
    /**
     * Subinterfaces declare their own TYPE, which hides this one, so every property constant is
     * made on its own interface's type.
     */
    ModelElementType TYPE = new ModelElementType( NewNodeOp.class );

    // *** ConnectedNodes ***

    @Type( Node.class )
    ListProperty PROP_CONNECTED_NODES = new ListProperty( TYPE, "ConnectedNodes" );

    /**
     * The nodes the new node is to be connected with, as a list of Node elements.
     */
    ModelElementList<Node> getConnectedNodes();

    // *** NewNode ***

    @Type( CanTransition.class )
    ImpliedElementProperty PROP_NEW_NODE = new ImpliedElementProperty( TYPE, "NewNode" );

    /**
     * CanTransition is the widest type here; each node-kind subinterface narrows it by redeclaring
     * this getter.
     */
    CanTransition getNewNode();

    // *** UseNodeWizards ***

    @Type( Boolean.class )
    @DefaultValue( "true" )
    ValueProperty PROP_USE_NODE_WIZARDS = new ValueProperty( TYPE, "UseNodeWizards" );

    /**
     * Reads as true when unset.
     */
    Value<Boolean> isUseNodeWizards();

    void setUseNodeWizards( String value );

    /**
     * Like the other boolean properties, it has both a String setter and a Boolean setter.
     */
    void setUseNodeWizards( Boolean value );

    // *** WorkflowDefinition ***

    @Type( WorkflowDefinition.class )
    ElementProperty PROP_WORKFLOW_DEFINITION = new ElementProperty( TYPE, "WorkflowDefinition" );

    /**
     * A plain element property, not an implied one, so the handle may hold no element until one is
     * set.
     */
    ModelElementHandle<WorkflowDefinition> getWorkflowDefinition();

    /**
     * A condition node held by a new node operation.
     */
    interface ConditionForOp extends Condition
    {
        /**
         * A Condition under its own model type, for use within this operation.
         */
        ModelElementType TYPE = new ModelElementType( ConditionForOp.class );
    }

    /**
     * A fork node held by a new node operation.
     */
    interface ForkForOp extends Fork
    {
        /**
         * A Fork under its own model type, for use within this operation.
         */
        ModelElementType TYPE = new ModelElementType( ForkForOp.class );
    }

    /**
     * A join node held by a new node operation.
     */
    interface JoinForOp extends Join
    {
        /**
         * A Join under its own model type, for use within this operation.
         */
        ModelElementType TYPE = new ModelElementType( JoinForOp.class );
    }

    /**
     * A state node held by a new node operation.
     */
    interface StateForOp extends State
    {
        /**
         * A State under its own model type, for use within this operation.
         */
        ModelElementType TYPE = new ModelElementType( StateForOp.class );
    }

    /**
     * A task node held by a new node operation.
     */
    interface TaskForOp extends Task
    {
        /**
         * A Task under its own model type, for use within this operation.
         */
        ModelElementType TYPE = new ModelElementType( TaskForOp.class );
    }
}
