/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * The child element of an element property. An optional child is made by element() and removed by
 * remove(); the child of an implied element property always exists.
 */
public class ModelElementHandle<T extends IModelElement>
{
    private final ModelElement parent;
    private final ElementProperty property;
    private ElementBindingImpl binding;
    private T element;

    public ModelElementHandle( final IModelParticle parent, final ModelProperty property )
    {
        this.parent = (ModelElement) parent;
        this.property = (ElementProperty) property;
    }

    public void init()
    {
        this.binding = this.parent.resource().binding( this.property );
        sync();
    }

    /**
     * Re-reads the binding; broadcasts a content event and returns true when the child changed.
     */
    public boolean refresh()
    {
        if( sync() )
        {
            this.parent.broadcast( new PropertyContentEvent( this.parent, this.property ) );
            return true;
        }

        return false;
    }

    private boolean sync()
    {
        final Resource resource = this.binding.read();

        if( this.element == null ? resource == null : this.element.resource() == resource )
        {
            return false;
        }

        if( this.element != null )
        {
            this.element.dispose();
        }

        this.element = resource == null ? null
            : ModelElementType.read( this.property.getTypeClass() ).instantiate( this.parent, this.property, resource );

        return true;
    }

    public T element()
    {
        return element( true );
    }

    /**
     * The child element; when there is none, a new one if createIfNecessary, else null.
     */
    public T element( final boolean createIfNecessary )
    {
        synchronized( this.parent.root() )
        {
            if( this.element == null && createIfNecessary )
            {
                this.binding.create( ModelElementType.read( this.property.getTypeClass() ) );
                this.parent.refresh( this.property, false );
            }

            return this.element;
        }
    }

    /**
     * Removes an optional child and its content; the child of an implied property stays.
     */
    public void remove()
    {
        synchronized( this.parent.root() )
        {
            if( ! ( this.property instanceof ImpliedElementProperty ) && this.element != null )
            {
                this.binding.remove();
                this.parent.refresh( this.property, false );
            }
        }
    }
}
