/*
 * Applet entry point that reads its settings from applet parameters in init, builds a UserPanel in
 * start only when they are valid, and tears the panel down in stop and destroy. Action events from
 * the panel and from the applet's own close button either move the panel into a full-screen frame
 * and back, or pass a string to a page JavaScript function named by a parameter. Page scripts read
 * the solution and result through getSolution and getResult, which run under the access-control
 * context captured in init.
 */
package galdeNor;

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

public class GaldeNor extends JApplet implements ActionListener,WindowListener{
	
	private UserPanel panel;
	private JFrame fullframe;
	private String ecsBase;
	private String exercise;
	private String cookie;
	private String compmid;
	private String authorization;
	private String resultCall;
	private String compileCall;
	private JSObject window;
	private Locale locale;
	private JButton closefull;
	private boolean eventsqueue;
	private boolean valid;
	private boolean devel;
	private boolean isfull;
	private boolean embedding;
	private AccessControlContext context;
	
	private static String canonicalECSName(String ecs){
		if ((ecs==null)||("".equals(ecs))) return ecs;
		if ((!ecs.startsWith("http://"))&&(!ecs.startsWith("https://")))
			ecs="https://"+ecs;
		if (ecs.endsWith("/")) ecs=ecs.substring(0,ecs.length()-1);
		if (!ecs.endsWith("/numlab")) ecs=ecs+"/numlab";
		return ecs;
	}
	
	/**
	 * Adds the ecs_subparticipant= cookie name unless it is already there; null and empty values
	 * are returned unchanged.
	 */
	private static String canonicalCookie(String cookie){
		if ((cookie==null)||(("".equals(cookie))||(cookie.startsWith("ecs_subparticipant=")))) return cookie;
		cookie="ecs_subparticipant="+cookie;
		return cookie;
	}
	
	public void init(){
		valid=true;
		eventsqueue=false;
		embedding=false;
		ecsBase = getParameter("ecsBase");
		if (ecsBase!=null){
			ecsBase = canonicalECSName(ecsBase);
			try{
				// This is only a syntax check, and a base that fails it is treated as missing.
				new URI(ecsBase);
			}catch (URISyntaxException ex){
				ecsBase=null;
			}
		}
		if (ecsBase==null){
			JOptionPane.showMessageDialog(null,"ecsBase parameter missing or invalid","Configuration Error",
					JOptionPane.ERROR_MESSAGE);
			valid=false;
		}
		exercise = getParameter("exerciseLocation");
		// Any value, even an empty one, turns development mode on.
		if (getParameter("development")!=null) devel=true;
		if ((exercise==null)||("".equals(exercise))){
			JOptionPane.showMessageDialog(null,"exerciseLocation parameter missing or invalid","Configuration Error",
					JOptionPane.ERROR_MESSAGE);
			valid=false;
		}
		cookie = getParameter("cookie");
		cookie = canonicalCookie(cookie);
		// Empty optional parameters become null, so the later null checks treat them as absent.
		if ("".equals(cookie)) cookie=null;
		compmid = getParameter("compmid");
		if ("".equals(compmid)) compmid=null;
		authorization = getParameter("authorization");
		if ("".equals(authorization)) authorization=null;
		resultCall=getParameter("resultCallBack");
		if ("".equals(resultCall)) resultCall=null;
		compileCall=getParameter("compileCallBack");
		if ("".equals(compileCall)) compileCall=null;
		String events = getParameter("eventsqueue");
		// Only true, yes, on or 1, exactly as written, set the flag; any other value, including
		// null, leaves it false.
		if (!"".equals(events)&&(("true".equals(events))||("yes".equals(events))
				||("on".equals(events))||("1".equals(events))))		
			eventsqueue=true;
		String embed = getParameter("embedding");
		if (!"".equals(embed)&&(("true".equals(embed))||("yes".equals(embed))
				||("on".equals(embed))||("1".equals(embed))))		
			embedding=true;
		// Kept so that getSolution and getResult can run panel calls under this context when page
		// script calls them.
		context=AccessController.getContext();
	}	
	
