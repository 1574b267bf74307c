/*
 * Adds a fork node, and redeclares NewNode as a NewForkNode. The AddJoin flag tells whether a join
 * is to be made with the fork.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.Type;

/**
 * An operation that adds a new fork node to a workflow definition, optionally with its join.
 */
public interface NewForkNodeOp extends NewNodeOp
{
    ModelElementType TYPE = new ModelElementType( NewForkNodeOp.class );

    // *** AddJoin ***

    @Type( Boolean.class )
    @DefaultValue( "true" )
    ValueProperty PROP_ADD_JOIN = new ValueProperty( TYPE, "AddJoin" );

    /**
     * Reads as true when unset, so a join is requested unless the flag is turned off.
     */
    Value<Boolean> isAddJoin();

    void setAddJoin( String value );

    void setAddJoin( Boolean value );

    // *** NewNode ***

    @Type( NewForkNode.class )
    ImpliedElementProperty PROP_NEW_NODE = new ImpliedElementProperty( TYPE, "NewNode" );

    /**
     * Hides the NewNodeOp NewNode with the narrower NewForkNode type.
     */
    NewForkNode getNewNode();
}
