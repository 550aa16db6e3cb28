/*
 * Builds the authoring panel of an exercise editor: header fields and selectors on top, a split
 * pane with the source-unit editor on the left and results on the right, and REST links to a
 * production server and an optional development server. Controls and the asynchronous loader,
 * uploaders and posters all report to actionPerformed, which dispatches on the event source, then
 * on the command string. The upload-and-run path is a chain: uploadTemplate starts the uploader,
 * its completion event loads the exercise and, if postwhendone is set, starts the poster, whose
 * completion calls loadResult. The ignoreevents counter mutes selector events caused by the
 * panel's own updates.
 */
package cyteVo;

import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.FileOperations;
import galdeNor.ResultDisplay;
import galdeNor.SolutionSender;
import galdeNor.ViPUndoManager;
import galdeNor.gui.EditorInterface;
import galdeNor.gui.ErrorPanel;
import galdeNor.gui.OutputMenu;
import galdeNor.gui.UserToolBar;
import galdeNor.gui.VerticalMultiSplit;
import galdeNor.net.EventPoller;
import galdeNor.net.Exercise;
import galdeNor.net.ExerciseElement;
import galdeNor.net.HTTPHeader;
import galdeNor.net.RestException;
import galdeNor.net.RestPrimitives;
import galdeNor.net.Result;
import galdeNor.net.ResultElement;
import galdeNor.net.Solution;
import galdeNor.net.TranslationUnit;

import cyteVo.gui.AbstractLink;
import cyteVo.gui.DuplicateUnitException;
import cyteVo.gui.EditableSourceCodeEditor;
import cyteVo.gui.EditableUnitTabPane;
import cyteVo.gui.LanguageSelector;
import cyteVo.gui.Link;
import cyteVo.gui.SolutionSwitcher;
import cyteVo.gui.SourceSelector;
import cyteVo.gui.SourceTypeSelector;
import cyteVo.gui.TextFieldWithDefault;
import cyteVo.gui.TwoViewEditor;
import cyteVo.locale.Locale;
import cyteVo.net.ExerciseUpload;
import cyteVo.net.ListLoader;
import cyteVo.net.NewEvaluator;
import cyteVo.net.NewExercise;
import cyteVo.net.NewSolution;
import cyteVo.scorm.ScormBuilder;
import cyteVo.scorm.ScormButton;
import cyteVo.wizards.LanguageWizard;

/**
 * TeacherPanel 
 *  These classes provide the GUI of the CyteVo.
 *  It is mainly controlled by loadExercise() to show something in the editor.
 *  Most other methods are just used internally.
 *  One can see three big panels, one on top, one on the bottom left, and one on the bottom right.
 *  The top panel shows some general information or lets the user chose the language.
 *  The bottom left panel is the editor where the user can put in his source.
 *  The bottom right panel shows the output of the calculations.
 */
public class TeacherPanel extends JPanel implements ActionListener {
	/**
	 * Supplies the keyed UI texts; the default title, description, department and link keys are
	 * also compared with field contents to tell untouched placeholders from real input.
	 */
	private Locale locale = new Locale(); 
	/**
	 * Outside listeners, notified by triggerActionEvent with "loaded", "compile", "result",
	 * "evaluated" or a passed-through "fullscreen" event; every access is synchronized on the list
	 * itself.
	 */
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
	private Container parent;
	/**
	 * productionLink is created in every construction; develLink only in standalone mode with a
	 * development URL, otherwise it stays null and getConnection can hand that null out.
	 */
	private RestPrimitives productionLink, develLink;
	private EventPoller ecsEvents;
	private UserToolBar toolbar;
	private JCheckBox persistent;
	private SolutionSwitcher switcher;
	private SourceSelector sourceselector;
	private LanguageSelector lang;
	private JSplitPane split;
	private EditableUnitTabPane source;
	private VerticalMultiSplit output;
	private TextFieldWithDefault title,description,department;
	private JComboBox links;
	private JButton compute, delete, test, upload, configure;
	private JFrame configframe;
	/**
	 * The current language's configuration wizard, replaced by buildWizard; this panel keeps
	 * itself registered as listener only on the instance held here.
	 */
	private LanguageWizard wizard = null;
	private ListLoader exerciseloader;
	private AppletContext context;
	private ViPUndoManager undo;
	/**
	 * Line-numbering state, toggled by the "lines" command and reapplied whenever an exercise or a
	 * new element is loaded.
	 */
	private boolean showLines = true;
	/**
	 * Set by structural edits (added or removed elements, evaluator views, type changes);
	 * isChanged combines it with the editor's and the wizard's own change flags.
	 */
	private boolean changedFlag;
	private FileOperations files;
	private ResultDisplay resdisplay;
	/**
	 * loadedExercise is what the editor shows, null after loadEmptyExercise; evaluatingExercise is
	 * the temporary exercise of a running evaluation, deleted when its result arrives.
	 */
	private Exercise loadedExercise, evaluatingExercise;
	/**
	 * latestResult is the last result passed to loadResult; evaluationResult is cleared by
	 * triggerEvaluation and filled when the evaluation poster reports back.
	 */
	private Result latestResult, evaluationResult;
	private Random rand;
	private SolutionSender poster, evaluationposter;
	private ExerciseUpload uploader, evaluationupload;
	private ScormBuilder scorm;
	private ErrorPanel errorrequester;
	/**
	 * Set by the compute button before a template upload so that the uploader's completion event
	 * posts a solution afterwards; while set, loadExercise(Exercise) does not re-enable the GUI.
	 */
	private boolean postwhendone;
	/**
	 * Nesting counter raised around the panel's own list and selection updates; while it is above
	 * zero, sourceselector events only refresh the persistence mark and trigger no reload.
	 */
	private int ignoreevents = 0;
	/**
	 * Metadata used when the title, description and department fields do not exist (non-standalone
	 * mode); loaded exercises overwrite them unless the value is an empty string.
	 */
	private String applet_department, applet_title, applet_description, applet_language;

