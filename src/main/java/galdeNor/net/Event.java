package galdeNor.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents an ECS event.
 */
public class Event {
	public static final int DEVELOPMENT = 1;
	public static final int PRODUCTION = 0;

	public static final int OBJECT_CREATED = 1;
	public static final int EXCEPTION = 0;
	public static final int OBJECT_DELETED = -1;

	private int statusChange;
	private String resource;
	private String queue;
	private Integer index;
	private int eventSource;
	private Exception exception;

	/**
	 * Contruct a Event object from a JSONObject.
	 * @param json JSON description of the event
	 * @param source specifies if this event originated on production or development server
	 */
	public Event(JSONObject json, int source) {
		try {
			// The key is spelled "ressource" as the server sends it. A missing key lands in the
			// catch below as an EXCEPTION event.
			resource = json.getString("ressource");
			String state = json.getString("status");
			eventSource = source;
			exception = null;
			// Only "numlab/<queue>/<tail>" is split. For example, "numlab/solutions/42" gives
			// queue "solutions", resource "42" and index 42. Other resources keep their full text
			// and a null queue.
			int slidx = resource.indexOf("/");
			if (slidx > 0) {
				String left = resource.substring(0, slidx);
				if ("numlab".equals(left))
				{
					resource = resource.substring(slidx+1);
					slidx = resource.indexOf("/");
					if (slidx > 0) {
						queue = resource.substring(0, slidx);
						resource = resource.substring(slidx+1);
						try {
							// A non-numeric tail leaves index null, while resource has already
							// been cut down to the tail.
							index = Integer.parseInt(resource);
						}
						catch (NumberFormatException nfe) {}
					}
				}
			}
			// Any other state, including an empty or missing one, becomes an EXCEPTION event
			// carrying a JSONException.
			if ("created".equals(state))
			  statusChange = OBJECT_CREATED;
			else if ("deleted".equals(state))
			  statusChange = OBJECT_DELETED;
			else
			{
			  statusChange = EXCEPTION;
			  exception = new JSONException("invalid ECS event with unknown state change received");
			}
		}
		catch (JSONException je) {
			statusChange = EXCEPTION;
			exception = je;
		}
	}

	/**
	 * Constructs an event object from an exception.
	 * @param ex exception to be wrapped 
	 * @param source specifies if this event originated on production or development server
	 */
	public Event(Exception ex, int source) {
		// Resource, queue and index all stay null here, so listeners must check getStateChange
		// before using them.
		this.statusChange = EXCEPTION;
		this.eventSource = source;
		this.exception = ex;
		this.resource = null;
	}

	/**
	 * Returns how the status of the resource changed.
	 * @return {@link #OBJECT_CREATED}, {@link #OBJECT_DELETED} or {@link #EXCEPTION}
	 */
	public int getStateChange() {
		return statusChange;
	}

	/**
	 * Returns the ECS resource which changed its state.
	 * @return name and partial path to the resource
	 */
	public String getResource() {
		return resource;
	}

	/**
	 * In case of an exception there may be the original exception connected to this event.
	 * @return exception or null
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * Specifies where this event originated (production or development REST).
	 * @return {@link #DEVELOPMENT} or {@link #PRODUCTION}
	 */
	public int getSource() {
		return eventSource;
	}

	/**
	 * Extracts the queue name from the resource string.
	 * @return queue name or null
	 */
	public String getQueue() {
		return queue;
	}

	/**
	 * Returns the index in the resource name.
	 * @return index or null
	 */
	public Integer getIndex() {
		return index;
	}

	/**
	 * Returns a string represenation of this event for debug purposes.
	 */
	@Override
	public String toString() {
		return "{ resource = "+queue+"/"+resource+",\n  status   = "+statusChange+"}\n";
	}
}
