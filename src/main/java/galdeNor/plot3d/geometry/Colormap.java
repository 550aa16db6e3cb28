package galdeNor.plot3d.geometry;

import java.awt.Color;

/**
 * Maps a value within the range min..max to a color. The range is set by the user of the map and
 * is kept per instance, so a scene and its legend sharing one map see the same range.
 */
public abstract class Colormap {

    private double min, max;

    /** Retrieve a color for a single value.
        @param h A value within the limits of the colormap
        @return A color mapped from that value
     */
    public abstract Color toColor(double h);

    /** Sets the value range, stored as given. */
    public void setMinMax(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }
}
