package cyteVo.gui;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.UndoableEditListener;

import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.gui.SourceCodeEditor;

/**
 * This class embeds up to two views of a source code editor.
 * It takes the EditableSourceCodeEditor for the original code.
 * Further, it takes a string for the view of the processed
 * code (the one after modification/process evaluation),
 * which will take a SourceCodeEditor with undo-support and 
 * support for syntax.
 * 
 */
public class TwoViewEditor extends JPanel implements EditableEditorInterface, MouseListener, ActionListener {
    
    /**
     * splitpane containing both, the original code and the modified one
     */
    private JSplitPane splitpane;
    
    /** 
     * Embedded editor containing the original code
     */
    private EditableSourceCodeEditor originalCode;
    
    /** 
     * Embedded editor containing the code after the modification
     */
    private SourceCodeEditor modifiedCode;
    
    /**
     * pointer to the active editor
     */
    private SourceCodeEditor active;
    
    /** 
     * flag if the original code is currently visible
     */
    private boolean originalIsVisible;
    
    /** 
     * flag if the modified code is currently visible
     */    
    private boolean modifiedIsVisible;
    
    /**
     * List of mouse listeners listening to mouse events of this group
     */
    private ArrayList<MouseListener> mouselisteners;
    
    /**
     * List of events listeners listening to action events of this group
     */
    private ArrayList<ActionListener> listeners = new ArrayList<>();
    
    /**
     * Switcher controling which tab(s) are visible
     */
    private SolutionSwitcher switcher;
    
