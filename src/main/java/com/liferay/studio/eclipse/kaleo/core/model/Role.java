/*
 * Model type for a role used in assignments and notification recipients. A role is given either by
 * a numeric id or by a name and role type. Each value comes from its own child element.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A role, by id or by name and type; it may be created automatically.
 */
public interface Role extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( Role.class );

    // *** AutoCreate ***

    @Type( Boolean.class )
    @XmlBinding( path = "auto-create" )
    ValueProperty PROP_AUTO_CREATE = new ValueProperty( TYPE, "AutoCreate" );

    Value<Boolean> isAutoCreate();

    void setAutoCreate( String value );

    void setAutoCreate( Boolean value );

    // *** Name ***

    @XmlBinding( path = "name" )
    ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );

    Value<String> getName();

    void setName( String value );

    // *** RoleId ***

    @Type( Integer.class )
    @XmlBinding( path = "role-id" )
    ValueProperty PROP_ROLE_ID = new ValueProperty( TYPE, "RoleId" );

    Value<Integer> getRoleId();

    void setRoleId( String value );

    void setRoleId( Integer value );

    // *** RoleType ***

    @XmlBinding( path = "role-type" )
    ValueProperty PROP_ROLE_TYPE = new ValueProperty( TYPE, "RoleType" );

    Value<String> getRoleType();

    void setRoleType( String value );
}
