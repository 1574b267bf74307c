/*
 * Model type for an action: a named script, bound to child elements of its XML element. Name and
 * description come from Node and the script from MustScript. The type adds when the script runs
 * and its priority.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * An action: a script run at a given moment of a node's life.
 */
public interface Action extends Node, MustScript
{
    ModelElementType TYPE = new ModelElementType( Action.class );

    // *** ExecutionType ***

    @Type( ExecutionType.class )
    @XmlBinding( path = "execution-type" )
    ValueProperty PROP_EXECUTION_TYPE = new ValueProperty( TYPE, "ExecutionType" );

    /**
     * Text such as onEntry maps to ON_ENTRY through the EnumValue names on ExecutionType.
     */
    Value<ExecutionType> getExecutionType();

    void setExecutionType( String value );

    void setExecutionType( ExecutionType value );

    // *** Priority ***

    @Type( Integer.class )
    @XmlBinding( path = "priority" )
    ValueProperty PROP_PRIORITY = new ValueProperty( TYPE, "Priority" );

    /**
     * Priority is read as an Integer from the priority element; the String setter takes raw text
     * and the Integer setter a typed value.
     */
    Value<Integer> getPriority();

    void setPriority( String value );

    void setPriority( Integer value );
}
