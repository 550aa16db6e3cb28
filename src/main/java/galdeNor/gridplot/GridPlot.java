/*
 * A plot panel that shows one DataSet at a time from a list, with a color legend, a combo box of
 * labels and a time control, each added only when the data call for it. The constructor first
 * gathers the distinct labels and the time range, then shows the first set with a colormap built
 * from every set carrying its label. actionPerformed routes events: "play" toggles a background
 * thread that steps to the next later set each second, and every other event stops that thread and
 * picks a set by label or by first/prev/next/last within the current label. Every choice goes
 * through replotDataSet, which keeps current_time and current_label in step with the displayed
 * set, and the time navigation depends on those two fields.
 */
package galdeNor.gridplot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import galdeNor.gui.Plotter;
import galdeNor.plot3d.geometry.Colormap;
import galdeNor.plot3d.gui.ColorLabelPanel;
import galdeNor.plot3d.gui.DefaultMap;
import galdeNor.plot3d.gui.RGBInterpolatingMap;
import galdeNor.plot3d.gui.TimeControl;

/**
 * Visualize DataSet samples of small samples
 */
public class GridPlot extends JPanel implements Plotter, ActionListener { 
    
    /**
     * The thread sleeps one second before each step and ends when it is interrupted during the
     * sleep or when no later set with the current label exists.
     */
    private static class Animation extends Thread {
        private GridPlot parent;
        
        public Animation(GridPlot p) {
            super("GridPlot Animation");
            parent = p;
        }
        
        @Override
        /**
         * Changes to the next set on each invocation, unless the last
         * time point has been reached.
         */
        public void run() {
            while (true) {
                try {
                    sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
                DataSet next = parent.getNextSet();
                if (next == null) {
                    return;
                }
                parent.replotDataSet(next);
            }
        }
    }
    
    private GridPanel panel;
    private ColorLabelPanel colorLabel;
    
    /**
     * colorMin and colorMax are read by the same index as data; an entry may be null, and either
     * list may be shorter than data.
     */
    private ArrayList<DataSet> data;
    private ArrayList<String> labels;
    private ArrayList<Color> colorMin;
    private ArrayList<Color> colorMax;

    /**
     * start_time and end_time are the smallest and largest times over all sets; current_time is
     * the time of the shown set and the reference for prev, next and closest-set lookups.
     */
    private double start_time;
    private double end_time;
    private double current_time;
    private JComboBox labelbox;
    private TimeControl timectrl;
    private String current_label;
    
    private DataSetView view;
    
    private Animation animation;
    
    /**
     * Creates an internal lookup table with the different labels found in the data set.
     */
    private void findLabels() {
        String label = null;
        
        // Each label appears once, in order of first appearance; a set without label is listed as
        // null, the same value getNamedSet and buildColormap look it up with.
        labels = new ArrayList<String>(); 
        
        for (DataSet d : data) {
            label = d.getLabel();
            
            if (!labels.contains(label)) {
                labels.add(label);
            }
        }
        // The list is empty only when there is no data; null then means no label combo box is
        // built.
        if (labels.size() < 1) {
            labels = null;
        }
    }
    
    /**
     * Finds the start, end, and initial time information in the data set.
     */
    private void findTimes() {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        
        for (DataSet d : data) {
            double time = d.getTime();
            if (time < min) {
                min = time;
            }
            if (time > max) {
                max = time;
            }
        }
        // With no data, min stays above max and the time fields keep their defaults; with a single
        // distinct time start equals end, and in both cases the constructor adds no time control.
        if (min <= max) {
            start_time = min;
            end_time = max;
            current_time = min;
        }
    }
    
