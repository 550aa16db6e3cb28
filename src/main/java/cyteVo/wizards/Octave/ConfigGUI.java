/*
 * Swing panel for choosing which Octave functions are allowed and a running-time limit. The left
 * list holds String[] entries {name, description} from OctaveFunctionList.allFunctions that are
 * not allowed, and this class draws each one as two labels. The right list holds plain name
 * strings. Buttons move entries between the lists and keep both sorted without regard to case, and
 * the search fields select the first name starting with the typed text. Edits set a changed flag
 * that callers read and clear, and OK sends a "CloseWizard" event to registered listeners; both
 * lists start empty until setAllowedFunctions fills them.
 */
package cyteVo.wizards.Octave;

import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

import cyteVo.gui.NumericField;
import cyteVo.gui.SearchTextField;
import cyteVo.locale.Locale;

/**
 * The class is the cell renderer of the left list only; the right list keeps the default renderer
 * because its items are Strings, which the String[] cast in getListCellRendererComponent would
 * reject.
 */
public class ConfigGUI extends JPanel 	implements ActionListener,
										              ListCellRenderer {
	private Locale locale = new Locale();
	
	/**
	 * Default, minimum and maximum handed to NumericField in that order; the field is labelled in
	 * seconds, and reset restores the default.
	 */
	private static int DEFAULT_RUNNING_TIME = 20;
	private static int MAX_RUNNING_TIME = 300;
	private static int MIN_RUNNING_TIME = 10;
	
	/**
	 * Notified only by the OK button, through triggerActionEvent.
	 */
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
	/**
	 * Model of the right list: function names as Strings, in case-insensitive order.
	 */
	private DefaultListModel allowed;
	private JList allowedList;
	/**
	 * Model of the left list: String[] entries whose element 0 is the name and element 1 the
	 * description.
	 */
	private DefaultListModel known;
	private JList knownCmds;
	
	private NumericField runningtime;
	
	private JPanel renderpanel;
	private JPanel timepanel;
	private JLabel function;
	private JLabel description;
	
	private JButton add;
	private JButton remove;
	private JButton removeall;
	private JButton reset;
	private JButton ok;
	
	private SearchTextField allsearch;
	private SearchTextField allowedsearch;
	
	/**
	 * Set by every edit path, including setRunningTime; only resetChangedFlag clears it.
	 */
	private boolean ischanged;

	/**
	 * Builds one row of label, numeric field and units label; only the field fills horizontally,
	 * so the labels stay at natural size on either side. It also stores the panel in timepanel,
	 * which the constructor assigns again.
	 */
	private JPanel createTimePanel() {
		GridBagLayout gbl = new GridBagLayout();
		timepanel = new JPanel();
		
		JLabel label = new JLabel(locale.__("OctaveGUI.runningtime"));
		GridBagConstraints gbc = new GridBagConstraints(0, 0,
			    										1, 1, 25, 100,
			    										GridBagConstraints.EAST,
			    										GridBagConstraints.NONE,
			    										new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(label, gbc);
		timepanel.add(label);
		
		runningtime = new NumericField(
				DEFAULT_RUNNING_TIME,
				MIN_RUNNING_TIME,
				MAX_RUNNING_TIME);
		gbc = new GridBagConstraints(1, 0,
			    					 1, 1, 50, 100,
			    					 GridBagConstraints.CENTER,
			    					 GridBagConstraints.HORIZONTAL,
			    					 new Insets(0, 0, 0, 0), 0, 0);
		runningtime.addActionListener(this);
		gbl.setConstraints(runningtime, gbc);
		timepanel.add(runningtime);

		label = new JLabel(locale.__("OctaveGUI.seconds"));
		gbc = new GridBagConstraints(2, 0,
			    					 1, 1, 50, 100,
			    					 GridBagConstraints.WEST,
			    					 GridBagConstraints.NONE,
			    					 new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(label, gbc);
		timepanel.add(label);

		timepanel.setLayout(gbl);
		timepanel.setBorder(BorderFactory.createTitledBorder(
				locale.__("OctaveGUI.time_title")));
		return timepanel;
	}
	
	/**
	 * Lays out three columns: the left list with its search field in column 0, the add, remove and
	 * remove-all buttons in column 1, rows 2 to 4, and the right list with its search field in
	 * column 2. Both lists span rows 1 to 4, the time panel spans all columns in row 6, and reset
	 * and OK share row 7.
	 */
	public ConfigGUI() {
		GridBagLayout gbl = new GridBagLayout();
		
		JLabel label = new JLabel(locale.__("OctaveGUI.full_list"));
		GridBagConstraints gbc = new GridBagConstraints(0, 0,
			    										1, 1, 100, 2,
			    										GridBagConstraints.CENTER,
			    										GridBagConstraints.HORIZONTAL,
			    										new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(label, gbc);
		add(label);

		label = new JLabel(locale.__("OctaveGUI.allowed_list"));
		gbc = new GridBagConstraints(2, 0,
			    					 1, 1, 100, 2,
			    					 GridBagConstraints.CENTER,
			    					 GridBagConstraints.HORIZONTAL,
			    					 new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(label, gbc);
		add(label);

		known = new DefaultListModel();
		knownCmds = new JList(known);
		// Only the left list gets this renderer, since its items are the String[] pairs it
		// expects.
		knownCmds.setCellRenderer(this);
		gbc = new GridBagConstraints(0, 1,
			    					 1, 4, 100, 100,
			    					 GridBagConstraints.CENTER,
			    					 GridBagConstraints.BOTH,
			    					 new Insets(0, 0, 0, 0), 0, 0);
		JScrollPane js = new JScrollPane(knownCmds);

		gbl.setConstraints(js, gbc);
		add(js);
		
		allowed = new DefaultListModel();
		allowedList = new JList(allowed);
		gbc = new GridBagConstraints(2, 1,
			    					 1, 4, 100, 100,
			    					 GridBagConstraints.CENTER,
			    					 GridBagConstraints.BOTH,
			    					 new Insets(0, 0, 0, 0), 0, 0);
		js = new JScrollPane(allowedList);
		gbl.setConstraints(js, gbc);
		add(js);
		
		add = new JButton(locale.__("OctaveGUI.add"));
		gbc = new GridBagConstraints(1, 2,
				    					 1, 1, 50, 25,
				    					 GridBagConstraints.CENTER,
				    					 GridBagConstraints.HORIZONTAL,
				    					 new Insets(0, 0, 0, 0), 0, 0);

		gbl.setConstraints(add, gbc);
		add.addActionListener(this);
		add(add);
		
		remove = new JButton(locale.__("OctaveGUI.remove"));
		gbc = new GridBagConstraints(1, 3,
			 					 1, 1, 50, 25,
			 					 GridBagConstraints.CENTER,
			 					 GridBagConstraints.HORIZONTAL,
			 					 new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(remove, gbc);
		remove.addActionListener(this);
		add(remove);
		
		removeall = new JButton(locale.__("OctaveGUI.remove_all"));
		gbc = new GridBagConstraints(1, 4,
			 1, 1, 50, 25,
			 GridBagConstraints.CENTER,
			 GridBagConstraints.HORIZONTAL,
			 new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(removeall, gbc);
		removeall.addActionListener(this);
		add(removeall);

		allsearch = new SearchTextField(locale.__("OctaveGUI.search"));
		gbc = new GridBagConstraints(0, 5,
					1, 1, 50, 10,
					GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(allsearch, gbc);
		add(allsearch);
		allsearch.addActionListener(this);

		allowedsearch = new SearchTextField(locale.__("OctaveGUI.search"));
		gbc = new GridBagConstraints(2, 5,
					1, 1, 50, 10,
					GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(allowedsearch, gbc);
		add(allowedsearch);
		allowedsearch.addActionListener(this);

		timepanel = createTimePanel();
		gbc = new GridBagConstraints(0, 6,
					3, 1, 100, 10,
					GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(timepanel, gbc);
		add(timepanel);

		reset = new JButton(locale.__("OctaveGUI.reset"));
		gbc = new GridBagConstraints(0, 7,
					 1, 1, 50, 10,
					 GridBagConstraints.CENTER,
					 GridBagConstraints.HORIZONTAL,
					 new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(reset, gbc);
		add(reset);
		reset.addActionListener(this);
		
		ok = new JButton(locale.__("OctaveGUI.ok"));
		gbc = new GridBagConstraints(2, 7,
				 					 1, 1, 50, 10,
				 					 GridBagConstraints.CENTER,
				 					 GridBagConstraints.HORIZONTAL,
				 					 new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(ok, gbc);
		add(ok);
		ok.addActionListener(this);

		// The constraints were stored on gbl while building, so installing the layout last still
		// places every component.
		setLayout(gbl);
	}
	
	/**
	 * Copies the right list in display order, so the result is sorted the same way.
	 */
	public String[] allowedCalls() {
		int len = allowed.getSize();
		String[] funcs = new String[len];
		for (int i = 0; i < len; i++)
			funcs[i] = (String)allowed.getElementAt(i);
		return funcs;
	}
	
	/**
	 * Rebuilds both models from scratch. Each name in funcs goes to the right list, with
	 * duplicates dropped by addToList, and each allFunctions entry whose name is not in funcs goes
	 * to the left list. Example: funcs {"sin"} with allFunctions {{"cos",…},{"sin",…}} gives right
	 * [sin] and left [cos]. An empty array puts every function on the left.
	 */
	public void setAllowedFunctions(String[] funcs) {
		allowed.removeAllElements();
		known.removeAllElements();
		for (String s : funcs) {
			addToList(allowed, s); 
		}
		for (String[] t : OctaveFunctionList.allFunctions) {
			boolean ispresent = false;
			for (String s : funcs)
				if (s.equals(t[0])) {
					ispresent = true;
					break;
				}
			if (!ispresent)
				addToList(known, t);
		}
	}
	
	public int getRunningTime() {
		return runningtime.get();
	}
	
	/**
	 * Marks the panel changed even when only loading a value, so callers that initialise through
	 * it must call resetChangedFlag afterwards.
	 */
	public void setRunningTime(int time) {
		ischanged = true;
		runningtime.set(time);
	}
	
	/**
	 * Built lazily on the first render and reused for every cell, so each call only resets text
	 * and colours.
	 */
	private void buildItemRenderer() {
		GridBagLayout gbl = new GridBagLayout();
		
		renderpanel = new JPanel();
		function = new JLabel("FUNCTION");
		// The label height comes from the placeholder text. The name and the description share one
		// size object, so the 300 set for the description widens the name too and keeps it readable.
		Dimension dim = function.getPreferredSize();
		dim.width = 20;
		function.setPreferredSize(dim);
		function.setMinimumSize(dim);
		GridBagConstraints gbc = new GridBagConstraints(0, 0,
			    										1, 1, 100, 100,
			    										GridBagConstraints.WEST,
			    										GridBagConstraints.HORIZONTAL,
			    										new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(function, gbc);
		renderpanel.add(function);
		
		description = new JLabel("DESCRIPTION");
		dim.width = 300;
		description.setPreferredSize(dim);
		description.setMinimumSize(dim);
		gbc = new GridBagConstraints(1, 0,
			    					 1, 1, 100, 100,
			    					 GridBagConstraints.EAST,
			    					 GridBagConstraints.HORIZONTAL,
			    					 new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(description, gbc);
		renderpanel.add(description);
		
		renderpanel.setLayout(gbl);
	}
	
	/**
	 * Inserts newfunc in sorted position by scanning for the first element that compares greater
	 * without regard to case. For Strings the comparison is on the string itself; for String[] it
	 * is on element 0. Example: [abs, Cos, sin] plus "exp" passes abs and Cos and goes in at index
	 * 2. An element that equals newfunc stops the scan without inserting. For arrays that means
	 * only the same array instance counts.
	 */
	private void addToList(DefaultListModel model, Object newfunc) {
		int len = model.getSize();
		boolean found = false;
		for (int j = 0; j < len; j++) {
			Object s = model.get(j);
			if (s.equals(newfunc)) {
				found = true;
				break;
			}
			if (newfunc instanceof String) {
				String newstring = (String)newfunc;
				if (newstring.compareToIgnoreCase((String)s) < 0) {
					model.add(j, newfunc);
					found = true;
					break;
				}
			}
			else if (newfunc instanceof String[]) {
				String newstring[] = (String[])newfunc;
				if (newstring[0].compareToIgnoreCase(((String[])s)[0]) < 0) {
					model.add(j, newfunc);
					found = true;
					break;
				}
			}
		}
		// No larger element and no duplicate, including the empty model, so it goes at the end.
		if (!found) 
			model.add(len, newfunc);
	}
	
	/**
	 * Selects and scrolls to the first item whose name starts with search, or beeps when none
	 * does. The match is case-sensitive although the ordering is not, and an empty search string
	 * matches the first item.
	 */
	private void searchInList(JList list, String search) {
		ListModel model = list.getModel();
		int size = model.getSize();
		for (int i=0; i<size; i++) { 
			String txt = null;
			Object o = model.getElementAt(i);
			if (o instanceof String) 
				txt = (String)o;
			else if (o instanceof String[]) 
				txt = ((String[])o)[0];
			if (txt != null && txt.startsWith(search)) {
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
				return;
			}
		} 
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Only the name moves to the right list. removeElement matches by equals, which for arrays is
	 * identity; it works because the values come from this same model's selection.
	 */
	private void addToAllowed(Object[] values) {
		for (Object o : values) {
			String newfunc[] = (String[])o;
			addToList(allowed, newfunc[0]);
			known.removeElement(newfunc);
		}
		ischanged = true;
	}

	/**
	 * Puts back every allFunctions entry with the removed name. A name absent from allFunctions
	 * leaves both lists.
	 */
	private void removeFromAllowed(Object[] values) {
		for (Object o : values) {
			String s = (String)o;
			allowed.removeElement(s);
			for (String[] f : OctaveFunctionList.allFunctions) {
				if (f[0].equals(s))
					addToList(known, f);
			}
		}
		ischanged = true;
	}
	
	/**
	 * Dispatches on the event source's identity. Reset restores
	 * OctaveFunctionList.allowedFunctions and the default time, and OK only notifies listeners
	 * without touching the flag. For the search fields the event's action command is used as the
	 * search text.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == add) {
			addToAllowed(knownCmds.getSelectedValues());
			knownCmds.clearSelection();
			ischanged = true;
		}
		else if (ev.getSource() == remove) {
			removeFromAllowed(allowedList.getSelectedValues());
			allowedList.clearSelection();
			ischanged = true;
		}
		else if (ev.getSource() == removeall) {
			setAllowedFunctions(new String[0]);
			ischanged = true;
		}
		else if (ev.getSource() == reset) {
			setAllowedFunctions(OctaveFunctionList.allowedFunctions);
			setRunningTime(DEFAULT_RUNNING_TIME);
			ischanged = true;
		}
		else if (ev.getSource() == ok) {
			triggerActionEvent();
		}
		else if (ev.getSource() == allsearch) { 
			// The typed text arrives as the action command.
			searchInList(knownCmds, ev.getActionCommand());
		}
		else if (ev.getSource() == allowedsearch) {
			searchInList(allowedList, ev.getActionCommand());
		}
		else if (ev.getSource() == runningtime) {
			ischanged = true;
		}
	}
	
	/**
	 * Calls listeners in registration order on the current thread, with this panel as source and
	 * id 0.
	 */
	private void triggerActionEvent() {
		ActionEvent ae = new ActionEvent(this, 0, "CloseWizard");
		for (ActionListener al : listeners) {
			al.actionPerformed(ae);
		}
	}
	
	public void addActionListener(ActionListener al) {
		listeners.add(al);
	}
	
	public void removeActionListener(ActionListener al) {
		listeners.remove(al);
	}
	
	// ----------------------------------
	// implementation of ListCellRenderer
	// ----------------------------------
	public Component getListCellRendererComponent(JList list,
	                                              Object item,
	                                              int index,
	                                              boolean isSelected,
	                                              boolean cellHasFocus)
	{
		// A null item skips the updates, so the returned panel shows whatever the last row set.
		String fd[] = (String[])item;
		if (renderpanel == null)
			buildItemRenderer();
		if (fd != null) {
			function.setText(fd[0]);
			description.setText(fd[1]);
			if (isSelected) {
				renderpanel.setBackground(list.getSelectionBackground());
				renderpanel.setForeground(list.getSelectionForeground());
				function.setBackground(list.getSelectionBackground());
				function.setForeground(list.getSelectionForeground());
				description.setBackground(list.getSelectionBackground());
				description.setForeground(list.getSelectionForeground());
			}
			else {
				renderpanel.setBackground(list.getBackground());
				renderpanel.setForeground(list.getForeground());
				function.setBackground(list.getBackground());
				function.setForeground(list.getForeground());
				description.setBackground(list.getBackground());
				description.setForeground(list.getForeground());
			}
			// The labels are left non-opaque by default, so the panel's background supplies the
			// selection colour behind them.
			renderpanel.setOpaque(true);
		}

		return renderpanel;	
 	}

	/**
	 * Stays true from any edit until resetChangedFlag is called.
	 */
	public boolean isConfigurationChanged() {
		return ischanged;
	}
	
	public void resetChangedFlag() {
		ischanged = false;
	}
}
