/*
 * Sends one solution to a server queue on a worker thread and polls for its result, while a
 * progress monitor is shown and the parent container is disabled. The worker hands each
 * intermediate result and the closing outcome to listeners on the event-dispatch thread, and
 * listeners then call getResult, which restores the container and rethrows any error. The
 * listeners list serves as the lock for all shared state.
 */
package galdeNor;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.gui.UnitTabPane;
import galdeNor.locale.Locale;
import galdeNor.net.Event;
import galdeNor.net.EventListener;
import galdeNor.net.EventPoller;
import galdeNor.net.Exercise;
import galdeNor.net.RestException;
import galdeNor.net.RestPrimitives;
import galdeNor.net.Result;
import galdeNor.net.Solution;

public class SolutionSender implements EventListener{
	
	private static class SolutionSenderThread extends Thread{
		
		private SolutionSender parent;
		
		public SolutionSenderThread(SolutionSender sender){
			super("SolutionSender");
			parent=sender;
		}

		public void run(){
			parent.doCompute();
		}
	} 
	
	private Container parent;
	private ArrayList<ActionListener> listeners=new ArrayList<ActionListener>();
	private Locale locale=new Locale();
	private String loadedExercise;
	private String queue; //queue for posting solutions

	private UnitTabPane source;
	/**
	 * Results carrying any other ID are discarded.
	 */
	private int solutionID;
	
	private ProgressMonitor progress;
	private RestException except;
	private Result res;
	private boolean running;
	private RestPrimitives rest;
	private Cursor oldcursor;
	
	private EventPoller eventpoller;
	/**
	 * Pending server event that the worker consumes; at most one is held at a time.
	 */
	private Event event;
	
	private Thread worker;
	/**
	 * Set by close, by a cancel or by an interrupt, and read by the loop and by getResult.
	 */
	private volatile boolean interrupted;
	
	public SolutionSender(Container container,
			EventPoller poller){
		parent=container;
		if (poller!=null) poller.addEventListener(this);
		this.eventpoller=poller;
		event=null;
	}
	
	public void start(RestPrimitives restPrimitives,Exercise exercise,
			UnitTabPane src,int id) throws RestException{
		synchronized(listeners){
			// Only one send can run at a time; a second start fails instead of overwriting the
			// state below.
			if (running) throw new RestException(locale.__("SolutionSender.still_running"));
			progress=new ProgressMonitor(parent,locale.__("UserPanel.please_wait"),locale.__("UserPanel.sending"),0,100);
			rest=restPrimitives;
			except=null;
			res=null;
			event=null;
			loadedExercise=exercise.getSource();
			queue=exercise.getQueue();
			source=src;
			solutionID=id;
			running=true;
			interrupted=false;
			oldcursor=parent.getCursor();
			parent.setEnabled(false);
			parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			worker=new SolutionSenderThread(this);
			worker.start();
		}
	}
	
	private void doCompute(){
		try{
			Solution sol=new Solution(rest.getBaseURL()+"/exercises/"+loadedExercise,source);
			int returned,count;
			returned=0;
			// Progress is 25 after the post and rises by one per pass, so at most 75 passes (count
			// 26 to 100) run, about 250 ms apart.
			count=25;
			sol.setSolutionID(solutionID);
			rest.postToMID(queue, sol.getEncodedSolution());
			progress.setProgress(count);
			progress.setNote(locale.__("UserPanel.computing"));

			do{
				JSONObject result=null;
				String url=null;
				boolean delete=false;
				count++;
				synchronized(listeners){
					// Without events, each pass polls results/fifo/ by POST. With events, a
					// request is made only after triggerEvent has stored a match, and that result
					// is then fetched and deleted by its index.
					if (!rest.isEventsEnabled()||(event!=null)){
						if (event!=null){
							url="results/"+event.getIndex()+"/";
							event=null;
							delete=true;
						} else {
							url="results/fifo/";
							delete=false;
						}
					}
				}
				if (url!=null){
					if (delete)	result=rest.deleteFromMID(url);
					else result=rest.postToMID(url,null);
					if (result!=null){
						try{
							res=new Result(result);
							returned=res.getID();
							if (returned!=solutionID) res=null; //not our result, disgard
						}catch (JSONException jo){
							//unable to interpret result, ignore
						}
					} //else timeout most probably, do nothing
					// Only a result fetched in this pass counts, so an earlier one is not reported again.
					if ((result!=null)&&(res!=null)){
						if (res.isFinal()) break; //loop finished early
						else triggerActionEvent();
					}
				}
				// A cancel in the progress dialog ends the loop without a timeout error.
				if (progress.isCanceled()){
					interrupted=true;
					break;
				}
				try {
					Thread.sleep(250);
				} catch (InterruptedException ie) {
					interrupted=true;
				}
				progress.setProgress(count);
			}while ((count<100)&&(!interrupted));
		}catch (RestException re){
			except=re;
		}catch (JSONException jo){
			except=new RestException(jo);
		}
		// No final result, no error and no cancel means the passes ran out, which is reported as a
		// timeout.
		if (((res==null)||(!res.isFinal()))&&(except==null)&&(!interrupted)){
			except=new RestException(locale.__("SolutionSender.timeout"));
		}
			// This last notice always fires, so listeners call getResult and the UI is restored.
			triggerActionEvent();
	}

	public Result getResult() throws RestException{
		synchronized(listeners){
			if (running) {
				// UI state is reset only when polling is over. An intermediate non-final result
				// keeps the sender running, unless a cancel or close() has ended the polling.
				if (res==null||res.isFinal()||interrupted){
					parent.setCursor(oldcursor);
					parent.setEnabled(true);
					progress.close();
					running=false;
					worker=null;
				}
			}
			// An error restores the UI even when the branch above did not, and is then thrown.
			if (except!=null){
				parent.setCursor(oldcursor);
				parent.setEnabled(true);
				progress.close();
				running=false;
				worker=null;
				throw except;
			}
			return res;
		}
	}

	public void addActionListener(ActionListener al){
		synchronized(listeners){
			if (al!=null) listeners.add(al);
		}
	}
	
	public void removeActionListener(ActionListener al){
		synchronized(listeners){
			if (al!=null) listeners.remove(al);
		}
	}
	
	/**
	 * Listeners are copied under the lock and each is queued on the event-dispatch thread, because
	 * this runs on the worker; the event has no command string.
	 */
	private void triggerActionEvent(){
		ArrayList<ActionListener> all=null;
		ActionEvent ae=new ActionEvent(this,0,null);
		synchronized(listeners){
			all=(ArrayList<ActionListener>)listeners.clone();
		}
		for (ActionListener al:all) SwingUtilities.invokeLater(()->al.actionPerformed(ae));
	}
	
	public void triggerEvent(Event ev) {
		synchronized(listeners){
			// The first matching event is kept until the worker takes it, and events that arrive
			// in the meantime are dropped.
			if (event==null){
				// development mode listens to source 1, submission mode to source 0
				if (running&&(rest!=null)
						&&((rest.isDevelopment()&&(ev.getSource()==Event.DEVELOPMENT))
								||(!rest.isDevelopment()&&(ev.getSource()==Event.PRODUCTION)))
						&&"results".equals(ev.getQueue()))
					event=ev;
			}
		}
	}
	
	public void close() {
		// Under the lock, as getResult clears worker under it.
		synchronized(listeners){
			if (worker!=null){
				interrupted=true;
				worker.interrupt();
			}
		}
	}

}
