package cyteVo.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import galdeNor.gui.VerticalMultiSplit;

import cyteVo.locale.Locale;

/**
 * This class provides a PopupMenu which is shown over a Tab
 * which is hit by the mouse (by right clicking on it)
 */
public class TabPopupMenu extends JPopupMenu implements ActionListener {

    /**
     * create Source Popup Menu Item
     */
    private JMenuItem newsource;

    /**
     * create Header Popup Menu Item (may be include-ed)
     */
    private JMenuItem newheader;

    /**
     * create Data Popup Menu Item
     */
    private JMenuItem newdata;

    /**
     * delete Tab Popup Menu
     */
    private JMenuItem delete;

    /**
     * syntaxhighting defined for the tabs
     */
    private String syntax;

    /**
     * ActionListeners of this class provide listeners
     * which are registered.
     */
    private ArrayList<ActionListener> listeners = new ArrayList<>();

    /**
     * Localized texts used somewhere in the program
     */
    private Locale locale = new Locale();

    /**
     * flag if deleting a tab is enabled
     */
    private boolean deleteenabled = true;

    /**
     * invoker
     */
    private VerticalMultiSplit trigger;


    /**
     * Constructor. A new popupmenu for right clicking on a tab
     * is allocated with the items for creating new tabs and
     * deliting the current one
     *
     * @param syntaxhighting the syntax of the code in the tabs
     * @param supportssources true when sources are allowed
     * @param supportsheaders true when headers are allowed
     * @param supportsdata true when data is allowed
     */
    public TabPopupMenu(String syntaxhighting, boolean supportssources, boolean supportsheaders, boolean supportsdata) {
        super();
        defineLanguageFeatures(syntaxhighting, supportssources, supportsheaders, supportsdata);
    }


    /**
     * rebuilds the menu items according to the features of the language
     *
     * @param syntaxhighting the syntax of the code in the tabs
     * @param allowsource true when sources are allowed
     * @param allowheader true when headers are allowed
     * @param allowdata true when data is allowed
     */
    public void defineLanguageFeatures(String syntaxhighting, boolean allowsource, boolean allowheader, boolean allowdata) {
        // Old items are dropped and their fields nulled, so actionPerformed never matches an item
        // from an earlier call. A feature that is not allowed leaves its field null.
        removeAll();
        newsource = null;
        newheader = null;
        newdata   = null;
        delete = null;
        syntax = syntaxhighting;
        if (allowsource) {
            newsource = new JMenuItem(locale.__("TabPopupMenu.AddSource"));
            newsource.addActionListener(this);
            add(newsource);
        }
        if (allowheader) {
            newheader = new JMenuItem(locale.__("TabPopupMenu.AddHeader"));
            newheader.addActionListener(this);
            add(newheader);
        }
        if (allowdata) {
            newdata = new JMenuItem(locale.__("TabPopupMenu.AddData"));
            newdata.addActionListener(this);
            add(newdata);
        }
        // The delete item is always present and starts enabled. Its state is next adjusted by
        // setInvoker or enableRemove(false).
        delete = new JMenuItem(locale.__("TabPopupMenu.DeleteItem"));
        delete.addActionListener(this);
        add(delete);        
    }

    /**
     * method to set an invoker for the popup menu
     *
     * @see JPopupMenu
     * @param c the invoking component
     */
    public void setInvoker(Component c) {
        // JPopupMenu.show passes its invoker here. Only null or a VerticalMultiSplit replaces
        // trigger and updates the delete item. Any other component becomes the invoker but leaves
        // trigger and the delete state as they were.
        if (c == null || c instanceof VerticalMultiSplit) {
            trigger = (VerticalMultiSplit) c;
            // Delete is enabled only when a region invoked the menu and removal is allowed.
            if (c != null && deleteenabled) {
                delete.setEnabled(true);
            } else {
                delete.setEnabled(false);
            }
        }
        super.setInvoker(c);
    }


    /**
     * enables or disables the ability to remove a region
     */
    public void enableRemove(boolean onoff) {
        // Passing true does not enable the delete item right away. That happens on the next
        // setInvoker with a region.
        deleteenabled = onoff;
        if (!onoff) {
            delete.setEnabled(false);
        }
    }

    /**
     * With this interface you can register
     * your own listener for the events
     * of the menu items
     * (when the user clics on the item).
     * @see ActionListener
     */
    public void addActionListener(ActionListener al) {
        synchronized (listeners) {
            listeners.add(al);
        }
    }

    /**
     * With this interface you can unregister
     * your own listener for the events
     * of the menu items.
     *
     * @see ActionListener
     */
    public void removeActionListener(ActionListener al) {
        synchronized (listeners) {
            listeners.remove(al);
        }
    }


    /**
     * Propagates the action events of this Popup Menu
     *
     * @param ae ActionEvent
     */
    private void triggerActionEvent(ActionEvent ae) {
        ArrayList<ActionListener> all;
        synchronized (listeners) {
            // A copy is iterated so listeners may add or remove listeners during notification.
            // They are called outside the lock.
            all = (ArrayList<ActionListener>) listeners.clone();
        }
        for (ActionListener al : all) {
            al.actionPerformed(ae);
        }
    }


    /**
     * method to propagate an action event.
     * invoker of the popup menu has to be set by {@link JPopupMenu}
     *
     * @param ae the trigger for the actions
     * @see ActionEvent
     */
    public void actionPerformed(ActionEvent ae) {
        // trigger is read once, so every branch uses the same invoker.
        VerticalMultiSplit vms = trigger;
        // Event ids are 0 remove, 1 source, 2 header, 3 data. The source is the invoking region,
        // or this menu when there is none. remove is only sent when a region invoked the menu.
        // Items that were not built are null and never equal an event source.
        if (ae.getSource() == delete) {
            if (vms != null) {
                triggerActionEvent(new ActionEvent(vms, 0, "remove"));
            }
        } else if (ae.getSource() == newsource) {
            if (vms == null) {
                triggerActionEvent(new ActionEvent(this, 1, "source"));
            } else {
                triggerActionEvent(new ActionEvent(vms, 1, "source"));
            }
        } else if (ae.getSource() == newheader) {
            if (vms == null) {
                triggerActionEvent(new ActionEvent(this, 2, "header"));
            } else {
                triggerActionEvent(new ActionEvent(vms, 2, "header"));
            }
        } else if (ae.getSource() == newdata) {
            if (vms == null) {
                triggerActionEvent(new ActionEvent(this, 3, "data"));
            } else {
                triggerActionEvent(new ActionEvent(vms, 3, "data"));
            }
        }
    }
    
    /**
     * return the syntax of the code in the tabs associated with this
     * tab popup menu
     * 
     * @return syntax
     */
    public String getSyntax () {
        return syntax;
    }

}
