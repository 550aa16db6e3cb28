package galdeNor.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.locale.Locale;

/**
* class RestPrimitives
*
* This class provides a simple REST interface
* with GET, POST and DELETE requests.
* Furthermore, the main functions are synchronized, because applets
* commonly use threads ;-) Even when doing multiple requests concurrently,
* server locking might be at stake, so we avoid parallel requests.
*
**/
public class RestPrimitives 
{
    // support localized error messages
    private Locale locale = new Locale();
    
    // whether we are using the production or development server
    private boolean devel;
    
    // are events enabled
    private boolean events;

    // the cached base URL
    private String baseURL;

    // additional extension for the URL
    // for debugging purposes
    private String extensionURL;

    // the parent URI of the base URL, used for the cookies
    private URI baseURI;

    // random delay before repeating a failed request
    private Random rand = new Random();

    // the memberships sent with private requests
    private String memberships;

    // the customised socket factor
    // the one which has been constructed with the truststore/password
    private SimpleSSLSocketFactory socketfactory;

    // the cookie manager
    private CookieManager cookiejar;

    // the cookies
    private ArrayList<HttpCookie> cookies;

    // additional headers
    private HTTPHeader headers;

    /**
     * Replaces the process-wide default cookie handler with a fresh manager, so cookies gathered
     * by earlier connections are dropped and only those parsed in the constructor remain.
     */
    private void clearCookies() {
	cookiejar = new CookieManager();
	cookiejar.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	CookieHandler.setDefault(cookiejar);
	CookieStore store = cookiejar.getCookieStore();

	// Each cookie is bound to baseURI, the parent of the base URL, so requests anywhere under that
	// path carry it.
	for (HttpCookie cookie : cookies)
	    store.add(baseURI,cookie);
    }

    /**
     * The cookie parameter has the form name=value and may be null. A null mid selects a fixed
     * default membership that depends on develsystem. Any trust store failure is reported as a
     * corrupt jar.
     */
    public RestPrimitives (String base,
			   boolean develsystem,
			   String cookie,
			   String mid,
			   HTTPHeader hdrs)
	throws RestException {

	try {
	    int slashIndex;
	    URL keystoreurl = RestPrimitives.class.getResource("ViPApplettruststore");
	    // The list must exist before addCookie fills it and clearCookies copies it into the cookie
	    // store.
	    cookies = new ArrayList<HttpCookie>();

	    slashIndex = base.lastIndexOf("/");

	    if (slashIndex > 0) {
		String parentURL = base.substring(0, slashIndex);
		baseURI = new URI(parentURL);
	    }
	    else
		baseURI = new URI(base);

	    // add the cookie
	    addCookie(cookie);
	    // dump cookies into a fresh cookie manager
	    clearCookies();
	    // Every connection uses this factory, so only certificates from the bundled trust store
	    // are accepted.
	    socketfactory = new SimpleSSLSocketFactory (keystoreurl, "TRUSTSTORE_PASSWORD");
	    headers = hdrs;
	}
	catch (KeyStoreException ks) {
	    throw new RestException("jar is corrupt - invalid ECS keystore found");
	}
	catch (KeyManagementException kme) {
	    throw new RestException("jar is corrupt - invalid ECS keystore found");
	}
	catch (NoSuchAlgorithmException nsa) {
	    throw new RestException("jar is corrupt - invalid ECS keystore found");
	}
	catch (CertificateException cert) {
	    throw new RestException("jar is corrupt - invalid ECS keystore found");
	}
	catch (IOException io) {
	    throw new RestException("jar is corrupt - invalid ECS keystore found");
	}
	catch (URISyntaxException ure) {
	    throw new RestException("base URL is invalid");
	}
	// These fields are set only after the try succeeds; a failure above leaves no constructed
	// object.
	devel = develsystem;
	baseURL = base;
	extensionURL = "";
	if (mid == null) {
	    if (devel == false)
		memberships = "5";
	    else
		memberships = "1";
	}
	else
	    memberships = mid;
    }
	
    //
    // returns the base URL, which has been used to construct
    // this connection
    public String getBaseURL() {
	return baseURL;
    }

    // indicate whether this is the devel system or not 
    public boolean isDevelopment () {
	return devel;
    }

