/*
 * Gathers a workflow definition's five node lists into one flat list.
 * TransitionTargetReferenceService relies on this list to look nodes up by name.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This type contains implementations of the workflow definition's methods.
 */
public final class WorkflowDefinitionMethods
{
    /**
     * Every node of the definition, of all five kinds: states, tasks, forks, joins, then conditions.
     */
    public static final List<WorkflowNode> getDiagramNodes( final WorkflowDefinition definition )
    {
        // A fresh ArrayList is built on each call, so adding to or removing from the result leaves
        // the definition's own lists untouched; the node elements themselves are shared.
        final List<WorkflowNode> nodes = new ArrayList<WorkflowNode>();

        // Wrapping the five lists in Arrays.asList lets one nested loop copy them in a fixed
        // order, which sets the order callers see.
        for( Iterable<? extends WorkflowNode> list : Arrays.asList( definition.getStates(), definition.getTasks(),
            definition.getForks(), definition.getJoins(), definition.getConditions() ) )
        {
            for( WorkflowNode node : list )
            {
                nodes.add( node );
            }
        }

        return nodes;
    }
}
