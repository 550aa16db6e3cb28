package galdeNor.plot2d;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class enables to draw a line plot.
 */
public class LinePlotFrame {
	private ArrayList<LinePlotGraph> graphs = new ArrayList<LinePlotGraph>();
	private ArrayList<LinePlotText> texts = new ArrayList<LinePlotText>();
	private String title = ""; 
	
	private String labelX = ""; // Label of horizontal axis
	private String labelY = ""; // Label of vertical axis
	
	private boolean rangeXsetByUser = false; // if the user sets the range of x values
	private boolean rangeYsetByUser = false; // if the user sets the range of y values
	
	// Range of x values (before setting scale). Is initiated reverse to enable comparing with Math.min (i.e. rangeXmin starts with max. isInitialized)
	private double rangeXmin = Double.POSITIVE_INFINITY;
	private double rangeXpositiveMin = Double.POSITIVE_INFINITY; // the same, not allowing values <= 0 (i.e. null and negative). Is used if data are lograithmic. 
	private double rangeXmax = Double.NEGATIVE_INFINITY;
	
	// Range of y values (before setting scale). Is initiated reverse to enable comparing with Math.min (i.e. rangeYmin starts with max. isInitialized)
	private double rangeYmin = Double.POSITIVE_INFINITY;
	private double rangeYpositiveMin = Double.POSITIVE_INFINITY; //the same, not allowing values <= 0 (i.e. null and negative). Is used if data are lograithmic. 
	private double rangeYmax = Double.NEGATIVE_INFINITY;
	
	private byte scale = 0; // scaling of the data.
	
	private int duration = 250; // wait time before the data are shown. In millisec.
	
	public final static byte SCALE_LIN_LIN = 0; // lin x lin scaling
	public final static byte SCALE_LIN_LOG = 1; // lin x log scaling
	public final static byte SCALE_LOG_LIN = 2; // log x lin scaling
	public final static byte SCALE_LOG_LOG = 3; // log x log scaling
	
	private double mouseValueX= 0; // The x position of the mouse in the frame
	private double mouseValueY = 0; // The y position of the mouse in the frame
	
	/**
	 * Adds a graph to the frame.
	 */
	public void addGraph(LinePlotGraph addedGraph) {
		graphs.add(addedGraph);
	}
	
	/**
	 * Returns a selected graph of the frame.
	 */
	public LinePlotGraph getGraph(int index) {
		return graphs.get(index);
	}
	
	/**
	 * Returns the number of graphs plotted within the frame.
	 */
	public int getGraphsCount() {
		return graphs.size();
	}
	
	/**
	 * Returns all graphs plotted within the frame.
	 */
	public ArrayList<LinePlotGraph> getAllGraphs() {
		// This is the frame's own list, so changes made through it change what is painted.
		return graphs;
	}
	
	/**
	 * Adds a text to the frame.
	 */
	public void addText(LinePlotText text) {
		texts.add(text);
	}
	
	/**
	 * Returns all texts plotted within the frame.
	 */
	public ArrayList<LinePlotText> getAllTexts() {
		return texts;
	}
	
	/**
	 * Returns the label of x axis.
	 */
	public String getLabelX() {
		return this.labelX;
	}	
	
	/**
	 * Sets the label of x axis.
	 */
	public void setLabelX(String labelX) {
		this.labelX = labelX;
	}
	
	/**
	 * Returns the label of y axis.
	 */
	public String getLabelY() {
		return this.labelY;
	}	
	
	/**
	 * Sets the label of y axis.
	 */
	public void setLabelY(String labelY) {
		this.labelY = labelY;
	}
	
	/**
	 * Returns the title of the frame.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title of the frame.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Sets or unsets a flag that indicates if the range in x axis is set by the user.
	 */
	public void setRangeXsetByUser(boolean rangeXsetByUser) {
			this.rangeXsetByUser = rangeXsetByUser;
	}
	
