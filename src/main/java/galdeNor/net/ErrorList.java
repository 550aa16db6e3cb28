package galdeNor.net;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contains the list of errors returned by the ECS for the last compile request.
 *
 */
public class ErrorList implements Iterable<ErrorElement> {
	private ArrayList<ErrorElement> errors;
	
	/**
	 * Contruct the object from a JSONArray. Entries which are not JSONObjects are skipped.
	 * @param elements JSON array of error elements
	 */
	public ErrorList(JSONArray elements) {
		int i, len = elements.length();
		errors = new ArrayList<ErrorElement>();
		
		for (i = 0; i<len; i++) {
			// Entries that are not JSON objects come back as null and are dropped. Indices in this
			// list can therefore differ from those in the JSON array.
			JSONObject error = elements.optJSONObject(i);
			if (error != null) {
				ErrorElement ee = new ErrorElement(error);
				errors.add(ee);
			}
		}
	}

	/**
	 * Iterates over all error elements contained into this ErrorList.
	 */
	@Override
	public Iterator<ErrorElement> iterator() {
		return errors.iterator();
	}

	/**
	 * Returns TRUE if this list contains one or more elements which lead to a
	 * fatal error.
	 * 
	 * @return true if this list represents one or more fatal errors otherwise false
	 */
	public boolean isError() {
	  // A list holding only warnings, or an empty list, is not an error.
	  for (ErrorElement ee : errors) {
	    if (ee.isError())
	      return true;
	  }
	  return false;
	}

	/**
	 * Returns the number of contained error elements.
	 * @return number of errors/warnings/etc.
	 */
	public int size() {
		return errors.size();
	}

	/**
	 * Returns the nth error element.
	 * @param idx index (counting starts with 0!)
	 * @return error element
	 */
	public ErrorElement get(int idx) {
		// Throws IndexOutOfBoundsException for idx outside 0 to size()-1.
		return errors.get(idx);
	}
}
