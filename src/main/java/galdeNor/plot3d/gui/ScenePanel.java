/*
 * Paints a Scene on a panel: each paint fills the background and then asks the scene to render
 * itself. dimension also serves as a flag. While it is null, the next paint fits the scene into
 * the panel's current bounds for the held range, and setting a new colormap or range clears it so
 * the scene is fitted again. Resizes do not clear it; instead the view is adjusted through scale
 * and shift calls.
 */
package galdeNor.plot3d.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

import galdeNor.plot3d.geometry.Colormap;
import galdeNor.plot3d.geometry.DataSetRange;
import galdeNor.plot3d.geometry.Matrix;
import galdeNor.plot3d.geometry.Scene;
import galdeNor.plot3d.parser.DataSet;

public class ScenePanel extends JPanel {
   private Scene scene;
   private Color background;
   private java.awt.Rectangle dimension;
   private DataSetRange data;

   private synchronized void redrawContent(Graphics g) {
      Rectangle bounds = getBounds();
      // Fitting waits for the first paint after a change, when the panel has its real bounds.
      if (dimension == null) {
          dimension = bounds;
          scene.fitInto(dimension,data);
      }
      g.setColor(background);
      g.fillRect(0,0,bounds.width,bounds.height);
      scene.render(g);
   }
   
   public void paintComponent(Graphics g) {
      super.paintComponent(g);
      redrawContent(g);
   }
   
   public ScenePanel(DataSetRange range, int coordinate_type) {
      background = Color.WHITE;
      data = range;
      scene = new Scene(range,coordinate_type);
   }
   
   public void setBackgroundColor(Color c) {
      background = c;
   }
   
   
   public void resetView() {
      scene.resetView();
   }
   
   public void rotateView(Matrix m) {
      scene.rotateView(m);
   }
   
   public void rotateBodyView(Matrix m) {
      scene.rotateBodyView(m);
   }
   
   public void shift(double dx, double dy) {
      scene.shift(dx,dy);
   }
   
   public void scale(double s) {
      scene.scale(s);
   }
   
   public void setFillColormap(Colormap m) { 
       dimension = null;
       scene.setFillColormap(m); 
   }
   
   public void setFrameColor(Color m) { 
       scene.setFrameColor(m); 
   }
   
   public void setDataSetRange(DataSetRange ds) {
       // The range is stored here too, because the refit on the next paint is done for this range.
       dimension = null;
       data = ds;
       scene.setDataSetRange(ds);
   }
   
   public void setDataSet(DataSet ds) { 
       scene.setDataSet(ds); 
   }
}
