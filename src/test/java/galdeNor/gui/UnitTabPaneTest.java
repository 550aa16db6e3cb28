/*
 * Tests of UnitTabPane, run on the event dispatch thread through invokeAndWait. Each test gets its
 * own pane and reads its titles from the JTabbedPane that is the pane's first child. unit() adds a
 * TranslationUnit whose text elements each hold their identifier on two lines.
 */
package galdeNor.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import galdeNor.ViPUndoManager;
import galdeNor.net.ExerciseElement;
import galdeNor.net.TranslationUnit;

/** The rules of the source pane that the panels, the error list and the teacher's pane rest on. */
class UnitTabPaneTest {

	private UnitTabPane pane = new UnitTabPane(new ViPUndoManager(new JButton(), new JButton()));
	private JTabbedPane tabs = (JTabbedPane) pane.getComponent(0);

	/**
	 * An element "head" holds "head\nhead\n", so its second line starts at offset 5.
	 */
	private void unit(String name, String... ids) {
		TranslationUnit u = new TranslationUnit(name, 0);
		for (String id : ids)
			u.add(new ExerciseElement(new JSONObject().put("identifier", id).put("group", name)
					.put("MIMEtype", "text/plain").put("value", id + "\n" + id + "\n")));
		pane.addUnit(u);
	}

	private List<String> titles() {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			t.add(tabs.getTitleAt(i));
		return t;
	}

	@Test
	void unnamedUnitsShowDefaultNamesButStayUnnamed() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			unit("", "a");
			// A unit with no elements shows no tab, so only the unnamed one is listed, as
			// "Source".
			unit("links");
			pane.rethinkContent();
			assertEquals(List.of("Source"), titles());
			// With two tabs, the default titles are numbered, while getName still gives back null
			// and "" as they were set.
			pane.addUnit(0, null, new VerticalMultiSplit(null));
			assertEquals(List.of("Source 1", "Source 2"), titles());
			assertNull(pane.getUnitByIndex(0).getName());
			assertEquals("", pane.getUnitByIndex(1).getName());
		});
	}

	@Test
	void gotoLineActivatesTheUnitOfTheElement() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			unit("x.h", "head");
			unit("x.c", "body");
			pane.rethinkContent();
			pane.gotoLine("head", 1, 1);
			assertEquals("x.h", pane.getActiveUnit().getName());
			assertSame(pane.getActiveUnit(), tabs.getSelectedComponent());
			JTextComponent text = (JTextComponent) ((JScrollPane) ((SourceCodeEditor) pane.getActiveUnit()
					.findEditorByIdentifier("head")).getComponent(0)).getViewport().getView();
			// Offset 6 is the second character of the second line of "head\nhead\n".
			assertEquals(6, text.getCaretPosition());
		});
	}
}