    /**
     * Builds a colormap based on the data range in this dataset. 
     * 
     * @param label		if !=null, only data sets having the given mark will be used.
     */
    private Colormap buildColormap(String label) {
        // A null label matches every set; otherwise only sets with an equal label add cells to the
        // value range and may supply the colors.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        Color cmin = null, cmax = null;
        DataSet d;
        int idx = 0;
        
        // idx counts every set, matching or not, so it stays the set's index in data and lines up
        // with colorMin and colorMax.
        for (Iterator<DataSet> i = data.iterator(); i.hasNext(); idx++) {
            d = i.next();
            if (label == null || label.equals(d.getLabel())) { 
                int width = d.getWidth();
                int height = d.getHeight();
                double dt[][] = d.getData();
                double v;

                // Colors are taken from the first matching set whose entries exist; if both of
                // them are null the next matching set is tried. With entries (null, null) at index
                // 0 and (red, blue) at index 1, a label matching both sets gives red and blue.
                if (cmin == null && cmax == null &&
                    idx < colorMin.size() && idx < colorMax.size()) {
                    cmin = colorMin.get(idx);
                    cmax = colorMax.get(idx);
                }
                
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        v = dt[x][y];
                        if (v < min) {
                            min = v;
                        }
                        if (v > max) {
                            max = v;
                        }
                    }
                }
            }
        }
        Colormap map;
        
