package cyteVo.wizards;

import java.awt.event.ActionListener;

import org.json.JSONException;
import org.json.JSONObject;

import cyteVo.gui.EditableUnitTabPane;
import cyteVo.locale.Locale;
import cyteVo.wizards.C.CFunctionList;
import cyteVo.wizards.C.ConfigGUI;

/**
 * Wizard for C tasks. Under "C" it writes the compiling, linking, running, checking and merging
 * sections, and it stops after the running phase. Sources end in .c and headers in .h.
 */
public class CWizard implements LanguageWizard {

	private Locale locale=new Locale();
	private ConfigGUI configgui;

	@Override
	public String LanguageName() {
		return "C";
	}

	@Override
	public String LocalizedLanguageName() {
		return locale.__("LanguageSelector.C");
	}

	@Override
	public String getSyntaxHighlighting() {
		return "C";
	}

	/**
	 * The units are laid out as for Java: one merge group per tab in tab order, the named source
	 * tabs compiled and the editable editors outside data tabs checked. gcc, the flags, the time
	 * limit and the forbidden calls, joined with single spaces, come from the ConfigGUI.
	 */
	@Override
	public JSONObject buildConfig(EditableUnitTabPane elements)
			throws JSONException {
		JSONObject c=compiledChain(elements, "gcc", buildGUI().getCompilerFlags(),
				buildGUI().getLinkerFlags(), buildGUI().getRunningTime());
		c.getJSONObject("checking").put("forbiddenCalls", String.join(" ", buildGUI().forbiddenCalls()));
		return new JSONObject().put("C", c);
	}

	/**
	 * The chain section shared with the C++ wizard: the Java layout of the units with the given
	 * compiler, flags and time limit, and a linking section.
	 */
	static JSONObject compiledChain(EditableUnitTabPane elements, String compiler, String flags,
			String linkerflags, int time) throws JSONException {
		JSONObject c=new JavaWizard().buildConfig(elements).getJSONObject("Java");
		c.getJSONObject("compiling").put("compiler", compiler).put("flags", flags);
		c.put("linking", new JSONObject().put("flags", linkerflags));
		c.getJSONObject("running").put("timelimitInSeconds", time);
		return c;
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
	 * Without a "C" config, or for a section it lacks, the ConfigGUI gets its defaults. The
	 * forbidden calls then come from CFunctionList, since the ConfigGUI starts with empty lists.
	 */
	@Override
	public void setConfig(JSONObject config) {
		JSONObject c=section(config, "C");
		String forbidden=section(c, "checking").optString("forbiddenCalls", null);
		if (forbidden != null)
			buildGUI().setForbiddenFunctions(forbidden.split("\\s+"));
		else
			buildGUI().setForbiddenFunctions(CFunctionList.forbiddenFunctions);
		buildGUI().setCompilerFlags(section(c, "compiling").optString("flags", ConfigGUI.defaultcompilerflags));
		buildGUI().setLinkerFlags(section(c, "linking").optString("flags", ConfigGUI.defaultlinkerflags));
		buildGUI().setRunningTime(section(c, "running").optInt("timelimitInSeconds", ConfigGUI.DEFAULT_RUNNING_TIME));
	}

	/**
	 * The object under key, or an empty one when it or its parent is missing.
	 */
	static JSONObject section(JSONObject parent, String key) {
		JSONObject s=(parent != null) ? parent.optJSONObject(key) : null;
		return (s != null) ? s : new JSONObject();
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
		return fixTabName(name, header ? ".h" : ".c");
	}

	/**
	 * Any other extension is replaced: "main.txt" becomes "main.c", "main" becomes "main.c", and
	 * ".txt" becomes "source.c".
	 */
	static String fixTabName(String name, String ext) {
		if (name.endsWith(ext))
			return name;
		int idx=name.lastIndexOf(".");
		if (idx > 0)
		  return name.substring(0,idx)+ext;
		else if (idx == 0)
		  return "source"+ext;
		else 
		  return name+ext;
	}

	@Override
	public boolean guessIfHeader(String name) throws JSONException {
		return guessIfHeader(name, ".c");
	}

	/**
	 * Names ending in .h are headers, names ending in ext sources; any other name throws.
	 */
	static boolean guessIfHeader(String name, String ext) throws JSONException {
		if (name.endsWith(".h"))
		   return true;
		if (name.endsWith(ext))
		   return false;
		throw new JSONException("invalid source code appendix");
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
