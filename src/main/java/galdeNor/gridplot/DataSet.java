package galdeNor.gridplot;

/**
 * A class to hold numeric data.
 */
public class DataSet {
    private double[][] data;
    private int width;
    private int height;

    private double xmin;
    private double xmax;
    private double ymin;
    private double ymax;
    
    private double time;
    private String label;
    
    /**
     * Instantiates a new DataSet.
     * 
     * @param w			width of the matrix data
     * @param h 		height of the matrix data
     * @param xmin		x-coordinate range
     * @param xmax		x-coordinate range
     * @param ymin		y-coordinate range
     * @param ymax		y-coordinate range
     * @param time		time value for this dataset
     * @param label		optional label for this DataSet
     */
    public DataSet(int w, int h, double xmin, double xmax, double ymin, double ymax, double time, String label) {
        // The array is indexed as data[x][y]: the first index runs over the width and the second
        // over the height. Neither the sizes nor the ranges are checked here.
        data = new double[w][h];
        width = w;
        height = h;

        this.xmin = xmin;
        this.xmax = xmax;
        this.ymin = ymin;
        this.ymax = ymax;
        
        this.time = time;
        // The label may be null. GridPlot treats a null current label as matching every set when
        // stepping through time.
        this.label = label;
    }
    
    /**
     * Gets the width of this DataSet.
     */
    public final int getWidth() {
        return width;
    }
    
    /**
     * Gets the height of this DataSet.
     */
    public final int getHeight() {
        return height;
    }
    
    /**
     * Gets the two-dimensional array of doubles.
     */
    public final double[][] getData() {
        // Returns the stored array itself, so writes through it change this DataSet. The parser
        // fills in the samples this way after construction.
        return data;
    }
    
    /**
     * Gets the minimum value of the x-coordinate.
     */
    public final double getXMin() {
        return xmin;
    }
    
    /**
     * Gets the maximum value of the x-coordinate.
     */
    public final double getXMax() {
        return xmax;
    }
    
    /**
     * Gets the minimum value of the y-coordinate.
     */
    public final double getYMin() {
        return ymin;
    }
    
    /**
     * Gets the maximum value of the y-coordinate.
     */
    public final double getYMax() {
        return ymax;
    }
    
    /**
     * Gets the time assigned to this DataSet.
     * 
     * @return a double value, in arbitrary units
     */
    public final double getTime() {
        return time;
    }
    
    /**
     * Gets the label for this DataSet.
     * 
     * @return a String, or <b>null</b> if no label is assigned
     */
    public final String getLabel() {
        return label;
    }
}
