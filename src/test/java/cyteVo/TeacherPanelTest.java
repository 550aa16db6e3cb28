/*
 * Drives the CyteVo teacher applet end to end through its Swing components. Each test starts local
 * HTTPS servers with EcsStandIn, opens the applet in an AppletViewer, then finds buttons, fields,
 * combo boxes and dialogs by type and visible text across every showing window. Components are
 * read or changed on the event dispatch thread, through on or invokeAndWait. The test thread polls
 * with until, which also waits for the list-loading and upload threads to end. start and
 * startStandalone set production, devel and applet; close clears them after each test by disposing
 * every window and stopping the servers.
 */
package cyteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsServer;

import browser.AppletViewer;
import cyteVo.gui.LanguageSelector;
import cyteVo.gui.SourceSelector;
import cyteVo.gui.TwoViewEditor;
import ecs.EcsStandIn;
import galdeNor.gui.EditorInterface;
import galdeNor.gui.ErrorPanel;
import galdeNor.net.RestPrimitives;

/** The teacher applet as CyteVo builds it, against ECS stand-ins for production and development. */
@Timeout(90)
class TeacherPanelTest {

	/**
	 * JUnit creates a fresh directory for each test; the SCORM test writes its zip here.
	 */
	@TempDir Path dir;
	/**
	 * devel stays null in tests that call start directly, which is why close and start both check
	 * it.
	 */
	private HttpsServer production, devel;
	private CyteVo applet;

	@AfterEach
	void close() throws Exception {
		// find searches every showing window, so a window or dialog left open by one test would be
		// matched by the next; disposing them all gives each test an empty screen.
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		production.stop(0);
		if (devel != null) devel.stop(0);
	}

	private static String base(HttpsServer s) {
		return "https://localhost:" + s.getAddress().getPort();
	}

	/** Runs the applet against a production stand-in with the data and the given parameters. */
	private void start(File data, String... params) throws Exception {
		// Port 0 lets the system pick a free port; base reads the port back from the bound
		// address.
		production = EcsStandIn.start(0, data);
		List<String> all = new ArrayList<>(List.of("ecsBase=" + base(production), "appletURL=https://host/applets/"));
		// ecsBase and appletURL always come first. A parameter that mentions $DEVEL gets the
		// development server's base URL, or the production base when there is no development
		// server.
		for (String p : params) all.add(p.replace("$DEVEL", base(devel != null ? devel : production)));
		applet = new CyteVo();
		// The viewer is built and shown on the event dispatch thread; start returns only after
		// show has run.
		SwingUtilities.invokeAndWait(() -> new AppletViewer(applet, all.toArray(new String[0])).show("t"));
	}

	/** Standalone, with an empty development stand-in; waits for the exercise list. */
	private void startStandalone() throws Exception {
		devel = EcsStandIn.start(0, null);
		start(new File("stubs/ecs-data"), "develecsBase=$DEVEL");
		// the list comes from the development server, which starts empty
		until(() -> idle() && exercises().getItemCount() == 1);
	}

