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
 * 0 0 0 0 0 1 1 1 1
 * 1 1 1 1 1 1 0 0 0
 * 1 2 3 1 2 2 4 5 4
 * 1 2 3 1 2 2 4 5 4
 * 1 2 3 1 2 2 4 5 4
 *  ...
 * # time 2.1234
 * # min-color 255 0 0
 * # max-color 0 255 0
 * 1 2 3 1 2 2 4 5 4
 * 1 2 3 1 2 2 4 5 4
 * 1 2 3 1 2 2 4 5 4
 * # time 5.4321
 * # min-color 0 0 255
 * # max-color 0 255 0
 * 1 2 3 1 2 2 4 5 4
 * 1 2 3 1 2 2 4 5 4
 * 1 2 3 1 2 2 4 5 4
 * </pre>
 *
 */
public class TriangleScanner
{
    private int coordinate_type;

    /** Coordinate type requested in file:
     *  0: none, 1: tripod, 2 - boxed, 3 - plot of z=f(x,y) */
    public int CoordinateTypeOf(){ return coordinate_type; }

    /** Parse a file of triangles from the given input stream and return
     *  them in an array list ready to be graphed.  Each triangle is parsed
     *  from space-separated triples like: "1 2 3 1 2 2 4 5 4", which will
     *  produce a triangle with corners at (1,2,3), (1,2,2), and (4,5,4).
     *
     *  Lines in the file that start with a '#' character are treated as 
     *  properties.  Examples of recognized properties are given below.
     *  The property should be included BEFORE the data that it applies 
     *  to.  A change in any of the properties creates a new data set.
     *
     *  Recognized properties:
     *  <ul>
     *     <li> # time DOUBLE &mdash; set the time of the data in this file </li>
     *     <li> # min-color INT INT INT &mdash; color to use for the
     *               minimum of the color mapping (default is to use the 
     *               predefined grid color map). 
     *                <br>Example: # min-color 255 0 0 &mdash; red color</li>
     *     <li> # max-color INT INT INT &mdash; color to use for the
     *               maximum of the color mapping (default is to use the 
     *               predefined grid color map). 
     *                <br>Example: # max-color 0 255 0 &mdash; green color</li>
     *     <li> # label STRING &mdash; name of the dataset contained in this
     *               file.  This is the string that will appear in the plot
     *               legend and you can have any number of words and symbols
     *               here. </li>
     *     <li> # scale DOUBLE DOUBLE DOUBLE &mdash; scale the coordinates
     *               x,y,z by the contants specified by the doubles x, y, z
     *               before adding the data points. </li>
     *     <li> # frametype [tripod, none, boxed, zofxy] &mdash; Indicate
     *          which coordinate frame is to be used
     *
     * </ul>
     *
     *  @param r input stream for the file.
     */
    public ArrayList<DataSetRange> parseFile( BufferedReader r )
    throws IOException
    {
        ArrayList<DataSet> data = new ArrayList<DataSet>();
        String label = null;
        DataSet d = null;
        Color min = null;
        Color max = null;
        double dx = 1.0, dy = 1.0, dz = 1.0;
        double time = 0;

        // Reset on every call; unlike the grid scanners, the default is tripod.
        coordinate_type = CoordinateFactory.FRAME_TRIPOD;

        String s;
        do
        {
            s = r.readLine();

            // Inside a do-while, continue jumps to the s != null test, so a null line ends the
            // loop instead of being parsed.
            if( s == null || s.equals("\n"))
                continue;

            // Checked before "#", so "##" lines leave the current data set open.
            if (s.startsWith( "##" ))
                continue; // ignore it

            if (s.startsWith( "#" ))
            {
                // parse # line
                s = s.substring( 1 ).trim();

                String triple[];
                String ls;
                // Only a space separates the key from its arguments; a key followed by a tab
                // matches nothing.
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
                // Any "#" line, even an unknown key, closes the current data set. The next data
                // line opens a new one with the label, time, colors and scale then in force, since
                // properties are not reset between sets.
                d = null;
                try
                {
                    // Keys match case-insensitively. A missing argument becomes IOException
                    // through the catch, and a malformed number propagates as
                    // NumberFormatException.
                    if (s.equalsIgnoreCase("min-color"))
                    {
                        int red = Integer.parseInt(triple[0]);
                        int green = Integer.parseInt(triple[1]);
                        int blue = Integer.parseInt(triple[2]);
                        // Color rejects components outside 0 to 255 with IllegalArgumentException.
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
                        // The label keeps the whole rest of the line, spaces included.
                        label = ls;
                    }
                    else
                    if (s.equalsIgnoreCase("frametype"))
                    {
                        // Frame type values are case-sensitive, unlike the keys.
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
                    throw new IOException( "invalid input format" );
                }

            }
            else if( !"".equals( s ))
            {
                // parse data line
                String triple[] = s.trim().split("\\s+");
                if( triple.length != 9 )
                    throw new IOException(
                        "Detected invalid line "+s+
                        " in the input file, requires exactly nine doubles"
                    );
                // Created lazily, so property lines with no data between them produce no empty
                // data set.
                if( d == null )
                {
                    Colormap map;
                    // no colormap defined yet! so create the default
                    // colormap and dataset
                    if(min != null && max != null)
                    {
                        // handle gradient color map
                        map = new RGBInterpolatingMap(min, max);
                    }else
                    {
                        // otherwise handle the grid banded color map
                        map = new DefaultMap();
                    }
                    d = new DataSet(label, time, map);
                    data.add( d );
                }
                // Each coordinate is scaled when read. Example: with scale 1 0.5 1, the line "1 2
                // 3 1 2 2 4 5 4" gives corners (1,1,3), (1,1,2) and (4,2.5,4).
                double x1 = Double.parseDouble( triple[0] ) * dx;
                double y1 = Double.parseDouble( triple[1] ) * dy;
                double z1 = Double.parseDouble( triple[2] ) * dz;

                double x2 = Double.parseDouble( triple[3] ) * dx;
                double y2 = Double.parseDouble( triple[4] ) * dy;
                double z2 = Double.parseDouble( triple[5] ) * dz;

                double x3 = Double.parseDouble( triple[6] ) * dx;
                double y3 = Double.parseDouble( triple[7] ) * dy;
                double z3 = Double.parseDouble( triple[8] ) * dz;

                // Corners keep the order in which they were read.
                d.add( new Triangle( x1, y1, z1, x2, y2, z2, x3, y3, z3) );

            }
        }
        while (s != null);

        // Split the data into individual DataSetRanges for plotting.
        return DataSetRange.splitIntoDataSets( data );
    }
}
