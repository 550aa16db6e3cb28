/*
 * Wraps one entry of a result's elements array, reading identifier, value, name and MIMEtype as
 * strings, and classifies the entry as plain text or one of three plot kinds by exact match on its
 * MIME type.
 */
package galdeNor.net;

import org.json.JSONObject;

/**
* class ResultElement 
**/
public class ResultElement {
    private String identifier;
    private String body;
    private String name;
    private String mimeType;

    public ResultElement(JSONObject jo) {
	// optString gives an empty string for a missing key, so no getter returns null and a missing
	// MIMEtype makes every is-check false.
	identifier = jo.optString("identifier");
	body = jo.optString("value");
	name = jo.optString("name");
	mimeType = jo.optString("MIMEtype");
    }

    public String getIdentifier() {
	return identifier;
    }

    public String getBody() {
	return body;
    }

    public String getName() {
	return name;
    }

    public String getMIMEType() {
	return mimeType;
    }

    public boolean isText() {
	return "text/plain".equals(mimeType);	
    }

    public boolean is2DPlot() {
	return "application/x-vgf".equals(mimeType);
    }

    public boolean is3DPlot() {
	return "application/x-vgf3".equals(mimeType);
    }

    public boolean isContourPlot() {
	return "application/x-vgfc".equals(mimeType);
    }

    public boolean isPlot() {
	return is2DPlot() || is3DPlot() || isContourPlot();
    }
}
