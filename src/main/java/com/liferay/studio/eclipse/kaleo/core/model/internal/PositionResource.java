/*
 * Adapts a Point held in memory to Sapphire value bindings, so the X and Y properties of both
 * Position and ConnectionBendpoint elements read and write its coordinates as decimal text. A read
 * returns null while no point exists. A write creates the point on demand and sets one coordinate.
 * For Position properties it also stores the point as the node location in the parent's metadata,
 * and every write then saves that metadata through the parent resource.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.ConnectionBendpoint;
import com.liferay.studio.eclipse.kaleo.core.model.Position;

import org.eclipse.sapphire.modeling.BindingImpl;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.ValueBindingImpl;

public class PositionResource extends Resource {

    /**
     * May start as null when the constructor is given null; the first write then replaces it with
     * a new Point.
     */
    private Point point;
    
    public PositionResource( final Point point, final Resource parent )
    {
        super( parent );
        this.point = point;
    }
    
    public Point getPoint()
    {
        return this.point;
    }
    
    @Override
    protected BindingImpl createBinding( final ModelProperty property )
    {
        BindingImpl binding = null;
        // No extra parameters are passed to the binding, so params stays null.
        String[] params = null;
        
        // Only the four coordinate properties get a binding; for any other property this method
        // returns null.
        if( Position.PROP_X.equals( property ) || ConnectionBendpoint.PROP_X.equals( property ) ||
            Position.PROP_Y.equals( property ) || ConnectionBendpoint.PROP_Y.equals( property ) )
        {
            binding = new ValueBindingImpl()
            {
               public String read()
               {
                   String retval = null;
                   
                   if( PositionResource.this.point != null )
                   {
                       if( Position.PROP_X.equals( property ) || ConnectionBendpoint.PROP_X.equals( property ) )
                       {
                           // Coordinates are rendered as plain decimal text, for example 15
                           // becomes "15", which is the form write parses back.
                           retval = Integer.toString( PositionResource.this.point.getX() );
                       }
                       else if( Position.PROP_Y.equals( property ) || ConnectionBendpoint.PROP_Y.equals( property ) )
                       {
                           retval = Integer.toString( PositionResource.this.point.getY() );
                       }
                   }
                   
                   return retval;
               }

               public void write( final String value ) 
               {
                   // Creates the point lazily, so writing to a resource that started with no point
                   // still works.
                   if (PositionResource.this.point == null) 
                   {
                       PositionResource.this.point = new Point();
                   }
                   
                   if (Position.PROP_X.equals(property) || ConnectionBendpoint.PROP_X.equals( property ) ) 
                   {
                       // The incoming text must be a decimal integer, because it goes straight to
                       // Integer.parseInt.
                       PositionResource.this.point.setX( Integer.parseInt( value ) );
                   } 
                   else if (Position.PROP_Y.equals(property) || ConnectionBendpoint.PROP_Y.equals( property ) ) 
                   {
                       PositionResource.this.point.setY( Integer.parseInt( value ) );
                   }
                   
                   // Only Position coordinates update the node location; bendpoint coordinates
                   // change the point alone.
                   if (Position.PROP_X.equals(property) || Position.PROP_Y.equals(property)) 
                   {
                       final WorkflowNodeMetadataObject parentMetadata = PositionResource.this.parent().adapt( WorkflowNodeMetadataResource.class ).getMetadata();
                       parentMetadata.setNodeLocation( PositionResource.this.point );
                   }
                   
                   // The save runs for every write, bendpoints included, and requires the parent
                   // resource to adapt to WorkflowNodeMetadataResource.
                   PositionResource.this.parent().adapt( WorkflowNodeMetadataResource.class ).saveMetadata();
               }
           };
        }
        
        if( binding != null )
        {
            // Init links the new binding to this resource's element and the property it serves.
            binding.init( this.element(), property, params );
        }
        
        return binding;
    }

}
