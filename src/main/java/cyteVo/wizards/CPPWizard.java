/*
 * Builds and reads the C++ section of a task config and names C++ source tabs, delegating to the
 * static helpers of CWizard with g++ and the .cpp extension. Every method reaches the settings
 * through buildGUI, so buildConfig and setConfig share one lazily created ConfigGUI. The
 * properties map is the Java wizard's.
 */
package cyteVo.wizards;

import java.awt.event.ActionListener;

import org.json.JSONException;
import org.json.JSONObject;

import cyteVo.gui.EditableUnitTabPane;
import cyteVo.locale.Locale;
import cyteVo.wizards.CPP.ConfigGUI;

/**
 * Wizard for C++ tasks. It builds the layout of the C wizard with g++ under the "C++" key, and
 * without forbidden calls, which its ConfigGUI does not hold. Sources end in .cpp and headers
 * in .h.
 */
public class CPPWizard implements LanguageWizard {

	private Locale locale=new Locale();
	/**
	 * Stays null until the first buildGUI call, so it is read only through buildGUI.
	 */
	private ConfigGUI configgui;

	@Override
	public String LanguageName() {
		return "C++";
	}

	@Override
	public String LocalizedLanguageName() {
		return locale.__("LanguageSelector.C++");
	}

	@Override
	public String getSyntaxHighlighting() {
		return "C++";
	}

	@Override
	public JSONObject buildConfig(EditableUnitTabPane elements)
			throws JSONException {
		// The three buildGUI calls return the same ConfigGUI instance.
		JSONObject c=CWizard.compiledChain(elements, "g++", buildGUI().getCompilerFlags(),
				buildGUI().getLinkerFlags(), buildGUI().getRunningTime());
		// The chain keeps the Java layout's checking section, which is dropped here, so no
		// checking section is written.
		c.remove("checking");
		// setConfig reads the chain back from this same "C++" key.
		return new JSONObject().put("C++", c);
	}

	@Override
	public JSONObject buildRouting() throws JSONException {
		return null;
	}

	@Override
	public JSONObject buildElementMap(EditableUnitTabPane elements)
			throws JSONException {
		return null;
	}

	@Override
	public JSONObject buildPropertiesMap(EditableUnitTabPane elements)
			throws JSONException {
		return new JavaWizard().buildPropertiesMap(elements);
	}

	@Override
	public ConfigGUI buildGUI() {
		if (configgui == null)
			configgui= new ConfigGUI();
		return configgui;
	}

	/**
	 * Without a "C++" config, or for a section it lacks, the ConfigGUI gets the defaults of its
	 * reset button.
	 */
	@Override
	public void setConfig(JSONObject config) {
		// A null config or one without "C++" gives an empty object, so each opt call below falls
		// back to its default.
		JSONObject c=CWizard.section(config, "C++");
		buildGUI().setCompilerFlags(CWizard.section(c, "compiling").optString("flags", ConfigGUI.defaultcompilerflags));
		buildGUI().setLinkerFlags(CWizard.section(c, "linking").optString("flags", ConfigGUI.defaultlinkerflags));
		buildGUI().setRunningTime(CWizard.section(c, "running").optInt("timelimitInSeconds", ConfigGUI.DEFAULT_RUNNING_TIME));
	}

	@Override
	public void addActionListener(ActionListener al) {
			buildGUI().addActionListener(al);
	}
	
	@Override
	public void removeActionListener(ActionListener al) {
			buildGUI().removeActionListener(al);
	}
	
	@Override
	public boolean isConfigurationChanged()
	{
		return buildGUI().isConfigurationChanged();
	}
	
	public void resetChangedFlag()
	{
		buildGUI().resetChangedFlag();
	}

	@Override
	public boolean supportsMultipleTranslationUnits() {
		return true;
	}

	@Override
	public String fixTabName(String name, boolean header) {
		// For example, "main.txt" becomes "main.h" as a header and "main.cpp" as a source.
		return CWizard.fixTabName(name, header ? ".h" : ".cpp");
	}

	@Override
	public boolean guessIfHeader(String name) throws JSONException {
		// "a.h" gives true, "a.cpp" gives false, and "a.c" throws a JSONException.
		return CWizard.guessIfHeader(name, ".cpp");
	}

	@Override
	public boolean supportsHeaders() {
		return true;
	}

	@Override
	public boolean supportsData() {
		return true;
	}

	@Override
	public boolean supportsSources() {
		return true;
	}

}
