/*
 * Stand-in for the browser's JavaScript window object (the Java plug-in's
 * netscape.javascript.JSObject). Only the members the applets call: the page
 * window prints each call as name(arguments) on standard output.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;
import java.util.stream.Collectors;

public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String name, Object[] args) {
		String list = args == null ? "" : Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", "));
		System.out.println(name + "(" + list + ")");
		System.out.flush();
		return null;
	}
}
