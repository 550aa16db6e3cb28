/*
 * Stand-in for the web browser and its Java plug-in that hosted the applets.
 * Usage: AppletViewer <applet class> name=value ...
 * Creates the applet, answers getParameter from the name=value pairs, prints
 * showDocument calls on standard output, calls init() and start(), shows the
 * applet in a JFrame and calls stop() and destroy() when the window closes.
 * Each line on standard input names a public method without arguments that the
 * page's JavaScript calls on the applet (triggerEvaluation, say); a returned value
 * is printed.
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletViewer implements AppletStub, AppletContext {

	private final Map<String, String> parameters = new HashMap<>();
	private final Applet applet;

	public AppletViewer(Applet applet, String[] pairs) {
		this.applet = applet;
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			if (eq > 0) parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		applet.setStub(this);
	}

	/** Runs the applet's life cycle in a window; returns the frame. */
	public JFrame show(String title) {
		applet.init();
		applet.start();
		JFrame frame = new JFrame(title);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				applet.stop();
				applet.destroy();
			}
		});
		frame.add(applet);
		frame.setSize(1280, 860);
		frame.setVisible(true);
		return frame;
	}

	public static void main(String[] args) throws Exception {
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		String[] pairs = new String[args.length - 1];
		System.arraycopy(args, 1, pairs, 0, pairs.length);
		AppletViewer viewer = new AppletViewer(applet, pairs);
		SwingUtilities.invokeAndWait(() -> viewer.show(args[0]));
		BufferedReader page = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = page.readLine()) != null; ) {
			try {
				Object value = applet.getClass().getMethod(line.trim()).invoke(applet);
				if (value != null) System.out.println(value);
			} catch (ReflectiveOperationException e) {
				System.out.println(e);
			}
		}
	}

	public String getParameter(String name) { return parameters.get(name); }
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return getCodeBase(); }
	public URL getCodeBase() {
		try { return new URL("http://localhost/"); } catch (MalformedURLException e) { return null; }
	}
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
		System.out.flush();
	}
	public void showStatus(String status) { }
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
