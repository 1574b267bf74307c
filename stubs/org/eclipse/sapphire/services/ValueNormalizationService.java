/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.services;

/**
 * Brings a value's text to the form that is stored and compared: surrounding white space goes,
 * and text that is then empty is no value.
 */
public class ValueNormalizationService extends Service
{
    public String normalize( final String text )
    {
        if( text == null )
        {
            return null;
        }

        final String trimmed = text.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
