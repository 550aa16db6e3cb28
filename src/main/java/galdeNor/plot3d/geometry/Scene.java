/*
 * Holds the plotted surface, its coordinate frame and labels, plus the view state, and renders
 * them back to front in depth order. setDataSetRange derives centring and per-axis normalisation
 * from the data bounds. Rotations change the view matrix and invalidate the cached projection,
 * while shift, scale and fitInto only adjust the AffineShift used at draw time. render lazily
 * rebuilds the projection as a depth-sorted list of ProjectedTriangle and ProjectedLabel entries
 * and draws them in order. Anything that changes geometry or the matrices must therefore set
 * projection to null.
 */
package galdeNor.plot3d.geometry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;

import galdeNor.plot3d.parser.DataSet;

public class Scene {
    private ArrayList<Triangle> triangles;
    private ArrayList<Triangle> frame;
    private ArrayList<Label> labels;
    private Matrix view, scale;
    /**
     * Cached, depth-sorted projection. A null value means it is stale and is rebuilt by the next
     * render.
     */
    private ArrayList<ZBufferEntry> projection;
    private Colormap filledcoloring;
    private Color framecolor;
    private AffineShift shift;
    private boolean renderoutline = true;
    private double xmin, xmax, ymin, ymax, zmin, zmax;
    /**
     * Centre of the data box. It is subtracted from every point, so rotations turn around the
     * middle of the plot.
     */
    private double[] inner_shift = new double[3];
    private int coords;

    public Scene(DataSetRange range, int coordinate_type) {
        coords = coordinate_type;
        framecolor = new Color(0, 0, 0);
        shift = new AffineShift();
        // The first resetView runs before any bounds are set, so its scale uses 1.0 on every axis.
        // The second call, after setDataSetRange, rebuilds scale and centre from the real bounds
        // and sets the default view.
        resetView();
        setDataSetRange(range);
        resetView();
    }

    public void setDataSetRange(DataSetRange range) {
        xmin = range.getXMin();
        ymin = range.getYMin();
        zmin = range.getZMin();
        xmax = range.getXMax();
        ymax = range.getYMax();
        zmax = range.getZMax();
        filledcoloring = range.getColormap();
        triangles = range.getFirstSet().getTriangles();
        filledcoloring.setMinMax(range.getHMin(), range.getHMax());
        inner_shift[0] = 0.5 * (xmin + xmax);
        inner_shift[1] = 0.5 * (ymin + ymax);
        inner_shift[2] = 0.5 * (zmin + zmax);
        scale = new Matrix();
        // Normalises each axis to unit extent. For x from 2 to 6, m11 = 0.25, so after centring at
        // 4 the x values span -0.5 to 0.5. A flat or inverted axis gets 1.0 instead of a division
        // by zero.
        scale.m11 = (xmax > xmin) ? 1.0 / (xmax - xmin) : 1.0;
        scale.m22 = (ymax > ymin) ? 1.0 / (ymax - ymin) : 1.0;
        scale.m33 = (zmax > zmin) ? 1.0 / (zmax - zmin) : 1.0;
        scale.m44 = 1.0;
        projection = null;
        frame = CoordinateFactory.createCoordinateFrame(coords, xmin, xmax, ymin, ymax, zmin, zmax);
        labels = CoordinateFactory.createCoordinateLabels(coords, xmin, xmax, ymin, ymax, zmin, zmax);
    }

    /**
     * Swaps only the triangles; bounds, colour range, frame and labels stay as setDataSetRange
     * left them.
     */
    public void setDataSet(DataSet set) {
        triangles = set.getTriangles();
        projection = null;
    }

    public void resetView() {
        view = new Matrix();
        scale = new Matrix();
        view.m11 = 1.0;
        view.m22 = 1.0;
        view.m33 = 1.0;
        // Dividing by w = 0.1 multiplies all coordinates by 10, so a normalised 0.5 becomes 5 in
        // the projected plane.
        view.m44 = 1.0 / 10.0;
        scale.m11 = (xmax > xmin) ? 1.0 / (xmax - xmin) : 1.0;
        scale.m22 = (ymax > ymin) ? 1.0 / (ymax - ymin) : 1.0;
        scale.m33 = (zmax > zmin) ? 1.0 / (zmax - zmin) : 1.0;
        scale.m44 = 1.0;
        inner_shift[0] = 0.5 * (xmin + xmax);
        inner_shift[1] = 0.5 * (ymin + ymax);
        inner_shift[2] = 0.5 * (zmin + zmax);
        projection = null;
    }