    private void throwUnavailableException() 
	throws RestException {
	throw new RestException("Service Unavailable", 
				locale.__("RestPrimitives.service_unavailable"));
    }
	    
			
    private HttpsURLConnection restartConnection(String method,
						 String path) 
	throws RestException {
	HttpsURLConnection connection = null;

	try {
	    URI uri = new URI(baseURL+"/"+path+extensionURL);
	    URL url = uri.normalize().toURL();
	    URLConnection uc = url.openConnection();
	    // Plain http is refused because the custom socket factory only applies to
	    // HttpsURLConnection.
	    if (!(uc instanceof HttpsURLConnection))
		throw new RestException("Base URL is unsecured, but this must be a https connection");
	    connection = (HttpsURLConnection)uc;
	    connection.setSSLSocketFactory(socketfactory);
	    // setFollowRedirects is static in HttpURLConnection, so this changes the default for every
	    // connection in the process.
	    connection.setFollowRedirects(true);
	    connection.setAllowUserInteraction(false);
	    connection.setRequestProperty("Accept","application/json, text/uri-list, text/plain");
	    connection.setRequestMethod(method);
	    // Both timeouts are in milliseconds, so connecting and each read may take up to 20 seconds
	    // before an IOException.
	    connection.setConnectTimeout(20000); // wait up to 20 seconds
	    connection.setReadTimeout(20000);
	    return connection;
	}
	catch (MalformedURLException mu) {
	    disconnect(connection); 
	    throw new RestException("base URL "+baseURL+" is corrupt - check applet parameters");
	}
	catch (IllegalArgumentException ia) {
	    disconnect(connection); 
	    throw new RestException("base URL "+baseURL+" is corrupt - check applet parameters");
	}
	catch (URISyntaxException us) {
	    disconnect(connection); 
	    throw new RestException("base URL "+baseURL+" is corrupt - check applet parameters");
	}
	catch (IOException io) {
	    disconnect(connection); 
	    throw new RestException(io);
	}	    
    }

    /**
     * Accepts null so the catch blocks can call it before any connection was opened.
     */
    private void disconnect(HttpsURLConnection connection) {
	// to prevent leakage of requests, we disconnect here
	if (connection != null) {
	    connection.disconnect();		
	    connection = null;
	}

    }

    /**
     * The charset comes from the Content-Type header, then from Content-Encoding, then defaults to
     * UTF-8. Lines are rejoined with "\n", so any non-empty body ends in a newline, \r\n becomes
     * \n, and an empty body gives "".
     */
    private String readBodyAsString (HttpsURLConnection connection)
	throws RestException {
	InputStream in = null;
	InputStreamReader reader = null;
	BufferedReader bread = null;
	StringBuffer result = null;
	String encoding = null; 

	try {
	    String line = null;

	    in = connection.getInputStream();
	    if ((encoding = getEncoding(connection)) == null)
		encoding = connection.getContentEncoding(); // it might be null here as well, but then the default applies

	    if (encoding == null)
		encoding = "UTF-8";
	    reader = new InputStreamReader(in,encoding);
	    bread = new BufferedReader(reader);
	    result = new StringBuffer();
	    do {
		line = bread.readLine();
		if (line != null) {
		    result.append(line);
		    result.append("\n");
		}
	    } while (line != null);
	}
	catch (UnsupportedEncodingException ioenc) {
	    throw new RestException("URL specified unknown encoding "+encoding);
	}
	catch (IOException io) {
	    throw new RestException(io);
	}
	finally {
	    if (in != null) {
		try {
		    in.close();
		}
		catch (IOException io) {
		}
		in = null;
	    }
	}
	if (result != null)
	    return result.toString();
	return null;
    }

    // find the appropriate encoding if it exists in this request
    private String getEncoding(HttpsURLConnection connection) {
	String name = null;
	// Header keys start at index 1 because index 0 holds the HTTP status line, which has no key.
	for (int i = 1; (name = connection.getHeaderFieldKey(i)) != null; i++) {
	    if (name.equalsIgnoreCase("Content-Type")) {
		String field = connection.getHeaderField(i);

		// Only matches with a space before "charset=". For example, "text/plain;
		// charset=ISO-8859-1; x=y" finds cnt = 11, the value starts at 20, and the cut at ";"
		// gives "ISO-8859-1".
		int cnt = field.indexOf(" charset=");

		if (cnt > 4 && cnt+9 < field.length()) {
		    String charset = field.substring(cnt+9);
		    
		    cnt = charset.indexOf(";");
		    if (cnt > 0) {
			return charset.substring(0,cnt);
		    }
		    else {
			if (cnt == -1)
			    return charset;
		    }
		}
	    }
	}
	return null;
    }

