/*
 * Declares a node's diagram data: a position, a terminal flag and one metadata entry per
 * transition with its bendpoints. None of these properties declares an XML path. They are reached
 * through the resource named in WorkflowNode's metadata binding.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Type;

/**
 * The diagram metadata of a node: its position, terminal flag and transition bendpoints.
 */
public interface WorkflowNodeMetadata extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( WorkflowNodeMetadata.class );

    // *** Position ***

    @Type( Position.class )
    ImpliedElementProperty PROP_POSITION = new ImpliedElementProperty( TYPE, "Position" );

    /**
     * Position is an implied element, so it always exists and is returned directly rather than
     * through a handle.
     */
    Position getPosition();

    // *** Terminal ***

    @Type( Boolean.class )
    ValueProperty PROP_TERMINAL = new ValueProperty( TYPE, "Terminal" );

    Value<Boolean> isTerminal();

    void setTerminal( String value );

    void setTerminal( Boolean value );

    // *** TransitionsMetadata ***

    @Type( TransitionMetadata.class )
    ListProperty PROP_TRANSITIONS_METADATA = new ListProperty( TYPE, "TransitionsMetadata" );

    ModelElementList<TransitionMetadata> getTransitionsMetadata();
}
