/*
 * Turns a JSON reply whose top-level "Result" object holds a "Solution" with an integer ID and an
 * "elements" array into a solution ID, a final flag, an optional error list and an ordered list of
 * ResultElement entries that can be iterated over. The original JSON is kept so toJSONObject can
 * return it.
 */
package galdeNor.net;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* class Result
*
* assume that there is a <Result> NODE
**/
public class Result 
    implements Iterable<ResultElement> {
    private int id;
    private ArrayList<ResultElement> elements;
    private boolean isfinal;
    private ErrorList errors;
    private JSONObject json;

    public Result(JSONObject jo) 
	throws JSONException {
	JSONObject resbody, computation, solution, userinfo;
	JSONArray elementArray, errorElements;
	JSONObject elementJson;
	String status;

	// "Result", "Solution", "ID" and "elements" are required: getJSONObject, getInt and
	// getJSONArray throw JSONException when they are absent, so construction fails, while
	// "computation" and "status" may be missing.
	resbody = jo.getJSONObject("Result");
	solution = resbody.getJSONObject("Solution");
	computation = resbody.optJSONObject("computation");
	status = resbody.optString("status");
	// a result is final unless its status is "intermediate"
	if ("intermediate".equals(status))
	    isfinal = false;
	else
	    isfinal = true;
	
	// there is an errorlist
	if (computation != null) {
	    userinfo = computation.optJSONObject("userInfo");
	    if (userinfo != null) {
		errorElements = userinfo.optJSONArray("elements");
		if (errorElements != null) {
		    // errors stays null unless computation.userInfo.elements is an array, so callers of
		    // getErrors must expect null.
		    errors = new ErrorList(errorElements);
		}
	    }
	}
	id = solution.getInt("ID");
	elementArray = resbody.getJSONArray("elements");
	int length = elementArray.length();
	this.elements = new ArrayList<ResultElement>();
	for (int i = 0; i < length; i++) {
	    elementJson = elementArray.optJSONObject(i);
	    // Entries that are not objects are skipped, so [{...}, 3] yields one element and
	    // resultElements can be smaller than the array length.
	    if (elementJson != null) {
		ResultElement re = new ResultElement(elementJson);
		this.elements.add(re);
	    }
	}
	json = jo;
    }

    public Iterator<ResultElement> iterator() {
	return elements.iterator();
    }

    public int resultElements() {
	if (elements != null)
	    return elements.size();
	return 0;
    }

    public int getID() {
	return id;
    }

    public boolean isFinal() {
	return isfinal;
    }

    public ErrorList getErrors() {
	return errors;
    }

    public JSONObject toJSONObject() {
	return json;
    }
}
