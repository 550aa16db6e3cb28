package galdeNor.locale;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class implements access to a unique (static) localization
 * database. Per default, the German or English database is used,
 * depending on the Java Locale setting.
 * 
 * Use it like this:
 * 
 * String result = new Locale().__("MenuEntry");
 * 
 */

public class Locale {
	
    // Get the locale specific string bundle
  private static ResourceBundle bundle = ResourceBundle.getBundle(
		  "galdeNor.locale.ViPResourceBundle", java.util.Locale.getDefault() );
    
	/**
	 * Writes to stderr only; the caller still gets a usable string, so a missing translation never
	 * stops the UI.
	 */
	private void reportException (MissingResourceException e, String key) {
		System.err.println ("The Resource key " + key + " has not been translated.\n" +
                           "it is used by the following call sequence:\n");
		e.printStackTrace ();
	}

	/**
	 * Return the I18N string for the tag specified as key.
	 */
	public String __(String key) {
		// A missing key yields the key itself, e.g. "ToolBar.open", so the untranslated tag shows
		// on screen.
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			reportException (e, key);
			return key;
		}
	}

	/**
	 * Return the I18N string for the tag specified as key, where {0}
	 * is replaced by arg.
	 */
	public String ___2( String key, String arg )
	{
	    try
	    {
		// Only MissingResourceException is caught; on a missing key the bare key is returned with
		// no argument inserted.
		MessageFormat fmt = new MessageFormat (bundle.getString( key ));
		Object[] args = new Object[1];
		args[0] = arg;
		return fmt.format (args);
	    }
	    catch (MissingResourceException e)
	    {
		reportException (e, key);
                return key;
	    }
	}

	/**
	 * Return the I18N string for the tag specified as key, where {0}
	 *  and {1} is replaced by the arguments given.
	 */
	
    public String ___3 (String key, String arg1, String arg2)
    {
        try
        {
            // E.g. "Saving file {0} failed - {1}" with "a.zip" and "disk full" gives "Saving file
            // a.zip failed - disk full".
            MessageFormat fmt = new MessageFormat (bundle.getString( key ));
            Object[] args = new Object[2];
            args[0] = arg1;
            args[1] = arg2;
            return fmt.format (args);
        }
        catch (MissingResourceException e)
        {
            reportException (e, key);
            return key;
        }
    }
}
