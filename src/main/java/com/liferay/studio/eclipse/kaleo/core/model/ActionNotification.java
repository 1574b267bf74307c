/*
 * Model type for a notification that is bound to a moment of its node's life; it adds only the
 * execution type to Notification.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A notification sent at a given moment of a node's life.
 */
public interface ActionNotification extends Notification
{
    ModelElementType TYPE = new ModelElementType( ActionNotification.class );

    // *** ExecutionType ***

    @Type( ExecutionType.class )
    @XmlBinding( path = "execution-type" )
    ValueProperty PROP_EXECUTION_TYPE = new ValueProperty( TYPE, "ExecutionType" );

    /**
     * This reads the same execution-type element and enum mapping that Action uses.
     */
    Value<ExecutionType> getExecutionType();

    void setExecutionType( String value );

    void setExecutionType( ExecutionType value );
}
