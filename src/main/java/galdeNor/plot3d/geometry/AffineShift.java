package galdeNor.plot3d.geometry;

/**
 * A shift transformation that projects data points from the user coordinate system
 * (with arbitrary values) to screen coordinates.
 */
public class AffineShift {

    double a, b, c, d; // coefficients of the affine shift

    /**
     * Starts as the identity map. The int cast truncates toward zero rather than rounding, so
     * mapX(3.7) gives 3 and mapX(-3.7) gives -3.
     */
    public AffineShift()
    {
        a = 1;
        d = 0;
        b = 0;
        c = 1;
    }

    /**
     * Map a point in 3D space to the 2D screen coordinates, drop Z coordinate.
     * @param x The X coordinate of the point.
     * @return The requested transformed X coordinate.
     */
    public int mapX(double x)
    {
        return (int)(a*x+b);
    }

    /**
     * Map a point in 3D space to the 2D screen coordinates, drop Z coordinate.
     * @param y The Y coordinate of the point.
     * @return The requested transformed Y coordinate.
     */
    public int mapY(double y)
    {
        return (int)(c*y+d);
    }

}
