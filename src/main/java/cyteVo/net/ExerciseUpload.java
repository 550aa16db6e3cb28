/*
 * Posts a new exercise's JSON to the REST service on a background thread, then resolves the posted
 * exercise and can also reload the public exercise list. During the run the given container shows
 * a wait cursor and is disabled. When the worker ends, each registered listener is called on the
 * Swing event thread. The getters then restore the container and rethrow any failure the worker
 * stored. close stops a running worker and suppresses its completion event.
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

import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.net.Exercise;
import galdeNor.net.RestException;
import galdeNor.net.RestPrimitives;

import cyteVo.locale.Locale;

public class ExerciseUpload {
	private Locale locale=new Locale();
	
	private ArrayList<ActionListener> listeners=new ArrayList<ActionListener>();
	/**
	 * Stays null unless a reload was requested and started, which is what requiredReloading
	 * reports.
	 */
	private ArrayList<Exercise> exlist=null;
	private Container parent;
	private Cursor oldcursor;
	/**
	 * Failure recorded by the worker; every getter rethrows it through completeLoading until the
	 * next upload resets it.
	 */
	private RestException except;
	private RestPrimitives rest;
	/**
	 * True from uploadExercise until the first completeLoading, so it stays set after the worker
	 * ends until a getter is called.
	 */
	private boolean running;
	private boolean istesting;
	private boolean reloadlist;
	private boolean uploadtomid;
	private Exercise exercise;
	private JSONObject json;
	/**
	 * Set only by close, so a cancelled worker fires no completion event.
	 */
	private boolean interrupted;
	private Thread worker;
	
	private static class Uploader extends Thread {
		private ExerciseUpload parent;
		public Uploader(ExerciseUpload owner) {
			super("ExerciseUploader");
			parent=owner;
		}
		
		public void run() {
			parent.doUpload();
		}
	}
	
	public ExerciseUpload(Container container,boolean toMID) {
		parent=container;
		uploadtomid=toMID;
	}
	
	/**
	 * Resets all per-run state, then serialises the exercise on the caller's thread so a JSON
	 * error is thrown here rather than reported through the listeners.
	 */
	public void uploadExercise(RestPrimitives primitives,NewExercise newExercise,boolean testing,boolean reload) throws RestException {
		if (!running) {
			running=true;
			exercise=null;
			except=null;
			rest=primitives;
			istesting=testing;
			reloadlist=reload;
			exlist=null;
			interrupted=false;
			try {
				json=newExercise.toJSONObject();
				oldcursor=parent.getCursor();
				parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				parent.setEnabled(false);
				worker=new Uploader(this);
				worker.start();
			} catch(JSONException je) {
				// Ends the run before rethrowing, so the caller sees the JSON error directly.
				completeLoading();
				throw new RestException(je);
			}
		} else {
			// A call during an active run first goes through completeLoading, which clears running
			// and re-enables the container, and is then rejected.
			completeLoading();
			throw new RestException(locale.__("ExerciseUpload.is_running"));
		}
	}
	
	private void doUpload() {
		try {
			String number;
				
				if (uploadtomid) {
					number=rest.postToLocationToMID("exercises",json);
				} else {
					number=rest.postToLocationToPublic("exercises",json);
				}
				// Only the text after the last slash of the returned location is kept, e.g.
				// "a/exercises/42" gives "42"; with no slash the whole string is kept.
				int idx=number.lastIndexOf("/");
				if (idx>=0) {number=number.substring(idx+1);
				}
				if (reloadlist) {
					String all=rest.getURLAsStringFromPublic("exercises");
					BufferedReader rd=new BufferedReader(new StringReader(all));
					String line;
	
					exlist=new ArrayList<Exercise>();
					while ((line=rd.readLine())!=null) {
						idx=line.lastIndexOf("/");
						if (idx>=0) {
							line=line.substring(idx+1);
						}
						// A JSON error on one entry is recorded but the loop continues; the entry
						// whose id equals the posted number becomes the result.
						try {
							JSONObject jo=rest.getFromPublic("exercises/"+line);
							Exercise e=new Exercise(jo,line);
							exlist.add(e);
							if (line.equals(number)) {
								exercise=e;
							}
						} catch(JSONException jerr) {
							except=new RestException(jerr);
						}
					} 
				}
				// Reached without a reload, or when the posted number was not in the reloaded
				// list.
				if (exercise==null) {
					JSONObject jo=rest.getFromPublic("exercises/"+number);
					exercise=new Exercise(jo,number);
				}
				if (exercise==null) {throw new RestException("Internal Error - template wasn't uploaded as it was meant to be");}
			}catch(IOException io) {
				except=new RestException(io);
			} catch(JSONException je) {
				except=new RestException(je);
			} catch (RestException re) {
				except=re;
			} finally {
				// Listeners are notified after both success and failure, and they learn the
				// outcome by calling a getter.
				if (!interrupted) {triggerActionEvent(new ActionEvent(this,0,null));}
			}

	}
	
	/**
	 * Only the first call after a run restores the cursor and enables the container; every call
	 * rethrows a stored failure.
	 */
	private void completeLoading() throws RestException {
		if (running) {
			running=false;
			worker=null;
			parent.setCursor(oldcursor);
			parent.setEnabled(true);
		}
		if (except!=null) {throw except;}
	}
	
	public Exercise getExercise() throws RestException {
		// The listener list doubles as the lock that guards the getters.
		synchronized(listeners) {
			completeLoading();
			return exercise;
		}
		
	}
	
	public ArrayList<Exercise> getExerciseList() throws RestException {
		synchronized(listeners) {
			completeLoading();
			return exlist;
		}
		
	}
	
	public boolean requiredReloading() throws RestException {
		synchronized (listeners) {
			completeLoading();
			return exlist!=null;
		}
	}
	
	public boolean wasUploadedToDevelopment() throws RestException {
		synchronized (listeners) {
			completeLoading();
			// Returns the testing flag exactly as it was passed to uploadExercise.
			return istesting;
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
			// Works on a copy, so listeners may be added or removed while events are being queued.
			all=(ArrayList<ActionListener>)listeners.clone();
		}
		for (ActionListener al:all) {
			SwingUtilities.invokeLater(()->al.actionPerformed(ev));
		}
	}
	
	public synchronized void close() {
		if (worker!=null) {
			interrupted=true;
			worker.interrupt();
		}
		
	}
}