    private void updateProjection() {
        // scale is applied first and view second, so rotations act on normalised, centred
        // coordinates.
        Matrix transform = Matrix.multiply(view, scale);

        projection = new ArrayList<ZBufferEntry>();
        for (Triangle t : triangles) {
            projection.add(new ProjectedTriangle(transform, inner_shift, t, renderoutline));
        }
        if (frame != null) {
            for (Triangle t : frame) {
                // Frame triangles are always outlined, regardless of renderoutline.
                projection.add(new ProjectedTriangle(transform, inner_shift, t, true));
            }
        }
        if (labels != null) {
            for (Label l : labels) {
                projection.add(new ProjectedLabel(transform, inner_shift, l));
            }
        }
        // Sorts in ascending depth order. Collections.sort is stable, so entries with equal depth
        // keep the order data, frame, labels.
        Collections.sort(projection);
    }

    public void fitInto(Rectangle r, DataSetRange range) {
        // These locals shadow the data bounds and instead collect the projected bounding box.
        double xmin = Double.MAX_VALUE;
        double ymin = Double.MAX_VALUE;
        double xmax = -Double.MAX_VALUE;
        double ymax = -Double.MAX_VALUE;

        DataSet data = range.getFirstSet();

        Matrix transform = Matrix.multiply(view, scale);

        // Visits every data set in the range, not just the current one, so the fitted view holds
        // for all of them. The frame and labels are not included in the box.
        for (double time; data != null; data = range.getNextSet(time)) {
            time = data.getTime();
            for (Triangle t : data.getTriangles()) {
                ProjectedTriangle p = new ProjectedTriangle(transform, inner_shift, t, false);
                xmax = p.x1 > xmax ? p.x1 : xmax;
                xmax = p.x2 > xmax ? p.x2 : xmax;
                xmax = p.x3 > xmax ? p.x3 : xmax;
                ymax = p.y1 > ymax ? p.y1 : ymax;
                ymax = p.y2 > ymax ? p.y2 : ymax;
                ymax = p.y3 > ymax ? p.y3 : ymax;
                xmin = p.x1 < xmin ? p.x1 : xmin;
                xmin = p.x2 < xmin ? p.x2 : xmin;
                xmin = p.x3 < xmin ? p.x3 : xmin;
                ymin = p.y1 < ymin ? p.y1 : ymin;
                ymin = p.y2 < ymin ? p.y2 : ymin;
                ymin = p.y3 < ymin ? p.y3 : ymin;
            }
        }
        // Using one scale for both axes keeps the aspect ratio, and the leftover space is split
        // evenly. For r 200x100 at the origin and a box of [-1,1] on both axes: sx=100, sy=50, so
        // a=c=50 and dx=dy=50. Then mx=99 gives b=99.5, while my=-1 is clamped to 0, giving d=50.
        if (xmax > xmin && ymax > ymin) {
            double sx = r.width / (xmax - xmin);
            double sy = r.height / (ymax - ymin);
            shift.a = (sx > sy) ? sy : sx;
            shift.c = (sx > sy) ? sy : sx;
            double dx = r.x - shift.a * xmin;
            double dy = r.y - shift.c * ymin;
            double mx = r.x + r.width - 1 - xmax * shift.a - dx;
            double my = r.y + r.height - 1 - ymax * shift.c - dy;
            if (mx < 0)
                mx = 0;
            if (my < 0)
                my = 0;
            shift.b = dx + mx / 2;
            shift.d = dy + my / 2;
        } else {
            shift.a = 1.0;
            shift.c = 1.0;
            shift.b = 0;
            shift.d = 0;
        }
    }

    /**
     * m is applied after the current view, turning the scene about the viewing axes.
     */
    public void rotateView(Matrix m) {
        view = Matrix.multiply(m, view);
        projection = null;
    }

    /**
     * m is applied before the current view, turning the data about its own normalised axes.
     */
    public void rotateBodyView(Matrix m) {
        view = Matrix.multiply(view, m);
        projection = null;
    }

    /**
     * Only the draw-time mapping changes, so the cached projection stays valid.
     */
    public void shift(double dx, double dy) {
        shift.b += dx;
        shift.d += dy;
    }

    public void scale(double s) {
        shift.a *= s;
        shift.c *= s;
    }

    /**
     * Colours are chosen at draw time, so no rebuild is needed. Unlike setDataSetRange, this does
     * not call setMinMax on the map.
     */
    public void setFillColormap(Colormap m) {
        filledcoloring = m;
    }

    public void setFrameColor(Color m) {
        framecolor = m;
    }

    /**
     * This flag is read only in updateProjection, and the cache is not cleared here. The change
     * therefore shows only after the next projection rebuild.
     */
    public void setOutline(boolean onoff) {
        renderoutline = onoff;
    }

    public void render(Graphics g) {
        if (projection == null)
            updateProjection();
        // Later entries paint over earlier ones, so depth order decides what stays visible.
        for (ZBufferEntry z : projection)
            z.draw(g, filledcoloring, shift, framecolor);
    }
}
