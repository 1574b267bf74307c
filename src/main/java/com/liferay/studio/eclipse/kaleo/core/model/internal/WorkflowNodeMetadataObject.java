/*
 * Holds a node's diagram metadata parsed from JSON text. The constructor parses the text once and
 * copies the location, terminal flag and per-transition bendpoints into fields, keeping the parsed
 * object. Callers change the fields through the setters or through the live bendpoint map, then
 * call toJSONString. That call writes only those three keys back into the kept object, so any
 * other keys come through unchanged.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The diagram metadata of a node, as the JSON of its metadata element holds it: the node's location
 * ("xy"), the terminal flag of a state that ends the workflow, and the bendpoints of each of its
 * transitions. Keys it does not know are kept.
 */
public class WorkflowNodeMetadataObject
{
    /**
     * The parsed object is kept, not rebuilt, so keys this class does not model survive a round
     * trip; toJSONString changes it in place.
     */
    private final JSONObject json;
    private Point nodeLocation;
    /**
     * Null means the key is absent, which is not the same as false; toJSONString then leaves the
     * key out.
     */
    private Boolean terminal;
    /**
     * A LinkedHashMap, so entries are written back in the order they were put in; add and rename
     * in WorkflowNodeMetadataResource depend on this.
     */
    private final Map<String, List<Point>> transitionBendpoints = new LinkedHashMap<String, List<Point>>();

    public WorkflowNodeMetadataObject( final String text )
    {
        // Null or blank text gives an empty object; any other text that is not valid JSON makes
        // the org.json constructor throw a JSONException.
        this.json = text == null || text.isBlank() ? new JSONObject() : new JSONObject( text );

        final JSONArray xy = this.json.optJSONArray( "xy" );

        if( xy != null )
        {
            // Only the first two numbers are read; for example {"xy":[120,40]} gives
            // Point(120,40), and an array shorter than two throws.
            this.nodeLocation = new Point( xy.getInt( 0 ), xy.getInt( 1 ) );
        }

        if( this.json.has( "terminal" ) )
        {
            this.terminal = this.json.getBoolean( "terminal" );
        }

        final JSONObject transitions = this.json.optJSONObject( "transitions" );

        if( transitions != null )
        {
            for( String name : transitions.keySet() )
            {
                final List<Point> points = new ArrayList<Point>();
                final JSONArray bendpoints = transitions.getJSONObject( name ).optJSONArray( "bendpoints" );

                // A transition with no bendpoints array still gets an entry, with an empty list,
                // so its name is not lost.
                for( int i = 0; bendpoints != null && i < bendpoints.length(); i++ )
                {
                    // Each bendpoint is itself an [x, y] array; for example
                    // {"t1":{"bendpoints":[[10,20],[30,40]]}} maps t1 to (10,20) then (30,40).
                    points.add( new Point( bendpoints.getJSONArray( i ).getInt( 0 ), bendpoints.getJSONArray( i ).getInt( 1 ) ) );
                }

                this.transitionBendpoints.put( name, points );
            }
        }
    }

    public Point getNodeLocation()
    {
        return this.nodeLocation;
    }

    public void setNodeLocation( final Point nodeLocation )
    {
        this.nodeLocation = nodeLocation;
    }

    public Boolean getTerminal()
    {
        return this.terminal;
    }

    public void setTerminal( final Boolean terminal )
    {
        this.terminal = terminal;
    }

    /**
     * The bendpoints of each transition, by transition name, in order; changed in place.
     */
    public Map<String, List<Point>> getTransitionBendpoints()
    {
        return this.transitionBendpoints;
    }

    public String toJSONString()
    {
        // The key is removed before it is put back, so a null location drops it from the output.
        this.json.remove( "xy" );

        if( this.nodeLocation != null )
        {
            this.json.put( "xy", new JSONArray( new int[] { this.nodeLocation.getX(), this.nodeLocation.getY() } ) );
        }

        this.json.remove( "terminal" );

        if( this.terminal != null )
        {
            this.json.put( "terminal", this.terminal.booleanValue() );
        }

        // Each transition's previous JSON object is reused so that keys other than bendpoints
        // inside it survive; transitions no longer in the map are dropped, because the new object
        // is built only from the map.
        final JSONObject old = this.json.optJSONObject( "transitions" );
        final JSONObject transitions = new JSONObject();

        for( Map.Entry<String, List<Point>> entry : this.transitionBendpoints.entrySet() )
        {
            final JSONObject transition = old != null && old.optJSONObject( entry.getKey() ) != null
                ? old.getJSONObject( entry.getKey() ) : new JSONObject();
            final JSONArray bendpoints = new JSONArray();

            for( Point point : entry.getValue() )
            {
                bendpoints.put( new JSONArray( new int[] { point.getX(), point.getY() } ) );
            }

            // JSONObject.put returns the same object, so this stores the transition with its
            // bendpoints replaced.
            transitions.put( entry.getKey(), transition.put( "bendpoints", bendpoints ) );
        }

        this.json.remove( "transitions" );

        // When the map is empty the transitions key is left out rather than written as {}.
        if( ! transitions.isEmpty() )
        {
            this.json.put( "transitions", transitions );
        }

        return this.json.toString();
    }
}
