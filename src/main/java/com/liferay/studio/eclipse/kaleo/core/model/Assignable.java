/*
 * Mixin for elements that carry assignments, all stored under an assignments child element. Roles
 * and resource actions are repeatable lists. The scripted assignment and the user are single child
 * elements reached through handles. CurrentAssignments is not stored at all.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import com.liferay.studio.eclipse.kaleo.core.model.internal.CurrentAssignmentsDerivedValueService;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * An element that is assigned to roles, a user, a script or resource actions.
 */
public interface Assignable extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( Assignable.class );

    // *** CurrentAssignments ***

    @Service( CurrentAssignmentsDerivedValueService.class )
    ValueProperty PROP_CURRENT_ASSIGNMENTS = new ValueProperty( TYPE, "CurrentAssignments" );

    Value<String> getCurrentAssignments();

    // *** ResourceActions ***

    @Type( ResourceAction.class )
    @XmlBinding( path = "assignments/resource-actions/resource-action" )
    ListProperty PROP_RESOURCE_ACTIONS = new ListProperty( TYPE, "ResourceActions" );

    ModelElementList<ResourceAction> getResourceActions();

    // *** Roles ***

    @Type( Role.class )
    @XmlBinding( path = "assignments/roles/role" )
    ListProperty PROP_ROLES = new ListProperty( TYPE, "Roles" );

    ModelElementList<Role> getRoles();

    // *** ScriptedAssignment ***

    @Type( Scriptable.class )
    @XmlBinding( path = "assignments/scripted-assignment" )
    ElementProperty PROP_SCRIPTED_ASSIGNMENT = new ElementProperty( TYPE, "ScriptedAssignment" );

    ModelElementHandle<Scriptable> getScriptedAssignment();

    // *** User ***

    @Type( User.class )
    @XmlBinding( path = "assignments/user" )
    ElementProperty PROP_USER = new ElementProperty( TYPE, "User" );

    ModelElementHandle<User> getUser();
}
