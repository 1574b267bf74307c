/*
 * Tests the layout metadata of nodes, meaning their positions and the bendpoints of their
 * transitions. The metadata is read from a workflow file and written back on save alongside other
 * edits. The transitions metadata is also edited as a list with one entry per transition.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LayoutTest
{
    @TempDir
    Path dir;

    @Test
    public void movesAreWrittenToTheMetadata() throws IOException
    {
        final File file = Files.copy( Path.of( "example/single-approver.xml" ), this.dir.resolve( "w.xml" ) ).toFile();
        final WorkflowDefinition definition = WorkflowFileTest.open( file );
        final Task review = definition.getTasks().get( 0 );
        final Position position = review.getMetadata().element().getPosition();
        assertEquals( Integer.valueOf( 168 ), position.getX().getContent() );

        position.setX( 200 );
        position.setY( 90 );
        final TransitionMetadata approve = review.getMetadata().element().getTransitionsMetadata().get( 0 );
        assertEquals( "approve", approve.getName().getText() );
        // The example already has one bendpoint for the approve transition, so this one is the
        // second: the reopened file shows two, with y 75 at index 1.
        final ConnectionBendpoint bendpoint = approve.getBendpoints().addNewElement();
        bendpoint.setX( 340 );
        bendpoint.setY( 75 );

        final State archive = definition.getStates().get( 2 );
        // element(false) only reads; the archive state starts with no metadata, and element() on
        // the next line creates it.
        assertNull( archive.getMetadata().element( false ) );
        archive.getMetadata().element().getPosition().setX( 12 );
        // Set after the metadata, so the save below must carry a plain node property together with
        // newly created metadata.
        archive.setEnd( true );
        ( (RootXmlResource) definition.resource() ).save();

        // Reopening from disk shows the values were written to the file, not just held by the
        // first model.
        final WorkflowDefinition reopened = WorkflowFileTest.open( file );
        final WorkflowNodeMetadata metadata = reopened.getTasks().get( 0 ).getMetadata().element( false );
        assertEquals( Integer.valueOf( 200 ), metadata.getPosition().getX().getContent() );
        assertEquals( Integer.valueOf( 90 ), metadata.getPosition().getY().getContent() );
        assertEquals( 2, metadata.getTransitionsMetadata().get( 0 ).getBendpoints().size() );
        assertEquals( Integer.valueOf( 75 ), metadata.getTransitionsMetadata().get( 0 ).getBendpoints().get( 1 ).getY().getContent() );

        final State reopenedArchive = reopened.getStates().get( 2 );
        assertEquals( Integer.valueOf( 12 ), reopenedArchive.getMetadata().element( false ).getPosition().getX().getContent() );
        assertEquals( Boolean.TRUE, reopenedArchive.isEnd().getContent() );
        assertTrue( Files.readString( file.toPath() ).contains( "\"collapsed\":false" ) );
    }

    @Test
    public void removingATransitionsLayoutRemovesThatOne() throws IOException
    {
        // Opened straight from the example and never saved, so the shared file is not changed.
        final WorkflowDefinition definition = WorkflowFileTest.open( Path.of( "example/single-approver.xml" ).toFile() );
        final WorkflowNodeMetadata metadata = definition.getStates().get( 0 ).getMetadata().element();
        metadata.getTransitionsMetadata().addNewElement().setName( "first" );
        metadata.getTransitionsMetadata().addNewElement().setName( "second" );

        // Removing the second entry must leave exactly the first, checked by name and not only by
        // the list's size.
        metadata.getTransitionsMetadata().remove( metadata.getTransitionsMetadata().get( 1 ) );
        assertEquals( 1, metadata.getTransitionsMetadata().size() );
        assertEquals( "first", metadata.getTransitionsMetadata().get( 0 ).getName().getText() );
    }
}
