/*
 * Marker type for nodes that need transitions; it adds no properties to CanTransition.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * A workflow node that must leave through at least one transition.
 */
public interface MustTransition extends CanTransition
{
    ModelElementType TYPE = new ModelElementType( MustTransition.class );
}
