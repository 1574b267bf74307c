/*
 * Model type for a bendpoint on a transition's diagram connection, held as integer X and Y
 * coordinates.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Type;

/**
 * A bendpoint of a transition's connection in the diagram.
 */
public interface ConnectionBendpoint extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( ConnectionBendpoint.class );

    // *** X ***

    @Type( Integer.class )
    ValueProperty PROP_X = new ValueProperty( TYPE, "X" );

    Value<Integer> getX();

    void setX( String value );

    void setX( Integer value );

    // *** Y ***

    @Type( Integer.class )
    ValueProperty PROP_Y = new ValueProperty( TYPE, "Y" );

    Value<Integer> getY();

    void setY( String value );

    void setY( Integer value );
}