	/**
	 * Sets or unsets a flag that indicates if the range in y axis is set by the user.
	 */
	public void setRangeYsetByUser(boolean rangeYsetByUser) {
			this.rangeYsetByUser = rangeYsetByUser;
	}
		
	/**
	 * Sets the range of a graph in x axis.
	 * The range of the frame will be adjusted if the range of the graph exeeds the actual range of the frame.
	 */
	public void setRangeX(double min, double max) {
		// The frame range only ever widens: each call merges the graph's range with all earlier
		// ones, and nothing here narrows it again.
		rangeXmin = Math.min(min, rangeXmin);
		rangeXmax = Math.max(max, rangeXmax);
		// Only a positive minimum can feed the positive minimum, so a graph with min <= 0 leaves
		// it unchanged even if its max is positive.
		if (min > 0) {
			rangeXpositiveMin = Math.min(min, rangeXpositiveMin);
		}
	}
	
	/**
	 * Sets the range of a graph in y axis.
	 * The range of the frame will be adjusted if the range of the graph exeeds the actual range of the frame.
	 */
	public void setRangeY(double min, double max) {
		rangeYmin = Math.min(min, rangeYmin);
		rangeYmax = Math.max(max, rangeYmax);
		if (min > 0) {
			rangeYpositiveMin = Math.min(min, rangeYpositiveMin);
		}
	}	

	/**
	 * Sets the x position of the mouse in the frame.
	 * 
	 * @param mouseValueX x position of the mouse
	 */
	public void setMouseValueX(double mouseValueX) {
		this.mouseValueX = mouseValueX;
	}
	
	/**
	 * Sets the y position of the mouse in the frame.
	 * 
	 * @param mouseValueY y position of the mouse
	 */
	public void setMouseValueY(double mouseValueY) {
		this.mouseValueY = mouseValueY;
	}
	
	/**
	 * Sets the scale of the data:
	 * SCALE_LIN_LIN: lin x lin scaling
	 * SCALE_LIN_LOG: lin x log scaling
	 * SCALE_LOG_LIN: log x lin scaling
	 * SCALE_LOG_LOG: log x log scaling
	 */
	public void setScale(byte scale) {
		// Only the four SCALE_ constants 0..3 are accepted; anything else throws and keeps the
		// previous scale.
		if (scale >= 0 && scale <=3) {this.scale = scale;}		
		else {throw new IllegalArgumentException("Argument scale out of range. Muste be in [0, 4]."); }
	}
	
	/**
	 * Returns the duration time in milliseconds
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * Sets the duration time in milliseconds. Must be a positive value!
	 */
	public void setDuration(int duration) {
		// Zero or negative values are ignored silently and the previous duration stays.
		if (0 < duration) {this.duration = duration;} 	
	}

	/**
	 * Returns the flag that indicates if the range in x axis is set by the user
	 */
	public boolean getRangeXsetByUser() {
		return rangeXsetByUser;
	}
	
	/**
	 * Returns the flag that indicates if the range in y axis is set by the user
	 */
	public boolean getRangeYsetByUser() {
		return rangeYsetByUser;
	}
	
	/**
	 * Returns the highest x value in all graphs (before choosing a scale).
	 * May return Double.NEGATIVE_INFINITY (no graph has yet been set)
	 */
	public double getRangeXmax() {
		return rangeXmax;
	}
	
	/**
	 * Returns the lowest x value in all graphs (before choosing a scale).
	 * May return Double.POSITIVE_INFINITY (no graph has yet been set)
	 */	
	public double getRangeXmin() {
		return rangeXmin;
	}
	
	/**
	 * Returns the lowest and positive x value in all graphs (before choosing a scale).
	 * May return Double.POSITIVE_INFINITY (no graph has yet been set).
	 */
	public double getRangeXpositiveMin() {
		return rangeXpositiveMin;
	}
	
	/**
	 * Returns the highest y value in all graphs (before choosing a scale).
	 * May return Double.NEGATIVE_INFINITY (no graph has yet been set)
	 */
	public double getRangeYmax() {
		return rangeYmax;
	}
	
