/*
 * Checks how ScormBuilder handles the save dialog it shows: answering No to the overwrite question
 * leaves an existing file alone, and a target in a missing folder ends in an error dialog.
 * buildScorm runs on the event dispatch thread, while the test thread waits for each dialog and
 * answers it.
 */
package cyteVo.scorm;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import galdeNor.net.Exercise;

class ScormBuilderTest {

	@TempDir Path dir;

	static Exercise exercise() throws Exception {
		// A minimal exercise with id 42, an empty config and no elements.
		return new Exercise(new JSONObject("{\"Exercise\":{\"name\":\"Heat & Flow\",\"config\":{},\"elements\":[]}}"), "42");
	}

	/** Waits for a showing dialog whose title starts with title (any dialog for null). */
	static JDialog dialog(String title) throws InterruptedException {
		// Tries 200 times with 50 ms sleeps, about 10 seconds, then fails.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()
						&& (title == null || ((JDialog) w).getTitle().startsWith(title)))
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component co : c.getComponents()) {
			if (type.isInstance(co)) return type.cast(co);
			if (co instanceof Container) { T t = find((Container) co, type); if (t != null) return t; }
		}
		return null;
	}

	/** Picks target in the save dialog that buildScorm shows. */
	static void save(ScormBuilder sb, File target) throws Exception {
		// buildScorm blocks in its modal save dialog, so it is started later on the event dispatch
		// thread while the test thread picks the file.
		SwingUtilities.invokeLater(() -> { try { sb.buildScorm(exercise()); } catch (Exception e) { throw new RuntimeException(e); } });
		JFileChooser fc = find(dialog(null).getContentPane(), JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> { fc.setSelectedFile(target); fc.approveSelection(); });
	}

	@Test
	void keepsExistingFileOnNoAndReportsWriteFailure() throws Exception {
		ScormBuilder sb = new ScormBuilder(null, "https://ecs/numlab", "https://host/applets/");
		File old = dir.resolve("old.zip").toFile();
		Files.writeString(old.toPath(), "keep");
		save(sb, old);
		JOptionPane confirm = find(dialog(null).getContentPane(), JOptionPane.class);
		assertTrue(confirm.getMessage().toString().contains("old.zip"));
		SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.NO_OPTION));
		// An empty task runs only after the events queued before it, so the No answer has been
		// handled before the file is checked.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("keep", Files.readString(old.toPath()));

		// The folder missing does not exist, so writing the package fails and the error dialog is
		// shown.
		save(sb, dir.resolve("missing/new.zip").toFile());
		JDialog failed = dialog("Cannot create SCORM package");
		SwingUtilities.invokeAndWait(failed::dispose);
	}
}
