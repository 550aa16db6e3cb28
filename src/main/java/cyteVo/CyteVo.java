/*
 * An applet reads its page parameters in init(), normalizes and checks them, and on start() builds
 * a TeacherPanel loaded with a given exercise or an empty one. The panel sits inside the applet
 * or, through the action command "fullscreen", moves into a lazily built screen-sized frame while
 * a close button takes its place; closing that frame moves it back. Public methods let page script
 * read or act on the panel's data, each running the panel call inside the security context
 * captured at the end of init(). An "evaluated" action is passed on to a script function named by
 * the ptscallback parameter.
 */
package cyteVo;

import java.applet.AppletContext;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

import galdeNor.locale.Locale;
import galdeNor.net.RestException;

public class CyteVo extends JApplet implements ActionListener, WindowListener {
	private TeacherPanel panel;
	private JFrame fullframe;
	private String ecsBase, develECSBase, appletURL, cookie, authorization;
	private String exercise, solution, result, evaluation, ptstarget, mid, lang;
	private JSObject window;
	private Locale locale;
	private JButton closefull;
	private boolean eventsqueue, valid;
	private boolean isfull, embedding;
	private AccessControlContext context;
	private static String canonicalECSName(String ecs)
	{
		if (ecs != null) {
			if (!ecs.startsWith("http://") && !ecs.startsWith("https://")) /* insert missing https:// */
			  { ecs = "https://" + ecs; }
			if (ecs.endsWith("/")) {
				int len = ecs.length();
				if (len > 0) { ecs = ecs.substring(0,len-1); } /* remove trailing slash */
			}
			if ( !ecs.endsWith("/numlab")) { ecs += "/numlab"; } /* add missing "/numlab" */
		}
		return ecs;
	}
	
	/**
	 * Prefixes "ecs_subparticipant=" unless it is already there, e.g. "abc" becomes
	 * "ecs_subparticipant=abc"; null and empty values are returned as given, and init() then turns
	 * empty into null.
	 */
	private static String canonicalCookie(String cookie)
	{
		if (cookie != null && !"".equals(cookie) && !cookie.startsWith("ecs_subparticipant=")) {
			cookie = "ecs_subparticipant=" + cookie;
		}
		return cookie;
	}
	
	/**
	 * Configuration errors show a dialog and clear valid instead of throwing, so start() later
	 * does nothing. Parameters given as empty strings are stored as null, so later code only has
	 * to test for null.
	 */
	public void init() {
		 valid = true; eventsqueue = false; embedding = false;
		 ecsBase = getParameter("ecsBase");
		 if (ecsBase != null) {
			 ecsBase = canonicalECSName(ecsBase);
			 // Building a URI only checks syntax; a value that fails to parse is treated like a
			 // missing one.
			 try { new URI(ecsBase); } catch (URISyntaxException ex) { ecsBase = null; }
		 }
		 if (ecsBase == null) {
			 JOptionPane.showMessageDialog(null, "ecsBase parameter missing or invalid","Configuration Error",JOptionPane.ERROR_MESSAGE);
			 valid = false;
		 }
		 develECSBase = getParameter("develecsBase");
		 if (develECSBase != null) {
			 develECSBase = canonicalECSName(develECSBase);
			 try { new URI(develECSBase); } catch (URISyntaxException ex) { develECSBase = null; }
		 }
		 cookie = canonicalCookie(getParameter("cookie"));
		 if ("".equals(cookie)) { cookie = null; }
		 authorization = getParameter("authorization");
		 if ("".equals(authorization)) { authorization = null; }
		 appletURL = getParameter("appletURL");
		 if (appletURL != null) {
			 try { new URI(appletURL); } catch (URISyntaxException ex) { appletURL = null; }
		 }
		 if (appletURL == null) {
			 JOptionPane.showMessageDialog(null, "appletURL parameter is missing or invalid","Configuration Error",JOptionPane.ERROR_MESSAGE);
			 valid = false;
		 }
		 exercise = getParameter("exerciseLocation"); if ("".equals(exercise)) { exercise = null; }
		 solution = getParameter("solutionLocation"); if ("".equals(solution)) { solution = null; }
		 result = getParameter("resultLocation"); if ("".equals(result)) { result = null; }
		 evaluation = getParameter("evaluationLocation"); if ("".equals(evaluation)) { evaluation = null; }
		 ptstarget = getParameter("ptscallback"); if ("".equals(ptstarget)) { ptstarget = null; }
		 mid = getParameter("compmid"); if ("".equals(mid)) { mid = null; }
		 lang = getParameter("lang"); if ("".equals(lang)) { lang = null; }
		 // Only the exact lowercase values "true", "yes", "on" or "1" turn the flag on; null or
		 // any other text leaves it false.
		 String events = getParameter("eventsqueue");
		 if ( !"".equals(events)
	          && ( "true".equals(events) || "yes".equals(events) || "on".equals(events) || "1".equals(events))) {
			 eventsqueue = true;
		 }
		 String embed = getParameter("embedding");
		 if ( !"".equals(embed)
	          && ( "true".equals(embed) || "yes".equals(embed) || "on".equals(embed) || "1".equals(embed))) {
			 embedding = true;
		 }
		 // The development server base is required unless embedding is on.
		 if (develECSBase == null && embedding == false) {
			 JOptionPane.showMessageDialog(null, "develecsBase parameter missing or invalid","Configuration Error",JOptionPane.ERROR_MESSAGE);
			 valid = false;
		 }
		 // The script-callable methods below use this context in doPrivileged, so panel calls made
		 // from page script run with the applet's own permissions.
		 context = AccessController.getContext(); // store current (applet's) security environment
	}

