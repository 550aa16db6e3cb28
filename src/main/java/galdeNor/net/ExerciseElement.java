package galdeNor.net;

import org.json.JSONObject;

/**
 * Represents one file or equivalent at the ECS server.
 *
 */
public class ExerciseElement {
	private String identifier;
	private String name;
	private String group;
	private boolean isEditable;
	private boolean isVisible;
	private String body;
	private String mimeType;
	private String syntax;
	
	/**
	 * Constructor for {@link ExerciseElement}.
	 * @param json JSON wrapped string for this element
	 */
	public ExerciseElement(JSONObject json) {
		identifier = json.optString("identifier");
		name = json.optString("name");
		// Elements are read-only unless marked modifiable, and visible unless marked otherwise.
		isEditable = json.optBoolean("modifiable", false);
		isVisible = json.optBoolean("visible", true);
		// The file content is read from the "value" key.
		body = json.optString("value");
		mimeType = json.optString("MIMEtype");
		syntax = json.optString("syntaxHighlighting");
		group = json.optString("group");
		if (identifier == null)
			identifier = "unknown";
	}

	/**
	 * Returns the identifier of this element.
	 * @return identifier of element
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Returns true if this element can be edited.
	 * @return true if user can edit this element otherwise false
	 */
	public boolean isEditable() {
		return isEditable;
	}

	/**
	 * Returns true if this element is marked as visible.
	 * @return true if visible otherwise false
	 */
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Fetches the file content as string.
	 * @return content of file
	 */
	public String getBody() {
		return body;
	}

	/**
	 * Returns the name which represents this file.
	 * @return filename
	 */
	public String getName() {
	  return name;
	}

	/**
	 * Replaces the file content with the specified value.
	 * @param value content change
	 */
	public void setBody(String value) {
		body = value;
	}

	/**
	 * Returns the MIME type as given by ECS for this file.
	 * @return MIME type
	 */
	public String getMIMEType() {
		return mimeType;
	}

	/**
	 * Returns true if the file contains text.
	 * @return TRUE for "text/plain" mime type
	 */
	public boolean isText() {
	  // This is an exact comparison. A type with parameters such as a charset, or with different
	  // case, is not text, and Exercise then puts the element into the unit named after the
	  // exercise.
	  return "text/plain".equals(mimeType);
	}

	/**
	 * Returns true if the file contains a link to some URI.
	 * @return TRUE when mime type is "text/uri-list"
	 */
  public boolean isLink() {
    // Like isText, this needs the MIME type to match exactly.
    return "text/uri-list".equals(mimeType);
  }

  /**
	 * Returns the requested syntax highlighting as specified by ECS.
	 * @return syntax highlighting specifier
	 */
  public String getSyntaxHighlighting() {
		return syntax;
	}

	/**
	 * Returns the group this element belongs to. For some services this relates to exercise elements with the same name.
	 * @return group name
	 */
	public String getTranslationUnit() {
		// Returns the "group" value. Exercise uses it as the name of the translation unit this
		// element joins.
		return group;
	}
}
