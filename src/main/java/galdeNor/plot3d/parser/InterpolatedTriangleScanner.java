/*
 * Reads a text file of sampled heights z=f(x,y) and builds a continuous surface from them. Each
 * grid of samples is stored in a width by height array and then turned by convertToDataSet into
 * two triangles per grid cell, whose corners take the four neighbouring samples. Any line starting
 * with #, or the end of input, closes the grid being filled and converts it using the properties
 * that were in force before that line. The resulting DataSet list goes to
 * DataSetRange.splitIntoDataSets, and the frame type found while parsing is kept for
 * CoordinateTypeOf.
 */
package galdeNor.plot3d.parser;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

import galdeNor.plot3d.geometry.Colormap;
import galdeNor.plot3d.geometry.CoordinateFactory;
import galdeNor.plot3d.geometry.DataSetRange;
import galdeNor.plot3d.geometry.Triangle;
import galdeNor.plot3d.gui.DefaultMap;
import galdeNor.plot3d.gui.RGBInterpolatingMap;

/**
 * Parser for coordinate data for triangles in 3D which REQUIRE
 * interpolation in space-separated ascii text file.  Example code:
 * <pre>
 * # time 2.1234
 * # min-color 255 0 0
 * # max-color 0 255 0
 * # scale 1 0.5 1
 *
 * # x-range -0.20 0.20
 * # y-range -0.00 0.8
 * # x-count 3
 * # y-count 2
 * # scale 1 1 1
 * 4 5
 * 6 7
 * # x-range -0.20 0.30
 * # y-range -1.00 0.8
 * 7 8
 * 9 10
 * ##
 * # time 2.0000
 * # min-color 0 0 255
 * # max-color 0 255 0
 *
 * # x-range -0.20 0.20
 * # y-range -0.00 0.8
 * # x-count 3
 * # y-count 2
 * # scale 2 3 0.5
 * 14 15
 * 16 17
 * # x-range -0.20 0.30
 * # y-range -1.00 0.8
 * 17 18
 * 19 10
 * ##
 * </pre>
 *
 */
public class InterpolatedTriangleScanner
{
    /**
     * Frame type from the last parse: reset to z=f(x,y) at each start and changed only by a
     * frametype property.
     */
    int coordinate_type;

    /** Coordinate type requested in file:
     *  0: none, 1: tripod, 2 - boxed, 3 - plot of z=f(x,y) */
    public int CoordinateTypeOf(){ return coordinate_type;}

    /**
     * Builds one DataSet from a filled sample array indexed z[x][y], with x below width and y
     * below height. It makes (width-1)*(height-1) cells of two triangles each, so a 3 by 2 grid
     * gives 2 cells and 4 triangles. Heights arrive already multiplied by dz, so only x and y are
     * scaled here.
     */
    private DataSet convertToDataSet( double z[][], int width, int height,
        String label, double time,
        double xmin, double ymin, double xmax, double ymax,
        Color min, Color max, double dx, double dy, double dz
    )
    {
        Colormap map;

        // A gradient map is used only when both end colors were given; one color alone falls back
        // to DefaultMap.
        if(min != null && max != null)
        {
            // handle gradient color map
            map = new RGBInterpolatingMap(min, max);
        }else
        {
            // otherwise handle the grid banded color map
            map = new DefaultMap();
        }

        DataSet d = new DataSet(label, time, map);

        for( int y=0; y<height-1; y++)
            for( int x=0; x < width-1; x++)
            {
                // interpolate in space z = f(x,y)
                double gdx = 1. * (xmax-xmin)/width;
                // The step is range divided by count, and sample x sits at xmin + x*gdx. With
                // x-range -0.20 0.20 and x-count 3, gdx is about 0.1333 and the samples lie at
                // -0.2, -0.0667 and 0.0667.
                double gdy = 1. * (ymax-ymin)/height;

                double xx0 = x*gdx + xmin;
                double xx1 = xx0 + gdx;
                double yy0 = y*gdy + ymin;
                double yy1 = yy0 + gdy;

                xx0 *= dx;
                xx1 *= dx;
                yy0 *= dy;
                yy1 *= dy;

                double zi0, zi1, zi2, zi3;
                // The four corners of cell (x,y). The loop bounds stop one short of width and
                // height, so x+1 and y+1 stay inside the array. Samples never given keep Java's
                // default of 0.
                zi0 = z[x][y];
                zi1 = z[x+1][y];
                zi2 = z[x][y+1];
                zi3 = z[x+1][y+1];

                // The two triangles share the diagonal from (xx1,yy0) to (xx0,yy1), and each
                // corner carries its own sample height, so the surface slopes between samples
                // instead of stepping.
                d.add( new Triangle( 
                    xx0, yy0, zi0,
                    xx1, yy0, zi1,
                    xx0, yy1, zi2
                ));
                d.add( new Triangle(
                    xx1, yy1, zi3,
                    xx1, yy0, zi1,
                    xx0, yy1, zi2
                ));
            }

        return d;
    }

