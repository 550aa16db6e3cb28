package galdeNor.plot3d.geometry;

import java.awt.Color;
import java.awt.Graphics;

/*
 * Helper class for sorting projected triangles and labels according to their visual depth.
 */ 
abstract class ZBufferEntry implements Comparable {
    protected double depth;

    public final double getDepth() {
        return depth;
    }

    /**
     * Orders by ascending depth, and Scene draws in this order. Any argument that is not a
     * ZBufferEntry throws ClassCastException.
     */
    @Override
    public final int compareTo(Object t) {
        ZBufferEntry pt = (ZBufferEntry) t;
        if (depth > pt.depth)
            return 1;
        else if (depth < pt.depth)
            return -1;
        return 0;
    }

    public abstract void draw(Graphics g, Colormap cm, AffineShift s, Color out);
}