	/** 
	 *  Creates the applet 
	 *  There are two modes in which it does work very differently: production and development.
	 *  Therefore it needs/expects two different urls
	 *  When no second url is given, we assume production
	 *  @param production the URL of the production server
	 *  @param devel the URL of a server which is used for debugging the exercise
	 *  @throws RestException in case the server URLs can't be recognized
	 */
	public TeacherPanel(Container p, AppletContext ctxt, String production, String devel, String galdeNorPath, String cookie, String mid, String language, boolean standalone, boolean readwrite, boolean polling, String authorization) throws RestException {
		// All components are placed on one grid: row 0 exercise selector and language, row 1
		// department, title and description, row 2 links and configure button, row 3 toolbar and
		// solution switcher, row 4 the split pane, row 5 the buttons.
		GridBagLayout gbl = new GridBagLayout();	 // Used for sorting the GUI
		GridBagConstraints gbc;				
		JLabel label;
		HTTPHeader headers = null;
		context = ctxt;
		parent = p;
		files = new FileOperations(parent);
		rand = new Random();
		exerciseloader = new ListLoader(this);
		exerciseloader.addActionListener(this);
		resdisplay = new ResultDisplay(this);
		applet_department = "ViPLab";
		applet_title = "ViPLab";
		applet_description = "Another Fine Exercise by ViPLab";
		// Extra headers are built only without a cookie: Basic authorization when an authorization
		// string is given, otherwise a fixed X-EcsAuthId header; with a cookie, headers stays null
		// and the cookie is passed on instead.
		if (cookie == null || "".equals(cookie)) {
			if (authorization != null) {
				String[] header = new String[] {"Authorization"};
				String[] values = new String[] {"Basic " + authorization};
				headers = new HTTPHeader(header, values);
			} else {
				String[] header = new String[] {"X-EcsAuthId"};
				String[] values = new String[] {"ECS_AUTH_ID_PLACEHOLDER"};
				headers = new HTTPHeader(header, values);
			}
		}
		if (standalone) { // In standalone mode a development server may be used as well
			if (devel != null) develLink = new RestPrimitives(devel, true, cookie, mid, headers);
		}
		productionLink = new RestPrimitives(production, false, cookie, mid, headers);
		// Without polling ecsEvents stays null and both SolutionSender instances receive that
		// null.
		if (polling) ecsEvents = new EventPoller(productionLink, develLink, mid);
		// The SCORM builder exists only in standalone mode with a path; scormify checks for null
		// before using it.
		if (standalone && galdeNorPath != null) scorm = new ScormBuilder(this, production, galdeNorPath);
		// The instance of class SolutionSender posts solutions and reports the results
		poster = new SolutionSender(this, ecsEvents);
		poster.addActionListener(this);
		// We need a second instance to post an evaluator
		evaluationposter = new SolutionSender(this, ecsEvents);
		evaluationposter.addActionListener(this);
		// Uploads the edited exercise template
		uploader = new ExerciseUpload(this, !standalone);
		uploader.addActionListener(this);
		// The posted evaluator should be uploaded to the production server
		evaluationupload = new ExerciseUpload(this, !standalone);
		evaluationupload.addActionListener(this);
		// The first control element is the exercise selector that loads and manages the current exercise
		if (standalone) {
			// Only standalone mode has a selector; its absence is what most methods use to detect
			// applet mode (fixed production server, MID-based loading).
			sourceselector = new SourceSelector(false);
			gbc = new GridBagConstraints(0, 0, 4, 1, 35.0, 5.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
			gbl.setConstraints(sourceselector, gbc);
			sourceselector.addActionListener(this);
			this.add(sourceselector);
		}
		// The second control element is a string that should identify the author's group
		if (standalone) {
			label = new JLabel(locale.__("TeacherPanel.department"));
			gbc = new GridBagConstraints(0, 1, 1, 1, 25.0, 5.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			gbl.setConstraints(label, gbc);
			this.add(label);
			department = new TextFieldWithDefault();
			department.setDefault(locale.__("TeacherPanel.default_department"));
			gbc = new GridBagConstraints(1, 1, 1, 1, 25.0, 5.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
			gbl.setConstraints(department, gbc);
			department.addActionListener(this);
			this.add(department);
		}
		// The third control element lets the authors enter a title for the exercise
		if (standalone) {
			label = new JLabel(locale.__("TeacherPanel.title"));
			gbc = new GridBagConstraints(2, 1, 1, 1, 25.0, 5.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			gbl.setConstraints(label, gbc);
			this.add(label);
			title = new TextFieldWithDefault();
			title.setDefault(locale.__("TeacherPanel.default_title"));
			gbc = new GridBagConstraints(3, 1, 1, 1, 25.0, 5.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
			gbl.setConstraints(title, gbc);
			this.add(title);
		}
		// The fourth control element allows us to select the programming language we want to use
		label = new JLabel(locale.__("TeacherPanel.chain"));
		if (standalone) gbc = new GridBagConstraints(4, 0, 1, 1, 5.0, 5.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		else gbc = new GridBagConstraints(0, 2, 1, 1, 5.0, 5.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(label, gbc);
		this.add(label);
		// The selector is created in every mode because later code uses lang without null checks;
		// in applet mode it is not shown, only preset, and the language is kept in applet_language
		// for loadEmptyExercise.
		lang = new LanguageSelector(false);
		if (standalone) {
			gbc = new GridBagConstraints(5, 0, 1, 1, 50.0, 5.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
			gbl.setConstraints(lang, gbc);
			this.add(lang);
			lang.addActionListener(this);
		} else if (language != null) {
			lang.setLanguage(language);
			this.applet_language = language;
		}
		// The fifth control element lets the authors enter a description for the exercise
		if (standalone) {
			label = new JLabel(locale.__("TeacherPanel.description"));
			gbc = new GridBagConstraints(4, 1, 1, 1, 5.0, 5.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			gbl.setConstraints(label, gbc);
			this.add(label);
			description = new TextFieldWithDefault();
			description.setDefault(locale.__("TeacherPanel.default_description"));
			gbc = new GridBagConstraints(5, 1, 1, 1, 25.0, 5.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
			gbl.setConstraints(description, gbc);
			this.add(description);
		}
		// Then add a list for additional (extra) links to further documents
		if (standalone) {
			// An editable combo of links whose placeholder entry is maintained by validateLinks on
			// each of its events.
			links = new JComboBox();
			gbc = new GridBagConstraints(0, 2, 4, 1, 25.0, 5.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			gbl.setConstraints(links, gbc);
			links.setEditor(new Link());
			links.setRenderer(new Link());
			links.setEditable(true);
			links.addActionListener(this);
			this.add(links);
		}
		// A button to configure the chain 
		configure = new JButton(locale.__("TeacherPanel.configure"));
		if (readwrite) {
			gbc = new GridBagConstraints(5, 2, 1, 1, 25.0, 5.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
			gbl.setConstraints(configure, gbc);
			configure.addActionListener(this);
			this.add(configure);
		}
		// Then follows a toolbar with some buttons that have been moved to a separate class
		toolbar = new UserToolBar(this);
		if (standalone && galdeNorPath != null) {
			ScormButton scob = new ScormButton();
			toolbar.add(scob);
			scob.addActionListener(this);
		}
		gbc = new GridBagConstraints(0, 3, 5, 1, 100.0, 5.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(toolbar, gbc);
		this.add(toolbar);
		// The last top control element is a tab pane that switches between the solutions of the student
		switcher = new SolutionSwitcher();
		gbc = new GridBagConstraints(5, 3, 1, 1, 100.0, 5.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(switcher, gbc);
		this.add(switcher);
		// The main body of the applet is a split panel (left: source code, right: result)
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, null, null);
		split.setResizeWeight(.5);
		gbc = new GridBagConstraints(0, 4, 6, 1, 100.0, 100.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(split, gbc);
		this.add(split);
		// On the very left we put the editor where the user can enter the source code
		undo = new ViPUndoManager(toolbar.getUndoButton(), toolbar.getRedoButton());
		source = new EditableUnitTabPane(switcher, undo, this, readwrite);
		source.addActionListener(this);
		// On the very right we put a vertical split to display the results
		output = new VerticalMultiSplit(undo);
		// Menu events reach actionPerformed through this panel as listener and are handled in its
		// generic command branch.
		OutputMenu outmenu = new OutputMenu(output);
		outmenu.addActionListener(this);
		// In the lower left corner is the "done" button
		compute = new JButton(locale.__("TeacherPanel.compute"));
		gbc = new GridBagConstraints(0, 5, 3, 1, 50.0, 5.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		compute.addActionListener(this);
		gbl.setConstraints(compute, gbc);
		this.add(compute);
		// We also add a "delete" button for the teachers
		if (standalone) {
			delete = new JButton(locale.__("TeacherPanel.delete"));
			gbc = new GridBagConstraints(3, 5, 1, 1, 50.0, 5.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			delete.addActionListener(this);
			gbl.setConstraints(delete, gbc);
			this.add(delete);
			// For testing purposes we also add a "test" and "upload" button
			test = new JButton(locale.__("TeacherPanel.test"));
			gbc = new GridBagConstraints(4, 5, 1, 1, 50.0, 5.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			test.addActionListener(this);
			gbl.setConstraints(test, gbc);
			this.add(test);
			upload = new JButton(locale.__("TeacherPanel.upload"));
			gbc = new GridBagConstraints(5, 5, 1, 1, 50.0, 5.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			upload.addActionListener(this);
			gbl.setConstraints(upload, gbc);
			this.add(upload);
		}
		// The left half of the split is finally the source code editor
		split.setLeftComponent(source);
		// Constraints were registered directly on gbl, so the layout has to be exactly this
		// instance for them to apply.
		this.setLayout(gbl);
	}

	/**
	 * Starts an asynchronous list reload; when the loader reports back, actionPerformed fills the
	 * selector and loads an empty exercise.
	 */
	public void loadExerciseList() {refresh();}

	/**
	 * In applet mode the production link is used; with a selector the chosen server decides, so
	 * the result is null for the development choice without a development URL, or for any other
	 * selection value.
	 */
	private RestPrimitives getConnection() {
		if (sourceselector != null) {
			switch (sourceselector.getSelectedServer()) {
			case SourceSelector.DEVELOPMENT_SERVER : return develLink;
			case SourceSelector.PRODUCTION_SERVER : return productionLink;
			}
			return null;
		} else return productionLink;
	}

	/**
	 * Does nothing without a loaded exercise; the poster works asynchronously and its completion
	 * event is handled in actionPerformed, which shows the result.
	 */
	private void postSolution() {
		if (loadedExercise != null) {
			try {
				poster.start(getConnection(), loadedExercise, source, rand.nextInt());
			} catch (RestException re) {
				showException(re);
			}
		}
	}

	/**
	 * Shows a wait cursor and disables the GUI during the confirmation and the server call; the
	 * finally block restores both whatever happens.
	 */
	private void deleteExercise() {
		if (loadedExercise != null) {
			Cursor oldcursor = getCursor();
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			setEnabled(false);

			try {
				if (JOptionPane.showConfirmDialog(this, locale.___2("TeacherPanel.confirm_delete", loadedExercise.toString()), locale.__("TeacherPanel.confirm_delete_title"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) deleteExerciseOnServer();
			} finally {
				this.setCursor(oldcursor);
				setEnabled(true);
			}
		}
	}

	/**
	 * Deletes the loaded exercise by its source path and drops it from the selector; returns true
	 * once the server call returned, false without an exercise or on a RestException, which is
	 * shown. loadedExercise itself is not cleared here.
	 */
	public boolean deleteExerciseOnServer() {
		boolean ret = false;
		if (loadedExercise != null) try {
			getConnection().deleteFromPublic("exercises/" + loadedExercise.getSource());
			ret = true;
			if (sourceselector != null) sourceselector.removeExercise(loadedExercise);				
		} catch (RestException re) {
			showException(re);
		} catch (Throwable e) {
		}
		return ret;
	}

	/**
	 * Collects the links to store with an exercise, skipping any whose name or URL is empty, null
	 * or still the placeholder text. With exactly one item, the combo editor's item is read
	 * instead, so text typed into the editable field counts.
	 */
	private ArrayList<AbstractLink> getLinkList() {
		ArrayList<AbstractLink> linklist = new ArrayList<AbstractLink>();
		int i, itemcount;
		Object o;

		if (links != null) {
			itemcount = links.getItemCount();
			String defaultname = locale.__("TeacherPanel.default_linkname");
			String defaulturl = locale.__("TeacherPanel.default_linktarget");
			for (i=0; i<itemcount; i++) {
				o = links.getItemAt(i);
				if (o instanceof AbstractLink) {
					AbstractLink al = (AbstractLink)o;
					if (itemcount == 1) al = (AbstractLink)links.getEditor().getItem();
					if (!defaultname.equals(al.getName()) && !defaulturl.equals(al.getURL()) && !"".equals(al.getURL()) && !"".equals(al.getName()) && al.getURL() != null && al.getName() != null) linklist.add(al);
				}
			}
		}
		return linklist;
	}

	/**
	 * Builds the upload payload from the editor; the identifier is "Id:" plus a random int, and
	 * persistence is true in applet mode, or with a selector when production is selected or the
	 * persistent box is ticked.
	 */
	private NewExercise createNewExerciseFromSource(String newtitle, String newdescription, String newdepartment) throws JSONException {
		NewExercise ne = new NewExercise();
		ne.setName(newtitle);
		ne.setDescription(newdescription);
		ne.setDepartment(newdepartment);
		ne.setIdentifier("Id:" + rand.nextInt());
		ne.setLanguage(lang, source);
		ne.setElements(lang, source);
		ne.setLinks(getLinkList());
		if (sourceselector != null) {
			ne.setPersistence(sourceselector.getSelectedServer() == SourceSelector.PRODUCTION_SERVER || (persistent != null && persistent.isSelected()));
		} else ne.setPersistence(true);
		return ne;
	}

	/**
	 * Returns true only when an upload was started; a development upload needs a selector,
	 * otherwise false at once. Fields missing in applet mode fall back to the applet_* values.
	 */
	private boolean uploadTemplate(boolean devel) {
	 // Upload and compile the new template from the current editor content, save the result
		if (devel) if (sourceselector == null) return false;
		String newdescription = (description != null)?description.getText():applet_description;
		String newtitle = (title != null)?title.getText():applet_title;
		String newdepartment = (department != null)?department.getText():applet_department;
		// Title and description are rejected when empty, null or still the placeholder text; e.g.
		// a real title with the description left at its default shows a warning and returns false,
		// nothing uploaded.
		if ("".equals(newdescription) || newdescription == null || locale.__("TeacherPanel.default_description").equals(newdescription) || "".equals(newtitle) || newtitle == null || locale.__("TeacherPanel.default_title").equals(newtitle)) {
			JOptionPane.showMessageDialog(parent, locale.__("TeacherPanel.no_title_or_description"), locale.__("TeacherPanel.incomplete_exercise"), JOptionPane.WARNING_MESSAGE);
		} else if (newdepartment == null || "".equals(newdepartment)) {
			JOptionPane.showMessageDialog(parent, locale.__("TeacherPanel.no_department"), locale.__("TeacherPanel.incomplete_exercise"), JOptionPane.WARNING_MESSAGE);
		} else {
			try {
				// An editor without units is refused before any payload is built.
				if (source.isEmpty()) {
					JOptionPane.showMessageDialog(parent, locale.__("TeacherPanel.no_elements"), locale.__("TeacherPanel.incomplete_exercise"), JOptionPane.WARNING_MESSAGE);
				} else {
					NewExercise ne = createNewExerciseFromSource(newtitle, newdescription, newdepartment);
					// For testing purposes we upload (devel) to the development server
					// In all other modes, we upload to the production server
					if (sourceselector != null) {
						// persistence follows where the upload goes, not the list shown
						ne.setPersistence(!devel || (persistent != null && persistent.isSelected()));
						// The last argument is true when the selector currently lists the other
						// server than the upload target.
						if (devel) uploader.uploadExercise(develLink, ne, true, (sourceselector.getSelectedServer() != SourceSelector.DEVELOPMENT_SERVER));
						else uploader.uploadExercise(productionLink, ne, false, (sourceselector.getSelectedServer() != SourceSelector.PRODUCTION_SERVER));
					} else uploader.uploadExercise(productionLink, ne, false, false);
					// Clearing the change flags once the upload has started makes the next compute
					// post a solution directly instead of uploading again.
					resetChangedFlag();
					return true;
				}
			} catch (JSONException je) {
				showException(new RestException(je));
			} catch (RestException re) {
				showException(re);
			}
		}
		return false;
	}

	/**
	 * Temporarily disable or reactivate the GUI
	 * @param onoff
	 */
	public void setEnabled(boolean onoff) {
		super.setEnabled(onoff);
		parent.setEnabled(onoff);
		toolbar.setEnabled(onoff);
		if (sourceselector != null) sourceselector.setEnabled(onoff);
		if (source != null) source.setEnabled(onoff);
		if (output != null) output.setEnabled(onoff);
		if (links != null) links.setEnabled(onoff);
		if (switcher != null) switcher.setEnabled(onoff);
		lang.setEnabled(onoff);
		compute.setEnabled(((sourceselector == null) || (loadedExercise != null)) && onoff);
		if (delete != null) delete.setEnabled((loadedExercise != null) && onoff);
		if (upload != null) upload.setEnabled(onoff);
		if (test != null) test.setEnabled(onoff);
		if (title != null) title.setEnabled(onoff);
		if (department != null) department.setEnabled(onoff);
		if (description != null) description.setEnabled(onoff);
		lang.setEnabled(onoff);
		configure.setEnabled(onoff);
		if (persistent != null) {
			if (sourceselector != null) persistent.setEnabled((sourceselector.getSelectedServer() == SourceSelector.DEVELOPMENT_SERVER) && onoff);
			else persistent.setEnabled(false);
		}
	}

	/**
	 * Change the mouse cursor to tell the user something
	 * (E. g. a waiting cursor may indicate ongoing server communication)
	 * @param c the cursor type 
	 */
	public void setCursor(Cursor c) {
		super.setCursor(c);
		parent.setCursor(c);
		toolbar.setCursor(c);
		if (sourceselector != null) sourceselector.setCursor(c);
		if (switcher != null) switcher.setCursor(c);
		source.setCursor(c);
		output.setCursor(c);
		split.setCursor(c);
		if (links != null) links.setCursor(c);
		lang.setCursor(c);
		if (delete != null) delete.setCursor(c);
		if (upload != null) upload.setCursor(c);
		if (test != null) test.setCursor(c);
		lang.setCursor(c);
		configure.setCursor(c);
		if (persistent != null) persistent.setCursor(c);
	}

	/**
	 * A non-zero HTTP status gets the status message; otherwise the exception's own message is
	 * shown, e.g. for a wrapped JSONException.
	 */
	private void showException(RestException re) {
		if (re.httpStatus()!= 0) JOptionPane.showMessageDialog(parent, locale.___2("TeacherPanel.http_status", (re.httpStatus())+ ""), locale.__("TeacherPanel.communication_failure"),JOptionPane.ERROR_MESSAGE);
		else JOptionPane.showMessageDialog(parent, re.getLocalizedMessage(), locale.__("TeacherPanel.exception"), JOptionPane.ERROR_MESSAGE);
	}

	/** 
	 * Adds an {@link ActionListener} for all events of this class.
	 * @param al the listener
	 */
	public void addActionListener(ActionListener al) {
		// Null listeners are ignored, so they never reach triggerActionEvent.
		if (al != null) synchronized(listeners) {listeners.add(al);}
	}

	/** 
	 * Removes an {@link ActionListener} 
	 * @param al the listener
	 */
	public void removeActionListener(ActionListener al) {
		if (al != null) synchronized(listeners) {listeners.remove(al);}
	}

	/**
	 * Listeners run synchronously under the list lock; one that adds or removes listeners from
	 * inside its callback changes the list mid-iteration and the for-each loop throws
	 * ConcurrentModificationException.
	 */
	private void triggerActionEvent(ActionEvent ev) {
		synchronized(listeners) {for (ActionListener al : listeners) al.actionPerformed(ev);}
	}

	/**
	 * Detaches both split sides and empties editor, output and links; every caller re-attaches the
	 * editor afterwards.
	 */
	private void removeAllElements() {
		split.setLeftComponent(null);
		split.setRightComponent(null);
		source.removeAll();
		output.removeAll();
		if (links != null) links.removeAllItems();
	}

	/**
	 * Loads an empty Exercise into the GUI
	 */
	public void loadEmptyExercise() {
		// The department filter is read before anything is reset, so the field keeps the user's
		// filter instead of falling back to the placeholder.
		String filter = getDepartment();
		removeAllElements();
		loadedExercise = null;
		if (title != null) title.setText(locale.__("TeacherPanel.default_title"));
		if (description != null) description.setText(locale.__("TeacherPanel.default_description"));
		if (department != null) if (filter != null) department.setText(filter); else department.setText(locale.__("TeacherPanel.default_department"));
		validateLinks();
		// Without a language from the applet, Matlab is the default; a single default unit of tab
		// type SOURCE is added.
		if (applet_language == null) {
			lang.setLanguage("Matlab"); // Set the default language to matlab
		} else lang.setLanguage(applet_language);
		source.addUnit(lang.fixUnitName(locale.__("TeacherPanel.default_unitname"), VerticalMultiSplit.SOURCE), VerticalMultiSplit.SOURCE);
		// A null exercise gives the wizard of the newly set language an empty configuration, and a
		// null persistence mark unticks the box on the development server.
		loadWizardConfiguration(null);
		setPersistenceMark(null);
		split.setLeftComponent(source);
		source.enableControlPane(lang);
		source.enableLineNumbering(showLines);
		source.rethinkContent();
		source.validate();
		// Resetting after the default unit was added keeps that unit from counting as a pending
		// change on the next compute.
		resetChangedFlag();
		split.validate();
		validate();
		setEnabled(true);
	}

	/**
	 * Loads an exercise into the GUI, expects the local name of the exercise
	 * @param exercise_location the local name of the exercise
	 */
	public void loadExercise(String exercise_location) {
		if (loadedExercise == null) {
			try {
				RestPrimitives rest = getConnection();
				JSONObject jo=null;
				int idx = exercise_location.lastIndexOf("/");
				if (idx>=0) exercise_location = exercise_location.substring(idx+1);
				
				// In applet mode exercises are fetched by MID; with a selector, from the public
				// area of the chosen server.
				if (sourceselector == null) {
					jo = rest.getFromPublicFromMID( "exercises/" + exercise_location );
				} else {
					jo = rest.getFromPublic ( "exercises/" + exercise_location );
				}
					
				if (jo != null) {
					Exercise ex = new Exercise(jo, exercise_location);
					loadExercise(ex);
				} else {
					loadEmptyExercise();
				}
			} catch (RestException re) {
				showException(re);
			} catch (JSONException je) {
				showException(new RestException(je));
			}
		}
	}
	
	/**
	 * Replaces whatever is shown, unlike the public String version, which only fills an empty
	 * editor.
	 */
	private void loadExercise(Exercise ex) {
		int idx=0;
		int count=0;
		removeAllElements();

		if (description != null) {
			if (ex.getDescription() != null) description.setText(ex.getDescription());
			else description.setText(locale.__("TeacherPanel.default_description"));
		} else if (!"".equals(ex.getDescription())) applet_description = ex.getDescription();
		if (title != null) {
			if (ex.getName() != null && !"".equals(ex.getName())) title.setText(ex.getName());
			else title.setText(locale.__("TeacherPanel.default_title"));
		} else if (!"".equals(ex.getName())) applet_title = ex.getName();
		if (department != null) {
			if (ex.getDepartment() != null) department.setText(ex.getDepartment());
			else department.setText(locale.__("TeacherPanel.default_department"));
		} else if (!"".equals(ex.getDepartment())) applet_department = ex.getDepartment();
		// Link elements go to the links combo (skipped when both name and body are null,
		// placeholders otherwise); only units holding at least one text element are added and
		// counted.
		for (TranslationUnit u : ex) {
			boolean haselements = false;
			for (ExerciseElement e : u) {
				if (e.isText()) {
					haselements = true;
				} else if (e.isLink() && (links != null)) {
					String linkname = e.getName();
					String linktarget = e.getBody();
					if (linkname == null && linktarget == null) continue;
					if (linkname == null) linkname = locale.__("TeacherPanel.default_linkname");
					if (linktarget == null) linktarget = locale.__("TeacherPanel.default_linktarget");
					links.addItem(new AbstractLink(linkname, linktarget));
				}
			}
			if (haselements) {
				source.addUnit(u);
				count++;
			}
		}
		loadedExercise = ex;
		validateLinks();
		lang.setLanguage(ex.getChain()); // Set the language of the chain from the exercise if possible
		// Unnamed units get a name only when the language supports several units: numbered ones
		// when more than one unit was added, e.g. three units with two unnamed ones give numbers 1
		// and 2, since idx only advances for unnamed units.
		if (lang.supportsMultipleTranslationUnits()) for (VerticalMultiSplit vms : source) if ((vms.getName() == null) || "".equals(vms.getName())) {
			String name;
			if (count > 1) name = locale.___2("TeacherPanel.default_unitname_n", ""+(++idx));
			else name = locale.__("TeacherPanel.default_unitname");
			vms.setName(lang.fixUnitName(name, vms.getTabType()));
		}		
		loadWizardConfiguration(ex);
		setPersistenceMark(ex);
		split.setLeftComponent(source);
		source.enableControlPane(lang);
		source.setSyntax(lang.getSyntaxHighlighting());
		source.enableLineNumbering(showLines);
		source.rethinkContent();
		source.validate();
		resetChangedFlag();
		split.validate();
		validate();
		// While a post is pending the GUI is not re-enabled here.
		if (!postwhendone) setEnabled(true);
		// Tells outside listeners that the exercise is now in the editor.
		triggerActionEvent(new ActionEvent(this, 0, "loaded"));
	}

	public String readUserSourceAsBase64Zip() {
		// Serializes the editor content through FileOperations.
		return files.saveToString(source, false, false);
	}

	public String readUserResultAsString() {
		if (output != null) return files.saveToString(output, false, false);
		return null;
	}

	/**
	 * @return the latest result as JSON text, or an empty string if there is none
	 */
	public String getResult() {
		if (latestResult != null) return latestResult.toJSONObject().toString();
		return "";
	}

	/**
	 * Null, empty or unparseable JSON is ignored without any message.
	 */
	public void displayResult(String json) {
		if (json != null && !"".equals(json)) try {
			JSONObject jo = new JSONObject(json);
			Result res = new Result(jo);
			loadResult(res);
		} catch (JSONException je) {}
	}

	public String getLoadedExerciseURL() {
		if (loadedExercise != null) return loadedExercise.getSource();
		return null;
	}
	
	/**
	 * @return a JSON Object representing the exercise built from the editor content
	 */
	public String getLoadedExercise() {
		// Uses the applet_* metadata, not the text fields, so in standalone mode the shown title
		// and description are not part of this JSON; returns "" on a JSON error.
		try {
			NewExercise ne = createNewExerciseFromSource(applet_title, applet_description, applet_department);
			return ne.toJSONObject().toString();
		} catch (JSONException je) {
			return "";
		}
    }

	/**
	 * @return a JSON Object representing the solution for the loaded exercise
	 */
	public String getSolution() {
		// The solution refers to the exercise by the production base URL plus "/exercises/" plus
		// its source; returns "" without a loaded exercise or on a JSON error.
		if (loadedExercise != null) 
			try {
				Solution sol = new Solution(productionLink.getBaseURL() + "/exercises/" + loadedExercise.getSource(), source);
				return sol.getEncodedSolution().toString();
			} catch (JSONException je) {}
		return "";
	}

	/**
	 * @return a JSON Object representing the evaluator
	 */
	public String getEvaluationCode() {
		// Builds an exercise payload from the editor, wraps it into an evaluator that takes the
		// evaluation elements, and returns the evaluator's JSON, or "" on a JSON error.
		try {
			NewExercise ne = createNewExerciseFromSource(applet_title, applet_description, applet_department);
			JSONObject json = ne.toJSONObject();
			NewEvaluator nv = new NewEvaluator(ne);
			nv.setElements(lang, source);
			json = nv.toJSONObject();
			return json.toString();
		} catch (JSONException je) {
			return "";
		}
	}

	/**
	 * Loads an evaluator from the given location and adds it to the editor
	 */
	public void loadEvaluationFrom(String url) {
		RestPrimitives rest = getConnection();
		if (url != null && !"".equals(url)) try {
			JSONObject json = null;
			if (sourceselector == null) json = rest.getFromPublicFromMID("../" + url);
			else json = rest.getFromPublic( "../" + url );
			if (json != null) {
				NewEvaluator nv = new NewEvaluator(json);
				source.addEvaluator(nv);
			}
		} catch (RestException re) {
			showException(re);
		} catch (JSONException je) {
			showException(new RestException(je));
		}
	}

	/**
	 * First step of the evaluation chain: a non-persistent exercise with the evaluator's elements
	 * is uploaded to production; its completion event starts evaluationposter, whose completion
	 * stores evaluationResult and deletes the temporary exercise.
	 */
	public void triggerEvaluation() {
		evaluationResult = null;
		try {
			NewExercise ne = new NewExercise();
			ne.setName("ViPLab Evaluation");
			ne.setDescription("ViPLab Exercise for automatic Evaluation");
			ne.setDepartment("Example University");
			ne.setIdentifier("Id:" + rand.nextInt());
			ne.setLanguage(lang, source);
			ne.setElementsFromEvaluator(lang, source);
			ne.setPersistence(false);
			evaluationupload.uploadExercise(productionLink, ne, false, false);
		} catch (JSONException je) {
			showException(new RestException(je));
		} catch (RestException re) {
			showException(re);
		}
	}

	/**
	 * @return a String describing the result of an evaluation or an empty string if there is none
	 */
	public String getEvaluationResult() {
		// The first text element with any integer line decides; inside it the last such line wins,
		// e.g. a body "ok\n7\n10" gives "10". parseInt does not trim, so " 7" is not counted.
		if (evaluationResult != null) for (ResultElement r : evaluationResult) if (r.isText()) {
			BufferedReader reader = new BufferedReader(new StringReader(r.getBody()));
			int points=0; 
			boolean havepoints = false;
			String line;
			try {
				while ((line = reader.readLine()) != null) try {points = Integer.parseInt(line); havepoints = true;} catch (NumberFormatException nf) {}
			} catch (IOException io) {
			}
			if (havepoints) return ""+ points;
		}
		return "";
	}

	/**
	 * url must not be null; as with exercises only its last segment is used, here under
	 * "solutions/", and the solution is merged into the current editor content.
	 */
	public void loadSolutionFrom(String url) {
		RestPrimitives rest = getConnection();
		int idx = url.lastIndexOf("/");
		if (idx>=0) url = url.substring(idx+1);
		try {
			JSONObject json = null;
			if (sourceselector == null) json = rest.getFromPublicFromMID("solutions/" + url);
			else json = rest.getFromPublic( "solutions/" + url );
			if (json != null) {
				NewSolution nsol = new NewSolution(json);
				source.mergeWithSolution(nsol);
			}
		} catch (RestException re) {
			showException(re);
		} catch (JSONException je) {
			showException(new RestException(je));
		}	
	}

	/**
	 * Same lookup under "results/"; the parsed result is shown through loadResult.
	 */
	public void loadResultFrom(String url) {
		RestPrimitives rest = getConnection();
		int idx = url.lastIndexOf("/");
		if (idx>=0) url = url.substring(idx+1);
		try {
			JSONObject json = null;
			if (sourceselector == null) json = rest.getFromPublicFromMID("results/" + url);
			else json = rest.getFromPublic( "results/" + url );
			if (json != null) {
				Result res = new Result(json);
				loadResult(res);
			}
		} catch (RestException re) {
			showException(re);
		} catch (JSONException je) {
			showException(new RestException(je));
		}
	}

	/**
	 * Takes solution JSON as text; parse failures are dropped without a message.
	 */
	public void mergeSolution(String sol) {
		if (sol != null && !"".equals(sol))
		try {
			JSONObject json = new JSONObject(sol);
			NewSolution nsol = new NewSolution(json);
			source.mergeWithSolution(nsol);
		} catch (JSONException je) {}
	}

	/**
	 * On production or in applet mode the box is ticked and locked; on the development server it
	 * is editable and shows the exercise's persistence, unticked for null.
	 */
	private void setPersistenceMark(Exercise ex) {
		if (persistent != null) {
			if ((sourceselector == null) || (sourceselector.getSelectedServer() == SourceSelector.PRODUCTION_SERVER)) {
				persistent.setSelected(true);
				persistent.setEnabled(false);
			} else {
				persistent.setEnabled(true);
				if (ex != null) persistent.setSelected(ex.isPersistent());
				else persistent.setSelected(false);
			}
		}
	}

	/**
	 * The list request is filtered by getDepartment, where null means no filter; the answer
	 * arrives later as an exerciseloader event.
	 */
	private void refresh() {
		try {
			exerciseloader.updateExercises(getConnection(), getDepartment());
		} catch (RestException re) {
			showException(re);
		}
	}

	/**
	 * The error panel is built once and reused, added to the output whenever errors exist; output
	 * is attached with a centered divider when there are elements or errors, else the divider
	 * moves fully right.
	 */
	private void loadResult(Result res) {
		if (res != null) {
			try {
				resdisplay.loadResult(output, res);
				latestResult = res;
				if (res.getErrors() != null) {
					if (errorrequester == null) errorrequester = new ErrorPanel(source);
					output.add(errorrequester);
					errorrequester.showErrors(res.getErrors());
				}
				if ((res.resultElements() > 0) || (res.getErrors() != null)) {
					if (split.getRightComponent() == null) split.setRightComponent(output);
					split.setDividerLocation(.5);
				} else split.setDividerLocation(1.);
			} catch (RestException re) {
				// On a failure the output is hidden before the message is shown; validate runs
				// even for a null result.
				split.setDividerLocation(1.);
				showException(re);
			}
			output.rethinkContent();
		}
		validate();
	}

	/**
	 * Inserts a new editor element into the active unit next to component c, with the element type
	 * given by the event ID.
	 */
	private void addElementFor(Component c, int type) {
		int i=0, index=0, last=0, nextid=1;
		boolean found = false;
		
		VerticalMultiSplit vms = source.getActiveUnit();
		if (vms == null || source == null) return;
		
		// find the position of the component and the next free identifier
		for (VerticalMultiSplit u : source) {
			i = 0; found = false;
			for (Component o : u) {
				if (o instanceof EditorInterface) {
					EditorInterface ei = (EditorInterface)o;
					String id = ei.getIdentifier();
					if (id.startsWith("Id")) {
						try {
							int next = Integer.parseInt(id.substring(2));
							if (next >= nextid) nextid = next + 1;
						} catch (NumberFormatException nf) {}
					}
				}
				if (o == c) {index = i; found = true;}
				i++;
			}
			if (found) last = i;
		}
		EditableSourceCodeEditor sce = new EditableSourceCodeEditor(
			undo, type, "Id" + nextid, source.getCurrentSyntaxHighlighting()
		);
		// With c first in a one-element unit, the editor goes after it and a type selector
		// follows; with c not found, last stays 0 and the editor is appended. Otherwise it is
		// inserted at c's index, before c.
		if (index == 0) {
			if (index == last) vms.add(sce);
			else vms.add(index+1, sce);
			if (last == 1) {
				SourceTypeSelector nt = new SourceTypeSelector(false, false);
				vms.add(nt);
				nt.addActionListener(this);
			}
		} else vms.add(index, sce);
		sce.addActionListener(this);
		sce.validate();
		// A new element is a structural change, so the next compute uploads the template again.
		changedFlag = true;
		vms.enableLineNumbering(showLines);
		vms.rethinkContent();
		vms.validate();
		validate();
	}

	/**
	 * Removes c from the active unit; when exactly two elements then remain, element 0 is removed
	 * too.
	 */
	private void removeElement(Component c) {
		VerticalMultiSplit vms = source.getActiveUnit();
		if (vms != null) {
			vms.remove(c);
			if (vms.getElementCount() == 2) vms.remove(vms.get(0));
			changedFlag = true;
			vms.rethinkContent();
			vms.validate();
			validate();
		}
	}

	/**
	 * SCORM packages are only built for a loaded exercise while production is selected; every
	 * other case, including applet mode, gets a warning.
	 */
	private void scormify() {
		if (loadedExercise != null && sourceselector != null && sourceselector.getSelectedServer() == SourceSelector.PRODUCTION_SERVER) {
			if (scorm != null) scorm.buildScorm(loadedExercise);
		} else
			JOptionPane.showMessageDialog(parent, locale.__("TeacherPanel.upload_to_production"), locale.__("TeacherPanel.not_uploaded"), JOptionPane.WARNING_MESSAGE);	
	}

	/**
	 * make sure there is at least one empty link
	 */
	public void validateLinks() {
		if (links != null) {
			boolean requiresnew = true;
			int i, remove = -1, itemcount;
			Object o;
			itemcount = links.getItemCount();
			String defaultname = locale.__("TeacherPanel.default_linkname");
			String defaulturl = locale.__("TeacherPanel.default_linktarget");
			for (i=0; i<itemcount; i++) {
				o = links.getItemAt(i);
				if (o instanceof AbstractLink) {
					AbstractLink al = (AbstractLink)o;
					// With one item the editor's object is checked and its values are copied back
					// into the list entry.
					if (itemcount == 1) al = (AbstractLink)links.getEditor().getItem();
					if (defaultname.equals(al.getName()) && defaulturl.equals(al.getURL())) {
						requiresnew = false;
					} else if (defaultname.equals(al.getName())) {
						al.setName("");
					} else if (defaulturl.equals(al.getURL())) {
						al.setURL("");
					}
					if (al.getName().equals("") && al.getURL().equals("")) remove = i;
					if (itemcount == 1) {
						// replace all contents, so that the view is up to date with the editor
						AbstractLink al2 = (AbstractLink)links.getItemAt(0);
						al2.setName(al.getName());
						al2.setURL(al.getURL());
					}
				}
			}
			if (remove >= 0 && itemcount > 1) links.removeItemAt(remove);
			if (requiresnew) links.addItem(new AbstractLink(defaultname, defaulturl));
		}
	}

	/**
	 * Detaches from the old wizard before taking the language's current one, so stale wizards send
	 * no events here; a configuration error returns null.
	 */
	private LanguageWizard buildWizard() {
		try {
			if (wizard != null) wizard.removeActionListener(this);
			wizard = lang.getWizard();
			if (wizard != null) wizard.addActionListener(this);
		} catch (JSONException badconfig) {
			return null;
		}
		return wizard;
	}

	/**
	 * A config frame that was open is hidden, reconfigured with the exercise's settings (null
	 * without an exercise) and reopened, so it shows the new wizard; without a wizard it just
	 * stays hidden.
	 */
	private void loadWizardConfiguration(Exercise ex) {
		JSONObject config;
		boolean visible = false;

		buildWizard();
		if (this.wizard != null) {
			config = null;
			if (ex!= null) config = ex.getConfig();
			if (configframe != null) {
				visible = configframe.isVisible();
				configframe.setVisible(false);
			}
			this.wizard.setConfig(config);
			this.wizard.resetChangedFlag();
			if (visible) configureChain();
		} else if (configframe != null) configframe.setVisible(false);
	}

	/**
	 * The frame is created once at 640x512 and reused with its content replaced; it is hidden when
	 * there is no wizard or the wizard builds no GUI.
	 */
	private void configureChain() {
		Component config;
		buildWizard();
		if (this.wizard != null) {
			config = this.wizard.buildGUI();
			if (config != null) {
				if (configframe == null) {
					configframe = new JFrame(locale.__("TeacherPanel.config_gui"));
					configframe.setSize(640, 512);
				} else {
					configframe.getContentPane().removeAll();
				}
				configframe.getContentPane().add(config);
				configframe.setLocationRelativeTo(this);
				configframe.setVisible(true);
			} else if (configframe != null) configframe.setVisible(false);
		} else if (configframe != null) configframe.setVisible(false);
	}

	/**
	 * Pending changes come from structural edits, the editor's template content or the wizard
	 * configuration.
	 */
	private boolean isChanged() {
		if (changedFlag) return true;
		if (source.isTemplateChanged()) return true;
		if ((wizard != null) && (wizard.isConfigurationChanged())) return true;
		return false;
	}

	/**
	 * Clears all three change sources together so isChanged starts from a clean state.
	 */
	private void resetChangedFlag() {
		changedFlag = false;
		source.resetChangedFlag();
		if (wizard != null) wizard.resetChangedFlag();
	}

	/**
	 * Returns null for a missing, empty or placeholder department, which refresh treats as no
	 * filter.
	 */
	private String getDepartment() {
		String filter;
		if (department != null) filter = department.getText();
		else filter = applet_department;
		if ((filter == null) || ("".equals(filter)) || locale.__("TeacherPanel.default_department").equals(filter)) filter = null;
		return filter;
	}

	/** 
	 * Implement the {@link ActionListener} to catch and react to events 
	 */
	public void actionPerformed(ActionEvent ae) {
		String action, newname, altname, cmd;
		Component c;
		int tabtype;
		Object selection, o = ae.getSource();
		EditableSourceCodeEditor esc;
		TwoViewEditor tve;
		Exercise ex; 
		ArrayList<Exercise> exercises;
		VerticalMultiSplit vms;

		// The counter mutes selector events fired by setExercises; afterwards an empty exercise
		// replaces whatever was loaded.
		if (o == exerciseloader) { // we asked for the list of exercises
			ignoreevents++;
			try {
				exercises = exerciseloader.getExerciseList();
				if (sourceselector != null) {
					sourceselector.setExercises(exercises);
					sourceselector.validate();
				}
				loadEmptyExercise();
			} catch (RestException re) {
				showException(re);
			} finally {
				ignoreevents--;
			}
		} else if ((department != null) && (o == department)) {
			// A refresh ends in loadEmptyExercise, so it runs only when no edits would be
			// discarded.
			if (!isChanged()) this.refresh(); // we may refresh if there are no pending changes
		} else if ((sourceselector != null) && (o == sourceselector)) {
			// The persistence mark follows the selected server even for muted events.
			setPersistenceMark(loadedExercise);
			if (ignoreevents == 0) { // ignore events caused by our own updates
				if ("refresh".equals(ae.getActionCommand())) {
					this.refresh();
				} else if ("exercise".equals(ae.getActionCommand())) {
					selection = sourceselector.getSelectedItem();
					if (selection instanceof String) loadEmptyExercise(); // we want not to load anything
					else if (selection instanceof Exercise) loadExercise((Exercise)selection); // we want that to load
				}
			}
		} else if (o == source) {
			action = ae.getActionCommand();
			tabtype = -1;
			// The event ID gives the position for the new tab.
			if ("source".equals(action)) tabtype = VerticalMultiSplit.SOURCE;
			else if ("header".equals(action)) tabtype = VerticalMultiSplit.HEADER;
			else if ("data".equals(action)) tabtype = VerticalMultiSplit.DATA;
			else if ("rename".equals(action)) {
				// A renamed unit's type is guessed from its new name; a negative guess keeps the
				// old type. Data tabs get no syntax highlighting.
				vms = source.getUnitByIndex(ae.getID());
				newname = vms.getName();
				int type = lang.guessTypeFromName(newname);
				if (type < 0) type = vms.getTabType();
				if (type != vms.getTabType()) {
					vms.setTabType(type);
					if (type != VerticalMultiSplit.DATA) vms.setSyntax(lang.getSyntaxHighlighting());
					else vms.setSyntax(null);
				}
				vms.setName(lang.fixUnitName(newname, type));
			}
			// Only the three tab commands set a type, so rename and unknown commands add no tab.
			if (tabtype >= 0) {
				newname = source.createUniqueName(lang, tabtype);
				source.insertNewTab(newname, tabtype, ae.getID());
			}
		} else if (o == compute) {
			// A new or changed template has to be uploaded before a solution can be posted
			if ((loadedExercise == null && sourceselector == null) || isChanged()) {
				boolean deleteme = true; // Without a source selector the old template is always deleted
				if (sourceselector != null) {
					// On the development server the old template gets replaced, so deletion is
					// confirmed; on production it is kept and moving the work to development is
					// confirmed instead. Cancelling either dialog aborts without uploading.
					deleteme = (sourceselector.getSelectedServer() == SourceSelector.DEVELOPMENT_SERVER);
					try {
						if (deleteme) {
							if (JOptionPane.showConfirmDialog(this, locale.___2("TeacherPanel.confirm_delete_template", loadedExercise.toString()), locale.__("TeacherPanel.confirm_template_change"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
						} else {
							if (JOptionPane.showConfirmDialog(this, locale.___2("TeacherPanel.confirm_move_to_devel", loadedExercise.toString()), locale.__("TeacherPanel.confirm_template_change"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
						}
					} catch (HeadlessException hde) {
						return; // Without a display, cancel the pending dialogs
					}
				}
				// Set before uploadTemplate so the uploader's completion event finds it; cleared
				// again when no upload was started.
				postwhendone = true;
				if (!uploadTemplate(sourceselector != null)) postwhendone = false;
				else if (deleteme) {
					// Deleting the old template removes it from the selector, whose resulting
					// events must not reload anything.
					ignoreevents++;
					try {
						deleteExerciseOnServer();
					} finally {
						ignoreevents--;
					}
				}
			} else {
				// Unchanged templates skip the upload: listeners hear "compile" and the solution
				// is posted at once.
				triggerActionEvent(new ActionEvent(this, 0, "compile"));
				postSolution();
			}
		} else if (o == delete) {
			// The editor is reset to an empty exercise whether or not the deletion was confirmed.
			deleteExercise();
			loadEmptyExercise();
		} else if (o == test) {
			uploadTemplate(true); // upload to the devel server
		} else if (o == upload) {
			uploadTemplate(false); // upload to the production server
		} else if (evaluationposter != null && o == evaluationposter) {
			ignoreevents++;
			try {
				// Last step of the evaluation chain: the temporary exercise leaves the selector,
				// listeners learn the result, and it is deleted from production by MID path.
				if (sourceselector != null) sourceselector.removeExercise(evaluatingExercise);				
				evaluationResult = evaluationposter.getResult();
				triggerActionEvent(new ActionEvent(this, 0, "evaluated"));
				if (evaluatingExercise != null) {
					productionLink.deleteFromMID("exercises/" + evaluatingExercise.getSource());
					evaluatingExercise = null;
				}
			} catch (RestException re) {
				showException(re);
			} finally {
				ignoreevents--;
			}
		} else if (poster != null && o == poster) { // a posted solution has arrived
			try {
				loadResult(poster.getResult());
				triggerActionEvent(new ActionEvent(this, 0, "result"));
			} catch (RestException re) {
				showException(re);
			}
		} else if (evaluationupload != null && o == evaluationupload) {
			ignoreevents++;
			try {
				// The temporary exercise is remembered so the evaluation poster's completion can
				// delete it.
				ex = evaluationupload.getExercise();
				if (ex != null) {
					evaluationposter.start(productionLink, ex, source, rand.nextInt());
					evaluatingExercise = ex;
				}
			} catch (RestException re) {
				showException(re);
			} finally {
				ignoreevents--;
			}
		} else if (uploader != null && o == uploader) { // an uploaded exercise has arrived
			ignoreevents++;
			try {
				// Without a list only the new exercise is added; with a list it is replaced, the
				// selector switches to the server the upload went to, and the exercise is selected
				// and loaded. Applet mode only records it.
				exercises = uploader.getExerciseList();
				if (exercises == null) {
					ex = uploader.getExercise();
					if (sourceselector != null) {
						sourceselector.addExercise(ex);
						loadExercise(ex);
					} else loadedExercise = ex;
				} else {
					ex = uploader.getExercise();
					if (sourceselector != null) {
						sourceselector.setExercises(exercises);
						if (uploader.wasUploadedToDevelopment()) sourceselector.setSelectedServer(SourceSelector.DEVELOPMENT_SERVER);
						else sourceselector.setSelectedServer(SourceSelector.PRODUCTION_SERVER);
						sourceselector.selectExercise(ex);
						setPersistenceMark(ex);
						loadExercise(ex);
					} else loadedExercise = ex;
				}
				// A compute that was waiting for this upload now posts its solution, against the
				// freshly loaded exercise.
				if (postwhendone) {
					postwhendone = false;
					postSolution();
				}
			} catch (RestException re) {
				showException(re);
			} finally {
				ignoreevents--;
			}
		} else if ((links != null) && o == links) {
			validateLinks();
		} else if (o == configure) {
			configureChain();
		} else if (o == lang) { // the language changed: reload the configuration and fix the unit names
			// A language change reloads the wizard for the current exercise and swaps syntax
			// highlighting before unit names are adapted.
			loadWizardConfiguration(loadedExercise);
			source.enableControlPane(lang);
			try {
				LanguageWizard wizard = lang.getWizard();
				source.setSyntax(wizard.getSyntaxHighlighting());
			} catch (JSONException je) {}

			for (VerticalMultiSplit u : source) { // fix all names
					newname = u.getName();
					if ((newname != null) && !"".equals(newname)) {
						newname = lang.fixUnitName(newname, u.getTabType());
						try {
							source.renameUnit(u, newname);
						} catch (DuplicateUnitException duplicate) {
							// On a name clash the unit is renamed "renamed1", "renamed2" and so on
							// until one is free; the loop only ends on a successful rename.
							for (int i=1; ; i++) {
								altname = lang.fixUnitName("renamed" + i, u.getTabType());
								try {
									source.renameUnit(u, altname);
									break;
								} catch (DuplicateUnitException idonotcare) {}
							}
						}
					}
			}
		} else { // a more involved check of all the other events
			cmd = ae.getActionCommand();
			if ("add".equals(cmd) && (o instanceof Component)) {
				c = (Component)o;
				addElementFor(c, ae.getID());
			} else if ("remove".equals(cmd) && (o instanceof Component)) {
				c = (Component)o;
				try {
					// Removal needs confirmation; without a display nothing is removed.
					if (JOptionPane.showConfirmDialog(this, locale.__("TeacherPanel.delete_element"), locale.__("TeacherPanel.delete_element_title"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) removeElement(c);
				} catch (HeadlessException hle) {}
			} else if ("addeval".equals(cmd) && (ae.getSource() instanceof EditableSourceCodeEditor)) {
				esc = (EditableSourceCodeEditor)ae.getSource();
				source.splitView(esc, "");
				changedFlag = true;
			} else if ("remeval".equals(cmd) && (ae.getSource() instanceof TwoViewEditor)) {
				tve = (TwoViewEditor)ae.getSource();
				source.mergeView(tve);
				changedFlag = true;
			} else if ("typechange".equals(cmd)) { // If somebody changes the type of a GUI element, change the mark
				changedFlag = true;
			} else if ("open".equals(cmd)) {
				files.load(source, true);
			} else if ("save".equals(cmd)) {
				files.save(source, true);
			} else if ("lines".equals(cmd)) {
				// The toggle is kept in showLines so later loads and new elements use it too.
				showLines = !showLines;
				if (source != null) source.enableLineNumbering(showLines);
			} else if ("cut".equals(cmd)) {
				if (source != null) source.cut();
			} else if ("copy".equals(cmd)) {
				if (source != null) source.copy();
			} else if ("paste".equals(cmd)) {
				if (source != null) source.paste();
			} else if ("fullscreen".equals(cmd)) {
				triggerActionEvent(ae); // Pass the event to the listeners so they can react
			} else if ("scorm".equals(cmd)) {
				scormify();
			} else if ("CloseWizard".equals(cmd)) {
				if (configframe != null) configframe.setVisible(false);
			} else if ("close".equals(cmd)) { // in case the user closes the output pane
				// Only detaches output when it is the current right side, then moves the divider
				// fully right.
				if (split.getRightComponent() == output) {
					split.remove(output);
					split.setDividerLocation(1.);
				}
			}
		}
	}

	/**
	 * Stops the background workers; null checks let it run in every mode, as the poller and the
	 * senders may be absent.
	 */
	public synchronized void close() {
		if (ecsEvents != null) ecsEvents.close();
		if (uploader != null) uploader.close();
		if (evaluationupload != null) evaluationupload.close();
		if (poster != null) poster.close();
		if (evaluationposter != null) evaluationposter.close();
		if (exerciseloader != null) exerciseloader.close();
	}
	
	public static final boolean DEMO = false;
}