    /**
     * The body is always encoded as UTF-8, which matches the charset declared in postInternal.
     */
    private void postStringAsBody(HttpsURLConnection connection,
				  String body) 
	throws RestException {
	OutputStreamWriter wr = null;
	try {
	    OutputStream os = connection.getOutputStream();
	    wr = new OutputStreamWriter(os,"UTF-8");
	    wr.write(body, 0, body.length());
	    wr.flush();
	    wr.close();
	    os.flush();  
	}
	catch (IOException io) {
	    throw new RestException(io);
	} 
	finally {
	    if (wr != null) {
		try {
		    wr.close();
		}
		catch (IOException io) {
		}
	    }
	}
    }

    /**
     * Public requests are tagged with the "public" community; the MID variant below sends the
     * stored memberships instead.
     */
    public String getURLAsStringFromPublic(String url)
	throws RestException {
	return getInternal(url,false);
    }
	
    public String getURLAsStringFromMID(String url)
	throws RestException {
	return getInternal(url,true);
    }



    // make a GET call and return the body
    private synchronized String getInternal(String url,
					    boolean isprivate) 
	throws RestException {
	    
	// Synchronized, so each instance runs only one request at a time. A 500 is retried with no
	// upper limit. A 503 raises the localized unavailable error, 200 or 201 returns the body, and
	// any other status throws with its code.
	HttpsURLConnection connection = null;
	
	int response = 0;

	try { 
	    // as long as a 500 internal server error is triggered
	    // reapeat the request
	    while (true) {
		try { 
		    // first try to connect the service
		    connection = restartConnection("GET", url);

		    if (headers != null)
			headers.addHeader(connection);

		    if (isprivate)
			connection.setRequestProperty("X-EcsReceiverMemberships",
						      memberships);
		    else
			connection.setRequestProperty("X-EcsReceiverCommunities",
						      "public");
		    
		    connection.setDoOutput(false);
		    connection.setDoInput(true);		    	    
		    
		    // getResponseCode() is what actually sends the request and waits for the status.
		    response = connection.getResponseCode(); 
		}
		catch (IllegalStateException state) {
		    disconnect(connection);
		}
		catch (NullPointerException nptr) {
		    disconnect(connection);
		}
		// response code is expected to succeed
		// only if there is a connection established 
		// and therefore no other exception thrown
		if (connection != null) {
		    // Waits 1000 to 1999 ms; the next iteration then opens a fresh connection.
		    if (response == 500) {
			try {
			    // wait between 1 and 2 seconds
			    Thread.sleep(rand.nextInt(1000)+1000);
			}
			catch (InterruptedException ie) {
			}
		    }
		    else {
			if (response == 503) 
			    throwUnavailableException();
			if (response == 200 || response == 201) {
			    return readBodyAsString(connection);
			} else {
			    // The status is carried in the exception so callers such as enableEvents can
			    // inspect httpStatus().
			    throw new RestException(connection.getResponseCode()); 
			}
		    }
		}
	    }
	}
	catch (UnknownHostException uh) {
	    throw new RestException(locale.___2("RestPrimitives.unknown_host",
						uh.getMessage()));
	}
	catch (IOException io) {
	    throw new RestException(io);
	}
	finally {
	    disconnect(connection);
	}
    }

    public JSONObject getFromPublic(String url)
	throws RestException {
       			
	try {
	    String text = getURLAsStringFromPublic(url);

	    // An empty body, a lone newline, or the JSON literal null all yield null instead of a
	    // parse error. The "\n" variants exist because readBodyAsString appends a newline to every
	    // line.
	    if (text == null || "".equals(text) || "\n".equals(text) || "null\n".equals(text))
		return null;
	    else
		return new JSONObject(text);
	}
	catch (JSONException jo) {
	    throw new RestException(jo);
	}
    }

    public JSONObject getFromPublicFromMID(String url)
	throws RestException {

	try {
	    String text = getURLAsStringFromMID(url);

	    if (text == null || "".equals(text) || "\n".equals(text) || "null\n".equals(text))
		return null;
	    else	    
		return new JSONObject(text);
	}
	catch (JSONException jo) {
	    throw new RestException(jo);
	}
    }
	       			
