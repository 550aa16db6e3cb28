/*
 * Lists what every language plug-in provides. It has display names and a highlighting mode, and
 * JSON builders that turn the editor's tab pane into configuration, routing, element and property
 * maps. It also has a settings component with change tracking and action listeners, flags for
 * headers, sources, data and several translation units, and rules for tab names.
 */
package cyteVo.wizards;

import java.awt.Component;
import java.awt.event.ActionListener;

import org.json.JSONException;
import org.json.JSONObject;

import cyteVo.gui.EditableUnitTabPane;

public interface LanguageWizard {
	public String LanguageName();
	public String LocalizedLanguageName();
	public String getSyntaxHighlighting();
	public JSONObject buildConfig(final EditableUnitTabPane elements) throws JSONException;
	public JSONObject buildRouting() throws JSONException;
	public JSONObject buildElementMap(final EditableUnitTabPane elements) throws JSONException;
	public JSONObject buildPropertiesMap(final EditableUnitTabPane elements) throws JSONException;
	public Component buildGUI();
	public void setConfig(final JSONObject config);
	public boolean isConfigurationChanged();
	public void resetChangedFlag();
	public void addActionListener(final ActionListener al);
	public void removeActionListener(final ActionListener al);
	public boolean supportsMultipleTranslationUnits();
	public String fixTabName(final String name,final boolean isHeader);
	public boolean guessIfHeader(final String name) throws JSONException;
	public boolean supportsHeaders();
	public boolean supportsData();
	public boolean supportsSources();
}
