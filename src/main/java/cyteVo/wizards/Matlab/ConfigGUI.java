/*
 * Builds a Swing panel for choosing which MATLAB functions are allowed and for setting a maximum
 * running time. Two sorted list models back the screen: allowed holds the chosen name strings, and
 * known holds the name-and-description rows from MatLabFunctionList that are not chosen. Button
 * events move entries between them through addToList, which keeps both lists sorted. Both lists
 * start empty, so setAllowedFunctions must be called to fill them. Edits set a changed flag that
 * callers read and clear, and the OK button passes a "CloseWizard" action event to registered
 * listeners.
 */
package cyteVo.wizards.Matlab;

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
 * a configuration panel for setting up access to MATLAB,
 * can be used as embedded GUI component or as wizard dialog
 */
public class ConfigGUI extends JPanel implements ActionListener,
		ListCellRenderer {
	
	/**
	 * Every visible text is looked up by key through __.
	 */
	private Locale locale = new Locale();

	/**
	 * Passed to NumericField as its start value, and restored by the reset button; MIN and MAX (10
	 * and 300) are passed as the field's bounds.
	 */
	private static int DEFAULT_RUNNING_TIME = 20; // in seconds

	private static int MAX_RUNNING_TIME = 300; // in seconds

	private static int MIN_RUNNING_TIME = 10; // in seconds

	/*
	 * The GUI Panel: The Panel shows 2 lists showing all available functions
	 * and functions allowed for building APPLETs. These functions are
	 * displayed along with a short description of their function.
	 * 
	 * Items can be added and removed from the list of allowed functions
	 * by clicking buttons. Each function can be searched by entering
	 * the first letters in the corresponding search field.
	 */
	
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();

	/**
	 * Holds plain name strings in case-insensitive order kept by addToList; allowedCalls returns
	 * them in this order.
	 */
	private DefaultListModel allowed; // list of allowed functions

	private JList allowedList;

	/**
	 * Holds String[] rows from MatLabFunctionList.matFunctions, with the name at index 0 and the
	 * description at index 1 shown by the renderer; setAllowedFunctions fills it only with names
	 * that are not in allowed.
	 */
	private DefaultListModel known; // list of known functions

	private JList knownCmds;

	/**
	 * Its value is read by getRunningTime, and its action events only mark the configuration
	 * changed.
	 */
	private NumericField runningtime;

	/**
	 * One panel reused to paint every row of the known list; it is built on first use by the
	 * renderer.
	 */
	private JPanel renderpanel;

	private JPanel timepanel;

	private JLabel function;

	private JLabel description;

	private JButton add;

	private JButton remove;

	private JButton removeall;

	private SearchTextField allsearch;

	private SearchTextField allowedsearch;

	private JButton reset;

	private JButton ok;

	/**
	 * Set by every edit made through the panel or setRunningTime, and cleared only by
	 * resetChangedFlag.
	 */
	private boolean ischanged;

	/**
	 * builds the panel for entering the maximum running time
	 * 
	 * @return the time panel
	 */
	private JPanel createTimePanel() {
		// Constraints are stored in gbl before the layout is installed at the end; the weights 25,
		// 50 and 50 split spare width between the label, the field and the unit label.
		GridBagLayout gbl = new GridBagLayout();
		timepanel = new JPanel();

		JLabel label = new JLabel(locale.__("MatlabGUI.runningtime"));
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 25.0,
				100.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(label, gbc);
		timepanel.add(label);

		runningtime = new NumericField(DEFAULT_RUNNING_TIME,
				MIN_RUNNING_TIME, MAX_RUNNING_TIME);
		gbc = new GridBagConstraints(1, 0, 1, 1, 50.0, 100.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		// Pressing Enter in the field reaches actionPerformed, which only sets the changed flag.
		runningtime.addActionListener(this);
		gbl.setConstraints(runningtime, gbc);
		timepanel.add(runningtime);

		label = new JLabel(locale.__("MatlabGUI.seconds"));
		gbc = new GridBagConstraints(2, 0, 1, 1, 50.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(label, gbc);
		timepanel.add(label);

		timepanel.setLayout(gbl);

		timepanel.setBorder(BorderFactory.createTitledBorder(locale.__("MatlabGUI.time_title")));

		return timepanel;
	}

	/**
	 * constructs the panel with all contents
	 */
	public ConfigGUI() {

		// Grid plan: column 0 holds the full list and column 2 the allowed list, each spanning
		// rows 1 to 4, with the three buttons between them in column 1, rows 2 to 4.
		GridBagLayout gbl = new GridBagLayout();

		JLabel label = new JLabel(locale.__("MatLabGUI.full_list"));
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 100.0, 2.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(label, gbc);
		add(label);

		label = new JLabel(locale.__("MatLabGUI.allowed_list"));
		gbc = new GridBagConstraints(2, 0, 1, 1, 100.0, 2.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(label, gbc);
		add(label);

		known = new DefaultListModel();
		knownCmds = new JList(known);
		// Only the known list gets this renderer because its cells are String[] rows; the allowed
		// list draws its plain strings with the default renderer.
		knownCmds.setCellRenderer(this);
		gbc = new GridBagConstraints(0, 1, 1, 4, 100.0, 100.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0);
		JScrollPane js = new JScrollPane(knownCmds);
		gbl.setConstraints(js, gbc);
		add(js);

		allowed = new DefaultListModel();
		allowedList = new JList(allowed);
		gbc = new GridBagConstraints(2, 1, 1, 4, 100.0, 100.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0);
		js = new JScrollPane(allowedList);
		gbl.setConstraints(js, gbc);
		add(js);

		// buttons for adding/removing functions

		add = new JButton(locale.__("MatLabGUI.add"));
		gbc = new GridBagConstraints(1, 2, 1, 1, 50.0, 25.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(add, gbc);
		add.addActionListener(this);
		add(add);

		remove = new JButton(locale.__("MatLabGUI.remove"));
		gbc = new GridBagConstraints(1, 3, 1, 1, 50.0, 25.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(remove, gbc);
		remove.addActionListener(this);
		add(remove);

		
		removeall = new JButton(locale.__("MatLabGUI.remove_all"));
		gbc = new GridBagConstraints(1, 4, 1, 1, 50.0, 25.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(removeall, gbc);
		removeall.addActionListener(this);
		add(removeall);

		allsearch = new SearchTextField(locale.__("MatLabGUI.search"));
		gbc = new GridBagConstraints(0, 5, 1, 1, 50.0, 10.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(allsearch, gbc);
		allsearch.addActionListener(this);
		add(allsearch);

		allowedsearch = new SearchTextField(locale.__("MatLabGUI.search"));
		gbc = new GridBagConstraints(2, 5, 1, 1, 50.0, 10.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(allowedsearch, gbc);
		allowedsearch.addActionListener(this);
		add(allowedsearch);

		timepanel = createTimePanel();
		// The time panel spans all three columns in row 6, below the search fields.
		gbc = new GridBagConstraints(0, 6, 3, 1, 100.0, 10.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(timepanel, gbc);
		add(timepanel);

		reset = new JButton(locale.__("MatLabGUI.reset"));
		gbc = new GridBagConstraints(0, 7, 1, 1, 50.0, 10.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(reset, gbc);
		add(reset);
		reset.addActionListener(this);

		ok = new JButton(locale.__("MatLabGUI.ok"));
		gbc = new GridBagConstraints(2, 7, 1, 1, 50.0, 10.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(ok, gbc);
		add(ok);
		ok.addActionListener(this);

		// Installed last; each component's constraints were already stored in gbl by
		// setConstraints.
		setLayout(gbl);
	}

	

	/**
	 * @return the names of all allowed functions
	 */
	public String[] allowedCalls() {
		// Copies the names in list order, which is the sorted order kept by addToList; an empty
		// list gives an empty array.
		int len = allowed.getSize();
		String[] funcs = new String[len];
		for (int i = 0; i < len; i++)
			funcs[i] = (String) allowed.getElementAt(i);
		return funcs;
	}

	/**
	 * @param funcs the names of the functions to allow
	 */
	public void setAllowedFunctions(String[] funcs) {
		// Both lists are rebuilt from scratch: each given name goes to allowed even if
		// MatLabFunctionList lacks it, and each catalogue row whose name is not given goes to
		// known. Example: funcs {"sin"} with catalogue rows sin and cos gives allowed [sin] and
		// known [cos]. A repeated name is added once, because addToList skips equal strings.
		allowed.removeAllElements();
		known.removeAllElements();
		for (String item : funcs)
			addToList(allowed, item);
		for (String[] s : MatLabFunctionList.matFunctions) {
			boolean ispresent = false;
			// Name matching here is case-sensitive, so "SIN" given in funcs leaves the "sin" row
			// in known.
			for (String item : funcs) {
				if (item.equals(s[0])) {
					ispresent = true;

					break;
				}
			

			}
			if (!ispresent)
				addToList(known, s);

		}

	}

	public int getRunningTime() {
		return this.runningtime.get();
	}

	public void setRunningTime(int time) {
		// Marks the configuration changed even when the time is unchanged, so code that loads
		// stored values through here sees the flag set until resetChangedFlag is called.
		this.ischanged = true;
		this.runningtime.set(time);
	}

	private void buildItemRenderer() {
		GridBagLayout grid = new GridBagLayout();
		renderpanel = new JPanel();
		// The placeholder texts only fix the preferred height; the renderer replaces them for each
		// row.
		function = new JLabel("FUNCTION");
		// The label's preferred height is kept. The name and the description share one size
		// object, so the 300 set for the description widens the name too and keeps it readable.
		Dimension dim = function.getPreferredSize();
		dim.width = 20;
		function.setPreferredSize(dim);
		function.setMinimumSize(dim);
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 100.0,
				100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		grid.setConstraints(function, gbc);
		renderpanel.add(function);
		description = new JLabel("DESCRIPTION");
		dim.width = 300;
		description.setPreferredSize(dim);
		description.setMinimumSize(dim);
		gbc = new GridBagConstraints(1, 0, 1, 1, 100.0, 100.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		grid.setConstraints(description, gbc);
		renderpanel.add(description);
		renderpanel.setLayout(grid);
	}

	/**
	 * inserts new element sorted !
	 * 
	 * @param model
	 * @param newfunc
	 */
	private void addToList(DefaultListModel model, Object newfunc) {
		// Inserts before the first entry whose name compares greater ignoring case, or appends
		// when there is none; an entry equal to newfunc stops the scan without inserting. Strings
		// are equal by content, but String[] rows are equal only when they are the same array.
		// Example: with [abs, sin], adding "Cos" passes "abs", compares less than "sin" and lands
		// at index 1. Names that differ only in case are both kept, with the new one after the
		// old.
		int len = model.getSize();
		boolean found = false;
		for (int j = 0; j < len; j++) {
			Object s = model.get(j);

			if (s.equals(newfunc)) {
				found = true;
				break;
			}
			if (newfunc instanceof String) {
				String newstring = (String) newfunc;
				if (newstring.compareToIgnoreCase((String) s) < 0) {
					model.add(j, newfunc);
					found = true;
					break;
				}
			} else if (newfunc instanceof String[]) {
				String[] newstring = (String[]) newfunc;
				if (newstring[0].compareToIgnoreCase(((String[]) s)[0]) < 0) {
					model.add(j, newfunc);
					found = true;
					break;
				}
			}
		}
		if (!found)
			model.add(len, newfunc);
	}
	/**
	 * searches for a specific command beginning with given character sequence
	 * and focusses this list entry
	 * 
	 * @param list
	 * @param search
	 */
	private void searchInList(JList list,String search){
		// Takes the name from a String or from element 0 of a String[] row, and selects the first
		// name that starts with search, case-sensitive. An empty search string matches the first
		// entry. When no name matches, including on an empty list, it beeps instead.
		ListModel model=list.getModel();
		int size = model.getSize();
		for (int i=0;i<size;i++){
			String txt=null;
			Object o=model.getElementAt(i);
			if (o instanceof String)
				txt=(String)o;
			else if (o instanceof String[])
				txt=((String[])o)[0];
			if (txt!=null )
				if (txt.startsWith(search)){
					// The match replaces any earlier selection, and the list scrolls to show it.
					list.setSelectedIndex(i);
					list.ensureIndexIsVisible(i);
					return;
				}
		}
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * moves the selected known functions to the allowed list
	 * 
	 * @param values
	 */
	private void addToAllowed(Object[] values) {
		// The values are selected rows of the known list, so each one is a String[]; only its name
		// goes to allowed, and removeElement drops that same array from known.
		for (Object o : values) {
			String[] newfunc = (String[]) o;
			addToList(this.allowed, newfunc[0]);
			known.removeElement(newfunc);
		}
		this.ischanged = true;
	}

	/**
	 * moves the selected allowed functions back to the known list
	 * 
	 * @param values
	 */
	private void removeFromAllowed(Object[] values) {
		for (Object item : values) {
			String s = (String) item;
			// Each removed name goes back to known with every catalogue row that has that name; a
			// name not in MatLabFunctionList leaves both lists.
			allowed.removeElement(s);
			for (String[] f : MatLabFunctionList.matFunctions)
				if (f[0].equals(s))
					addToList(known, f);
		}
		this.ischanged = true;
	}

	/**
	 * Dispatches on the event source; for the search fields, the event's action command is used as
	 * the prefix to find.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == add) {
			this.addToAllowed(knownCmds.getSelectedValues());
			knownCmds.clearSelection();
			this.ischanged = true;
		} else if (ev.getSource() == remove) {
			this.removeFromAllowed(allowedList.getSelectedValues());
			allowedList.clearSelection();
			this.ischanged = true;
		} else if (ev.getSource() == removeall) {
			// An empty array puts every catalogue row back into known.
			this.setAllowedFunctions(new String[0]);
			this.ischanged = true;
		} else if (ev.getSource() == reset) {
			// Restores the default allowed set from MatLabFunctionList and the 20-second default
			// time.
			this
					.setAllowedFunctions(MatLabFunctionList.allowedFunctions);
			this.setRunningTime(ConfigGUI.DEFAULT_RUNNING_TIME);
			this.ischanged = true;
		} else if (ev.getSource() == ok) {
			// Changes no state here; it only notifies the listeners.
			triggerActionEvent();
		} else if (ev.getSource() == allsearch) {
			searchInList(knownCmds,ev.getActionCommand());
		} else if (ev.getSource() == allowedsearch) {
			searchInList(allowedList,ev.getActionCommand());
		}
		else if (ev.getSource() == runningtime){
			this.ischanged=true;
		}
			
		

	}
	private void triggerActionEvent() {
		// The source is this panel, with id 0 and command "CloseWizard"; listeners are called one
		// after another in the order they were added.
		ActionEvent ae=new ActionEvent(this, 0, "CloseWizard");
		for (ActionListener al:listeners){
			al.actionPerformed(ae);	
		}
		
	}

	public void addActionListener(ActionListener al){
		// Adding the same listener twice makes it receive each event twice.
		this.listeners.add(al);
	}
	
	public void removeActionListener(ActionListener al){
		// Removes only the first occurrence of a listener added more than once.
		this.listeners.remove(al);
	}
	
	/**
	 * Only rows of the known list come here, so the item is cast to String[] with the name at 0
	 * and the description at 1. One panel and its two labels are shared by all rows, so each call
	 * must set the texts and both colour sets. A null item returns the panel still showing the
	 * previous row.
	 */
	public Component getListCellRendererComponent(JList list, Object item,
			int index, boolean isSelected, boolean cellHasFocus) {
		String[] fd = (String[]) item;
		if (this.renderpanel == null)
			buildItemRenderer();
		if (fd != null) {
			this.function.setText(fd[0]);
			this.description.setText(fd[1]);
			if (isSelected) {
				this.renderpanel.setBackground(list.getSelectionBackground());
				this.renderpanel.setForeground(list.getSelectionForeground());
				this.function.setBackground(list.getSelectionBackground());
				this.function.setForeground(list.getSelectionForeground());
				this.description.setBackground(list.getSelectionBackground());
				this.description.setForeground(list.getSelectionForeground());
			} else {
				this.renderpanel.setBackground(list.getBackground());
				this.renderpanel.setForeground(list.getForeground());
				this.function.setBackground(list.getBackground());
				this.function.setForeground(list.getForeground());
				this.description.setBackground(list.getBackground());
				this.description.setForeground(list.getForeground());
			}
			// Opaque so that the panel's background colour is painted behind the labels.
			this.renderpanel.setOpaque(true);
		}
		return this.renderpanel;
	}

	/**
	 * @return if configuration was changed true
	 */
	public boolean isConfigurationChanged() {
		return ischanged;
	}

	public void resetChangedFlag() {
		// After this, isConfigurationChanged reports false until the next edit or setRunningTime
		// call.
		this.ischanged=false;
	}

}
