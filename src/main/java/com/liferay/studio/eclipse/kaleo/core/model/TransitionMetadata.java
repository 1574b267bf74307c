/*
 * Declares the diagram data for one transition: a name and an ordered list of bendpoints. No XML
 * paths are declared here, so where these values are stored depends on the resource that holds the
 * enclosing node metadata.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Type;

/**
 * The diagram metadata of one transition: its bendpoints.
 */
public interface TransitionMetadata extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( TransitionMetadata.class );

    // *** Bendpoints ***

    @Type( ConnectionBendpoint.class )
    ListProperty PROP_BENDPOINTS = new ListProperty( TYPE, "Bendpoints" );

    ModelElementList<ConnectionBendpoint> getBendpoints();

    // *** Name ***

    ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );

    Value<String> getName();

    void setName( String value );
}