	/**
	 * Returns the lowest y value in all graphs (before choosing a scale).
	 * May return Double.POSITIVE_INFINITY (no graph has yet been set)
	 */	
	public double getRangeYmin() {
		return rangeYmin;
	}
	
	/**
	 * Returns the lowest positive y value in all graphs (before choosing a scale).
	 * May return Double.POSITIVE_INFINITY (no graph has yet been set).
	 */
	public double getRangeYpositiveMin() {
		return rangeYpositiveMin;
	}
	
	/**
	 * Returns the position of the mouse in x direction.
	 */
	public double getMouseValueX() {
		return mouseValueX;
	}
	
	/**
	 * Returns the position of the mouse in y direction.
	 */
	public double getMouseValueY() {
		return mouseValueY;
	}
	
	/**
	 * Returns the scaling of the data:
	 * SCALE_LIN_LIN: lin x lin scaling
	 * SCALE_LIN_LOG: lin x log scaling
	 * SCALE_LOG_LIN: log x lin scaling
	 * SCALE_LOG_LOG: log x log scaling
	 */
	public byte getScale() {
		return scale;
	}
	
	/**
	 * Returns if the x-axis has a logarithmic scale.
	 */
	public boolean isXScaleLogarithmic() {
		return (scale == SCALE_LOG_LIN || scale == SCALE_LOG_LOG);
	}
	
	/**
	 * Returns if the y-axis has a logarithmic scale.
	 */
	public boolean isYScaleLogarithmic() {
		return (scale == SCALE_LIN_LOG || scale == SCALE_LOG_LOG);
	}
	
