/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * Something that lives in a model tree: an element, or a value, list or handle of one.
 */
public interface IModelParticle
{
    IModelParticle parent();
}
