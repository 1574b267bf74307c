/*
 * Model type for a task node, combining assignments with required transitions. Actions and
 * notifications use the same element paths as ActionTimer, but because Task does not extend
 * ActionTimer it declares them as its own lists. Timers go under task-timers.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A task node: work assigned to someone, with its own actions, notifications and timers.
 */
public interface Task extends MustTransition, Assignable
{
    ModelElementType TYPE = new ModelElementType( Task.class );

    // *** TaskActions ***

    @Type( Action.class )
    @XmlBinding( path = "actions/action" )
    ListProperty PROP_TASK_ACTIONS = new ListProperty( TYPE, "TaskActions" );

    ModelElementList<Action> getTaskActions();

    // *** TaskNotifications ***

    @Type( ActionNotification.class )
    @XmlBinding( path = "actions/notification" )
    ListProperty PROP_TASK_NOTIFICATIONS = new ListProperty( TYPE, "TaskNotifications" );

    ModelElementList<ActionNotification> getTaskNotifications();

    // *** TaskTimers ***

    @Type( TaskTimer.class )
    @XmlBinding( path = "task-timers/task-timer" )
    ListProperty PROP_TASK_TIMERS = new ListProperty( TYPE, "TaskTimers" );

    ModelElementList<TaskTimer> getTaskTimers();
}
