/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource that keeps its element's properties in memory, as operations do.
 */
public class MemoryResource extends Resource
{
    public MemoryResource( final Resource parent )
    {
        super( parent );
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
            binding = new ElementBindingImpl()
            {
                private Resource child;

                public Resource read()
                {
                    if( this.child == null && property instanceof ImpliedElementProperty )
                    {
                        this.child = new MemoryResource( MemoryResource.this );
                    }

                    return this.child;
                }

                public Resource create( final ModelElementType type )
                {
                    if( this.child == null )
                    {
                        this.child = new MemoryResource( MemoryResource.this );
                    }

                    return this.child;
                }

                public void remove()
                {
                    this.child = null;
                }
            };
        }

        binding.init( element(), property, null );
        return binding;
    }
}
