/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * A relative path of '/'-separated segments, as a value of a Path property holds it.
 */
public final class Path
{
    private final String path;

    public Path( final String path )
    {
        // A leading slash is dropped; Sapphire's Path keeps absolute paths.
        this.path = path.replace( '\\', '/' ).replaceAll( "/+", "/" ).replaceAll( "^/|/$", "" );
    }

    public Path append( final String segment )
    {
        return new Path( this.path.isEmpty() ? segment : this.path + "/" + segment );
    }

    @Override
    public String toString()
    {
        return this.path;
    }
}
