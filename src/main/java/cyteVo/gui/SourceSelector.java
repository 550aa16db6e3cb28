/*
 * Lets the user pick a server and an exercise, and passes each choice on as an ActionEvent whose
 * source is this panel. Choosing an exercise sends the command "exercise". Pressing the refresh
 * button or switching the server both send "refresh", and the new list comes back through
 * setExercises. After setExercises, the exercise list starts with a localized placeholder at index
 * 0, followed by the exercises, so getSelectedItem can return that string or an Exercise.
 */
package cyteVo.gui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import galdeNor.net.Exercise;

import cyteVo.locale.Locale;

/**
 * 
 * <code>SourceSelector</code> is a panel for selecting the server and the
 * exercise to work on, with a button to refresh the list of exercises.
 * 
 **/
public class SourceSelector extends JPanel implements ActionListener {

	private Locale locale = new Locale();
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();

	private JComboBox serverselector;
	private JComboBox exerciseselector;

	private JButton refresh;

	/**
	 * Indices of the server combo box entries, in the order they are added; in demo mode only
	 * DEVELOPMENT_SERVER exists.
	 */
	public static final int DEVELOPMENT_SERVER = 0;
	public static final int PRODUCTION_SERVER = 1;

	public SourceSelector(boolean demo) {
		super();

		GridBagLayout gbl = new GridBagLayout();

		// server ComboBox
		serverselector = new JComboBox();
		serverselector.setPreferredSize(new Dimension(120, 30));
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 50, 100,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(serverselector, gbc);
		add(serverselector);
		// The listener is attached before the items are added, so the selection caused by adding
		// the first item reaches no outside listeners, since none can be registered yet.
		serverselector.addActionListener(this);
		serverselector.addItem(locale
				.__("SourceSelector.Development"));
		if (!demo)
			serverselector.addItem(locale
					.__("SourceSelector.Production"));
		
		// exercises ComboBox
		exerciseselector = new JComboBox();
		exerciseselector.setPreferredSize(new Dimension(160, 30));
		gbc = new GridBagConstraints(1, 0, 1, 1, 100, 100,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(exerciseselector, gbc);
		add(exerciseselector);
		exerciseselector.setMaximumRowCount(16);
		exerciseselector.addActionListener(this);

		// refresh button
		ImageIcon r = new ImageIcon(SourceSelector.class.getResource("refresh.png"));
		refresh = new JButton(r);
		refresh.setPreferredSize(new Dimension(30, 30));
		refresh.setToolTipText(locale
				.__("SourceSelector.refresh_tooltip"));
		gbc = new GridBagConstraints(2, 0, 1, 1, 100, 100,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0);
		gbl.setConstraints(refresh, gbc);
		add(refresh);
		refresh.addActionListener(this);

		setLayout(gbl);
	}

	public boolean scaleMe() {
		return false;
	}

	/**
	 * Replaces all entries; the placeholder goes in first so index 0 never holds an Exercise.
	 */
	public void setExercises(Iterable<Exercise> ex) {
		exerciseselector.removeAllItems();
		exerciseselector.addItem(locale
				.__("SourceSelector.new_exercise"));
		for (Exercise e : ex)
			exerciseselector.addItem(e);
	}

	public void addExercise(Exercise ex) {
		// Index 1 puts the new exercise directly after the placeholder; selecting it
		// programmatically also sends an "exercise" event through actionPerformed.
		exerciseselector.insertItemAt(ex, 1);
		exerciseselector.setSelectedItem(ex);
	}

	public void removeExercise(Exercise ex) {
		exerciseselector.removeItem(ex);
		// Falls back to the placeholder at index 0, which likewise sends an "exercise" event.
		exerciseselector.setSelectedIndex(0);
	}

	public void selectExercise(Exercise ex) {
		exerciseselector.setSelectedItem(ex);
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == exerciseselector)
			triggerActionEvent(new ActionEvent(this, 0, "exercise"));
		else if (ae.getSource() == refresh)
			triggerActionEvent(new ActionEvent(this, 0, "refresh"));
		else if (ae.getSource() == serverselector) {
			// switching the server reloads the exercise list
			triggerActionEvent(new ActionEvent(this, 0, "refresh"));
		}
	}

	private void triggerActionEvent(ActionEvent ev) {
		for (ActionListener al : listeners)
			al.actionPerformed(ev);
	}

	public void addActionListener(ActionListener al) {
		listeners.add(al);
	}

	public void removeActionListener(ActionListener al) {
		listeners.remove(al);
	}

	public Object getSelectedItem() {
		return exerciseselector.getSelectedItem();
	}

	/**
	 * The returned index matches DEVELOPMENT_SERVER or PRODUCTION_SERVER.
	 */
	public int getSelectedServer() {
		return serverselector.getSelectedIndex();
	}

	public void setSelectedServer(int server) {
		serverselector.setSelectedIndex(server);
	}

	@Override
	public void setEnabled(boolean onoff) {
		super.setEnabled(onoff);
		exerciseselector.setEnabled(onoff);
		serverselector.setEnabled(onoff);
		refresh.setEnabled(onoff);
	}
	
	@Override
	public void setCursor(Cursor c) {
		super.setCursor(c);
		exerciseselector.setCursor(c);
		serverselector.setCursor(c);
		refresh.setCursor(c);
	}
	
}
