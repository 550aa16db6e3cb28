package galdeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsServer;

import browser.AppletViewer;
import ecs.EcsStandIn;
import galdeNor.gui.LinkLabel;
import galdeNor.gui.SourceCodeEditor;
import galdeNor.gui.VerticalMultiSplit;
import galdeNor.locale.Locale;

/** The jobs of the student panel, in the applet as the browser stand-in starts it, against the ECS stand-in. */
class UserPanelTest {

	static final String EXERCISE = "{'Exercise':{'name':'Two units','config':{'C':{}},'elements':["
			+ "{'identifier':'head','group':'a.h','MIMEtype':'text/plain','value':'int f(void);\\n'},"
			+ "{'identifier':'body','group':'a.c','MIMEtype':'text/plain','modifiable':true,"
			+ "'value':'int f(void) { return 1; }\\n'},"
			+ "{'identifier':'secret','group':'a.c','MIMEtype':'text/plain','visible':false,"
			+ "'value':'int main(void) { return f(); }\\n'},"
			+ "{'identifier':'doc','name':'Manual','MIMEtype':'text/uri-list','value':'http://example.org/'}]}}";

	@TempDir
	Path dir;
	private HttpsServer server;
	private String base;
	private GaldeNor applet;
	private JFrame frame;
	private UserPanel panel;
	private Locale locale = new Locale();

	@BeforeEach
	void start() throws Exception {
		Files.createDirectories(dir.resolve("exercises"));
		Files.writeString(dir.resolve("exercises/1.json"), new JSONObject(EXERCISE).toString());
		server = EcsStandIn.start(0, dir.toFile());
		base = "https://localhost:" + server.getAddress().getPort() + "/numlab";
	}

	@AfterEach
	void stop() throws Exception {
		// frame stays null when a test fails before open has shown the applet.
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
		server.stop(0);
	}

	private void open(String... more) throws Exception {
		// Extra parameters are appended after the base URL and exercise 1, so tests can add flags
		// such as development=1.
		List<String> params = new ArrayList<>(List.of("ecsBase=" + base, "exerciseLocation=1"));
		params.addAll(List.of(more));
		applet = new GaldeNor();
		AppletViewer viewer = new AppletViewer(applet, params.toArray(new String[0]));
		// The viewer creates and shows its frame on the event thread, and the frame is kept for
		// the lookups and for disposal.
		SwingUtilities.invokeAndWait(() -> frame = viewer.show("test"));
		panel = (UserPanel) find(frame, c -> c instanceof UserPanel);
		// the loader enables the panel again once the exercise is shown
		waitFor(() -> panel.isEnabled() && !applet.getSolution().isEmpty());
	}

