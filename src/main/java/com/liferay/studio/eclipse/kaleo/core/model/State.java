/*
 * Model type for a state node, combining timers with optional transitions. It adds the initial and
 * end flags that WorkflowExample prints as markers.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import com.liferay.studio.eclipse.kaleo.core.model.internal.StateEndBinding;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlValueBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A state node of the workflow; it may be the initial state or an end state.
 */
public interface State extends ActionTimer, CanTransition
{
    ModelElementType TYPE = new ModelElementType( State.class );

    // *** End ***

    @Type( Boolean.class )
    @CustomXmlValueBinding( StateEndBinding.class )
    ValueProperty PROP_END = new ValueProperty( TYPE, "End" );

    Value<Boolean> isEnd();

    void setEnd( String value );

    void setEnd( Boolean value );

    // *** Initial ***

    @Type( Boolean.class )
    @XmlBinding( path = "initial" )
    ValueProperty PROP_INITIAL = new ValueProperty( TYPE, "Initial" );

    Value<Boolean> isInitial();

    void setInitial( String value );

    void setInitial( Boolean value );
}