	/**
	 * Synchronized and guarded by panel == null, so calls from start() and from
	 * triggerEvaluation() build at most one panel. With exerciseLocation set, the exercise loads
	 * first, then evaluation, solution and result in that order; without it an empty exercise is
	 * loaded plus, outside embedding, the exercise list.
	 */
	private synchronized void createPanel() throws RestException {
		if (panel == null) {
			AppletContext ctxt = getAppletContext();
			// The ninth argument is true only when no compmid is given and embedding is off; the
			// tenth is true only when no solutionLocation is given.
			panel = new TeacherPanel(this, ctxt, ecsBase, develECSBase, appletURL, cookie, mid, lang, (mid==null && embedding==false), (solution==null), eventsqueue, authorization); /* create panel */
			if (exercise != null) /* load initial exercise and optional supplementary data */
			{
				panel.loadExercise(exercise);
				if (evaluation != null) { panel.loadEvaluationFrom(evaluation); }
				if (solution != null) { panel.loadSolutionFrom(solution); }
				if (result != null) { panel.loadResultFrom(result); }
			} else {
				panel.loadEmptyExercise(); /* or create empty exercise plus exercise list */
				if (embedding == false) { panel.loadExerciseList(); }
			}
			add(panel);
			// actionPerformed handles this panel's "fullscreen" and "evaluated" commands.
			panel.addActionListener(this);
			panel.validate();
			panel.setVisible(true);
			validate();
			setVisible(true);
		}
	}
	
