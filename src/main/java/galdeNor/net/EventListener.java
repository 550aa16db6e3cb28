package galdeNor.net;

/**
 * Listener interface definition class for events delivered by the EventPoller class.
 * 
 */
public interface EventListener {
	/**
	 * Triggered when the given event occured.
	 * @param e event which occured
	 */
	public abstract void triggerEvent(Event e);
}
