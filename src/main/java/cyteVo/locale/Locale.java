/*
 * Looks up display text by key in one resource bundle, chosen for the JVM default locale when the
 * class is initialized, and can fill MessageFormat placeholders with string arguments. A missing
 * key is printed to standard error with a stack trace, and the key itself is returned instead.
 */
package cyteVo.locale;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Locale {
	
	private static ResourceBundle bundle =	
		ResourceBundle.getBundle("cyteVo.locale.ViPResourceBundle",
				java.util.Locale.getDefault());

	private void reportException(MissingResourceException e, String key) {
		System.err.println("The Resource key "+key+" has not been translated.\n" +
					"it is used by the following call sequence:\n" );
		e.printStackTrace();
		return;
	}
	
	public String __(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			reportException(e, key);
			return key;
		}
	}
	
	public String ___2(String key, String arg) {
		try {
			// Example: TeacherPanel.http_status with arg "404" gives "HTTP status code 404".
			MessageFormat fmt = new MessageFormat(bundle.getString(key));
			return fmt.format(new Object[] { arg });
		} catch (MissingResourceException e) {
			reportException(e, key);
			return key;
		}
	}

	public String ___3(String key, String arg1, String arg2) {
		try {
			MessageFormat fmt = new MessageFormat(bundle.getString(key));
			return fmt.format(new Object[] { arg1, arg2 });
		} catch (MissingResourceException e) {
			reportException(e, key);
			return key;
		}
	}
	
}