	public void start() {
		// Does nothing when init() found a configuration error.
		if (valid==false) { return; }
		try {
			createPanel();
		} catch (RestException re) { /* catch failure and report error */
			JOptionPane.showMessageDialog(null, "communication error with the ECS middleware","Communications Error",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void stop() {
		if (panel != null) {
			// Leaves full screen first so the panel is back inside the applet before it is
			// removed. The frame is disposed and dropped, so the next full-screen request builds a
			// new frame.
			setFullScreen(false);
			remove(panel);
			panel.close();
			panel = null;
			if (fullframe != null) fullframe.dispose();
			fullframe = null;
		}
	}
	
	public void destroy() { stop(); } /* same as stop() */
	
	/**
	 * Synchronized, and the isfull checks make a request for the current mode change nothing
	 * except the final validate.
	 */
	private synchronized void setFullScreen(boolean full) /* toggle full screen mode */
	{
		if (full) /* switch to full screen */
		{
			if (isfull == false) /* required */
			{
				// The frame takes the whole screen size, and this applet listens for its closing
				// so the panel can return to the page.
				if (fullframe==null) /* (lazy) initialization */
 				{
					fullframe = new JFrame("ViP Construction Kit");
					Toolkit tk = Toolkit.getDefaultToolkit();
					Dimension screen = tk.getScreenSize();
					fullframe.setPreferredSize(screen);
					fullframe.setSize(screen);
					fullframe.addWindowListener(this);
				}
				// The locale and the close button are created once and reused on every later
				// switch; the button's "fullscreen" command is recognized in actionPerformed by
				// its source.
				if (locale == null) { locale = new Locale(); }
				if (closefull == null) /* required */
				{
					closefull = new JButton(locale.__("Applet.closefull"));
					closefull.setActionCommand("fullscreen");
					closefull.addActionListener(this);
				}
				// The panel is removed from the applet before it is added to the frame, since a
				// Swing component has a single parent; the close button fills the freed space.
				remove(panel); add(closefull);
				fullframe.getContentPane().add(panel);
				fullframe.setVisible(true);
				panel.validate(); fullframe.validate();
				isfull = true;
			}
		} else /* return to embedding page mode */
		{
			// Leaving only acts after an earlier switch into full screen, so calls from stop()
			// while not full change nothing.
			if (isfull && (fullframe != null) && (closefull != null)) /* required */
			{
				fullframe.getContentPane().remove(panel);
				fullframe.setVisible(false);
				remove(closefull); add(panel);
				panel.validate(); validate();
				isfull = false;
			}
		}
		validate();
	}

	/**
	 * "fullscreen" from the close button always leaves full screen, and from any other source it
	 * toggles. "evaluated" forwards the panel's evaluation result to the ptscallback function,
	 * which is skipped when that parameter is absent.
	 */
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if ("fullscreen".equals(cmd)) {
			if ((closefull!=null) && (ae.getSource()==closefull)) {
				setFullScreen(false);
			} else { setFullScreen(!isfull); }
		} else if ("evaluated".equals(cmd)) {
			callJavascriptFunction(ptstarget,panel.getEvaluationResult());
		}
	}

	/**
	 * Closing the frame with its window controls puts the panel back into the page.
	 */
	public void windowClosed(WindowEvent evt) { setFullScreen(false); }
	public void windowClosing(WindowEvent evt) { setFullScreen(false); }
	public void windowActivated(WindowEvent evt) { }
	public void windowDeactivated(WindowEvent evt) { }
	public void windowDeiconified(WindowEvent evt) { }
	public void windowIconified(WindowEvent evt) { }
	public void windowOpened(WindowEvent evt) { }

	/*
	 * start of javascriptability:
	 * public methods are accessible as exercise.xxx where exercise is the id of the <applet> tag.
	 * methods to be called as exercise.xxx need to be public.  
	 */
	public String getLoadedExercise() {
		// Returns "" instead of null when no panel exists yet or init() has not captured a
		// context.
		if (panel != null && context != null) {
			return ((String)AccessController.doPrivileged(
					new PrivilegedAction() {
						public Object run() { return panel.getLoadedExercise(); }},
						context));
		} else { return ""; }
	}

	public void deleteLoadedExercise() {
		// Does nothing when no panel exists yet.
		if (panel != null && context != null) {
			AccessController.doPrivileged(
					new PrivilegedAction() {
						public Object run() { panel.deleteExerciseOnServer(); return null; }},
						context);
		}
	}

	public String getEvaluationCode() {
		if (panel != null && context != null) {
			return ((String)AccessController.doPrivileged(
					new PrivilegedAction() {
						public Object run() { return panel.getEvaluationCode(); }},
						context));
		} else { return ""; }
	}

	public String getSolution() {
		if (panel != null && context != null) {
			return ((String)AccessController.doPrivileged(
					new PrivilegedAction() {
						public Object run() { return panel.getSolution(); }},
						context));
		} else { return ""; }
	}

	public String getResult() {
		if (panel != null && context != null) {
			return ((String)AccessController.doPrivileged(
					new PrivilegedAction() {
						public Object run() { return panel.getResult(); }},
						context));
		} else { return ""; }
	}

	public void triggerEvaluation() {
		// Works only when evaluationLocation was given and the configuration is valid. It builds
		// the panel if start() has not done so yet.
		if (valid && evaluation != null && context != null) {
			try {
				createPanel();
				if (panel != null) {
					AccessController.doPrivileged(
						new PrivilegedAction() {
							public Object run() { panel.triggerEvaluation(); return null; }
						},
						context
					);
				}
			} catch (RestException re) { /* catch failure and report error */
				JOptionPane.showMessageDialog(null, "communication error with the ECS middleware","Communications Error",JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * The window object is looked up once and cached; if the lookup yields null it is tried again
	 * on the next call. The argument is passed as a one-element array.
	 */
	private void callJavascriptFunction(String functiontocall, String argument) {
		if (functiontocall != null) {
			if (window == null) { window = JSObject.getWindow(this); }
			if (window != null) {
				Object[] args = new Object[1]; args[0] = argument;
				window.call(functiontocall,args);
			}
		}
	}

}
