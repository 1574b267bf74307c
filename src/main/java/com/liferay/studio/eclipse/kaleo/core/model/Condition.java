/*
 * Model type for a condition node that combines timers, required transitions and a required
 * script.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * A condition node: its script chooses the transition to take.
 */
public interface Condition extends ActionTimer, MustTransition, MustScript
{
    ModelElementType TYPE = new ModelElementType( Condition.class );
}
