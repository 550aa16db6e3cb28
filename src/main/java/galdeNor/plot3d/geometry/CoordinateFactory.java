package galdeNor.plot3d.geometry;

import java.util.ArrayList;

/**
 * Builds the frame lines and tick labels for the FRAME_* options. Each line is a triangle that
 * repeats one vertex, so it collapses to a segment between two points.
 */
public class CoordinateFactory {

    public static final int FRAME_NONE = 0; // coordinate display options
    public static final int FRAME_TRIPOD = 1;
    public static final int FRAME_BOXED = 2;
    public static final int FRAME_ZOFXY = 3;

    /**
     * Compute the distance between neighbouring ticks on an axis.
     * @param dmin The axis range starting point.
     * @param dmax The axis range end point.
     * @return The tick unit, or 1 if the range is empty.
     */
    private static double computeTicksUnit (double dmin, double dmax)
    {
	// Starts from 10 to the power (int)log10(range) and divides by ten until more than three whole
	// units lie between the first and last tick. For 0..250 the first try is unit 100, which gives
	// ticks 0, 100 and 200. That is only two steps, so the result is 10. The cast truncates toward
	// zero, so a range of 0.5 starts at unit 1 and ends at 0.1. An empty or inverted range returns
	// 1.
	if (dmax > dmin)
        {
		// now produce ticks
		int exponent 	= (int) Math.log10( dmax - dmin);
		double unit 	= Math.pow(10, exponent);

		/**
		 * Below code finds "correct" ticks unit, automatically.
		 * At primary tick will be drawn, only if there are more than 3
		 * ticks with supposed "unit"
		 */
		double firsttick, lasttick;
		int nticks;
			do
			{
				firsttick 	= Math.ceil(dmin / unit) * unit;
				lasttick 	= Math.floor(dmax / unit) * unit;
				nticks 		= (int)((lasttick - firsttick) / unit);
				if(lasttick > firsttick && nticks > 3)
				{
					break;
				}
				unit /= 10;
			} while (true);

            return unit;
        }
        else return 1;
    }

    /**
     * Tick length is 5% of the range it is given, e.g. 0.5 for 0..10. An empty or inverted range
     * gives 0.
     */
    private static double getTicksExtent(double dmin, double dmax)
    {
        if (dmax > dmin)
        {
            return 0.05 * (dmax - dmin);
        }
        else return 0;
    }

    private static void createTicks(ArrayList<Triangle> t,
                    int direction,
                    double xtend,
                    double xmin, double xmax,
                    double ymin, double ymax,
                    double zmin, double zmax)
    {
        // direction selects the axis: 0 is X, 1 is Y and 2 is Z. Any other value adds nothing.
        // first and last are the outermost multiples of unit inside the axis range.
        double unit = 1;
        double first = 0, last = 0;
        switch (direction) {
            case 0: // X axis here
                unit = computeTicksUnit(xmin, xmax);
                first = Math.ceil(xmin / unit) * unit;
                last = Math.floor(xmax / unit) * unit;
                break;
            case 1:
                unit = computeTicksUnit(ymin, ymax);
                first = Math.ceil(ymin / unit) * unit;
                last = Math.floor(ymax / unit) * unit;
                break;
            case 2:
                unit = computeTicksUnit(zmin, zmax);
                first = Math.ceil(zmin / unit) * unit;
                last = Math.floor(zmax / unit) * unit;
                break;
            default: return;
        }
        // Each tick runs xtend from its axis point. X ticks point toward -Y, and Y and Z ticks
        // point toward -X. Only the min bounds of the other two axes are read, so the max values
        // passed for them have no effect.
        while (first <= last)
        {
            switch (direction) {
                case 0: // X axis here
                    t.add(new Triangle(first,ymin,zmin,first,ymin-xtend,zmin,first,ymin-xtend,zmin));
                    break;
                case 1:
                    t.add(new Triangle(xmin,first,zmin,xmin-xtend,first,zmin,xmin-xtend,first,zmin));
                    break;
                case 2:
                    t.add(new Triangle(xmin,ymin,first,xmin-xtend,ymin,first,xmin-xtend,ymin,first));
                    break;
            }
            first += unit;
        }
    }

