/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * What happened to one property of one element.
 */
public abstract class PropertyEvent
{
    private final IModelElement element;
    private final ModelProperty property;

    protected PropertyEvent( final IModelElement element, final ModelProperty property )
    {
        this.element = element;
        this.property = property;
    }

    public IModelElement element()
    {
        return this.element;
    }

    public ModelProperty property()
    {
        return this.property;
    }
}