	/**
	 * Runs the call directly when already on the event thread, because invokeAndWait throws an
	 * Error when called from that thread. Otherwise a checked exception thrown by the call is
	 * carried back and rethrown on the calling thread.
	 */
	static <T> T edt(Callable<T> call) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			return call.call();
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	/**
	 * Polls up to 200 times, 50 ms apart, about 10 seconds in all, then asserts the condition once
	 * more so a timeout fails with a message.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !edt(condition); i++)
			Thread.sleep(50);
		assertTrue(edt(condition), "condition not met in time");
	}

	static Component find(Container root, Predicate<Component> match) throws Exception {
		return edt(() -> search(root, match));
	}

	/**
	 * Depth first in child order, returning the first match; the root itself is never tested, and
	 * null means nothing matched.
	 */
	private static Component search(Container root, Predicate<Component> match) {
		for (Component c : root.getComponents()) {
			if (match.test(c))
				return c;
			if (c instanceof Container) {
				Component found = search((Container) c, match);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Buttons are found by action command rather than label, so the lookup does not depend on the
	 * locale.
	 */
	private void click(String command) throws Exception {
		AbstractButton b = (AbstractButton) find(panel, c -> c instanceof AbstractButton
				&& command.equals(((AbstractButton) c).getActionCommand()));
		edt(() -> { b.doClick(); return null; });
	}

	/**
	 * Asks each unit's split in turn; the editor is null when no unit holds the identifier.
	 */
	private SourceCodeEditor editor(String id) throws Exception {
		return edt(() -> {
			for (VerticalMultiSplit vms : panel.getSource())
				if (vms.findEditorByIdentifier(id) != null)
					return (SourceCodeEditor) vms.findEditorByIdentifier(id);
			return null;
		});
	}

	private JTextComponent text(String id) throws Exception {
		return (JTextComponent) find(editor(id), c -> c instanceof JTextComponent);
	}

	// clicks the button and approves the file chooser it opens with the file
	private void choose(String command, File file) throws Exception {
		AbstractButton b = (AbstractButton) find(panel, c -> c instanceof AbstractButton
				&& command.equals(((AbstractButton) c).getActionCommand()));
		// The chooser is modal, so the click is queued instead of run through edt, which would
		// block until the dialog closed.
		SwingUtilities.invokeLater(b::doClick);
		AtomicReference<JFileChooser> chooser = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					chooser.set((JFileChooser) search(w, c -> c instanceof JFileChooser));
			return chooser.get() != null;
		});
		edt(() -> {
			chooser.get().setSelectedFile(file);
			chooser.get().approveSelection();
			return null;
		});
		// This empty call returns only after the click, which resumes once the dialog closes, has
		// finished its work with the file.
		edt(() -> null);
	}

	@Test
	void showsTheExerciseOneTabPerUnitWithEditorsAndLinks() throws Exception {
		open();
		JTabbedPane tabs = (JTabbedPane) find(panel, c -> c instanceof JTabbedPane);
		// One tab per group, in the order the units first appear; the link element adds no tab.
		assertEquals(List.of("a.h", "a.c"), edt(() -> List.of(tabs.getTitleAt(0), tabs.getTitleAt(1))));
		assertTrue(edt(() -> editor("body").isEditable() && editor("body").isShowing()));
		assertFalse(edt(() -> editor("head").isEditable()));
		assertFalse(edt(() -> editor("secret").isVisible()));
		LinkLabel link = (LinkLabel) find(panel, c -> c instanceof LinkLabel);
		assertEquals("http://example.org/", link.getURL());
	}

	@Test
	void savesAndOpensTheSourceAsZip() throws Exception {
		open();
		File zip = dir.resolve("solution.zip").toFile();
		choose("save", zip);
		assertTrue(zip.length() > 0);
		// The change made after saving must be undone by opening the saved zip.
		edt(() -> { text("body").setText("changed\n"); return null; });
		choose("open", zip);
		assertEquals("int f(void) { return 1; }\n", edt(() -> editor("body").getText()));
	}

	@Test
	void undoesAndRedoesAnEdit() throws Exception {
		open();
		JTextComponent body = text("body");
		// Inserting "X" at the caret is a single undoable edit.
		edt(() -> { body.setCaretPosition(0); body.replaceSelection("X"); return null; });
		click("undo");
		assertEquals("int f(void) { return 1; }\n", edt(() -> body.getText()));
		click("redo");
		assertEquals("Xint f(void) { return 1; }\n", edt(() -> body.getText()));
	}

	@Test
	void togglesLineNumbers() throws Exception {
		open();
		assertTrue(edt(() -> editor("body").isLineNumberingVisible()));
		click("lines");
		// One toggle hides the numbering in every unit, not just the visible one.
		assertFalse(edt(() -> editor("body").isLineNumberingVisible() || editor("head").isLineNumberingVisible()));
		click("lines");
		assertTrue(edt(() -> editor("body").isLineNumberingVisible()));
	}

	private String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test
	void cutsCopiesAndPastesInTheActiveUnit() throws Exception {
		open();
		JTextComponent body = text("body");
		// Offsets 0 to 3 select "int", and 4 to 5 select the "f" of "f(void)".
		edt(() -> { body.select(0, 3); return null; });
		click("copy");
		assertEquals("int", clipboard());
		edt(() -> { body.select(4, 5); return null; });
		click("cut");
		assertEquals("f", clipboard());
		assertEquals("int (void) { return 1; }\n", edt(() -> body.getText()));
		edt(() -> { body.setCaretPosition(0); return null; });
		click("paste");
		assertEquals("fint (void) { return 1; }\n", edt(() -> body.getText()));
	}

	@Test
	void goesFullScreenAndBackWithTheReturnButton() throws Exception {
		open();
		click("fullscreen");
		assertNotSame(frame, edt(() -> SwingUtilities.getWindowAncestor(panel)));
		JButton back = (JButton) find(frame, c -> c instanceof JButton
				&& locale.__("Applet.closefull").equals(((JButton) c).getText()));
		edt(() -> { back.doClick(); return null; });
		assertSame(frame, edt(() -> SwingUtilities.getWindowAncestor(panel)));
	}

	private void computeAndWaitForOutput(JSplitPane split) throws Exception {
		JButton compute = (JButton) find(panel, c -> c instanceof JButton
				&& locale.__("UserPanel.compute").equals(((JButton) c).getText()));
		edt(() -> { compute.doClick(); return null; });
		// The output view exists once the split's right side is filled.
		waitFor(() -> split.getRightComponent() != null);
	}

	@Test
	void closesTheOutputViewFromItsPopupMenu() throws Exception {
		open();
		JSplitPane split = (JSplitPane) find(panel, c -> c instanceof JSplitPane);
		computeAndWaitForOutput(split);
		Component out = find((Container) split.getRightComponent(), c -> c instanceof JTextComponent);
		edt(() -> {
			// A right-button release flagged as a popup trigger opens the output's popup menu,
			// whose first item must be the close entry.
			out.dispatchEvent(new MouseEvent(out, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			assertEquals(locale.__("OutputMenu.close"), ((AbstractButton) ((JPopupMenu) path[0]).getComponent(0)).getText());
			((AbstractButton) ((JPopupMenu) path[0]).getComponent(0)).doClick();
			return null;
		});
		assertNull(edt(() -> split.getRightComponent()));
	}

	@Test
	void getSolutionNamesTheExerciseUrl() throws Exception {
		open();
		JSONObject solution = new JSONObject(edt(() -> applet.getSolution()));
		assertEquals(base + "/exercises/1", solution.getJSONObject("Solution").getString("exercise"));
	}

	@Test
	void developmentSystemWithEventsReceivesTheResult() throws Exception {
		// The development flag and events queue route the result along another path, which must
		// still reach the output view.
		open("development=1", "eventsqueue=true");
		computeAndWaitForOutput((JSplitPane) find(panel, c -> c instanceof JSplitPane));
	}
}
