package cyteVo.gui;

import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.gui.EditorInterface;

/** interface for all editors allowing teachers to edit an exercise component. */
public interface EditableEditorInterface extends EditorInterface {
	/**
	 * Serialises the element. Group may be null, in which case no group is written.
	 */
	public JSONObject toJSONObject(LanguageSelector lang, String group) throws JSONException;
	public boolean isModifyable();
	/**
	 * 0 is editable, 1 is read-only and 2 is invisible.
	 */
	public int getElementType();
	public String getSyntax();
}
