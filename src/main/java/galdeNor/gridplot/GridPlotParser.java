package galdeNor.gridplot;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class exports functionality to parse plot file data for use in the grid plot component.
 * 
 * Hand in a BufferedReader to <code>parseFile</code>. The colormap colors given for the
 * parsed datasets are available afterwards via <code>getMinColor</code> and
 * <code>getMaxColor</code>.
 */
public class GridPlotParser {
	/**
	 * These are per-set colormap colours, parallel to the list returned by parseFile. An entry is
	 * null where no colour was given.
	 */
	private ArrayList<Color> min;
	private ArrayList<Color> max;

	/**
	 * Parses the input stream to generate a list of DataSets containing all information given. 
	 * The format for the input files is as follows:
	 * <ul>
	 *   <li><i>x-range xmin xmax</i> defines the physical x-coordinates minimum and maximum.</li>
	 *   <li><i>y-range ymin ymax</i> defines the physical y-coordinates minimum and maximum.</li>
	 *   <li><i>x-count n</i> defines the number of samples in x-direction.</li>
	 *   <li><i>y-count n</i> defines the number of samples in y-direction.</li>
	 *   <li><i>min-color r g b</i> defines the colormap minimum color.</li>
	 *   <li><i>max-color r g b</i> defines the colormap maximum color.</li>
	 *   <li><i>scale x y z</i> defines scale factors.</li>
	 *   <li><i>time t</i> defines the time this plot was taken at (arbitrary scale).</li>
	 *   <li><i>label text</i> defines a label for the following data sets.</li>
	 *   <li><i>data...</i> a row-ordered list of samples, separated by whitespace.</li>
	 * </ul>
	 * <p>
	 * Every keyword line ends the current data set; the next data line starts a new one.
	 * <p>
	 * Lines starting with <b>#</b> carry a keyword of the above list, whereas lines starting 
	 * with <b>##</b> are comments and will be ignored.
	 * 
	 * @param reader	a BufferedReader as a text input stream.
	 * @return a list of all parsed data sets.
	 * @throws NumberFormatException if an illegal number string is encountered.
	 * @throws IOException if the input format is invalid, or an I/O exception is thrown by the reader. 
	 */
	public ArrayList<DataSet> parseFile(BufferedReader reader) 
		throws java.lang.NumberFormatException, IOException 
	{
    	int width=0, height=0, x=0, y=0;
    	double xmin=0, ymin=0, xmax=0, ymax=0;
    	double xscale=1, yscale=1, zscale=1;
    	ArrayList<DataSet> sets = new ArrayList<DataSet>();
    	DataSet d = null;
    	
    	String label = null;
    	String raw = null;
    	double time = 0;
    	Color cmin = null, cmax = null;
    	
    	min = new ArrayList<Color>();
    	max = new ArrayList<Color>();
    	
    	for (;;) {
            String s = reader.readLine();
            
            if (s == null) {
            	break;
            }
            // Empty or blank-only lines and ## lines do not end the current set, so a set's data
            // may be interrupted by them.
            if (s.trim().isEmpty() || s.startsWith("##")) {
            	continue; // treated as comment
            }
            
            if (s.startsWith("#")) {
                s = s.substring(1).trim();
            	
            	// Only a space separates the keyword from its arguments; a keyword followed by a
            	// tab is not recognised.
            	int blank = s.indexOf(" ");
            	String args[];
            	
            	if (blank >= 0) {
            		raw = s.substring(blank + 1).trim();
            		// Arguments are split on runs of whitespace.
            		args = raw.split("\\s+");
            		s = s.substring(0, blank);
            	} else {
            		args = new String[0];
            		raw = "";
            	}
            	// Every keyword line, recognised or not, ends the current set and restarts filling
            	// at (0, 0).
            	d = null;
            	x = 0;
            	y = 0;
            	
            	try {
	            	if (s.equalsIgnoreCase("x-range")) {
	            		xmin = Double.parseDouble(args[0]);
	            		xmax = Double.parseDouble(args[1]);
	            	} else
	            	if (s.equalsIgnoreCase("y-range")) {
	            		ymin = Double.parseDouble(args[0]);
	            		ymax = Double.parseDouble(args[1]);
	            	} else
	            	if (s.equalsIgnoreCase("x-count")) {
	            		width = Integer.parseInt(args[0]);
	            	} else
	            	if (s.equalsIgnoreCase("y-count")) {
	            		height = Integer.parseInt(args[0]);
	            	} else
	            	if (s.equalsIgnoreCase("min-color")) {
	            		int r = Integer.parseInt(args[0]);
	            		int g = Integer.parseInt(args[1]);
	            		int b = Integer.parseInt(args[2]);
	            		
	            		// Color rejects components outside 0..255 with an
	            		// IllegalArgumentException.
	            		cmin = new Color(r, g, b);
	            	} else
	            	if (s.equalsIgnoreCase("max-color")) {
	            		int r = Integer.parseInt(args[0]);
	            		int g = Integer.parseInt(args[1]);
	            		int b = Integer.parseInt(args[2]);
	                		
	            		cmax = new Color(r, g, b);
	            	} else
	            	if (s.equalsIgnoreCase("scale")) {
	            		xscale = Double.parseDouble(args[0]);
	            		yscale = Double.parseDouble(args[1]);
	            		zscale = Double.parseDouble(args[2]);
	            	} else
	            	if (s.equalsIgnoreCase("time")) {
	            		time = Double.parseDouble(args[0]);
	            	} else
	            	if (s.equalsIgnoreCase("label")) {
	            		// The label is the whole rest of the line, with inner spaces kept, and a
	            		// bare #label gives the empty string. It applies to all following sets
	            		// until replaced.
	            		label = raw;
	            	}
            	} catch(ArrayIndexOutOfBoundsException aoi) {
            		// A keyword with too few arguments is reported as a format error.
            		throw new IOException("invalid input format");
            	}
            } else {
            	// Samples are separated by runs of whitespace, as the arguments are.
            	String v[] = s.trim().split("\\s+");
            	int idx = 0;
            	
            	// Both counts must be at least 2, and both ranges strictly increasing, before any
            	// data line is read.
            	if (width <= 1 || height <= 1) {
            		throw new IOException("invalid input format, width and height of the array are missing");
            	}
            	if (xmax <= xmin || ymax <= ymin) {
            		throw new IOException("invalid input format, plot range is zero or negative");
            	}
            	if (d == null) {
            		// A new set takes the current ranges, counts, time and label, which persist
            		// for later sets. Only the colours are consumed below.
            		d = new DataSet(width, height, xmin, xmax, ymin, ymax, time, label);
            		sets.add(d);
            		min.add(cmin);
            		max.add(cmax);
            		
            		// Reset so that colours apply to the next set only.
            		cmin = null;
            		cmax = null;
            	}
            	try {
                	for (idx = 0; idx < v.length; idx++) {
                		double z = Double.parseDouble(v[idx]);
        				// Samples are row-ordered: x runs fastest, and a row may continue on the
        				// next line. With width 3, samples 1 to 4 go to (0,0), (1,0), (2,0) and
        				// (0,1).
        				d.getData()[x][y] = z; 
        				
        				if (++x >= width) {
        					x = 0;
        					y++;
        				}
                	}
            	} catch(ArrayIndexOutOfBoundsException aoi) {
            		throw new IOException("invalid input format, too many samples in the array");
            	}
            }
    	}
        return sets;
	}
	
	/**
	 * Gets the dynamically allocated list of colors for the minimum colormap color. The 
	 * indices correspond to the index of the dataset.
	 */
	public ArrayList<Color> getMinColor() {
		return min;
	}
	
	/**
	 * Gets the dynamically allocated list of colors for the maximum colormap color. The 
	 * indices correspond to the index of the dataset.
	 */
	public ArrayList<Color> getMaxColor() {
		return max;
	}
	
}