	public void start() {
		if (valid){
			AppletContext ctxt = getAppletContext();
			try {
				// A RestException from the constructor or from loadExercise shows the error dialog
				// and skips the remaining layout steps.
				panel=new UserPanel(this,ecsBase,ctxt,devel,cookie,compmid,eventsqueue,embedding,authorization);
				add(panel);
				panel.addActionListener(this);
				panel.loadExercise(exercise);
				panel.validate();
				panel.setVisible(true);
				validate();
				setVisible(true);
			} catch (RestException re) {
				JOptionPane.showMessageDialog(null,"communication error with the ECS middleware","Communications Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public void stop() {
		if (panel!=null){
			// Leaving full screen first puts the panel back into the applet, so the remove below
			// finds it there.
			setFullScreen(false);
			remove(panel);
			panel.close();
			panel=null;
			// Disposing the frame can fire windowClosed, which calls setFullScreen(false) again;
			// isfull is already false by then, so only validate runs.
			if (fullframe!=null) fullframe.dispose();
			fullframe=null;
		}
	}
	
	public void destroy(){
		stop();
	}
	
	/**
	 * Moves the panel between the applet and a frame sized to the whole screen, and leaves a close
	 * button in the applet while full. isfull makes a repeated call with the same value do nothing
	 * but validate. The frame and the button are created once and reused.
	 */
	synchronized private void setFullScreen(boolean full){
		if (full){
			if (!isfull) {
				if (fullframe==null){
					fullframe=new JFrame("ViP");
					Toolkit tk=Toolkit.getDefaultToolkit();
					Dimension screen=tk.getScreenSize();
					fullframe.setPreferredSize(screen);
					fullframe.setSize(screen);
					fullframe.addWindowListener(this);
				}
				if (locale==null) locale=new Locale();
				if (closefull==null) {
					closefull=new JButton(locale.__("Applet.closefull"));
					closefull.setActionCommand("fullscreen");
					closefull.addActionListener(this);
				}
				remove(panel);
				add(closefull);
				fullframe.getContentPane().add(panel);
				fullframe.setVisible(true);
				panel.validate();
				fullframe.validate();
				isfull=true;
			}
		} else if (isfull){
			if ((fullframe!=null)&&(closefull!=null)){
				fullframe.getContentPane().remove(panel);
				fullframe.setVisible(false);
				remove(closefull);
				add(panel);
				panel.validate();
				validate();
				isfull=false;
			}
		}
	    validate();
	}
	
	public void actionPerformed(ActionEvent ae) {
		// compile passes the exercise location to the compileCallBack function, and result passes
		// the panel's result string to resultCallBack.
		String cmd=ae.getActionCommand();
		if ("fullscreen".equals(cmd)){
			// The applet's close button only ever leaves full screen; a fullscreen command from
			// anywhere else toggles the state.
			if ((closefull!=null)&&(ae.getSource()==closefull)) setFullScreen(false);
			else setFullScreen(!isfull);
		}
		else if ("compile".equals(cmd)) callJavascriptFunction(compileCall,exercise);
		else if ("result".equals(cmd)) callJavascriptFunction(resultCall,panel.readUserResultAsString());
	}
	
	/**
	 * Closing the frame with its window controls returns the panel to the applet.
	 */
	public void windowClosed(WindowEvent evt) {
		setFullScreen(false);
	}
	
	public void windowClosing(WindowEvent evt) {
		setFullScreen(false);
	}
	
	public void windowActivated(WindowEvent evt) { }
	public void windowDeactivated(WindowEvent evt) { }
	
	public void windowDeiconified(WindowEvent evt) { }
	public void windowIconified(WindowEvent evt) { }
	public void windowOpened(WindowEvent evt) { }
	
	/**
	 * Calls the named page function with one string argument. The window object is looked up once
	 * and cached, and the call is skipped when the name or the window is null.
	 */
	private void callJavascriptFunction(String functiontocall,String argument){
		if (functiontocall!=null){
			if (window==null) window=JSObject.getWindow(this);
			if (window!=null){
				Object[]args=new Object[1];
				args[0]=argument;
				window.call(functiontocall, args);
			}
		}
	}
	
	/**
	 * Returns an empty string before start or after stop, when there is no panel.
	 */
	public String getSolution(){
		if ((panel!=null)&&(context!=null)){
			return AccessController.doPrivileged(new PrivilegedAction<String>(){
				public String run(){
					return panel.getSolution();
				}
			},context);
		}
		return "";
	}
	
	public String getResult(){
		if ((panel!=null)&&(context!=null)){
			return AccessController.doPrivileged(new PrivilegedAction<String>(){
				public String run(){
					return panel.getResult();
				}
			},context);
		}
		return "";
	}
}
