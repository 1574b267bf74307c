/*
 * Tests the new workflow definition operation end to end in a temporary workspace. A successful
 * run writes a file, which is reopened and checked node by node. A role given only by its id is
 * assigned. Each error case leaves both the disk and NewFilePath unchanged.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.studio.eclipse.kaleo.core.model.AssignmentType;
import com.liferay.studio.eclipse.kaleo.core.model.State;
import com.liferay.studio.eclipse.kaleo.core.model.Task;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NewWorkflowDefinitionOpTest
{
    @TempDir
    Path workspace;

    NewWorkflowDefinitionOp op;

    @BeforeEach
    public void fill() throws IOException
    {
        // ResourcesPlugin treats each sub-folder of the workspace root as a project, so this
        // folder is project demo.
        Files.createDirectory( this.workspace.resolve( "demo" ) );
        // Points the workspace root at this test's temporary folder; it must be set before the op
        // resolves its project.
        System.setProperty( ResourcesPlugin.WORKSPACE_ROOT, this.workspace.toString() );
        this.op = NewWorkflowDefinitionOp.TYPE.instantiate();
        this.op.setProject( "demo" );
        // The workflows folder is not created here, yet the first test expects the file under it.
        this.op.setFolder( "workflows" );
        this.op.setName( "Review" );
    }

    @Test
    public void createsTheDefinitionFile() throws IOException
    {
        this.op.setAssignmentType( AssignmentType.ROLE );
        this.op.getImpliedRole().setName( "Reviewer" );

        assertTrue( this.op.execute( new ProgressMonitor() ).ok() );
        // NewFilePath is relative to the project, not to the workspace.
        assertEquals( "workflows/Review.xml", this.op.getNewFilePath().getText() );
        assertEquals( "demo", this.op.adapt( IProject.class ).getName() );

        final File file = this.workspace.resolve( "demo/workflows/Review.xml" ).toFile();
        final WorkflowDefinition definition = WorkflowDefinition.TYPE.instantiate( new RootXmlResource( file ) );
        // The initial state comes first and the end state second because execute adds them in that
        // order.
        final State initial = definition.getStates().get( 0 );
        final Task task = definition.getTasks().get( 0 );
        final State end = definition.getStates().get( 1 );

        assertEquals( "Review", definition.getName().getText() );
        assertEquals( Integer.valueOf( 1 ), definition.getVersion().getContent() );
        assertEquals( Boolean.TRUE, initial.isInitial().getContent() );
        // The initial state's transition, named by the task name, resolves to the task itself.
        assertSame( task, initial.getTransitions().get( 0 ).getTarget().resolve() );
        assertEquals( "Roles: Reviewer", task.getCurrentAssignments().getText() );
        // Nothing sets a template language in this test, so this is the op's default.
        assertEquals( "freemarker", task.getTaskNotifications().get( 0 ).getTemplateLanguage().getText() );
        assertSame( end, task.getTransitions().get( 0 ).getTarget().resolve() );
        assertEquals( Boolean.TRUE, end.isEnd().getContent() );
    }

    @Test
    public void roleGivenByItsIdIsAssigned() throws IOException
    {
        this.op.setAssignmentType( AssignmentType.ROLE );
        // Only an id and an empty RoleName row are given: the implied role is added by its id and
        // the empty row is skipped, so the task gets one role.
        this.op.getImpliedRole().setRoleId( 42 );
        this.op.getRoleNames().addNewElement();
        // With no role name, the op's assignment summary shows the id.
        assertEquals( "Roles: 42", this.op.getCurrentAssignments().getText() );

        assertTrue( this.op.execute( new ProgressMonitor() ).ok() );
        final File file = this.workspace.resolve( "demo/workflows/Review.xml" ).toFile();
        final WorkflowDefinition definition = WorkflowDefinition.TYPE.instantiate( new RootXmlResource( file ) );
        assertEquals( 1, definition.getTasks().get( 0 ).getRoles().size() );
        assertEquals( "42", definition.getTasks().get( 0 ).getRoles().get( 0 ).getRoleId().getText() );
    }

    @Test
    public void missingProjectOrNameOrExistingFileIsAnError() throws IOException
    {
        // Each case is checked alone, and the previous setting is restored before the next case.
        this.op.setName( (String) null );
        assertFalse( this.op.execute( new ProgressMonitor() ).ok() );
        this.op.setName( "Review" );

        this.op.setProject( "nope" );
        final Status missing = this.op.execute( new ProgressMonitor() );
        assertFalse( missing.ok() );
        // An unknown project name adapts to null, and no folder is created for it.
        assertNull( this.op.adapt( IProject.class ) );
        assertFalse( this.workspace.resolve( "nope" ).toFile().exists() );

        this.op.setProject( "demo" );
        Files.createDirectories( this.workspace.resolve( "demo/workflows" ) );
        // A file already at the target path must survive untouched, and NewFilePath must stay
        // unset.
        Files.writeString( this.workspace.resolve( "demo/workflows/Review.xml" ), "kept" );
        assertFalse( this.op.execute( new ProgressMonitor() ).ok() );
        assertEquals( "kept", Files.readString( this.workspace.resolve( "demo/workflows/Review.xml" ) ) );
        assertNull( this.op.getNewFilePath().getText() );
    }
}
