/*
 * Shows plot result elements in a PlotterPanel inside an output split in a visible frame, the way
 * result display builds them, then drives them with clicks, mouse events and combo selections.
 * Checks mostly paint a component into an image and count pixels near a colour or pixels that
 * changed between two paints. Line plots, grid plots and 3D triangle scenes are covered, along
 * with their frame and time controls, pulling the plot into its own window, and saving graphics.
 * All Swing access goes through edt, and every window is disposed after each test.
 */
package galdeNor.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import galdeNor.gridplot.GridPanel;
import galdeNor.gridplot.GridPlot;
import galdeNor.locale.Locale;
import galdeNor.net.ResultElement;
import galdeNor.plot2d.LinePlot;
import galdeNor.plot2d.LinePlotFrame;
import galdeNor.plot2d.LinePlotGraph;
import galdeNor.plot2d.LinePlotParser;
import galdeNor.plot2d.LinePlotPlotter;
import galdeNor.plot3d.gui.ColorLabelPanel;
import galdeNor.plot3d.gui.RenderFrame;
import galdeNor.plot3d.gui.ScenePanel;
import galdeNor.plot3d.gui.TimeControl;

/** Plot result elements shown through PlotterPanel, as ResultDisplay builds it. */
class PlotterPanelTest {

	/**
	 * Two frames split by "# newframe": the first draws red graphs around a text, the second a
	 * green graph.
	 */
	static final String LINES = "# title Damped\n# color 255 0 0\n0 0 1 0.8\n1 0.8 2 0.3\n"
			+ "# legend red\n# text 1 0.5 peak\n# newframe 500\n# color 0 128 0\n0 0 2 2\n";
	/**
	 * A 2 by 2 grid over the range 0 to 2; BLUE and GREEN set a single colour for both ends of the
	 * scale.
	 */
	static final String GRID = "# x-range 0 2\n# y-range 0 2\n# x-count 2\n# y-count 2\n";
	static final String BLUE = "# min-color 0 0 255\n# max-color 0 0 255\n";
	static final String GREEN = "# min-color 0 255 0\n# max-color 0 255 0\n";
	/**
	 * Two triangles at time 0, each given as three points of three coordinates.
	 */
	static final String TRIANGLES = "# label surface\n# time 0\n0 0 0 1 0 0 0 1 1\n1 0 0 1 1 1 0 1 1\n";

	private final Locale locale = new Locale();
	private JFrame window;
	private PlotterPanel panel;

