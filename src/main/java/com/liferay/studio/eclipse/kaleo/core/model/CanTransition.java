/*
 * Base type for workflow nodes that may leave through transitions.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A workflow node that may leave through transitions to other nodes.
 */
public interface CanTransition extends WorkflowNode
{
    ModelElementType TYPE = new ModelElementType( CanTransition.class );

    // *** Transitions ***

    @Type( Transition.class )
    @XmlBinding( path = "transitions/transition" )
    ListProperty PROP_TRANSITIONS = new ListProperty( TYPE, "Transitions" );

    ModelElementList<Transition> getTransitions();
}
