/*
 * Model type for one resource action named in an assignment, held as the element's own text.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A resource action whose holders are assigned.
 */
public interface ResourceAction extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( ResourceAction.class );

    // *** ResourceAction ***

    @XmlBinding( path = "" )
    ValueProperty PROP_RESOURCE_ACTION = new ValueProperty( TYPE, "ResourceAction" );

    Value<String> getResourceAction();

    void setResourceAction( String value );
}
