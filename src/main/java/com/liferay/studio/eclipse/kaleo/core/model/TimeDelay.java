/*
 * Model type for a span of time: a duration in a time scale, each in its own child element.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A span of time: a duration in a time scale.
 */
public interface TimeDelay extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( TimeDelay.class );

    // *** Duration ***

    @Type( Double.class )
    @XmlBinding( path = "duration" )
    ValueProperty PROP_DURATION = new ValueProperty( TYPE, "Duration" );

    Value<Double> getDuration();

    void setDuration( String value );

    void setDuration( Double value );

    // *** Scale ***

    @Type( TimeScaleType.class )
    @XmlBinding( path = "scale" )
    ValueProperty PROP_SCALE = new ValueProperty( TYPE, "Scale" );

    Value<TimeScaleType> getScale();

    void setScale( String value );

    void setScale( TimeScaleType value );
}
