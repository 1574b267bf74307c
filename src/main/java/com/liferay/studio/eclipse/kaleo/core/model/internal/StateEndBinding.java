/*
 * Maps a state's end flag onto the terminal value in its metadata element, so reading and writing
 * go through the metadata. Reads return null when the state has no metadata.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.State;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;

import org.eclipse.sapphire.modeling.ValueBindingImpl;

/**
 * Binds State.end to the terminal flag of the state's metadata; a state has no element of its own
 * for it. Setting it gives a state with no metadata one.
 */
public class StateEndBinding extends ValueBindingImpl
{
    @Override
    public String read()
    {
        final WorkflowNodeMetadata metadata = ( (State) element() ).getMetadata().element( false );
        return metadata == null ? null : metadata.isTerminal().getText( false );
    }

    @Override
    public void write( final String value )
    {
        final State state = (State) element();

        // Clearing a state that has no metadata does nothing, so a null write never creates
        // metadata.
        if( value != null || state.getMetadata().element( false ) != null )
        {
            state.getMetadata().element().setTerminal( value );
        }
    }
}
