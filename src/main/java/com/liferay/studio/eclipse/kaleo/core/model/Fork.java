/*
 * Model type for a fork node that combines timers with required transitions.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * A fork node: splits the workflow into parallel paths.
 */
public interface Fork extends ActionTimer, MustTransition
{
    ModelElementType TYPE = new ModelElementType( Fork.class );
}