    /** Parse a file of triangles from the given input stream and return
     *  them in an array list ready to be graphed.
     *  @param r input stream for the file.
     */
    public ArrayList<DataSetRange> parseFile( BufferedReader r )
    throws IOException
    {
        int width = 0;
        int height = 0;
        int x=0, y=0;
        double xmin=0, ymin=0, xmax=0, ymax=0;
        double dx=1, dy=1, dz=1;
        Color min = null;
        Color max = null;
        ArrayList<DataSet> data = new ArrayList<DataSet>();
        double z[][] = null;
        String label = null;
        double time =0;

        coordinate_type = CoordinateFactory.FRAME_ZOFXY; // z=f(x,y)

        // ls keeps the text after a property key, used whole as the label value.
        String s, ls="";

        do
        {
            s = r.readLine();

            // End of input (null), blank lines and ## comments all land in this empty branch; only
            // null also ends the loop.
            if( s == null || s.equals("\n") || "".equals(s.trim()) || s.startsWith( "##" ))
            {
                // skip blank lines and ## comments
            }
            else  if (s.startsWith( "#" ))
            {
                // parse # line
                s = s.substring( 1 ).trim();

                String triple[];
                int srx = s.indexOf(" ");
                if( srx >= 0 )
                {
                    ls = s.substring ( srx+1 ).trim();
                    triple = ls.split("\\s+");
                    s = s.substring( 0, srx );
                }
                else
                {
                    triple = new String[0];
                    ls = "";
                }
                // any property line finishes the current grid
                if( z != null )
                {
                    // Conversion happens before this line's property is applied, so the old
                    // ranges, counts, colors and scale shape the finished grid and the new value
                    // affects only the next grid. A property line met while no grid is being
                    // filled converts nothing.
                    data.add( convertToDataSet( z, width, height, label, time,
                        xmin, ymin, xmax, ymax, min, max, dx, dy, dz ));
                }
                // Clearing z makes the next data line allocate a fresh array and restart filling
                // at (0,0).
                z = null;
                x = 0;
                y = 0;
                try
                {
                    // Keys match case-insensitively; an unknown key is ignored but has still
                    // closed the grid above.
                    if (s.equalsIgnoreCase("x-range"))
                    {
                        xmin = Double.parseDouble(triple[0]);
                        xmax = Double.parseDouble(triple[1]);
                    }
                    else    
                    if (s.equalsIgnoreCase("y-range"))
                    {
                        ymin = Double.parseDouble(triple[0]);
                        ymax = Double.parseDouble(triple[1]);
                    }
                    else    
                    if (s.equalsIgnoreCase("x-count"))
                    {
                        width = Integer.parseInt(triple[0]);
                    }
                    else    
                    if (s.equalsIgnoreCase("y-count"))
                    {
                        height = Integer.parseInt(triple[0]);
                    }
                    else    
                    if (s.equalsIgnoreCase("min-color"))
                    {
                        int red = Integer.parseInt(triple[0]);
                        int green = Integer.parseInt(triple[1]);
                        int blue = Integer.parseInt(triple[2]);
                        min = new Color(red, green, blue);
                    }
                    else
                    if (s.equalsIgnoreCase("max-color"))
                    {
                        int red = Integer.parseInt(triple[0]);
                        int green = Integer.parseInt(triple[1]);
                        int blue = Integer.parseInt(triple[2]);
                        max = new Color(red, green, blue);
                    }
                    else
                    if (s.equalsIgnoreCase("scale"))
                    {
                        dx = Double.parseDouble(triple[0]);
                        dy = Double.parseDouble(triple[1]);
                        dz = Double.parseDouble(triple[2]);
                    }
                    else
                    if (s.equalsIgnoreCase("time"))
                    {
                        time = Double.parseDouble(triple[0]);
                    }
                    else
                    if (s.equalsIgnoreCase("label"))
                    {
                        label = ls;
                    }
                    else
                    if (s.equalsIgnoreCase("frametype"))
                    {
                        if( "tripod".equals( triple[0]))
                            coordinate_type = CoordinateFactory.FRAME_TRIPOD;
                        else
                        if( "none".equals( triple[0]))
                            coordinate_type = CoordinateFactory.FRAME_NONE;
                        else
                        if( "boxed".equals( triple[0]))
                            coordinate_type = CoordinateFactory.FRAME_BOXED;
                        else
                        if( "zofxy".equals( triple[0]))
                            coordinate_type = CoordinateFactory.FRAME_ZOFXY;
                        else
                            throw new IOException (
                                "Invalid frame type "+triple[0]+
                                "requested for plotting data");
                    }
                }
                catch (ArrayIndexOutOfBoundsException aoi)
                {
                    // Reached when a key is given fewer values than its branch reads.
                    // NumberFormatException from a bad number is not caught here.
                    throw new IOException( "invalid input format" );
                }

            }
            else
            {
                // parse data line
                int idx = 0;
                String triple[] = s.trim().split("\\s+");
                // Checked on every data line, before the array is allocated, so a grid of at least
                // 2 by 2 with a positive range must be set first.
                if( width <= 1 || height <= 1 )
                    throw new IOException(
                        "invalid input format, width and height of the "+
                        "array are missing"
                    );
                if( xmax <= xmin || ymax <= ymin )
                    throw new IOException(
                        "invalid input format, plot range is zero or negative"
                    );
                    
                // The array is sized from the counts in force at the grid's first data line; a
                // later count line closes this grid before it takes effect.
                if( z == null )
                    z = new double[width][height];
                try
                {
                    for (idx=0; idx<triple.length; idx++)
                    {
                        // Samples advance along x first and wrap to the next y after every width
                        // values, no matter how they are split across text lines; dz is applied
                        // here, at read time.
                        z[x][y] = Double.parseDouble( triple[idx] ) * dz;
                        if( ++x >= width )
                        {
                            x = 0;
                            y++;
                        }
                    }
                }
                catch (ArrayIndexOutOfBoundsException aoi)
                {
                    // More than width*height samples pushes y to height, and the array index check
                    // reports it; a 3 by 2 grid accepts exactly 6 samples.
                    throw new IOException(
                        "invalid input format, too many samples in the array"
                    );
                }
            }
        }
        while (s != null);

        // The last grid has no following property line to close it, so it is converted here; with
        // no data lines at all, data stays empty.
        if( z != null )
        {
            data.add( convertToDataSet( z, width, height, label, time,
                xmin, ymin, xmax, ymax, min, max, dx, dy, dz ));
        }

        // Split the data into individual DataSetRanges for plotting.
        return DataSetRange.splitIntoDataSets( data );
    }
}
