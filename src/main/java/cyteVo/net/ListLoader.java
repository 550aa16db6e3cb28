/*
 * Loads the public exercise list on a background thread and keeps the entries that match an
 * optional department filter. During the load the container shows a wait cursor and is disabled.
 * When the load ends without interruption, the kept entries are stored in reverse order and each
 * listener is called on the Swing event thread. getExerciseList must be called afterwards: it
 * restores the container, clears the running flag and rethrows any list-level failure.
 */
package cyteVo.net;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.net.Exercise;
import galdeNor.net.RestException;
import galdeNor.net.RestPrimitives;

import cyteVo.locale.Locale;

public class ListLoader {
	private Locale locale=new Locale();
	private ArrayList<Exercise> exercises;
	private ArrayList<ActionListener> listeners=new ArrayList<ActionListener>();
	private RestPrimitives rest;
	private String department;
	private boolean running;
	private RestException except;
	private Container parent;
	private Cursor oldcursor;
	/**
	 * Volatile because close writes it while the worker reads it before each entry.
	 */
	private volatile boolean interrupted;
	private Thread worker;
	
	private static class ListLoaderThread extends Thread {
		private ListLoader parent;
		public ListLoaderThread(ListLoader owner) {
			super("ExerciseListLoader");
			parent=owner;
		}
		
		public void run() {
			parent.doUpdate();
		}
	}
	
	public ListLoader(Container container) {
		parent=container;
	}
	
	/**
	 * The check and the set of running share the listener lock with getExerciseList. Until that
	 * getter has run once, further calls are rejected.
	 */
	public void updateExercises(RestPrimitives primitives,String dept) throws RestException {
		synchronized(listeners) {
			if (running) {
				throw new RestException(locale.__("ListLoader.already_loading"));
			} else {
				running=true;
				except=null;
				interrupted=false;
				rest=primitives;
				department=dept;
				oldcursor=parent.getCursor();
				parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				parent.setEnabled(false);
				worker=new ListLoaderThread(this);
				worker.start();
			}
		}
	}
	
	private void doUpdate() {
		ArrayList<Exercise> ex=new ArrayList<Exercise>();
		
		try {
		
			String all=rest.getURLAsStringFromPublic("exercises");
			BufferedReader rd=new BufferedReader(new StringReader(all));
			String line;
			// The flag is tested before each line, so close stops the loop before the next entry
			// is fetched.
			while (!interrupted && ((line=rd.readLine())!=null)) {
				int slash=line.lastIndexOf("/");
				if (slash>=0) {
					line=line.substring(slash+1);
				}
				try {
					String res=rest.getURLAsStringFromPublic("exercises/"+line);
					// Responses that do not start with "{" or that lack an "Exercise" object are
					// skipped. Per-entry JSON and REST errors are also swallowed, so one bad entry
					// does not abort the list.
					if (res.startsWith("{")) {
						JSONObject jo=new JSONObject(res);
						if (jo.optJSONObject("Exercise")!=null) {
							Exercise e=new Exercise(jo,line);
							String dep=e.getDepartment();
							// An entry with a department is kept when no filter is set or the
							// names match ignoring case, e.g. filter "math" keeps "MATH". An entry
							// with no department is kept only when no filter is set.
							if ((dep!=null) && (!"".equals(dep))) {
								if ((department!=null) && (!department.equals("")) && (!department.equalsIgnoreCase(dep))) {continue;}
								ex.add(e);
							} else {
								if ((department==null) || department.equals("")) {ex.add(e);}
								continue;
							}
						}
					}
				} catch (JSONException je) {

				} catch (RestException re) {
					
				}
			}
		} catch(RestException re) {
			// Only a failure to fetch the list itself lands here. Entries collected before it are
			// still stored.
			except=re;
		} catch (IOException io) {
			except=new RestException(io);
		}
		if (!interrupted) {
			synchronized(listeners) {
				// The entries are stored in reverse of server order, e.g. A,B,C becomes C,B,A.
				Collections.reverse(ex);
				exercises=ex;
			}
		
			triggerActionEvent(new ActionEvent(this,0,null));
		}
		
	}
	
	public void addActionListener(ActionListener listener) {
		if (listener!=null) {
			synchronized(listeners) {
				listeners.add(listener);
			}
		}
	}
	
	public void removeActionListener(ActionListener listener) {
		if (listener!=null) {
			synchronized(listeners) {
				listeners.remove(listener);
			}
		}
	}
	
	private void triggerActionEvent(ActionEvent ev) {
		ArrayList<ActionListener> all=null;
		
		synchronized (listeners) {
			all=(ArrayList<ActionListener>)listeners.clone();
		}
		for (ActionListener al:all) {
			SwingUtilities.invokeLater(()->al.actionPerformed(ev));
		}
	}
	
	/**
	 * Returns null before any load has completed. After a failed load it throws even though a list
	 * may have been stored.
	 */
	public ArrayList<Exercise> getExerciseList() throws RestException {
		synchronized (listeners) {
			if (running) {
				parent.setCursor(oldcursor);
				parent.setEnabled(true);
				worker=null;
				running=false;
			}
			if (except!=null) {throw except;}
			return exercises;
		}
	}
	
	public synchronized void close() {
		if (worker!=null) {
			interrupted=true;
			worker.interrupt();
		}
	}
}
