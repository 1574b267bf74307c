/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * Passed to an operation to report progress on; the operations of this model report none.
 */
public class ProgressMonitor
{
}
