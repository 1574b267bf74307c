/*
 * Creates a new workflow definition file from the settings of a NewWorkflowDefinitionOp. execute
 * checks the project, the name and the target path in that order, and returns an error Status
 * before anything is saved. Only after those checks does it build the definition over a
 * RootXmlResource and save it once. Nodes are linked purely by name: the task name and the final
 * state name each serve both as a node's name and as the target of the transition leading to it.
 * assign fills in the task's assignment from the op, and NewFilePath is set only after a
 * successful save.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.AssignmentType;
import com.liferay.studio.eclipse.kaleo.core.model.ExecutionType;
import com.liferay.studio.eclipse.kaleo.core.model.ResourceAction;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.RoleName;
import com.liferay.studio.eclipse.kaleo.core.model.Scriptable;
import com.liferay.studio.eclipse.kaleo.core.model.State;
import com.liferay.studio.eclipse.kaleo.core.model.Task;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
import com.liferay.studio.eclipse.kaleo.core.model.User;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;
import com.liferay.studio.eclipse.kaleo.core.op.NewWorkflowDefinitionOp;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;

/**
 * This type contains the implementation of the new workflow definition operation.
 */
public final class NewWorkflowDefinitionOpMethods
{
    /**
     * Writes a new definition file, named after the op's Name, in its Folder of its Project: an
     * initial state with a transition to a task, assigned as the op says and notified on
     * assignment, and a transition from the task to a final state that ends the workflow. Sets
     * NewFilePath to the file's path in the project. Writes nothing and returns an error when the
     * project does not resolve, the name is missing, or the file is outside the project or exists.
     */
    public static final Status execute( final NewWorkflowDefinitionOp op, final ProgressMonitor monitor )
    {
        final IProject project = op.adapt( IProject.class );

        if( project == null )
        {
            return Status.createErrorStatus( "Project \"" + op.getProject().getText() + "\" does not exist." );
        }

        // Checked before the replaceFirst below, which would throw NullPointerException on null
        // text.
        if( op.getName().getText() == null )
        {
            return Status.createErrorStatus( "The name is missing." );
        }

        // Strips one trailing ".xml" so the extension is not doubled: "Review.xml" and "Review"
        // both give "Review", which also becomes the definition's name. The match is
        // case-sensitive, so "Review.XML" becomes "Review.XML.xml".
        final String name = op.getName().getText().replaceFirst( "\\.xml$", "" );
        // An unset Folder puts the file at the project root; Folder "workflows" with name "Review"
        // gives "workflows/Review.xml", the same string NewFilePath later reports.
        Path path = op.getFolder().getContent() == null ? new Path( "" ) : op.getFolder().getContent();
        path = path.append( name + ".xml" );
        final File file = new File( project.getLocation(), path.toString() );

        // Normalizing collapses ".." before the prefix test, so Folder "../other" lands outside
        // demo and is refused; Path.startsWith compares whole name elements, so a sibling "demo2"
        // is not inside "demo".
        if( ! file.toPath().normalize().startsWith( project.getLocation().toPath().normalize() ) )
        {
            return Status.createErrorStatus( "File \"" + path + "\" is outside project " + project.getName() + "." );
        }

        // An existing file is never overwritten; it stays as it was and NewFilePath is not
        // touched.
        if( file.exists() )
        {
            return Status.createErrorStatus( "File \"" + path + "\" already exists in project " + project.getName() + "." );
        }

        try
        {
            // An IOException from any step in this block, save included, is returned as an error
            // Status and NewFilePath stays unset.
            final RootXmlResource resource = new RootXmlResource( file );
            final WorkflowDefinition definition = WorkflowDefinition.TYPE.instantiate( resource );
            definition.setName( name );
            definition.setVersion( 1 );

            // Read once and reused as both node names and transition targets; a target resolves to
            // the node with the same name, so changing one use without the other leaves a
            // transition pointing at nothing.
            final String taskName = op.getInitialTaskName().getText();
            final String finalName = op.getFinalStateName().getText();

            // The initial state is added first and the end state last, so in the saved file they
            // are states 0 and 1.
            final State initial = definition.getStates().addNewElement();
            initial.setName( op.getInitialStateName().getText() );
            initial.setInitial( true );
            addTransition( initial.getTransitions().addNewElement(), taskName );

            final Task task = definition.getTasks().addNewElement();
            task.setName( taskName );

            final ActionNotification notification = task.getTaskNotifications().addNewElement();
            notification.setName( "Assignment Notification" );
            notification.setTemplate( "You have a new task: " + taskName + "." );
            // Nothing in the op's own defaults is overridden here; with the op left at its
            // default, the saved notification reads freemarker.
            notification.setTemplateLanguage( op.getDefaultTemplateLanguage().getContent() );
            notification.getNotificationTransports().addNewElement().setNotificationTransport( "email" );
            notification.setExecutionType( ExecutionType.ON_ASSIGNMENT );

            assign( op, task );
            addTransition( task.getTransitions().addNewElement(), finalName );

            final State end = definition.getStates().addNewElement();
            end.setName( finalName );
            end.setEnd( true );

            resource.save();
        }
        catch( IOException e )
        {
            return Status.createErrorStatus( e.getMessage() );
        }

        // Reached only after a successful save; every error return above leaves NewFilePath as it
        // was.
        op.setNewFilePath( path.toString() );
        return Status.createOkStatus();
    }

