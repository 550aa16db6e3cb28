/*
 * Test support for the editor package: builds SourceCodeEditors, lays them out in a frame that is
 * never shown, and paints them into an off-screen image so their scanner styles the text. The
 * static helpers then read the character attributes of a HighlightEditor's styled document at an
 * offset. Registered as a JUnit extension, it also moves each test method onto the event dispatch
 * thread.
 */
package galdeNor.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

import galdeNor.gui.SourceCodeEditor;

/**
 * Builds editors the way the panels do and paints them off screen until the scanner is done.
 * As an extension it runs each test on the event dispatch thread, where Swing expects it.
 */
public class EditorFixture implements InvocationInterceptor {

    /**
     * invokeAndWait cannot pass on a Throwable from its Runnable, so it is kept in the array and
     * rethrown on JUnit's thread, where an assertion failure is reported as usual.
     */
    @Override
    public void interceptTestMethod(Invocation<Void> test, ReflectiveInvocationContext<Method> context,
            ExtensionContext extension) throws Throwable {
        Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                test.proceed();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    public static SourceCodeEditor editor(String text, String syntax) {
        SourceCodeEditor sce = new SourceCodeEditor(true, null, "id", text, syntax, null);
        pack(sce);
        return sce;
    }

    /** Lays the component out in a frame that is never shown, and styles its editors. */
    public static void pack(Component c) {
        // pack gives every component a size, which highlight needs before it paints.
        JFrame frame = new JFrame();
        frame.add(c);
        frame.pack();
        for (HighlightEditor e : editors(c)) {
            highlight(e);
        }
    }

    /**
     * Collects HighlightEditors depth first, without looking inside an editor once one is found.
     */
    private static List<HighlightEditor> editors(Component c) {
        List<HighlightEditor> found = new ArrayList<HighlightEditor>();
        if (c instanceof HighlightEditor) {
            found.add((HighlightEditor) c);
        } else if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(editors(child));
            }
        }
        return found;
    }

    public static HighlightEditor text(SourceCodeEditor sce) {
        // Relies on the editor's first child being a scroll pane whose view is the text component.
        return (HighlightEditor) ((JScrollPane) sce.getComponent(0)).getViewport().getView();
    }

    /** Each paint scans one chunk; paint until the whole text is styled. */
    public static void highlight(JComponent c) {
        // BufferedImage rejects a zero width or height, so an unsized component still gets a 1 by
        // 1 image.
        BufferedImage img = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()),
                BufferedImage.TYPE_INT_RGB);
        // Sixty paints are taken as enough for the test texts to be scanned to the end.
        for (int i = 0; i < 60; i++) {
            Graphics g = img.getGraphics();
            c.paint(g);
            g.dispose();
        }
    }

    public static AttributeSet at(HighlightEditor e, int offset) {
        return ((StyledDocument) e.getDocument()).getCharacterElement(offset).getAttributes();
    }

    /**
     * Reads the colour at the first occurrence of part in text, so part must be unique enough to
     * land on the token meant.
     */
    public static Color colour(HighlightEditor e, String text, String part) {
        return StyleConstants.getForeground(at(e, text.indexOf(part)));
    }

    public static boolean lit(HighlightEditor e, int offset) {
        // A character counts as lit when its background is exactly Color.cyan.
        return Color.cyan.equals(StyleConstants.getBackground(at(e, offset)));
    }
}
