/*
 * Shows one plot built from several labelled data set ranges: the interactive scene fills the
 * panel, and a strip below holds a combo box of range labels and the time stepping buttons.
 * current_range and current_time record which range and which time step are displayed. Every
 * navigation command, whether from the buttons, the combo box or the animation, moves them
 * together and then updates the scene and the time label. The play button toggles an Animation
 * thread that steps forward once a second, and any other command stops it first. The Plotter
 * methods expose the panel itself, its painting and the scene's size.
 */
package galdeNor.plot3d.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import galdeNor.gui.Plotter;
import galdeNor.plot3d.geometry.DataSetRange;
import galdeNor.plot3d.parser.DataSet;

public class RenderFrame extends JPanel implements ActionListener, Plotter {
    /**
     * Every range that can be chosen in the combo box, in the same order as its entries.
     */
    private ArrayList<DataSetRange> data;
    private DataSetRange current_range;
    private InteractivePanel scene;
    private JComboBox labelbox;
    private TimeControl timebox;
    /**
     * Time of the data set now shown. Switching range looks up the set at this time in the new
     * range.
     */
    private double current_time;
    /**
     * The running animation thread, or null. It is set and cleared only inside the synchronized
     * start and stop methods.
     */
    private Animation animation;
    
    /**
     * Advances to the next data set once a second. It stops when there is no next set or when it
     * is interrupted; an interrupt that arrives outside the sleep ends the loop at the next sleep.
     * Each step runs on the event thread, and a step still queued when the animation is stopped
     * does nothing.
     */
    private static class Animation extends Thread {
        private RenderFrame parent;
        
        public Animation(RenderFrame p) { 
            super("3DPlot Animation"); 
            parent = p;
        }
        
        public void run() {
            // A one-element array lets the step on the event thread hand its result back to this
            // thread, because a lambda can only capture effectively final locals.
            final DataSet[] dt = new DataSet[1];
            while (true) {
                try { sleep(1000); } catch (InterruptedException ie) { break; };
                
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        dt[0] = parent.animation == this ? parent.current_range.getNextSet(parent.current_time) : null;
                        if (dt[0] == null) return;
                        parent.current_time = dt[0].getTime();
                        parent.scene.setDataSet(dt[0]);
                        parent.timebox.setTime( parent.current_time );
                    });
                } catch (Exception e) { break; }
                if (dt[0] == null) break;
            }
        }
    }
    
    /**
     * ranges must hold at least one range.
     */
    public RenderFrame(ArrayList<DataSetRange> ranges, int coordinate_type) {
        GridBagLayout gbl = new GridBagLayout();
        data = ranges;
        // The first range is displayed first. It must be set before createControlPanel runs, which
        // reads the time of its first set.
        current_range = ranges.get(0);
        scene = new InteractivePanel(current_range,coordinate_type);
        GridBagConstraints gbc = 
        new GridBagConstraints(0,0,1,1,100,100,GridBagConstraints.CENTER,
           GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
        gbl.setConstraints(scene,gbc);
        add(scene);
        // The scene takes all extra space, and the controls sit below it, stretched only across
        // the width.
        JPanel cpanel = createControlPanel(ranges);
        gbc = 
        new GridBagConstraints(0,1,1,1,5,5,GridBagConstraints.SOUTH,
           GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0);
        gbl.setConstraints(cpanel,gbc);
        add(cpanel);
        setLayout(gbl);
    }
    
    private JPanel createControlPanel(ArrayList<DataSetRange> ranges) {
        GridBagLayout gbl = new GridBagLayout();
        JPanel cpanel = new JPanel();
        int i=0;
        boolean showtimer = false;
        String[] labels = new String[ranges.size()];
        // Combo box entries follow the order of ranges, so entry i is the label of range i.
        for(DataSetRange r: ranges) {
            labels[i++] = r.getLabel();
            if (r.size() > 1) showtimer = true;
        }
        labelbox = new JComboBox(labels);
        cpanel.setLayout(gbl);
        GridBagConstraints gbc = 
        new GridBagConstraints(0,3,1,1,100,10,GridBagConstraints.CENTER,
           GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
	gbl.setConstraints(labelbox,gbc);
	cpanel.add(labelbox);
	labelbox.addActionListener(this);
        
        // The time label starts at the time of the current range's first set.
        current_time = current_range.getFirstSet().getTime();
	timebox = new TimeControl(current_time);
        gbc = 
        new GridBagConstraints(0,4,1,1,100,10,GridBagConstraints.CENTER,
           GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
	gbl.setConstraints(timebox,gbc);
	cpanel.add(timebox);
	timebox.addActionListener(this);
        
        return cpanel;
    }
    
    /**
     * Interrupting ends the thread at its next sleep or wait. Clearing the field makes any step
     * already queued on the event thread do nothing.
     */
    private synchronized void stopAnimation() {
        if (animation != null) {
            animation.interrupt();
            animation = null;
        }
    }
    
    private synchronized void startAnimation() {
        if (animation == null) {
            animation = new Animation(this);
            animation.start();
        }
    }
    
    public void actionPerformed( ActionEvent e ) {
        // Play starts playback when none is running and stops it otherwise.
        if ("play".equals( e.getActionCommand() )) {
            if (animation != null) stopAnimation();
            else startAnimation();
        } else {
            stopAnimation();
            if ( e.getSource() == labelbox ) {
                String select = (String)labelbox.getSelectedItem();
                // The new range is adopted only when it has a set for the current time. Otherwise
                // the scene and current_range stay unchanged.
                DataSetRange newrange = DataSetRange.findRange(data,select);
                if (newrange != null) {
                    DataSet dat = newrange.findAtTime(current_time);
                    if (dat != null) {
                        current_range = newrange;
                        scene.setDataSetRange(newrange);
                        scene.setDataSet( dat );
                    }
                }
            } else if ( "first".equals( e.getActionCommand() ) ) {
                // First, previous, next and last each move to a set found in the current range and
                // show it. A null result, as at either end, leaves the time, scene and label as
                // they were.
                DataSet dt = current_range.getFirstSet();
                if (dt != null) {
                    current_time = dt.getTime();
                    scene.setDataSet(dt);
                    timebox.setTime( current_time );
                }
            } else if ( "prev".equals( e.getActionCommand() ) ) {
                DataSet dt = current_range.getPrevSet(current_time);
                if (dt != null) {
                    current_time = dt.getTime();
                    scene.setDataSet(dt);
                    timebox.setTime( current_time );
                }
            } else if ( "next".equals( e.getActionCommand() ) ) {
                DataSet dt = current_range.getNextSet(current_time);
                if (dt != null) {
                    current_time = dt.getTime();
                    scene.setDataSet(dt);
                    timebox.setTime( current_time );
                }
            } else if ( "last".equals( e.getActionCommand() ) ) {
                DataSet dt = current_range.getLastSet();
                if (dt != null) {
                    current_time = dt.getTime();
                    scene.setDataSet(dt);
                    timebox.setTime( current_time );
                }
            }
        }
    }
    
    public JComponent getGUI() { return this; }
    
    public void paintPlot(Graphics g) {
        // Painting for the plotter goes through the interactive panel, so it includes the legend
        // as well as the scene.
        scene.paint(g);
    }
    
    public Dimension getPlotSize() {
        return scene.getSize(null);
    }
}
