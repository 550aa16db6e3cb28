/*
 * Builds a Swing settings panel for a Java wizard. It has a filter section that moves entries
 * between a list of known names and a forbidden list, a compiler-flags field, and a bounded
 * running-time field. The constructor builds the three sub-panels, then the reset and ok buttons,
 * and this object handles every widget's action itself in actionPerformed. Edits set a changed
 * flag that callers read with isConfigurationChanged and clear with resetChangedFlag. Pressing ok
 * sends a "CloseWizard" event to each registered listener.
 */
package cyteVo.wizards.Java;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;

import cyteVo.gui.NumericField;
import cyteVo.gui.SearchTextField;
import cyteVo.locale.Locale;

public class ConfigGUI extends JPanel implements ActionListener {
	
	private Locale locale = new Locale();

	/**
	 * Values handed to the NumericField as its start value and bounds; reset restores the default.
	 */
	private static int DEFAULT_RUNNING_TIME = 20;
	private static int MAX_RUNNING_TIME = 300;
	private static int MIN_RUNNING_TIME = 10;
	
	/**
	 * Receives only the event fired when ok is pressed, not the events of the inner widgets.
	 */
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
	
	/**
	 * The forbidden model holds the names to forbid, and the known model holds the
	 * JavaMethodList.Methods entries not currently forbidden; addToList keeps both sorted ignoring
	 * case.
	 */
	private DefaultListModel forbidden;
	private JList forbiddenList;
	private DefaultListModel known;
	private JList knownCmds;
	private JButton add, remove;
	private SearchTextField knownsearch, forbiddensearch;
	private JButton reset, ok;
	private JTextField custom;
	private JTextField compilerflags;
	private NumericField runningtime;
	
	private static final String defaultcompilerflags = "";
	
	private JPanel filterpanel;
	private JPanel flagspanel;
	
	private JPanel timepanel;
	
	/**
	 * Set by every edit made through this panel and by the public setters, so loading values with
	 * setCompilerFlags or setRunningTime also counts as a change; only resetChangedFlag clears it.
	 */
	private boolean ischanged;
	
