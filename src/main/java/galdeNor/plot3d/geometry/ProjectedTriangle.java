/*
 * Projects one 3D triangle once per view change and draws it as a filled, optionally outlined
 * polygon. The constructor subtracts the centre offset and applies the combined matrix to each
 * vertex, dividing by w. It records the mean projected z as the sort depth. draw later converts
 * the stored plane coordinates to pixels through the AffineShift and picks the fill colour from
 * the colormap using the stored height.
 */
package galdeNor.plot3d.geometry;

import java.awt.Color;
import java.awt.Graphics;

final class ProjectedTriangle extends ZBufferEntry {
    double x1, x2, x3;
    double y1, y2, y3;
    /**
     * Pixel buffers are reused on every draw call instead of allocating new arrays for each frame.
     */
    private int x[] = new int[3];
    private int y[] = new int[3];
    /**
     * Holds the mean z of the untransformed triangle, so the fill colour follows the data value
     * and not the view.
     */
    double height;
    private boolean outline;

    public ProjectedTriangle(Matrix view, double[] shift, Triangle t, boolean frame) {

        // objekt in bereich der Kamera schieben
        double tx1 = t.x1 - shift[0];
        double tx2 = t.x2 - shift[0];
        double tx3 = t.x3 - shift[0];
        double ty1 = t.y1 - shift[1];
        double ty2 = t.y2 - shift[1];
        double ty3 = t.y3 - shift[1];
        double tz1 = t.z1 - shift[2];
        double tz2 = t.z2 - shift[2];
        double tz3 = t.z3 - shift[2];

        // Taken before the shift and view are applied. For example, vertices at z 1, 2 and 6 give
        // height 3 whatever the rotation.
        height = t.getHeight();
        outline = frame;

        x1 = view.m11 * tx1 + view.m12 * ty1 + view.m13 * tz1 + view.m14;
        y1 = view.m21 * tx1 + view.m22 * ty1 + view.m23 * tz1 + view.m24;
        double z1 = view.m31 * tx1 + view.m32 * ty1 + view.m33 * tz1 + view.m34;
        double s1 = view.m41 * tx1 + view.m42 * ty1 + view.m43 * tz1 + view.m44;
        x2 = view.m11 * tx2 + view.m12 * ty2 + view.m13 * tz2 + view.m14;
        y2 = view.m21 * tx2 + view.m22 * ty2 + view.m23 * tz2 + view.m24;
        double z2 = view.m31 * tx2 + view.m32 * ty2 + view.m33 * tz2 + view.m34;
        double s2 = view.m41 * tx2 + view.m42 * ty2 + view.m43 * tz2 + view.m44;
        x3 = view.m11 * tx3 + view.m12 * ty3 + view.m13 * tz3 + view.m14;
        y3 = view.m21 * tx3 + view.m22 * ty3 + view.m23 * tz3 + view.m24;
        double z3 = view.m31 * tx3 + view.m32 * ty3 + view.m33 * tz3 + view.m34;
        double s3 = view.m41 * tx3 + view.m42 * ty3 + view.m43 * tz3 + view.m44;

        x1 = x1 / s1;
        // y is negated after the divide, flipping the vertical axis for screen drawing.
        // ProjectedLabel applies the same flip.
        y1 = -y1 / s1;
        z1 = z1 / s1;
        x2 = x2 / s2;
        y2 = -y2 / s2;
        z2 = z2 / s2;
        x3 = x3 / s3;
        y3 = -y3 / s3;
        z3 = z3 / s3;

        // Average of the three projected depths. Scene sorts entries ascending by this value and
        // draws them in that order.
        depth = (z1 + z2 + z3) / 3.0;
    }

    public double getHeight() {
        return height;
    }

    @Override
    public final void draw(Graphics g, Colormap cm, AffineShift s, Color out) {
        x[0] = s.mapX(x1);
        x[1] = s.mapX(x2);
        x[2] = s.mapX(x3);
        y[0] = s.mapY(y1);
        y[1] = s.mapY(y2);
        y[2] = s.mapY(y3);
        g.setColor(cm.toColor(height));
        g.fillPolygon(x, y, 3);
        // An outline needs both the per-triangle flag and a non-null colour.
        if (outline && out != null) {
            g.setColor(out);
            g.drawPolygon(x, y, 3);
        }
    }
}
