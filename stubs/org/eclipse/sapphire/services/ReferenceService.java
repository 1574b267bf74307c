/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.services;

/**
 * Registered on a reference value property: finds what the value's text names.
 */
public abstract class ReferenceService extends Service
{
    /**
     * The object named by the reference, or null when it names nothing.
     */
    public abstract Object resolve( String reference );
}
