package galdeNor.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import galdeNor.ViPUndoManager;
import galdeNor.locale.Locale;
import galdeNor.net.ExerciseElement;
import galdeNor.net.TranslationUnit;

/**
 * The source pane of an exercise: one tab per translation unit, each tab a VerticalMultiSplit of
 * editors. The list editors is the one record of the units and their order; the tabs are rebuilt
 * from it.
 */
public class UnitTabPane extends JPanel implements Iterable<VerticalMultiSplit> {

	protected ArrayList<VerticalMultiSplit> editors = new ArrayList<VerticalMultiSplit>();
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private ViPUndoManager undo;
	private JTabbedPane tabs;
	private VerticalMultiSplit active = null;
	private JPopupMenu treemenu = null;
	private boolean rebuilding = false;
	private Locale locale = new Locale();

	/**
	 * Listens to the tabs: selections, the popup trigger and the editing of a tab title. It is a
	 * separate class so that subclasses may be listeners themselves.
	 */
	private class TabListener extends MouseAdapter
			implements ChangeListener, ActionListener, FocusListener {
		private JTextField title;
		private VerticalMultiSplit titled;

		// the user's tab switches go through the overridable setActiveUnit
		public void stateChanged(ChangeEvent ce) {
			Component c = tabs.getSelectedComponent();
			if (!rebuilding && c instanceof VerticalMultiSplit && c != active) {
				setActiveUnit((VerticalMultiSplit) c);
			}
		}

		public void mousePressed(MouseEvent e) {
			mouseReleased(e);
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger() && treemenu != null) {
				int idx = tabs.indexAtLocation(e.getX(), e.getY());
				treemenu.setInvoker(idx >= 0 ? tabs.getComponentAt(idx) : null);
				treemenu.show(tabs, e.getX(), e.getY());
			}
		}

		// units can be renamed by the user while the pane offers its popup menu
		public void mouseClicked(MouseEvent e) {
			int idx = tabs.indexAtLocation(e.getX(), e.getY());
			if (e.getClickCount() == 2 && treemenu != null && idx >= 0) {
				titled = (VerticalMultiSplit) tabs.getComponentAt(idx);
				title = new JTextField(titled.getName(), 10);
				title.addActionListener(this);
				title.addFocusListener(this);
				tabs.setTabComponentAt(idx, title);
				title.requestFocusInWindow();
			}
		}

		public void actionPerformed(ActionEvent ae) {
			if (ae.getSource() == title) {
				title = null;
				titled.setName(((JTextField) ae.getSource()).getText());
				triggerChangeEvent(new ChangeEvent(titled));
				showTabs();
			}
		}

		public void focusGained(FocusEvent fe) {
		}

