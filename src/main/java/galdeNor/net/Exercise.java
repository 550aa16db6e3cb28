package galdeNor.net;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.gui.VerticalMultiSplit;

/**
 * Represents one artifact which is used to perform the translation process steps (building the translation unit as well
 * as translating it).
 *
 */
public class Exercise implements Iterable<TranslationUnit> {
  private String description;
	private String name;
	private String department;
	private ArrayList<TranslationUnit> units;
	private String source;
	private String queue;
	private String chaintype;
	private JSONObject config; 
	private boolean persistent = true;
	private String postTime;

	/**
	 * Constructor of {@link Exercise}.
	 *
	 * @param json contains the exercise definition in JSON format
	 * @param url unique location in ECS to this exercise
	 * @throws JSONException invalid JSON or invalid applet configuration may cause this exception
	 */
	public Exercise(JSONObject json, String url) throws JSONException {
		ArrayList<ArrayList<String>> mergelist = null;
		units = new ArrayList<TranslationUnit>();
		JSONObject ex = json.getJSONObject("Exercise");
		description = ex.optString("description");
		name = ex.optString("name");
		department = ex.optString("department");
		config = ex.getJSONObject("config");
		postTime = ex.optString("postTime");
		JSONObject routing = ex.optJSONObject("routing");
		JSONObject properties = ex.optJSONObject("elementProperties");
		source = url;
		// Any TTL key makes the exercise non-persistent, whatever its value.
		persistent = ex.opt("TTL") == null;
		// Search for the first chain config that yields a merge list
		Iterator ckeys = config.keys();
		while ((mergelist == null) && ckeys.hasNext())
		{
			Object o = ckeys.next();
			if (o instanceof String) {
				String s = (String) o;
				JSONObject chain = config.optJSONObject(s);
				chaintype = s;
				if (chain != null) {
					mergelist = parseConfig(chain);
				}
			}
		}
		JSONArray elements = ex.getJSONArray("elements");
		if (elements != null) {
			int i, count = elements.length();
			for (i=0; i<count; i++) {
				JSONObject elementJson = elements.getJSONObject(i);
				ExerciseElement el = new ExerciseElement(elementJson);
				// Text elements are grouped into units by their group name. All other elements
				// share one unit named after the exercise, of the source type.
				if (el.isText()) {
					String name = el.getTranslationUnit();
					// The type only takes effect when the unit is first created. An existing unit
					// of that name is returned unchanged.
					int type = findTabTypeByName(properties, name);
					TranslationUnit unit = createUnitByName(name, type);
					unit.add(el);
				}
				else {
					TranslationUnit unit = createUnitByName(this.name, VerticalMultiSplit.SOURCE);
					unit.add(el);
				}
			}
		}
		// If an explicit merge list was not found try to create one from the element names
		if (mergelist == null)
		  mergelist = createMergeListFromElements();
		for (TranslationUnit un : units) {
			un.sortElementsByMergeOrder(mergelist);
		}
		if (routing != null)
		  queue = routing.optString("solutionQueue", null);
		if (queue == null)
			queue = "solutions";
	}

	// Parses all JSON config values used by webpage to create the order of source files.
	private ArrayList<ArrayList<String>> parseConfig(JSONObject chain) {
		ArrayList<ArrayList<String>> mergelist = null;
	  // Single merging object with one list of sources
	  JSONObject merging = chain.optJSONObject("merging");
	  if (merging != null) {
	    JSONArray sources = merging.optJSONArray("sources");
	    if (sources != null) {
	      int j, len = sources.length();
	      ArrayList<String> merge = new ArrayList<String>();
	      mergelist = new ArrayList<ArrayList<String>>();
	      mergelist.add(merge);
	      for (j=0; j<len; j++) {
	        String element = sources.optString(j);
	        if (element != null)
	          merge.add(element);
	      }
	    }
	  }
	  else {
	    // Array of merging objects, each with its own list of sources
	    JSONArray mergearray = chain.optJSONArray("merging");
	    if (mergearray != null) {
	      int k, mlen = mergearray.length();
	      for (k=0; k<mlen; k++) {
	        JSONObject sublist = mergearray.optJSONObject(k);
	        if (sublist != null) {              
	          JSONArray sources = sublist.optJSONArray("sources");
	          if (sources != null) {
	            int j, len = sources.length();
	            ArrayList<String> merge = new ArrayList<String>();
	            if (mergelist == null)
	              mergelist = new ArrayList<ArrayList<String>>();
	            mergelist.add(merge);
	            for (j=0; j<len; j++) {
	              String element = sources.optString(j);
	              if (element != null)
	                merge.add(element);
	            }
	          }
	        }
	      }
	    }
	  }
	  return mergelist;
	}

