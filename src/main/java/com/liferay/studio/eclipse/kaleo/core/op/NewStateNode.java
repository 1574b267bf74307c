/*
 * Declares a model type for a State made by an operation, and adds no properties to it.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import com.liferay.studio.eclipse.kaleo.core.model.State;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * The state node that a new node operation creates.
 */
public interface NewStateNode extends State
{
    ModelElementType TYPE = new ModelElementType( NewStateNode.class );
}
