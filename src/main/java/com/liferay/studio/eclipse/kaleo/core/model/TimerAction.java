/*
 * Declares a timer model type that carries two lists on top of what Timer declares: the actions
 * and the notifications to run when it fires. Both lists are bound under one shared timer-actions
 * child element, and each entry keeps its place in the document.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A timer that runs actions and notifications when it fires.
 */
public interface TimerAction extends Timer
{
    ModelElementType TYPE = new ModelElementType( TimerAction.class );

    // *** TimerActions ***

    @Type( Action.class )
    @XmlBinding( path = "timer-actions/action" )
    ListProperty PROP_TIMER_ACTIONS = new ListProperty( TYPE, "TimerActions" );

    /**
     * The returned list is live, so adding or removing entries edits the action elements under
     * timer-actions.
     */
    ModelElementList<Action> getTimerActions();

    // *** TimerNotifications ***

    @Type( Notification.class )
    @XmlBinding( path = "timer-actions/notification" )
    ListProperty PROP_TIMER_NOTIFICATIONS = new ListProperty( TYPE, "TimerNotifications" );

    ModelElementList<Notification> getTimerNotifications();
}
