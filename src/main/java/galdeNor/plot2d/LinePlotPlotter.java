/*
 * Shows one frame at a time from a list of line-plot frames parsed from a reader, and lets the
 * user pan and zoom the visible data range with the mouse. The four current bounds are the shared
 * view state: resetCurrentFrame copies them from the frame's range, the mouse handlers and zoom
 * helpers rescale them, and paint passes them to the frame's paintFrame together with a fixed
 * pixel border. Each axis is handled either linearly or in base-10 log space, depending on the
 * current frame's flags. Press and move events record the anchor pixel that dragging and box zoom
 * measure from.
 */
package galdeNor.plot2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class LinePlotPlotter extends JComponent {

	/**
	 * Replaced as a whole by loadNewPlotfile. While it is empty, paint, the mouse handlers and the
	 * zoom helpers do nothing.
	 */
	private ArrayList<LinePlotFrame> frames = new ArrayList<LinePlotFrame>();
	/**
	 * The frame setters keep this within range, but it still reads 0 when the list is empty.
	 */
	private int currentFrameIndex = 0;
	/**
	 * The visible data window. On a log axis the minimum comes from the positive minimum, so the
	 * max/min ratios used below stay positive.
	 */
	private double currentXmin;
	private double currentXmax;
	private double currentYmin;
	private double currentYmax;

	/**
	 * Last mouse pixel. Pressing, moving and each pan step update it, and it serves as the anchor
	 * for drag panning and box zoom.
	 */
	private Point mouseDraggedPoint = new Point();
	/**
	 * The bounds (-1, -1, 0, 0) mean no box is being dragged.
	 */
	private Rectangle zoomBox = new Rectangle(-1, -1, 0, 0);
	
	/**
	 * Pixel inset on every side, so the plot area spans getWidth() - 2*BORDER by getHeight() -
	 * 2*BORDER.
	 */
	private static final int BORDER = 15;


	public LinePlotPlotter() {
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));

		addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				int notches = e.getWheelRotation();

				// A negative rotation (wheel turned away from the user) zooms in, a positive one
				// zooms out, and zero changes nothing.
				if (notches < 0)	zoomIn(e);
				else if (notches > 0) zoomOut(e);					

				repaint();
			}
		});

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Left click zooms in and right click zooms out, both around the click point.
				if (e.getButton() == MouseEvent.BUTTON1) zoomIn(e);
				else if (e.getButton() == MouseEvent.BUTTON3) zoomOut(e);

				repaint();
			}
			public void mousePressed(MouseEvent e) {
				mouseDraggedPoint.setLocation(e.getX(), e.getY());	
			}
			public void mouseReleased(MouseEvent e) {
				// Only a middle-button or meta-modified release finishes a box zoom, matching the
				// drags that drew the box.
				if ((e.getButton() == MouseEvent.BUTTON2) || (e.isMetaDown())) {
					zoomToBox(e);

					// Clears the box so the next paint no longer draws it.
					zoomBox.setBounds(-1, -1, 0, 0);

					repaint();
				}
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				if (!frames.isEmpty()) {
					// A plain drag pans the view, while a middle or meta drag only resizes the
					// zoom box.
					if (!SwingUtilities.isMiddleMouseButton(e) && !(e.isMetaDown())) {

						if (frames.get(currentFrameIndex).isXScaleLogarithmic()) {
							// Log pan turns the pixel shift into a factor. For a range of 1..1000
							// (3 decades), a 300 px plot and a 100 px drag right, the factor is
							// 10^(3*100/300) = 10, giving 0.1..100, so the data follows the
							// cursor.
							double offsetX = Math.pow(10, Math.log10(currentXmax / currentXmin) * (e.getX() - mouseDraggedPoint.getX()) / (getWidth() - 2*BORDER));

							currentXmin /= offsetX;
							currentXmax /= offsetX;
						} else {
							// Linear pan: with a range of 0..10, a 200 px plot and a 20 px drag
							// right, the offset is 1 and the range becomes -1..9.
							double offsetX = (currentXmax - currentXmin) * (e.getX() - mouseDraggedPoint.getX()) / (getWidth() - 2*BORDER);

							currentXmin -= offsetX;
							currentXmax -= offsetX;
						}

						// Pixel y grows downward, so dragging down multiplies (log) or adds to
						// (linear) the bounds, which moves the data down with the cursor.
						if (frames.get(currentFrameIndex).isYScaleLogarithmic()) {			
							double offsetY = Math.pow(10, Math.log10(currentYmax / currentYmin) * (e.getY() - mouseDraggedPoint.getY()) / (getHeight() - 2*BORDER));

							currentYmin *= offsetY;
							currentYmax *= offsetY;
						} else {
							double offsetY = (currentYmax - currentYmin) * (e.getY() - mouseDraggedPoint.getY()) / (getHeight() - 2*BORDER);

							currentYmin += offsetY;
							currentYmax += offsetY;
						}

						// Moving the anchor lets the next drag event apply only its own increment
						// instead of the total since the press.
						mouseDraggedPoint.setLocation(e.getX(), e.getY());
					} else {
						// Uses min and abs so the rectangle stays valid whichever direction the
						// drag goes.
						zoomBox.setBounds(Math.min(e.getX(), (int)mouseDraggedPoint.getX()), 
								Math.min(e.getY(), (int)mouseDraggedPoint.getY()), 
								Math.abs(e.getX() - (int)mouseDraggedPoint.getX()), 
								Math.abs(e.getY() - (int)mouseDraggedPoint.getY()));
					}

					repaint();
				}
			}
			public void mouseMoved(MouseEvent e) {
				if (!frames.isEmpty()) {
					if (frames.get(currentFrameIndex).isXScaleLogarithmic()) {
						// Maps the pixel to a data value for the frame's readout. On a linear axis
						// with range 0..10, width 230 (a 200 px plot) and x = 115, this gives 0 +
						// 10*100/200 = 5.
						frames.get(currentFrameIndex).setMouseValueX(currentXmin * Math.pow(10, Math.log10(currentXmax / currentXmin) * (e.getX() - BORDER) / (getWidth() - 2*BORDER)));
					} else {
						frames.get(currentFrameIndex).setMouseValueX(currentXmin + (currentXmax - currentXmin) * (e.getX() - BORDER) / (getWidth() - 2*BORDER));
					}

					if (frames.get(currentFrameIndex).isYScaleLogarithmic()) {		
						// Y is inverted: the top of the plot area (y = BORDER) maps to
						// currentYmax.
						frames.get(currentFrameIndex).setMouseValueY(currentYmax / Math.pow(10, Math.log10(currentYmax / currentYmin) * (e.getY() - BORDER) / (getHeight() - 2*BORDER)));
					} else {
						frames.get(currentFrameIndex).setMouseValueY(currentYmax - (currentYmax - currentYmin) * (e.getY() - BORDER) / (getHeight() - 2*BORDER));
					}

					mouseDraggedPoint.setLocation(e.getX(), e.getY());

					repaint();
				}
			}
		});
	}

	public void loadNewPlotfile(BufferedReader plotfileData) throws IOException {
		// The field is assigned only after parsing returns, so an IOException leaves the previous
		// frames in place.
		frames = LinePlotParser.parsePlotInputFile(plotfileData);
		currentFrameIndex = 0;

		resetCurrentFrame();

		repaint();
	}

	/**
	 * Restores the current frame's own range and discards any pan or zoom.
	 */
	public final void resetCurrentFrame() {
		if (!frames.isEmpty()) {
			currentXmin = frames.get(currentFrameIndex).getRangeXmin();
			currentXmax = frames.get(currentFrameIndex).getRangeXmax();
			currentYmin = frames.get(currentFrameIndex).getRangeYmin();
			currentYmax = frames.get(currentFrameIndex).getRangeYmax();

			// Log axes start at the smallest positive value, since log10 of the bounds and their
			// ratio needs positive numbers.
			if (frames.get(currentFrameIndex).isXScaleLogarithmic())	
				currentXmin = frames.get(currentFrameIndex).getRangeXpositiveMin();
			if (frames.get(currentFrameIndex).isYScaleLogarithmic())	
				currentYmin = frames.get(currentFrameIndex).getRangeYpositiveMin();
		}

		repaint();
	}

	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;

		if (!frames.isEmpty()) {
			// The frame draws first and the dashed zoom box goes on top, both clipped to the
			// component.
			g2d.setClip(0, 0, getWidth(), getHeight());
			frames.get(currentFrameIndex).paintFrame(g2d, getWidth(), getHeight(), BORDER, currentXmin, currentXmax, currentYmin, currentYmax);


			g2d.setColor(Color.DARK_GRAY);
			g2d.setStroke(new BasicStroke(1f, 
					BasicStroke.CAP_ROUND, 
					BasicStroke.JOIN_ROUND, 1f, 
					new float[]{3f, 7f, 4f, 0f}, 0));
			g2d.draw(zoomBox);
		}
	}

	/**
	 * Halves the span on each axis while keeping the data point under the cursor fixed. For 0..10
	 * and a click at fraction 0.2, the range becomes 1..6, and the value 2 still sits at 0.2.
	 */
	private void zoomIn(MouseEvent e) {
		if (!frames.isEmpty()) {		

			if (frames.get(currentFrameIndex).isXScaleLogarithmic()) {			
				double clickX = (e.getX() - BORDER) / (getWidth() - 2 * (double)BORDER);
				// Clamping makes clicks in the border act like clicks on the plot edge.
				clickX = Math.min(Math.max(0, clickX), 1); // clamp values to [0, 1]
	
				double distanceLogX =  Math.log10(currentXmax / currentXmin);
				currentXmin *= Math.pow(10, distanceLogX * 0.5 * clickX);
				currentXmax /= Math.pow(10, distanceLogX * 0.5 * (1 - clickX));
			} else {
				double clickX = (e.getX() - BORDER) / (getWidth() - 2 * (double)BORDER);
				clickX = Math.min(Math.max(0, clickX), 1); // clamp values to [0, 1]
	
				double distanceX =  (currentXmax - currentXmin);
				currentXmin += distanceX * 0.5 * clickX;
				currentXmax -= distanceX * 0.5 * (1 - clickX);		
			}
			
			if (frames.get(currentFrameIndex).isYScaleLogarithmic()) {			
				double clickY = (e.getY() - BORDER) / (getHeight() - 2 * (double)BORDER);
				clickY = Math.min(Math.max(0, clickY), 1); // clamp values to [0, 1]
	
				double distanceLogY =  Math.log10(currentYmax / currentYmin);
				// clickY is measured from the top, so the fraction from the bottom is 1 - clickY.
				// That is why the min and max terms are swapped relative to x.
				currentYmin *= Math.pow(10, distanceLogY * 0.5 * (1 - clickY));			
				currentYmax /= Math.pow(10, distanceLogY * 0.5 * clickY);
			} else {
				double clickY = (e.getY() - BORDER) / (getHeight() - 2 * (double)BORDER);
				clickY = Math.min(Math.max(0, clickY), 1); // clamp values to [0, 1]
				
				double distanceY =  (currentYmax - currentYmin);
				currentYmin += distanceY * 0.5 * (1 - clickY);			
				currentYmax -= distanceY * 0.5 * clickY;
			} 
		}
	}

	/**
	 * Doubles the span while keeping the cursor point fixed. For 0..10 and a click at 0.2, the
	 * range becomes -2..18, and the value 2 stays at 0.2.
	 */
	private void zoomOut(MouseEvent e) {
		if (frames.isEmpty()) {
			return;
		}

		if (frames.get(currentFrameIndex).isXScaleLogarithmic()) {			
			// A log axis is widened only while its maximum is at most 1e30 and the span is at most
			// 20 decades, which caps how far repeated zoom-outs go. Linear axes have no such
			// limit.
			if ((Math.log10(currentXmax) <= 30) && ((Math.log10(currentXmax) - Math.log10(currentXmin)) <= 20)) {						
				double clickX = (e.getX() - BORDER) / (getWidth() - 2 * (double)BORDER);
				clickX = Math.min(Math.max(0, clickX), 1); // clamp values to [0, 1]

				double distanceLogX =  Math.log10(currentXmax) - Math.log10(currentXmin);
				currentXmin /= Math.pow(10, distanceLogX * clickX);
				currentXmax *= Math.pow(10, distanceLogX * (1 - clickX));
			}
		} else {
			double clickX = (e.getX() - BORDER) / (getWidth() - 2 * (double)BORDER);
			clickX = Math.min(Math.max(0, clickX), 1); // clamp values to [0, 1]

			double distanceX =  (currentXmax - currentXmin);
			currentXmin -= distanceX * clickX;
			currentXmax += distanceX * (1 - clickX);	
		}
		
		if (frames.get(currentFrameIndex).isYScaleLogarithmic()) {			
			if ((Math.log10(currentYmax) <= 30) && ((Math.log10(currentYmax) - Math.log10(currentYmin)) <= 20)) {			
				double clickY = (e.getY() - BORDER) / (getHeight() - 2 * (double)BORDER);
				clickY = Math.min(Math.max(0, clickY), 1); // clamp values to [0, 1]

				double distanceLogY =  Math.log10(currentYmax) - Math.log10(currentYmin);
				currentYmin /= Math.pow(10, distanceLogY * (1 - clickY));		
				currentYmax *= Math.pow(10, distanceLogY * clickY);
			}
		} else {
			double clickY = (e.getY() - BORDER) / (getHeight() - 2 * (double)BORDER);
			clickY = Math.min(Math.max(0, clickY), 1); // clamp values to [0, 1]

			double distanceY =  (currentYmax - currentYmin);
			currentYmin -= distanceY * (1 - clickY);		
			currentYmax += distanceY * clickY;
		}
	}

	/**
	 * Sets the window to the dragged rectangle. It uses the press anchor, so it depends on
	 * mousePressed having run for this drag.
	 */
	private void zoomToBox(MouseEvent e) {
		if (frames.isEmpty()) {
			return;
		}

		// Boxes of 8 px or less in either direction are ignored.
		if ((Math.abs(e.getX() - (int)mouseDraggedPoint.getX()) > 8) && (Math.abs(e.getY() - (int)mouseDraggedPoint.getY()) > 8)) {	
			if (frames.get(currentFrameIndex).isXScaleLogarithmic()) {			
				double minX = (Math.min(e.getX(), (int)mouseDraggedPoint.getX()) - BORDER) / (getWidth() - 2 * (double)BORDER);
				minX = Math.min(Math.max(0, minX), 1); // clamp values to [0, 1]
	
				double maxX = (Math.max(e.getX(), (int)mouseDraggedPoint.getX()) - BORDER) / (getWidth() - 2 * (double)BORDER);
				maxX = Math.min(Math.max(0, maxX), 1); // clamp values to [0, 1]
	
				double distanceLogX =  Math.log10(currentXmax / currentXmin);
				currentXmin *= Math.pow(10, distanceLogX * minX);
				currentXmax /= Math.pow(10, distanceLogX * (1 - maxX));
			} else {
				double minX = (Math.min(e.getX(), (int)mouseDraggedPoint.getX()) - BORDER) / (getWidth() - 2 * (double)BORDER);
				minX = Math.min(Math.max(0, minX), 1); // clamp values to [0, 1]
	
				double maxX = (Math.max(e.getX(), (int)mouseDraggedPoint.getX()) - BORDER) / (getWidth() - 2 * (double)BORDER);
				maxX = Math.min(Math.max(0, maxX), 1); // clamp values to [0, 1]
	
				double distanceX =  (currentXmax - currentXmin);
				currentXmin += distanceX * minX;
				currentXmax -= distanceX * (1 - maxX);
			} 

			if (frames.get(currentFrameIndex).isYScaleLogarithmic()) {			
				double minY = (Math.min(e.getY(), (int)mouseDraggedPoint.getY()) - BORDER) / (getHeight() - 2 * (double)BORDER);
				minY = Math.min(Math.max(0, minY), 1); // clamp values to [0, 1]

				double maxY = (Math.max(e.getY(), (int)mouseDraggedPoint.getY()) - BORDER) / (getHeight() - 2 * (double)BORDER);
				maxY = Math.min(Math.max(0, maxY), 1); // clamp values to [0, 1]

				double distanceLogY =  Math.log10(currentYmax / currentYmin);
				// The box's top pixel becomes the new maximum. On a linear axis with range 0..100,
				// a 200 px plot and rows 50..150 (fractions 0.25..0.75), the result is 25..75.
				currentYmin *= Math.pow(10, distanceLogY * (1 - maxY));		
				currentYmax /= Math.pow(10, distanceLogY * minY);
			} else {
				double minY = (Math.min(e.getY(), (int)mouseDraggedPoint.getY()) - BORDER) / (getHeight() - 2 * (double)BORDER);
				minY = Math.min(Math.max(0, minY), 1); // clamp values to [0, 1]

				double maxY = (Math.max(e.getY(), (int)mouseDraggedPoint.getY()) - BORDER) / (getHeight() - 2 * (double)BORDER);
				maxY = Math.min(Math.max(0, maxY), 1); // clamp values to [0, 1]

				double distanceY =  (currentYmax - currentYmin);
				currentYmin += distanceY * (1 - maxY);		
				currentYmax -= distanceY * minY;
			}			
		}
	}	

	/**
	 * Moving to another frame always discards the view and shows that frame's full range.
	 * Out-of-range requests change nothing.
	 */
	public void incCurrentFrame() {
		if (currentFrameIndex+1 < getFramesCount()) {
			currentFrameIndex++;

			resetCurrentFrame();
		}
	}
	
	public void decCurrentFrame() {
		if (0 < currentFrameIndex) {
			currentFrameIndex--;

			resetCurrentFrame();
		}
	}
	
	public void setCurrentFrame(int frameIndex) {
		if ((0 <= frameIndex) && (frameIndex < getFramesCount())) {
			currentFrameIndex = frameIndex;
	
			resetCurrentFrame();
		}
	}
	
	public int getCurrentFrame() {
		return currentFrameIndex;
	}
	
	public int getFramesCount() {
		return frames.size();
	}
	
	/**
	 * Needs at least one loaded frame, because ArrayList.get throws on an empty list.
	 */
	public int getCurrentFrameDuration() {
		return frames.get(currentFrameIndex).getDuration(); 
	}
			
}
