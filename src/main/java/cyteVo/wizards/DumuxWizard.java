/*
 * Describes the DuMux language to the surrounding editor. It turns the edited tabs and the
 * settings panel into JSON for the run, the routing and the file mapping, and it reads such JSON
 * back into the panel. buildGUI creates the panel on first use and every later call shares it, so
 * buildConfig uses defaults only while no panel exists yet. It supports data units only and one
 * translation unit, and it gives no syntax highlighting.
 */
package cyteVo.wizards;

import java.awt.Component;
import java.awt.event.ActionListener;

import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.gui.EditorInterface;
import galdeNor.gui.VerticalMultiSplit;

import cyteVo.gui.EditableUnitTabPane;
import cyteVo.locale.Locale;
import cyteVo.wizards.Dumux.ConfigGUI;

public class DumuxWizard implements LanguageWizard {

	private Locale locale=new Locale();
	/**
	 * Stays null until buildGUI first runs; buildConfig checks for that before it reads any
	 * settings.
	 */
	private ConfigGUI configgui;

	@Override
	public String LanguageName() {
		return "DuMux";
	}

	@Override
	public String LocalizedLanguageName() {
		return locale.__("LanguageSelector.Dumux");
	}

	@Override
	public String getSyntaxHighlighting() {
		return null;
	}

	
	@Override
	public JSONObject buildConfig(EditableUnitTabPane elements)
			throws JSONException {
		JSONObject config=new JSONObject();
		JSONObject dumux=new JSONObject();
		JSONObject running=new JSONObject();
		config.put("DuMuX", dumux);
		dumux.put("running", running);
		// Without a panel only the executable is written, and the stderr flag and the time limit
		// are left out.
		if (configgui != null)
		{
  		  running.put("executable",configgui.getExecuteable());			
		  running.put("observe_stderr",configgui.getWatchStdErr());
		  running.put("timelimitInSeconds",configgui.getRunningTime());
		} else {
  		  running.put("executable","groundwater");		  			
		}
		// Every run gets this same argument, which matches the file name buildElementMap gives the
		// first editor.
		running.put("commandLineArguments","dumux-in");
		return config;
	}

	@Override
	public JSONObject buildRouting() throws JSONException {
		JSONObject queue=new JSONObject();
		queue.put("solutionQueue", "dumux_solutions");
		return queue;
	}

	@Override
	public JSONObject buildElementMap(EditableUnitTabPane elements)
			throws JSONException {
		JSONObject map=new JSONObject();
		int idx=0;
		for (VerticalMultiSplit vms : elements)
		  for (Component c : vms)
		  {
			if (c instanceof EditorInterface)
			{
			  String filename;
		      EditorInterface sce = ((EditorInterface) c);
		      if(idx==0)
		         filename="file:///dumux-in";
		      else
		         filename="file:///dumux-in."+idx;		          
              map.put(sce.getIdentifier(), filename);
              idx++;
			}
		  }
		return map;
	}

	@Override
	public JSONObject buildPropertiesMap(EditableUnitTabPane elements)
			throws JSONException {
		return null;
	}

	@Override
	public ConfigGUI buildGUI() {
		if (configgui == null)
			configgui= new ConfigGUI();
		return configgui;
	}
	
	/**
	 * Loads the DuMuX.running block into the panel, using false for a missing stderr flag, 20
	 * seconds for a missing limit and groundwater for a missing executable. If that block or one
	 * of its parents is absent, only the flag and the executable are reset, and the panel's time
	 * limit stays as it was.
	 */
	@Override
	public void setConfig(JSONObject config) {
		if(config != null)
		{
		  JSONObject dumux=config.optJSONObject("DuMuX");
		  if (dumux != null)
		  {
		    JSONObject running=dumux.optJSONObject("running");
		    if (running != null)
		    {
              String exec=running.optString("executable", null);
		      boolean watch=running.optBoolean("observe_stderr",false);
		      int time=running.optInt("timelimitInSeconds", 20);
		      buildGUI().setWatchStdErr(watch);
		      buildGUI().setRunningTime(time);
		      if (exec != null)
		    	buildGUI().setExecuteable(exec);
		      else
		    	buildGUI().setExecuteable("groundwater");
		      return;
		    }
		  }
		}
		buildGUI().setWatchStdErr(false);
		buildGUI().setExecuteable("groundwater");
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
		return false;
	}

	@Override
	public String fixTabName(String name, boolean header) {
		return name;
	}

	/**
	 * Throws for every name; no tab name is sorted into header or source here.
	 */
	@Override
	public boolean guessIfHeader(String name) throws JSONException {
		throw new JSONException("only data units supported");
	}

	@Override
	public boolean supportsHeaders() {
		return false;
	}

	@Override
	public boolean supportsData() {
		return true;
	}

	@Override
	public boolean supportsSources() {
		return false;
	}

}
