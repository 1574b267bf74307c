/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * An element that is an operation: filled in, then executed.
 */
public interface IExecutableModelElement extends IModelElement
{
    Status execute( ProgressMonitor monitor );
}
