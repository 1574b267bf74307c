/*
 * Base type for nodes that run actions and notifications and hold timers. Each list maps repeated
 * child elements to list entries.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A workflow node that runs actions and notifications and holds timers.
 */
public interface ActionTimer extends WorkflowNode
{
    ModelElementType TYPE = new ModelElementType( ActionTimer.class );

    // *** Actions ***

    @Type( Action.class )
    @XmlBinding( path = "actions/action" )
    ListProperty PROP_ACTIONS = new ListProperty( TYPE, "Actions" );

    ModelElementList<Action> getActions();

    // *** Notifications ***

    @Type( ActionNotification.class )
    @XmlBinding( path = "actions/notification" )
    ListProperty PROP_NOTIFICATIONS = new ListProperty( TYPE, "Notifications" );

    ModelElementList<ActionNotification> getNotifications();

    // *** Timers ***

    @Type( Timer.class )
    @XmlBinding( path = "timers/timer" )
    ListProperty PROP_TIMERS = new ListProperty( TYPE, "Timers" );

    ModelElementList<Timer> getTimers();
}
