/*
 * Model type for a role name held as plain text.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The name of a role.
 */
public interface RoleName extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( RoleName.class );

    // *** Name ***

    ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );

    Value<String> getName();

    void setName( String value );
}
