/*
 * Lays out a 3D scene view and its colour legend side by side, giving the scene 90 and the legend
 * 10 parts of any extra width. Mouse and resize events on the scene become view changes: a left
 * drag rotates, a right drag shifts, the wheel scales, and a resize scales and shifts so the
 * picture follows the new size. Each change asks for a repaint within 25 ms. The remaining public
 * methods forward to the scene, and those that change the colormap or the range also update the
 * legend so both show the same colours.
 */
package galdeNor.plot3d.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;

import galdeNor.plot3d.geometry.Colormap;
import galdeNor.plot3d.geometry.DataSetRange;
import galdeNor.plot3d.geometry.Matrix;
import galdeNor.plot3d.parser.DataSet;

public class InteractivePanel extends JPanel implements MouseMotionListener, 
MouseListener, MouseWheelListener, ComponentListener  {
   private ScenePanel scene;
   private ColorLabelPanel colors;
   
   private boolean dragging = false;
   /**
    * Pointer position of the last press or handled drag event. Drags act on the change since then,
    * so each event adds only its own small step.
    */
   private int sx,sy;
   /**
    * Last known size of the scene panel, recorded when it is shown or resized. A left drag needs
    * it to turn pixels into angles.
    */
   private Rectangle bounds;
   
   public void mouseClicked(MouseEvent be) {
       
   }
   
   public void mousePressed(MouseEvent be) {
      sx = be.getX();
      sy = be.getY();
   }
   
   public void mouseReleased(MouseEvent be) {
   }
   
   public void mouseEntered(MouseEvent be) {
      
   }
   
   public void mouseExited(MouseEvent be) {
      
   }
   
   public void mouseDragged(MouseEvent be) {
      int nx = be.getX();
      int ny = be.getY();
      if ( (nx != sx) || (ny != sy) ) {
         // With the right button held, the drag moves the view by the pixel change, and any other
         // drag rotates.
         if ( (be.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0) {
            scene.shift(nx-sx,ny-sy);
         } else {
            // Dragging across the full width or height turns the view by pi radians. For example,
            // 100 pixels across a 400 pixel wide panel turns it by pi/4 about the Y axis.
            double mxfrac = Math.PI*(nx-sx)/bounds.width;
            double myfrac = Math.PI*(ny-sy)/bounds.height;
            Matrix xrot = Matrix.rotY(-mxfrac);
            Matrix yrot = Matrix.rotX(-myfrac);
            scene.rotateView( Matrix.multiply(yrot,xrot) );
         }
         sx = nx;
         sy = ny;
         scene.repaint(25); 
      }
   }
   
   public void mouseMoved(MouseEvent be) {
      
   }
   
   public void mouseWheelMoved(MouseWheelEvent be) {
      int rot = be.getWheelRotation();
      // Each notch one way scales by 1.1 and each notch the other way by 10/11. One notch each way
      // gives 1.1*10/11 = 1, so the scale returns to where it was.
      for(;rot > 0; rot--) scene.scale(1.1);
      for(;rot < 0; rot++) scene.scale(10.0/11.0);
      scene.repaint(25); 
   }

   public void componentHidden(ComponentEvent ce) {
       
   }
   
   public void componentMoved(ComponentEvent ce) {
       
   }
   
   public void componentResized(ComponentEvent ce) {
       Rectangle newbounds = scene.getBounds();
       if (newbounds != null) {
           // Only a change between two non-empty sizes adjusts the view. The new size is still
           // recorded, so the next resize is compared against it.
           if (bounds != null 
           && bounds.width > 0 && newbounds.width > 0
           && bounds.height > 0 && newbounds.height > 0) {
               double sx = ((double)newbounds.width)/bounds.width;
               double sy = ((double)newbounds.height)/bounds.height;
               int dx = newbounds.width-bounds.width;
               int dy = newbounds.height-bounds.height;
               // The scale uses the geometric mean of the two size ratios and the shift is half
               // the growth, keeping the picture centred. Going from 400x300 to 800x300 gives a
               // factor of sqrt(2) and a shift of (200, 0).
               scene.scale(Math.sqrt(sx*sy));
               scene.shift(dx*0.5,dy*0.5);
               scene.repaint(25);
               colors.repaint(25);
           }
           bounds = newbounds;
       }
   }
   
   public void componentShown(ComponentEvent ce) {
       // Records the starting size so that later resizes and drags have a reference.
       bounds = scene.getBounds();
       scene.repaint(25);
       colors.repaint(25);
   }
   
   public InteractivePanel(DataSetRange range, int coordinate_type) {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = 
        new GridBagConstraints(0,0,1,1,90,100,GridBagConstraints.CENTER,
           GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
        scene = new ScenePanel(range,coordinate_type);
        scene.addMouseListener(this);
        scene.addMouseMotionListener(this);
        scene.addMouseWheelListener(this);
        scene.addComponentListener(this);
        gbl.setConstraints(scene,gbc);
        add(scene);
        gbc = 
        new GridBagConstraints(1,0,1,1,10,100,GridBagConstraints.CENTER,
           GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
        colors = new ColorLabelPanel();
        // The legend starts with the range's colormap so that it matches the scene.
        colors.setFillColormap( range.getColormap() );
        gbl.setConstraints(colors,gbc);
        add(colors);
        setLayout(gbl);
   }
   
   public void setBackgroundColor(Color c) {
      scene.setBackgroundColor(c);
      colors.setBackgroundColor(c);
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
      scene.setFillColormap(m);
      colors.setFillColormap(m);  
   }
   
   public void setFrameColor(Color m) { 
      scene.setFrameColor(m);
      colors.setFrameColor(m);  
   }
   
   public void setDataSetRange(DataSetRange data) {
      // The legend takes its colormap from the new range before the scene is switched, and then
      // both are repainted.
      colors.setFillColormap(data.getColormap());
      scene.setDataSetRange(data);
      scene.repaint(25);
      colors.repaint(25);
   }
   
   public void setDataSet(DataSet data) {
      // Only the scene depends on which data set is shown, so the legend is not repainted.
      scene.setDataSet(data);
      scene.repaint(25);
   }
}
