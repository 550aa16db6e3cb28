/*
 * Projects a 3D label position into plane coordinates for depth-sorted drawing. The constructor
 * centres, transforms and divides by w once; draw only maps the result and paints the text.
 */
package galdeNor.plot3d.geometry;

import java.awt.Color;
import java.awt.Graphics;

final class ProjectedLabel extends ZBufferEntry {
    double x, y;
    private String text;

    public ProjectedLabel(Matrix view, double[] shift, Label l) {
        double tx = l.x - shift[0];
        double ty = l.y - shift[1];
        double tz = l.z - shift[2];
        x = view.m11 * tx + view.m12 * ty + view.m13 * tz + view.m14;
        y = view.m21 * tx + view.m22 * ty + view.m23 * tz + view.m24;
        double z = view.m31 * tx + view.m32 * ty + view.m33 * tz + view.m34;
        double s = view.m41 * tx + view.m42 * ty + view.m43 * tz + view.m44;

        x = x / s;
        // Uses the same vertical flip as ProjectedTriangle, so labels stay aligned with the
        // surface.
        y = -y / s;
        z = z / s;

        depth = z;
        text = l.text;
    }

    @Override
    public final void draw(Graphics g, Colormap cm, AffineShift s, Color out) {
        // Labels are drawn only when an outline colour is given, and the colormap is not used.
        if (out != null) {
            g.setColor(out);
            g.drawString(text, s.mapX(x), s.mapY(y));
        }
    }
}