	/** The list loader's and the uploader's threads, which go on to load a template, have ended. */
	private static boolean idle() {
		// Checks the names of all live threads, so any live thread with either name makes the
		// applet count as busy.
		return Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().equals("ExerciseListLoader") || t.getName().equals("ExerciseUploader"));
	}

	private static void until(Callable<Boolean> done) throws Exception {
		// At most 400 rounds with 50 ms sleeps, about 20 seconds of waiting, before the test
		// fails.
		for (int i = 0; i < 400; i++) {
			boolean[] ok = new boolean[1];
			// a thread that has ended has queued its event before the check, which runs after it
			boolean quiet = idle();
			// An exception thrown by the condition counts as not yet done. For example,
			// exercises() throws NullPointerException while no SourceSelector is showing, and
			// until just tries again.
			SwingUtilities.invokeAndWait(() -> { try { ok[0] = done.call(); } catch (Exception e) { } });
			// Both must hold in the same round: the condition, and no loader or uploader thread
			// alive when the round began.
			if (ok[0] && quiet) return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	private static <T> T on(Callable<T> c) throws Exception {
		// invokeAndWait throws an Error when called on the event dispatch thread, and until
		// already runs its condition there; calling directly lets find and exercises be used
		// inside until.
		if (SwingUtilities.isEventDispatchThread()) return c.call();
		Object[] r = new Object[1];
		// A checked exception is wrapped so it can leave the Runnable; invokeAndWait then throws
		// InvocationTargetException to the test thread.
		SwingUtilities.invokeAndWait(() -> { try { r[0] = c.call(); } catch (Exception e) { throw new RuntimeException(e); } });
		@SuppressWarnings("unchecked") T t = (T) r[0];
		return t;
	}

	/**
	 * Depth-first, in component order. A matching container is still searched inside, so found
	 * lists outer matches before inner ones, and exercises and the select helpers rely on that
	 * order for their indexes.
	 */
	private static <T> List<T> all(Container c, Class<T> type, List<T> found) {
		for (Component co : c.getComponents()) {
			if (type.isInstance(co)) found.add(type.cast(co));
			if (co instanceof Container) all((Container) co, type, found);
		}
		return found;
	}

	/**
	 * Returns the first match in the order of Window.getWindows, skipping hidden windows, or null
	 * when nothing matches.
	 */
	private <T> T find(Class<T> type, Predicate<T> p) throws Exception {
		return on(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing())
					for (T t : all(w, type, new ArrayList<>()))
						if (p.test(t)) return t;
			return null;
		});
	}

	private AbstractButton button(String text) throws Exception {
		// The button must show itself as well as its window, so a hidden button with the same
		// label is skipped.
		return find(AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
	}

	private void click(String text) throws Exception {
		AbstractButton b = button(text);
		// Waits until the click's listeners have returned. A button that opens a modal dialog
		// would block here, which is what clickLater is for.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/** Clicks later, for buttons that open a modal dialog. */
	private void clickLater(String text) throws Exception {
		AbstractButton b = button(text);
		// Returns at once, so the test thread can go on to find and answer the dialog the click
		// opens.
		SwingUtilities.invokeLater(b::doClick);
	}

	private JOptionPane dialog() throws Exception {
		// until gives back no value, so the pane is looked up again once it has appeared.
		until(() -> find(JOptionPane.class, p -> true) != null);
		return find(JOptionPane.class, p -> true);
	}

	private void answer(int option) throws Exception {
		JOptionPane p = dialog();
		// Setting the value closes a dialog built by JOptionPane, as if the user had chosen that
		// option.
		SwingUtilities.invokeAndWait(() -> p.setValue(option));
	}

	private JComboBox<?> exercises() throws Exception {
		// The exercise list is the second combo box inside the SourceSelector; selectServer takes
		// the first.
		return on(() -> all(find(SourceSelector.class, s -> true), JComboBox.class, new ArrayList<>()).get(1));
	}

	private void select(JComboBox<?> box, int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(index));
	}

	private void selectServer(int index) throws Exception {
		select(on(() -> all(find(SourceSelector.class, s -> true), JComboBox.class, new ArrayList<>()).get(0)), index);
	}

	private void selectLanguage(int index) throws Exception {
		select(on(() -> all(find(LanguageSelector.class, s -> true), JComboBox.class, new ArrayList<>()).get(0)), index);
	}

	private JTabbedPane tabs() throws Exception {
		return find(JTabbedPane.class, t -> true);
	}

	private String tabNames() throws Exception {
		JTabbedPane t = tabs();
		return on(() -> {
			String s = "";
			// Titles are joined with single spaces and the last space is trimmed; no tabs gives
			// "".
			for (int i = 0; i < t.getTabCount(); i++) s += t.getTitleAt(i) + " ";
			return s.trim();
		});
	}

	private JTextField field(String text) throws Exception {
		// Fields are found by their current text, so after type the field is found only by its new
		// text.
		return find(JTextField.class, f -> text.equals(f.getText()));
	}

	private void type(String oldtext, String text) throws Exception {
		JTextField f = field(oldtext);
		SwingUtilities.invokeAndWait(() -> f.setText(text));
	}

	/** Right-clicks the tab and chooses the popup item. */
	private void tabMenu(int tab, String item) throws Exception {
		JTabbedPane t = tabs();
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = t.getBoundsAt(tab);
			// A right-button press 2 pixels inside the tab's bounds, marked as a popup trigger
			// (the true argument), so a listener that checks isPopupTrigger opens the tab's menu.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
		});
		JPopupMenu menu = find(JPopupMenu.class, m -> true);
		// Clicks every item with exactly that text; with no match nothing is clicked and the
		// caller's tab check fails instead.
		for (Component c : menu.getComponents())
			if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
				SwingUtilities.invokeAndWait(((JMenuItem) c)::doClick);
	}

	private void openSample() throws Exception {
		// Server index 1 is the production server with the sample data. An empty server lists one
		// entry, as startStandalone waits for, so one exercise makes two.
		selectServer(1);
		until(() -> idle() && exercises().getItemCount() == 2);
		// Index 1 is the exercise; opening it shows its two units as tabs.
		select(exercises(), 1);
		assertEquals("greet.h main.c", tabNames());
	}

	@Test
	void listsAndOpensAnExercise() throws Exception {
		startStandalone();
		openSample();
		// Title and ID fields of the opened exercise.
		assertNotNull(field("Hello C"));
		assertNotNull(field("CS"));
		assertEquals("C", on(() -> find(LanguageSelector.class, s -> true).getWizard().LanguageName()));
	}

	@Test
	void newTemplateOfEachLanguageOpensItsWizard() throws Exception {
		startStandalone();
		// DuMux last: it turns the unit into data, which C++ and Java would keep under its name
		int[] langs = {0, 1, 2, 4, 5, 3};
		String[] guis = {"Octave", "Matlab", "C", "CPP", "Java", "Dumux"};
		String[] units = {"Source.m", "Source.m", "Source.c", "Source.cpp", "Source.java", "Source.java"};
		for (int i = 0; i < guis.length; i++) {
			selectLanguage(langs[i]);
			assertEquals(units[i], tabNames());
			click("Configuration");
			String gui = "cyteVo.wizards." + guis[i] + ".ConfigGUI";
			until(() -> find(Component.class, c -> c.getClass().getName().equals(gui)) != null);
			click("OK");
			until(() -> find(Component.class, c -> c.getClass().getName().equals(gui)) == null);
		}
	}

	@Test
	void addsRenamesAndRemovesUnits() throws Exception {
		startStandalone();
		selectLanguage(LanguageSelector.C);
		// The new header unit is named Source_0.h and goes in at the clicked tab's index, before
		// Source.c. From tab 1, which is still Source.c, the source unit Source_0.c also goes in
		// at index 1.
		tabMenu(0, "Add Header Unit");
		assertEquals("Source_0.h Source.c", tabNames());
		tabMenu(1, "Add Source Code Unit");
		assertEquals("Source_0.h Source_0.c Source.c", tabNames());
		JTabbedPane t = tabs();
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = t.getBoundsAt(0);
			// A double left click on tab 0 opens a text field holding the tab's name, found next
			// by that name.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
		});
		type("Source_0.h", "util");
		// postActionEvent fires the field's action listeners as Enter would, committing the new
		// name.
		SwingUtilities.invokeAndWait(field("util")::postActionEvent);
		// a name without .h or .c turns the unit into a data item, which keeps its name
		assertEquals("util Source_0.c Source.c", tabNames());
		// Tab 2 is Source.c at this point.
		tabMenu(2, "Remove this Translation Unit");
		assertEquals("util Source_0.c", tabNames());
	}

	@Test
	void addsAndRemovesEvaluationCode() throws Exception {
		startStandalone();
		openSample();
		click("Add Evaluation Code");
		// Adding evaluation code shows a TwoViewEditor with a View Both button; removing it makes
		// the editor go away.
		until(() -> find(TwoViewEditor.class, e -> true) != null);
		assertTrue(button("View Both").isShowing());
		click("Remove Evaluation Code");
		until(() -> find(TwoViewEditor.class, e -> true) == null);
	}

	/** A new C template with its own compiler flags, uploaded for testing and then as final. */
	@Test
	void uploadsTemplateForTestingAndAsFinal() throws Exception {
		startStandalone();
		selectLanguage(LanguageSelector.C);
		// The new template's fields are found by their placeholder texts.
		type("<Enter Title here>", "Sum");
		type("<Enter Description here>", "Add two numbers");
		type("<ID>", "Maths");
		click("Add Element Here");
		// Takes the first editor found, the one for the element just added.
		EditorInterface ed = find(EditorInterface.class, e -> true);
		SwingUtilities.invokeAndWait(() -> ed.setText("int sum(int a, int b);\n"));
		click("Configuration");
		// The C compiler flags field shows its default before it is replaced.
		type("-Wall -ansi -pedantic", "-O2");
		click("OK");

		click("Upload template for testing");
		// The test upload goes to the development server, which then lists its empty entry plus
		// the new template, and the template stays open under its title.
		until(() -> idle() && exercises().getItemCount() == 2 && field("Sum") != null);
		// The first exercise on the empty development server gets id 1; its stored config keeps
		// the edited flags.
		JSONObject c = exercise(devel, "1").getJSONObject("config").getJSONObject("C");
		assertEquals("-O2", c.getJSONObject("compiling").getString("flags"));

		click("Upload final template");
		// The final upload switches to server 1, production, whose list grows to three entries:
		// the empty one, the sample and Sum.
		until(() -> on(() -> find(SourceSelector.class, s -> true).getSelectedServer()) == 1 && exercises().getItemCount() == 3);
		assertEquals(2, count(production));
		assertNotNull(field("Sum"));
		// The sample has id 1, so Sum is stored as id 2.
		assertFalse(exercise(production, "2").has("TTL"), "a final template does not expire");
	}

	private static JSONObject exercise(HttpsServer s, String id) throws Exception {
		return new RestPrimitives(base(s) + "/numlab", false, null, null, null).getFromPublic("exercises/" + id)
				.getJSONObject("Exercise");
	}

	private static int count(HttpsServer s) throws Exception {
		String list = new RestPrimitives(base(s) + "/numlab", false, null, null, null).getURLAsStringFromPublic("exercises");
		// Counts one exercise per line. An empty body still splits into one empty string and
		// counts 1, which is why deletesTemplate compares the body with "".
		return list.split("\n").length;
	}

	@Test
	void computesAndShowsTheResult() throws Exception {
		startStandalone();
		openSample();
		click("Start Computation");
		// The result editor shows text beginning with the prototype from greet.h followed by an
		// include.
		until(() -> find(EditorInterface.class, e -> e.getText().startsWith("void greet(const char *name);\n#include")) != null);
	}

	@Test
	void deletesTemplate() throws Exception {
		startStandalone();
		openSample();
		clickLater("Delete template");
		// Confirms the deletion in the dialog that clickLater opened.
		answer(JOptionPane.OK_OPTION);
		until(() -> exercises().getItemCount() == 1);
		// After the delete only the empty entry is left, and it is selected.
		assertEquals(0, on(() -> exercises().getSelectedIndex()));
		assertEquals("", new RestPrimitives(base(production) + "/numlab", false, null, null, null).getURLAsStringFromPublic("exercises"));
	}

	@Test
	void writesScormPackageOfProductionExercise() throws Exception {
		startStandalone();
		clickLater("SCORM");
		// With the empty entry selected, SCORM only reports that the template must be on the
		// production server.
		assertEquals("Please upload the template to the production server first", dialog().getMessage());
		answer(JOptionPane.OK_OPTION);

		openSample();
		File zip = dir.resolve("hello.zip").toFile();
		clickLater("SCORM");
		until(() -> find(JFileChooser.class, f -> true) != null);
		JFileChooser fc = find(JFileChooser.class, f -> true);
		// Picking a file and approving it closes the save dialog, as the user would.
		SwingUtilities.invokeAndWait(() -> { fc.setSelectedFile(zip); fc.approveSelection(); });
		until(() -> find(JFileChooser.class, f -> true) == null);
		try (ZipFile zf = new ZipFile(zip)) {
			String manifest = new String(zf.getInputStream(zf.getEntry("imsmanifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(manifest.contains("<title>Hello C</title>"));
			String page = new String(zf.getInputStream(zf.getEntry("index.html")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page.contains("<title>Hello C</title>"));
			// The page embeds the applet class with the codebase from the appletURL parameter and
			// points at the exercise on the production server.
			assertTrue(page.contains("code=\"galdeNor.GaldeNor\" codebase=\"https://host/applets/\""));
			assertTrue(page.contains("value=\"" + base(production) + "/numlab/exercises/1\""));
		}
	}

	/** The README's embedded start on the sample data: a stored result with an error lacking its message. */
	@Test
	void embeddedShowsSolutionResultErrorsAndEvaluationAndReportsPoints() throws Exception {
		String greet = "void greet(const char *name)\n{\n\tprintf(\"Hello, %s!\\n\", name)\n}\n";
		PrintStream out = System.out;
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// Output is captured so the points callback's output can be read below; the finally block
		// puts System.out back.
		System.setOut(new PrintStream(page, true));
		try {
			// Embedded mode loads the exercise, solution, result and evaluation from these
			// locations, so the editors are filled without any clicks.
			start(new File("stubs/ecs-data"), "embedding=true", "compmid=7", "exerciseLocation=1",
					"solutionLocation=numlab/solutions/1", "resultLocation=numlab/results/1",
					"evaluationLocation=numlab/evaluations/1", "ptscallback=points");
			assertNotNull(find(EditorInterface.class, e -> e.getText().startsWith("main.c: In function")));
			// The evaluation editor holds the stored points, 3.
			assertNotNull(find(EditorInterface.class, e -> e.getText().equals("/* points */\n3\n")));
			JList<?> errors = find(JList.class, l -> SwingUtilities.getAncestorOfClass(ErrorPanel.class, l) != null);
			// The error panel's list names the error only by its kind, as the message is missing.
			assertEquals("Execution Error", on(() -> errors.getModel().getElementAt(0)));
			assertNotNull(find(JTextArea.class, a -> a.getText().equals("main.c:6:1: error: expected ';' before '}' token")));
			click("Jump to Error");
			JTextComponent text = find(JTextComponent.class, t -> t.getText().equals(greet));
			// The caret lands on the closing brace the error points to, offset 61 in greet.
			assertEquals(greet.indexOf('}'), (int) on(text::getCaretPosition));
			applet.triggerEvaluation();
			// The evaluation reports its 3 points through the ptscallback name given above.
			until(() -> page.toString().contains("points(3)"));
		} finally {
			System.setOut(out);
		}
	}
}
