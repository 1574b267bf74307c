/*
 * Model type for one notification recipient address, held as plain text.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * An address a notification is sent to.
 */
public interface Address extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( Address.class );

    // *** Address ***

    @XmlBinding( path = "" )
    ValueProperty PROP_ADDRESS = new ValueProperty( TYPE, "Address" );

    Value<String> getAddress();

    void setAddress( String value );
}