	@AfterEach
	void close() throws Exception {
		// Disposes every window, including pulled-out plot frames and any dialog left open.
		edt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
			return null;
		});
	}

	/**
	 * Unlike UserPanelTest.edt, it always calls invokeAndWait, so it must not be called on the
	 * event thread.
	 */
	static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> e = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try { r.set(c.call()); } catch (Exception ex) { e.set(ex); }
		});
		if (e.get() != null) throw e.get();
		return r.get();
	}

	/** Loads one element like ResultDisplay.loadResult and shows it in an output pane. */
	private void show(String mime, String body) throws Exception {
		JSONObject jo = new JSONObject().put("identifier", "plot").put("MIMEtype", mime).put("value", body);
		edt(() -> {
			VerticalMultiSplit output = new VerticalMultiSplit(null);
			panel = new PlotterPanel();
			panel.loadPlot(new ResultElement(jo));
			output.add(panel);
			output.rethinkContent();
			window = new JFrame();
			window.getContentPane().add(output);
			window.setSize(700, 500);
			window.setVisible(true);
			return null;
		});
	}

	/**
	 * Includes the component itself and searches depth first in child order.
	 */
	static <T extends Component> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(c)) found.add(type.cast(c));
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) found.addAll(all(k, type));
		}
		return found;
	}

	/**
	 * Fails the test unless exactly one component of the type exists.
	 */
	static <T extends Component> T one(Component c, Class<T> type) {
		List<T> found = all(c, type);
		assertEquals(1, found.size(), type.getSimpleName());
		return found.get(0);
	}

	static AbstractButton button(Component c, String text) {
		// Fails with NoSuchElementException when no button has the text.
		return all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	static BufferedImage paint(Component c) throws Exception {
		return edt(() -> {
			// The component must already be laid out, since an image needs a positive width and
			// height.
			BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			c.paint(img.getGraphics());
			return img;
		});
	}

	/** Pixels near the colour, as antialiased lines are blended with the background. */
	static int count(BufferedImage img, Color color) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (Math.abs(new Color(img.getRGB(x, y)).getRed() - color.getRed())
						+ Math.abs(new Color(img.getRGB(x, y)).getGreen() - color.getGreen())
						+ Math.abs(new Color(img.getRGB(x, y)).getBlue() - color.getBlue()) < 150) n++;
		return n;
	}

	/**
	 * Both images must have the same size; pixels are compared exactly.
	 */
	static int changed(BufferedImage a, BufferedImage b) {
		int n = 0;
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = 0; y < a.getHeight(); y++)
				if (a.getRGB(x, y) != b.getRGB(x, y)) n++;
		return n;
	}

	/** A mouse event at (x, y) with the button held down; a drag names no button, as AWT's do. */
	private static void mouse(Component c, int id, int x, int y, int button) throws Exception {
		edt(() -> {
			c.dispatchEvent(new MouseEvent(c, id, 0, InputEvent.getMaskForButton(button), x, y, 1, false,
					id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : button));
			return null;
		});
	}

	private static void click(AbstractButton b) throws Exception {
		edt(() -> { b.doClick(); return null; });
	}

	private static void select(JComboBox<?> box, int index) throws Exception {
		edt(() -> { box.setSelectedIndex(index); return null; });
	}

	@Test
	void linePlotShowsGraphWithAxesAndZoomsOnClickAndMiddleDrag() throws Exception {
		show("application/x-vgf", LINES);
		assertTrue(all(panel, JComboBox.class).isEmpty(), "a line plot has no plot type chooser");
		LinePlotPlotter plotter = one(panel, LinePlotPlotter.class);
		BufferedImage before = paint(plotter);
		assertTrue(count(before, Color.RED) > 100, "red graph drawn");
		assertTrue(count(before, Color.LIGHT_GRAY) > 1000, "tick grid drawn");
		// A left click zooms in around the point; more than 1000 changed pixels count as a new
		// view.
		mouse(plotter, MouseEvent.MOUSE_CLICKED, 200, 200, MouseEvent.BUTTON1);
		BufferedImage zoomed = paint(plotter);
		assertTrue(changed(before, zoomed) > 1000, "zoomed in");
		mouse(plotter, MouseEvent.MOUSE_PRESSED, 150, 150, MouseEvent.BUTTON2);
		mouse(plotter, MouseEvent.MOUSE_DRAGGED, 300, 250, MouseEvent.BUTTON2);
		// During the middle drag only the box is drawn, so fewer than 1000 pixels may change.
		assertTrue(changed(zoomed, paint(plotter)) < 1000, "the middle drag draws a box, it does not pan");
		mouse(plotter, MouseEvent.MOUSE_RELEASED, 300, 250, MouseEvent.BUTTON2);
		assertTrue(changed(zoomed, paint(plotter)) > 1000, "zoomed into the box");
	}

	@Test
	void linePlotSkipsBadCommandValuesAndKeepsTheGraphStyleAfterAText() throws Exception {
		// A bad x-range value and a colour above 255 are each skipped, and the valid commands
		// after them still apply.
		List<LinePlotFrame> frames = LinePlotParser.parsePlotInputFile(new BufferedReader(new StringReader(
				"# x-range a 2\n# color 300 0 0\n# color 255 0 0\n# linestyle dashed\n0 0 1 1\n# text 1 1 peak\n1 1 2 0\n")));
		assertEquals(1, frames.size(), "a bad range or colour value skips that command only");
		// Graph 1 is the segment after the text command and must keep the red dashed style set
		// before the text.
		LinePlotGraph afterText = frames.get(0).getGraph(1);
		assertEquals(Color.RED, afterText.getColor());
		assertEquals(LinePlotGraph.LINE_DASHED, afterText.getLinestyle());
	}

	@Test
	void linePlotterPaintsBeforeLoadingAndAfterLoadingFewerFrames() throws Exception {
		LinePlotPlotter plotter = edt(LinePlotPlotter::new);
		edt(() -> { plotter.setSize(300, 200); return null; });
		// Painting before any file is loaded must not fail.
		paint(plotter);
		edt(() -> {
			plotter.loadNewPlotfile(new BufferedReader(new StringReader(LINES)));
			// Frame 1 of the two-frame file is current when a file with only one frame is loaded.
			plotter.setCurrentFrame(1);
			plotter.loadNewPlotfile(new BufferedReader(new StringReader("# color 255 0 0\n0 0 1 1\n")));
			return null;
		});
		assertTrue(count(paint(plotter), Color.RED) > 100, "the one frame of the new file");
	}

	@Test
	void linePlotStepsAndPlaysFrames() throws Exception {
		show("application/x-vgf", LINES);
		LinePlot plot = one(panel, LinePlot.class);
		JTextField number = one(plot, JTextField.class);
		// ">>" steps to the next frame, which the number field shows counting from 1.
		click(button(plot, ">>"));
		assertEquals("2", number.getText());
		assertTrue(count(paint(one(plot, LinePlotPlotter.class)), new Color(0, 128, 0)) > 100, "green graph of frame 2");
		click(button(plot, "|<"));
		JToggleButton play = one(plot, JToggleButton.class);
		click(play);
		// Playing is polled for up to 5 seconds; the toggle must deselect itself on the last
		// frame.
		for (int i = 0; i < 50 && edt(play::isSelected); i++) Thread.sleep(100);
		assertFalse(play.isSelected(), "play stops on the last frame");
		assertEquals("2", edt(number::getText), "played on to the last frame");
	}

	@Test
	void gridPlotColoursTheChosenLabelAndComesBackToUnlabelledSets() throws Exception {
		// The unlabelled set is drawn blue and label T green; the chooser lists the unlabelled set
		// first, then T.
		show("application/x-vgfc", GRID + BLUE + "1 2 3 4\n# label T\n" + GREEN + "5 6 7 8\n");
		GridPlot grid = one(panel, GridPlot.class);
		GridPanel cells = one(grid, GridPanel.class);
		JComboBox<?> labels = all(grid, JComboBox.class).get(0);
		assertTrue(count(paint(cells), Color.BLUE) > 1000);
		select(labels, 1);
		BufferedImage t = paint(cells);
		assertTrue(count(t, Color.GREEN) > 1000 && count(t, Color.BLUE) == 0, "label T in its own colours");
		BufferedImage legend = paint(one(grid, ColorLabelPanel.class));
		assertTrue(count(legend, Color.GREEN) > 100 && count(legend, Color.BLUE) == 0, "the legend follows");
		select(labels, 0);
		BufferedImage back = paint(cells);
		assertTrue(count(back, Color.BLUE) > 1000 && count(back, Color.GREEN) == 0, "unlabelled set again");
	}

	@Test
	void gridPlotStepsThroughTime() throws Exception {
		// With a leading GridPlot line the x-vgf data is shown as a grid plot, with one set at
		// time 0 and a blue one at time 1.
		show("application/x-vgf", "GridPlot\n" + GRID + "# time 0\n1 1 1 1\n# time 1\n" + BLUE + "2 2 2 2\n");
		GridPlot grid = one(panel, GridPlot.class);
		click(button(grid, locale.__("TimeControl.next")));
		assertTrue(all(grid, JLabel.class).stream().anyMatch(l -> l.getText().contains("1.0")), "time 1 shown");
		assertTrue(count(paint(one(grid, GridPanel.class)), Color.BLUE) > 1000, "set of time 1 shown");
	}

	@Test
	void contourDataSwitchesToBoxedAndInterpolated3DAndBackToGrid() throws Exception {
		show("application/x-vgfc", GRID + "1  2\t3\n \t\n 4\n"); // runs of blanks and tabs separate samples, a blank line is skipped
		JComboBox<?> type = all(panel, JComboBox.class).get(0);
		assertNotNull(one(panel, GridPlot.class));
		// Chooser entries 1 and 2 are the boxed and the interpolated 3D views, each shown in a
		// RenderFrame.
		for (int index : new int[] {1, 2}) {
			select(type, index);
			assertNotNull(one(panel, RenderFrame.class));
		}
		select(type, 0);
		assertNotNull(one(panel, GridPlot.class), "contour data without GridPlot line stays a grid");
	}

	@Test
	void trianglesRotateUnderTheMouse() throws Exception {
		show("application/x-vgf3", TRIANGLES);
		ScenePanel scene = one(one(panel, RenderFrame.class), ScenePanel.class);
		BufferedImage before = paint(scene);
		mouse(scene, MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1);
		mouse(scene, MouseEvent.MOUSE_DRAGGED, 160, 130, MouseEvent.BUTTON1);
		assertTrue(changed(before, paint(scene)) > 1000, "view rotated");
	}

	@Test
	void triangleAnimationStepsOnTheEventThread() throws Exception {
		// A second time step at time 1 gives the animation something to step to.
		show("application/x-vgf3", TRIANGLES + "# time 1\n0 0 1 1 0 1 0 1 2\n");
		RenderFrame frame = one(panel, RenderFrame.class);
		JLabel time = one(one(frame, TimeControl.class), JLabel.class);
		// The event thread is kept busy for 1.5 seconds after pressing play; an unchanged label
		// shows the step waits for that thread.
		assertTrue(edt(() -> {
			button(frame, locale.__("TimeControl.play")).doClick();
			String shown = time.getText();
			Thread.sleep(1500);
			return shown.equals(time.getText());
		}), "no step while the event thread is busy");
		// Once the thread is free, the label must reach time 1 within about 3 seconds.
		for (int i = 0; i < 30 && !edt(time::getText).contains("1.0"); i++) Thread.sleep(100);
		assertTrue(edt(time::getText).contains("1.0"), "the step follows");
	}

	@Test
	void pullOutMovesThePlotIntoItsWindowAndBack() throws Exception {
		show("application/x-vgf", LINES);
		JScrollPane scroller = one(panel, JScrollPane.class);
		// Pulling out moves the plot's scroll pane into a frame of its own, and pulling in puts it
		// back into the panel and hides that frame.
		click(button(panel, locale.__("PlotterPanel.extract")));
		JFrame own = (JFrame) SwingUtilities.getWindowAncestor(scroller);
		assertNotSame(window, own);
		assertTrue(own.isVisible());
		click(button(own, locale.__("PlotterPanel.pullin")));
		assertSame(panel, scroller.getParent());
		assertFalse(own.isVisible());
	}

	@Test
	void saveGraphicsWritesTheChosenFormat(@TempDir File dir) throws Exception {
		show("application/x-vgf", LINES);
		save(new File(dir, "plot"), "png");
		BufferedImage img = ImageIO.read(new File(dir, "plot.png"));
		assertEquals(one(panel, LinePlot.class).getWidth(), img.getWidth());
		assertTrue(count(img, Color.RED) > 100);
		// The folder name contains a dot, so an extension must be taken from the file name, not
		// from the path.
		File dotted = new File(dir, "v1.0");
		dotted.mkdir();
		// With the by-extension type, the name "plot" has no extension and is written as PNG.
		save(new File(dotted, "plot"), locale.__("PlotterPanel.gfx_by_annex"));
		assertNotNull(ImageIO.read(new File(dotted, "plot")), "by extension, a name without one is saved as png");
	}

	/** Saves through the dialog that the save button opens, with the given image type chosen. */
	private void save(File target, String type) throws Exception {
		// The save dialog is modal, so the click is queued instead of run through edt.
		SwingUtilities.invokeLater(() -> button(panel, locale.__("PlotterPanel.save")).doClick());
		JDialog dialog = null;
		// Polls up to 100 times, 100 ms apart, for a showing dialog.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
		}
		ExtensibleFileChooser chooser = one(dialog, ExtensibleFileChooser.class);
		edt(() -> {
			// The chooser's boxes are not told apart; each is offered the type, and the test
			// relies on the image type box taking it.
			for (JComboBox<?> box : all(chooser, JComboBox.class)) box.setSelectedItem(type);
			chooser.setSelectedFile(target);
			chooser.approveSelection();
			return null;
		});
		edt(() -> null); // the click that opened the dialog has written the file by now
	}
}
