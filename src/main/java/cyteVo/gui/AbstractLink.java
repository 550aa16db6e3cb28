package cyteVo.gui;

/**
 * Mutable pair of a display name and a URL string. Neither value is checked.
 */
public class AbstractLink { /** helper class representing a URL link with name */
	private String linkname, linktarget;
	public AbstractLink(String name, String url) { linkname = name; linktarget = url; }
	public String getName() { return linkname; }
	public String getURL() { return linktarget; }
	public void setName(String name) { linkname = name; }
	public void setURL(String url) { linktarget = url; }
}
