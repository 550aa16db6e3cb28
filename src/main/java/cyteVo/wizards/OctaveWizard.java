/*
 * Describes Octave to the editor, reusing Matlab syntax highlighting. buildConfig writes an
 * interpreting setup that merges every editor's identifier. Once the settings panel exists, it
 * also checks the editable sources against a list of allowed calls. setConfig begins with the
 * built-in Octave function list and then applies any stored allowed calls and time limit to the
 * panel, which is created on first use. buildPropertiesMap labels named tabs by type, and routing
 * and element maps come back null. Tab names get an .m suffix, and data tabs and headers are not
 * supported.
 */
package cyteVo.wizards;

import java.awt.Component;
import java.awt.event.ActionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.gui.EditorInterface;
import galdeNor.gui.VerticalMultiSplit;

import cyteVo.gui.EditableUnitTabPane;
import cyteVo.locale.Locale;
import cyteVo.wizards.Octave.ConfigGUI;
import cyteVo.wizards.Octave.OctaveFunctionList;

public class OctaveWizard implements LanguageWizard {

	private Locale locale=new Locale();
	/**
	 * Null until buildGUI first runs; buildConfig then omits both the time limit and the checking
	 * block.
	 */
	private ConfigGUI configgui;

	@Override
	public String LanguageName() {
		return "Octave";
	}

	@Override
	public String LocalizedLanguageName() {
		return locale.__("LanguageSelector.Octave");
	}

	@Override
	public String getSyntaxHighlighting() {
		return "Matlab";
	}

	@Override
	public JSONObject buildConfig(EditableUnitTabPane elements)
			throws JSONException {
		JSONObject config=new JSONObject();
		JSONObject octave  = new JSONObject();
		JSONObject inter = new JSONObject();
		JSONObject merging = new JSONObject();
        JSONArray  sources = new JSONArray();
		config.put("Octave", octave);
		octave.put("interpreting", inter);
		inter.put("flags","");
		octave.put("merging", merging);
		merging.put("sources",sources);
		octave.put("stopAfterPhase","interpreting");
		if (configgui != null)
		   inter.put("timelimitInSeconds",configgui.getRunningTime());
		if (configgui != null )
		{
           JSONObject checking = new JSONObject();
           JSONArray checked = new JSONArray();
		   // Collects only editable editors for checking, while the merge list below takes every
		   // editor.
		   for (VerticalMultiSplit vms : elements)
		   {
			 for (Component c : vms)
			 {
			   if (c instanceof EditorInterface)
			   {
			     EditorInterface esce = ((EditorInterface) c);
			     if (esce.isEditable()) 
				   checked.put(esce.getIdentifier());
		       }
		     }
           }
		   checking.put("sources",checked);
		   String allowed = null;
		   String[] calls = configgui.allowedCalls(); 
		   // Joins with single spaces, so [disp, sum] becomes "disp sum"; no calls give an empty
		   // string.
		   for (String s : calls) 
		   {
			   if (allowed == null) allowed=s;
			   else
				   allowed+=" "+s;
		   }
		   if (allowed==null)
			   allowed="";
		   checking.put("allowedCalls", allowed);
		   octave.put("checking", checking);
		}
		// Appends every editor's identifier, in tab and editor order, to the sources array already
		// placed under merging.
		for (VerticalMultiSplit vms : elements)
		 for (Component c : vms)
		 {
			 if (c instanceof EditorInterface)
			 {
			     EditorInterface sce = ((EditorInterface) c);
			     sources.put(sce.getIdentifier());
			 }
		 }
		return config;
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
		// Only named tabs get an entry. A tab type other than SOURCE, HEADER or DATA puts a null
		// type, which org.json treats as leaving tabType out.
		JSONObject map=new JSONObject();
		// Example: a SOURCE tab named main.m yields {"main.m":{"tabType":"source"}}.
		for (VerticalMultiSplit vms : elements)
		{
		  String name=vms.getName();
		  if (name == null)
			  continue;
		  JSONObject properties=new JSONObject();
		  String type=null;
		  switch(vms.getTabType())
		  {
		  case VerticalMultiSplit.SOURCE:
			type="source";
			break;
		  case VerticalMultiSplit.HEADER:
			type="header";
			break;
		  case VerticalMultiSplit.DATA:
			type="data";
		  default:
			break; 
		  }
		  properties.put("tabType", type);
		  map.put(name, properties);
		}
		return map;
	}

	@Override
	public ConfigGUI buildGUI() {
		if (configgui == null)
			configgui= new ConfigGUI();
		return configgui;
	}

	@Override
	public void setConfig(JSONObject config) {
		// Starts from the built-in function list, so a config without allowedCalls drops any
		// earlier edits to the list.
		buildGUI().setAllowedFunctions(OctaveFunctionList.allowedFunctions);
		if(config != null)
		{
          JSONObject octave=config.optJSONObject("Octave");
		  if (octave != null)
		  {
			JSONObject checking=octave.optJSONObject("checking");
			if (checking != null)
			{
				String allowed=checking.optString("allowedCalls", null);
				if(allowed!=null)
					buildGUI().setAllowedFunctions(allowed.split("\\s+"));
			}
			JSONObject inter=octave.optJSONObject("interpreting");
			if (inter != null)
			{
			   // A missing limit becomes 20; a zero or negative value keeps the panel's current
			   // limit.
			   int time=inter.optInt("timelimitInSeconds",20);
			   if (time > 0)
				   buildGUI().setRunningTime(time);
			}
		  }
		}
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
		if (name.endsWith(".m"))
			return name;
		int idx=name.lastIndexOf(".");
		if (idx > 0)
		  return name.substring(0,idx)+".m";
		else if (idx == 0)
		  return "source.m";
		else 
		  return name+".m";
	}

	@Override
	public boolean guessIfHeader(String name) throws JSONException {
		if (name.endsWith(".m"))
		   return false;
		throw new JSONException("invalid source code appendix");
	}

	@Override
	public boolean supportsHeaders() {
		return false;
	}

	@Override
	public boolean supportsData() {
		return false;
	}

	@Override
	public boolean supportsSources() {
		return true;
	}

}
