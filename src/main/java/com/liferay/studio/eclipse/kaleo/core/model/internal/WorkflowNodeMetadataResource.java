/*
 * Exposes a node's metadata element to the model as an XmlResource. The element text is parsed
 * lazily into one WorkflowNodeMetadataObject, which every binding shares. Each binding writes to
 * that object and then calls saveMetadata, which turns the whole object back into the element's
 * text. Transitions are wrapped in TransitionResource and bendpoints in PositionResource; both are
 * found by the identity of the list or Point they wrap, so the wrappers stay stable across reads.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.TransitionMetadata;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.sapphire.modeling.BindingImpl;
import org.eclipse.sapphire.modeling.ElementBindingImpl;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.ValueBindingImpl;
import org.eclipse.sapphire.modeling.xml.XmlResource;
import org.w3c.dom.Element;

/**
 * The resource of WorkflowNode.getMetadata(), made from the node's metadata element. Its
 * properties are bound to the JSON that the element holds: the Position to the node location,
 * Terminal to the terminal flag, and TransitionsMetadata to the bendpoints of each transition, each
 * bendpoint a PositionResource. Every change is written back into the element by saveMetadata().
 */
public class WorkflowNodeMetadataResource extends XmlResource
{
    /**
     * Parsed on the first getMetadata call and cached after that; changes made to the element text
     * later by other code are not reread.
     */
    private WorkflowNodeMetadataObject metadata;

    public WorkflowNodeMetadataResource( final XmlResource parent, final Element element )
    {
        super( parent, element );
    }

    public WorkflowNodeMetadataObject getMetadata()
    {
        if( this.metadata == null )
        {
            // The false argument reads without creating the element; when it is missing, a null
            // text gives an empty metadata object.
            final Element element = getXmlElement( false );
            this.metadata = new WorkflowNodeMetadataObject( element == null ? null : element.getTextContent() );
        }

        return this.metadata;
    }

    public void saveMetadata()
    {
        // The true argument creates the element if needed, and the whole JSON string replaces its
        // text on every change.
        setText( getXmlElement( true ), getMetadata().toJSONString(), true );
    }

    @Override
    protected BindingImpl createBinding( final ModelProperty property )
    {
        BindingImpl binding = null;

        if( property == WorkflowNodeMetadata.PROP_POSITION )
        {
            // The PositionResource is built once, from the location present when the binding is
            // made; read and create both return it, and remove does nothing, so this property
            // can't clear the position.
            final Resource position = new PositionResource( getMetadata().getNodeLocation(), this );

            binding = new ElementBindingImpl()
            {
                public Resource read()
                {
                    return position;
                }

                public Resource create( final ModelElementType type )
                {
                    return position;
                }

                public void remove()
                {
                }
            };
        }
        else if( property == WorkflowNodeMetadata.PROP_TERMINAL )
        {
            binding = new ValueBindingImpl()
            {
                public String read()
                {
                    // An absent terminal key reads as a null value, which is kept distinct from
                    // "false".
                    final Boolean terminal = getMetadata().getTerminal();
                    return terminal == null ? null : terminal.toString();
                }

                public void write( final String value )
                {
                    // Boolean.valueOf turns any text other than "true" (in any case) into false;
                    // for example "yes" is stored as false. Null removes the key.
                    getMetadata().setTerminal( value == null ? null : Boolean.valueOf( value ) );
                    saveMetadata();
                }
            };
        }
        else if( property == WorkflowNodeMetadata.PROP_TRANSITIONS_METADATA )
        {
            binding = new ListBindingImpl()
            {
                // Keyed by list identity, because two transitions whose bendpoint lists are equal
                // (for example both empty) would otherwise share one resource.
                private final Map<List<Point>, Resource> items = new IdentityHashMap<List<Point>, Resource>();

                public List<Resource> read()
                {
                    final List<Resource> result = new ArrayList<Resource>();

                    for( List<Point> points : getMetadata().getTransitionBendpoints().values() )
                    {
                        result.add( item( points ) );
                    }

                    return result;
                }

                /**
                 * A new transition entry is named transitionN, the first N above the number of
                 * entries that is not in use, until its name is set.
                 */
                public Resource add( final ModelElementType type )
                {
                    final Map<String, List<Point>> transitions = getMetadata().getTransitionBendpoints();
                    // For example, with entries transition1 and transition3, size is 2, so n
                    // starts at 3; transition3 is taken, so the new entry is transition4.
                    int n = transitions.size() + 1;

                    while( transitions.containsKey( "transition" + n ) )
                    {
                        n++;
                    }

                    final List<Point> points = new ArrayList<Point>();
                    transitions.put( "transition" + n, points );
                    // Saved at once, so the new entry shows up in the JSON with an empty
                    // bendpoints array.
                    saveMetadata();
                    return item( points );
                }

                private Resource item( final List<Point> points )
                {
                    if( ! this.items.containsKey( points ) )
                    {
                        this.items.put( points, new TransitionResource( points ) );
                    }

                    return this.items.get( points );
                }

                public void remove( final Resource resource )
                {
                    final Iterator<List<Point>> iterator = getMetadata().getTransitionBendpoints().values().iterator();

                    while( iterator.hasNext() )
                    {
                        // The match is by identity with the resource's own list, so another
                        // transition with equal points is never removed; the resource must be a
                        // TransitionResource.
                        if( iterator.next() == ( (TransitionResource) resource ).points )
                        {
                            iterator.remove();
                        }
                    }

                    saveMetadata();
                }
            };
        }

        if( binding != null )
        {
            // Every binding made here is set up against this resource's element and the property;
            // properties not handled here get null.
            binding.init( element(), property, null );
        }

        return binding;
    }

