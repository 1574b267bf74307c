/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

import org.eclipse.sapphire.modeling.annotations.DefaultValue;

/**
 * A property holding one value, stored as text.
 */
public class ValueProperty extends ModelProperty
{
    public ValueProperty( final ModelElementType type, final String name )
    {
        super( type, name );
    }

    public String getDefaultText()
    {
        final DefaultValue def = getAnnotation( DefaultValue.class );
        return def == null ? null : def.value();
    }

    /**
     * Turns stored text into the text the model shows. No value property of this model declares
     * keywords, so the text passes as it is.
     */
    public String encodeKeywords( final String text )
    {
        return text;
    }

    /**
     * Turns text given to a setter into the text to store; the reverse of encodeKeywords.
     */
    public String decodeKeywords( final String text )
    {
        return text;
    }
}