    // repeat the DELETE call until the resource is gone (404),
    // then return the body of the last successful response
    private synchronized Object deleteInternal(String url,
                                               boolean isprivate)
	throws RestException {

	HttpsURLConnection connection = null;
	
	int response = 0;
	// body of the last successful response
	String lastBody = null;
		
	try { 
	    // as long as a 500 internal server error is triggered
	    // reapeat the request
	    while (true) {
		try { 
		    // first try to connect the service
		    connection = restartConnection("DELETE", url);
			
		    if (isprivate)
			connection.setRequestProperty("X-EcsReceiverMemberships",
						      memberships);
		    else
			connection.setRequestProperty("X-EcsReceiverCommunities",
						      "public");

		    if (headers != null)
			headers.addHeader(connection);

		    connection.setDoOutput(false);
		    connection.setDoInput(true);			    
			    
		    response = connection.getResponseCode(); 
		}
		catch (IllegalStateException state) {
		    disconnect(connection);
		}
		catch (NullPointerException io) {
		    disconnect(connection);
		}
		// response code is expected to succeed
		// only if there is a connection established 
		// and therefore no other exception thrown
		if (connection != null) {
		    if (response == 500) {
			try {
			    // wait between 1 and 2 seconds
			    Thread.sleep(rand.nextInt(1000)+1000);			    
			}
			catch (InterruptedException ie) {
			}
		    }
		    else {
			if (response == 200)
			    lastBody = readBodyAsString(connection);
			else {
			    if (response == 503) 
				throwUnavailableException();
			    // A 404 ends the loop. If it comes on the first attempt, the result is null.
			    // Otherwise the body of the last 200 is parsed according to its first character,
			    // and anything else yields null.
			    if (response == 404) {
				if (lastBody != null) {
				    if (lastBody.equals("")) 
					return null;
				    else 
					if (lastBody.startsWith("{"))
					    return new JSONObject(lastBody);
					else
					    if (lastBody.startsWith("["))
						return new JSONArray(lastBody);
				}
				return null;
			    }
			    else
				throw new RestException(connection.getResponseCode()); 
			}
		    }
		}
	    }
	}
	catch (JSONException jo) {
	    throw new RestException(jo);
	}	
	catch (UnknownHostException uh) {
	    throw new RestException(locale.___2("RestPrimitives.unknown_host",
						uh.getMessage()));
	}
	catch (IOException io) {
	    throw new RestException(io);
	}
	finally {
	    disconnect(connection);
	}
    }
    

    // make a POST call and return either the body or the Location header
    private synchronized Object postInternal(String url,
                                             JSONObject content,
                                             boolean requestlocation,
                                             boolean isprivate)
	throws RestException {

	// A null content sends the POST with no body and without output enabled.
	HttpsURLConnection connection = null;
	String body;
	
	body = content != null ? content.toString() : null;

	int response = 0;

	try { 
	    // as long as a 500 internal server error is triggered
	    // reapeat the request
	    while (true) {
		try { 
		    // first try to connect the service
		    connection = restartConnection("POST", url);

		    if (headers != null)
			headers.addHeader(connection);

		    if (isprivate)
			connection.setRequestProperty("X-EcsReceiverMemberships",
						      memberships);
		    else
			connection.setRequestProperty("X-EcsReceiverCommunities",
						      "public");
		    
		    if (body != null) {
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("Content-Length", ""+body.length());
			connection.setDoOutput(true);
			connection.setUseCaches(false);
		    } else 
			connection.setDoOutput(false);		    
		    connection.setDoInput(true);	    
		    
		    if (body != null) 
			postStringAsBody(connection,body);			
		    
		    response = connection.getResponseCode(); 
		}
		catch (RestException re) {
		    // A RestException from setting up the connection or writing the body reaches the
		    // caller, as in getInternal; repeating it would fail the same way forever.
		    disconnect(connection);
		    throw re;
		}
		catch (IllegalStateException state) {
		    disconnect(connection);
		}
		catch (NullPointerException nptr) {
		    disconnect(connection);
		}
		// response code is expected to succeed
		// only if there is a connection established 
		// and therefore no other exception thrown
		if (connection != null) {
		    if (response == 500) {
			try {
			    // wait between 1 and 2 seconds
			    Thread.sleep(rand.nextInt(1000)+1000);
			}
			catch (InterruptedException ie) {
			}
		    }
		    else {
			if (response == 503) 
			    throwUnavailableException();
			if (response == 200 || response == 201) {
			    // In this mode the body is ignored and the Location header value is returned. The
			    // scan keeps the last matching header, and a missing Location is an error.
			    if (requestlocation == true) {
				String location = null;
				String name;
				
				if (connection != null) 
				    for (int i = 1; (name = connection.getHeaderFieldKey(i)) != null; i++) {
					if (name.equalsIgnoreCase("Location")) {
					    location = connection.getHeaderField(i);
					}
				    }
			    
				if (location == null)
				    throw new RestException("Internal Error - Posting the exercise failed");
				else
				    return location;
			    }
			    else {
				String reply = readBodyAsString(connection);			    
				
				// A body that starts with neither "{" nor "[" yields null.
				if (reply.equals(""))
				    return null;
				else
				if (reply.startsWith("{"))
				    return new JSONObject(reply);
				else
				if (reply.startsWith("["))
				    return new JSONArray(reply);
				else
				    return null;
			    }
			}
			else
			    throw new RestException(connection.getResponseCode()); 
		    }
		}
	    }
	}
	catch (JSONException jo) {
	    throw new RestException(jo);
	}	
	catch (UnknownHostException uh) {
	    throw new RestException(locale.___2("RestPrimitives.unknown_host",
						uh.getMessage()));
	}
	catch (IOException io) {
	    throw new RestException(io);
	}
	finally {
	    disconnect(connection);
	}
    }
    
	    

