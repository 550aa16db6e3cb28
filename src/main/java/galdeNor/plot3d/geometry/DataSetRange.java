package galdeNor.plot3d.geometry;

import java.util.ArrayList;

import galdeNor.plot3d.parser.DataSet;

/**
 * Groups the data sets that share a label and records their coordinate ranges.
 */
public class DataSetRange {

    private ArrayList<DataSet> data;
    private String label;
    private Colormap cmap;
    private double xmin, xmax, ymin, ymax, zmin, zmax, hmin, hmax; // coordinate ranges

    /**
     * Given a list of datasets, group them by tags.
     * @param source The source array of DataSets.
     * @return The list of DataSetRange objects, one per tag.
     */
    public static ArrayList<DataSetRange> splitIntoDataSets(ArrayList<DataSet> source)
    {
        // Builds one range per distinct label, in order of first appearance. The constructor
        // already gathers every set with that label, so later sets with the same label are found
        // by contains and skipped. A set with a null label produces a range holding all sets.
        ArrayList<DataSetRange> ranges = new ArrayList<DataSetRange>();
        for (DataSet d: source)
        {
            boolean present = false;
            for (DataSetRange t: ranges)
            {
                if (!present && t.contains(d))
                {
                    present = true;
                    break;
                }
            }
            if (!present) ranges.add(new DataSetRange(source, d.getLabel()));
        }
        return ranges;
    }

    /**
     * Collects the data sets with the given label.
     * @param source The source data set pieces. Only a part is included.
     * @param l The label describing the subset, or null to include all.
     */
    public DataSetRange(ArrayList<DataSet> source, String l)
    {
        data = new ArrayList<DataSet>();
        label = l;

        // -Double.MAX_VALUE is the lowest double, because Double.MIN_VALUE is positive. The first
        // vertex replaces these bounds. With no triangles, each min stays above its max, which
        // computeTicksUnit and getTicksExtent treat as an empty range.
        xmin = Double.MAX_VALUE;
        xmax = -Double.MAX_VALUE;
        ymin = Double.MAX_VALUE;
        ymax = -Double.MAX_VALUE;
        zmin = Double.MAX_VALUE;
        zmax = -Double.MAX_VALUE;
        hmin = Double.MAX_VALUE;
        hmax = -Double.MAX_VALUE;
        for (DataSet d : source)
        {
            // A null label matches every set. Otherwise labels must be equal, so a set with a null
            // label is left out of a labelled range.
            if (label!=null && !label.equals(d.getLabel())) continue;
            data.add(d);
            // The colormap comes from the first matching set only.
            if (cmap == null) cmap = d.getColormap();
            // Compute range boundaries.
            for (Triangle t : d.getTriangles())
            {
                double h = t.getHeight();

                if (t.x1 > xmax) xmax = t.x1;
                if (t.x2 > xmax) xmax = t.x2;
                if (t.x3 > xmax) xmax = t.x3;
                if (t.x1 < xmin) xmin = t.x1;
                if (t.x2 < xmin) xmin = t.x2;
                if (t.x3 < xmin) xmin = t.x3;

                if (t.y1 > ymax) ymax = t.y1;
                if (t.y2 > ymax) ymax = t.y2;
                if (t.y3 > ymax) ymax = t.y3;
                if (t.y1 < ymin) ymin = t.y1;
                if (t.y2 < ymin) ymin = t.y2;
                if (t.y3 < ymin) ymin = t.y3;

                if (t.z1 > zmax) zmax = t.z1;
                if (t.z2 > zmax) zmax = t.z2;
                if (t.z3 > zmax) zmax = t.z3;
                if (t.z1 < zmin) zmin = t.z1;
                if (t.z2 < zmin) zmin = t.z2;
                if (t.z3 < zmin) zmin = t.z3;

                if (h > hmax) hmax = h;
                if (h < hmin) hmin = h;
            }
        }
    }

    /**
     * Check whether the given data set belongs to this range.
     * @param d The data set to be checked.
     * @return True if the data set is contained, false otherwise.
     */
    public boolean contains(DataSet d)
    {
        // ArrayList.contains compares with DataSet.equals.
        return data.contains(d);
    }