    private static void createLabels(ArrayList<Label> t,
                    int direction,
                    double xtend,
                    double xmin, double xmax,
                    double ymin, double ymax,
                    double zmin, double zmax)
    {
        // Must use the same units and positions as createTicks so each label sits at the outer end
        // of its tick. Z labels sit twice as far out.
        double unit = 1;
        double first = 0, last = 0;
        switch (direction) {
            case 0: // X axis here
                unit = computeTicksUnit(xmin, xmax);
                first = Math.ceil(xmin / unit) * unit;
                last = Math.floor(xmax / unit) * unit;
                break;
            case 1:
                unit = computeTicksUnit(ymin, ymax);
                first = Math.ceil(ymin / unit) * unit;
                last = Math.floor(ymax / unit) * unit;
                break;
            case 2:
                unit = computeTicksUnit(zmin, zmax);
                first = Math.ceil(zmin / unit) * unit;
                last = Math.floor(zmax / unit) * unit;
                break;
            default: return;
        }
        while (first <= last)
        {
            switch (direction) {
                case 0: // X axis here
                    // %2.2g keeps two significant digits in the default locale: 0.5 prints as 0.50
                    // and 250 as 2.5e+02.
                    t.add(new Label(String.format("%2.2g", first), first, ymin - xtend, zmin));
                    break;
                case 1:
                    t.add(new Label(String.format("%2.2g", first), xmin-xtend,first,zmin));
                    break;
                case 2:
                    t.add(new Label(String.format("%2.2g", first), xmin-2*xtend,ymin,first));
                    break;
            }
            first += unit;
        }
    }

    /**
     * Constructs a tripod object with given coordinate axis bounds.
     * @param xmin The lower X axis bound.
     * @param xmax The upper X axis bound.
     * @param ymin The lower Y axis bound.
     * @param ymax The upper Y axis bound.
     * @param zmin The lower Z axis bound.
     * @param zmax The upper Z axis bound.
     * @return A list of Triangle objects that render the coordinate system.
     *
     */
    private static ArrayList<Triangle> createTripod(double xmin, double xmax,
                    double ymin, double ymax,
                    double zmin, double zmax)
    {
        ArrayList<Triangle> triangles = new ArrayList<Triangle>();
        final int N_PLANE_SEGMENTS = 16;

        // Widen each range to include 0 so the three axes meet at the origin: x in 2..5 becomes
        // 0..5. In a valid range a negative max means min is negative too, so only one bound
        // moves.
        if (zmax < 0) zmax = 0;
        else if (zmin > 0) zmin = 0;
        if (ymax < 0) ymax = 0;
        else if (ymin > 0) ymin = 0;
        if (xmax < 0) xmax = 0;
        else if (xmin > 0) xmin = 0;

        // Each axis is cut into 16 segments. u runs from 0 to 1, so segment 0 starts at min and
        // segment 15 ends exactly at max.
        for (int i=0; i < N_PLANE_SEGMENTS; i++)
        {
            double u0 = i*1.0/N_PLANE_SEGMENTS;
            double v0 = 1 - u0;
            double u1 = 1.0*(i+1)/N_PLANE_SEGMENTS;
            double v1 = 1 - u1;
            double xgo0 = xmax*u0 + xmin*v0;
            double xgo1 = xmax*u1 + xmin*v1;
            double ygo0 = ymax*u0 + ymin*v0;
            double ygo1 = ymax*u1 + ymin*v1;
            double zgo0 = zmax*u0 + zmin*v0;
            double zgo1 = zmax*u1 + zmin*v1;
            triangles.add(new Triangle(xgo0, 0, 0, xgo1, 0, 0, xgo1, 0, 0));
            triangles.add(new Triangle(0, ygo0, 0, 0, ygo0, 0, 0, ygo1, 0));
            triangles.add(new Triangle(0, 0, zgo0, 0, 0, zgo0, 0, 0, zgo1));
        }
        // The other coordinates are passed as 0 so the ticks sit on the axes through the origin. X
        // ticks extend along -Y and take their length from the Y range. Y and Z ticks extend along
        // -X and use the X range.
        createTicks(triangles, 0, getTicksExtent(ymin, ymax), xmin, xmax,0, 0,0,0);
        createTicks(triangles, 1, getTicksExtent(xmin, xmax), 0,0,ymin, ymax, 0,0);
        createTicks(triangles, 2, getTicksExtent(xmin, xmax), 0,0, 0,0, zmin, zmax);

        return triangles;
    }

