package galdeNor;

import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.json.JSONException;

import galdeNor.gui.ErrorPanel;
import galdeNor.gui.LinkLabel;
import galdeNor.gui.LinkPanel;
import galdeNor.gui.OutputMenu;
import galdeNor.gui.UnitTabPane;
import galdeNor.gui.UserToolBar;
import galdeNor.gui.VerticalMultiSplit;
import galdeNor.locale.Locale;
import galdeNor.net.EventPoller;
import galdeNor.net.Exercise;
import galdeNor.net.ExerciseElement;
import galdeNor.net.HTTPHeader;
import galdeNor.net.RestException;
import galdeNor.net.RestPrimitives;
import galdeNor.net.Result;
import galdeNor.net.Solution;
import galdeNor.net.TranslationUnit;

/**
 * This is the UI for ViPApplet. It shows the exercise and offers UI elements for sending the solution and viewing the
 * result. It also offers UI elements for loading and saving files, copy and paste and undo/redo.
 *
 * <p>
 * Exercises are loaded and solutions are sent in the background by worker objects that report back via action
 * events. Server events may optionally be polled.
 *
 */
public class UserPanel extends JPanel implements ActionListener {
    private Locale locale = new Locale();

    /**
     * This is a reference to the parent object needed for modal dialogs.
     */
    private Container parent;

    /**
     * This is the horizontal toolbar at the top of the panel.
     */
    private UserToolBar toolbar;

    /**
     * This is the central source text overview with the exercise and the position to edit the current solution. It is
     * initialized with the content that has to be supplied by the loader.
     */
    private UnitTabPane source;

    /**
     * This is the output pane with the compilation result if such has been provided.
     */
    private VerticalMultiSplit output;

    /**
     * This is a splitter to adjust the size of the source and output panes.
     */
    private JSplitPane split;

    /**
     * This is a button to send the current solution to the server and start compilation.
     */
    private JButton compute;

    /**
     * This is an optional link panel with links in the exercise
     */
    private LinkPanel links;

    /**
     * This is the optional button to save the result to a file.
     */
    private JButton saveresult;

    /**
     * This is the central manager of undo/redo and the toolbar buttons for this functionality.
     */
    private ViPUndoManager undo;

    /**
     * This is a copy of the line number setting. We need a copy so that we can control the opening state without
     * requiring a reference to the source and output tabs.
     */
    private boolean showLines = true;

    /**
     * This is the control object for synchronous REST requests to the server.
     */
    private RestPrimitives rest;

    /**
     * This is the control object for the server event sub/unsub and retrieving its data.
     */
    private EventPoller ecsEvents;

    /**
     * This is the reference to the browser window that loaded the applet to popup links if any.
     */
    private AppletContext ctxt;

    /**
     * This is a reference to the loaded exercise or null if none has been loaded yet.
     */
    private Exercise loadedExercise;

    /**
     * This is the last compilation result of the users solution.
     */
    private Result latestResult;

    /**
     * Since the client needs some per session time diverse seed for uniqueness we need a Random generator.
     */
    private Random rand;

    /**
     * This array contains all the AWT action event listeners attached to this class instance.
     */
    private ArrayList<ActionListener> listeners;

