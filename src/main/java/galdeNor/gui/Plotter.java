package galdeNor.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Interface for classes that provide a dedicated GUI for plotting, and want to make use of the facilities of the cover class
 * (store the image for future redraw, export the finished plot to image files..). An extended GUI component that embeds the
 * raw GUI component of the Plotter (which might be a JComponent itself or embed one of the easier components like JPanel)
 * will be responsible for setting up a repaint listener for the finalized image contents and allows to access export facilities,
 * as well as printing.<p>
 * The plotter has no access to the final trigger for a paint action being executed, rather, it will be triggered from outside
 * and fix a cached version of the image while the exact time is dependent on external notifications. As such, the data model used
 * by the plotter (and it's parameters) should not be modified externally but only within the plotter itself.
 */
public interface Plotter
{	/** returns the raw GUI component embedded into the plotter. This is typically a JPanel or some other well-known
	 * GUI component that allows low-level operations by having access to the Graphics.
	 * @return GUI component into which to plot
	 */
	public JComponent getGUI();
	/** paints the plot, using the given graphics system as target. The painting process should utilize this basic method
	 * to generate the plot in all needed scenarios -- onscreen and also into an offscreen buffer for data export or export
	 * to external image files.
	 * @param g Graphics context to draw the graphics into, default point of origin is (0, 0)
	 */
	public void paintPlot(Graphics g);
	/** determines the dimensions of the plot as produced in the current configuration. 
	 * @return width and height necessary for a complete plot
	 */
	public Dimension getPlotSize();
}
