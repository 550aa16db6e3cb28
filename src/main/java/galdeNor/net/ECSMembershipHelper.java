package galdeNor.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects all helper functions which retrieve a number (mid) from a list of events.
 */
class ECSMembershipHelper {

    /**
     * Returns the mid from a list of events or "1" if none was found.
     * @param events the array of event elements
     * @return the mid as string
     * @throws JSONException in case of invalid format this may happen
     */
	public static String getMembership(JSONArray events) throws JSONException {
		int i, num = events.length();
		int mid = 1;
		
		for (i=0; i<num; i++) {
			JSONObject event = events.getJSONObject(i);
			JSONArray parts = event.optJSONArray("participants");
			if (parts != null) {
				int j, pnum = parts.length();
				for (j=0; j<pnum; j++) {
					JSONObject part = parts.getJSONObject(j);
					// Later events override earlier ones, so the last participant marked itsyou
					// decides the result. A mid that is not an Integer leaves the previous value
					// in place.
					if (part.optBoolean("itsyou", false)) {
						Object obj = part.get("mid");
						if (obj instanceof Integer)
						  mid = ((Integer) obj).intValue();
					}
				}
			}
		}
		// When no participant is marked itsyou, the initial value 1 is returned as "1".
		return "" + mid;
	}
}
