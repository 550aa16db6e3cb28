/*
 * Collects an exercise's text fields, its language configuration, its editor elements and its
 * links, then serialises them once into an "Exercise" JSON object. setElements and
 * setElementsFromEvaluator share one flag, so only the first of them called adds anything.
 * setLinks appends to the same element array. toJSONObject caches its result and stamps the post
 * time on its first call, so every setter must be called before it.
 */
package cyteVo.net;

import java.awt.Component;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.gui.VerticalMultiSplit;

import cyteVo.gui.AbstractLink;
import cyteVo.gui.EditableEditorInterface;
import cyteVo.gui.EditableSourceCodeEditor;
import cyteVo.gui.EditableUnitTabPane;
import cyteVo.gui.LanguageSelector;
import cyteVo.gui.TwoViewEditor;

public class NewExercise {
	private String description;
	private String comment;
	private String identifier;
	private String name;
	private String department;
	private JSONObject json;
	private JSONArray elements;
	private JSONObject config;
	private JSONObject routing;
	private JSONObject map;
	private JSONObject properties;
	private String postTime;
	private boolean elementsadded;
	private boolean linksadded;
	/**
	 * When false, toJSONObject adds a TTL entry.
	 */
	private boolean persistent=true;
	
	public NewExercise() {
	}

	public void setDescription(String text) {
		description=text;
	}
	
	public void setName(String newName) {
		name=newName;
	}
	
	public String getName() {
		return name;
	}
	
	public void setIdentifier(String id) {
		identifier=id;
	}
	
	public void setComment(String text) {
		comment=text;
	}
	
	public void setDepartment(String dept) {
		department=dept;
	}
	
	public void setPersistence(boolean persistence) {
		persistent=persistence;
	}
	
	/**
	 * Config, routing, element map and properties are all built on the first call only.
	 */
	public void setLanguage(LanguageSelector lang,EditableUnitTabPane source) throws JSONException {
		if (config==null) {
			config=lang.buildConfig(source);
			routing=lang.buildRouting();
			map=lang.buildElementMap(source);
			properties=lang.buildPropertiesMap(source);
		}
	}
	public void setElements(LanguageSelector lang,EditableUnitTabPane source) throws JSONException {
		if (elements==null) {elements=new JSONArray();}
		
		if (!elementsadded) {
			elementsadded=true;
			for (VerticalMultiSplit vms:source) {
				String name=vms.getName();
				for (Component child:vms) {
					// Every editable editor contributes, tagged with the name of its enclosing
					// split. Other components are skipped.
					if (child instanceof EditableEditorInterface) {
						EditableEditorInterface sce=(EditableEditorInterface)child;
						JSONObject jo=sce.toJSONObject(lang,name);
						elements.put(jo);
					}
				}
			}
		}
	}

	/**
	 * Evaluator views contribute their evaluator form and plain source editors their normal form.
	 * Any other child is ignored.
	 */
	public void setElementsFromEvaluator(LanguageSelector lang,EditableUnitTabPane source) throws JSONException {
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
					} else if (child instanceof EditableSourceCodeEditor) {
						EditableSourceCodeEditor sce=(EditableSourceCodeEditor)child;
						JSONObject jo=sce.toJSONObject(lang,name);
						elements.put(jo);
					}
				}
			}
		}
	}
	
	/**
	 * Links are numbered from 1 in iteration order ("link1", "link2", ...) and are added as
	 * visible, non-modifiable URI-list elements. Only the first call adds anything.
	 */
	public void setLinks(Iterable<AbstractLink> links) throws JSONException {
		if (elements==null) {elements=new JSONArray();}
		
		if (!linksadded) {
			int id=1;
			linksadded=true;
			for (AbstractLink link:links) {
				JSONObject jo=new JSONObject();
				jo.put("MIMEtype","text/uri-list");
				jo.put("identifier","link"+(id++));
				jo.put("modifiable",false);
				jo.put("name",link.getName());
				jo.put("value",link.getURL());
				jo.put("visible",true);
				elements.put(jo);
			}
		}
	}
	
	/**
	 * Stays null until toJSONObject has run.
	 */
	public String getPostTime() {
		return postTime;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	public JSONObject toJSONObject() throws JSONException {
		if (json==null) {
			JSONObject ex=new JSONObject();
			json=new JSONObject();
			
			if (comment!=null) {
				ex.put("comment",comment);
			}
			ex.put("config",config);
			if (routing!=null) {ex.put("routing",routing);}
			if (map!=null) {ex.put("elementMap",map);}
			if (properties!=null) {ex.put("elementProperties",properties);}
			if (description!=null){
				ex.put("description",description);
			}
			if (name!=null) {
				ex.put("name",name);
			}
			if (department!=null) {
				ex.put("department",department);
			}
			if (identifier!=null) {
				ex.put("identifier",identifier);
			}
			if (!persistent) {
				ex.put("TTL",604800);
			}
			ex.put("elements",elements);
			// Stamped with the current time at first serialisation. NewEvaluator copies it through
			// getPostTime.
			postTime=(new Date()).toString();
			ex.put("postTime",postTime);
			json.put("Exercise",ex);
		}
		return json;
	}
	
}
