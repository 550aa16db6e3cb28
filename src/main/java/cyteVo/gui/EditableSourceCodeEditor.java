/*
 * A source-code editor adds a SourceTypeSelector for marking an exercise element editable,
 * constant or invisible, and serializes the element to JSON with that choice. Its four
 * constructors start from an exercise element, from an empty new element, from a copy of another
 * editor with a headline, or from a TwoViewEditor; the selector appears in the layout only when
 * the editor is modifiable, and always for an empty new element. Actions from the selector are
 * re-fired with this editor as their source. getElementType reads the selector when one exists,
 * otherwise the type fixed at construction.
 */
package cyteVo.gui;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.UndoableEditListener;

import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.gui.SourceCodeEditor;
import galdeNor.net.ExerciseElement;

/** shows source code and allows editing depending on the modifyable flag */
public class EditableSourceCodeEditor extends SourceCodeEditor implements EditableEditorInterface, ActionListener {
	private SourceTypeSelector typecontrol;
	private boolean modifyable;
	private int type; // 0 = editable, 1 = read-only, 2 = invisible
	
	/** constructor, optionally prevents editing; notifies listeners for undo */
	public EditableSourceCodeEditor(UndoableEditListener undo, ExerciseElement e, boolean modifyable) {
		super(modifyable, undo, e.getIdentifier(), e.getBody(), e.getSyntaxHighlighting(), null);
		// Visible and editable gives EDITABLE_SOURCE, visible but not editable gives
		// CONSTANT_SOURCE, and any invisible element is INVISIBLE_SOURCE whatever its editability.
		if (e.isVisible()) { if (e.isEditable()) {type = SourceTypeSelector.EDITABLE_SOURCE; } else {type = SourceTypeSelector.CONSTANT_SOURCE; } }
		else { type = SourceTypeSelector.INVISIBLE_SOURCE; }
		this.modifyable = modifyable;
		// Without modifyable no selector is created, so the type stays as derived from the
		// element.
		if (modifyable) { 
			typecontrol = new SourceTypeSelector(true,true); typecontrol.setElementType(type);
			// Puts the selector in grid cell 0,0, one cell wide and stretched horizontally.
			GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,100.0,5.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0);
			gbl.setConstraints(typecontrol,gbc); add(typecontrol); typecontrol.addActionListener(this); 
		}
	}

	public EditableSourceCodeEditor(UndoableEditListener undo, int type, String identifier, String syntax) { /** constructor for a new empty element of the given type */
		super(true, undo, identifier, "", syntax, null);
		modifyable = true;
		typecontrol = new SourceTypeSelector(true,true); typecontrol.setElementType(type);
		GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,100.0,5.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0);
		gbl.setConstraints(typecontrol,gbc); add(typecontrol); typecontrol.addActionListener(this);		
	}
	
	/** constructor copying another editor, shown with a headline */
	protected EditableSourceCodeEditor(UndoableEditListener undo, EditableSourceCodeEditor org, String headline) {
		super(org.modifyable, undo, org.getIdentifier(), org.getText(),org.getSyntax(), headline);
		modifyable = org.isModifyable();
		// The selector is created even when it is not added to the layout, so getElementType still
		// reports the copied type.
		typecontrol = new SourceTypeSelector(true,false); typecontrol.setElementType(org.getElementType());
		if (modifyable) {
			GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,100.0,5.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0);
			gbl.setConstraints(typecontrol,gbc); add(typecontrol); typecontrol.addActionListener(this);
		}
	}
	
	/** constructor as conversion from TwoViewEditor to EditableSourceCodeEditor */
	public EditableSourceCodeEditor(UndoableEditListener undo, TwoViewEditor org) {
		super(org.isModifyable(),undo, org.getIdentifier(), org.getText(),org.getSyntax(), null);
		modifyable = org.isModifyable();
		// As in the copy constructor, the selector always holds the converted type, though it is
		// shown only when modifiable.
		typecontrol = new SourceTypeSelector(true,true); typecontrol.setElementType(org.getElementType());
		if (modifyable) {
			GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,100.0,5.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0);
			gbl.setConstraints(typecontrol,gbc); add(typecontrol); typecontrol.addActionListener(this);
		}
	}

	public void setEnabled(boolean onoff) { super.setEnabled(onoff); if (typecontrol != null) { typecontrol.setEnabled(onoff); } }
	public void setCursor(Cursor c) { super.setCursor(c); if (typecontrol != null) {typecontrol.setCursor(c);} }
	/**
	 * Keeps the event ID and command but makes this editor the source, so listeners see the editor
	 * rather than its selector.
	 */
	public void actionPerformed(ActionEvent ev) { super.triggerActionEvent(new ActionEvent(this, ev.getID(), ev.getActionCommand())); }
	/**
	 * Depends only on the selected type, not on the modifyable flag.
	 */
	public boolean isEditable() { // canonical method returning whether component is editable
		int objtype = getElementType();
		return (objtype == SourceTypeSelector.EDITABLE_SOURCE);
	}
	public boolean isModifyable() { return modifyable; }
	public int getElementType() {
		// Refreshes the cached type so it matches the selector's latest choice.
		if (typecontrol != null) { type = typecontrol.getElementType(); }
		return type;
	}
	/**
	 * emphasis is "High" and modifiable is true only for EDITABLE_SOURCE. group is written only
	 * when it is non-null and the language selector supports several translation units, and the
	 * syntax comes from the language selector, not from this editor. The value always ends in a
	 * newline: "x=1" becomes "x=1\n", while "x=1\n" stays as it is.
	 */
	public JSONObject toJSONObject(LanguageSelector lang, String group) throws JSONException {
		String value = getText();
		JSONObject jo = new JSONObject();
		int objtype = getElementType();
		jo.put("MIMEtype","text/plain"); // default value
		jo.put("emphasis", (objtype==SourceTypeSelector.EDITABLE_SOURCE)?"High":"Low");
		jo.put("identifier", getIdentifier());
		jo.put("modifiable", (objtype==SourceTypeSelector.EDITABLE_SOURCE));
		if (group != null && lang.supportsMultipleTranslationUnits()) { jo.put("group",group); }
		String syntax = lang.getSyntaxHighlighting(); if (syntax != null) { jo.put("syntaxHighlighting", syntax); }
		jo.put("visible", objtype != SourceTypeSelector.INVISIBLE_SOURCE);
		if (value.endsWith("\n") == false) { value += "\n"; }
		jo.put("value", value);
		return jo;
	}
}
