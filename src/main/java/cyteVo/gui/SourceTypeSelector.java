package cyteVo.gui;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import galdeNor.gui.VerticalMultiSplitElement;

import cyteVo.locale.Locale;

/**
 *
 * This class shows a combobox where the element
 * type (editable, constant ...) which can be attached
 * to a source code editor.
 *
 */
public class SourceTypeSelector extends JPanel implements VerticalMultiSplitElement, ActionListener {

    /**
     * used to display localized messages
     */
    private Locale locale = new Locale();

    /**
     * ActionListeners for all type of actions (brought by this class)
     */
    private ArrayList<ActionListener> listeners = new ArrayList<>();

    /**
     * Combobox with element types
     */
    private JComboBox sourcetypes;
    /**
     * Add Button
     */
    private JButton addbutton;

    /**
     * Remove Button (may be null)
     */
    private JButton removebutton;

    /**
     * button to add and remove process evaluators
     */
    private JButton evaluatorbutton;

    /**
     * flag if evaluatorbutton is used to add or remove a process evaluator
     */
    private boolean evalAdding;

    /**
     * Editable source
     */
    public static final int EDITABLE_SOURCE = 0;

    /**
     * Constant source
     */
    public static final int CONSTANT_SOURCE = 1;

    /**
     * Invisible source
     */
    public static final int INVISIBLE_SOURCE = 2;

    /**
     * Constructor for the SourceselectionPanel. Allocates
     * an object which offers the various options.
     *
     * Buttons will be added.
     *
     * @param addremover if buttons should be added to remove the element
     * @param addevaluator if button can add an evaluator
     */
    public SourceTypeSelector(boolean addremover, boolean addevaluator) {
        // Grid columns are fixed: remove button 0, evaluator button 1, add button 2, type combobox
        // 3. Without the remove button, columns 0 and 1 stay empty and take no width, so the add
        // button and combobox share the row.
        super();
        // create selector and set listener
        GridBagLayout gbl = new GridBagLayout();
        if (addremover) {
            removebutton = new JButton(locale.__("SourceTypeSelector.remove"));
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 100.0, 100.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0);
            gbl.setConstraints(removebutton, gbc);
            removebutton.addActionListener(this);
            add(removebutton);

            // The evaluator button's role is decided here and never changes afterwards. With
            // addevaluator it always reports "addeval", otherwise "remeval". It only exists
            // together with the remove button.
            if (addevaluator) {
                evaluatorbutton = new JButton(locale.__("SourceTypeSelector.addEval"));
                evalAdding = true;
            } else {
                evaluatorbutton = new JButton(locale.__("SourceTypeSelector.remEval"));
                evalAdding = false;
            }
            gbc = new GridBagConstraints(1, 0, 1, 1, 100.0, 100.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0);
            gbl.setConstraints(evaluatorbutton, gbc);
            evaluatorbutton.addActionListener(this);
            add(evaluatorbutton);
        }

        // Item order must match EDITABLE_SOURCE (0), CONSTANT_SOURCE (1) and INVISIBLE_SOURCE (2),
        // because the selected index is used directly as the element type. The first item added
        // becomes selected, so a new selector starts as editable.
        sourcetypes = new JComboBox();
        sourcetypes.addItem(locale.__("SourceTypeSelector.editable"));
        sourcetypes.addItem(locale.__("SourceTypeSelector.constant"));
        sourcetypes.addItem(locale.__("SourceTypeSelector.invisible"));
        // Added before the add button, but gridx 3 places it to the right of the add button.
        GridBagConstraints gbc = new GridBagConstraints(3, 0, 1, 1, 100.0, 100.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0);
        gbl.setConstraints(sourcetypes, gbc);
        sourcetypes.addActionListener(this);
        add(sourcetypes);

