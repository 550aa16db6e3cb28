/*
 * Builds a right-click menu for a component and reports the chosen command as an action event. Its
 * six items carry the same action commands the editor raises from keyboard shortcuts (undo, redo,
 * keyboard_cut, keyboard_copy, keyboard_paste, goto), with labels looked up through Locale. The
 * constructor registers the menu as a mouse listener on the parent, and item clicks reach
 * actionPerformed, which hands the event to each registered listener.
 */
package galdeNor.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import galdeNor.locale.Locale;

class PopupMenu implements MouseListener, ActionListener {
    private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
    private Locale locale = new Locale();
    private JPopupMenu menu;

    /**
     * The menu items are created once here and reused for every popup shown.
     */
    public PopupMenu(JComponent parent) {
        JMenuItem item;
        menu = new JPopupMenu();
        item = new JMenuItem(locale.__("PopupMenu.undo"));
        item.setActionCommand("undo");
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem(locale.__("PopupMenu.redo"));
        item.setActionCommand("redo");
        item.addActionListener(this);
        menu.add(item);
        menu.addSeparator();
        item = new JMenuItem(locale.__("PopupMenu.cut"));
        item.setActionCommand("keyboard_cut");
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem(locale.__("PopupMenu.copy"));
        item.setActionCommand("keyboard_copy");
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem(locale.__("PopupMenu.paste"));
        item.setActionCommand("keyboard_paste");
        item.addActionListener(this);
        menu.add(item);
        menu.addSeparator();
        item = new JMenuItem(locale.__("PopupMenu.goto"));
        item.setActionCommand("goto");
        item.addActionListener(this);
        menu.add(item);
        parent.addMouseListener(this);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        // The popup trigger arrives on press on some platforms and on release on others, so both
        // handlers check it.
        if (e.isPopupTrigger()) {
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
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
        // Listeners run in registration order while the list stays locked, so adding or removing a
        // listener from another thread waits until dispatch ends.
        synchronized (listeners) {
            for (ActionListener al : listeners) {
                al.actionPerformed(ev);
            }
        }
    }

    public void addActionListener(ActionListener al) {
        synchronized (listeners) {
            listeners.add(al);
        }
    }

    public void removeActionListener(ActionListener al) {
        synchronized (listeners) {
            listeners.remove(al);
        }
    }

}
