package galdeNor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * This class is responsible for managing undo events on the text editing tabs and the multi-view. It registers as the
 * listener and handles the enabling of the undo and redo buttons.
 */
public class ViPUndoManager implements UndoableEditListener, ActionListener {

    /**
     * This is the central undo instance for all text editors.
     */
    private UndoManager undo = new UndoManager();

    /**
     * This is the button on the toolbar which triggers the undo process.
     */
    private JButton undobutton;

    /**
     * This is the button on the toolbar which triggers the redo process.
     */
    private JButton redobutton;

    /**
     * Initialize the undo manager with the buttons so that we can handle their enabling.
     * 
     * @param undobut is the button that performs the undo.
     * @param redobut is the button that performs the redo.
     */
    public ViPUndoManager(JButton undobut, JButton redobut) {
        undobutton = undobut;
        redobutton = redobut;
        // The manager handles its own button clicks, so the toolbar needs no undo logic.
        undobutton.addActionListener(this);
        redobutton.addActionListener(this);
    }

    /**
     * Signal that the current editor may have been edited and save it in a history for possible undo.
     * 
     * @param evt is the editing event that may be undone by the user if necessary.
     */
    @Override
    public void undoableEditHappened(UndoableEditEvent evt) {
        if (evt != null) {
            // A null event only refreshes the button states.
            undo.addEdit(evt.getEdit());
        }
        undobutton.setEnabled(undo.canUndo());
        redobutton.setEnabled(undo.canRedo());
    }

    /**
     * This forces the two buttons to update their state not just based on an undoable edit event, e.g. after the
     * content has been replaced.
     */
    public void rethinkButtons() {
        undobutton.setEnabled(undo.canUndo());
        redobutton.setEnabled(undo.canRedo());
    }

    /**
     * This routine triggers the undo or redo events.
     * 
     * @param ae is the ActionEvent that was created with the undo or redo button.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            // The undo and redo commands are also accepted from sources other than the two
            // buttons.
            if (ae.getSource() == undobutton || "undo".equals(ae.getActionCommand())) {
                undo.undo();
            } else if (ae.getSource() == redobutton || "redo".equals(ae.getActionCommand())) {
                undo.redo();
            }
        } catch (CannotUndoException cun) {
        } catch (CannotRedoException rdo) {
        }
        // After an undo or redo, the buttons reflect the new history position, also when the
        // undo or redo could not be applied.
        rethinkButtons();
    }
}
