/*
 * Wraps a HighlightEditor in a scroll pane, with an optional headline label above it and an
 * optional line-number row header. Action and mouse events from the editor are sent out again with
 * this panel as their source, to listener lists that this class keeps. Only editable instances get
 * an undo listener, and setText suspends undo while it replaces the text. Each listener list is
 * guarded by synchronizing on the list itself.
 */
package galdeNor.gui;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.UndoableEditListener;

import galdeNor.editor.HighlightEditor;

public class SourceCodeEditor extends JPanel implements EditorInterface, VerticalMultiSplitElement,
														MouseListener, ActionListener {

	private String identifier;
	private String syntax;
	private HighlightEditor text;
	private LineNumberView numbering;
	private JScrollPane scroller;
	private ArrayList<ActionListener> listeners; 
	private ArrayList<MouseListener> mouselisteners; 
	/**
	 * True while the line-number view is installed as the row header; setFirstLine repaints only
	 * then.
	 */
	private boolean numbersVisible;
	protected GridBagLayout gbl;
    private JLabel head;
	
	public SourceCodeEditor(boolean editable, UndoableEditListener undo, String id, String initial, String syntax, String headline) {
		identifier = id;

		gbl = new GridBagLayout();
		
		listeners = new ArrayList<ActionListener>();
		mouselisteners = new ArrayList<MouseListener>();
		
		this.syntax = syntax;
		
		if (! editable) {
			// The two editor constructions differ in their second argument and their editable
			// flag, and only the editable one is given the undo listener.
			text = new HighlightEditor(256, 5, false, this.syntax);
		} else {
			text = new HighlightEditor(256, 20, true, this.syntax);
			text.setUndoableEditListener(undo);
		}
		
		// These calls reach the editor's own listener methods, not this class's overrides, so
		// editor events arrive at the handlers below and are sent on from there.
		text.addMouseListener(this);
		text.addActionListener(this);
	
		scroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroller.setViewportView(text);
		// The line-number view exists from the start but appears only after
		// enableLineNumbering(true).
		numbering = new LineNumberView(text);
		setText(initial);

		
			
		// The scroller sits in row 2 and the headline in row 1; vertical weights of 100 against 1
		// give nearly all of the height to the scroller.
		GridBagConstraints gbc = new GridBagConstraints(0, 2, 1, 1, 100.0, 100.0, 
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			      new Insets(0, 0, 0, 0), 0, 0);
		      gbl.setConstraints(scroller, gbc);
		add(scroller);
		
		// A null or empty headline adds no label, and head stays null.
		if (headline != null && !"".equals(headline)) {
			head = new JLabel(headline);
			gbc = new GridBagConstraints(0, 1, 1, 1, 100.0, 1.0, 
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				      new Insets(0, 0, 0, 0), 0, 0);
				      gbl.setConstraints(head, gbc);
			add(head);
		}
			
	    setLayout(gbl);		
	}
	
	public boolean scaleMe() {
		return true;
	}

	
	public void setText(String t) {
		// Undo is off while the text is replaced, so loading content does not become an undoable
		// edit.
		text.disableUndo();
		text.setText(t);
		text.enableUndo();
	}
	
	public String getText() {
		return text.getText();
	}

	
	public String getIdentifier() {
		return identifier;
	}

	
	public boolean isDocumentChanged() {
		return text.isDocumentChanged();
	}

	
	public void resetChangedFlag() {
		text.resetChangedFlag();
	}

	
	public void setFirstLine(int offset) {
		// The offset changes the numbers the view shows; a hidden view is not repainted.
		numbering.setOffset(offset);
		if (numbersVisible) {
			numbering.repaint();            // required here
		}
	}
	
	public int getFirstLine() {
	     return numbering.getOffset(); 	
	}

	
	public void enableLineNumbering(boolean onoff) {
		if (onoff) {
			scroller.setRowHeaderView(numbering);
		} else {
			scroller.setRowHeaderView(null);
		}
		numbersVisible = onoff;
	}
	
	public boolean isLineNumberingVisible() {
	    return numbersVisible;
	}

	
	public boolean isEditable() {
		return text.isEditable();
	}
	
	public final boolean isTextEditable() {
		return text.isEditable();
	}
	
	public void cut() {
		text.cut();		
	}
	
	public void copy() {
		text.copy();		
	}
	
	public void paste() {
		text.paste();		
	}

	public int getLineCount() {
		return text.getLineCount();
	}
	
	
	public void gotoLine(int line) {
		text.gotoLine(line);
		text.requestFocusInWindow();
		text.requestFocus();
		text.grabFocus();
	}


	public void gotoLine(int line, int column) {
		text.gotoLine(line, column);
		text.requestFocusInWindow();
		text.requestFocus();
		text.grabFocus();
	}

	public void setEditable(boolean onoff) {
		text.setEditable(onoff);
	}


	public void setEnabled(boolean onoff) {
		super.setEnabled(onoff);  // required here to set onoff also on
		text.setEnabled(onoff);   // the scrollers non-reachable sub-components
		scroller.setEnabled(onoff);
	}
	
	public void setCursor(Cursor c) {
		super.setCursor(c);
		text.setCursor(c);
		scroller.setCursor(c);
	}
	
	public void setSyntax(String syntax) {
		text.setSyntax(syntax);
		this.syntax = syntax;
	}

	public String getSyntax() {
		return syntax;
	}

	/**
	 * This override keeps listeners in its own list instead of calling super, so they receive only
	 * the events sent on from the editor, not events on the panel itself.
	 */
	public void addMouseListener(MouseListener ml) {
		synchronized (mouselisteners) {
			mouselisteners.add(ml);
		}
	}
	
	public void removeMouseListener(MouseListener ml) {
		synchronized (mouselisteners) {
			mouselisteners.remove(ml);
		}
	}

	
	public void addActionListener(ActionListener al) {
		synchronized (listeners) {
			if (al != null) {
				listeners.add(al);
			}
		}
	}
	
	public void removeActionListener(ActionListener al) {
		synchronized (listeners) {
			if (al != null) {
				listeners.remove(al);
			}
		}
	}
	
	/**
	 * The list is copied under the lock and the listeners are called outside it, so a listener may
	 * add or remove listeners during dispatch without touching the list being iterated.
	 */
	protected void triggerActionEvent(ActionEvent ev) {
		ArrayList<ActionListener> all;
		
		synchronized (listeners) {
			all = (ArrayList<ActionListener>)listeners.clone();
		}
		
		for (ActionListener al : all) {
			al.actionPerformed(ev);
		}
	}

	public void actionPerformed(ActionEvent ev) {
		// The event is rebuilt with this panel as source, keeping the ID and command of the
		// editor's event.
		triggerActionEvent(new ActionEvent(this, ev.getID(), ev.getActionCommand()));
	}

	public void mouseClicked(MouseEvent ev) {
		// Every field except the source is copied, so the x and y values stay in the editor's
		// coordinate space, not this panel's.
		MouseEvent nev = new MouseEvent(this, ev.getID(), ev.getWhen(), ev.getModifiers(),
				ev.getX(), ev.getY(), ev.getClickCount(), ev.isPopupTrigger(), ev.getButton());
		synchronized (mouselisteners) {
			for (MouseListener m : mouselisteners) {
				m.mouseClicked(nev);
			}
		}
	}

	public void mousePressed(MouseEvent ev) {
		MouseEvent nev = new MouseEvent(this, ev.getID(), ev.getWhen(), ev.getModifiers(),
				ev.getX(), ev.getY(), ev.getClickCount(), ev.isPopupTrigger(), ev.getButton());
		synchronized (mouselisteners) {
			for (MouseListener m : mouselisteners) {
				m.mousePressed(nev);
			}
		}
	}
	
	public void mouseReleased(MouseEvent ev) {
		MouseEvent nev = new MouseEvent(this, ev.getID(), ev.getWhen(), ev.getModifiers(),
				ev.getX(), ev.getY(), ev.getClickCount(), ev.isPopupTrigger(), ev.getButton());
		synchronized (mouselisteners) {
			for (MouseListener m : mouselisteners) {
				m.mouseReleased(nev);
			}
		}
	}

	public void mouseEntered(MouseEvent ev) {
		MouseEvent nev = new MouseEvent(this, ev.getID(), ev.getWhen(), ev.getModifiers(),
				ev.getX(), ev.getY(), ev.getClickCount(), ev.isPopupTrigger(), ev.getButton());
		synchronized (mouselisteners) {
			for (MouseListener m : mouselisteners) {
				m.mouseEntered(nev);
			}
		}
	}

	public void mouseExited(MouseEvent ev) {
		MouseEvent nev = new MouseEvent(this, ev.getID(), ev.getWhen(), ev.getModifiers(),
				ev.getX(), ev.getY(), ev.getClickCount(), ev.isPopupTrigger(), ev.getButton());
		synchronized (mouselisteners) {
			for (MouseListener m : mouselisteners) {
				m.mouseExited(nev);
			}
		}
	}
	
}