    /** 
     * current view, default view is model and solution
     */
    private int view;
    
    
    /**
     * constructor. It allocates a new editor pane with two SourceCodeEditors,
     * one containing original code and the other one containing the modified code
     * 
     * @param switchbutton switcher selecting the visible editors
     * @param undo listener for undoable edits
     * @param original editor with the original code
     * @param mod the modified code
     * @param orgheadline headline of the original code
     * @param modifiedheadline headline of the modified code
     */
    public TwoViewEditor (SolutionSwitcher switchbutton, UndoableEditListener undo, EditableSourceCodeEditor original, String mod, String orgheadline, String modifiedheadline) {
        super();
        mouselisteners = new ArrayList<>();
        switcher = switchbutton;
        // The given editor is wrapped, not shown directly. The modified view takes its
        // editability, identifier and syntax from it.
        originalCode = new EditableSourceCodeEditor (undo, original, orgheadline);
        modifiedCode = new SourceCodeEditor (original.isTextEditable(), undo, original.getIdentifier(), mod, original.getSyntax(), modifiedheadline);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints (0,0,1,1,100.0,100.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0,0,0,0),0,0);
        splitpane = new JSplitPane (JSplitPane.VERTICAL_SPLIT, true, originalCode, modifiedCode);
        // A weight of 0.5 gives both editors an equal share of extra height on resize.
        splitpane.setResizeWeight(0.5);
        gbl.setConstraints(splitpane,gbc);
        add (splitpane);
        setLayout (gbl);
        originalCode.addMouseListener(this);
        modifiedCode.addMouseListener(this);
        originalCode.addActionListener(this);
        modifiedCode.addActionListener(this);
        switcher.addActionListener(this);
        active = originalCode;
        originalIsVisible = true;
        modifiedIsVisible = true;
        // Must match the layout built above (full view), because switchView ignores a request
        // for the current view.
        view = SolutionSwitcher.VIEW_BOTH;
    }

    
    /**
     * switch the view of the currently shown data
     * (show only one of the editors or both of them)
     * mouse listeners are removed from the component which is not going to be visible,
     * they are re-attached when the component is visible again.
     * 
     * @see SolutionSwitcher
     * @param newview new view to switch to (s. SolutionSwitcher)
     */
    private void switchView (int newview) {
        if (view != newview) {
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints (0,0,1,1,100.0,100.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0,0,0,0),0,0);
            // Everything is removed and all listeners detached first, then reattached only for the
            // editors shown. A hidden editor therefore neither forwards events nor becomes active.
            removeAll();
            splitpane = null;
            modifiedIsVisible = false;
            originalIsVisible = false;
            originalCode.removeMouseListener(this);
            modifiedCode.removeMouseListener(this);
            originalCode.removeActionListener(this);
            modifiedCode.removeActionListener(this);
            switch (newview) {
            case SolutionSwitcher.VIEW_EXERCISE: // original code only
                add(originalCode);
                gbl.setConstraints(originalCode, gbc);
                originalCode.addMouseListener(this);
                originalCode.addActionListener(this);
                originalIsVisible = true;
                break;
            case SolutionSwitcher.VIEW_BOTH: // full view
                // A new split pane is needed because removeAll discarded the old one. Handing the
                // editors to it moves them from their previous parent.
                splitpane = new JSplitPane (JSplitPane.VERTICAL_SPLIT, true, originalCode, modifiedCode);
                splitpane.setResizeWeight(0.5);
                gbl.setConstraints(splitpane,gbc);
                add (splitpane);
                originalCode.addMouseListener(this);
                modifiedCode.addMouseListener(this);
                originalCode.addActionListener(this);
                modifiedCode.addActionListener(this);
                originalIsVisible = true;
                modifiedIsVisible = true;
                break;
            case SolutionSwitcher.VIEW_EVALUATION: // modified code only
                add(modifiedCode);
                gbl.setConstraints(modifiedCode, gbc);
                modifiedCode.addMouseListener(this);
                modifiedCode.addActionListener(this);
                modifiedIsVisible = true;
                break;
            }
            setLayout (gbl);
            // Needed after changing children so the new layout takes effect.
            validate ();
            // Stored last, so a repeated request for this view returns at once.
            view = newview;
        }
    }

    
    /**
     * get currently active edit component
     */
    private SourceCodeEditor getActiveEdit () {
        // With only one editor visible, that editor is always the target. With both visible, the
        // target is the one last clicked or pressed.
        if (originalIsVisible && !modifiedIsVisible) {
            return originalCode;
        } else if (modifiedIsVisible && !originalIsVisible) {
            return modifiedCode;
        } else if (active == null) {
            if (active.isTextEditable()) {
                return originalCode;
            } else if (modifiedCode.isTextEditable()) {
                return modifiedCode;
            }
        }
        return active;
    }
    
    /**
     * cut - reacts on global cut-button
     */
    @Override
    public void cut () {
        // Editors whose text is not editable copy instead of cut, so their content stays intact.
        // When both are visible, only the active editor acts.
        if (originalIsVisible && getActiveEdit() == originalCode) {
            if (originalCode.isTextEditable()) {
                originalCode.cut();
            } else {
                originalCode.copy();
            }
        }
        if (modifiedIsVisible && getActiveEdit() == modifiedCode) {
            if (modifiedCode.isTextEditable()) {
                modifiedCode.cut();
            } else {
                modifiedCode.copy();
            }
        }
    }
    
    /**
     * copy - reacts on global copy-button
     */
    @Override
    public void copy() {
        if (originalIsVisible && getActiveEdit() == originalCode) {
            originalCode.copy();
        }
        if (modifiedIsVisible && getActiveEdit() == modifiedCode) {
            modifiedCode.copy();
        }
    }

    /**
     * paste - reacts on global paste-button
     */
    @Override
    public void paste() {
        // Paste goes to one editor only, unlike cut and copy.
        SourceCodeEditor sce = getActiveEdit();
        if (sce != null) {
            sce.paste();
        }
    }

    /**
     * enable or disable edit (real/dummy)
     *
     * @param onoff false for disable, else enable
     */
    @Override
    public void setEnabled(boolean onoff) {
        // Only the inner editors are switched; the panel's own enabled state is left unchanged.
        originalCode.setEnabled(onoff);
        modifiedCode.setEnabled(onoff);
    }

    /**
     * set new cursor
     *
     * @param cur new cursor
     */
    @Override
    public void setCursor(Cursor cur) {
        originalCode.setCursor(cur);
        modifiedCode.setCursor(cur);
    }

    /**
     * add new mouse listener
     *
     * @param ml new listener
     */
    @Override
    public void addMouseListener(MouseListener ml) {
        // These listeners are not registered with AWT on this panel. They only receive events
        // forwarded from the visible inner editors.
        synchronized (mouselisteners) {
            mouselisteners.add(ml);
        }
    }

    /**
     * remove a mouse listener
     *
     * @param ml listener to be removed
     */
    @Override
    public void removeMouseListener(MouseListener ml) {
        synchronized (mouselisteners) {
            mouselisteners.remove(ml);
        }
    }

    /**
     * enable line numbering
     *
     * @param onoff false for invisible
     */
    @Override
    public void enableLineNumbering(boolean onoff) {
        originalCode.enableLineNumbering(onoff);
        modifiedCode.enableLineNumbering(onoff);
    }

    /**
     * method to goto a line
     *
     * @param line line to select
     */
    @Override
    public void gotoLine(int line) {
        // When both are shown, a line within the active editor's numbering goes there, otherwise
        // to modifiedCode. For example, with first line 10 and 5 lines, line 15 stays in the
        // active editor and line 16 is tried in modifiedCode. Lines past both ranges are ignored.
        if (originalIsVisible && !modifiedIsVisible) {
            originalCode.gotoLine(line);
        } else if (modifiedIsVisible && !originalIsVisible) {
            modifiedCode.gotoLine(line);
        } else {
            // move to the visible document
            if (line <= active.getFirstLine() + active.getLineCount()) {
                active.gotoLine(line);
            } else if (line <= modifiedCode.getFirstLine() + modifiedCode.getLineCount()) {
                modifiedCode.gotoLine(line);
            }
        }
    }

    /**
     * method to goto a line and column in that line
     * (with optional selection)
     *
     * @param line line to select
     * @param column column to select
     */
    @Override
    public void gotoLine(int line, int column) {
        // Chooses the editor the same way as gotoLine(int).
        if (originalIsVisible && !modifiedIsVisible) {
            originalCode.gotoLine(line, column);
        } else if (modifiedIsVisible && !originalIsVisible) {
            modifiedCode.gotoLine(line, column);
        } else {
            if (line <= active.getFirstLine() + active.getLineCount()) {
                active.gotoLine(line, column);
            } else if (line <= modifiedCode.getFirstLine() + modifiedCode.getLineCount()) {
                modifiedCode.gotoLine(line, column);
            }
        }
    }

    /**
     * get count of visible editor lines
     *
     * @return count of lines
     */
    @Override
    public int getLineCount() {
        if (originalIsVisible && !modifiedIsVisible) {
            return originalCode.getLineCount();
        } else if (modifiedIsVisible && !originalIsVisible) {
            return modifiedCode.getLineCount();
        }
        // With both shown, the larger count wins; for example, 40 original and 25 modified lines
        // give 40.
        int olines = originalCode.getLineCount();
        int mlines = modifiedCode.getLineCount();
        if (olines > mlines) {
            return olines;
        } else {
            return mlines;
        }
    }

    /**
     * define an offset for line numbers of the first line
     *
     * @param offset offset value
     */
    @Override
    public void setFirstLine(int offset) {
        // Both editors get the same offset, so their numbering and the gotoLine ranges line up.
        originalCode.setFirstLine(offset);
        modifiedCode.setFirstLine(offset);
    }

    /**
     * ask if editor is editable
     *
     * @return true - text is editable
     */
    @Override
    public boolean isTextEditable() {
        return originalCode.isTextEditable();
    }

    /**
     * ask if edit a code from original assignment
     *
     * @return true - contents can be edited
     */
    @Override
    public boolean isEditable() {
        return originalCode.isEditable();
    }

    /**
     * set syntax for editor
     *
     * @param syntax syntax string
     */
    @Override
    public void setSyntax(String syntax) {
        originalCode.setSyntax(syntax);
        modifiedCode.setSyntax(syntax);
    }

    /**
     * reset changed flags of both editors
     */
    @Override
    public void resetChangedFlag() {
        originalCode.resetChangedFlag();
        modifiedCode.resetChangedFlag();
    }

    /**
     * ask if one of the documents is changed
     *
     * @return true - document is changed
     */
    @Override
    public boolean isDocumentChanged() {
        // A change in either editor counts.
        return originalCode.isDocumentChanged() || modifiedCode.isDocumentChanged();
    }

    /**
     * set new document
     *
     * @param text new text
     */
    @Override
    public void setText(String text) {
        // Only the original editor is replaced; the modified text is set only at construction.
        originalCode.setText(text);
    }

    
    /**
     * ask for text of first document
     *
     * @return text of the original code
     *
     */
    @Override
    public String getText() {
        return originalCode.getText();
    }

    /**
     * Retrieve the identifier of the inner file class
     * @return identifier of the original code
     */
    @Override
    public String getIdentifier() {
        return originalCode.getIdentifier();
    }

    
    @Override
    public void mouseClicked (MouseEvent ev) {
        // Rebuilt with this panel as source, so listeners see the two-view editor. x and y stay
        // relative to the inner editor that produced the event.
        MouseEvent nev = new MouseEvent (this, ev.getID(), ev.getWhen(), ev.getModifiers(), 
            ev.getX(), ev.getY(), ev.getClickCount(), ev.isPopupTrigger(), ev.getButton());
        // Only a visible editor can become active.
        if (ev.getComponent() == originalCode && originalIsVisible) {
            active = originalCode;
        } else if (ev.getComponent() == modifiedCode && modifiedIsVisible) {
            active = modifiedCode;
        }
        // Listeners are called while the list is locked.
        synchronized (mouselisteners) {
            for (MouseListener m: mouselisteners) {
                m.mouseClicked (nev);
            }
        }
    }

    
    @Override
    public void mousePressed (MouseEvent ev) {
        MouseEvent nev = new MouseEvent (this, ev.getID(), ev.getWhen(), ev.getModifiers(), 
            ev.getX(), ev.getY(), ev.getClickCount(), ev.isPopupTrigger(), ev.getButton());
        if (ev.getComponent() == originalCode && originalIsVisible) {
            active = originalCode;
        } else if (ev.getComponent() == modifiedCode && modifiedIsVisible) {
            active = modifiedCode;
        }
        synchronized (mouselisteners) {
            for (MouseListener m: mouselisteners) {
                m.mousePressed (nev);
            }
        }
    }

    
    @Override
    public void mouseExited (MouseEvent ev) {
        // Enter, exit and release events do not change the active editor.
        MouseEvent nev = new MouseEvent (this, ev.getID(), ev.getWhen(), ev.getModifiers(), 
            ev.getX(), ev.getY(), ev.getClickCount(), ev.isPopupTrigger(), ev.getButton());
        synchronized (mouselisteners) {
            for (MouseListener m: mouselisteners) {
                m.mouseExited (nev);
            }
        }

    }

    @Override
    public void mouseEntered (MouseEvent ev) {
        MouseEvent nev = new MouseEvent (this, ev.getID(), ev.getWhen(), ev.getModifiers(), 
            ev.getX(), ev.getY(), ev.getClickCount(), ev.isPopupTrigger(), ev.getButton());
        synchronized (mouselisteners) {
            for (MouseListener m: mouselisteners) {
                m.mouseEntered (nev);
            }
        }
    }

    
    @Override
    public void mouseReleased (MouseEvent ev) {
        MouseEvent nev = new MouseEvent (this, ev.getID(), ev.getWhen(), ev.getModifiers(), 
            ev.getX(), ev.getY(), ev.getClickCount(), ev.isPopupTrigger(), ev.getButton());
        synchronized (mouselisteners) {
            for (MouseListener m: mouselisteners) {
                m.mouseReleased (nev);
            }
        }
    }

    /**
     * add ActionListener to this editor
     *
     * @param al listener to be added
     */
    @Override
    public void addActionListener(ActionListener al) {
        synchronized (listeners) {
            if (al != null) {
                listeners.add(al);
            }
        }
    }

    /**
     * remove ActionListener from this editor
     *
     * @param al listener to be removed
     */
    @Override
    public void removeActionListener(ActionListener al) {
        synchronized (listeners) {
            if (al != null) {
                listeners.remove(al);
            }
        }
    }

    /**
     * return true when the editable may be modified
     * within the limits of the syntax.
     * 
     * @return true if modifyable
     */
    @Override
    public boolean isModifyable () {
        return originalCode.isModifyable();
    }
    
    
    /**
     * returns element type of the editor (source code editor)
     * 
     * @see SourceTypeSelector
     * @return type of this element in the selector
     */
    @Override
    public int getElementType () {
        return originalCode.getElementType();
    }
    
    
    /**
     * return syntax of the editor's source code
     * 
     * @return syntax of the code in the editor
     */
    @Override
    public String getSyntax () {
        return originalCode.getSyntax();
    }
    
    
    
    /**
     * propagete action event
     *
     * @param ev event to be propagated
     */
    protected void triggerActionEvent(ActionEvent ev) {
        if (listeners != null) {
            ArrayList<ActionListener> all;
            synchronized (listeners) {
                all = (ArrayList<ActionListener>) listeners.clone();
            }
            for (ActionListener al : all) {
                al.actionPerformed(ev);
            }
        }
    }

    
    /**
     * action event handler
     *
     * @param ev ActionEvent
     */
    @Override
    public void actionPerformed (ActionEvent ev) {
        // Switcher events change the view and are not passed on. Events from the inner editors are
        // re-sent with this as source, keeping id and command.
        if (ev.getSource() == switcher) {
            switchView (switcher.getSelection());
        } else {
            triggerActionEvent (new ActionEvent (this, ev.getID(), ev.getActionCommand()));
        }
    }

    /**
     * generate JSON from this EditableSourceTab
     *
     * @param lang corresponding Language object
     * @param group optional String for a group of tasks
     * @return JSONObject
     * @throws org.json.JSONException
     */
    @Override
    public JSONObject toJSONObject(LanguageSelector lang, String group) throws JSONException {
        // Only the original code is serialized here; the modified code goes through
        // evaluatorToJSONObject.
        return originalCode.toJSONObject(lang, group);
    }
    
    
    /**
     * Transform evaluator to JSON - the modification is stored as
     * invisible plain text.
     * The identifier is simply taken from the originalcode.
     * A trailing newline is appended to the code of the modified
     * part if it is missing.
     * 
     * @param lang corresponding Language object
     * @param group optional String for a group of tasks
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject evaluatorToJSONObject (LanguageSelector lang, String group) throws JSONException {
        String value = modifiedCode.getText();
        JSONObject jo = new JSONObject();
        jo.put ("MIMEtype", "text/plain");
        // emphasis and modifiable both follow the original's editability.
        jo.put ("emphasis", (originalCode.isEditable() ? "High" : "Low"));
        jo.put ("identifier",  originalCode.getIdentifier());
        jo.put ("modifiable", originalCode.isEditable());
        // group is written only when it is given and the language supports several translation
        // units.
        if (group != null && lang.supportsMultipleTranslationUnits()) {
            jo.put ("group", group);
        }
        // The syntax comes from the language, not from the editor.
        String syntax = lang.getSyntaxHighlighting();
        if (syntax != null) {
            jo.put ("syntaxHighlighting", syntax);
        }
        jo.put ("visible",    false);
        // For example, "x = 1" becomes "x = 1\n" and an empty text becomes "\n". Text already
        // ending in a newline is left alone.
        if (!value.endsWith("\n")) {
             value = value + "\n";
        }
        jo.put ("value",      value);
        return jo;
    }
}