    /**
     * This method creates a new object that does not load any compilation result yet.
     *
     * @param p is a reference to the parent for modal dialogs.
     * @param ecsurl is the URL with ViP services.
     * @param ap is the reference to the browser window that contains the applet.
     * @param cookie is the optional cookie or null if this has not been supplied.
     * @param mid is the membership ID sent with MID requests, or null to use the default.
     * @throws RestException if setting up the server communication failed.
     */
    public UserPanel(Container p, String ecsurl, AppletContext ap, boolean develsystem, String cookie, String mid,
            boolean polling, boolean embedding, String authorization) throws RestException {
        GridBagLayout gbl = new GridBagLayout();
        HTTPHeader headers = null;
        ctxt = ap;

        rand = new Random();
        listeners = new ArrayList<ActionListener>();
        files = new FileOperations(p);
        resdisplay = new ResultDisplay(this);

        parent = p;

        // toolbar with file, undo/redo, line numbering, clipboard and fullscreen buttons
        toolbar = new UserToolBar(this);
        // Rows are 0 toolbar, 1 links, 2 split, 3 buttons and 4 added components. The split's
        // weighty of 100 against 5 and 10 gives it most of the spare height.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 2, 1, 100, 5, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        // The constraints are stored in gbl before gbl becomes the layout. GridBagLayout reads
        // them by component when laying out.
        gbl.setConstraints(toolbar, gbc);
        add(toolbar);

        // This layout management element handles the display of links below the toolbar. If there isn't any
        // link then we handle it gracefully by displaying nothing.
        links = new LinkPanel();
        gbc = new GridBagConstraints(0, 1, 2, 1, 100, 5, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0);
        gbl.setConstraints(links, gbc);
        add(links);

        // The toolbar must exist first because the undo manager needs its buttons. This one
        // manager is shared by the source and output panes.
        undo = new ViPUndoManager(toolbar.getUndoButton(), toolbar.getRedoButton());

        source = new UnitTabPane(undo);
        output = new VerticalMultiSplit(undo);

        // output selection menu that reports its commands to this panel
        OutputMenu outmenu = new OutputMenu(output);
        outmenu.addActionListener(this);

        // Both sides start empty. showExercise sets the left side, and loadResult sets the right
        // side only when there is output to show.
        split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, null, null);
        // Spare width is divided equally between both sides when resizing.
        split.setResizeWeight(0.5);

        gbc = new GridBagConstraints(0, 2, 2, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0);
        gbl.setConstraints(split, gbc);
        add(split);

        compute = new JButton(locale.__("UserPanel.compute"));
        compute.addActionListener(this);
        gbc = new GridBagConstraints(0, 3, 1, 1, 100, 10, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0);
        gbl.setConstraints(compute, gbc);
        add(compute);

        // When embedding, saveresult stays null, so every later use checks it for null.
        if (!embedding) {
            saveresult = new JButton(locale.__("UserPanel.save"));
            // It stays disabled until a result with content or errors arrives.
            saveresult.setEnabled(false);
            saveresult.addActionListener(this);
            gbc = new GridBagConstraints(1, 3, 1, 1, 100, 10, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(0, 0, 0, 0), 0, 0);
            gbl.setConstraints(saveresult, gbc);
            add(saveresult);
        }

        // without a cookie we authenticate via the authorization header or request anonymous access
        if (cookie == null || "".equals(cookie)) {
            if (authorization != null) {
                String header[] = { "Authorization" };
                String values[] = { "Basic " + authorization };
                headers = new HTTPHeader(header, values);
            } else {
                String header[] = { "X-EcsAnonymous" };
                String values[] = { "true" };
                headers = new HTTPHeader(header, values);
            }
        }
        rest = new RestPrimitives(ecsurl, develsystem, cookie, mid, headers);

        // Without polling, ecsEvents stays null, and the SolutionSender is built with null.
        if (polling) {
            // register for the ECS server events
            ecsEvents = new EventPoller(develsystem ? null : rest, develsystem ? rest : null, mid);
        }
        // create a worker object to send solutions and register for the finished event
        poster = new SolutionSender(this, ecsEvents);
        poster.addActionListener(this);

        // create a worker object to load exercises in the background
        loader = new ExerciseLoader(this, mid);
        loader.addActionListener(this);