		public void focusLost(FocusEvent fe) {
			actionPerformed(new ActionEvent(fe.getSource(), 0, null));
		}
	}

	public UnitTabPane(ViPUndoManager undolistener) {
		TabListener tl = new TabListener();
		undo = undolistener;
		tabs = new JTabbedPane();
		tabs.addChangeListener(tl);
		tabs.addMouseListener(tl);
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	/**
	 * Adds one editor per text element of the unit to the tab of that name, which is created for
	 * the first text element. Hidden elements are kept, but not shown. Call rethinkContent
	 * afterwards.
	 */
	public void addUnit(TranslationUnit unit) {
		synchronized (editors) {
			VerticalMultiSplit vms = findEditorByName(unit.getName());
			for (ExerciseElement e : unit) {
				if (e.isText()) {
					if (vms == null) {
						vms = new VerticalMultiSplit(undo, unit.getName());
						editors.add(vms);
					}
					SourceCodeEditor sce = new SourceCodeEditor(e.isEditable(), undo,
							e.getIdentifier(), e.getBody(), e.getSyntaxHighlighting(), null);
					sce.setVisible(e.isVisible());
					vms.add(sce);
				}
			}
			if (vms != null) {
				setActiveUnit(vms);
			}
		}
	}

	/**
	 * Inserts the unit at position (appends it for a position out of range) and shows it at once.
	 */
	protected void addUnit(int position, String name, VerticalMultiSplit vms) {
		synchronized (editors) {
			if (position < 0 || position > editors.size()) {
				position = editors.size();
			}
			vms.setName(name);
			editors.add(position, vms);
			showTabs();
		}
	}

	@Override
	public void removeAll() {
		synchronized (editors) {
			editors.clear();
			active = null;
			showTabs();
		}
	}

	/**
	 * Rebuilds every unit and the tabs from editors.
	 */
	public void rethinkContent() {
		synchronized (editors) {
			for (VerticalMultiSplit vms : editors) {
				vms.rethinkContent();
			}
			showTabs();
		}
		validate();
	}

	// One tab per unit in list order. Units without a name are shown under the default name,
	// numbered if there are several of them, as FileOperations counts them; the units keep no name.
	private void showTabs() {
		synchronized (editors) {
			int unnamed = 0;
			int cnt = 1;
			for (VerticalMultiSplit vms : editors) {
				if (vms.getName() == null || "".equals(vms.getName())) {
					unnamed++;
				}
			}
			rebuilding = true;
			tabs.removeAll();
			for (VerticalMultiSplit vms : editors) {
				String title = vms.getName();
				if (title == null || "".equals(title)) {
					title = (unnamed > 1)
							? locale.___2("UnitTabPane.default_numbered_unit_name", "" + cnt++)
							: locale.__("UnitTabPane.default_unit_name");
				}
				tabs.addTab(title, vms);
			}
			if (active != null && editors.contains(active)) {
				tabs.setSelectedComponent(active);
			}
			rebuilding = false;
		}
		tabs.validate();
	}

	public void enableLineNumbering(boolean onoff) {
		synchronized (editors) {
			for (VerticalMultiSplit vms : editors) {
				vms.enableLineNumbering(onoff);
			}
		}
	}

	/**
	 * Selects the unit, now if it is shown, else when the tabs are next rebuilt.
	 */
	public void setActiveUnit(VerticalMultiSplit vms) {
		active = vms;
		if (vms != null && tabs.indexOfComponent(vms) >= 0) {
			tabs.setSelectedComponent(vms);
		}
	}

	public VerticalMultiSplit getActiveUnit() {
		return active;
	}

	protected int getActiveIndex() {
		return editors.indexOf(active);
	}

	public VerticalMultiSplit getUnitByIndex(int index) {
		synchronized (editors) {
			if (index >= 0 && index < editors.size()) {
				return editors.get(index);
			}
			return null;
		}
	}

	protected int indexOf(VerticalMultiSplit vms) {
		return editors.indexOf(vms);
	}

	protected int elements() {
		return editors.size();
	}

	/**
	 * Returns the unit of that name, or null.
	 */
	protected VerticalMultiSplit findEditorByName(String name) {
		synchronized (editors) {
			for (VerticalMultiSplit vms : editors) {
				if (name == null ? vms.getName() == null : name.equals(vms.getName())) {
					return vms;
				}
			}
			return null;
		}
	}

	/**
	 * Removes the unit; if it was the active one, its neighbour becomes active.
	 */
	protected void removeUnit(VerticalMultiSplit vms) {
		synchronized (editors) {
			int idx = editors.indexOf(vms);
			if (editors.remove(vms) && vms == active) {
				active = null;
				setActiveUnit(getUnitByIndex(Math.min(idx, editors.size() - 1)));
			}
			rethinkContent();
		}
	}

	/**
	 * Renames the unit without telling the change listeners.
	 */
	protected void renameUnitInternally(VerticalMultiSplit vms, String name) {
		vms.setName(name);
		showTabs();
	}

	/**
	 * The menu pops up over the tabs with the unit under the mouse, or null, as its invoker.
	 */
	protected void addTreePopupMenu(JPopupMenu menu) {
		treemenu = menu;
	}

	protected void removeTreePopupMenu() {
		treemenu = null;
	}

	/**
	 * The listeners learn of units the user renamed; the source of the event is the unit.
	 */
	protected void addChangeListener(ChangeListener cl) {
		synchronized (listeners) {
			listeners.add(cl);
		}
	}

	private void triggerChangeEvent(ChangeEvent ce) {
		ArrayList<ChangeListener> all;
		synchronized (listeners) {
			all = (ArrayList<ChangeListener>) listeners.clone();
		}
		for (ChangeListener cl : all) {
			cl.stateChanged(ce);
		}
	}

	public void cut() {
		if (getActiveUnit() != null) {
			getActiveUnit().cut();
		}
	}

	public void copy() {
		if (getActiveUnit() != null) {
			getActiveUnit().copy();
		}
	}

	public void paste() {
		if (getActiveUnit() != null) {
			getActiveUnit().paste();
		}
	}

	/**
	 * Shows the unit that holds the element and moves there to the 0-based line and column.
	 */
	public void gotoLine(String element, int line, int column) {
		synchronized (editors) {
			for (VerticalMultiSplit vms : editors) {
				if (vms.findEditorByIdentifier(element) != null) {
					setActiveUnit(vms);
					vms.gotoLine(element, line, column);
					return;
				}
			}
		}
	}

	public Iterator<VerticalMultiSplit> iterator() {
		return editors.iterator();
	}

	@Override
	public void setEnabled(boolean onoff) {
		super.setEnabled(onoff);
		tabs.setEnabled(onoff);
		synchronized (editors) {
			for (VerticalMultiSplit vms : editors) {
				vms.setEnabled(onoff);
			}
		}
	}

	@Override
	public void setCursor(Cursor c) {
		super.setCursor(c);
		tabs.setCursor(c);
		synchronized (editors) {
			for (VerticalMultiSplit vms : editors) {
				vms.setCursor(c);
			}
		}
	}
}
