/*
 * A Swing panel that paints one DataSet through a DataSetView it shares with its creator, plus an
 * inner listener that turns mouse drags, wheel turns and resizes into shift and scale calls on
 * that view, each followed by a repaint request. The view is fitted to the panel's bounds once, on
 * the first paint, and the listener's later adjustments pile up on that transform. setData swaps
 * the DataSet without refitting, so a replacement is drawn with the transform fitted for the first
 * one.
 */
package galdeNor.gridplot;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;

/**
 * A component that displays a matrix of data.
 */
public class GridPanel extends JPanel {
    private static class MotionListener implements MouseMotionListener, 
        MouseListener, MouseWheelListener, ComponentListener 
    {
        /**
         * sx and sy hold the last pointer position seen by a press or drag; bounds holds the panel
         * bounds that the next resize is compared against.
         */
        private int sx, sy;
        private Rectangle bounds;
        private GridPanel parent;
        
        public MotionListener(GridPanel p) {
            parent = p;
        }
        
        @Override
        public void mouseClicked(MouseEvent me) {
            /* no-op */
        }
           
        @Override
        public void mousePressed(MouseEvent me) {
            // Recording the press point makes the first drag step measure from where the button
            // went down, not from an older drag.
            sx = me.getX();
            sy = me.getY();
        }
    
        @Override
        public void mouseReleased(MouseEvent me) {
            /* no-op */
        }
    
        @Override
        public void mouseEntered(MouseEvent me) {
            /* no-op */
        }
    
        @Override
        public void mouseExited(MouseEvent me) {
            /* no-op */
        }
        
        @Override
        /**
         * If the first or second mouse button is held down, the data are panned.
         */
        public void mouseDragged(MouseEvent me) {
            int nx = me.getX();
            int ny = me.getY();
            
            // Events that do not move the pointer are dropped, so no zero-length shift or needless
            // repaint happens.
            if (nx != sx || ny != sy) {
                if ((me.getModifiersEx() & 
                    (MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK)) != 0) {
                    parent.view.shift(nx - sx, ny - sy);
                }
                // The anchor moves even when no matching button is held, so a later drag with a
                // matching button starts from the current point instead of jumping.
                sx = nx;
                sy = ny;
                parent.repaint(25);
            }
        }
    
        @Override
        public void mouseMoved(MouseEvent me) {
            /* no-op */
        }
    
        @Override
        /**
         * Handles zooming.
         */
        public void mouseWheelMoved(MouseWheelEvent me) {
            // Each positive notch multiplies both view scales by 1.1 and each negative notch by
            // 1/1.1; a rotation of 2 gives 1.1 * 1.1 = 1.21. The view's offsets stay put, so
            // zooming is centred on the view origin, not on the cursor.
            final double scale = 1 / 1.1;
            int rot = me.getWheelRotation();
            
            for (; rot > 0; rot--) {
                parent.view.scale(1.1);
            }
            for (; rot < 0; rot++) {
                parent.view.scale(scale);
            }
            parent.repaint(25);
        }
    
        @Override
        public void componentHidden(ComponentEvent ce) {
            /* no-op */
        }
    
        @Override
        public void componentMoved(ComponentEvent ce) {
            /* no-op */
        }
    
        @Override
        public void componentResized(ComponentEvent ce) {
            Rectangle newbounds = parent.getBounds();
            if (newbounds != null) {
                // Both the old and new sizes must be positive, which keeps the ratios below free
                // of division by zero and keeps the view from being scaled to zero.
                if (bounds != null && bounds.width > 0 && newbounds.width > 0 && 
                        bounds.height > 0 && newbounds.height > 0) {
                    double sx = ((double)newbounds.width) / bounds.width;
                    double sy = ((double)newbounds.height) / bounds.height;
                    int dx = newbounds.width - bounds.width;
                    int dy = newbounds.height - bounds.height;
                    
                    // The zoom factor is the geometric mean of the width and height ratios: going
                    // from 400x300 to 800x300 gives sqrt(2 * 1) ≈ 1.414.
                    parent.view.scale(Math.sqrt(sx * sy));
                    // Shifting by half the size change keeps the content near the centre: widening
                    // by 400 pixels moves it 200 pixels right.
                    parent.view.shift(dx * 0.5, dy * 0.5);
                    
                    parent.repaint(25);
                }
                // The stored bounds are updated even when no adjustment was made, so the next
                // resize is measured against the latest size.
                bounds = newbounds;
            }
        }
    
        @Override
        public void componentShown(ComponentEvent ce) {
            // Showing the panel sets the baseline size that the first resize will be compared
            // with.
            bounds = parent.getBounds();
            parent.repaint(25);
        }
    }
    
    private DataSet data;
    private DataSetView view;
    private Color background;
    /**
     * Stays null until the first paint, which fits the view to the panel and then stores the panel
     * bounds here.
     */
    private Rectangle dimension;
    private MotionListener motionlistener;
    
    public GridPanel(DataSet d, DataSetView v) {
        background = Color.WHITE;

        data = d;
        view = v;
        
        motionlistener = new MotionListener(this);
        addMouseListener(motionlistener);
        addMouseMotionListener(motionlistener);
        addMouseWheelListener(motionlistener);
        addComponentListener(motionlistener);
    }
    
    private synchronized void redrawContent(Graphics g) {
        Rectangle bounds = this.getBounds();
        
        // fit the view only on the first paint; later resizes are handled by the listener
        if (dimension == null) {
            dimension = bounds;
            view.fitInto(data.getWidth(), data.getHeight(),
                         data.getXMin(), data.getYMin(), 
                         data.getXMax(), data.getYMax(), dimension);
        }
        
        g.setColor(background);
        // The background is filled from the origin using only the bounds' size, covering the whole
        // panel before the cells are drawn on top.
        g.fillRect(0, 0, bounds.width, bounds.height);
        view.render(g, data);
    }
    
    /**
     * Replaces the currently displayed data.
     * 
     * @param d	the DataSet to display
     */
    public void setData(DataSet d) {
        // No repaint is requested here; the caller has to repaint for the new data to show.
        data = d;
    }
    
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        redrawContent(g);
    }
    
    /**
     * Sets the background color for this plot.
     */
    public void setBackgroundColor(Color c) {
        background = c;
    }
    
    /**
     * Sets the frame color for data elements.
     */
    public void setFrameColor(Color c) {
        // The frame color lives in the view, so it also changes for anything else that renders
        // through the same view.
        view.setFrameColor(c);
    }
}
