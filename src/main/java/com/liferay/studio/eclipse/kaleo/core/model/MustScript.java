/*
 * Marker type for elements that need a script; it adds no properties to Scriptable.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * An element that must carry a script.
 */
public interface MustScript extends Scriptable
{
    ModelElementType TYPE = new ModelElementType( MustScript.class );
}
