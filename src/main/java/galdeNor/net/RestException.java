package galdeNor.net;

import java.io.IOException;

import org.json.JSONException;

/**
 * This class implements an uniform exception which may appear when communicating with the
 * ECS server. It may not always be possible to say what the exception stands for, however
 * it may be helpful to know something...
 *
 */
public class RestException extends Exception {
	private int httpCode;
	private String localizedMessage;
	
	/**
	 * Constructor of {@link RestException}.
	 * @param ioe exception which causes this one
	 */
	public RestException(IOException ioe) {
		super(ioe);
		// Zero means no HTTP status. Only the int constructor sets a real one.
		httpCode = 0;
		// Throwable(cause) sets the message to the cause's toString, including its class name.
		// Keeping the cause's own localized text gives users the plain message.
		localizedMessage = ioe.getLocalizedMessage();
	}

	/**
	 * Constructor of {@link RestException}.
	 * @param status HTTP status in case of HTTP errors
	 */
	public RestException(int status) {
		// For example, a 404 gives the message "HTTP Status 404" and httpStatus() returns 404.
		super("HTTP Status " + status);
		httpCode = status;
	}

  /**
   * Constructor of {@link RestException}.
   * @param cause JSON exception which causes this one
   */
	public RestException(JSONException cause) {
    super(cause);
    httpCode = 0;
     localizedMessage = cause.getLocalizedMessage();
  }

  /**
   * Constructor of {@link RestException}.
   * @param msg error message
   */
  public RestException(String msg) {
    super(msg);
    httpCode = 0;
  }

	/**
	 * Constructor of {@link RestException}.
	 * @param msg error message
	 * @param localized localized error message
	 */
	public RestException(String msg, String localized) {
		super(msg);
		httpCode = 0;
		localizedMessage = localized; 
	}

	/**
	 * Returns a "human" readable error message instead of the bare message from the internal exception.
	 * This might be in another language as the default error message which may be helpful/confusing to
	 * many users.
	 * @return localized error message
	 */
	@Override
	public String getLocalizedMessage() {
		// Constructors without a localized text fall back to getMessage, such as "HTTP Status 404"
		// for the status constructor.
		if (localizedMessage != null) {
			return localizedMessage;
		}
		else
			return getMessage();
	}

	/**
	 * Returns the HTTP status (if any) connected to this exception.
	 * @return HTTP status code or 0
	 */
	public int httpStatus() {
		return httpCode;
	}
}
