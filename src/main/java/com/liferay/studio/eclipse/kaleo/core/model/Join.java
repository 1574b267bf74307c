/*
 * Model type for a join node that combines timers with required transitions.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * A join node: waits for parallel paths and merges them.
 */
public interface Join extends ActionTimer, MustTransition
{
    ModelElementType TYPE = new ModelElementType( Join.class );
}
