/*
 * Gives this operation its own model type, while inheriting every AssignableOp property without
 * change.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * An operation that changes the assignments of an existing task.
 */
public interface ChangeTaskAssignmentsOp extends AssignableOp
{
    ModelElementType TYPE = new ModelElementType( ChangeTaskAssignmentsOp.class );
}
