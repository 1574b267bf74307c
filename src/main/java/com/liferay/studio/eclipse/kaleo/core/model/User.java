/*
 * Declares a user model type that can be identified by any of three optional child elements:
 * screen name, email address or user id. The user id is typed as an Integer, so it has both a text
 * setter and a typed setter. The other two are plain text. A user with none of them filled in
 * stands for the creator.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A user, by id, screen name or email address; an empty user is the asset's creator.
 */
public interface User extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( User.class );

    // *** EmailAddress ***

    @XmlBinding( path = "email-address" )
    ValueProperty PROP_EMAIL_ADDRESS = new ValueProperty( TYPE, "EmailAddress" );

    Value<String> getEmailAddress();

    void setEmailAddress( String value );

    // *** ScreenName ***

    @XmlBinding( path = "screen-name" )
    ValueProperty PROP_SCREEN_NAME = new ValueProperty( TYPE, "ScreenName" );

    Value<String> getScreenName();

    void setScreenName( String value );

    // *** UserId ***

    @Type( Integer.class )
    @XmlBinding( path = "user-id" )
    ValueProperty PROP_USER_ID = new ValueProperty( TYPE, "UserId" );

    Value<Integer> getUserId();

    void setUserId( String value );

    void setUserId( Integer value );
}
