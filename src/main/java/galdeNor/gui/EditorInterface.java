package galdeNor.gui;

import java.awt.event.ActionListener;

/**
 * Defines the interface to editors. The methods are sufficient for interaction of the editor component
 * with resources (edit the text externally), for stored state support (encodes the editor document status)
 */
public interface EditorInterface
{	/** retrieve the name of the unit in the editor
	 * @return identifier matching the unit name
	 */
	public String getIdentifier();

	/** retrieve the current text of the editor
	 * @return editor text current
	 */
	public String getText();
	/**
	 * Replaces the whole editor text; the counterpart of getText when a resource edits the text
	 * externally.
	 */
	public void setText(String text);
	
	/** allows adding an action listener to the editor -- adds notifications of when to update
	 * @param al listener to add for receiving actions
	 */
	public void addActionListener(ActionListener al);
	/** removes an action listener from the editor
	 * @param al listener to remove from action reception
	 */
	public void removeActionListener(ActionListener al);
	
	/** indicates whether the document has been changed since last load
	 * @return changed status
	 */
	public boolean isDocumentChanged();
	/** resets the changed flag of the document
	 * 
	 */
	public void resetChangedFlag();
	
	/** sets the preferred lexical scanning system for this editor
	 * @param syntax string identifying the syntax system to be used
	 */
	public void setSyntax(String syntax);
	
	/**
	 * These three state queries are separate methods, and each implementation decides what it
	 * reports for each.
	 */
	public boolean isEditable();
	public boolean isVisible();
	public boolean isTextEditable();
	/**
	 * Turns the marginal line-number strip on or off; setFirstLine sets the number shown for the
	 * first line.
	 */
	public void enableLineNumbering(boolean state);
	
	/** sets the first line for line nunbering within the marginal strip of the editor
	 * @param first first line to be used for numbering
	 */
	public void setFirstLine(int first);
	/** returns the number of lines of this editor
	 * @return line count (absolute) within the document
	 */
	public int getLineCount();
	/** jumps within the editor to the specified line (if reachable)
	 * @param line line number to jump to
	 */
	public void gotoLine(int line);
	/** jumps within the editor to the specified line and column (if reachable)
	 * @param line line number to jump to
	 * @param column column within the line
	 */
	public void gotoLine(int line, int column);

	/** copies the selected text to the clipboard
	 */
	public void copy();
	/** cuts the selected text to the clipboard
	 */
	public void cut();
	/** inserts clipboard contents into the document (at cursor position)
	 */
	public void paste();
}