        // An interpolating map is built only when both colors were found; otherwise the default
        // map is used, and either map spans the collected minimum and maximum values.
        if (cmin != null & cmax != null) {
            map = new RGBInterpolatingMap(cmin, cmax);
        } else {
            map = new DefaultMap();
        }
        map.setMinMax(min, max);
        return map;
    }
    
    /**
     * Creates a new GridPlot-Object.
     * 
     * @param d			the DataSets to plot
     * @param cmin		the colormap minimum color for the DataSets (optional)
     * @param cmax		the colormap maximum color for the DataSets (optional)
     */
    public GridPlot(ArrayList<DataSet> d, ArrayList<Color> cmin, ArrayList<Color> cmax) {
    	GridBagLayout gbl = new GridBagLayout();
    	this.data = d;
    	this.colorMin = cmin;
    	this.colorMax = cmax;
        
        findLabels();
        findTimes();
        
        // With an empty list no view, panel or legend is created, so only the controls below can
        // appear.
        if (d.size() > 0) {
        	// first dataset is initially displayed...
        	current_time = d.get(0).getTime();
        	current_label = d.get(0).getLabel();
            
            view = new DataSetView();
            view.setColormap(buildColormap(current_label));
            view.setFrameColor(Color.BLACK);
            
            panel = new GridPanel(d.get(0), view) ;
            // Weights of 90 and 10 give the grid about nine tenths of the extra width and the
            // legend the rest; the rows below span both columns.
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 90.0, 100.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
            gbl.setConstraints(panel, gbc);
            add(panel);
            
            colorLabel = new ColorLabelPanel();
            colorLabel.setFillColormap(view.getColormap());
            gbc = new GridBagConstraints(1, 0, 1, 1, 10.0, 100.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0);
            gbl.setConstraints(colorLabel, gbc);
            add(colorLabel);
        }
        if (labels != null) {
            labelbox = new JComboBox(labels.toArray());
            
            GridBagConstraints gbc = new GridBagConstraints(0, 1, 2, 1, 100.0, 5.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
            gbl.setConstraints(labelbox, gbc);
            add(labelbox);
            
            labelbox.addActionListener(this);
        }
        if (start_time < end_time) {
            timectrl = new TimeControl(current_time);
            GridBagConstraints gbc = new GridBagConstraints(0, 2, 2, 1, 100.0, 5.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
            gbl.setConstraints(timectrl, gbc);
            add(timectrl);
            
            //get TimeControl's ActionEvent
            timectrl.addActionListener(this);
        }
        // The constraints were registered on this layout as each component was added, so setting
        // it last still places them all.
        this.setLayout(gbl);
    }
    
    @Override
    public JComponent getGUI() {
        return this;
    }
    
    @Override
    public void paintPlot(Graphics g) {
        paint(g);
    }
    
    @Override
    public Dimension getPlotSize() {
        return getSize(null);
    }
    
    /**
     * Obtains the first set in the time series.
     */
    private DataSet getFirstSet() {
        double min = Double.MAX_VALUE;
        DataSet minarg = null;
        
        // Strict comparisons keep the earliest set in list order when several share a time; the
        // same holds for the other lookups below.
        for (DataSet d : data) {
            if ((current_label == null || 
                 current_label.equals(d.getLabel())) && d.getTime() < min) {
                min = d.getTime();
                minarg = d;
            }
        }
        return minarg;
    }
    
    /**
     * Obtains the last set in the time series.
     */
    private DataSet getLastSet() {
        double max = -Double.MAX_VALUE;
        DataSet maxarg = null;
        
        for (DataSet d : data) {
            if ((current_label == null || 
                 current_label.equals(d.getLabel())) &&
                 d.getTime() > max) {
                max = d.getTime();
                maxarg = d;
            }
        }
        return maxarg;
    }

    /**
     * Obtains the previous set in the time series.
     */
    private DataSet getPrevSet() {
        double max = -Double.MAX_VALUE;
        DataSet maxarg = null;
        
        for (DataSet d : data) {
            // The result is the latest set strictly earlier than current_time, or null if none
            // exists.
            if ((current_label == null || 
                 current_label.equals(d.getLabel())) &&
                 d.getTime() > max && d.getTime() < current_time) {
                max = d.getTime();
                maxarg = d;
            }
        }
        return maxarg;
    }
    
    /**
     * Obtains the next set in the time series.
     */
    private DataSet getNextSet() {
        double min = Double.MAX_VALUE;
        DataSet minarg = null;
        
        for (DataSet d : data) {
            // The result is the earliest set strictly later than current_time; null marks the end
            // of the series and also stops the animation.
            if ((current_label == null || 
                 current_label.equals(d.getLabel())) &&
                d.getTime() < min && d.getTime() > current_time) {
                min = d.getTime();
                minarg = d;
            }
        }
        return minarg;
    }
    
    /**
     * Finds a set with the given label and that is closest to the current time.
     */
    private DataSet getNamedSet(String label) {
        double min = Double.MAX_VALUE;
        DataSet minarg = null;
        
        // Closeness is the absolute time difference: with current time 5 and sets at 3 and 7 both
        // are 2 away, and the set listed first wins.
        for (DataSet d : data) {
            if (label == null || 
                 label.equals(d.getLabel())) {
                double time = d.getTime();
                if (time >= current_time) {
                    time -= current_time;
                } else {
                    time = current_time - time;
                }
                if (time < min) {
                    min = time;
                    minarg = d;
                }
            }
        }
        return minarg;
    }

    /**
     * Sets the current DataSet to plot.
     */
    public void replotDataSet(DataSet nd) {
        // A null set is ignored, so stepping past either end of the series leaves the display as
        // it is.
        if (nd != null) {
            current_time = nd.getTime();
            current_label = nd.getLabel();
            if (timectrl != null) {
                timectrl.setTime(current_time);
            }
            panel.setData(nd);
            panel.repaint(25);
        }
    }
    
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
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        // The "play" command starts the thread when none is stored and otherwise stops it.
        if ("play".equals(ae.getActionCommand())) {
            if (animation != null) {
                stopAnimation();
            } else {
                startAnimation();
            }
        } else {
            // Any other event stops the animation first, so the thread does not step away from the
            // set the user just picked.
            stopAnimation();

            if (ae.getSource() == labelbox) {
                DataSet data; 
                String newlbl = (String)labelbox.getSelectedItem();
                
                // Nothing changes unless a set with the chosen label exists; the colormap and
                // legend are rebuilt from that label's sets before the closest set is shown.
                if ((data = getNamedSet(newlbl)) != null) {
                    view.setColormap(buildColormap(newlbl));
                    colorLabel.setFillColormap(view.getColormap());
                    colorLabel.repaint();
                    replotDataSet(data);
                }
            } else if ("first".equals(ae.getActionCommand())) {
                // These lookups filter by current_label, so navigation stays within the label of
                // the shown set.
                replotDataSet(getFirstSet());
            } else if ("prev".equals(ae.getActionCommand())) {
                replotDataSet(getPrevSet());
            } else if ("next".equals(ae.getActionCommand())) {
                replotDataSet(getNextSet());
            } else if ("last".equals(ae.getActionCommand())) {
                replotDataSet(getLastSet());
            }
        }
    }
}
