/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

import org.eclipse.sapphire.services.ReferenceService;

/**
 * A value that names something else; resolve() asks the property's reference service for it.
 */
public class ReferenceValue<R, T> extends Value<R>
{
    public ReferenceValue( final IModelParticle parent, final ModelProperty property, final String text )
    {
        super( parent, property, text );
    }

    /**
     * The referenced object, or null when the text is empty, names nothing, or no reference
     * service is registered on the property.
     */
    @SuppressWarnings( "unchecked" )
    public T resolve()
    {
        final String text = getText();
        final ReferenceService service = ( (IModelElement) parent() ).service( getProperty(), ReferenceService.class );
        return text == null || service == null ? null : (T) service.resolve( text );
    }
}
