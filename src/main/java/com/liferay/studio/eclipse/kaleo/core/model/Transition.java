/*
 * Declares the Sapphire model type of a transition: a default flag, a name and a target, each
 * stored as a child element of the transition's XML. The target is kept as plain text. The
 * reference service attached to it resolves that text into a model element.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import com.liferay.studio.eclipse.kaleo.core.model.internal.TransitionTargetReferenceService;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A transition from a node to a target node.
 */
public interface Transition extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( Transition.class );

    // *** DefaultTransition ***

    @Type( Boolean.class )
    @XmlBinding( path = "default" )
    ValueProperty PROP_DEFAULT_TRANSITION = new ValueProperty( TYPE, "DefaultTransition" );

    /**
     * The flag is read from the default element's text. The String setter takes that raw text and
     * the Boolean setter takes the typed value.
     */
    Value<Boolean> isDefaultTransition();

    void setDefaultTransition( String value );

    void setDefaultTransition( Boolean value );

    // *** Name ***

    @XmlBinding( path = "name" )
    ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );

    Value<String> getName();

    void setName( String value );

    // *** Target ***

    @XmlBinding( path = "target" )
    @Service( TransitionTargetReferenceService.class )
    ValueProperty PROP_TARGET = new ValueProperty( TYPE, "Target" );

    /**
     * The reference's text is the stored target string. The element it points to comes from
     * TransitionTargetReferenceService.
     */
    ReferenceValue<String, IModelElement> getTarget();

    void setTarget( String value );
}
