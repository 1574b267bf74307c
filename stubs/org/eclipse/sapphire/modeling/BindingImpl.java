/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * Connects one property of one element to where its resource stores it.
 */
public abstract class BindingImpl
{
    private ModelElement element;
    private ModelProperty property;

    public void init( final ModelElement element, final ModelProperty property, final String[] params )
    {
        this.element = element;
        this.property = property;
    }

    public ModelElement element()
    {
        return this.element;
    }

    public ModelProperty property()
    {
        return this.property;
    }
}
