/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * The binding of an element property: the child resource, when there is one.
 */
public abstract class ElementBindingImpl extends BindingImpl
{
    /**
     * The child's resource, or null when there is no child.
     */
    public abstract Resource read();

    public abstract Resource create( ModelElementType type );

    public abstract void remove();
}
