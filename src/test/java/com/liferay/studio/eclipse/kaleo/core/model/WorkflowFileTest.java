/*
 * Tests reading and saving workflow files through a RootXmlResource, on a copy of the
 * single-approver example. Each test edits the model, saves through the definition's resource and
 * reopens the file to see what was written. The open helper is shared by the other model tests.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class WorkflowFileTest
{
    @TempDir
    Path dir;

    /**
     * Shared helper, also used by the layout and reference tests, that binds a definition to the
     * given file.
     */
    static WorkflowDefinition open( final File file ) throws IOException
    {
        return WorkflowDefinition.TYPE.instantiate( new RootXmlResource( file ) );
    }

    /**
     * Copied into this test's temporary folder so that saving never alters the example.
     */
    File sample() throws IOException
    {
        return Files.copy( Path.of( "example/single-approver.xml" ), this.dir.resolve( "workflow.xml" ) ).toFile();
    }

    @Test
    public void editsAreSavedAndUnmappedContentKept() throws IOException
    {
        final File file = sample();
        final WorkflowDefinition definition = open( file );
        final Task review = definition.getTasks().get( 0 );
        final State publish = definition.getStates().get( 1 );

        definition.setDescription( "Edited" );
        final Transition reject = review.getTransitions().addNewElement();
        reject.setName( "reject" );
        reject.setTarget( "created" );
        // Removes the publish state's first action; the example gives it exactly one, so none
        // remain.
        publish.getActions().remove( publish.getActions().get( 0 ) );
        review.getUser().element().setScreenName( "joe" );
        // Creating and then removing the scripted assignment must leave no element behind on save.
        review.getScriptedAssignment().element().setScript( "user = null;" );
        review.getScriptedAssignment().remove();
        ( (RootXmlResource) definition.resource() ).save();

        final WorkflowDefinition reopened = open( file );
        assertEquals( "Edited", reopened.getDescription().getText() );
        assertEquals( 2, reopened.getTasks().get( 0 ).getTransitions().size() );
        // The new transition is appended after the one the example already had.
        assertEquals( "created", reopened.getTasks().get( 0 ).getTransitions().get( 1 ).getTarget().getText() );
        assertEquals( 0, reopened.getStates().get( 1 ).getActions().size() );
        assertEquals( "joe", reopened.getTasks().get( 0 ).getUser().element( false ).getScreenName().getText() );
        assertNull( reopened.getTasks().get( 0 ).getScriptedAssignment().element( false ) );
        // The due date duration is never edited here, so finding it in the saved file shows that
        // content the test did not touch survives the save.
        assertTrue( Files.readString( file.toPath() ).contains( "<due-date-duration>2</due-date-duration>" ) );
    }

    @Test
    public void valuesAreTypedByFileText() throws IOException
    {
        final WorkflowDefinition definition = open( sample() );
        final ActionNotification notification = definition.getTasks().get( 0 ).getTaskNotifications().get( 0 );

        assertEquals( ExecutionType.ON_ASSIGNMENT, notification.getExecutionType().getContent() );
        assertEquals( TemplateLanguageType.TEXT, notification.getTemplateLanguage().getContent() );
        assertEquals( Boolean.TRUE, definition.getStates().get( 0 ).isInitial().getContent() );

        notification.setTemplateLanguage( TemplateLanguageType.FREEMARKER );
        // FREEMARKER is written as the lowercase text freemarker.
        assertEquals( "freemarker", notification.getTemplateLanguage().getText() );
    }

    @Test
    public void emptyTextIsUnset() throws IOException
    {
        final File file = sample();
        final WorkflowDefinition definition = open( file );
        final State created = definition.getStates().get( 0 );

        created.setDescription( "Start here" );
        // Setting empty text unsets the value, so the earlier text is gone from the saved file.
        created.setDescription( "" );
        assertNull( created.getDescription().getText() );
        ( (RootXmlResource) definition.resource() ).save();

        assertFalse( Files.readString( file.toPath() ).contains( "Start here" ) );
    }
}
