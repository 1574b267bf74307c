/*
 * Collects labeled pieces into one list and joins them with "; ", returning null when the list
 * stays empty. An AssignableOp contributes only the piece for its chosen kind. Any other
 * Assignable contributes every kind it holds, in the order roles, user, script, resource actions.
 * The static helpers format each piece and drop missing names.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Assignable;
import com.liferay.studio.eclipse.kaleo.core.model.AssignmentType;
import com.liferay.studio.eclipse.kaleo.core.model.ResourceAction;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.RoleName;
import com.liferay.studio.eclipse.kaleo.core.model.Scriptable;
import com.liferay.studio.eclipse.kaleo.core.model.User;
import com.liferay.studio.eclipse.kaleo.core.op.AssignableOp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.services.DerivedValueService;

/**
 * One line of text telling what an assignable element is assigned to: its roles by name, its user,
 * a script, its resource actions, or the creator (a user with no details). An assignment op shows
 * the input of the kind its AssignmentType picks.
 */
public class CurrentAssignmentsDerivedValueService extends DerivedValueService
{
    @Override
    public String value()
    {
        final Assignable assignable = (Assignable) element();
        final List<String> parts = new ArrayList<String>();

        if( assignable instanceof AssignableOp )
        {
            final AssignableOp op = (AssignableOp) assignable;
            // A null or unmatched type matches none of the branches, which leaves the result null.
            final AssignmentType type = op.getAssignmentType().getContent();

            if( type == AssignmentType.ROLE )
            {
                final List<String> names = new ArrayList<String>();
                // The implied role comes first, then the extra role names. For an implied role
                // named A and role names B and C, the piece reads "Roles: A, B, C".
                names.add( roleName( op.getImpliedRole() ) );

                for( RoleName roleName : op.getRoleNames() )
                {
                    names.add( roleName.getName().getText() );
                }

                addNames( parts, "Roles", names );
            }
            else if( type == AssignmentType.USER || type == AssignmentType.CREATOR )
            {
                // CREATOR passes null, so user() yields "Creator" whatever user data the op holds.
                parts.add( user( type == AssignmentType.USER ? op.getImpliedUser() : null ) );
            }
            else if( type == AssignmentType.SCRIPTED_ASSIGNMENT )
            {
                parts.add( script( op.getImpliedScriptable() ) );
            }
            else if( type == AssignmentType.RESOURCE_ACTIONS )
            {
                addResourceActions( parts, assignable );
            }
        }
        else
        {
            final List<String> names = new ArrayList<String>();

            for( Role role : assignable.getRoles() )
            {
                names.add( roleName( role ) );
            }

            // A list with no usable names adds no roles piece at all, because addNames skips empty
            // lists.
            addNames( parts, "Roles", names );

            // The child counts only when it is present. A present user with no screen name, email
            // or id still shows as "Creator".
            if( assignable.getUser().element( false ) != null )
            {
                parts.add( user( assignable.getUser().element( false ) ) );
            }

            if( assignable.getScriptedAssignment().element( false ) != null )
            {
                parts.add( script( assignable.getScriptedAssignment().element( false ) ) );
            }

            addResourceActions( parts, assignable );
        }

        // For example, roles R1 and R2 plus resource action UPDATE give "Roles: R1, R2; Resource
        // actions: UPDATE".
        return parts.isEmpty() ? null : String.join( "; ", parts );
    }

    private static void addResourceActions( final List<String> parts, final Assignable assignable )
    {
        final List<String> names = new ArrayList<String>();

        for( ResourceAction action : assignable.getResourceActions() )
        {
            names.add( action.getResourceAction().getText() );
        }

        addNames( parts, "Resource actions", names );
    }

    /**
     * A role by its name, or by its id when it has no name.
     */
    private static String roleName( final Role role )
    {
        // Returns null when both texts are null, and addNames then drops that entry.
        return role.getName().getText() != null ? role.getName().getText() : role.getRoleId().getText();
    }

    private static void addNames( final List<String> parts, final String label, final List<String> names )
    {
        // Removes every null entry, so roles or actions without text leave no empty slot in the
        // joined text.
        names.removeAll( Collections.singleton( null ) );

        if( ! names.isEmpty() )
        {
            parts.add( label + ": " + String.join( ", ", names ) );
        }
    }

    private static String user( final User user )
    {
        if( user != null )
        {
            // The first non-null text wins, checked in the order screen name, email address, user
            // id. For a user with only id 7 this gives "User: 7".
            for( Value<?> value : Arrays.asList( user.getScreenName(), user.getEmailAddress(), user.getUserId() ) )
            {
                if( value.getText() != null )
                {
                    return "User: " + value.getText();
                }
            }
        }

        return "Creator";
    }

    private static String script( final Scriptable script )
    {
        final String language = script.getScriptLanguage().getText();
        return language == null ? "Script" : "Script (" + language + ")";
    }
}
