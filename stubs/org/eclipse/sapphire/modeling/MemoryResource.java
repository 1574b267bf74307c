/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A resource that keeps its element's properties in memory, as operations do.
 */
public class MemoryResource extends Resource
{
    private final Map<ElementProperty, Resource> children = new HashMap<ElementProperty, Resource>();

    public MemoryResource( final Resource parent )
    {
        super( parent );
    }

    /**
     * Makes the resource of another element, such as the open definition an operation is made for,
     * the child of an element property; the element's handle then holds an element over it.
     */
    public void setChild( final ElementProperty property, final Resource child )
    {
        this.children.put( property, child );

        if( element() != null )
        {
            element().refresh( property, false );
        }
    }

    @Override
    protected BindingImpl createBinding( final ModelProperty property )
    {
        final BindingImpl binding;

        if( property instanceof ValueProperty )
        {
            binding = new ValueBindingImpl()
            {
                private String value;

                public String read()
                {
                    return this.value;
                }

                public void write( final String value )
                {
                    this.value = value;
                }
            };
        }
        else if( property instanceof ListProperty )
        {
            binding = new ListBindingImpl()
            {
                private final List<Resource> items = new ArrayList<Resource>();

                public List<Resource> read()
                {
                    return new ArrayList<Resource>( this.items );
                }

                public Resource add( final ModelElementType type )
                {
                    final Resource item = new MemoryResource( MemoryResource.this );
                    this.items.add( item );
                    return item;
                }

                public void remove( final Resource resource )
                {
                    this.items.remove( resource );
                }
            };
        }
        else
        {
            final ElementProperty key = (ElementProperty) property;

            binding = new ElementBindingImpl()
            {
                public Resource read()
                {
                    if( property instanceof ImpliedElementProperty )
                    {
                        return create( null );
                    }

                    return MemoryResource.this.children.get( key );
                }

                public Resource create( final ModelElementType type )
                {
                    if( ! MemoryResource.this.children.containsKey( key ) )
                    {
                        MemoryResource.this.children.put( key, new MemoryResource( MemoryResource.this ) );
                    }

                    return MemoryResource.this.children.get( key );
                }

                public void remove()
                {
                    MemoryResource.this.children.remove( key );
                }
            };
        }

        binding.init( element(), property, null );
        return binding;
    }
}
