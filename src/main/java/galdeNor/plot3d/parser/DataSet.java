package galdeNor.plot3d.parser;

import java.util.ArrayList;

import galdeNor.plot3d.geometry.Colormap;
import galdeNor.plot3d.geometry.Triangle;

/*
    This is a container class for a set of triangles.  It holds one
    time step of data.
*/
public class DataSet
{
    /**
     * Triangles are kept in the order they are added.
     */
    private ArrayList<Triangle> triangles = new ArrayList<Triangle>();
    private String label;
    private double time;
    private Colormap cmap;

    /* Construct a new data set with the given label, time, and color 
       mapping */
    public DataSet( String l, double t, Colormap m )
    {
        // The label may be null; the scanners pass null when no label property came before the
        // data.
        label = l;
        time = t;
        cmap = m;
    }

    /** return the time associated with this dataset. */
    public double getTime()
    {
        return time;
    }

    /** return the color mapping for this dataset. */
    public Colormap getColormap()
    {
        return cmap;
    }

    /** return the label for this dataset. */
    public String getLabel()
    {
        return label;
    }
    /** add a triangle to this dataset. */
    public void add( Triangle t )
    {
        triangles.add( t );
    }
    /** get the triangles in this dataset. */
    public ArrayList<Triangle> getTriangles()
    {
        // Returns the internal list itself, so changes made through it alter this data set.
        return triangles;
    }
}