    /**
     * Constructs a boxed frame object with given coordinate axis bounds.
     * @param xmin The lower X axis bound.
     * @param xmax The upper X axis bound.
     * @param ymin The lower Y axis bound.
     * @param ymax The upper Y axis bound.
     * @param zmin The lower Z axis bound.
     * @param zmax The upper Z axis bound.
     * @return A list of Triangle objects that render the coordinate system.
     */
    private static ArrayList<Triangle> createBoxed(double xmin, double xmax,
                    double ymin, double ymax,
                    double zmin, double zmax)
    {
        ArrayList<Triangle> triangles = new ArrayList<Triangle>();
        final int N_PLANE_SEGMENTS = 16;

        // Draws the twelve box edges, four per axis, one at each min/max pair of the other two
        // axes. Unlike the tripod, the ranges are not widened to include 0.
        for (int i=0; i < N_PLANE_SEGMENTS; i++)
        {
            double u0 = i*1.0/N_PLANE_SEGMENTS;
            double v0 = 1 - u0;
            double u1 = 1.0*(i+1)/N_PLANE_SEGMENTS;
            double v1 = 1 - u1;
            double xgo0 = xmax*u0 + xmin*v0;
            double xgo1 = xmax*u1 + xmin*v1;
            double ygo0 = ymax*u0 + ymin*v0;
            double ygo1 = ymax*u1 + ymin*v1;
            double zgo0 = zmax*u0 + zmin*v0;
            double zgo1 = zmax*u1 + zmin*v1;
            triangles.add(new Triangle(xgo0, ymin, zmin, xgo1, ymin, zmin, xgo1, ymin, zmin));
            triangles.add(new Triangle(xgo0, ymax, zmin, xgo1, ymax, zmin, xgo1, ymax, zmin));
            triangles.add(new Triangle(xgo0, ymin, zmax, xgo1, ymin, zmax, xgo1, ymin, zmax));
            triangles.add(new Triangle(xgo0, ymax, zmax, xgo1, ymax, zmax, xgo1, ymax, zmax));
            triangles.add(new Triangle(xmin, ygo0, zmin, xmin, ygo0, zmin, xmin, ygo1, zmin));
            triangles.add(new Triangle(xmax, ygo0, zmin, xmax, ygo0, zmin, xmax, ygo1, zmin));
            triangles.add(new Triangle(xmin, ygo0, zmax, xmin, ygo0, zmax, xmin, ygo1, zmax));
            triangles.add(new Triangle(xmax, ygo0, zmax, xmax, ygo0, zmax, xmax, ygo1, zmax));
            triangles.add(new Triangle(xmin, ymin, zgo0, xmin, ymin, zgo0, xmin, ymin, zgo1));
            triangles.add(new Triangle(xmax, ymin, zgo0, xmax, ymin, zgo0, xmax, ymin, zgo1));
            triangles.add(new Triangle(xmin, ymax, zgo0, xmin, ymax, zgo0, xmin, ymax, zgo1));
            triangles.add(new Triangle(xmax, ymax, zgo0, xmax, ymax, zgo0, xmax, ymax, zgo1));
        }

        // All ticks go on the three edges that meet at (xmin, ymin, zmin).
        createTicks(triangles, 0, getTicksExtent(ymin, ymax), xmin, xmax,ymin, ymin,zmin,zmin);
        createTicks(triangles, 1, getTicksExtent(xmin, xmax), xmin,xmin,ymin, ymax, zmin,zmin);
        createTicks(triangles, 2, getTicksExtent(xmin, xmax), xmin,xmin, ymin,ymin, zmin, zmax);

        return triangles;
    }

