/*
 * Holds one code element read from JSON: its required "identifier" and "value" strings.
 */
package cyteVo.net;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifiedCodeElement {
	private String identifier;
	private String body;
	
	public ModifiedCodeElement(JSONObject jo) throws JSONException {
		identifier=jo.getString("identifier");
		body=jo.getString("value");
	}
	
	public String getId() {
		return identifier;
	}
	
	public String getBody() {
		return body;
	}
}