        // The layout is installed last, after every component has been added and given its
        // constraints.
        setLayout(gbl);
    }

    /**
     * This method allows us to add additional panels to the bottom after instantiation.
     *
     * @param comp is the component that we want to add.
     */
    public void addComponent(Component comp) {
        GridBagLayout gbl = (GridBagLayout) getLayout();
        // Every call uses the same cell, row 4 spanning both columns, below the buttons.
        GridBagConstraints gbc = new GridBagConstraints(0, 4, 2, 1, 100, 10, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        gbl.setConstraints(comp, gbc);
        add(comp);
    }

    /**
     * This method gives access to the source pane with the currently loaded exercise.
     *
     * @return the source panel.
     */
    public UnitTabPane getSource() {
        return source;
    }

    /**
     * This method allows the bootstrap code to retrieve the complete source text with the exercise and the user's
     * solution as a Base64 encoded ZIP archive.
     *
     * @return the Base64 encoded String for the ZIP archive to return to the host page.
     */
    public String readUserSourceAsBase64Zip() {
        return files.saveToString(source, false, false);
    }

    /**
     * This method returns the current solution encoded as JSON.
     *
     * @return the JSON with the solution or an empty String if no exercise has been loaded or encoding failed.
     */
    public String getSolution() {
        try {
            if (loadedExercise == null || rest == null) {
                return "";
            }
            // The URL is the base URL, then "/exercises/", then the source of loadedExercise.
            Solution sol = new Solution(rest.getBaseURL() + "/exercises/" + loadedExercise.getSource(), source);
            // return the JSON encoding with the current solution
            return sol.getEncodedSolution().toString();
        } catch (JSONException je) {
            return "";
        }
    }

    /**
     * This method returns the result of the latest compilation as a JSON String.
     *
     * @return the latest compilation result as a String or an empty String if there is none.
     */
    public String getResult() {
        if (latestResult != null) {
            return latestResult.toJSONObject().toString();
        }
        return "";
    }

    /**
     * This method returns the content of the output pane as a String.
     *
     * @return the String with the output pane content or null if there is no output pane.
     */
    public String readUserResultAsString() {
        if (output != null) {
            return files.saveToString(output, false, true);
        }
        return null;
    }

    /**
     * This method starts loading the selected exercise from the server unless an exercise has already been loaded.
     *
     * @param exercise is the name of the exercise whose content we are loading.
     */
    public void loadExercise(String exercise) {
        // loadedExercise is only set once the loader has reported back. A second call made before
        // then starts the loader again.
        if (loadedExercise == null) {
            try {
                // exercise may be a URL, then we only want the filename itself
                int idx = exercise.lastIndexOf("/");
                if (idx >= 0) {
                    exercise = exercise.substring(idx + 1);
                }
                // the result arrives later via the ActionEvent
                loader.start(rest, exercise);
            } catch (RestException re) {
                showException(re);
            }
        }
    }

    /**
     * This routine receives a loaded exercise and is then responsible for displaying it in the source pane. It also
     * fills the link panel with the links of the exercise.
     *
     * @param ex is the exercise as a collection of unit objects.
     */
    private void showExercise(Exercise ex) {
        // Remove old stuff and insert the new content.
        source.removeAll();
        // Links from a previous exercise are cleared together with the units.
        links.removeAll();

        for (TranslationUnit u : ex) {
            for (ExerciseElement e : u) {
                // Links are only shown when there is a browser context to open them in.
                if (ctxt != null && e.isLink()) {
                    LinkLabel link = new LinkLabel(e.getName(), e.getBody());
                    link.setAlignmentX(Component.LEFT_ALIGNMENT);
                    links.add(link);
                    link.addActionListener(this);
                }
            }
            source.addUnit(u);
        }
        // carry the line numbering setting towards the exercise pane
        source.enableLineNumbering(showLines);
        source.rethinkContent();
        split.setLeftComponent(source);

        // After we removed the content we have to recompute the status of the undo button and also display the links
        // if any.
        undo.rethinkButtons();
        links.validate();
        validate();
        // This is set last, so postSolution and getSolution only work once the exercise is fully
        // displayed.
        loadedExercise = ex;
    }

    /**
     * This method loads the compilation and execution results contained in the result argument into the output pane
     * and shows or hides that pane depending on whether there is anything to display.
     *
     * @param res is the result that is loaded if any.
     */
    private void loadResult(Result res) {
        if (res != null) {
            try {
                // This may throw a RestException. The catch below then hides the output pane and
                // shows the error.
                resdisplay.loadResult(output, res);

                latestResult = res;
                if (res.getErrors() != null) {
                    // One error panel is created lazily and reused for every later result.
                    if (errorrequester == null) {
                        errorrequester = new ErrorPanel(source);
                    }
                    output.add(errorrequester);
                    errorrequester.showErrors(res.getErrors());
                }

                // The output pane is shown only if there are result elements or errors. Otherwise
                // it is hidden and saving is disabled.
                if (res.resultElements() > 0 || res.getErrors() != null) {
                    // The output is attached only once. The "close" command detaches it again.
                    if (split.getRightComponent() == null) {
                        split.setRightComponent(output);
                    }
                    // a reasonable value for the divider
                    split.setDividerLocation(0.5);
                    if (saveresult != null) {
                        saveresult.setEnabled(true);
                    }
                } else {
                    // move the divider to the end which hides the output pane
                    split.setDividerLocation(1.0);
                    if (saveresult != null) {
                        // nothing to save
                        saveresult.setEnabled(false);
                    }
                }
            } catch (RestException re) {
                split.setDividerLocation(1.0);
                showException(re);
            }
            // The output is refreshed even after a failed load.
            output.rethinkContent();
        }
        // The panel is validated even when res is null.
        validate();
    }

    /**
     * This routine sends the solution to the server. The result arrives asynchronously via an ActionEvent from the
     * poster.
     */
    private void postSolution() {
        if (loadedExercise != null) {
            try {
                // A fresh random number is passed with each submission. Without a loaded exercise
                // nothing is sent.
                poster.start(rest, loadedExercise, source, rand.nextInt());
            } catch (RestException re) {
                showException(re);
            }
        }
    }

    /**
     * This method is responsible for displaying any exceptions that have been thrown by the RestPrimitives class.
     *
     * @param re is the applet specific exception object that occurred when executing a ViP REST request.
     */
    private void showException(RestException re) {
        // A status of 0 means the failure carried no HTTP status.
        if (re.httpStatus() != 0) {
            JOptionPane.showMessageDialog(parent, locale.___2("UserPanel.http_status", "" + re.httpStatus()),
                    locale.__("UserPanel.communication_failure"), JOptionPane.ERROR_MESSAGE);
        } else {
            // without an HTTP status we show the exception message
            JOptionPane.showMessageDialog(parent, re.getLocalizedMessage(), locale.__("UserPanel.exception"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The panel handles its buttons, the finished events of the worker objects, link clicks and the toolbar and menu
     * commands.
     *
     * @param ae is the description of the action to perform.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // saveresult is null when embedding, so it is checked before comparing.
        if (saveresult != null && ae.getSource() == saveresult) {
            files.save(output, true);
        } else if (ae.getSource() == compute) {
            // Listeners learn about the compile request before the solution is posted.
            triggerActionEvent(new ActionEvent(this, 0, "compile"));
            // Send the solution to the server, nothing happens if no exercise has been loaded.
            postSolution();
        } else if (ae.getSource() == poster) {
            try {
                loadResult(poster.getResult());
                // "result" is fired only if fetching and loading the result succeeded. A
                // RestException from getResult skips it.
                triggerActionEvent(new ActionEvent(this, 0, "result"));
            } catch (RestException re) {
                showException(re);
            }
        } else if (ae.getSource() == loader) {
            try {
                showExercise(loader.getExercise());
                // tell the listeners that the exercise is shown
                triggerActionEvent(new ActionEvent(this, 0, "ready"));
            } catch (RestException re) {
                showException(re);
            }
        } else if (ae.getSource() instanceof LinkLabel) {
            LinkLabel link = (LinkLabel) ae.getSource();
            if (ctxt != null && link.getURL() != null) {
                try {
                    // The link opens in a new browser window. Malformed URLs are silently ignored.
                    ctxt.showDocument(new URL(link.getURL()), "_blank");
                } catch (MalformedURLException murl) {
                }
            }
        } else {
            // the remaining toolbar and menu commands
            String cmd = ae.getActionCommand();
            if ("open".equals(cmd)) {
                files.load(source, false);
            } else if ("save".equals(cmd)) {
                files.save(source, false);
            } else if ("lines".equals(cmd)) {
                // The flag flips even without a source pane and is applied when the next exercise
                // is shown.
                showLines = !showLines;
                if (source != null) {
                    source.enableLineNumbering(showLines);
                }
            } else if ("cut".equals(cmd)) {
                if (source != null) {
                    source.cut();
                }
            } else if ("copy".equals(cmd)) {
                if (source != null) {
                    source.copy();
                }
            } else if ("paste".equals(cmd)) {
                if (source != null) {
                    source.paste();
                }
            } else if ("fullscreen".equals(cmd)) {
                // pass the request on to our listeners
                triggerActionEvent(ae);
            } else if ("close".equals(cmd)) {
                // This only acts while the output pane is attached.
                if (split.getRightComponent() == output) {
                    split.remove(output);
                    // move the divider to the end which hides the output pane
                    split.setDividerLocation(1.0);
                    if (saveresult != null) {
                        // nothing to save
                        saveresult.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * We have to redefine this function to also enable or disable the parent and the child components.
     *
     * @param onoff indicates whether the elements should be enabled for input or disabled.
     */
    @Override
    public void setEnabled(boolean onoff) {
        super.setEnabled(onoff);
        // The parent container is enabled or disabled along with the panel.
        parent.setEnabled(onoff);

        if (source != null) {
            source.setEnabled(onoff);
        }
        if (output != null) {
            output.setEnabled(onoff);
        }
        if (compute != null) {
            compute.setEnabled(onoff);
        }
        if (saveresult != null) {
            // Enabling keeps the rule that only a shown result with content or errors can be saved.
            saveresult.setEnabled(onoff && split.getRightComponent() == output
                    && (latestResult.resultElements() > 0 || latestResult.getErrors() != null));
        }
        if (onoff) {
            validate();
        }
    }

    /**
     * We have to redefine this function to correctly set the cursor for all elements lying on top of this editor.
     *
     * @param c is the new cursor that is set for this component and all other elements in front of it.
     */
    @Override
    public void setCursor(Cursor c) {
        // The null checks let this run before or without the child components existing.
        super.setCursor(c);
        parent.setCursor(c);

        if (source != null) {
            source.setCursor(c);
        }
        if (output != null) {
            output.setCursor(c);
        }
        if (compute != null) {
            compute.setCursor(c);
        }
        if (toolbar != null) {
            toolbar.setCursor(c);
        }
    }

    /**
     * This method adds an ActionListener to the internal list that is notified about the events of this panel.
     *
     * @param al is the listener which we want to add.
     */
    public void addActionListener(ActionListener al) {
        // The list is guarded because listeners may be added or removed from other threads.
        synchronized (listeners) {
            listeners.add(al);
        }
    }

    /**
     * This method removes an ActionListener from the internal list.
     *
     * @param al is the listener that is no longer interested.
     */
    public void removeActionListener(ActionListener al) {
        synchronized (listeners) {
            listeners.remove(al);
        }
    }

    /**
     * This method notifies all registered listeners of the given event.
     */
    private void triggerActionEvent(ActionEvent ae) {
        ArrayList<ActionListener> all;

        synchronized (listeners) {
            // A snapshot is taken under the lock and notified outside it. Listeners can then add
            // or remove listeners during notification without a ConcurrentModificationException,
            // and without holding the lock.
            all = (ArrayList<ActionListener>) listeners.clone();
        }
        for (ActionListener al : all) {
            al.actionPerformed(ae);
        }
    }

    /**
     * This method terminates all server stub objects and should make this instance ready to get garbage collected as
     * soon as possible.
     */
    public synchronized void close() {
        // terminate the EventPoller
        if (ecsEvents != null) {
            // All three background workers are closed. The pollers and workers that were never
            // created are null and are skipped.
            ecsEvents.close();
        }
        // terminate the SolutionSender
        if (poster != null) {
            poster.close();
        }
        // terminate the ExerciseLoader
        if (loader != null) {
            loader.close();
        }
    }

    /**
     * This object is responsible for loading exercises in the background.
     */
    private ExerciseLoader loader;

    /**
     * This object is responsible for sending a user source code tree to the server for compilation in a background
     * thread.
     */
    private SolutionSender poster;

    /**
     * This object is responsible for loading and saving the panes from and to files and strings.
     */
    private FileOperations files;

    /**
     * This is the object that knows how to arrange the result pane with compiler messages and other feedback.
     */
    private ResultDisplay resdisplay;

    /**
     * This is the panel in the output pane that shows the errors of the result.
     */
    private ErrorPanel errorrequester;
}
