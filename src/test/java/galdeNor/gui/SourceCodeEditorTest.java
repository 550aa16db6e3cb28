/*
 * Tests of the source editor, with EditorFixture building each SourceCodeEditor from text and a
 * language name, reaching its HighlightEditor through text(), and reading back colours and bracket
 * marks. The tests check syntax colouring in C, C++ and Matlab and with no language, bracket
 * matching at the caret, and line numbering that continues across the editors of a
 * VerticalMultiSplit. They also cover jumping to a line through a GotoFrame, an error panel given
 * an empty list, undo, and auto indent with the Home key.
 */
package galdeNor.gui;

import static galdeNor.editor.EditorFixture.colour;
import static galdeNor.editor.EditorFixture.editor;
import static galdeNor.editor.EditorFixture.highlight;
import static galdeNor.editor.EditorFixture.lit;
import static galdeNor.editor.EditorFixture.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.StyleConstants;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import galdeNor.ViPUndoManager;
import galdeNor.editor.EditorFixture;
import galdeNor.editor.HighlightEditor;
import galdeNor.net.ErrorList;

@ExtendWith(EditorFixture.class)
class SourceCodeEditorTest {

    /**
     * Expected colours for comments and numeric literals, compared by equality with what colour()
     * reads from the styled text.
     */
    private static final Color COMMENT = Color.green.darker();
    private static final Color NUMBER = Color.orange.darker();

    @Test
    void coloursCodeByKind() {
        String c = "/* TODO check */\nchar z = '\\0'; int n = 42; // done\nchar *s = \"x\";\n";
        HighlightEditor e = text(editor(c, "C"));
        assertEquals(Color.red, colour(e, c, "TODO"));
        assertTrue(StyleConstants.isBold(EditorFixture.at(e, c.indexOf("TODO"))));
        assertEquals(Color.magenta, colour(e, c, "'\\0'"));
        assertEquals(Color.blue, colour(e, c, "int"));
        assertEquals(NUMBER, colour(e, c, "42"));
        assertEquals(COMMENT, colour(e, c, "// done"));
        assertEquals(Color.magenta, colour(e, c, "\"x\""));

        String cpp = "class A { public: bool b = true; char z = '\\0'; void f(); }; // FIXME\n";
        e = text(editor(cpp, "c++"));
        assertEquals(Color.blue, colour(e, cpp, "class"));
        assertEquals(Color.blue, colour(e, cpp, "void"));
        assertEquals(Color.red, colour(e, cpp, "// FIXME"));

        String m = "% TODO\nfunction y = f(x)\n  y = x' * 2; s = 'it'; b = x<2 | x>3 | x^4;\nend\n";
        e = text(editor(m, "Matlab"));
        assertEquals(Color.red, colour(e, m, "% TODO"));
        assertEquals(Color.blue, colour(e, m, "function"));
        // In Matlab an apostrophe after an identifier is the transpose, so "' * 2" stays black
        // while 'it' is a string, and the loop below checks that <, > and ^ are not coloured.
        assertEquals(Color.black, colour(e, m, "' * 2"));
        assertEquals(Color.magenta, colour(e, m, "'it'"));
        for (String op : new String[] {"<2", ">3", "^4"}) {
            assertEquals(Color.black, colour(e, m, op), op);
        }

        String plain = "int x; // no comment\n";
        // With a null language nothing is highlighted, so even int stays black.
        e = text(editor(plain, null));
        assertEquals(Color.black, colour(e, plain, "int"));
    }

    @Test
    void lightsTheMatchingBracket() {
        String c = "f((a + b) * g(c));\n";
        HighlightEditor e = text(editor(c, "C"));
        // Caret 1 sits just before the outer '(' at index 1, whose partner is the ')' at index 16,
        // which is c.length() - 3.
        e.setCaretPosition(1);
        highlight(e);
        assertTrue(lit(e, 1));
        assertTrue(lit(e, c.length() - 3));
        assertFalse(lit(e, 8));
        // Caret 9 sits just after the ')' at index 8, so the pair at 2 and 8 lights and the outer
        // pair at 1 must be cleared.
        e.setCaretPosition(9);
        highlight(e);
        assertTrue(lit(e, 2));
        assertTrue(lit(e, 8));
        assertFalse(lit(e, 1));
        // At the end no bracket touches the caret, so the earlier marks must be gone.
        e.setCaretPosition(c.length());
        highlight(e);
        assertFalse(lit(e, 2));
        assertFalse(lit(e, 8));
    }

    @Test
    void numbersLinesOnAcrossTheEditorsOfAUnit() {
        SourceCodeEditor top = editor("a\nb\nc\n", "C");
        SourceCodeEditor bottom = editor("d\ne", "C");
        VerticalMultiSplit vms = unit(top, bottom);
        vms.enableLineNumbering(true);
        // The gutter is the row header view of the scroll pane that is the editor's first child.
        LineNumberView gutter = (LineNumberView) ((javax.swing.JScrollPane) bottom.getComponent(0)).getRowHeader().getView();
        // The top editor holds three newlines, so the bottom one numbers on from 3; inserting
        // "x\n" raises that to 4.
        assertEquals(3, gutter.getOffset());
        text(top).replaceSelection("x\n");
        assertEquals(4, gutter.getOffset());

        // the top gutter draws a number beside each of its five rows, and none below
        HighlightEditor e = text(top);
        LineNumberView numbers = (LineNumberView) ((javax.swing.JScrollPane) top.getComponent(0)).getRowHeader().getView();
        // Sizing the gutter to its preferred size lets it paint without a window.
        numbers.setSize(numbers.getPreferredSize());
        BufferedImage img = new BufferedImage(numbers.getWidth(), numbers.getHeight(), BufferedImage.TYPE_INT_RGB);
        numbers.paint(img.getGraphics());
        // Each band is one font line high and starts below the editor's top inset.
        int row = e.getFontMetrics(e.getFont()).getHeight();
        for (int r = 0; r < 6; r++) {
            assertEquals(r < 5, inked(img, e.getInsets().top + r * row, row), "row " + r);
        }
        // Switching numbering off removes the row header view entirely.
        vms.enableLineNumbering(false);
        assertNull(((javax.swing.JScrollPane) top.getComponent(0)).getRowHeader().getView());
    }

