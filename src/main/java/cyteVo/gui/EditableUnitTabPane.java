/*
 * Keeps a list of tab views (`VerticalMultiSplit`) filled with editors, shared by every method and
 * guarded by synchronizing on `editors`. In edit mode, each tab gets `SourceTypeSelector`
 * components: one at the start, plus one after each batch of added editors. The `TabPopupMenu`
 * exists only after `enableControlPane` finds multi-unit support. While it is absent, new tabs
 * keep their default type and syntax and popup commands are ignored. `hasChanged` records
 * structural edits such as inserted, removed or retyped tabs, which the per-tab change flags do
 * not see. Editors can be swapped in place with `TwoViewEditor`, and the switcher's visibility
 * follows whether the active tab holds one.
 */
package cyteVo.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.json.JSONException;

import galdeNor.ViPUndoManager;
import galdeNor.gui.EditorInterface;
import galdeNor.gui.UnitTabPane;
import galdeNor.gui.VerticalMultiSplit;
import galdeNor.net.ExerciseElement;
import galdeNor.net.TranslationUnit;

import cyteVo.locale.Locale;
import cyteVo.net.ModifiedCodeElement;
import cyteVo.net.NewEvaluator;
import cyteVo.net.NewSolution;
import cyteVo.wizards.LanguageWizard;

/**
 * Tab pane whose tabs can be added, removed, renamed and split into exercise/evaluation views. Tab
 * types used here are VerticalMultiSplit.SOURCE, HEADER and DATA, as the checks in
 * LanguageSelector.fixTabType show. Popup commands and tab changes are passed on to this pane's
 * own listeners, with the tab index as the event id.
 */
public class EditableUnitTabPane extends UnitTabPane implements ActionListener, ChangeListener {

	/**
	 * Null until `enableControlPane` enables multi-unit mode, and reset to null when it is left.
	 * Whether this is null decides if tab types, popup syntax and remove enabling are applied.
	 */
	private TabPopupMenu control;
	/**
	 * Remembered so that editors created later (inserted tabs, split or merged views) get the same
	 * line-numbering setting.
	 */
	private boolean haveLineNumbers = true; 
	private ActionListener editorlistener;
	/**
	 * Set only by structural changes. Cleared only by `resetChangedFlag`.
	 */
	private boolean hasChanged = false;
	/**
	 * When false, no `SourceTypeSelector` is added and new editors are created with this flag, so
	 * tabs cannot be retyped from inside.
	 */
	private boolean modifyable;
	/**
	 * Stored by `enableControlPane` and returned by `getCurrentSyntaxHighlighting` while no popup
	 * exists.
	 */
	private String syntax = null;
	private int ttype = VerticalMultiSplit.SOURCE;
	/**
	 * May be null. Then `addEvaluator` splits nothing and visibility is never updated.
	 */
	private SolutionSwitcher switcher;
	private ViPUndoManager undo;
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
	
	private Locale locale = new Locale();
	
	/**
	 * Registers itself with the superclass's change events so `stateChanged` can report renames.
	 */
	public EditableUnitTabPane(SolutionSwitcher sw, ViPUndoManager undolistener, ActionListener listener, boolean readwrite) {
		super(undolistener);
		super.addChangeListener(this);
		editorlistener = listener;
		modifyable = readwrite;
		switcher = sw;
		undo = undolistener;
	}
	
	
	/**
	 * Reuses the tab with the unit's name if one exists, else appends a new one. Only text
	 * elements become editors; other elements are skipped.
	 */
	@Override
	public void addUnit(TranslationUnit unit) {
		
		synchronized (this.editors) {
			String name = unit.getName();
			VerticalMultiSplit source = null;
			SourceTypeSelector nt = null;
			boolean hasElements = false;
			
			source = this.findEditorByName(name);
			if (source==null) {
				source = new VerticalMultiSplit(undo, name);
				this.editors.add(source);
			}
			
			// A reused tab already has its leading selector.
			if (modifyable) {
				if (source.isEmpty()) {
					nt = new SourceTypeSelector(false, false);
					source.add(nt);
					nt.addActionListener(editorlistener);
				}
				source.setTabType(unit.getTabType());
			}
			
			if (control!=null) {
				// Remove stays disabled while only one tab exists, so the menu can never delete
				// the last tab.
				control.enableRemove((editors.size()>1));
			}
			
			for (ExerciseElement e: unit) {
				if (e.isText()) {
					EditableSourceCodeEditor esce = new EditableSourceCodeEditor(undo, e, modifyable);
					source.add(esce);
					esce.addActionListener(editorlistener);
					hasElements = true;
				}
			}
			// Syntax is only set when the unit added at least one editor. Data tabs never get
			// highlighting.
			if (hasElements) {
				// The trailing selector follows the newly added editors, so a unit added twice to
				// one tab yields selector, editors, selector, editors, selector.
				if (modifyable) {
					nt = new SourceTypeSelector(false, false);
					source.add(nt);
					nt.addActionListener(editorlistener);
				}
				if (control!=null && unit.getTabType()!=VerticalMultiSplit.DATA) {
					source.setSyntax(control.getSyntax());
				} else {
					source.setSyntax(null);
				}
			}
			// Goes through the override, so the switcher is updated too.
			setActiveUnit(source);
		} // synch
	}

