package galdeNor.net;

import javax.net.ssl.HttpsURLConnection;

/**
 * Contains a list of HTTP Header key/value pairs for use in an Applet configuration. Should be
 * immutable.
 *
 */
public class HTTPHeader {
	private String[] headers;
	private String[] values;

	/**
	 * Constructor of {@link HTTPHeader}.
	 * @param hdr list of headers
	 * @param value list of values (sames size as hdr, otherwise an {@link IllegalArgumentException} will be thrown)
	 */
	public HTTPHeader(String[] hdr, String[] value) {
		// Headers and values are paired by index, so both arrays must have equal length. A null
		// array fails here with a NullPointerException.
		if (hdr.length != value.length)
			throw new IllegalArgumentException();
		// The arrays are stored without copying, so later changes by the caller show through.
		headers = hdr;
		values = value;
	}

	/**
	 * Adds all HTTP headers to the given connection.
	 * @param connection connection to use
	 */
	public void addHeader(HttpsURLConnection connection) {
		if ((headers != null) && (values != null)) {
			int i;
			for (i=0; i<headers.length; i++)
				connection.addRequestProperty(headers[i], values[i]);
		}
	}

	/**
	 * Returns a representation of this HTTP headers for debug purposes.
	 */
	@Override
	public String toString() {
		String out = "";
		int i;
		for (i=0; i<headers.length; i++)
			out += headers[i] + ": " + values[i];
		return out;
	}
}
