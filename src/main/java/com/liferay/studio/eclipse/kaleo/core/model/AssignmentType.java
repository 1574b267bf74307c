/*
 * Lists the kinds of assignment, each with the text used for it in XML.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.annotations.EnumValue;

/**
 * The kind of assignment an assignable element holds.
 */
public enum AssignmentType
{
    /**
     * Each constant's EnumValue string is its text form; for example, scripted-assignment maps to
     * SCRIPTED_ASSIGNMENT.
     */
    @EnumValue( "creator" )
    CREATOR,

    @EnumValue( "role" )
    ROLE,

    @EnumValue( "user" )
    USER,

    @EnumValue( "scripted-assignment" )
    SCRIPTED_ASSIGNMENT,

    @EnumValue( "resource-actions" )
    RESOURCE_ACTIONS
}
