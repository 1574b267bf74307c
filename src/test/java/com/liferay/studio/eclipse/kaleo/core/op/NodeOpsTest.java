/*
 * Tests the node operations. A task op is linked to an open definition through a MemoryResource
 * child, and its new node and settings are edited in memory. The assignment summary follows the
 * chosen type, and an op with no definition adapts to null.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.liferay.studio.eclipse.kaleo.core.model.AssignmentType;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.sapphire.modeling.MemoryResource;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.junit.jupiter.api.Test;

public class NodeOpsTest
{
    @Test
    public void taskOpIsMadeForTheOpenDefinition() throws IOException
    {
        final WorkflowDefinition definition
            = WorkflowDefinition.TYPE.instantiate( new RootXmlResource( Path.of( "example/single-approver.xml" ).toFile() ) );
        // The child set under PROP_WORKFLOW_DEFINITION is the open definition's resource, which is
        // what adapt later finds.
        final MemoryResource resource = new MemoryResource( null );
        resource.setChild( NewNodeOp.PROP_WORKFLOW_DEFINITION, definition.resource() );
        final NewTaskNodeOp op = NewTaskNodeOp.TYPE.instantiate( resource );

        final WorkflowDefinition adapted = op.adapt( WorkflowDefinition.class );
        // It is the same resource, so the adapted model sees the file's contents, including its
        // name.
        assertSame( definition.resource(), adapted.resource() );
        assertEquals( "Single Approver", adapted.getName().getText() );

        op.getNewNode().setName( "second review" );
        op.getNewNode().getRoles().addNewElement().setName( "Editor" );
        op.getConnectedNodes().addNewElement().setName( "review" );
        op.setUseNodeWizards( false );

        assertEquals( "second review", op.getNewNode().getName().getText() );
        assertEquals( "Roles: Editor", op.getNewNode().getCurrentAssignments().getText() );
        assertEquals( Boolean.FALSE, op.isUseNodeWizards().getContent() );
    }

    @Test
    public void changeAssignmentsFollowsTheUser()
    {
        final ChangeTaskAssignmentsOp op = ChangeTaskAssignmentsOp.TYPE.instantiate();
        // With nothing set, the summary is Creator; choosing USER and a screen name switches it to
        // User: joe.
        assertEquals( "Creator", op.getCurrentAssignments().getText() );

        op.setAssignmentType( AssignmentType.USER );
        op.getImpliedUser().setScreenName( "joe" );
        assertEquals( "User: joe", op.getCurrentAssignments().getText() );
    }

    @Test
    public void opWithoutDefinitionAdaptsToNull()
    {
        final NewStateNodeOp op = NewStateNodeOp.TYPE.instantiate();
        assertNull( op.adapt( WorkflowDefinition.class ) );
        // A new state op defaults to a NORMAL state.
        assertEquals( NewStateType.NORMAL, op.getType().getContent() );
    }
}
