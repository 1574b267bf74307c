/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

import java.util.HashMap;
import java.util.Map;

/**
 * Where an element's properties are stored. A resource makes one binding per property, on first
 * use, through createBinding; a child element's resource is a child of its parent's.
 */
public abstract class Resource
{
    private final Resource parent;
    private final Map<ModelProperty, BindingImpl> bindings = new HashMap<ModelProperty, BindingImpl>();
    private ModelElement element;

    protected Resource( final Resource parent )
    {
        this.parent = parent;
    }

    public Resource parent()
    {
        return this.parent;
    }

    void attach( final ModelElement element )
    {
        if( this.element == null )
        {
            this.element = element;
        }
    }

    /**
     * The element this resource holds the properties of: the first made over it. An element made
     * over it later, as an operation's view of an open element, reads and writes the same content.
     */
    public ModelElement element()
    {
        return this.element;
    }

    public ValueBindingImpl binding( final ValueProperty property )
    {
        return (ValueBindingImpl) binding( (ModelProperty) property );
    }

    public ListBindingImpl binding( final ListProperty property )
    {
        return (ListBindingImpl) binding( (ModelProperty) property );
    }

    public ElementBindingImpl binding( final ElementProperty property )
    {
        return (ElementBindingImpl) binding( (ModelProperty) property );
    }

    private synchronized BindingImpl binding( final ModelProperty property )
    {
        BindingImpl binding = this.bindings.get( property );

        if( binding == null )
        {
            binding = createBinding( property );
            this.bindings.put( property, binding );
        }

        return binding;
    }

    /**
     * Makes the binding of a property, or null for a property this resource does not store.
     */
    protected BindingImpl createBinding( final ModelProperty property )
    {
        return null;
    }

    /**
     * This resource when it is of the given type, else what its parent adapts to.
     */
    public <A> A adapt( final Class<A> adapterType )
    {
        if( adapterType.isInstance( this ) )
        {
            return adapterType.cast( this );
        }

        return this.parent == null ? null : this.parent.adapt( adapterType );
    }
}
