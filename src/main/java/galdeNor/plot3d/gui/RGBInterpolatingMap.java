package galdeNor.plot3d.gui;

import java.awt.Color;

import galdeNor.plot3d.geometry.Colormap;

/** A Colormap that maps between two colors linearly between the
    colormap's min and max values! Note that this linearly interpolates
    over the RGB space, and may or may not produce nice results for a
    particular pair of colors! Using "useful" pairs is left up to you.
    @see galdeNor.plot3d.gui.DefaultMap
 */
public class RGBInterpolatingMap extends Colormap {
    /**
     * Start and end colors, stored as 0-255 components.
     */
    private int r1,g1,b1,r2,g2,b2;
    
    /** Construct an RGBInterpolatingMap, given a start and end color. */
    public RGBInterpolatingMap(Color start, Color end) {
        r1 = start.getRed(); g1 = start.getGreen(); b1 = start.getBlue();
        r2 = end.getRed(); g2 = end.getGreen(); b2 = end.getBlue();
    }
    
    /** Retrieve a color for a single point in the colormap.
        @param h A height value within the limits of the colormap
        @return A color mapped from that height value
     */
    public Color toColor(double h) {
        // An empty or inverted range always yields the start color.
        if (getMin() >= getMax()) h = 0;
        else {
            // Out-of-range heights are clamped to the end colors. Components are truncated: black
            // to white at the midpoint gives (127,127,127).
            h = (h-getMin())/(getMax()-getMin());
            if (h<0) h=0;
            if (h>1) h=1;
        }
        return new Color( (int)(r1*(1-h) + r2*h),
                          (int)(g1*(1-h) + g2*h),
                          (int)(b1*(1-h) + b2*h) );
    }
}
