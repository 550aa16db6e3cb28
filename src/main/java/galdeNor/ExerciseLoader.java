package galdeNor;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.locale.Locale;
import galdeNor.net.Exercise;
import galdeNor.net.RestException;
import galdeNor.net.RestPrimitives;

/*
 * Worker object for asynchronously loading an exercise.
 */
public class ExerciseLoader {

    /*
     * Thread that loads the exercise.
     */
    private static class ExerciseLoaderThread extends Thread {
        
        private ExerciseLoader parent;
        
        public ExerciseLoaderThread(ExerciseLoader loader) {
            super("ExerciseLoader");
            parent = loader;
        }
        
        @Override
        public void run() {
            parent.doLoad();
        }
        
    }
    
    /*
     * Listeners that will be notified of finished loading.
     */
    private ArrayList<ActionListener> listeners;
    
    /*
     * Parent object.
     */
    private Container parent;
    
    /*
     * Rest service with primitives.
     */
    private RestPrimitives rest;
    
    /*
     * Indicates we are current running.
     */
    private boolean running;
    
    /*
     * Possible exception thrown by rest service.
     */
    private RestException except;
    
    /*
     * The exercise that has been loaded.
     */
    private Exercise exercise;
    
    /*
     * Original source.
     */
    private String source;
    
    /*
     * Membership ID (compmid); when given, the exercise is loaded with the MID headers.
     */
    private String mid;
    
    /*
     * We have changed the cursor, need to remember the original.
     */
    private Cursor oldcursor;
    
    /*
     * Locale.
     */
    private Locale locale;
    
    /*
     * Whether we got interrupted.
     */
    private volatile boolean interrupted;
    
    /*
     * The thread loading the exercise.
     */
    private Thread worker;
    
    /*
     * Constructor.
     */
    public ExerciseLoader(Container par, String mid) {
        locale = new Locale();
        parent = par;
        this.mid = mid;
        listeners = new ArrayList<ActionListener>();
    }
    
    /*
     * Start a REST service asynchronously to load the given element. If the 
     * element is uploaded from public and has a different MID it must be given 
     * in the constructor.
     */
    public void start(RestPrimitives primitives, String exerciseName) throws RestException {
        // The listeners list doubles as the lock for the load state. A second start is refused
        // until getExercise has cleared running, even if the previous load already finished.
        synchronized(listeners) {
            if (running)
                throw new RestException(locale.__("ExerciseLoader.still_running"));
            except = null;
            source = exerciseName;
            running = true;
            rest = primitives;
            interrupted = false;
            // The cursor is saved and the parent disabled for the whole load. Only getExercise
            // restores them.
            oldcursor = parent.getCursor();
            parent.setEnabled(false);
            parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            worker = new ExerciseLoaderThread(this);
            worker.start();
        }
    }
    
    /*
     * Load the exercise, results get collected in exercise, any exception is kept in except.
     */
    private void doLoad() {
        
        try {
            JSONObject jo;
            // A non-null MID from the constructor selects the MID-based public fetch; otherwise
            // the plain public path is used.
            if (mid != null)
                jo = rest.getFromPublicFromMID("exercises/"+source);
            else
                jo = rest.getFromPublic("exercises/"+source);
            // A null response becomes an exception, so a caller never gets a null exercise without
            // an error.
            if (jo == null)
                throw new RestException("Unable to load the exercise "+source+" from the server");
            exercise = new Exercise(jo, source);
        } catch (RestException re) {
            except = re;
        } catch (JSONException je) {
            except = new RestException(je);
        }
        // After close() no listener is notified, even though the load may still complete.
        if (!interrupted)
            triggerActionEvent();
    }
    
    /*
     * Get the result of the load operation when it has finished loading. Throws 
     * an exception if the load operation has thrown an exception.
     */
    public Exercise getExercise() throws RestException {
        Exercise result;
        synchronized(listeners) {
            // The UI is restored only on the first call after a load; later calls just return the
            // same result or exception.
            if (running) {
                parent.setCursor(oldcursor);
                parent.setEnabled(true);
                running = false;
                worker = null;
            }
            // The stored exception is thrown on every call until the next start clears it.
            if (except != null)
                throw except;
            result = exercise;
        }
        return result;
    }
    
    /*
     * Add an action listener that is called when the operation has finished.
     */
    public void addActionListener(ActionListener al) {
        synchronized (listeners) {
            if (al != null)
                listeners.add(al);
        }
    }
    
    /*
     * Remove the given action listener.
     */
    public void removeActionListener(ActionListener al) {
        synchronized(listeners) {
            if (al != null)
                listeners.remove(al);
        }
    }
    
    /*
     * Send event to everyone, nobody has to save a reference to the event.
     */
    private void triggerActionEvent() {
        
        ArrayList<ActionListener> all = null;
        ActionEvent ae = new ActionEvent(this, 0, null);
        synchronized(listeners) {
            // Listeners are copied under the lock and called outside it, so a listener may add or
            // remove listeners or call getExercise. Callbacks run on the AWT event thread.
            all = (ArrayList<ActionListener>)listeners.clone();                    
        }
        for (ActionListener al : all)
            SwingUtilities.invokeLater(() -> al.actionPerformed(ae));
    }
    
    /*
     * Close the retrieval.
     */
    public void close() {
        // This only flags the load and interrupts the worker; it restores neither cursor nor
        // enabled state. It takes the same lock as start and getExercise, which set worker.
        synchronized(listeners) {
            if (worker != null) {
                interrupted = true;
                worker.interrupt();
            }
        }
    }

}
