/*
 * Lets the new workflow definition operation be adapted to the Eclipse IProject it refers to.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.op.NewWorkflowDefinitionOp;

import org.eclipse.core.resources.IProject;
import org.eclipse.sapphire.services.AdapterService;

public class NewWorkflowDefinitionAdapter extends AdapterService
{
    @Override
    public <A> A adapt( final Class<A> adapterType )
    {
        // Only IProject is handled; any other type, or a project reference that resolves to null,
        // yields null.
        if ( adapterType.equals( IProject.class ) )
        {
            final NewWorkflowDefinitionOp op = context().find( NewWorkflowDefinitionOp.class );

            final IProject project = op.getProject().resolve();

            if ( project != null )
            {
                return adapterType.cast( project );
            }
        }

        return null;
    }
}
