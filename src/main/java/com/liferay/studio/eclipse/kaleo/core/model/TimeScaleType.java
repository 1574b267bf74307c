/*
 * Lists the time units a duration can use, each with its XML text.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import org.eclipse.sapphire.modeling.annotations.EnumValue;

/**
 * The unit of a time delay's duration.
 */
public enum TimeScaleType
{
    @EnumValue( "second" )
    SECOND,

    @EnumValue( "minute" )
    MINUTE,

    @EnumValue( "hour" )
    HOUR,

    @EnumValue( "day" )
    DAY,

    @EnumValue( "week" )
    WEEK,

    @EnumValue( "month" )
    MONTH,

    @EnumValue( "year" )
    YEAR
}
