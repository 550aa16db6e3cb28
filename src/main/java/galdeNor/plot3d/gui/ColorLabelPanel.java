/*
 * Draws a colour legend as a column of framed swatches, one for each step of a power-of-ten grid
 * over the colormap's range, each labelled with its value to the right. paintComponent fills the
 * background, then render lays out the rows from the panel's current bounds. The setters only
 * store the new value, so a repaint is needed to show it.
 */
package galdeNor.plot3d.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

import galdeNor.plot3d.geometry.Colormap;

public class ColorLabelPanel extends JPanel {
   private Color background;       // color of the entire panel
   private Color foreground;       // color of the text
   private Colormap fillmap;        // colormap shown in the legend
   private Color frame;
   
   private void render(Graphics g) {
      Rectangle bounds = getBounds();
      double min = 0;
      double max = 1;
      int count = 1;
      int digits = 1;
      if (fillmap != null) {
          min = fillmap.getMin();
          max = fillmap.getMax();
      }
      // pick a power-of-ten step and round the range outward to it
      double scale = max-min;
      if (scale > 0) {
          // Subtracting 0.5 before flooring gives a step that splits the range into about three to
          // thirty-odd rows. For min 0 and max 50, log10(50)=1.7 becomes 1.2 and floors to 1, so
          // the step is 10, the range stays 0 to 50, and count is 5.
          digits = (int)Math.floor(Math.log10(max-min)-0.5);
          scale = Math.pow(10,digits);
          // Steps of 1 or more are rounded to whole numbers, and a step that comes out zero or
          // below falls back to 1.
          if (scale > 0.5) scale = Math.round(scale);
          if (scale <= 0) scale = 1;
          max = scale * Math.ceil(max/scale);
          min = scale * Math.floor(min/scale);
          count = (int)Math.ceil((max-min)/scale);
          if (count <= 0) count = 1;
      } else scale = 1;
      // Each row gets an equal integer height from the space left after a 10 pixel margin. The
      // swatches take half of the width less 20 pixels, and rows are drawn only when both sizes
      // exceed 3 pixels.
      int ch = (int)Math.floor( (bounds.height-10)/count );
      int cw = (bounds.width-20)/2;
      if (fillmap != null && ch > 3 && cw > 3) {
          double v = min;
          for(int i=0;i<count;i++) {
              // Row 0 sits at the bottom, 6 pixels above the edge, and each later row is one row
              // height higher. Its value is rebuilt from min and i, not added up step by step.
              int y = bounds.height - 6 - (i+1)*ch;
              v = scale * Math.round(min/scale + i);
              if (y >= 0) {
                  g.setColor(frame);
                  g.drawRect(0,y,cw,ch);
                  if (fillmap != null) {
                      g.setColor(fillmap.toColor(v));
                      g.fillRect(1,y+1,cw-1,ch-1);
                  }
              }
              g.setColor(foreground);
              // The label shows two significant digits and starts 5 pixels right of the swatch,
              // with its baseline 3 pixels above the row's lower edge.
              g.drawString(String.format("%2.2g",v),cw+5,y+ch-3);
          }
      }
   }
   
   private synchronized void redrawContent(Graphics g) {
      Rectangle bounds = getBounds();
      g.setColor(background);
      g.fillRect(0,0,bounds.width,bounds.height);
      render(g);
   }
   
   public void paintComponent(Graphics g) {
      super.paintComponent(g);
      redrawContent(g);
   }
   
   public void setBackgroundColor(Color c) {
       background = c;
   }
   
   public void setForegroundColor(Color c) {
       foreground = c;
   }
   
   public void setFillColormap(Colormap m) { 
       fillmap = m; 
   }
   
   public void setFrameColor(Color m) {
       frame = m;
   }

    /**
     * Until a colormap is set, the legend uses one that returns the same grey for every value.
     */
    public ColorLabelPanel() {
        background = Color.WHITE;
        foreground = Color.BLACK;
        fillmap = new Colormap() {
            public Color toColor(double height) {
                return new Color(128,128,128);
            }
        };
        frame = new Color(0,0,0);
    }
}
