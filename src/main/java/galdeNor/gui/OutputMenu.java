package galdeNor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import galdeNor.locale.Locale;

/**
 * Context menu of the output pane. It registers itself with the pane, which passes it on to every
 * element added later, so the panels need to keep no reference to it. Its one item fires the
 * command "close".
 */
public class OutputMenu implements MouseListener, ActionListener {
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
	private Locale locale = new Locale();
	private JPopupMenu menu;

	public OutputMenu(VerticalMultiSplit output) {
		JMenuItem item;
		menu = new JPopupMenu();
		item = new JMenuItem(locale.__("OutputMenu.close"));
		item.setActionCommand("close");
		item.addActionListener(this);
		menu.add(item);
		output.addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		mouseReleased(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void actionPerformed(ActionEvent ev) {
		ArrayList<ActionListener> all;
		synchronized (listeners) {
			all = (ArrayList<ActionListener>) listeners.clone();
		}
		for (ActionListener al : all) {
			al.actionPerformed(ev);
		}
	}

	public void addActionListener(ActionListener al) {
		synchronized (listeners) {
			listeners.add(al);
		}
	}
}
