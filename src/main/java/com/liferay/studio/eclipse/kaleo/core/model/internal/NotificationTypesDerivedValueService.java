/*
 * Joins the non-null transport texts of a Notification with ", " in list order. Returns null
 * rather than an empty string when none has text.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Notification;
import com.liferay.studio.eclipse.kaleo.core.model.NotificationTransport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.sapphire.services.DerivedValueService;

/**
 * The notification types of a notification, joined into one line, such as "email, im".
 */
public class NotificationTypesDerivedValueService extends DerivedValueService
{
    @Override
    public String value()
    {
        final List<String> types = new ArrayList<String>();

        for( NotificationTransport transport : ( (Notification) element() ).getNotificationTransports() )
        {
            // Transports with null text are skipped, so they add neither an entry nor a stray
            // separator.
            if( transport.getNotificationTransport().getText() != null )
            {
                types.add( transport.getNotificationTransport().getText() );
            }
        }

        return types.isEmpty() ? null : String.join( ", ", types );
    }
}
