/*
 * Lists the script languages, each with the text used for it in XML.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.annotations.EnumValue;

/**
 * The language a script is written in.
 */
public enum ScriptLanguageType
{
    /**
     * Each constant's EnumValue string is its text form; for example, javascript maps to
     * JAVASCRIPT.
     */
    @EnumValue( "beanshell" )
    BEANSHELL,

    @EnumValue( "drl" )
    DRL,

    @EnumValue( "groovy" )
    GROOVY,

    @EnumValue( "javascript" )
    JAVASCRIPT,

    @EnumValue( "python" )
    PYTHON,

    @EnumValue( "ruby" )
    RUBY
}
