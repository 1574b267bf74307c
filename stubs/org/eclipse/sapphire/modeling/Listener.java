/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * Receives the property events of an element and of the elements below it.
 */
public interface Listener
{
    void handle( PropertyEvent event );
}
