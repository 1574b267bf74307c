/*
 * Command-line driver for the workflow model, with two modes. With one argument it loads that XML
 * file into a WorkflowDefinition, and show prints every diagram node with its flags, position,
 * assignments, actions, notifications and transitions. With five arguments starting with new, it
 * fills in NewWorkflowDefinitionOp and runs it. kind turns any model element into a lowercase type
 * word, used for both nodes and transition targets.
 */
package workflow.example;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.ActionTimer;
import com.liferay.studio.eclipse.kaleo.core.model.CanTransition;
import com.liferay.studio.eclipse.kaleo.core.model.Position;
import com.liferay.studio.eclipse.kaleo.core.model.State;
import com.liferay.studio.eclipse.kaleo.core.model.Task;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNode;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;
import com.liferay.studio.eclipse.kaleo.core.op.NewWorkflowDefinitionOp;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;

/**
 * Uses the model as the IDE does. With a definition file, opens it as the diagram editor would and
 * prints what it holds; with "new WORKSPACE PROJECT FOLDER NAME", runs the new workflow definition
 * wizard's operation.
 */
public final class WorkflowExample
{
    public static void main( final String[] args ) throws Exception
    {
        // This branch needs exactly five arguments with new first; new with missing parts falls
        // through to the usage line.
        if( args.length == 5 && args[ 0 ].equals( "new" ) )
        {
            // The workspace root is set from the second argument before the operation is created,
            // so the project named next is looked up under it.
            System.setProperty( ResourcesPlugin.WORKSPACE_ROOT, args[ 1 ] );
            final NewWorkflowDefinitionOp op = NewWorkflowDefinitionOp.TYPE.instantiate();
            op.setProject( args[ 2 ] );
            op.setFolder( args[ 3 ] );
            op.setName( args[ 4 ] );
            final Status status = op.execute( new ProgressMonitor() );
            // The status is always printed, and the new file's path is appended only when the
            // status is ok.
            System.out.println( status + ( status.ok() ? ": " + op.getNewFilePath().getText() : "" ) );
        }
        else if( args.length == 1 )
        {
            // The definition element is bound to a root XML resource over the file, so every value
            // read in show comes from that file.
            show( WorkflowDefinition.TYPE.instantiate( new RootXmlResource( new File( args[ 0 ] ) ) ) );
        }
        else
        {
            System.out.println( "usage: FILE | new WORKSPACE PROJECT FOLDER NAME" );
        }
    }

    private static void show( final WorkflowDefinition definition )
    {
        System.out.println( definition.getName().getText() + ", version " + definition.getVersion().getContent() );

        for( Object item : definition.getDiagramNodes() )
        {
            final WorkflowNode node = (WorkflowNode) item;
            // element(false) reads the metadata without creating it, so a node with none gives
            // null, which the position check allows for.
            final WorkflowNodeMetadata metadata = node.getMetadata().element( false );
            String line = kind( node ) + " " + node.getName().getText();

            // A missing flag gives null content, which counts as false, so only a true value adds
            // the marker; the end flag works the same way.
            if( node instanceof State && ( (State) node ).isInitial().getContent() == Boolean.TRUE )
            {
                line += " (initial)";
            }

            if( node instanceof State && ( (State) node ).isEnd().getContent() == Boolean.TRUE )
            {
                line += " (end)";
            }

            // The position is printed only when metadata exists and X is set; a state named review
            // at 40,120 prints as state review at 40,120.
            if( metadata != null && metadata.getPosition().getX().getContent() != null )
            {
                final Position position = metadata.getPosition();
                line += " at " + position.getX().getContent() + "," + position.getY().getContent();
            }

            System.out.println( line );

            // Task is tested first because it keeps its actions and notifications in its own
            // lists, while states, forks, joins and conditions reach theirs through ActionTimer.
            if( node instanceof Task )
            {
                final Task task = (Task) node;
                System.out.println( "  assigned to " + task.getCurrentAssignments().getText() );
                actions( task.getTaskActions(), task.getTaskNotifications() );
            }
            else if( node instanceof ActionTimer )
            {
                actions( ( (ActionTimer) node ).getActions(), ( (ActionTimer) node ).getNotifications() );
            }

            for( Transition transition : ( (CanTransition) node ).getTransitions() )
            {
                // resolve() finds the target by name and gives null when nothing matches, so the
                // line ends in (unresolved) rather than a kind such as (task).
                final IModelElement target = transition.getTarget().resolve();
                System.out.println( "  transition " + transition.getName().getText() + " -> " +
                                    transition.getTarget().getText() + " (" + ( target == null ? "unresolved" : kind( target ) ) + ")" );
            }
        }
    }

    private static void actions( final Iterable<Action> actions, final Iterable<ActionNotification> notifications )
    {
        for( Action action : actions )
        {
            System.out.println( "  action " + action.getName().getText() + " " + action.getExecutionType().getText() +
                                ", " + action.getScriptLanguage().getText() );
        }

        for( ActionNotification notification : notifications )
        {
            System.out.println( "  notification " + notification.getName().getText() + " " +
                                notification.getExecutionType().getText() + " by " +
                                notification.getNotificationTypes().getText() );
        }
    }

    private static String kind( final IModelElement node )
    {
        // Takes the simple name of the element's model class and lowercases it, so a Task element
        // gives task.
        return node.type().getModelElementClass().getSimpleName().toLowerCase();
    }
}
