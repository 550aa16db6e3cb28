package galdeNor.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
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
			unit("links");
			pane.rethinkContent();
			assertEquals(List.of("Source"), titles());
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
			assertEquals(6, text.getCaretPosition());
		});
	}

	@Test
	void removingTheActiveUnitActivatesItsNeighbour() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			unit("a", "a");
			unit("b", "b");
			unit("c", "c");
			pane.rethinkContent();
			tabs.setSelectedIndex(1);
			pane.removeUnit(pane.getActiveUnit());
			assertEquals(List.of("a", "c"), titles());
			assertEquals("c", pane.getActiveUnit().getName());
			assertEquals(1, pane.getActiveIndex());
			pane.addUnit(7, "d", new VerticalMultiSplit(null));
			assertEquals(List.of("a", "c", "d"), titles());
			assertEquals(2, pane.indexOf(pane.findEditorByName("d")));
		});
	}

	@Test
	void popupAndRenameOnlyWithTheMenu() throws Exception {
		List<Component> invokers = new ArrayList<>();
		List<Object> renamed = new ArrayList<>();
		JPopupMenu menu = new JPopupMenu() {
			public void setInvoker(Component c) {
				invokers.add(c);
				super.setInvoker(c);
			}
		};
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			unit("a", "a");
			unit("b", "b");
			pane.rethinkContent();
			pane.addChangeListener((ChangeEvent ce) -> renamed.add(ce.getSource()));
			frame.add(pane);
			frame.setSize(400, 300);
			frame.setVisible(true);
			Rectangle second = tabs.getBoundsAt(1);
			MouseEvent popup = new MouseEvent(tabs, MouseEvent.MOUSE_RELEASED, 0, 0, second.x + 2, second.y + 2, 1,
					true, MouseEvent.BUTTON3);
			MouseEvent twice = new MouseEvent(tabs, MouseEvent.MOUSE_CLICKED, 0, 0, second.x + 2, second.y + 2, 2,
					false, MouseEvent.BUTTON1);
			tabs.dispatchEvent(popup);
			tabs.dispatchEvent(twice);
			assertTrue(invokers.isEmpty());
			assertNull(tabs.getTabComponentAt(1));
			pane.addTreePopupMenu(menu);
			tabs.dispatchEvent(popup);
			assertSame(pane.getUnitByIndex(1), invokers.get(0));
			menu.setVisible(false);
			tabs.dispatchEvent(twice);
			JTextField title = (JTextField) tabs.getTabComponentAt(1);
			title.setText("c");
			title.postActionEvent();
			assertEquals(List.of(pane.getUnitByIndex(1)), renamed);
			assertEquals(List.of("a", "c"), titles());
			pane.renameUnitInternally(pane.getUnitByIndex(0), "d");
			assertEquals(List.of("d", "c"), titles());
			assertEquals(1, renamed.size());
			frame.dispose();
		});
	}
}
