/*
 * Base type for elements that carry a script and its language, each in its own child element.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A script together with the language it is written in.
 */
public interface Scriptable extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( Scriptable.class );

    // *** Script ***

    @XmlBinding( path = "script", cdata = true )
    ValueProperty PROP_SCRIPT = new ValueProperty( TYPE, "Script" );

    Value<String> getScript();

    void setScript( String value );

    // *** ScriptLanguage ***

    @Type( ScriptLanguageType.class )
    @XmlBinding( path = "script-language" )
    ValueProperty PROP_SCRIPT_LANGUAGE = new ValueProperty( TYPE, "ScriptLanguage" );

    Value<ScriptLanguageType> getScriptLanguage();

    void setScriptLanguage( String value );

    void setScriptLanguage( ScriptLanguageType value );
}