    /**
     * Returns null whenever the response body was not a JSON object.
     */
    public JSONObject postToPublic(String url,
				   JSONObject content)
	throws RestException {
	Object obj = postInternal(url,content,false,false);

	if (obj instanceof JSONObject)
	    return (JSONObject)obj;
	else	
	    return null;
    }

    public JSONObject postToMID(String url,
				JSONObject content)
	throws RestException {
	Object obj = postInternal(url,content,false,true);

	if (obj instanceof JSONObject)
	    return (JSONObject)obj;
	else	
	    return null;
    }


    /**
     * Sends an empty POST and returns null unless the reply is a JSON array.
     */
    public JSONArray postToPublic(String url)
	throws RestException {
	Object obj = postInternal(url,null,false,false);

	if (obj instanceof JSONArray) {
	    return (JSONArray)obj;
	}
	else	
	    return null;
    }

    public JSONArray postToMID(String url)
	throws RestException {
	Object obj = postInternal(url,null,false,true);

	if (obj instanceof JSONArray)
	    return (JSONArray)obj;
	else	
	    return null;
    }    

    /**
     * Returns the Location header of the created resource instead of a body.
     */
    public String postToLocationToPublic(String url,
					JSONObject content)
	throws RestException {
	Object obj = postInternal(url,content,true,false);

	if (obj instanceof String)
	    return (String)obj;
	else	
	    return null;
    }

    public String postToLocationToMID(String url,
                                       JSONObject content)
        throws RestException {
        Object obj = postInternal(url,content,true,true);

        if (obj instanceof String)
            return (String)obj;
        else
            return null;
    }


    public JSONObject deleteFromPublic(String url)
	throws RestException {
	Object obj = deleteInternal(url,false);

	if (obj instanceof JSONObject) {
	    return (JSONObject)obj;
	}
	else	
	    return null;
    }


    public JSONObject deleteFromMID(String url)
	throws RestException {
	Object obj = deleteInternal(url,true);

	if (obj instanceof JSONObject)
	    return (JSONObject)obj;
	else	
	    return null;
    }

    //boolean enableEvents()
    //
    // switch on event reception
    // in case of 404, events are not implemented in API
    // otherwise, events are enabled
    public boolean enableEvents(String mid) 
	throws RestException {
	// Both paths are resolved relative to the base URL. The memberships are fetched first, then
	// the configuration is posted. A 404 from either request records events as disabled.
	JSONObject jo = new JSONObject();
	try {
	    jo.put("participant_events", true);
	    getURLAsStringFromPublic("../sys/memberships");
	    if (mid == null)
		postToPublic("../sys/configs",jo);
	    else
		postToMID("../sys/configs",jo);
	}
	catch (JSONException je) {
	    throw new RestException(je);
	}
	catch (RestException re) {
	    if (re.httpStatus() == 404) {
		events = false;
		return false;
	    }
	}
	events = true;
	return true;
    }
    

    // is events enabled?
    public boolean isEventsEnabled () {
	return events;
    }

    //
    // Permanent cookie handling
    //
    private void addCookie(String cookie) {
	// Accepts either name=value with the value cut at the first ";", or name="value" with the
	// quotes removed. For example, sid="ab;c"; Path=/ gives ab;c. An empty name, an unterminated
	// quote or an empty quoted value adds nothing.
	if (cookie != null) {
	    int eq = cookie.indexOf("=");

	    if (eq > 0) {
		String name = cookie.substring(0, eq);
		String value = cookie.substring(eq+1);
		HttpCookie http = null;
		// TODO there might be some more additional parameters
		if (value.startsWith("\"")) {
		    eq = value.indexOf("\"",1);
		    if (eq > 1) {
			value = value.substring(1,eq);
			http = new HttpCookie(name,value);
		    }
		}
		else {
		    eq = value.indexOf(";");
		    if (eq > 0) 
			value = value.substring(0,eq);
		    http = new HttpCookie(name,value);
		}
		if (http != null) {
		    // Version 0 with path "/" sends the cookie to every path on the server.
		    http.setVersion(0);
		    http.setPath("/");
		    cookies.add(http);
		}
	    }
	}	
    }
}