    /**
     * The resource of one transition's metadata: its name and its bendpoints.
     */
    private final class TransitionResource extends Resource
    {
        /**
         * This is the same list object that the metadata map holds, so changes made through it
         * change the map directly.
         */
        private final List<Point> points;

        TransitionResource( final List<Point> points )
        {
            super( WorkflowNodeMetadataResource.this );
            this.points = points;
        }

        /**
         * The name is looked up again on each call by scanning for this list, so a rename never
         * leaves the resource stale; it returns null once the list has left the map.
         */
        private String name()
        {
            for( Map.Entry<String, List<Point>> entry : getMetadata().getTransitionBendpoints().entrySet() )
            {
                if( entry.getValue() == this.points )
                {
                    return entry.getKey();
                }
            }

            return null;
        }

        @Override
        protected BindingImpl createBinding( final ModelProperty property )
        {
            BindingImpl binding = null;

            if( property == TransitionMetadata.PROP_NAME )
            {
                binding = new ValueBindingImpl()
                {
                    public String read()
                    {
                        return name();
                    }

                    /**
                     * Renames the entry in place, keeping the order of the transitions.
                     */
                    public void write( final String value )
                    {
                        final Map<String, List<Point>> transitions = getMetadata().getTransitionBendpoints();
                        final Map<String, List<Point>> renamed = new LinkedHashMap<String, List<Point>>();
                        // The old name is found before the map is rebuilt, while the list is still
                        // under that name.
                        final String old = name();

                        for( Map.Entry<String, List<Point>> entry : transitions.entrySet() )
                        {
                            // For example, with a, b, c and b renamed to x, the result is a, x, c
                            // in the same order; a null value leaves every name as it was.
                            renamed.put( entry.getKey().equals( old ) && value != null ? value : entry.getKey(), entry.getValue() );
                        }

                        // The map is a final field of the metadata object and can't be swapped for
                        // another, so it is refilled in place; the lists carry over, so other
                        // TransitionResources still find their names.
                        transitions.clear();
                        transitions.putAll( renamed );
                        saveMetadata();
                    }
                };
            }
            else if( property == TransitionMetadata.PROP_BENDPOINTS )
            {
                binding = new ListBindingImpl()
                {
                    // Keyed by identity, so each Point object keeps its own PositionResource
                    // whatever Point's equals does.
                    private final Map<Point, Resource> items = new IdentityHashMap<Point, Resource>();

                    public List<Resource> read()
                    {
                        final List<Resource> result = new ArrayList<Resource>();

                        for( Point point : TransitionResource.this.points )
                        {
                            result.add( item( point ) );
                        }

                        return result;
                    }

                    public Resource add( final ModelElementType type )
                    {
                        final Point point = new Point();
                        // The new Point goes at the end of this transition's list, so it becomes
                        // the last bendpoint.
                        TransitionResource.this.points.add( point );
                        saveMetadata();
                        return item( point );
                    }

                    private Resource item( final Point point )
                    {
                        if( ! this.items.containsKey( point ) )
                        {
                            this.items.put( point, new PositionResource( point, TransitionResource.this ) );
                        }

                        return this.items.get( point );
                    }

                    public void remove( final Resource resource )
                    {
                        // List.remove(Object) removes the first element that equals the
                        // PositionResource's point.
                        TransitionResource.this.points.remove( ( (PositionResource) resource ).getPoint() );
                        saveMetadata();
                    }
                };
            }

            if( binding != null )
            {
                // Set up against this transition resource's element, the same as in the outer
                // createBinding.
                binding.init( element(), property, null );
            }

            return binding;
        }
    }
}
