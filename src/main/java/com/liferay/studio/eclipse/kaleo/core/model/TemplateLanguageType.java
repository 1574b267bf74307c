/*
 * Lists the template languages, each with the text used for it in XML.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.annotations.EnumValue;

/**
 * The language a notification template is written in.
 */
public enum TemplateLanguageType
{
    @EnumValue( "freemarker" )
    FREEMARKER,

    @EnumValue( "text" )
    TEXT,

    @EnumValue( "velocity" )
    VELOCITY
}
