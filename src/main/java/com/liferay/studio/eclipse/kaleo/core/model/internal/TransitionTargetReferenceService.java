/*
 * Turns the text of a transition's target into a node model element. It walks up the parent chain
 * from the element to the enclosing WorkflowDefinition. It then scans that definition's nodes,
 * listed by WorkflowDefinitionMethods.getDiagramNodes, for one whose name text equals the
 * reference.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNode;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.services.ReferenceService;

/**
 * Resolves a transition's target to the node of the same definition whose name is the target's text.
 */
public class TransitionTargetReferenceService extends ReferenceService
{
    @Override
    public Object resolve( final String reference )
    {
        IModelParticle particle = element();

        // The climb ends either at the definition or at null, when the element has no definition
        // above it; in that case no scan is done and the method returns null.
        while( particle != null && ! ( particle instanceof WorkflowDefinition ) )
        {
            particle = particle.parent();
        }

        if( particle != null )
        {
            for( WorkflowNode node : WorkflowDefinitionMethods.getDiagramNodes( (WorkflowDefinition) particle ) )
            {
                // If two nodes share a name, the first in getDiagramNodes order wins: states, then
                // tasks, forks, joins and conditions.
                if( reference.equals( node.getName().getText() ) )
                {
                    return node;
                }
            }
        }

        return null;
    }
}
