package galdeNor.net;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.gui.EditorInterface;
import galdeNor.gui.UnitTabPane;
import galdeNor.gui.VerticalMultiSplit;

/**
 * Holds the submission as {"Solution": body}; body is the same object that setSolutionID later
 * changes.
 */
public class Solution {
	private JSONObject solution;
	private JSONObject body;
	/**
	 * Creates a new Solution with the source code found in code
	 * @param sourceurl The URI of the exercise for this solution
	 * @param code the tabbed panes with the user modified source code of the entire exercise. (Out of this the method finds the tabs with ID's)
	 * @throws JSONException 
	 */
	public Solution(String sourceurl, UnitTabPane code) throws JSONException{
		JSONObject jsonelements = new JSONObject();
		JSONArray bodyelements = new JSONArray();
		Date date = new Date();
		// Local time with a numeric zone offset, so the receiver can tell which zone postTime was
		// written in.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		
		this.body = new JSONObject();
		// Entries follow tab order, then component order inside each split; read-only editors add
		// no entry.
		for(VerticalMultiSplit vms : code){
			for(Component c :vms){
				if(c instanceof EditorInterface){
					EditorInterface sce = (EditorInterface) c;
					//Only do something if the code is editable, i.e. if we dont have a solution somewhere in the middle
					if(sce.isEditable()){
						String text = sce.getText();
						JSONObject entry = new JSONObject();
						// An empty editor becomes "\n". The newline is also written back to the
						// editor, so what is shown matches what is sent.
						if(!text.endsWith("\n")){
							text+="\n";
							sce.setText(text);
						}
						entry.put("identifier", sce.getIdentifier());
						entry.put("value", text);
						bodyelements.put(entry);
					}

				}
			}
		}
		
		jsonelements.put("elements",bodyelements);
		
		this.body.put("postTime", formatter.format(date));
		this.body.put("exercise", sourceurl);
		// Starts at 0 until setSolutionID replaces it.
		this.body.put("ID", 0);
		this.body.put("exerciseModifications", jsonelements);
		
		solution = new JSONObject();
		solution.put("Solution",this.body);
	}
	public JSONObject getEncodedSolution(){
		return solution;
	}
	/**
	 * Writes into the body already nested in solution, so getEncodedSolution reflects the new ID.
	 */
	public void setSolutionID(int ID) throws JSONException{
		body.put("ID",ID);
	}
}
