/*
 * Model type for one way a notification is delivered, held as the text of a notification-type
 * element.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A way a notification is delivered (for example email).
 */
public interface NotificationTransport extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( NotificationTransport.class );

    // *** NotificationTransport ***

    @XmlBinding( path = "" )
    ValueProperty PROP_NOTIFICATION_TRANSPORT = new ValueProperty( TYPE, "NotificationTransport" );

    Value<String> getNotificationTransport();

    void setNotificationTransport( String value );
}
