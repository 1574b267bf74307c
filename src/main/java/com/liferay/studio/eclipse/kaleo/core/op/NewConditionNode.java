/*
 * Declares a model type for a Condition made by an operation, and adds no properties to it.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import com.liferay.studio.eclipse.kaleo.core.model.Condition;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * The condition node that a new node operation creates.
 */
public interface NewConditionNode extends Condition
{
    ModelElementType TYPE = new ModelElementType( NewConditionNode.class );
}
