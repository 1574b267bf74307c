/*
 * Declares a model type for a Task made by an operation. It adds a list of notifications, each of
 * its own nested model type.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.Task;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;

/**
 * The task node that a new node operation creates, with the notifications to add to it.
 */
public interface NewTaskNode extends Task
{
    ModelElementType TYPE = new ModelElementType( NewTaskNode.class );

    // *** NewTaskNotifications ***

    @Type( INewTaskNotification.class )
    ListProperty PROP_NEW_TASK_NOTIFICATIONS = new ListProperty( TYPE, "NewTaskNotifications" );

    /**
     * A list of INewTaskNotification elements, edited in place through the returned list.
     */
    ModelElementList<INewTaskNotification> getNewTaskNotifications();

    /**
     * A notification to add to the new task.
     */
    interface INewTaskNotification extends ActionNotification
    {
        /**
         * An ActionNotification under its own model type, so that it can be used in the list
         * above.
         */
        ModelElementType TYPE = new ModelElementType( INewTaskNotification.class );
    }
}