    /**
     * The transition is named after its target, so the initial state's transition carries the task
     * name and the task's transition carries the final state name.
     */
    private static void addTransition( final Transition transition, final String target )
    {
        transition.setName( target );
        transition.setTarget( target );
    }

    /**
     * Assigns the task as the op's AssignmentType says, from the op's assignment properties.
     */
    private static void assign( final NewWorkflowDefinitionOp op, final Task task )
    {
        // An unset AssignmentType gives null here, which matches no branch and falls to the last
        // else.
        final AssignmentType type = op.getAssignmentType().getContent();

        if( type == AssignmentType.ROLE )
        {
            final Role implied = op.getImpliedRole();

            // The implied role is added when it has a name or a role id; a role given only by id
            // 42 is saved with no name and role type "regular", the fallback when none is set.
            if( implied.getName().getText() != null || implied.getRoleId().getText() != null )
            {
                final Role role = task.getRoles().addNewElement();
                role.setName( implied.getName().getText() );
                role.setRoleType( implied.getRoleType().getText() != null ? implied.getRoleType().getText() : "regular" );
                role.setRoleId( implied.getRoleId().getText() );
                role.setAutoCreate( implied.isAutoCreate().getText() );
            }

            // Each named RoleName adds one more regular role; rows whose name is unset are
            // skipped, so an empty row adds nothing.
            for( RoleName roleName : op.getRoleNames() )
            {
                if( roleName.getName().getText() != null )
                {
                    final Role role = task.getRoles().addNewElement();
                    role.setName( roleName.getName().getText() );
                    role.setRoleType( "regular" );
                }
            }
        }
        else if( type == AssignmentType.USER )
        {
            // element() creates the user element when the task has none; the three values are
            // copied even when null.
            final User user = task.getUser().element();
            user.setUserId( op.getImpliedUser().getUserId().getText() );
            user.setScreenName( op.getImpliedUser().getScreenName().getText() );
            user.setEmailAddress( op.getImpliedUser().getEmailAddress().getText() );
        }
        else if( type == AssignmentType.SCRIPTED_ASSIGNMENT )
        {
            final Scriptable script = task.getScriptedAssignment().element();
            script.setScript( op.getImpliedScriptable().getScript().getText() );
            // A script without its own language falls back to the op's default script language.
            script.setScriptLanguage( op.getImpliedScriptable().getScriptLanguage().getText() != null
                ? op.getImpliedScriptable().getScriptLanguage().getText()
                : op.getDefaultScriptLanguage().getText() );
        }
        else if( type == AssignmentType.RESOURCE_ACTIONS )
        {
            for( ResourceAction action : op.getResourceActions() )
            {
                task.getResourceActions().addNewElement().setResourceAction( action.getResourceAction().getText() );
            }
        }
        else
        {
            // Any other type still creates an empty user element, which the model reports as the
            // Creator assignment.
            task.getUser().element();
        }
    }
}