	/**
	 * add a new, empty tab
	 * 
	 * @param name
	 * @param tabtype
	 */
	public VerticalMultiSplit addUnit(String name, int tabtype) {

		// Unlike the other `addUnit`, this never checks for an existing name; `createUniqueName`
		// gives a name that is free.
		VerticalMultiSplit vms;
		synchronized (this.editors) {
			SourceTypeSelector nt = null;
			vms = new VerticalMultiSplit(undo, name);
			editors.add(vms);
			if (modifyable) {
				nt = new SourceTypeSelector(false, false);
				vms.add(nt);
				nt.addActionListener(editorlistener);
			}
			if (control!=null) {
				vms.setTabType(tabtype);
				if (tabtype!=VerticalMultiSplit.DATA) {
					vms.setSyntax(control.getSyntax());
				} else {
					vms.setSyntax(null);
				}
				control.enableRemove((editors.size()>1));
			}
			this.setActiveUnit(vms);
		}
		
		return vms;
	}
	


	/**
	 * With a wizard failure the defaults hold: single-unit, sources only, no syntax. Multi-unit
	 * mode then stays off.
	 */
	public void enableControlPane(LanguageSelector lang) {
		boolean onoff = false;
		boolean sources = true;
		boolean headers = false;
		boolean data = false;
		String syntax = null;
		int ttype = VerticalMultiSplit.SOURCE;
		
		try {
			LanguageWizard wizard = lang.getWizard();
			onoff = wizard.supportsMultipleTranslationUnits();
			sources = wizard.supportsSources();
			headers = wizard.supportsHeaders();
			data = wizard.supportsData();
			syntax = wizard.getSyntaxHighlighting();
			// The type falls back from source to header to data. For example, with no sources and
			// no headers, ttype becomes DATA.
			if (!sources) {
				ttype = VerticalMultiSplit.HEADER;
				if (!headers) {
					ttype = VerticalMultiSplit.DATA;
				}
			}
		} catch (JSONException je) {
		}
		
		if (onoff && modifyable) {
			// Each tab type is passed through `fixTabType` so that no tab keeps a type the new
			// language lacks.
			for (VerticalMultiSplit vmsx: editors) {
				int otype = vmsx.getTabType();
				int ftype = lang.fixTabType(otype);
				if (otype!=ftype) {
					hasChanged = true;
				}
				vmsx.setTabType(ftype);
			}
			
			if (control==null) {
				control = new TabPopupMenu(syntax, sources, headers, data);
				super.addTreePopupMenu(control);
				control.addActionListener(this);
			} else {
				control.defineLanguageFeatures(syntax, sources, headers, data);
			}
		} else {
			if (control!=null) {
				super.removeTreePopupMenu();
				control.removeActionListener(this);
				control = null;
				// One non-active tab is removed per pass and the scan restarts, so the list is
				// never iterated after it changes.
				while (editors.size()>1) {
					for (VerticalMultiSplit vmsx: editors) {
						if (vmsx != this.getActiveUnit()) {
							super.removeUnit(vmsx);
							hasChanged = true;
							break;
						}
					}
				}
			}
			VerticalMultiSplit vms = this.getActiveUnit();
			if (vms != null) {
				// The active tab moves to the type the language supports, which marks a change.
				if (ttype != vms.getTabType()) {
					hasChanged = true;
				}
				vms.setTabType(ttype);
				vms.setSyntax(syntax);
			}
		}
		
		// Saved after both branches so a later popup-less query still reports this language's
		// syntax.
		this.syntax = syntax;
		this.ttype = ttype;
	}
	
	
	/**
	 * The list is copied under the lock and then called outside it. A listener can therefore add
	 * or remove listeners during dispatch without disturbing the loop.
	 */
	private void triggerActionEvent(ActionEvent ae) {
		ArrayList<ActionListener> l;
		synchronized (listeners) {
			l = (ArrayList<ActionListener>) listeners.clone();
		}
		for (ActionListener al: l) {
			al.actionPerformed(ae);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		String action = ae.getActionCommand();
		// Popup commands are ignored unless multi-unit mode is on.
		if (control !=null) {
			if ("remove".equals(action)) {
				if (ae.getSource() instanceof VerticalMultiSplit) {
					VerticalMultiSplit vms = (VerticalMultiSplit) ae.getSource();
					super.removeUnit(vms);
					hasChanged = true;
				}
			} else if ("source".equals(action) || "header".equals(action) || "data".equals(action)) {
				int index;
				if (ae.getSource() instanceof VerticalMultiSplit) {
					VerticalMultiSplit vms = (VerticalMultiSplit) ae.getSource();
					index = super.indexOf(vms);
					triggerActionEvent(new ActionEvent(this, index, action));
				} else {
					// A type command not coming from a tab carries `super.elements()` as id
					// instead of a tab index.
					index = super.elements();
					triggerActionEvent(new ActionEvent(this, index, action));
				}
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent ce) {
		Object src = ce.getSource();
		// Change events from other sources are dropped; a tab's own change is reported as a rename
		// of its index.
		if (src instanceof VerticalMultiSplit) {
			VerticalMultiSplit vms = (VerticalMultiSplit) src;
			triggerActionEvent(new ActionEvent(this, super.indexOf(vms), "rename"));
		}
	}

	
	/**
	 * Tries indices 0, 1, 2 and so on, formats each through the locale and fixes it for the
	 * language and type. It restarts the scan after each clash. For example, if names for 0 and 1
	 * are taken, the name for 2 is returned.
	 */
	public String createUniqueName(LanguageSelector lang, int tabtype) {
		int idx = 0;
		boolean found = false;
		String name;
		do {
			name = lang.fixUnitName(locale.___2("EditableUnitTabPane.default_unitname_n", ""+idx), tabtype);
			found = false;
			for (VerticalMultiSplit vms: this) {
				if (name.equals(vms.getName())) {
					found = true;
					idx++;
					break;
				}
			}
			
		} while (found);
		
		return name;
	}
	
	
	
	private String getCurrentName() {
		VerticalMultiSplit vms = this.getActiveUnit();
		if (vms!=null) {
			return vms.getName();
		}
		return null;
	}
	

	
	/**
	 * The popup's syntax wins while it exists, since it can differ from the last stored value.
	 */
	public String getCurrentSyntaxHighlighting() {
		if (control!=null) {
			return control.getSyntax();
		}
		return syntax;
	}
	
	
	/**
	 * insert a new tab at the given position, or activate the existing
	 * tab with this name
	 * 
	 * @param unitname
	 * @param tabtype
	 * @param position
	 */
	public VerticalMultiSplit insertNewTab(String unitname, int tabtype, int position) {

		// An existing name only activates that tab and leaves `hasChanged` untouched.
		synchronized (this.editors) {
			VerticalMultiSplit vms = findEditorByName(unitname);
			if (vms==null) {
				vms = new VerticalMultiSplit(undo, unitname);
				if (modifyable) {
					SourceTypeSelector nt = new SourceTypeSelector(false, false);
					vms.add(nt);
					nt.addActionListener(editorlistener);
				}
				vms.enableLineNumbering(haveLineNumbers);
				// The tab is placed at `position` rather than appended, unlike the `addUnit`
				// methods.
				super.addUnit(position, unitname, vms);
				super.setActiveUnit(vms);
				vms.rethinkContent();
				if (control!=null) {
					vms.setTabType(tabtype);
					if (tabtype!=VerticalMultiSplit.DATA) {
						vms.setSyntax(control.getSyntax());
					} else {
						vms.setSyntax(null);
					}
					control.enableRemove((editors.size()>1));
				}
				hasChanged = true;
			} else {
				super.setActiveUnit(vms);
			}
			// Needed because `super.setActiveUnit` above bypasses the override that would update
			// the switcher.
			validateSwitcher();
			return vms;
		}
	}
	
	
	/**
	 * rename the currently active tab
	 * 
	 * @param newname
	 * @throws DuplicateUnitException
	 */
	public void renameCurrentTab(String newname) throws DuplicateUnitException {
		// A name held by the active tab itself is allowed, so renaming to the same name succeeds.
		// Without an active tab nothing happens.
		synchronized (this.editors) {
			VerticalMultiSplit other = super.findEditorByName(newname);
			VerticalMultiSplit active = super.getActiveUnit();
			if (active!=null) {
				if (other==null || other==active) {
					super.renameUnitInternally(active, newname);
				} else {
					throw new DuplicateUnitException();
				}
			}
		}
	}
	
	
	/**
	 * renames the given unit
	 * 
	 * @param index
	 * @param newname
	 * @throws DuplicateUnitException
	 */
	public void renameUnit(int index, String newname) throws DuplicateUnitException {
		// When no tab is found for the index, nothing is renamed and nothing is thrown.
		synchronized (this.editors) {
			VerticalMultiSplit other = super.findEditorByName(newname);
			VerticalMultiSplit mine = super.getUnitByIndex(index);
			if (mine!=null) {
				if (other==null || other==mine) {
					super.renameUnitInternally(mine, newname);
				} else {
					throw new DuplicateUnitException();
				}
			}
		}
	}
		
		
	/**
	 * renames the given unit
	 * 
	 * @param vms
	 * @param newname
	 * @throws DuplicateUnitException
	 */
	public void renameUnit(VerticalMultiSplit vms, String newname) throws DuplicateUnitException {
		synchronized (this.editors) {
			if (vms!=null) {
				VerticalMultiSplit other = super.findEditorByName(newname);
				if (other==null || other==vms) {
					super.renameUnitInternally(vms, newname);
				} else {
					throw new DuplicateUnitException();
				}
			}
		}
	}
		

	/**
	 * completely empty - no text editors 
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		// Only components implementing `EditorInterface` count. Tabs holding nothing else are
		// treated as empty.
		synchronized (this.editors) {
			for (VerticalMultiSplit vms: this.editors) {
				for (Iterator<Component> it = vms.iterator(); it.hasNext(); ) {
					Component c = it.next();
					if (c instanceof EditorInterface) {
						return false;
					}
				}
			}
		}
		return true;
	}
	


	@Override
	public void removeAll() {
		synchronized (this.editors) {
			// Selectors lose their listeners before removal, so discarded ones no longer reach
			// `editorlistener`.
			for (VerticalMultiSplit e: this.editors) {
				for (Component c: e) {
					if (c instanceof SourceTypeSelector) {
						((SourceTypeSelector) c).removeAllActionListeners();
					}
				}
			}
			super.removeAll();
			if (control!=null) {
				control.enableRemove(false);
			}
		}
	}


	/**
	 * checks whether in any source (header) the template has been changed and 
	 * whether the code has been modified
	 * 
	 * @return
	 */
	public boolean isTemplateChanged() {

		synchronized (this.editors) {
			// Structural changes are checked first; otherwise any tab whose template or text
			// changed makes this true.
			if (hasChanged) {
				return true;
			}

			for (VerticalMultiSplit e: this.editors) {
				
				if (e.isTemplateChanged() || e.isChanged()) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Clears the tab flags and the structural flag together, so `isTemplateChanged` becomes false
	 * until the next edit.
	 */
	public void resetChangedFlag() {
		synchronized (this.editors) {
			for (VerticalMultiSplit e: this.editors) {
				e.resetChangedFlag();
			}
			hasChanged = false;
		}
	}
	
	
	/**
	 * overwrite template elements with the elements from the solution 
	 * 
	 * @param nsol
	 */
	public void mergeWithSolution(NewSolution nsol) {
		
		synchronized (this.editors) {
			// Each solution element overwrites the matching editor in every tab; ids found in no
			// tab are ignored.
			for (ModifiedCodeElement mce: nsol) {
				String id = mce.getId();
			
				for(VerticalMultiSplit e: this.editors) {
					EditorInterface sce = e.findEditorByIdentifier(id);
					if (sce != null) {
						sce.setText(mce.getBody());
					}
				}
			}
		}
	}
	

	/**
	 * internally used method
	 * 
	 * @param vme
	 * @param org
	 * @param contents
	 * @return
	 */
	private boolean splitView(VerticalMultiSplit vme, EditableSourceCodeEditor org, String contents) {

		// Swaps `org` in place at the same index. The listener moves to the new editor so that
		// `editorlistener` is reached once. Returns false when `org` is not in this tab. The
		// caller must relayout.
		int idx = vme.indexOf(org);
		if (idx>=0) {
			TwoViewEditor tve = new TwoViewEditor(switcher, undo, org, contents, locale.__("EditableUnitTabPane.exercise"), locale.__("EditableUnitTabPane.evaluation"));
			vme.set(idx, tve);
			org.removeActionListener(editorlistener);
			tve.addActionListener(editorlistener);
			tve.enableLineNumbering(haveLineNumbers);
			return true;
		}
		return false;
	}
	

	
	/**
	 * replace the given editor by an exercise/evaluation two-view editor
	 * 
	 * @param org
	 * @param contents
	 */
	public void splitView(EditableSourceCodeEditor org, String contents) {

		synchronized (this.editors) {
			// Stops at the first tab that held `org`, then relayouts only that tab.
			for (VerticalMultiSplit vme : this.editors) {
				if (splitView(vme, org, contents)) {
					vme.rethinkContent();
					vme.validate();
					break;
				}
			}
			this.validateSwitcher();
		}
	}
	

	/**
	 * Inverse of the private `splitView`: rebuilds a single editor from the two-view one at the
	 * same position and moves the listener across.
	 */
	private boolean mergeView(VerticalMultiSplit vme, TwoViewEditor org) {

		int idx = vme.indexOf(org);
		if (idx>=0) {
			EditableSourceCodeEditor sce = new EditableSourceCodeEditor(undo, org);
			vme.set(idx, sce);
			org.removeActionListener(editorlistener);
			sce.addActionListener(editorlistener);
			sce.enableLineNumbering(haveLineNumbers);
			return true;
		}
		return false;
	}
	

	
	/**
	 * replace the given two-view editor by a single editor
	 * 
	 * @param org
	 */
	public void mergeView(TwoViewEditor org) {

		synchronized (this.editors) {
			for (VerticalMultiSplit vms: this.editors) {
				if (mergeView(vms, org)) {
					vms.rethinkContent();
					vms.validate();
					break;
				}
			}
			this.validateSwitcher();
		}
	}
	
	
    /**
     * adds content which gets evaluated as it is, but can also be changed in the
     * source window
     * 
     * @param nev
     */
    public void addEvaluator(NewEvaluator nev) {
		
    	synchronized (this.editors) {
    		
    		if (switcher!=null) {
    			
    			// Every evaluator element splits each matching plain editor, in every tab, into
    			// exercise and evaluation views.
    			for (ModifiedCodeElement mce: nev) {
    				String id = mce.getId();

    				for (VerticalMultiSplit e: this.editors) {
    					EditorInterface sce = e.findEditorByIdentifier(id);

    					if (sce instanceof EditableSourceCodeEditor) {
    						EditableSourceCodeEditor org = (EditableSourceCodeEditor) sce;
    						if (splitView(e, org, mce.getBody())) {
    							e.rethinkContent();
    							e.validate();
    						}
    					}
    				}
    			}
    		}
    		this.validateSwitcher();
    	}
    }
    
    
    
	/**
	 * Every activation through this override also updates the switcher's visibility.
	 */
	@Override
	public void setActiveUnit(VerticalMultiSplit vms) {
		super.setActiveUnit(vms);
		this.validateSwitcher();
	}
	

	/**
	 * Shows the switcher only when the active tab holds a `TwoViewEditor`. With no active tab, its
	 * visibility is left as it was.
	 */
	private void validateSwitcher() {
		if (switcher!=null) {
			boolean activate = false;
			VerticalMultiSplit vms = this.getActiveUnit();
			if (vms!=null) {
				for (Component c: vms) {
					if (c instanceof TwoViewEditor) {
						activate = true;
						break;
					}
				}
				switcher.setVisible(activate);
			}
		}
	}

	
	/**
	 * sets the syntax, but takes data tabs into account 
	 * 
	 * @param syntax
	 */
	public void setSyntax(String syntax) {
		
		synchronized (this.editors) {
			for (VerticalMultiSplit e: editors) {
				// Data tabs are forced to null, whatever syntax is passed.
				if (e.getTabType()!=VerticalMultiSplit.DATA) {
					e.setSyntax(syntax);
				} else {
					e.setSyntax(null);
				}
			}
		}
	}
	

	@Override
	public void rethinkContent() {
		// Refreshes remove enabling after content changes so it tracks the current tab count.
		super.rethinkContent();
		if (control!=null) {
			control.enableRemove(editors.size()>1);
		}
	}
	

	@Override 
	public void enableLineNumbering(boolean onoff) {
		// Stored before forwarding so later-created editors use the same setting.
		this.haveLineNumbers = onoff;
		super.enableLineNumbering(onoff);
	}
	

	public void addActionListener(ActionListener listener) {
		// Guarded by the same lock that `triggerActionEvent` uses to copy the list.
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeActionListener(ActionListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
}
