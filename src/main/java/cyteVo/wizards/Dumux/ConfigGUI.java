/*
 * Builds a Swing panel for choosing the executable run with DuMux, whether to monitor stderr, and
 * a running-time limit of 10 to 3000 seconds. All inputs and both buttons report to
 * actionPerformed, which sets the ischanged flag for edits and resets and sends a "CloseWizard"
 * event to listeners when OK is pressed. Callers read values through the getters and use
 * isConfigurationChanged and resetChangedFlag to track edits.
 */
package cyteVo.wizards.Dumux;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import cyteVo.gui.NumericField;
import cyteVo.locale.Locale;

/**
* Provides the user with GUI to adjust the executeable
* to run with DuMux and the maximum running time of the application.
*/
public class ConfigGUI extends JPanel
	implements ActionListener {
	
	private Locale locale = new Locale();
	
	/**
	 * Running time in seconds used at start-up and on reset, with bounds passed to the numeric
	 * field.
	 */
	private static int DEFAULT_RUNNING_TIME = 60;
	private static int MAX_RUNNING_TIME = 3000;
	private static int MIN_RUNNING_TIME = 10;
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
	
	private JButton reset;
	private JTextField executeable;
	private NumericField runningtime;
	private JPanel timepanel;
	private JButton ok;
	private JCheckBox monitor;
	private boolean ischanged;
	/**
	 * Not shown at start-up, since the field begins empty; it is filled in only when the reset
	 * button is pressed.
	 */
	private static final String defaultexecuteable = "groundwater";
	
	/**
	 * Builds one row: label, bounded running-time field, and a unit label anchored west.
	 */
	private JPanel createTimePanel() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc;
		timepanel = new JPanel();
		JLabel label = new JLabel(locale.__("DumuxGUI.runningtime"));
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
		label = new JLabel(locale.__("DumuxGUI.seconds"));
		gbc = new GridBagConstraints(2,0, 1,1, 50,100, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(label, gbc);
		timepanel.add(label);
		
		timepanel.setLayout(gbl);
		timepanel.setBorder(BorderFactory.createTitledBorder(locale.__("DumuxGUI.time_title")));
		return timepanel;
	}
	
	/**
	 * Lays out the label, executable field and stderr checkbox in rows 0 to 2 of column 0, then
	 * the time panel across three columns and the buttons in columns 0 and 2 of the last row.
	 */
	public ConfigGUI() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc;
		
		JLabel label = new JLabel(locale.__("DumuxGUI.executable"));
		gbc = new GridBagConstraints(0,0, 1,1, 50,2, GridBagConstraints.SOUTH,
			GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(label, gbc);
		add(label);
		executeable = new JTextField();
		gbc = new GridBagConstraints(0,1, 1,1, 50,25, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(executeable, gbc);
		executeable.addActionListener(this);
		add(executeable);
		monitor = new JCheckBox(locale.__("DumuxGUI.monitorstderr"));
		gbc = new GridBagConstraints(0,2, 1,1, 50,25, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(monitor, gbc);
		monitor.addActionListener(this);
		add(monitor);
		
		timepanel = createTimePanel();
		gbc = new GridBagConstraints(0,3, 3,1, 100,10, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(timepanel, gbc);
		add(timepanel);
		
		reset = new JButton(locale.__("DumuxGUI.reset"));
		gbc = new GridBagConstraints(0,4, 1,1, 50,10, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(reset, gbc);
		add(reset);
		reset.addActionListener(this);
		ok = new JButton(locale.__("DumuxGUI.ok"));
		gbc = new GridBagConstraints(2,4, 1,1, 50,10, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(ok, gbc);
		add(ok);
		ok.addActionListener(this);
		setLayout(gbl);
	}
	
	public String getExecuteable() { return executeable.getText(); }
	
	/**
	 * Marks a change even when the text does not differ.
	 */
	public void setExecuteable(String exec) { ischanged = true; executeable.setText(exec); }
	
	public int getRunningTime() { return runningtime.get(); }
	
	public void setRunningTime(int time) { ischanged = true; runningtime.set(time); }
	
	/**
	 * Reset restores the executable and running time but leaves the stderr checkbox as it is;
	 * clicking the checkbox counts as a change.
	 */
	public void actionPerformed(ActionEvent ev) {
		if(ev.getSource() == reset) {
			ischanged = true;
			setExecuteable(defaultexecuteable);
			setRunningTime(DEFAULT_RUNNING_TIME);
		} else if(ev.getSource() == executeable || ev.getSource() == monitor){
			ischanged = true;
		} else if(ev.getSource() == ok) {
			triggerActionEvent();
		} else if(ev.getSource() == runningtime) {
			ischanged = true;
		}
	}
	/**
	 * Notifies each listener in order with a "CloseWizard" event whose id is 0; listeners must not
	 * change the list while it is being walked.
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
	public void removeActionListener(ActionListener al) {
		listeners.remove(al);
	}
	
	public boolean isConfigurationChanged() { return ischanged; }
	public void resetChangedFlag() { ischanged = false; }
	
	public boolean getWatchStdErr() { return monitor.isSelected(); }
	/**
	 * Unlike the other setters, this does not set ischanged, and setSelected fires no action
	 * event, so changing it here does not count as an edit.
	 */
	public void setWatchStdErr(boolean onoff) { monitor.setSelected(onoff); }
}
