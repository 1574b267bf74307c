/*
 * Declares a model type for a Join made by an operation, and adds no properties.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import com.liferay.studio.eclipse.kaleo.core.model.Join;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * The join node that a new node operation creates.
 */
public interface NewJoinNode extends Join
{
    ModelElementType TYPE = new ModelElementType( NewJoinNode.class );
}