        if (addremover) {
            addbutton = new JButton(locale.__("SourceTypeSelector.addabove"));
        } else {
            addbutton = new JButton(locale.__("SourceTypeSelector.add"));
        }
        gbc = new GridBagConstraints(2, 0, 1, 1, 100.0, 100.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0);
        gbl.setConstraints(addbutton, gbc);
        addbutton.addActionListener(this);
        add(addbutton);

        // Installed only after all constraints are registered on gbl. Positions come from gridx,
        // not from the order of the add calls.
        setLayout(gbl);
    }

    /**
     *
     * @see VerticalMultiSplitElement
     */
    public boolean scaleMe() {
        return false;
    }

    /**
     * Set element Type
     *
     * @param type
     */
    public void setElementType(int type) {
        // type must be one of the three constants, or -1 to clear the selection; JComboBox throws
        // IllegalArgumentException for other values. A programmatic change can also reach
        // actionPerformed, so listeners may receive "typechange".
        sourcetypes.setSelectedIndex(type);
    }

    /**
     * retrieve Element type of the SourceTypeSelector
     *
     * @return current element type
     */
    public int getElementType() {
        // Returns -1 when nothing is selected.
        return sourcetypes.getSelectedIndex();
    }

    /**
     * Set enable/disable
     *
     * @param onoff
     */
    public void setEnabled(boolean onoff) {
        // The remove and evaluator buttons exist only when the selector was built with addremover,
        // hence the null checks. The add button and combobox always exist.
        super.setEnabled(onoff);
        sourcetypes.setEnabled(onoff);
        addbutton.setEnabled(onoff);
        if (removebutton != null) {
            removebutton.setEnabled(onoff);
        }
        if (evaluatorbutton != null) {
            evaluatorbutton.setEnabled(onoff);
        }
    }

    /**
     * change the mouse cursor
     *
     * @param c cursor to set
     */
    public void setCursor(Cursor c) {
        // Same null rule as in setEnabled.
        super.setCursor(c);
        sourcetypes.setCursor(c);
        addbutton.setCursor(c);
        if (removebutton != null) {
            removebutton.setCursor(c);
        }
        if (evaluatorbutton != null) {
            evaluatorbutton.setCursor(c);
        }
    }

    /**
     * ActionListener management - add listener
     *
     * @param al listener to add
     */
    public void addActionListener(ActionListener al) {
        // null is ignored, so dispatch never meets a null entry.
        if (al != null) {
            synchronized (listeners) {
                listeners.add(al);
            }
        }
    }

    /**
     * ActionListener management - remove listener
     *
     * @param al listener to remove
     */
    public void removeActionListener(ActionListener al) {
        if (al != null) {
            synchronized (listeners) {
                listeners.remove(al);
            }
        }
    }

    /**
     * ActionListener management - remove all listeners
     */
    public void removeAllActionListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * ActionListener that propagates the events for
     * the buttons and the combobox
     *
     * @see ActionListener
     */
    public void actionPerformed(ActionEvent ae) {
        // The event id carries the current element type instead of an AWT event id, so listeners
        // read the selected type with getID(). The source is this selector, and the command names
        // the control.
        ArrayList<ActionListener> all = null;
        String command = null;
        // getSource() is never null, so the comparison with a missing remove or evaluator button
        // never matches.
        if (ae.getSource() == addbutton) {
            command = "add";
        } else if (ae.getSource() == removebutton) {
            command = "remove";
        } else if (ae.getSource() == sourcetypes) {
            command = "typechange";
        } else if (ae.getSource() == evaluatorbutton) {
            if (evalAdding) {
                command = "addeval";
            } else {
                command = "remeval";
            }
        }
        if (command != null) {
            ActionEvent event = new ActionEvent(this, getElementType(), command);
            // clone necessary, because during notification somebody may remove or add listener
            synchronized (listeners) {
                all = (ArrayList<ActionListener>) listeners.clone();
            }
            // Listeners are called outside the lock, so one may add or remove listeners without
            // blocking.
            for (ActionListener al : all) {
                al.actionPerformed(event);
            }
        }
    }

}
