/*
 * Model type for a node's timer. The delay and the recurrence are both TimeDelay values, read from
 * the delay and recurrence child elements.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A timer of a node: fires after a delay, optionally again after each recurrence.
 */
public interface Timer extends WorkflowNode
{
    ModelElementType TYPE = new ModelElementType( Timer.class );

    // *** Delay ***

    @Type( TimeDelay.class )
    @XmlBinding( path = "delay" )
    ElementProperty PROP_DELAY = new ElementProperty( TYPE, "Delay" );

    ModelElementHandle<TimeDelay> getDelay();

    // *** Recurrence ***

    @Type( TimeDelay.class )
    @XmlBinding( path = "recurrence" )
    ElementProperty PROP_RECURRENCE = new ElementProperty( TYPE, "Recurrence" );

    ModelElementHandle<TimeDelay> getRecurrence();
}
