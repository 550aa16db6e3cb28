package cyteVo.gui;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import cyteVo.locale.Locale;

/**
 * <code>SolutionSwitcher</code> is a panel with a selection of radiobuttons
 * allowing for three options of the solution visualisation: exercise only /
 * exercise and solution / evaluation.
 * 
 **/
public class SolutionSwitcher extends JPanel implements ActionListener {

	/** Locale for string translation */
	private Locale locale = new Locale();
	/** ArrayList of ActionListeners */
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
	/** Radiobutton for "display exercise" option */
	private JRadioButton exercise;
	/** Radiobutton for "display exercise and solution" option */
	private JRadioButton both;
	/** Radiobutton for "display evaluation" option */
	private JRadioButton evaluation;
	/** ButtonGroup combining all radiobuttons */
	private ButtonGroup grouping;
	/** Graphical elements visible? */
	private boolean isVisible = false;

	/** View mode (show exercise only) */
	public static final int VIEW_EXERCISE = 0;
	/** View mode (show exercise + solution) */
	public static final int VIEW_BOTH = 1;
	/** View mode (show evaluation only) */
	public static final int VIEW_EVALUATION = 2;
	/** Current selection */
	private int view = VIEW_BOTH;

	/**
	 * Build and arrange the graphical elements.
	 */
	private void buildGUI() {
		// Creates fresh buttons on every call. The radio state is restored from view, so the
		// choice survives a removeGUI/buildGUI cycle.
		GridBagLayout gbl = new GridBagLayout();
		exercise = new JRadioButton(locale
				.__("SolutionSwitcher.ShowExercise"));
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 33, 100,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0);
		gbl.setConstraints(exercise, gbc);
		exercise.addActionListener(this);
		add(exercise);
		both = new JRadioButton(locale.__("SolutionSwitcher.ShowBoth"));
		gbc = new GridBagConstraints(0, 1, 1, 1, 33, 100,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0);
		gbl.setConstraints(both, gbc);
		both.addActionListener(this);
		add(both);
		evaluation = new JRadioButton(locale
				.__("SolutionSwitcher.ShowEvaluation"));
		gbc = new GridBagConstraints(0, 2, 1, 1, 33, 100,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0);
		gbl.setConstraints(evaluation, gbc);
		evaluation.addActionListener(this);
		add(evaluation);
		grouping = new ButtonGroup();
		grouping.add(exercise);
		grouping.add(both);
		grouping.add(evaluation);
		// A view outside the three constants leaves no button selected.
		switch (view) {
		case VIEW_EXERCISE:
			exercise.setSelected(true);
			both.setSelected(false);
			evaluation.setSelected(false);
			break;
		case VIEW_BOTH:
			exercise.setSelected(false);
			both.setSelected(true);
			evaluation.setSelected(false);
			break;
		case VIEW_EVALUATION:
			exercise.setSelected(false);
			both.setSelected(false);
			evaluation.setSelected(true);
			break;
		}
		isVisible = true;
		setLayout(gbl);
		// The children changed, so the panel must be laid out again.
		validate();
		revalidate();
	}

	/**
	 * Remove graphical elements and listeners.
	 */
	private void removeGUI() {
		removeAll();
		// Listeners are detached so the discarded buttons can no longer change view or fire
		// events.
		exercise.removeActionListener(this);
		exercise = null;
		both.removeActionListener(this);
		both = null;
		evaluation.removeActionListener(this);
		evaluation = null;
		// view is kept, so the next buildGUI shows the same choice.
		grouping = null;
		isVisible = false;
		setLayout(new GridBagLayout());
		validate();
		revalidate();
	}

	/**
	 * Build GUI to make the solution switcher visible or leave it invisible.
	 * 
	 * @param onoff
	 *            True for visible, false for invisible
	 */
	@Override
	public void setVisible(boolean onoff) {
		// super.setVisible is never called. Here visibility means whether the buttons exist, and a
		// hidden switcher is an empty panel.
		if (onoff) {
			if (!isVisible)
				buildGUI();
		} else if (isVisible)
			removeGUI();
	}

	/**
	 * Return visibility status.
	 * 
	 * @return True if visible, false if not
	 */
	@Override
	public boolean isVisible() {
		// Reports whether the buttons exist, not the Component's own visibility.
		return isVisible;
	}

	@Override
	public void setEnabled(boolean onoff) {
		// While hidden, enabled state and cursor are neither applied nor remembered; buttons built
		// later start enabled with the default cursor.
		if (isVisible) {
			exercise.setEnabled(onoff);
			both.setEnabled(onoff);
			evaluation.setEnabled(onoff);
		}
	}

	@Override
	public void setCursor(Cursor c) {
		if (isVisible) {
			exercise.setCursor(c);
			both.setCursor(c);
			evaluation.setCursor(c);
		}
	}

	/**
	 * Return current selection.
	 * 
	 * @return Current selection
	 */
	public int getSelection() {
		return view;
	}

	/**
	 * Set selection to a new value
	 * 
	 * @param state
	 *            New value for selection
	 */
	public void setSelection(int state) {
		// A programmatic change fires no event. Any int is stored; a value outside the three
		// constants matches no case and leaves the buttons as they were.
		if (view != state) {
			view = state;
			if (isVisible) {
				switch (view) {
				case VIEW_EXERCISE:
					exercise.setSelected(true);
					both.setSelected(false);
					evaluation.setSelected(false);
					break;
				case VIEW_BOTH:
					exercise.setSelected(false);
					both.setSelected(true);
					evaluation.setSelected(false);
					break;
				case VIEW_EVALUATION:
					exercise.setSelected(false);
					both.setSelected(false);
					evaluation.setSelected(true);
					break;
				}
			}
		}
	}

	/**
	 * Trigger an <code>ActionEvent</code>. Informs all listeners that the
	 * selection of the display mode has been changed.
	 */
	private void triggerActionEvent() {
		// The event id carries the new view mode, e.g. VIEW_EVALUATION gives id 2.
		ActionEvent ev = new ActionEvent(this, view, "changeView");
		ArrayList<ActionListener> all;
		synchronized (listeners) {
			all = (ArrayList<ActionListener>) listeners.clone();
		}
		for (ActionListener al : all)
			al.actionPerformed(ev);
	}

	/**
	 * Add an <code>ActionListener</code>. These are informed of any change
	 * of the solution display mode.
	 * 
	 * @param al
	 *            <code>ActionListener</code> to add
	 */
	public void addActionListener(ActionListener al) {
		synchronized (listeners) {
			listeners.add(al);
		}
	}

	/**
	 * Remove an <code>ActionListener</code>.
	 * 
	 * @param al
	 *            <code>ActionListener</code> to remove
	 */
	public void removeActionListener(ActionListener al) {
		synchronized (listeners) {
			listeners.remove(al);
		}
	}

	/* ActionListener for radiobuttons */
	/**
	 * <code>ActionListener</code> for the radiobuttons
	 * 
	 * @see java.awt.event.ActionListener
	 */
	public void actionPerformed(ActionEvent ev) {
		// Clicking the button that is already selected fires again, so listeners can get an event
		// with an unchanged view.
		if (isVisible) {
			if (ev.getSource() == exercise)
				view = VIEW_EXERCISE;
			else if (ev.getSource() == both)
				view = VIEW_BOTH;
			else if (ev.getSource() == evaluation)
				view = VIEW_EVALUATION;
			triggerActionEvent();
		}
	}

}
