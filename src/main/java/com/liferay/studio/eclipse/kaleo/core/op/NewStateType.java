/*
 * Gives the state kinds, where each EnumValue string is the stored form; "normal" is the default
 * in NewStateNodeOp.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import org.eclipse.sapphire.modeling.annotations.EnumValue;

/**
 * The kind of state a new state node op creates: the initial state, an end state or a normal state.
 */
public enum NewStateType
{
    @EnumValue( "initial" )
    INITIAL,

    @EnumValue( "end" )
    END,

    @EnumValue( "normal" )
    NORMAL
}
