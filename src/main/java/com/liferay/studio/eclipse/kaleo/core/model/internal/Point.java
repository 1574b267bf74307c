/*
 * A mutable pair of int diagram coordinates with plain getters and setters.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

/**
 * A location on the diagram, in whole units.
 */
public class Point
{
    private int x;
    private int y;

    /**
     * Leaves both coordinates at zero until the setters are called.
     */
    public Point()
    {
    }

    public Point( final int x, final int y )
    {
        this.x = x;
        this.y = y;
    }

    public int getX()
    {
        return this.x;
    }

    public void setX( final int x )
    {
        this.x = x;
    }

    public int getY()
    {
        return this.y;
    }

    public void setY( final int y )
    {
        this.y = y;
    }
}
