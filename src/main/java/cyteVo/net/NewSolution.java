/*
 * Reads the modified code elements of a solution from its
 * "Solution.exerciseModifications.elements" JSON array and exposes them in array order for
 * iteration.
 */
package cyteVo.net;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSolution implements Iterable<ModifiedCodeElement> {
	private ArrayList<ModifiedCodeElement> modifications;
	
	/**
	 * A missing level of the path throws JSONException. An empty array yields an empty iteration.
	 */
	public NewSolution(JSONObject jo) throws JSONException {
		JSONObject body=jo.getJSONObject("Solution");
		JSONObject mods=body.getJSONObject("exerciseModifications");
		JSONArray elems=mods.getJSONArray("elements");
		int i,length=elems.length();
		
		modifications=new ArrayList<ModifiedCodeElement>();
		for (i=0;i<length;i++) {
			JSONObject mod=elems.getJSONObject(i);
			modifications.add(new ModifiedCodeElement(mod));
		}
		
	}
	
	@Override
	public Iterator<ModifiedCodeElement> iterator() {
		return modifications.iterator();
	}

}