    /**
     * Adds the editors in order to a split with no undo manager, calls rethinkContent once all are
     * in, and packs the split so the editors are laid out.
     */
    private static VerticalMultiSplit unit(SourceCodeEditor... editors) {
        VerticalMultiSplit vms = new VerticalMultiSplit(null);
        for (SourceCodeEditor sce : editors) {
            vms.add(sce);
        }
        vms.rethinkContent();
        EditorFixture.pack(vms);
        return vms;
    }

    /**
     * Takes the pixel at the band's left edge as background and reports ink at the first pixel in
     * the band that differs.
     */
    private static boolean inked(BufferedImage img, int y0, int height) {
        int background = img.getRGB(0, y0);
        for (int y = y0; y < y0 + height; y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                if (img.getRGB(x, y) != background) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void jumpsToTheLineAsked() {
        SourceCodeEditor top = editor("a\nb\nc\n", "C");
        SourceCodeEditor bottom = editor("d\ne", "C");
        VerticalMultiSplit vms = unit(top, bottom);
        // The bottom caret starts at 3, so moving it to 0 shows the jump happened.
        text(bottom).setCaretPosition(3);
        jump(vms, top, 4);
        assertEquals(0, text(bottom).getCaretPosition());
        jump(vms, top, 5);
        assertEquals(2, text(bottom).getCaretPosition());
        jump(vms, top, 3);
        assertEquals(4, text(top).getCaretPosition());
    }

    /**
     * Fires "goto" with the editor as source, then types the line into the first field of each
     * visible GotoFrame and triggers its action with a null event.
     */
    private static void jump(VerticalMultiSplit vms, SourceCodeEditor from, int line) {
        vms.actionPerformed(new ActionEvent(from, 0, "goto"));
        for (Frame f : Frame.getFrames()) {
            if (f instanceof GotoFrame && f.isVisible()) {
                ((JFormattedTextField) ((GotoFrame) f).getContentPane().getComponent(0)).setValue(line);
                ((GotoFrame) f).actionPerformed(null);
            }
        }
    }

    @Test
    void errorPanelTakesAnEmptyErrorList() {
        ErrorPanel panel = new ErrorPanel(null);
        // One error whose source extract is "x" fills the detail area; the empty list that follows
        // must clear both the list and that area.
        panel.showErrors(new ErrorList(new JSONArray("[{\"message\":\"m\",\"source\":{\"extract\":\"x\"}}]")));
        JTextArea detail = (JTextArea) ((JScrollPane) panel.getComponent(2)).getViewport().getView();
        assertEquals("x", detail.getText());
        panel.showErrors(new ErrorList(new JSONArray()));
        JList<?> list = (JList<?>) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
        assertEquals(0, list.getModel().getSize());
        assertEquals("", detail.getText());
    }

    @Test
    void undoStepsBackThroughTheUsersEditsOnly() {
        ViPUndoManager undo = new ViPUndoManager(new JButton(), new JButton());
        // A single editor on a split that shares the undo manager, so undo reaches that editor's
        // edits.
        SourceCodeEditor sce = new SourceCodeEditor(true, undo, "id", "int f(x)\n", "C", null);
        VerticalMultiSplit vms = new VerticalMultiSplit(undo);
        vms.add(sce);
        // Setting the size and validating lays the editor out without a window.
        sce.setSize(500, 400);
        sce.validate();
        HighlightEditor e = text(sce);
        e.setCaretPosition(e.getDocument().getLength());
        e.replaceSelection("y");
        e.setCaretPosition(5);
        highlight(e);
        // Typing "y" is the only user edit: the first undo removes it, and the second changes
        // nothing, so neither the caret move nor the highlighting was recorded.
        vms.actionPerformed(new ActionEvent(sce, 0, "undo"));
        assertEquals("int f(x)\n", sce.getText());
        vms.actionPerformed(new ActionEvent(sce, 0, "undo"));
        assertEquals("int f(x)\n", sce.getText());
    }

    @Test
    void autoIndentCopiesTheBlanksOfTheLastLineAndHomeSkipsThem() {
        // The last line holds four blanks.
        SourceCodeEditor sce = editor("x\n    ", "C");
        HighlightEditor e = text(sce);
        e.setCaretPosition(e.getDocument().getLength());
        e.replaceSelection("\n");
        // Enter after the inserted newline copies those four blanks onto the new line.
        e.keyReleased(new KeyEvent(e, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        assertEquals("x\n    \n    ", sce.getText());
        // Offset 7 is the start of the third line ("x\n" is 2 and "    \n" is 5), and Home moves
        // past its blanks to 11.
        e.setCaretPosition(7);
        e.keyReleased(new KeyEvent(e, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED));
        assertEquals(11, e.getCaretPosition());
    }
}