	/**
	 * Plots the frame with a border distance. TODO: text size and position dependent on image size.
	 * 
	 * @param sizeX: whole x size of the frame
	 * @param sizeY: whole y size of the frame 
	 * @param border: distance between the frame and the space of the plot resulting of the sizes of sizeX and sizeY
	 * @param visibleRangeXmin: start visible range in x direction
	 * @param visibleRangeXmax: end visible range in x direction
	 * @param visibleRangeYmin: start visible range in y direction
	 * @param visibleRangeYmax: end visible range in y direction
	 */
	public void paintFrame(Graphics2D g2d, int sizeX, int sizeY, int border, double visibleRangeXmin, double visibleRangeXmax, double visibleRangeYmin, double visibleRangeYmax) {
		int innerX = sizeX - 2*border;
		int innerY = sizeY - 2*border;
		
		// Shrinks the border so at least 2 pixels remain inside, e.g. sizeX=10, border=6 gives
		// innerX=-2, then border=4 and innerX=2. An odd size keeps 3, e.g. sizeX=11 gives border=4
		// and innerX=3.
		if (innerX <= 0) {  // if image is too slim for given border
			border = (sizeX - 2)/2; // then change border to needed size
			innerX = sizeX - 2*border;
			innerY = sizeY - 2*border;
		}
		
		if (innerY <= 0) { // if image is too flat for given border
			border = (sizeY - 2)/2; // then change border to needed size		
			innerX = sizeX - 2*border;
			innerY = sizeY - 2*border;
		}
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// From here on a log axis works in decades, e.g. 1..1000 becomes 0..3. If the minimum is
		// not positive, log10 is undefined, so the axis falls back to one decade, 10^0..10^1.
		if (isXScaleLogarithmic()) {
			if (visibleRangeXmin > 0) {
				visibleRangeXmin = Math.log10(visibleRangeXmin);
				visibleRangeXmax = Math.log10(visibleRangeXmax);
			}
			else {
				visibleRangeXmin = 0;
				visibleRangeXmax = 1;				
			}
		}

		if (isYScaleLogarithmic()) {
			if (visibleRangeYmin > 0) {
				visibleRangeYmin = Math.log10(visibleRangeYmin);
				visibleRangeYmax = Math.log10(visibleRangeYmax);
			}
			else {
				visibleRangeYmin = 0;
				visibleRangeYmax = 1;				
			}
		}
		
		// Equal min and max give a zero span here, so the scale becomes infinite or NaN.
		double visibleScaleX = innerX/(visibleRangeXmax-visibleRangeXmin); // pixel per value in x direction
		double visibleScaleY = innerY/(visibleRangeYmax-visibleRangeYmin); // pixel per value in y directin
	
		g2d.setColor(Color.WHITE);
		g2d.fillRect(border, border, innerX, innerY);
		
		LinePlotNiceScale niceScaleX = new LinePlotNiceScale(visibleRangeXmin, visibleRangeXmax);
		LinePlotNiceScale niceScaleY = new LinePlotNiceScale(visibleRangeYmin, visibleRangeYmax);
		
		g2d.setColor(Color.LIGHT_GRAY);
		
		if (isXScaleLogarithmic()) {
			// Minor grid lines at 10^n * k/10 for k = 0..10, e.g. n=2, k=5 gives
			// 2+log10(0.5)=1.699, i.e. 50. k=0 yields -Infinity and k=10 repeats the next decade;
			// the strict range check drops whatever lies outside the visible span.
			for (double currentTic = Math.floor(visibleRangeXmin); currentTic <= Math.ceil(visibleRangeXmax); currentTic += 1) {			
				for (int currentSmallTic = 0; currentSmallTic <= 10; currentSmallTic++) {
					double ticValue = currentTic + Math.log10(0.1*currentSmallTic);
					if (visibleRangeXmin<ticValue && ticValue <visibleRangeXmax) {
						int ticPos = (int)Math.floor((ticValue-visibleRangeXmin)*visibleScaleX);
						g2d.drawLine(ticPos+border, border, ticPos+border, sizeY-border);
					}
				}
			}
		}
		
		else {
			// Starts at 1, so no grid line is drawn at niceMin itself.
			for (int currentTic = 1; currentTic <= niceScaleX.getNumberOfNiceTicks(); currentTic++) {
				int ticPos = (int)Math.floor((niceScaleX.getNiceMin()+currentTic*niceScaleX.getTickSpacing()-visibleRangeXmin)*visibleScaleX);
				g2d.drawLine(ticPos+border, border, ticPos+border, sizeY-border);
			}	
		}
			
		if (isYScaleLogarithmic()) {
			for (double currentTic = Math.floor(visibleRangeYmin); currentTic <= Math.ceil(visibleRangeYmax); currentTic += 1) {			
				for (int currentSmallTic = 0; currentSmallTic <= 10; currentSmallTic++) {
					double ticValue = currentTic + Math.log10(0.1*currentSmallTic);

					if (visibleRangeYmin<ticValue && ticValue <visibleRangeYmax) {
						int ticPos = (int)Math.floor((ticValue-visibleRangeYmin)*visibleScaleY);
						g2d.drawLine(border, sizeY-border-ticPos, sizeX-border, sizeY-border-ticPos);						
					}
				}
			}
		}
		
		else {
			for (int currentTic = 1; currentTic <= niceScaleY.getNumberOfNiceTicks(); currentTic++) {
				int ticPos = (int)Math.ceil((niceScaleY.getNiceMin()+currentTic*niceScaleY.getTickSpacing()-visibleRangeYmin)*visibleScaleY);
				g2d.drawLine(border, sizeY-border-ticPos, sizeX-border, sizeY-border-ticPos);
			}	
		}
		
		g2d.setColor(Color.BLACK);
		g2d.setFont(new Font( "SansSerif", Font.PLAIN, 10 ));
		
		// Product below zero means the visible y range spans zero, so the x axis goes through y=0
		// instead of along the bottom edge.
		if (visibleRangeYmin*visibleRangeYmax < 0) { // draw x axis
			// Pixels from the top border down to y=0, e.g. y range -1..3 with innerY=400 gives
			// scale 100 and zero 300 px below the top border.
			int visibleZeroY = (int)(visibleRangeYmax*visibleScaleY); // y coordinate in visible frame
			g2d.drawLine(border, visibleZeroY+border, sizeX-border, visibleZeroY+border);
			int[] arrowheadX = {sizeX-border+5, sizeX-border-2, sizeX-border, sizeX-border-2};
			int[] arrowheadY = {visibleZeroY+border, visibleZeroY+border+5, visibleZeroY+border, visibleZeroY+border-5};
			g2d.fillPolygon(arrowheadX, arrowheadY, 4);	
			g2d.drawString(this.getLabelX(), sizeX-g2d.getFontMetrics().stringWidth(this.getLabelX())-16, 2*border+visibleZeroY-2);
			
			// Log labels only at whole decades inside the visible range, printed as "10^n".
			if (isXScaleLogarithmic()) {
				for (double currentTic = Math.ceil(visibleRangeXmin); currentTic <= Math.floor(visibleRangeXmax); currentTic += 1) {
					int ticPos = (int)Math.floor((currentTic-visibleRangeXmin)*visibleScaleX);
					g2d.drawString("10^" + (int)currentTic, ticPos+border+2, visibleZeroY+border-2);
				}
			}
			
			else {			
				for (int currentTic = 1; currentTic <= niceScaleX.getNumberOfNiceTicks(); currentTic++) {
					int ticPos = (int)Math.floor((niceScaleX.getNiceMin()+currentTic*niceScaleX.getTickSpacing()-visibleRangeXmin)*visibleScaleX);
					g2d.drawString(formatNumbers(niceScaleX.getNiceMin()+currentTic*niceScaleX.getTickSpacing()), ticPos+border+2, visibleZeroY+border-2);
				}	
			}
		}
		
		else {
			g2d.drawLine(border, sizeY-border, sizeX-border, sizeY-border);
			int[] arrowheadX = {sizeX-border+5, sizeX-border-2, sizeX-border, sizeX-border-2};
			int[] arrowheadY = {sizeY-border, sizeY-border+4, sizeY-border, sizeY-border-4};
			g2d.fillPolygon(arrowheadX, arrowheadY, 4);	
			
			g2d.drawString(this.getLabelX(), sizeX-g2d.getFontMetrics().stringWidth(this.getLabelX())-16, sizeY-2);
			
			if (isXScaleLogarithmic()) {
				for (double currentTic = Math.ceil(visibleRangeXmin); currentTic <= Math.floor(visibleRangeXmax); currentTic += 1) {
					int ticPos = (int)Math.floor((currentTic-visibleRangeXmin)*visibleScaleX);
					g2d.drawString("10^" + (int)currentTic, ticPos+border+2, sizeY-border-2);
				}
			}
			
			else {	
				for (int currentTic = 1; currentTic <= niceScaleX.getNumberOfNiceTicks(); currentTic++) {
					int ticPos = (int)Math.floor((niceScaleX.getNiceMin()+currentTic*niceScaleX.getTickSpacing()-visibleRangeXmin)*visibleScaleX);
					g2d.drawString(formatNumbers(niceScaleX.getNiceMin()+currentTic*niceScaleX.getTickSpacing()), ticPos+border+2, sizeY-border-2);
				}
			}
		}
		
		// Product below zero means the visible x range spans zero, so the y axis goes through x=0
		// instead of along the left edge.
		if (visibleRangeXmin*visibleRangeXmax < 0) { // draw y axis
			// Pixels from the left border to x=0, e.g. x range -2..6 with innerX=400 gives scale
			// 50 and zero 100 px right of the border.
			int visibleZeroX = (int)(-1*visibleRangeXmin*visibleScaleX); // x coordinate in visible frame
			g2d.drawLine(border+visibleZeroX, border, border+visibleZeroX, sizeY-border);
			int[] arrowheadX = {border+visibleZeroX, border+visibleZeroX+4, border+visibleZeroX, border+visibleZeroX-4};
			int[] arrowheadY = {border-5, border+2, border, border+2};
			g2d.fillPolygon(arrowheadX, arrowheadY, 4);	
			// Rotates about the origin so the label reads bottom to top. A user point (x, y) lands
			// at device (y, -x), so the negative x puts the label's end 16 px below the top and y
			// sets its distance from the left. The rotation must be undone before any later
			// drawing.
			g2d.rotate(3*Math.PI/2);
			g2d.drawString(this.getLabelY(), 0-g2d.getFontMetrics().stringWidth(this.getLabelY())-16, visibleZeroX+12);
			g2d.rotate(-3*Math.PI/2);
			
			if (isYScaleLogarithmic()) {
				for (double currentTic = Math.ceil(visibleRangeYmin); currentTic <= Math.floor(visibleRangeYmax); currentTic += 1) {
					int ticPos = (int)Math.floor((currentTic-visibleRangeYmin)*visibleScaleY);
					g2d.drawString("10^" + (int)currentTic, border+visibleZeroX+2, sizeY-border-ticPos-2);
				}
			}
			
			else {
				for (int currentTic = 1; currentTic <= niceScaleY.getNumberOfNiceTicks(); currentTic++) {
					int ticPos = (int)Math.ceil((niceScaleY.getNiceMin()+currentTic*niceScaleY.getTickSpacing()-visibleRangeYmin)*visibleScaleY);
					g2d.drawString(formatNumbers(niceScaleY.getNiceMin()+currentTic*niceScaleY.getTickSpacing()), border+visibleZeroX+2, sizeY-border-ticPos-2);
				}
			}		
		}
		
		else {
			g2d.drawLine(border, border, border, sizeY-border);
			int[] arrowheadX = {border, border+4, border, border-4};
			int[] arrowheadY = {border-5, border+2, border, border+2};
			g2d.fillPolygon(arrowheadX, arrowheadY, 4);	
			g2d.rotate(3*Math.PI/2);
			g2d.drawString(this.getLabelY(), 0-g2d.getFontMetrics().stringWidth(this.getLabelY())-16, 0+12);
			g2d.rotate(-3*Math.PI/2);
			
			if (isYScaleLogarithmic()) {
				for (double currentTic = Math.ceil(visibleRangeYmin); currentTic <= Math.floor(visibleRangeYmax); currentTic += 1) {
					int ticPos = (int)Math.floor((currentTic-visibleRangeYmin)*visibleScaleY);
					g2d.drawString("10^" + (int)currentTic, border+2, sizeY-border-ticPos-2);
				}
			}
			
			else {
				for (int currentTic = 1; currentTic <= niceScaleY.getNumberOfNiceTicks(); currentTic++) {
					int ticPos = (int)Math.ceil((niceScaleY.getNiceMin()+currentTic*niceScaleY.getTickSpacing()-visibleRangeYmin)*visibleScaleY);
					g2d.drawString(formatNumbers(niceScaleY.getNiceMin()+currentTic*niceScaleY.getTickSpacing()), border+2, sizeY-border-ticPos-2);
				}
			}					
		}
			
		// Graphs draw into their own image of the inner size, so the clip keeps them inside the
		// plot area whatever values they contain.
		BufferedImage paintedPlots = new BufferedImage(innerX, innerY, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gPlots = paintedPlots.createGraphics();
		gPlots.setClip(0, 0, innerX, innerY);
		gPlots.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		Iterator<LinePlotGraph> graphIter=graphs.iterator();
		while (graphIter.hasNext()) {		
			// Graphs get the log-converted visible range and the scale byte, and they paint with y
			// growing upward; the flip below turns that into screen orientation.
			graphIter.next().paintGraph(gPlots, visibleRangeXmin, visibleRangeYmin, visibleRangeXmax, visibleRangeYmax, visibleScaleX, visibleScaleY, scale);
		}
		gPlots.dispose();
		
	    // flip the plot image vertically
	    AffineTransform tx = AffineTransform.getScaleInstance(1, -1);
	    // Scaling by -1 then translating by -height maps row y to height - y, so the image lands
	    // back in 0..height after the flip.
	    tx.translate(0, -paintedPlots.getHeight());
	    AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
	    paintedPlots = op.filter(paintedPlots, null);
	    
		g2d.drawImage(paintedPlots, null, border, border);
		
		//draw texts:
		g2d.setColor(Color.BLACK);
		g2d.setFont(new Font( "SansSerif", Font.PLAIN, 10 ));
		Iterator<LinePlotText> textIter=texts.iterator();
		while (textIter.hasNext()) {
			LinePlotText text = textIter.next();
			
			double x = text.getX();
			double y = text.getY();
			
			// On a log axis a text at a position <= 0 has no place and is skipped entirely.
			if (this.isXScaleLogarithmic()) {
				if (x > 0) {x=Math.log10(x);}
				else {continue;}
			}
			if (this.isYScaleLogarithmic()) {
				if (y > 0) {y=Math.log10(y);}
				else {continue;}
			}
			
			// Screen y is counted down from the top, hence visibleRangeYmax - y.
			g2d.drawString(text.getText(), (int)((x-visibleRangeXmin)*visibleScaleX) + border, (int)((visibleRangeYmax-y) * visibleScaleY) + border);
		}
		
		// Paint the legend:
		BufferedImage paintedLegend = new BufferedImage(innerX, innerY, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gLegend = paintedLegend.createGraphics();
		gLegend.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gLegend.setFont(new Font( "SansSerif", Font.PLAIN, 10 ));		
		int legendWidth = 0;
		// paintLegend gets the count of entries already painted, presumably as its row index. A
		// return value of 0 or less means no entry, and it is then neither counted nor used for
		// the width.
		int legendEntries = 0; // only graphs that paint a legend entry are counted
		
		graphIter = graphs.iterator();
		while (graphIter.hasNext()) {
			int currentLegendWidth = graphIter.next().paintLegend(gLegend, legendEntries);
			if (currentLegendWidth > 0) {
				legendEntries++;
				legendWidth = Math.max(legendWidth, currentLegendWidth);
			}	
		}
		
		gLegend.setColor(Color.BLACK);
		// Each entry takes 12 px of height, plus 2 px of frame.
		gLegend.drawRect(0, 0, legendWidth, 12*legendEntries+2);
		gLegend.dispose();
		
		g2d.setColor(Color.WHITE);
		// The white box clears grid lines and graphs behind the top right legend before the legend
		// image is drawn over it.
		g2d.fillRect(sizeX-legendWidth-border-2, border+1, legendWidth, 12*legendEntries+2);		
		g2d.drawImage(paintedLegend, null, sizeX-legendWidth-border-2, border+1);
		
		g2d.setColor(Color.BLACK); 
		// Mouse position readout in the bottom left corner, as "x|y".
		g2d.drawString(formatNumbers(this.getMouseValueX())+"|"+formatNumbers(this.getMouseValueY()), 2, sizeY-2);
		
		g2d.setColor(Color.BLACK);
		g2d.setFont(new Font( "SansSerif", Font.BOLD, 12 ));		
		// Title centred horizontally, baseline 12 px from the top, in the 12 pt bold font set just
		// above.
		g2d.drawString(this.getTitle(), (sizeX-g2d.getFontMetrics().stringWidth(this.getTitle()))/2, 12);
	}
	
	/**
	 * Formats with up to four decimals, in the default locale, switching to "mantissa·10^exponent"
	 * outside 0.0001 < |n| < 10000. E.g. 12345 gives "1.2345·10^4" and 0.00005 gives "5·10^-5".
	 * 0.0001 itself gives "1·10^-4".
	 */
	private String formatNumbers (double number) {
		// Zero returns early because log10(0) is -Infinity and would break the exponent.
		if (number == 0) {return "0";}
		DecimalFormat decFormatter = new DecimalFormat("#.####");
		if (0.0001 >= Math.abs(number) || Math.abs(number) >= 10000) {
			return decFormatter.format(number/Math.pow(10.,Math.floor(Math.log10(Math.abs(number))))) + "\u00B710^" 
						+ decFormatter.format(Math.floor(Math.log10(Math.abs(number))));
			
		}
		else {
			return decFormatter.format(number);
		}
	}
}
