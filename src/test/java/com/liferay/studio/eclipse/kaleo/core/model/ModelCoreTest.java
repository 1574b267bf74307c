/*
 * Tests a definition with no file behind it. Typed values read back, and a change is announced to
 * listeners. Text that does not parse keeps its text but has no content and fails validation.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEvent;
import org.junit.jupiter.api.Test;

public class ModelCoreTest
{
    @Test
    public void valuesAreTypedAnnouncedAndValidated()
    {
        final WorkflowDefinition definition = WorkflowDefinition.TYPE.instantiate();
        final List<PropertyEvent> events = new ArrayList<PropertyEvent>();
        definition.addListener( events::add );

        definition.setName( "Single Approver" );
        definition.setVersion( 2 );

        assertEquals( "Single Approver", definition.getName().getContent() );
        assertEquals( Integer.valueOf( 2 ), definition.getVersion().getContent() );
        assertTrue( definition.getVersion().validation().ok() );

        // Cleared so that only the event from the bad write below is checked.
        events.clear();
        // "x" is not an integer, so the text stays "x" while the content becomes null and
        // validation reports an error.
        definition.setVersion( "x" );

        assertTrue( events.stream().anyMatch(
            e -> e instanceof PropertyContentEvent && e.property() == WorkflowDefinition.PROP_VERSION ) );
        assertEquals( "x", definition.getVersion().getText() );
        assertNull( definition.getVersion().getContent() );
        assertFalse( definition.getVersion().validation().ok() );
    }
}
