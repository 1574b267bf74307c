/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.services;

/**
 * Registered on an element type: turns the element into something of another type.
 */
public abstract class AdapterService extends Service
{
    /**
     * The adapter of the given type, or null when this service has none.
     */
    public abstract <A> A adapt( Class<A> adapterType );
}
