/*
 * Builds an "Evaluation" JSON object for an exercise from the evaluator views in an editor, or
 * reads the modified code elements back from such an object. The two constructors fill separate
 * state. One from an exercise copies its name, post time and identifier for serialising. One from
 * JSON fills only the modification list that iteration walks.
 */
package cyteVo.net;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.gui.VerticalMultiSplit;

import cyteVo.gui.EditableUnitTabPane;
import cyteVo.gui.LanguageSelector;
import cyteVo.gui.TwoViewEditor;

public class NewEvaluator implements Iterable<ModifiedCodeElement>{

	private ArrayList<ModifiedCodeElement> modifications;
	private String name;
	private String postTime;
	private String identifier;
	private JSONObject json;
	private JSONArray elements;
	private boolean elementsadded;
	private boolean linksadded;
	
	/**
	 * Create a new Evaluator
	 * @param newExercise The exercise this evaluator belongs to
	 */
	public NewEvaluator(NewExercise newExercise) {
		name=newExercise.getName();
		postTime=newExercise.getPostTime();
		identifier=newExercise.getIdentifier();
	}
	
	/**
	 * Requires an "Evaluation" object holding an "elements" array, and each element must have
	 * "identifier" and "value". The elements are kept in array order.
	 */
	public NewEvaluator(JSONObject jo) throws JSONException {
		JSONObject eval=jo.getJSONObject("Evaluation");	
		JSONArray mods=eval.getJSONArray("elements");
		int i,length=mods.length();
		
		modifications=new ArrayList<ModifiedCodeElement>();
		for (i=0;i<length;i++) {
			JSONObject el=mods.getJSONObject(i);
			modifications.add(new ModifiedCodeElement(el));
		}
		
	}
	
	/**
	 * Takes effect only on the first call. Only TwoViewEditor children contribute, each tagged
	 * with the name of its enclosing split.
	 */
	public void setElements(LanguageSelector lang, EditableUnitTabPane source) throws JSONException {
		if (elements==null) {elements=new JSONArray();}
		
		if (!elementsadded) {
			elementsadded=true;
			for (VerticalMultiSplit vms:source) {
				String name=vms.getName();
				for (Component child:vms) {
					if (child instanceof TwoViewEditor) {
						TwoViewEditor tve=(TwoViewEditor)child;
						JSONObject jo=tve.evaluatorToJSONObject(lang,name);
						elements.put(jo);
					
					}
				}
			}
		}
	}
	
	public String getPostTime() {
		return postTime;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * Get the name of the related exercise
	 * @return name of the exercise
	 */
	public String getName() {
		return name;
	}
	
	public JSONObject toJSONObject() throws JSONException {
		// Built once and cached, so setElements must run before the first call. Later changes are
		// not reflected.
		if (json==null) {
			JSONObject ex=new JSONObject();
			json=new JSONObject();
			
			if (name!=null) {
				ex.put("name",name);
			}
			if (identifier!=null) {
				ex.put("identifier",identifier);
			}
			ex.put("elements",elements);
			// The post time comes from the exercise this evaluator was built from, so it matches
			// that exercise's serialised post time.
			ex.put("postTime",postTime);
			json.put("Evaluation",ex);
		}
		return json;
	}

	@Override
	public Iterator<ModifiedCodeElement> iterator() {
		return modifications.iterator();
	}
	
}
