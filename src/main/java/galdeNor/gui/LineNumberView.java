package galdeNor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import galdeNor.editor.HighlightEditor;

/**
 * Row header for a HighlightEditor: shows offset + row + 1 beside each row, where offset counts
 * the lines of the editors above in the same split.
 */
public class LineNumberView extends JComponent implements DocumentListener {

	private static final int MARGIN = 4;  // pixels left and right of the numbers

	private HighlightEditor text;
	private int offset;

	public LineNumberView(HighlightEditor text) {
		this.text = text;
		setForeground(Color.GRAY);
		text.getDocument().addDocumentListener(this);
		// the editor grows after the document changed, so follow its size as well
		text.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent ev) {
				revalidate();
				repaint();
			}
		});
	}

	public void setOffset(int offset) {
		this.offset = offset;
		revalidate();
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * Wide enough for the highest number, as high as the editor.
	 */
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(text.getFont());
		String highest = String.valueOf(offset + text.getLineCount() + 1);
		return new Dimension(fm.stringWidth(highest) + 2 * MARGIN, text.getHeight());
	}

	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		g.setColor(getBackground());
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		g.setFont(text.getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		int width = getWidth() - MARGIN;
		int first = text.getLineOfOffset(text.viewToModel2D(new Point(0, clip.y)));
		int last = text.getLineOfOffset(text.viewToModel2D(new Point(0, clip.y + clip.height)));
		try {
			for (int row = first; row <= last; row++) {
				Rectangle2D r = text.modelToView2D(text.getLineStartOffset(row));
				String number = String.valueOf(offset + row + 1);
				int baseline = (int) (r.getY() + r.getHeight()) - fm.getDescent();
				g.drawString(number, width - fm.stringWidth(number), baseline);
			}
		} catch (BadLocationException ex) {
		}
	}

	public void insertUpdate(DocumentEvent ev) {
		revalidate();
		repaint();
	}

	public void removeUpdate(DocumentEvent ev) {
		revalidate();
		repaint();
	}

	public void changedUpdate(DocumentEvent ev) {
	}
}