    /**
     * Get the size of this dataset.
     * @return The number of contained datasets.
     */
    public int size() { return data.size(); }


    /**
     * A method that returns the Color map of the given data set.
     * @return The dataset color map
     */
    public Colormap getColormap() { return cmap; }

    /**
     * Get the label for this data set.
     * @return The requested label
     */
    public String getLabel() { return label; }

    /**
     * Methods for returning the data boundaries.
     * @return The requested coordinate.
     */

    public double getXMin() {return xmin;}
    public double getXMax() {return xmax;}
    public double getYMin() {return ymin;}
    public double getYMax() {return ymax;}
    public double getZMin() {return zmin;}
    public double getZMax() {return zmax;}
    public double getHMin() {return hmin;}
    public double getHMax() {return hmax;}

    /**
     * Get the data set with the earliest timestamp.
     * @return The earliest data set, or null if the range is empty.
     */
    public DataSet getFirstSet()
    {
        // The comparison is strict, so on equal times the set earlier in the list wins.
        double min = Double.MAX_VALUE;
        DataSet minarg = null;
        for( DataSet d : data)
        {
            if (d.getTime() < min)
            {
                min = d.getTime();
                minarg = d;
            }
        }
        return minarg;
    }

    /**
     * Get the data set with the latest timestamp.
     * @return The latest data set, or null if the range is empty.
     */
    public DataSet getLastSet()
    {
        double max = -Double.MAX_VALUE;
        DataSet maxarg = null;
        for( DataSet d : data)
        {
            if (d.getTime() > max)
            {
                max = d.getTime();
                maxarg = d;
            }
        }
        return maxarg;
    }

    /**
     * The method locates the "previous" data set before the given timestamp.
     * @param current_time The given timestamp.
     * @return The "previous" data set, or null if there is none.
     */
    public DataSet getPrevSet(double current_time)
    {
        double max = -Double.MAX_VALUE;
        DataSet maxarg = null;
        for( DataSet d : data)
        {
            // Only sets strictly before current_time count, so a set exactly at current_time is
            // not returned.
            if (d.getTime() > max && d.getTime() < current_time)
            {
                max = d.getTime();
                maxarg = d;
            }
        }
        return maxarg;
    }

    /**
     * The method locates the "next" data set after the given timestamp.
     * @param current_time The given timestamp.
     * @return The "next" data set, or null if there is none.
     */
    public DataSet getNextSet(double current_time)
    {
        double min = Double.MAX_VALUE;
        DataSet minarg = null;
        for( DataSet d : data)
        {
            // Only sets strictly after current_time count, so a set exactly at current_time is not
            // returned.
            if (d.getTime() < min && d.getTime() > current_time)
            {
                min = d.getTime();
                minarg = d;
            }
        }
        return minarg;
    }

    /**
     * Given a list of data set descriptions, find the one with the given label.
     * @param ranges The list of range objects.
     * @param label The label to be matched exactly, or null to take the first range.
     * @return The matching range, or null.
     */
    public static DataSetRange findRange(ArrayList<DataSetRange> ranges, String label)
    {
        for (DataSetRange r: ranges) {
            // A null label returns the first range, or null if the list is empty. A range whose
            // own label is null is reached only through a null query.
            if (label==null || label.equals(r.getLabel())) return r;
        }
        return null;
    }

    /**
     * Find the dataset whose creation time is closest to the current one.
     * @param current_time The timestamp value.
     * @return The nearest recorded set that matches the given time, or null.
     */
    public DataSet findAtTime(double current_time)
    {
        double min = Double.MAX_VALUE;
        DataSet minarg = null;
        for( DataSet d : data)
        {
            double time = d.getTime();
            // Absolute time difference. On ties the earlier set in the list wins: with times 1 and
            // 3 and current_time 2, whichever is listed first is returned. An empty range returns
            // null.
            if (time >= current_time) time -= current_time;
            else time = current_time - time;
            if (time < min)
            {
                min = time;
                minarg = d;
            }
        }
        return minarg;
    }
}
