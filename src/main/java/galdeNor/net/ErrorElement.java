package galdeNor.net;

import org.json.JSONObject;

/**
 * A class decoding a JSON object describing one error element in a response from the ECS.
 *
 */
public class ErrorElement {
	private String element;
	private String out;
	private String extract;
	private String message;
	private String severity;
	private int line;
	private int column;

	/**
	 * Contruct an instance of this class.
	 * @param json JSON object that describes one error element
	 */
	public ErrorElement(JSONObject json) {
	  // Both nested objects are optional. Without source, element and extract stay null and line
	  // and column stay 0. Without output, the compiler message stays null.
	  JSONObject source = json.optJSONObject("source");
	  JSONObject output = json.optJSONObject("output");
		message = json.optString("message", null);
		severity = json.optString("severity");
	  if (source != null) {
	    element = source.optString("elementID");
	    // Zero stands for "no position given", so a reported position of 0 cannot be told apart
	    // from a missing one.
	    line = source.optInt("line", 0);
	    column = source.optInt("col", 0);
	    extract = source.optString("extract", null);
	  }
	  if (output != null) {
	    out = output.optString("extract", null);
	  }
	}

	/**
	 * Returns the name of the element where the error occurred.
	 * @return name or null
	 */
	public String getElement() {
	  return element;
	}

	/**
	 * Returns the line number for this error.
	 * @return line number or 0 if not available
	 */
	public int getLine() {
	  return line;
	}

  /**
   * Returns the colum in the line for this error.
   * @return column number or 0 if not available 
   */
	public int getColumn() {
	  return column;
	}

  /**
   * Returns the message which was produced by compiler while producing this error.
   * @return compiler message or null
   */
	public String getCompilerMessage() {
	  return out;
	}

	/**
	 * Returns the part of the code where this error occured as a string. It may be a multiline string.
	 * @return code extract or null
	 */
	public String getExtract() {
	  return extract;
	}

	/**
	 * Returns the general error message.
	 * @return message or null
	 */
	public String getMessage() {
	  return message;
	}

	/**
	 * Returns the severity level of this message. Common values are "error".
	 * @return severity level
	 */
	public String getSeverity() {
		return severity;
	}

	/**
	 * Returns TRUE if this error describes an error, FALSE for warnings etc.
	 * @return true if this is a fatal error otherwise false
	 */
	public boolean isError() {
	  // Only the exact lowercase string "error" is fatal. Any other severity, such as a warning or
	  // an empty string, is not.
	  if (severity != null)
	    return "error".equals(severity);
	  else
	    return false;
	}
}
