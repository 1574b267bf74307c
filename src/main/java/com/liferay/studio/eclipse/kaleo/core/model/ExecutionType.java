/*
 * Lists the moments an action or notification can run at, each with its XML text.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.annotations.EnumValue;

/**
 * When an action or notification runs: on assignment, on entry to or on exit from its node.
 */
public enum ExecutionType
{
    @EnumValue( "onAssignment" )
    ON_ASSIGNMENT,

    @EnumValue( "onEntry" )
    ON_ENTRY,

    @EnumValue( "onExit" )
    ON_EXIT
}
