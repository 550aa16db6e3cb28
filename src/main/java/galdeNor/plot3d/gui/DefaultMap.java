package galdeNor.plot3d.gui;

import java.awt.Color;

import galdeNor.plot3d.geometry.Colormap;

/** A colormap that simply maps a value to a hue between red and magenta.
 */
public class DefaultMap extends Colormap {
    /** Retrieve a color for a single point in the colormap.
        @param h A height value within the limits of the colormap
        @return A color mapped from that height value
     */
    public Color toColor(double h) {
        // An empty or inverted range maps every value to hue 0.
        if (getMin() >= getMax()) h = 0;
        else {
            h = (h-getMin())/(getMax()-getMin());
            if (h<0) h=0;
            if (h>1) h=1;
            // Capped at 0.9 because hue 1.0 wraps back to the same red as 0.
            h *= 0.9f;
        }
        return Color.getHSBColor((float)h,0.5f,0.5f);
    }
}