	/**
	 * Column 0 holds the known list (rows 1-3), the custom-entry label and field (rows 4-5) and
	 * its search field (row 6); column 2 holds the forbidden list (rows 1-5) and its search;
	 * column 1 holds add and remove between them.
	 */
	private JPanel createFilterPanel() {
		GridBagLayout gbl = new GridBagLayout();
		filterpanel = new JPanel();
		
		JLabel label = new JLabel(locale.__("JavaGUI.full_list"));
		GridBagConstraints gbc = new GridBagConstraints(
				0,0,1,1,100,2, GridBagConstraints.CENTER
				, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(label, gbc);
		filterpanel.add(label);
		
		label = new JLabel(locale.__("JavaGUI.forbidden_list"));
		gbc = new GridBagConstraints(
				2,0,1,1,100,2, GridBagConstraints.CENTER
				, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(label, gbc);
		filterpanel.add(label);
		
		known = new DefaultListModel();
		knownCmds = new JList(known);
		
		gbc = new GridBagConstraints(
				0,1,1,3,100,100, GridBagConstraints.CENTER
				, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0);
		JScrollPane js = new JScrollPane(knownCmds);
		gbl.setConstraints(js, gbc);
		filterpanel.add(js);
		
		forbidden = new DefaultListModel();
		forbiddenList = new JList(forbidden);
		gbc = new GridBagConstraints(
				2,1,1,5,100,100, GridBagConstraints.CENTER
				, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0);
		js = new JScrollPane(forbiddenList);
		gbl.setConstraints(js, gbc);
		filterpanel.add(js);
		
		// Must run after both models exist, because setForbiddenFunctions clears and fills both of
		// them.
		setForbiddenFunctions(JavaMethodList.forbiddenMethods);
		
		add = new JButton(locale.__("JavaGUI.add"));
		gbc = new GridBagConstraints(
				1,2,1,1,50,25, GridBagConstraints.CENTER
				, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(add, gbc);
		add.addActionListener(this);
		filterpanel.add(add);
		
		remove = new JButton(locale.__("JavaGUI.remove"));
		gbc = new GridBagConstraints(
				1,3,1,1,50,25, GridBagConstraints.CENTER
				, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(remove, gbc);
		remove.addActionListener(this);
		filterpanel.add(remove);
		
		knownsearch = new SearchTextField(locale.__("JavaGUI.search"));
		gbc = new GridBagConstraints(
				0,6,1,1,50,2, GridBagConstraints.CENTER
				, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(knownsearch, gbc);
		knownsearch.addActionListener(this);
		filterpanel.add(knownsearch);
		forbiddensearch = new SearchTextField(locale.__("JavaGUI.search"));
		gbc = new GridBagConstraints(
				2,6,1,1,50,2, GridBagConstraints.CENTER
				, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(forbiddensearch, gbc);
		forbiddensearch.addActionListener(this);
		filterpanel.add(forbiddensearch);
		
		label = new JLabel(locale.__("JavaGUI.addCustom"));
		gbc = new GridBagConstraints(
				0,4,1,1,50,2, GridBagConstraints.SOUTH
				, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(label, gbc);
		filterpanel.add(label);
		
		custom = new JTextField();
		gbc = new GridBagConstraints(
				0,5,1,1,50,25, GridBagConstraints.CENTER
				, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(custom, gbc);
		custom.addActionListener(this);
		filterpanel.add(custom);
		
		// GridBagLayout keeps the constraints registered per component, so setting the layout
		// after adding the components still places them as configured.
		filterpanel.setLayout(gbl);
		
		filterpanel.setBorder(BorderFactory.createTitledBorder(
				locale.__("JavaGUI.filter_title")));
		
		
		return filterpanel;
	}
	
	private JPanel createFlagsPanel() {
		GridBagLayout gbl = new GridBagLayout();
		flagspanel = new JPanel();
		
		JLabel label = new JLabel(locale.__("JavaGUI.compiler_flags"));
		GridBagConstraints gbc = new GridBagConstraints(
				0,0,1,1,50,25, GridBagConstraints.EAST
				, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(label, gbc);
		flagspanel.add(label);
		
		compilerflags = new JTextField("");
		gbc = new GridBagConstraints(
				1,0,1,1,50,25, GridBagConstraints.CENTER
				, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(compilerflags, gbc);
		compilerflags.addActionListener(this);
		flagspanel.add(compilerflags);
		
		flagspanel.setLayout(gbl);
		flagspanel.setBorder(BorderFactory.createTitledBorder(
				locale.__("JavaGUI.flags_title")));
		
		return flagspanel;
	}
	
	private JPanel createTimePanel() {
		GridBagLayout gbl = new GridBagLayout();
		timepanel = new JPanel();

		JLabel label = new JLabel(locale.__("JavaGUI.runningtime"));
		GridBagConstraints gbc = new GridBagConstraints(
				0,0,1,1,25,100, GridBagConstraints.EAST
				, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(label, gbc);
		timepanel.add(label);
		
		// Starts at DEFAULT_RUNNING_TIME, with MIN_RUNNING_TIME and MAX_RUNNING_TIME passed as the
		// bounds.
		runningtime = new NumericField(DEFAULT_RUNNING_TIME,MIN_RUNNING_TIME,MAX_RUNNING_TIME);
		gbc = new GridBagConstraints(
				1,0,1,1,50,100, GridBagConstraints.CENTER
				, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		runningtime.addActionListener(this);
		gbl.setConstraints(runningtime, gbc);
		timepanel.add(runningtime);
		
		label = new JLabel(locale.__("JavaGUI.seconds"));
		gbc = new GridBagConstraints(
				2,0,1,1,50,100, GridBagConstraints.WEST
				, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(label, gbc);
		timepanel.add(label);
		
		timepanel.setLayout(gbl);
		timepanel.setBorder(BorderFactory.createTitledBorder(locale.__("JavaGUI.time_title")));
		
		return timepanel;
	}
	
	/**
	 * Stacks the filter, flags and time panels across both columns with weighty 70, 20 and 20, so
	 * the filter panel takes most of the extra height; reset and ok share the bottom row.
	 */
	public ConfigGUI () {
		GridBagLayout gbl = new GridBagLayout();
		JPanel panel = createFilterPanel();
		GridBagConstraints gbc = new GridBagConstraints(
				0,0,2,1,100,70, GridBagConstraints.CENTER
				, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(panel, gbc);
		add(panel);
		
		panel = createFlagsPanel();
		gbc = new GridBagConstraints(
				0,1,2,1,100,20, GridBagConstraints.CENTER
				, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(panel, gbc);
		add(panel);
		
		panel = createTimePanel();
		gbc = new GridBagConstraints(
				0,2,2,1,100,20, GridBagConstraints.CENTER
				, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(panel, gbc);
		add(panel);
		
		reset = new JButton(locale.__("JavaGUI.reset"));
		gbc = new GridBagConstraints(
				0,3,1,1,50,10, GridBagConstraints.CENTER
				, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(reset, gbc);
		add(reset);
		reset.addActionListener(this);
		
		ok = new JButton(locale.__("JavaGUI.ok"));
		gbc = new GridBagConstraints(
				1,3,1,1,50,10, GridBagConstraints.CENTER
				, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		gbl.setConstraints(ok, gbc);
		add(ok);
		ok.addActionListener(this);
		
		setLayout(gbl);
	}
	
	/**
	 * Copies the forbidden model in its displayed, sorted order; it returns an empty array when
	 * nothing is forbidden.
	 */
	public String[] forbiddenCalls() {
		int len = forbidden.getSize();
		String[] funcs = new String[len];
		for (int i=0; i < len; i++) {
			funcs[i] = (String) forbidden.getElementAt(i);
		}
		return funcs;
	}
	
	/**
	 * Rebuilds both lists without touching the changed flag: each name in funcs goes to forbidden,
	 * even one not in Methods, and each Methods entry absent from funcs goes to known. With the
	 * defaults, funcs equals Methods, so known ends up empty.
	 */
	public void setForbiddenFunctions(String[] funcs) {
		forbidden.removeAllElements();
		known.removeAllElements();
		
		for (String s : funcs) addToList(forbidden, s);
		
		for (String s : JavaMethodList.Methods) {
			boolean ispresent = false;
			for (String t : funcs) {
				if (t.equals(s)) {
					ispresent = true;
					break;
				}
			}
			if (!ispresent) addToList(known, s);
		}
	}
	
	/**
	 * Scans in order and stops at the first exact match, which inserts nothing, or at the first
	 * entry that sorts after newfunc ignoring case, which inserts before it; otherwise it appends.
	 * Example: with [a, c], inserting "b" finds "c" > "b" at index 1, giving [a, b, c]. Because
	 * matches need the same case, "A" and "a" can both be stored.
	 */
	private void addToList(DefaultListModel model, String newfunc) {
		int len = model.getSize();
		boolean found = false;
		for (int j=0; j < len; j++) { // Skip if newfunc is already in the list, else insert it sorted
			String s = (String) model.get(j);
			if (s.equals(newfunc)) {
				found = true;
				break;
			} else if (s.compareToIgnoreCase(newfunc) > 0) {
				model.add(j, newfunc);
				found = true;
				break;
			}
		}
		if (!found) model.add(len, newfunc);
	}
	
	/**
	 * Selects and scrolls to the first element whose text starts with the case-sensitive prefix,
	 * using the first item of a String[] element, and beeps when none matches.
	 */
	private void searchInList(JList list, String search) {
		ListModel model = list.getModel();
		int size = model.getSize();
		
		for (int i=0; i < size; i++) {
			String txt = null;
			Object o = model.getElementAt(i);
			if (o instanceof String) {
				txt = (String) o;
			} else if (o instanceof String[]) {
				txt = ((String[]) o)[0];
			}
			if (txt != null && txt.startsWith(search)) {
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
				return;
			}
		}
		Toolkit.getDefaultToolkit().beep();
	}
	
	
	public String getCompilerFlags() {
		return compilerflags.getText();
	}
	
	public int getRunningTime() {
		return runningtime.get();
	}
		
	/**
	 * Both setters mark the configuration changed even when the new value equals the old one.
	 */
	public void setCompilerFlags(String flags) {
		ischanged = true;
		compilerflags.setText(flags);
	}
	
	public void setRunningTime(int time) {
		ischanged = true;
		runningtime.set(time);
	}
	
	/**
	 * The values come from the known list's selection; each one is inserted sorted into forbidden
	 * and removed from known.
	 */
	private void addToForbidden(Object[] values) {
		for (Object o : values) {
			String newfunc = (String) o;
			addToList(forbidden, newfunc);
			known.removeElement(newfunc);
		}
		ischanged = true;
	}
	
	/**
	 * An entry returns to the known list only if it appears in JavaMethodList.Methods; a custom
	 * entry simply disappears.
	 */
	private void removeFromForbidden(Object[] values) {
		for (Object o : values) {
			String s = (String) o;
			forbidden.removeElement(s);
			for (String k : JavaMethodList.Methods) {
				if (k.equals(s)) {
					addToList(known, s);
					break;
				}
			}
		}
		ischanged = true;
	}
	
	/**
	 * Dispatches on the identity of the event source; only ok notifies the outside listeners, and
	 * ok leaves the changed flag as it is.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == add) {
			addToForbidden(knownCmds.getSelectedValues());
			knownCmds.clearSelection();
			ischanged = true;
		} else if (ev.getSource() == remove) {
			removeFromForbidden(forbiddenList.getSelectedValues());
			forbiddenList.clearSelection();
			ischanged = true;
		} else if (ev.getSource() == reset) {
			// Restores the default forbidden set, empty flags and the default running time, and
			// marks the result as a change.
			setForbiddenFunctions(JavaMethodList.forbiddenMethods);
			setCompilerFlags(defaultcompilerflags);
			setRunningTime(DEFAULT_RUNNING_TIME);
			ischanged = true;
		} else if (ev.getSource() == custom) {
			// The typed text is inserted into forbidden as it stands and dropped from known if it
			// was listed there.
			addToList(forbidden, custom.getText());
			known.removeElement(custom.getText());
			ischanged = true;
		} else if (ev.getSource() == compilerflags) {
			ischanged = true;
		} else if (ev.getSource() == ok) {
			triggerActionEvent();
		} else if (ev.getSource() == knownsearch) {
			// The event's action command is used as the search prefix.
			searchInList(knownCmds, ev.getActionCommand());
		} else if (ev.getSource() == forbiddensearch) {
			searchInList(forbiddenList, ev.getActionCommand());
		} else if (ev.getSource() == runningtime) {
			ischanged = true;
		}
		
	}
	
	/**
	 * Calls the listeners in registration order on the calling thread, each with the same event
	 * (id 0, command "CloseWizard").
	 */
	private void triggerActionEvent() {
		ActionEvent ae = new ActionEvent(this, 0, "CloseWizard");
		for (ActionListener al : listeners) {
			al.actionPerformed(ae);
		}
	}
	
	/**
	 * The listener list does not check for duplicates, so a listener added twice is called twice;
	 * removeActionListener drops one occurrence.
	 */
	public void addActionListener(ActionListener al) {
		listeners.add(al);
	}
	
	public void removeActionListener(ActionListener al) {
		listeners.remove(al);
	}
	
	public boolean isConfigurationChanged() {
		return ischanged;
	}
	
	public void resetChangedFlag() {
		ischanged = false; 
	}
}
