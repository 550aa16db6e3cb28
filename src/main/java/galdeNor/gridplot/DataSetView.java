package galdeNor.gridplot;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import galdeNor.plot3d.geometry.Colormap;

/**
 * A view onto a DataSet.
 */
public class DataSetView {
    /**
     * The screen position of grid coordinate g is g * scale + offset, and cell x covers x-0.5 to
     * x+0.5.
     */
    private double xscale;
    private double yscale;
    private double xoffset;
    private double yoffset;
    
    private Colormap map;
    private Color framecolor;
    
    /**
     * Initializes this DataSetView for a given matrix size, x/y range and display area.
     * 
     * @param width		the width of the Dataset Matrix
     * @param height	the height of the Dataset Matrix
     * @param xmin		linear data range, x axis
     * @param ymin		linear data range, y axis
     * @param xmax		linear data range, x axis
     * @param ymax		linear data range, y axis
     * @param dim		the rectangle to fill
     */
    public void fitInto(int width, int height, double xmin, double ymin, double xmax, double ymax, Rectangle dim) {
        // map the border half-grid points to screen, the points may be outside
        // (i.e. xmin-should be mapped onto -0.5, xmax should be mapped to width-0.5)
        double ext_xmin = -0.5, ext_xmax = (width - 1) + 0.5;
        double ext_ymin = -0.5, ext_ymax = (height - 1) + 0.5;
        
        // ext_xmax - ext_xmin equals width, so d_width reduces to xmax - xmin, the physical
        // extent. The same holds for d_height.
        double x_scale = (xmax - xmin) / width;
        double y_scale = (ymax - ymin) / height;
        double d_width = (ext_xmax - ext_xmin) * x_scale;
        double d_height = (ext_ymax - ext_ymin) * y_scale;
        
        xscale = dim.width / d_width;
        yscale = dim.height / d_height;
        
        // Taking the smaller factor keeps the whole grid inside dim and keeps the physical aspect
        // ratio.
        double scale = xscale < yscale ? xscale : yscale;
        
        // use the same scale on both axes; the negative y scale flips the y axis
        xscale = scale * d_width / (ext_xmax - ext_xmin);
        // Example: a 10x10 grid over x 0..5 and y 0..10 in 200x200 pixels gives scale 20. Cells
        // are then 10 pixels wide and 20 high, with yscale -20.
        yscale = -scale * d_height / (ext_ymax - ext_ymin);
        
        // These offsets put the outer half-cell edges at pixel 0 on the left and at dim.height - 1
        // at the bottom. Only the width and height of dim are used.
        xoffset = - ext_xmin * xscale;
        yoffset = - ext_ymin * yscale + (dim.height - 1.0);
    }
    
    /**
     * Moves the data by the given number of pixels.
     * 
     * @param dx	horizontal shift, in pixels
     * @param dy	vertical shift, in pixels
     */
    public void shift(double dx, double dy) {
        xoffset += dx;
        yoffset += dy;
    }
    
    /**
     * Scales the data by the given factor.
     * 
     * @param factor	the zoom factor to apply
     */
    public void scale(double factor) {
        // The offsets stay unchanged, so zooming pivots on the screen position of grid point (0,
        // 0).
        xscale *= factor;
        yscale *= factor;
    }
    
    /**
     * Sets the Colormap for translating DataSet data to colors.
     */
    public void setColormap(Colormap m) {
        map = m;
    }
    
    /**
     * Obtains the Colormap used for coloring this DataSetView.
     * 
     * @return a Colormap
     */
    public Colormap getColormap() {
        return map;
    }
    
    /**
     * Specifies a color for the frame around the matrix data.
     * 
     * @param fc any Color instance, or <b>null</b> if no frame should be used
     */
    public void setFrameColor(Color fc) {
        framecolor = fc;
    }
    
    public void render(Graphics g, DataSet d) {
        int width = d.getWidth();
        int height = d.getHeight();
        double[][] data = d.getData();
                
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int x1 = (int)((x - 0.5) * xscale + xoffset);
                int x2 = (int)((x + 0.5) * xscale + xoffset);
                int y1 = (int)((y - 0.5) * yscale + yoffset);
                int y2 = (int)((y + 0.5) * yscale + yoffset);
                
                // With a negative yscale, y1 lies below y2. The corners are ordered so fillRect
                // gets a non-negative size.
                int xmin = x1 < x2 ? x1 : x2;
                int ymin = y1 < y2 ? y1 : y2;
                int xmax = x1 < x2 ? x2 : x1;
                int ymax = y1 < y2 ? y2 : y1;
                
                double v = data[x][y];
                if (map != null) {
                    g.setColor(map.toColor(v));
                } else {
                    g.setColor(Color.GRAY);
                }
                g.fillRect(xmin, ymin, xmax - xmin, ymax - ymin);
                    
                if (framecolor != null) {
                    g.setColor(framecolor);
                    // drawRect covers one pixel more than its width and height, so subtracting one
                    // keeps the frame on the filled area.
                    g.drawRect(xmin, ymin, (xmax - xmin) - 1, (ymax - ymin) - 1);
                }
            }
        }
    }
}