	// In case there is some tab type descibed in the exercise definition we can set one here.
	private int findTabTypeByName(JSONObject properties, String name) {
	  // Missing properties or an unknown tabType give the source type.
	  int type = VerticalMultiSplit.SOURCE;
	  if (properties != null) {
	    JSONObject props = properties.optJSONObject(name);
	    if (props != null) {
	      String tstring = props.optString("tabType");
	      if ("source".equals(tstring))
	        type = VerticalMultiSplit.SOURCE;
	      else if ("header".equals(tstring))
	        type = VerticalMultiSplit.HEADER;
	      else if ("data".equals(tstring))
	        type = VerticalMultiSplit.DATA;
	    }
	  }
	  return type;
	}

	// Orders all files by their names. Epilogs and preambles get special treatment.
	private ArrayList<ArrayList<String>> createMergeListFromElements() {
		// Numbered names are 1-based. Order preambel1, main, epilog1 gives prio 0, then 1
		// (preambles + bodies), then 0+1+1 = 2, producing [preambel1, main, epilog1].
		int preambles = 0, bodies = 0, epilogues = 0;
		ArrayList<ArrayList<String>> mergelist = new ArrayList<ArrayList<String>>();
		ArrayList<String> merge = new ArrayList<String>();
		mergelist.add(merge);
		for (TranslationUnit u : units) {
			for (ExerciseElement e : u) {
				String id = e.getIdentifier();
				// A bare "preambel" or "epilog" without a valid number fails to parse and is
				// placed as a body.
				int prio = preambles;
				boolean havetype = false;
				if (id.startsWith("preambel")) {
					try {
						prio = Integer.parseInt(id.substring(8)) - 1;
						preambles++;
						havetype = true;
					}
					catch (NumberFormatException nf) {}
				}
				else if (id.startsWith("epilog")) {
					try {
						prio = Integer.parseInt(id.substring(6)) - 1 + preambles + bodies;
						epilogues++;
						havetype = true;
					}
					catch (NumberFormatException nf) {}
				}
				if (!havetype) {
					prio = preambles + bodies;
					bodies++;
				}
				// add(prio, id) needs prio to be no larger than the current list size. Numbered
				// preambles and epilogues must therefore arrive in ascending order without gaps.
				merge.add(prio, id);
			}
		}
		return mergelist;
	}

	/**
	 * Returns the first unit with an equal name, where null matches null. Otherwise it appends a
	 * new unit, so unit order follows first appearance.
	 */
	private TranslationUnit createUnitByName(String unit, int type) {
		for (TranslationUnit u : units) {
			if (unit == null) {
				if (u.getName() == null)
					return u;
			}
			else if (unit.equals(u.getName()))
				return u;
		}
		TranslationUnit nu = new TranslationUnit(unit, type);
		units.add(nu);
		return nu;
	}

	/**
	 * Returns the name of the exercise.
	 * @return exercise name or null
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns an optional description of the exercise.
	 * @return optional description or null
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the department the exercise belongs to.
	 * @return code of department
	 */
	public String getDepartment() {
		return department;
	}

	/**
	 * Iterates over the list of translation units which make up this exercise.
	 */
	@Override
	public Iterator<TranslationUnit> iterator() {
		return units.iterator();
	}

	/**
	 * Returns the send timestamp of this exercise.
	 * @return timestamp received from server at first time as string
	 */
	public String getPostTime() {
		return postTime;
	}
	
	/**
	 * Returns the URL this exercise is connected to.
	 * @return ECS URL
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Returns the chain type used to merge/compile/assemble/etc. this exercise elements.
	 * @return string as told by the applet config
	 */
	public String getChain() {
	  return chaintype;
	}

	/**
	 * Returns the name of the ECS directory this exercise solution has to be uploaded.
	 * @return queue name
	 */
	public String getQueue() {
		return queue;
	}
	
	/**
	 * Returns true in case the exercise has no time to live set.
	 * @return true if persistent otherwise false
	 */
	public boolean isPersistent() {
	  return persistent;
	}

	/**
	 * Returns the config as extracted from the original JSONObject.
	 * @return JSONObject
	 */
	public JSONObject getConfig() {
	  return config;
	}
	
	/**
	 * Creates a string which represents the Exercise for display to the user.
	 */
	@Override
	public String toString() {
	  // A name longer than 40 characters shows as its first 37 characters plus "..."; the stored
	  // name, which getName returns, stays whole.
	  String shown = name;
	  if (shown.length() > 40)
	    shown = shown.substring(0, 37) + "...";
	  if ((department != null) && (department.length() > 0)) {
	    String dep = department;
	    // A long department keeps only its first three characters. For example, "Informatics"
	    // shows as "Inf...".
	    if (dep.length() > 7)
	      dep = dep.substring(0, 3) + "...";
	    return '[' + dep + ':' + source + "]" + shown;
	  }
	  else
	    return '[' + source + "]" + shown;
	}
}
