/*
 * Model type for a notification. Recipients are split across addresses, roles and users, all under
 * a recipients element. It also holds a template with its language and the transports it is sent
 * through. NotificationTypes is derived rather than stored.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import com.liferay.studio.eclipse.kaleo.core.model.internal.NotificationTypesDerivedValueService;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A notification: a message sent to recipients through one or more transports.
 */
public interface Notification extends Node
{
    ModelElementType TYPE = new ModelElementType( Notification.class );

    // *** Addresses ***

    @Type( Address.class )
    @XmlBinding( path = "recipients/address" )
    ListProperty PROP_ADDRESSES = new ListProperty( TYPE, "Addresses" );

    ModelElementList<Address> getAddresses();

    // *** NotificationTransports ***

    @Type( NotificationTransport.class )
    @XmlBinding( path = "notification-type" )
    ListProperty PROP_NOTIFICATION_TRANSPORTS = new ListProperty( TYPE, "NotificationTransports" );

    ModelElementList<NotificationTransport> getNotificationTransports();

    // *** NotificationTypes ***

    @Service( NotificationTypesDerivedValueService.class )
    ValueProperty PROP_NOTIFICATION_TYPES = new ValueProperty( TYPE, "NotificationTypes" );

    Value<String> getNotificationTypes();

    // *** Roles ***

    @Type( Role.class )
    @XmlBinding( path = "recipients/roles/role" )
    ListProperty PROP_ROLES = new ListProperty( TYPE, "Roles" );

    ModelElementList<Role> getRoles();

    // *** Template ***

    @XmlBinding( path = "template", cdata = true )
    ValueProperty PROP_TEMPLATE = new ValueProperty( TYPE, "Template" );

    Value<String> getTemplate();

    void setTemplate( String value );

    // *** TemplateLanguage ***

    @Type( TemplateLanguageType.class )
    @XmlBinding( path = "template-language" )
    ValueProperty PROP_TEMPLATE_LANGUAGE = new ValueProperty( TYPE, "TemplateLanguage" );

    Value<TemplateLanguageType> getTemplateLanguage();

    void setTemplateLanguage( String value );

    void setTemplateLanguage( TemplateLanguageType value );

    // *** Users ***

    @Type( User.class )
    @XmlBinding( path = "recipients/user" )
    ListProperty PROP_USERS = new ListProperty( TYPE, "Users" );

    ModelElementList<User> getUsers();
}
