/*
 * Tests values the model derives from other properties, and references made by name, on a fresh
 * copy of the single-approver example. Transition targets resolve to nodes by name, and the
 * diagram nodes gather every node kind. Current assignments and notification types are rebuilt
 * from their sources, and the changes are announced to listeners.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DerivedAndReferenceTest
{
    @TempDir
    Path dir;

    WorkflowDefinition definition;

    @BeforeEach
    public void open() throws IOException
    {
        // Copied into the per-test temporary folder so that edits never reach the shared example.
        final File file = Files.copy( Path.of( "example/single-approver.xml" ), this.dir.resolve( "w.xml" ) ).toFile();
        this.definition = WorkflowFileTest.open( file );
    }

    @Test
    public void targetResolvesToTheNodeOfThatName()
    {
        final Transition approve = this.definition.getTasks().get( 0 ).getTransitions().get( 0 );
        // In the example, the first task's first transition targets the first fork.
        assertSame( this.definition.getForks().get( 0 ), approve.getTarget().resolve() );

        approve.setTarget( "nowhere" );
        // A name with no node resolves to null rather than throwing.
        assertNull( approve.getTarget().resolve() );
    }

    @Test
    public void diagramNodesHoldAllFiveKinds()
    {
        final List<?> nodes = this.definition.getDiagramNodes();

        // The example holds eight nodes across the kinds; adding or removing one there changes
        // this count.
        assertEquals( 8, nodes.size() );
        assertTrue( nodes.contains( this.definition.getJoins().get( 0 ) ) );
        assertTrue( nodes.contains( this.definition.getConditions().get( 0 ) ) );
        assertTrue( nodes.contains( this.definition.getTasks().get( 0 ) ) );
    }

    @Test
    public void currentAssignmentsFollowTheAssignments()
    {
        final Task review = this.definition.getTasks().get( 0 );
        final List<PropertyEvent> events = new ArrayList<PropertyEvent>();
        assertEquals( "Roles: Portal Content Reviewer", review.getCurrentAssignments().getText() );
        // Listening starts after the first read so that only events caused by the two edits below
        // are collected.
        review.addListener( events::add );

        review.getRoles().get( 0 ).setName( "Editor" );
        // Creating an empty user element adds Creator to the text beside the roles.
        review.getUser().element();

        assertEquals( "Roles: Editor; Creator", review.getCurrentAssignments().getText() );
        assertTrue( events.stream().anyMatch(
            e -> e instanceof PropertyContentEvent && e.property() == Assignable.PROP_CURRENT_ASSIGNMENTS ) );
    }

    @Test
    public void notificationTypesAreJoined()
    {
        final ActionNotification notification = this.definition.getTasks().get( 0 ).getTaskNotifications().get( 0 );
        // Transports are joined with a comma and a space in list order; a new one is appended at
        // the end.
        assertEquals( "email, im", notification.getNotificationTypes().getText() );

        notification.getNotificationTransports().addNewElement().setNotificationTransport( "private-message" );
        assertEquals( "email, im, private-message", notification.getNotificationTypes().getText() );
    }
}
