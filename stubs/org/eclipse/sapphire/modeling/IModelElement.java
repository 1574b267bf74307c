/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * A model element: typed properties over a resource, with listeners for their events.
 */
public interface IModelElement extends IModelParticle
{
    ModelElementType type();

    Resource resource();

    <S> S service( ModelProperty property, Class<S> serviceType );

    <A> A adapt( Class<A> adapterType );

    void addListener( Listener listener );

    void dispose();
}
