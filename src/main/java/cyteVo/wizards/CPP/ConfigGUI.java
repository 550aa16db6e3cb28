/*
 * Builds a Swing panel for editing gcc/g++ compiler flags, linker flags and a running-time limit
 * in seconds, and tells registered listeners when OK is pressed. The constructor puts two bordered
 * sub-panels and two buttons on a grid and routes all of them to actionPerformed. That method sets
 * the shared ischanged flag for edits and resets, and for OK sends a "CloseWizard" event to every
 * listener. Callers read the values through the getters and pair isConfigurationChanged with
 * resetChangedFlag to detect edits since their last check.
 */
package cyteVo.wizards.CPP;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import cyteVo.gui.NumericField;
import cyteVo.locale.Locale;

/**
* Provides the user with GUI to adjust compiler and linker flags for gcc/g++ and 
* to adjust the maximum running time of the application.
*/
public class ConfigGUI extends JPanel
implements ActionListener {
	
	private Locale locale = new Locale();
	
	/**
	 * Running time in seconds shown at start-up and restored by the reset button; it is public so
	 * other code can use the same default.
	 */
	public static final int DEFAULT_RUNNING_TIME = 20;
	/**
	 * Lower and upper bounds, 10 to 300 seconds, handed to the running-time field when it is
	 * built.
	 */
	private static int MAX_RUNNING_TIME = 300;
	private static int MIN_RUNNING_TIME = 10;
	/**
	 * Listeners that receive the OK event, in the order they were added; the same listener added
	 * twice is called twice.
	 */
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
	
	private JButton reset;
	private JButton ok;
	private JTextField custom;
	private JTextField compilerflags;
	private JTextField linkerflags;
	private NumericField runningtime;
	/**
	 * Defaults used both as the fields' initial text and as the values the reset button restores.
	 */
	public static final String defaultcompilerflags = "-Wall -ansi -pedantic";
	public static final String defaultlinkerflags = "-lm";
	private JPanel filterpanel;
	private JPanel flagspanel;
	private JPanel timepanel;
	/**
	 * Starts false and is set by every setter and edit event; only resetChangedFlag clears it, and
	 * pressing OK leaves it as it is.
	 */
	private boolean ischanged;
	
	/**
	 * Builds a two-row grid with each label anchored east in column 0 and its text field stretched
	 * horizontally in column 1, storing the fields in the instance so the getters can reach them.
	 */
	private JPanel createFlagsPanel() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc;
		flagspanel = new JPanel();
		JLabel label = new JLabel(locale.__("CPPGUI.compiler_flags"));
		gbc = new GridBagConstraints(0,0, 1,1, 50,25, GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(label, gbc);
		flagspanel.add(label);
		compilerflags = new JTextField(defaultcompilerflags);
		gbc = new GridBagConstraints(1,0, 1,1, 50,25, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(compilerflags, gbc);
		// A JTextField fires an action only on Enter, so typed text counts as a change once Enter
		// is pressed or a setter runs.
		compilerflags.addActionListener(this);
		flagspanel.add(compilerflags);
		
		label = new JLabel(locale.__("CPPGUI.linker_flags"));
		gbc = new GridBagConstraints(0,1, 1,1, 50,25, GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(label, gbc);
		flagspanel.add(label);
		linkerflags = new JTextField(defaultlinkerflags);
		gbc = new GridBagConstraints(1,1, 1,1, 50,25, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(linkerflags, gbc);
		linkerflags.addActionListener(this);
		flagspanel.add(linkerflags);
		
		// The layout is installed after the components are added; this works because gbl keeps
		// each component's constraints from setConstraints.
		flagspanel.setLayout(gbl);
		flagspanel.setBorder(BorderFactory.createTitledBorder(locale.__("CPPGUI.flags_title")));
		return flagspanel;
	}
	
	/**
	 * Builds one row: label, bounded numeric field, and a unit label anchored west, with the field
	 * getting the widest weight.
	 */
	private JPanel createTimePanel() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc;
		timepanel = new JPanel();
		JLabel label = new JLabel(locale.__("CPPGUI.runningtime"));
		gbc = new GridBagConstraints(0,0, 1,1, 25,100, GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(label, gbc);
		timepanel.add(label);
		runningtime = new NumericField(DEFAULT_RUNNING_TIME, MIN_RUNNING_TIME, MAX_RUNNING_TIME);
		gbc = new GridBagConstraints(1,0, 1,1, 50,100, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		runningtime.addActionListener(this);
		gbl.setConstraints(runningtime, gbc);
		timepanel.add(runningtime);
		label = new JLabel(locale.__("CPPGUI.seconds"));
		gbc = new GridBagConstraints(2,0, 1,1, 50,100, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(label, gbc);
		timepanel.add(label);
		
		timepanel.setLayout(gbl);
		timepanel.setBorder(BorderFactory.createTitledBorder(locale.__("CPPGUI.time_title")));
		return timepanel;
	}
	
	/**
	 * Stacks the flags panel and the time panel, each spanning both columns, above a row with
	 * reset in column 0 and OK in column 1.
	 */
	public ConfigGUI() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc;
		
		JPanel panel = createFlagsPanel();
		gbc = new GridBagConstraints(0,0, 2,1, 100,20, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(panel, gbc);
		add(panel);
		
		panel = createTimePanel();
		gbc = new GridBagConstraints(0,1, 2,1, 100,20, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(panel, gbc);
		add(panel);
		
		reset = new JButton(locale.__("CPPGUI.reset"));
		gbc = new GridBagConstraints(0,2, 1,1, 50,10, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(reset, gbc);
		add(reset);
		reset.addActionListener(this);
		ok = new JButton(locale.__("CPPGUI.ok"));
		gbc = new GridBagConstraints(1,2, 1,1, 50,10, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(ok, gbc);
		add(ok);
		ok.addActionListener(this);
		setLayout(gbl);
	}
	
	public String getCompilerFlags() { return compilerflags.getText(); }
	public String getLinkerFlags() { return linkerflags.getText(); }
	public int getRunningTime() { return runningtime.get(); }
	
	/**
	 * Setters mark the configuration as changed even when the new text equals the old one, so a
	 * reset counts as a change.
	 */
	public void setCompilerFlags(String flags) { ischanged = true; compilerflags.setText(flags); }
	public void setLinkerFlags(String flags) { ischanged = true; linkerflags.setText(flags); }
	
	public void setRunningTime(int time) { ischanged = true; runningtime.set(time); }
	
	/**
	 * Tells the source apart by identity; a reset goes through the setters, so the fields show the
	 * defaults and the flag is already true before its own assignment.
	 */
	public void actionPerformed(ActionEvent ev) {
		if(ev.getSource() == reset) {
			setCompilerFlags(defaultcompilerflags);
			setLinkerFlags(defaultlinkerflags);
			setRunningTime(DEFAULT_RUNNING_TIME);
			ischanged = true;
		} else if(ev.getSource() == compilerflags) {
			ischanged = true;
		} else if(ev.getSource() == linkerflags) {
			ischanged = true;
		} else if(ev.getSource() == ok) {
			triggerActionEvent();
		} else if(ev.getSource() == runningtime) {
			ischanged = true;
		}
	}
	/**
	 * Sends one event with id 0 and command "CloseWizard" to each listener; listeners must not add
	 * or remove listeners during the call, because the iterator runs over the live list.
	 */
	private void triggerActionEvent() {
		ActionEvent ae = new ActionEvent(this, 0, "CloseWizard");
		Iterator<ActionListener> it = listeners.iterator();
		while(it.hasNext())
			it.next().actionPerformed(ae);
	}
	public void addActionListener(ActionListener al) {
		listeners.add(al);
	}
	/**
	 * Removes only the first matching registration.
	 */
	public void removeActionListener(ActionListener al) {
		listeners.remove(al);
	}
	
	public boolean isConfigurationChanged() { return ischanged; }
	public void resetChangedFlag() { ischanged = false; }
}
