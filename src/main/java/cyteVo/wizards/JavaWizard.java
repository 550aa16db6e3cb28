/*
 * Describes Java to the editor. buildConfig writes a javac compile, run and check setup from the
 * tabs and the settings panel, which is built on first use. buildPropertiesMap labels named tabs
 * by their type, and setConfig reads a stored setup back into the panel. Routing and element maps
 * are not produced and come back null. Multiple translation units, data tabs and source tabs are
 * supported, headers are not, and tab names are forced to end in .java.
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
import cyteVo.wizards.Java.ConfigGUI;
import cyteVo.wizards.Java.JavaMethodList;

public class JavaWizard implements LanguageWizard {

	private Locale locale=new Locale();
	private ConfigGUI configgui;

	@Override
	public String LanguageName() {
		return "Java";
	}

	@Override
	public String LocalizedLanguageName() {
		return locale.__("LanguageSelector.Java");
	}

	@Override
	public String getSyntaxHighlighting() {
		return "Java";
	}

	@Override
	public JSONObject buildConfig(EditableUnitTabPane elements)
			throws JSONException {
		JSONObject config=new JSONObject();
		JSONObject c = new JSONObject();
		JSONObject compiling = new JSONObject();
		JSONObject autotest  = new JSONObject();
		JSONObject running  = new JSONObject();
		JSONArray merging=new JSONArray();
		JSONObject checking  = new JSONObject();
		JSONArray editable = new JSONArray();
		JSONArray compilein = new JSONArray(); 
		// Holds the space-joined forbidden calls; it stays null until the first entry, so no
		// leading space is written.
		String forbidden = null;
		int mergecount=0,editablecount=0,compilecount=0;
		config.put("Java", c);
		c.put("compiling", compiling);
		if (configgui != null)
		   compiling.put("flags",configgui.getCompilerFlags());
		else
		   compiling.put("flags","");
		compiling.put("compiler","javac");
		c.put("running",running);
		c.put("checking", checking);
		// The time limit is written only when a panel exists; otherwise the running block stays
		// empty.
		if (configgui != null)
			running.put("timelimitInSeconds",configgui.getRunningTime());			
	    String[] calls;
		// Without a panel the built-in method list is used, so a fresh wizard still forbids those
		// calls.
		if (configgui != null)
			calls = configgui.forbiddenCalls();
		else
  		    calls = JavaMethodList.forbiddenMethods;
	    for (String s : calls)
	    {
		   if (forbidden == null) forbidden=s;
		   else
			   forbidden+=" "+s;
        }
		if (forbidden==null)
			forbidden="";
	    checking.put("forbiddenCalls", forbidden);			
		checking.put("sources",editable);
		c.put("merging", merging);
		c.put("stopAfterPhase","running");
		// Each tab becomes one merging entry that lists its editors' identifiers in order.
		// Editable editors outside data tabs are also collected into the checking sources.
		for (VerticalMultiSplit vms : elements)
		{
          String name = vms.getName();
		  JSONObject mergelist = new JSONObject();
		  JSONArray sources = new JSONArray();
		  int idx=0;
		  for (Component co : vms)
		  {
			if (co instanceof EditorInterface)
			{
			  EditorInterface sce = ((EditorInterface) co);
              // idx restarts at zero for every tab, so each merging entry's sources array begins
              // at index 0.
              sources.put(idx, sce.getIdentifier());
			  idx++;
			  // data tabs hold data files
			  if (vms.getTabType() != VerticalMultiSplit.DATA
				  && sce.isEditable())
			  {
 			    editable.put(editablecount, sce.getIdentifier());			  
			    editablecount++;
			  }
			}
		  }
		  mergelist.put("sources",sources);
		  // Only named source tabs are listed for compiling. After the first unnamed tab,
		  // compilein stays null, so no compile list is written at all, not even for the named
		  // tabs.
		  if (name != null && compilein != null && vms.getTabType()==VerticalMultiSplit.SOURCE)
		  {
    		 compilein.put(compilecount,name);
		     compilecount++;
		  } else if (name == null) {
			  // if we have compilable units AND also anonymous sources,
			  // we do not give a compilein-listing, made for the rest.
			  compilein=null;
		  }
		  // Unnamed tabs are still merged, only without a mergeID.
		  if (name != null)
             mergelist.put("mergeID",name); 
          merging.put(mergecount, mergelist);
          mergecount++;
		}
		if (compilein != null)
		  compiling.put("sources", compilein);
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
		// Example: a SOURCE tab named Main.java yields {"Main.java":{"tabType":"source"}}.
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
        // Clears the compiler flags first, so a config without a compiling block leaves them
        // empty. The forbidden calls and the running time keep their current panel values unless
        // the config holds them.
        buildGUI().setCompilerFlags("");
		if(config != null)
		{
          JSONObject c=config.optJSONObject("Java");
		  if (c != null)
		  {
			JSONObject checking=c.optJSONObject("checking");
			if (checking != null)
			{
				String forbidden=checking.optString("forbiddenCalls", null);
				if(forbidden!=null)
					buildGUI().setForbiddenFunctions(forbidden.split("\\s+"));
			}
			JSONObject compiling=c.optJSONObject("compiling");
			if (compiling != null)
			{
				String flags=compiling.optString("flags");
				if (flags != null)
  			      buildGUI().setCompilerFlags(flags);
			}
			JSONObject running=c.optJSONObject("running");
			if (running != null)
			{
			   int time=running.optInt("timelimitInSeconds",20);
			   // A missing limit becomes 20; a zero or negative value is ignored and the panel
			   // keeps its own.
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

	/**
	 * Forces a .java suffix by replacing the last extension. Foo.txt gives Foo.java, Foo gives
	 * Foo.java, and a name such as .x, whose only dot comes first, becomes source.java. The header
	 * flag is not used.
	 */
	@Override
	public String fixTabName(String name, boolean header) {
		if (name.endsWith(".java"))
			return name;
		int idx=name.lastIndexOf(".");
		if (idx > 0)
		  return name.substring(0,idx)+".java";
		else if (idx == 0)
		  return "source.java";
		else 
		  return name+".java";
	}

	@Override
	public boolean guessIfHeader(String name) throws JSONException {
		if (name.endsWith(".java"))
		   return false;
		throw new JSONException("invalid source code appendix");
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
		return true;
	}

}
