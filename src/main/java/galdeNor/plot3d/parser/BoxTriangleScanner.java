/*
 * Turns a text file of grid heights into flat square tiles, each split into two triangles, and
 * groups the tiles into DataSet objects that are passed to DataSetRange.splitIntoDataSets. Lines
 * starting with # set properties such as ranges, counts, colors, scale, time, label and frame
 * type. Every other nonblank line carries heights that fill the grid row by row. Each property
 * line closes the current data set, so the next data line starts a fresh set at grid position
 * (0,0) with whatever properties are in force then. parseFile also records the requested frame
 * type, which CoordinateTypeOf reports, so that value is meaningful only after a parse.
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

/**     Parser for coordinate data for triangles in 3D (space-separated
 * ascii text data).  Example file format:
 *
 * Sample File: 
 * <pre> 
 * # x-count 512
 * # y-count 512
 * # x-range -0.8 0.8
 * # y-range -0.8 0.8
 * 0.523721 0.523721 0.532253 0.54078 0.546473 0.551029 0.557296 0.562161 ...
 * 0.523721 0.523721 0.522575 0.525427 0.529115 0.533675 0.538962 0.544405 ...
 * 0.523721 0.51449 0.515629 0.517913 0.520767 0.524456 0.528731 0.533388 ...
 * 0.523721 0.507654 0.508807 0.510819 0.513394 0.517103 0.521103 0.525386 ...
 * ...
 * </pre>
 *
 */
public class BoxTriangleScanner
{
    /**
     * Frame type chosen by the last parseFile call; it is reset to the z=f(x,y) frame at the start
     * of each parse and changed only by a frametype property.
     */
    int coordinate_type;
    /** Coordinate type requested in file:
     *  0: none, 1: tripod, 2 - boxed, 3 - plot of z=f(x,y) */
    public int CoordinateTypeOf(){ return coordinate_type;}

    /** Parse a file of triangles from the given input stream and return
     *  them in an array list ready to be graphed.
     *  @param r input stream for the file.
     */
    public ArrayList<DataSetRange> parseFile( BufferedReader r )
    throws IOException
    {
        int width = 0;
        int height = 0;
        // Grid cursor for the next height value: x counts columns up to width and y counts rows;
        // both go back to zero on every property line.
        int x=0, y=0;
        double xmin=0, ymin=0, xmax=0, ymax=0;
        double dx=1, dy=1, dz=1;
        Color min = null;
        Color max = null;
        ArrayList<DataSet> data = new ArrayList<DataSet>();
        DataSet d = null;
        String label = null;
        double time =0;

        // Default frame for this format; a later frametype line overrides it, and only the last
        // one read is kept.
        coordinate_type = CoordinateFactory.FRAME_ZOFXY; // z=f(x,y)

        String s;

        do
        {
            s = r.readLine();

            // A null line means end of input; it falls into this empty branch and the loop
            // condition then stops. The ## test comes before the single # property test so comment
            // lines never reach the property parser.
            if( s == null || s.equals("\n") || "".equals(s.trim()) || s.startsWith( "##" ))
            {
                // skip blank lines and ## comments
            }
            else  if (s.startsWith( "#" ))
            {
                // parse # line
                s = s.substring( 1 ).trim();

                String triple[];
                String ls;
                // The key is the text before the first space; for "x-count 512" that gives key
                // "x-count", ls "512" and triple {"512"}. A key with no value gets an empty
                // triple, so any branch that reads triple[0] throws and is reported below.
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
                // Every property line, known or not, ends the current data set and rewinds the
                // grid cursor, so properties must come before the heights they govern.
                d = null;
                x = 0;
                y = 0;
                try
                {
                    // Keys match case-insensitively and unknown keys are ignored. A badly formed
                    // number raises NumberFormatException, which is not wrapped in IOException.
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
                        // Frame type values are compared case-sensitively, unlike the keys.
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
                    // Reached when a key is given fewer values than its branch reads, such as
                    // "min-color 255 0".
                    throw new IOException( "invalid input format" );
                }

            }
            else
            {
                // parse data line
                int idx = 0;
                // Values are separated by runs of whitespace.
                String triple[] = s.trim().split("\\s+");
                // Checked on every data line, so both counts and a positive range must appear
                // before the first height; a width or height of 1 or less is rejected.
                if( width <= 1 || height <= 1 )
                    throw new IOException(
                        "invalid input format, width and height of the "+
                        "array are missing"
                    );
                if( xmax <= xmin || ymax <= ymin )
                    throw new IOException(
                        "invalid input format, plot range is zero or negative"
                    );
                // The colormap is fixed when a set's first data line arrives: RGBInterpolatingMap
                // only when both min-color and max-color have been given, otherwise DefaultMap. A
                // color line after that point starts a new set anyway, because it resets d.
                if( d == null )
                {
                    // handle grid colormap
                    Colormap map;
                    if(min != null && max != null)
                    {
                        map = new RGBInterpolatingMap(min, max);
                    }else
                    {
                        map = new DefaultMap();
                    }
                    d = new DataSet(label, time, map);
                    data.add( d );
                }
                for (idx=0; idx<triple.length; idx++)
                {
                    // Cell size is the range divided by the count; with x-range -0.8 0.8 and
                    // x-count 512, gdx is 1.6/512 = 0.003125.
                    double gdx = 1. * (xmax-xmin)/width;
                    double gdy = 1. * (ymax-ymin)/height;

                    double zz = Double.parseDouble( triple[idx] );
                    // Cells are centred on the grid points: for x=0 in that example the tile spans
                    // -0.8015625 to -0.7984375, centred on xmin. Scaling comes after placement, so
                    // scale multiplies the absolute coordinates, not just the cell size.
                    double xx0 = x*gdx + xmin - (0.5*gdx);
                    double xx1 = xx0 + gdx;
                    double yy0 = y*gdy + ymin - (0.5*gdy);
                    double yy1 = yy0 + gdy;

                    xx0 *= dx;
                    xx1 *= dx;
                    yy0 *= dy;
                    yy1 *= dy;
                    zz *= dz;

                    // Both triangles sit at height zz, so each value becomes a level square; the
                    // two share the diagonal from (xx1,yy0) to (xx0,yy1).
                    d.add( new Triangle( 
                        xx0, yy0, zz,
                        xx1, yy0, zz,
                        xx0, yy1, zz
                    ));
                    d.add( new Triangle(
                        xx1, yy1, zz,
                        xx1, yy0, zz,
                        xx0, yy1, zz
                    ));
                    // Values wrap onto the next row after every width values, no matter how they
                    // are split across text lines.
                    if( ++x >= width )
                    {
                        x = 0;
                        y++;
                    }
                }
            }
        }
        while (s != null);

        // Split the data into individual DataSetRanges for plotting.
        return DataSetRange.splitIntoDataSets( data );
    }
}
