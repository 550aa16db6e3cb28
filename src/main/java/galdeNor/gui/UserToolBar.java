package galdeNor.gui;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

import galdeNor.locale.Locale;

/**
 * The toolbar at the top of the panels. Each button fires its own action command to the listener;
 * only undo and redo are left to the undo manager, which takes their clicks and sets their states.
 */
public class UserToolBar extends JToolBar {
	private Locale locale = new Locale();
	private JButton undo;
	private JButton redo;

	public UserToolBar(ActionListener listener) {
		setFloatable(false);
		addButton("open", listener);
		addButton("save", listener);
		addSeparator();
		undo = addButton("undo", null);
		redo = addButton("redo", null);
		// enabled by the undo manager once there is something to undo
		undo.setEnabled(false);
		redo.setEnabled(false);
		addSeparator();
		addButton("lines", listener);
		addSeparator();
		addButton("cut", listener);
		addButton("copy", listener);
		addButton("paste", listener);
		addSeparator();
		addButton("fullscreen", listener);
	}

	// Text and tooltip come from the key ToolBar.<command>. The text wraps, so that all buttons fit
	// on the width of an applet.
	private JButton addButton(String command, ActionListener listener) {
		JButton button = new JButton("<html><body style='width:70px;text-align:center'>"
				+ locale.__("ToolBar." + command));
		button.setToolTipText(locale.__("ToolBar." + command));
		button.setActionCommand(command);
		if (listener != null) {
			button.addActionListener(listener);
		}
		add(button);
		return button;
	}

	public JButton getUndoButton() {
		return undo;
	}

	public JButton getRedoButton() {
		return redo;
	}
}