    /**
     * Constructs the coordinate system frame for z = zofxy() plots.
     * @param xmin The lower X axis bound.
     * @param xmax The upper X axis bound.
     * @param ymin The lower Y axis bound.
     * @param ymax The upper Y axis bound.
     * @param zmin The lower Z axis bound.
     * @param zmax The upper Z axis bound.
     * @return A list of Triangle objects that render the coordinate frame.
     */
    public static ArrayList<Triangle> createZofXYFrame(double xmin, double xmax,
                    double ymin, double ymax,
                    double zmin, double zmax)
    {
        ArrayList<Triangle> triangles = new ArrayList<Triangle>();
        final int N_PLANE_SEGMENTS = 16;

        // Only Z is widened to include 0, because the X-Y rectangle is drawn in the plane z = 0.
        if (zmax < 0) zmax = 0;
        else if (zmin > 0) zmin = 0;

        for (int i=0; i < N_PLANE_SEGMENTS; i++)
        {
            double u0 = i*1.0/N_PLANE_SEGMENTS;
            double v0 = 1 - u0;
            double u1 = 1.0*(i+1)/N_PLANE_SEGMENTS;
            double v1 = 1 - u1;
            double xgo0 = xmax*u0 + xmin*v0;
            double xgo1 = xmax*u1 + xmin*v1;
            double ygo0 = ymax*u0 + ymin*v0;
            double ygo1 = ymax*u1 + ymin*v1;
            double zgo0 = zmax*u0 + zmin*v0;
            double zgo1 = zmax*u1 + zmin*v1;
            // Draws the four sides of the base rectangle at z = 0, then the four vertical corner
            // edges from zmin to zmax.
            triangles.add(new Triangle(xgo0, ymin, 0, xgo1, ymin, 0, xgo1, ymin, 0));
            triangles.add(new Triangle(xgo0, ymax, 0, xgo1, ymax, 0, xgo1, ymax, 0));
            triangles.add(new Triangle(xmin, ygo0, 0, xmin, ygo0, 0, xmin, ygo1, 0));
            triangles.add(new Triangle(xmax, ygo0, 0, xmax, ygo0, 0, xmax, ygo1, 0));
            triangles.add(new Triangle(xmin, ymin, zgo0, xmin, ymin, zgo0, xmin, ymin, zgo1));
            triangles.add(new Triangle(xmax, ymin, zgo0, xmax, ymin, zgo0, xmax, ymin, zgo1));
            triangles.add(new Triangle(xmin, ymax, zgo0, xmin, ymax, zgo0, xmin, ymax, zgo1));
            triangles.add(new Triangle(xmax, ymax, zgo0, xmax, ymax, zgo0, xmax, ymax, zgo1));
        }

        // X and Y ticks lie on the base at z = 0. Z ticks run up the corner edge at (xmin, ymin).
        createTicks(triangles, 0, getTicksExtent(ymin, ymax), xmin, xmax,ymin, ymin,0,0);
        createTicks(triangles, 1, getTicksExtent(xmin, xmax), xmin,xmin,ymin, ymax, 0,0);
        createTicks(triangles, 2, getTicksExtent(xmin, xmax), xmin,xmin, ymin,ymin, zmin, zmax);

        return triangles;
    }

    public static ArrayList<Triangle> createCoordinateFrame(int type,
                    double xmin, double xmax,
                    double ymin, double ymax,
                    double zmin, double zmax)
    {
        switch (type)
        {
            // FRAME_NONE gives an empty list but an unknown type gives null, so callers must
            // handle both.
            case FRAME_NONE: return new ArrayList<Triangle>();
            case FRAME_TRIPOD: return createTripod(xmin, xmax, ymin, ymax,zmin,zmax);
            case FRAME_BOXED: return createBoxed(xmin, xmax, ymin, ymax,zmin,zmax);
            case FRAME_ZOFXY: return createZofXYFrame(xmin, xmax, ymin, ymax,zmin,zmax);
            default: return null;
        }
    }

    public static ArrayList<Label> createCoordinateLabels(int type,
                    double xmin, double xmax,
                    double ymin, double ymax,
                    double zmin, double zmax)
    {
        ArrayList<Label> t = new ArrayList<Label>();
        switch (type)
        {
            case FRAME_NONE: return t;
            // This widening must match createTripod, and the FRAME_ZOFXY case must match
            // createZofXYFrame, or labels drift off their ticks. The changed bounds are local to
            // this call.
            case FRAME_TRIPOD:
                if (zmax < 0) zmax = 0;
                else if (zmin > 0) zmin = 0;
                if (ymax < 0) ymax = 0;
                else if (ymin > 0) ymin = 0;
                if (xmax < 0) xmax = 0;
                else if (xmin > 0) xmin = 0;
                createLabels(t, 0, getTicksExtent(ymin, ymax), xmin, xmax,0, 0,0,0);
                createLabels(t, 1, getTicksExtent(xmin, xmax), 0,0,ymin, ymax, 0,0);
                createLabels(t, 2, getTicksExtent(xmin, xmax), 0,0, 0,0, zmin, zmax);
                return t;
            case FRAME_BOXED:
                createLabels(t, 0, getTicksExtent(ymin, ymax), xmin, xmax,ymin, ymin,zmin,zmin);
                createLabels(t, 1, getTicksExtent(xmin, xmax), xmin,xmin,ymin, ymax, zmin,zmin);
                createLabels(t, 2, getTicksExtent(xmin, xmax), xmin,xmin, ymin,ymin, zmin, zmax);
                return t;
            case FRAME_ZOFXY:
                if (zmax < 0) zmax = 0;
                else if (zmin > 0) zmin = 0;
                createLabels(t, 0, getTicksExtent(ymin, ymax), xmin, xmax,ymin, ymin,0,0);
                createLabels(t, 1, getTicksExtent(xmin, xmax), xmin,xmin,ymin, ymax, 0,0);
                createLabels(t, 2, getTicksExtent(xmin, xmax), xmin,xmin, ymin,ymin, zmin, zmax);
                return t;
            default: return null;
        }
    }
}
