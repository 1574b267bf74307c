/*
 * Model type for a task timer that can reassign the task when it fires. Reassignments mirror
 * Assignable but sit under timer-actions/reassignments.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A timer of a task: when it fires it may also reassign the task.
 */
public interface TaskTimer extends TimerAction
{
    ModelElementType TYPE = new ModelElementType( TaskTimer.class );

    // *** Blocking ***

    @Type( Boolean.class )
    @XmlBinding( path = "blocking" )
    ValueProperty PROP_BLOCKING = new ValueProperty( TYPE, "Blocking" );

    Value<Boolean> isBlocking();

    void setBlocking( String value );

    void setBlocking( Boolean value );

    // *** ResourceActions ***

    @Type( ResourceAction.class )
    @XmlBinding( path = "timer-actions/reassignments/resource-actions/resource-action" )
    ListProperty PROP_RESOURCE_ACTIONS = new ListProperty( TYPE, "ResourceActions" );

    ModelElementList<ResourceAction> getResourceActions();

    // *** Roles ***

    @Type( Role.class )
    @XmlBinding( path = "timer-actions/reassignments/roles/role" )
    ListProperty PROP_ROLES = new ListProperty( TYPE, "Roles" );

    ModelElementList<Role> getRoles();

    // *** ScriptedAssignment ***

    @Type( Scriptable.class )
    @XmlBinding( path = "timer-actions/reassignments/scripted-assignment" )
    ImpliedElementProperty PROP_SCRIPTED_ASSIGNMENT = new ImpliedElementProperty( TYPE, "ScriptedAssignment" );

    Scriptable getScriptedAssignment();

    // *** User ***

    @Type( User.class )
    @XmlBinding( path = "timer-actions/reassignments/user" )
    ImpliedElementProperty PROP_USER = new ImpliedElementProperty( TYPE, "User" );

    User getUser();
}
