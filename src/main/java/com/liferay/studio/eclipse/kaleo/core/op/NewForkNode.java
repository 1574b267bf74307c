/*
 * Declares a model type for a Fork made by an operation, and adds no properties.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import com.liferay.studio.eclipse.kaleo.core.model.Fork;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * The fork node that a new node operation creates.
 */
public interface NewForkNode extends Fork
{
    ModelElementType TYPE = new ModelElementType( NewForkNode.class );
}
