package galdeNor.net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implement a thread which polls for ECS events.
 *
 */
public class EventPoller {
	private RestPrimitives prodrest;
	private RestPrimitives develrest;
	private EventPollThread poller;
	private String mid;
	
	// Thread which polls for ECS events every 1000 milliseconds
	// or more often when events occur. The polling is limited to
	// the ECS servers supplied to the contructor. 
	private class EventPollThread extends Thread {
		private EventPoller parent;
		private boolean abort = false;
		
		/**
		 * Contructor of {@link EventPollThread}.
		 * @param parent poller instance to use
		 */		
		EventPollThread(EventPoller parent) {
			super("ECS Event Poller");
			this.parent = parent;
		}
	
		/**
		 * Thread body (do not call manually!)
		 */
		@Override
		public void run() {
			// Each pass drains production first, then development. A server given as null is never
			// polled.
			while (!abort) {
				if (parent.prodrest != null)
				  parent.handleNextEvent(parent.prodrest, Event.PRODUCTION);
				if (parent.develrest != null)
				  parent.handleNextEvent(parent.develrest, Event.DEVELOPMENT);
				// An interrupt from close cuts the sleep short, so the loop sees abort without
				// waiting the full second.
				try { sleep(1000); }
				catch(InterruptedException ie) {}
			}
		}
		
		/**
		 * Ends polling for events.
		 */
		public void close() {
			abort = true;
			interrupt();
		}
	}
	
	private ArrayList<EventListener> listeners = new ArrayList<EventListener>();
	
	/**
	 * Constructor of {@link EventPoller}.
	 * @param production ECS object for production server
	 * @param devel ECS object for development server
	 * @param mid my membership number
	 * @throws RestException in case of errors with the server connection this exception is thrown
	 */
	public EventPoller(RestPrimitives production, RestPrimitives devel, String mid) throws RestException {
		prodrest = production;
		develrest = devel;
		this.mid = mid;
		// A RestException from either call ends construction before the polling thread is started.
		enableEvents(production, mid);
		enableEvents(devel, mid);
		poller = new EventPollThread(this);
		poller.start();
	}

	private void enableEvents(RestPrimitives rest, String mid) throws RestException {
	  if (rest != null)
	    rest.enableEvents(mid);
	}
	
	/**
	 * Inserts an EventListener.
	 * @param listener a EventListener to be notified on events
	 */
	public void addEventListener(EventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes one EventListener.
	 * @param listener listener to remove
	 */
	public void removeEventListener(EventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	// Triggers one specified event. EXCEPTIONS are triggered as well!
	private void triggerEvent(Event ev) {
		ArrayList<EventListener> ls;
		
		synchronized (listeners) {
			// Listeners run on a copy and outside the lock. A listener may therefore add or remove
			// listeners from inside triggerEvent without breaking the loop.
			ls = (ArrayList<EventListener>) listeners.clone();
		}
		for (EventListener listener : ls)
			listener.triggerEvent(ev);
	}
	
	// Polls and handles the event list from ECS.
	private void handleNextEvent(RestPrimitives rest, int source) {
		Event event = null;
		try {
			boolean repeat = true;
			// Fetching repeats while a batch holds at least one event. Only an empty or null batch
			// ends the loop, so bursts are drained without waiting for the next sleep.
			while (repeat) {
				JSONArray rawevents;
				// Without a membership number the public endpoint is used, otherwise the member
				// endpoint.
				if (mid == null)
				  rawevents = rest.postToPublic("../sys/events/fifo/");
				else
				  rawevents = rest.postToMID("../sys/events/fifo/");
				repeat = false;
				if (rawevents != null) {
					int i, len = rawevents.length();
					for (i=0; i<len; i++) {
						try {
							event = new Event(rawevents.getJSONObject(i), source);
						}
						catch (JSONException je) {
							event = new Event(je, source);
						}
						triggerEvent(event);
						repeat = true;
					}
				}
			}
		}
		catch (RestException re) {
			// A failed request is reported as one EXCEPTION event and ends this drain. The next
			// pass of the thread tries again.
			event = new Event(re, source);
			triggerEvent(event);
		}
	}

	/**
	 * Stop the poller Thread. Do nothing if already/still stopped.
	 */
	public synchronized void close() {
		// Clearing poller makes a second close do nothing.
		if (poller != null) {
			poller.close();
			poller = null;
		}
	}
}
