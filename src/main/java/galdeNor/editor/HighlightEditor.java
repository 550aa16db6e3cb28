/*
 * A Swing styled-text editor that colors tokens by type, highlights matching bracket pairs, copies
 * indentation on Enter, and reports commands and line-count changes as action events. Each insert
 * or removal is passed to the scanner, which returns the index of the first token to restyle, and
 * a repaint is requested. paintComponent then feeds the scanner text in growing chunks, applies
 * one style per token type, and repaints again while text remains unscanned. Caret moves pick the
 * bracket to highlight; a request is deferred through bracketchange or pendingChanges until paint
 * when its offset is unscanned or the document refuses changes. Every styling step runs with undo
 * detached and ignorechanges set, so it neither enters undo history nor marks the document
 * modified.
 */
package galdeNor.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

/**
 * Editor class that does syntax highlighting and also has
 * a setting for specifying the number of rows.
 **/
public class HighlightEditor extends JEditorPane implements KeyListener, DocumentListener, ActionListener, CaretListener {
    /**
     * The same DefaultStyledDocument installed as the pane's document; every style is added to it.
     */
    private StyledDocument doc;
    private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
    /**
     * Starts at -1, which no real count equals, so the first insert or removal always reports the
     * line count.
     */
    private int lastKnownLineCount = -1;
    private int width;
    private int height;
    private int columnWidth;  // cached value of font column width
    private int rowHeight;    // cached value of font height
    /**
     * Indexed by token type masked with 255, so every type the scanner yields must be below
     * TokenTypes.TOTAL.
     */
    private Style[] styles;
    private Style bracketstyle;
    private Color background;
    private int firstRehighlightToken; // index of the first token that needs to be highlighted again
    /**
     * Reused buffer that paintComponent fills with each chunk of document text before handing its
     * array to the scanner.
     */
    private Segment text;
    private UndoableEditListener undolistener;
    private Scanner scanner;              // does the hard work to figure out the
    // separate tokens from the document and their
    // types so that they can be highlighted
    private PopupMenu menu;
    private boolean changedflag;
    private boolean ignorechanges; // if true, changes to the document are NOT recorded, otherwise they are
    private boolean suppressClipboard; // set when a plain ctrl+C/X/V is pressed, so that its release
    // does not fire an extra cut/copy/paste event
    private int undonestcount; // allows to disable undo multiple times
    private BracketChange bracketchange; // a bracket highlighting request that could not be handled yet;
    // it is handled on the next paint
    private ArrayList<HighlightChange> pendingChanges; // lists all the highlights (and removals of highlights)
    // that haven't been performed on the document yet
    private ArrayList<HighlightChange> activeChanges;  // lists all the highlights that have been marked on the document

    /**
     * A queued or applied change to one character: onoff true gives it the bracket style, false
     * restores the style of BRACKET tokens. removeAllHighlights reuses the same object for the removal.
     */
    private static class HighlightChange {
        public int offset;
        public boolean onoff;

        public HighlightChange(int where, boolean mark) {
            offset = where;
            onoff = mark;
        }
    }

    /**
     * A deferred caret request: opening means the caret sits before an opening bracket at offset,
     * closing means a closing bracket lies at offset just before the caret.
     */
    private static class BracketChange {

        public boolean opening, closing;
        public int offset;

        public BracketChange(boolean start, boolean end, int pos) {
            opening = start;
            closing = end;
            offset = pos;
        }
    }


    /**
     * Initialize the editor with a width (in columns) and
     * height (in rows) setting. (The editor never requests a non-default
     * height if the height is set to zero.)
     **/
    public HighlightEditor(int w, int h, boolean editable,String syntax) {
        // Read-only editors get a gray background and no popup menu; in editable ones, menu
        // commands reach actionPerformed and are passed to this editor's listeners.
        if (!editable) {
            super.setBackground(Color.LIGHT_GRAY);
            super.setEditable(false);
        } else {
            super.setEditable(true);
            menu = new PopupMenu(this);
            menu.addActionListener(this);
        }
        pendingChanges = new ArrayList<HighlightChange>();
        activeChanges = new ArrayList<HighlightChange>();
        scanner = Scanner.createScannerForSyntax(syntax);
        // Read after the possible gray, so it holds the background actually in use.
        background = super.getBackground();
        doc = new DefaultStyledDocument();
        super.setEditorKit(new StyledEditorKit());
        super.setDocument(doc);
        super.setForeground(Color.BLACK);
        super.setCaretPosition(0);
        // The cached column width and row height are measured from this font on first use.
        super.setFont(new Font("Monospaced", Font.PLAIN, 12));
        super.addKeyListener(this);
        super.addCaretListener(this);
        // This registration drives rescanning, since every insert or removal reaches insertUpdate
        // or removeUpdate.
        doc.addDocumentListener(this);
        width = w;
        height = h;
        text = new Segment();
        // one style per token type
        styles = new Style[TokenTypes.TOTAL];
        setStyle(TokenTypes.UNRECOGNIZED, Color.red);
        setStyle(TokenTypes.WHITESPACE, Color.black);
        setStyle(TokenTypes.WORD, Color.black);
        setStyle(TokenTypes.NUMBER, Color.orange.darker());
        setStyle(TokenTypes.PUNCTUATION, Color.orange.darker());
        setStyle(TokenTypes.COMMENT, Color.green.darker());
        setStyle(TokenTypes.KEYWORD, Color.blue);
        setStyle(TokenTypes.IDENTIFIER, Color.black);
        setStyle(TokenTypes.STRING, Color.magenta);
        setStyle(TokenTypes.CHARACTER, Color.magenta);
        setStyle(TokenTypes.OPERATOR, Color.black);
        setStyle(TokenTypes.BRACKET, Color.orange.darker());
        setStyle(TokenTypes.PREPROCESSOR, Color.red.darker());
        setStyle(TokenTypes.TODOREMARK, Color.red);
        StyleConstants.setBold(styles[TokenTypes.TODOREMARK], true);
        // Replaces a bracket's attributes while it is highlighted; the style of BRACKET tokens is put
        // back when the highlight is removed.
        bracketstyle = doc.addStyle("bracket", null);
        StyleConstants.setForeground(bracketstyle, Color.orange.darker());
        StyleConstants.setBackground(bracketstyle, Color.cyan);
        changedflag = false;
        ignorechanges = false;
    }

    public void setSyntax(String syntax) {
        scanner = Scanner.createScannerForSyntax(syntax);

        // rescan the whole document with the new scanner
        firstRehighlightToken = scanner.change(0, 0, doc.getLength());

        changedflag = true;
        repaint();
    }


    /**
     * Set a Color highlight style on A CERTAIN TOKEN TYPE
     **/
    private void setStyle(int idx, Color c) {
        // The style name is the decimal token type, e.g. "7" for type 7, so each type gets its own
        // named style.
        styles[idx] = doc.addStyle(idx + "", null);
        StyleConstants.setForeground(styles[idx], c);
    }


    protected int getColumnWidth() {
        // Zero means not yet measured; the width of 'm' serves as one horizontal scroll step.
        if (columnWidth == 0) {
            FontMetrics metrics = getFontMetrics(getFont());
            columnWidth = metrics.charWidth('m');
        }
        return columnWidth;
    }


    protected int getRowHeight() {
        if (rowHeight == 0) {
            FontMetrics metrics = getFontMetrics(getFont());
            rowHeight = metrics.getHeight();
        }
        return rowHeight;
    }

    public void setUndoableEditListener(UndoableEditListener undo) {
        // While undo is disabled the new listener is only remembered, and enableUndo attaches it
        // once the count returns to zero.
        if (undonestcount == 0) {
            if (undolistener != null) {
                doc.removeUndoableEditListener(undolistener);
            }
            if (undo != null) {
                doc.addUndoableEditListener(undo);
            }
        }
        undolistener = undo;
    }

    public void disableUndo() {
        // Only the outermost call detaches the listener; e.g. two disableUndo calls need two
        // enableUndo calls before it is attached again.
        if (undonestcount++ == 0) {
            if (undolistener != null) {
                doc.removeUndoableEditListener(undolistener);
            }
        }
    }

    public void enableUndo() {
        if (--undonestcount == 0) {
            if (undolistener != null) {
                doc.addUndoableEditListener(undolistener);
            }
        }
    }


    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // Requires a parent; called with none, getParent returns null and this throws
        // NullPointerException.
        Rectangle bounds = getParent().getBounds();
        Dimension size = super.getPreferredScrollableViewportSize();
        Insets insets = getInsets();
        if (size == null) {
            size = new Dimension(400, 400);
        }
        // Never narrower than the parent, since getScrollableTracksViewportWidth returns false and
        // the width is not matched to the viewport otherwise.
        if (size.width < bounds.width) {
            size.width = bounds.width;
        }
        // A fixed row count sets the height exactly: e.g. 20 rows at 15 pixels with 3-pixel top
        // and bottom insets gives 306.
        if (height != 0) {
            size.height = height * getRowHeight() + insets.top + insets.bottom;
        }
        return size;
    }


    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation,
                                          int direction) {
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                return getColumnWidth();
            case SwingConstants.VERTICAL:
                return getRowHeight();
            default:
                return 0;
        }
    }


    @Override
    public Dimension getPreferredSize() {
        Rectangle bounds = getParent().getBounds();
        Dimension d = super.getPreferredSize();
        Insets insets = getInsets();
        if (d == null) {
            d = new Dimension(400, 400);
        }
        if (d.width < bounds.width) {
            d.width = bounds.width;
        }
        if (height != 0) {
            // Unlike the viewport size, this grows past the row count when the content is taller,
            // so the scroll pane can reach all of it.
            d.height = Math.max(d.height, height * getRowHeight() + insets.top + insets.bottom);
        }
        return d;
    }

    public int getLineCount() {
        Element map = doc.getDefaultRootElement();
        int lines = map.getElementCount();
        // The root holds one element per line including the last, so this counts newline
        // characters; e.g. "a\nb" has two elements and returns 1.
        if (lines > 0) {
            lines--;
        }
        return lines;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public void gotoLine(int line) {
        Element map = doc.getDefaultRootElement();
        int lines = map.getElementCount();
        // Lines are zero-based; an out-of-range line is ignored rather than raising an error.
        if ((line >= 0) && (line < lines)) {
            Element lineElem = map.getElement(line);
            int startoffset = lineElem.getStartOffset();
            requestFocusInWindow();
            setCaretPosition(startoffset);
        }
    }

    public void gotoLine(int line, int column) {
        Element map = doc.getDefaultRootElement();
        int lines = map.getElementCount();
        if ((line >= 0) && (line < lines)) {
            Element lineElem = map.getElement(line);
            int startoffset = lineElem.getStartOffset();
            requestFocusInWindow();
            // The column is not checked against the line length; e.g. column 10 on a 4-character
            // line moves the caret into a following line.
            setCaretPosition(startoffset + column);
        }
    }

    public int getLineOfOffset(int offset) {
        // Clamps to [0, length] so any int maps to a valid line index.
        if (offset < 0) {
            offset = 0;
        }
        if (offset > doc.getLength()) {
            offset = doc.getLength();
        }
        return getDocument().getDefaultRootElement().getElementIndex(offset);
    }

    public int getLineStartOffset(int line) {
        int lineCount = getLineCount();
        if (line < 0) {
            line = 0;
        }
        if (line > lineCount) {
            line = lineCount;
        }
        return doc.getDefaultRootElement().getElement(line).getStartOffset();
    }

    /**
     * The element end lies just past the line's newline, and for the last line just past the
     * document's implied newline. Callers subtract one to drop the newline.
     */
    public int getLineEndOffset(int line) {
        int lineCount = getLineCount();
        if (line < 0) {
            line = 0;
        }
        if (line > lineCount) {
            line = lineCount;
        }
        return doc.getDefaultRootElement().getElement(line).getEndOffset();
    }

    private void processAutoIndent() {
        if (isEditable()) {
            try {
                // Runs on Enter's release, after the newline was inserted, so the caret's line is
                // the new one and line - 1 is the line just ended.
                int line = getLineOfOffset(getCaretPosition());
                if (line > 0) {
                    int start = getLineStartOffset(line - 1);
                    int end = getLineEndOffset(line - 1);
                    // Minus one drops the newline; e.g. a previous line "\t  x = 1;\n" yields "\t
                    // ", inserted at the caret.
                    String str = doc.getText(start, (end - start) - 1);
                    String whiteSpace = getLeadingWhiteSpace(str);
                    // The insertion goes through insertUpdate like typed text, so it is rescanned
                    // and marks the document changed.
                    doc.insertString(getCaretPosition(), whiteSpace, null);
                }
            } catch (BadLocationException ex) {
            }
        }
    }

    private void processHome() {
        try {
            int caret = getCaretPosition();
            int line = getLineOfOffset(caret);
            int start = getLineStartOffset(line);
            int end = getLineEndOffset(line);
            String str = doc.getText(start, (end - start) - 1);

            // The indentation width is added to the current caret, which lands on the first
            // non-blank character only when the caret is at the line start; e.g. at the start of "
            // foo" it moves 4 to the 'f'.
            int move = getLeadingWhiteSpaceWidth(str);
            if (move > 0) {
                setCaretPosition(caret + move);
            }
        } catch (BadLocationException ex) {
        } catch (IllegalArgumentException ilarg) {
        }
    }

    private String getLeadingWhiteSpace(String str) {
        return str.substring(0, getLeadingWhiteSpaceWidth(str));
    }

    private int getLeadingWhiteSpaceWidth(String str) {
        int whitespace;
        // Counts only spaces and tabs; e.g. "  \tfoo" gives 3, and an all-blank line gives its
        // whole length.
        for (whitespace = 0; whitespace < str.length(); whitespace++) {
            char ch = str.charAt(whitespace);
            if ((ch != ' ') && (ch != '\t')) {
                break;
            }
        }
        return whitespace;
    }

    // Listeners for editor commands (cut/copy/paste, undo/redo, goto)
    // and line count changes

    public void addActionListener(ActionListener al) {
        synchronized (listeners) {
            if (al != null) {
                listeners.add(al);
            }
        }
    }

    public void removeActionListener(ActionListener al) {
        synchronized (listeners) {
            if (al != null) {
                listeners.remove(al);
            }
        }
    }

    protected void triggerActionEvent(ActionEvent ev) {
        ArrayList<ActionListener> all;
        synchronized (listeners) {
            // Dispatch uses a copy taken under the lock, so listeners run without holding it and
            // may add or remove listeners during the event.
            all = (ArrayList<ActionListener>) listeners.clone();
        }
        for (ActionListener al : all) {
            al.actionPerformed(ev);
        }
    }

    private ActionEvent getLineUpdateEvent() {
        synchronized (listeners) {
            // Compare and update happen under one lock, so two callers cannot both report the same
            // new count.
            int lines = getLineCount();
            if (lines != lastKnownLineCount) {
                lastKnownLineCount = lines;
                // The event id carries the new line count.
                return new ActionEvent(this, lines, "linecount");
            }
            return null;
        }
    }

    @Override
    public void keyPressed(KeyEvent ev) {

        // Exact equality: only Ctrl alone marks a clipboard key; e.g. Ctrl+Shift+C clears the flag
        // here, so its release fires keyboard_copy.
        if (ev.getModifiers() == KeyEvent.CTRL_MASK) {
            int code = ev.getKeyCode();
            switch (code) {
                case KeyEvent.VK_C:
                case KeyEvent.VK_V:
                case KeyEvent.VK_X:
                    suppressClipboard = true;
                    return;
                default:
                    break;
            }
        }
        suppressClipboard = false;
    }

    @Override
    public void keyReleased(KeyEvent ev) {
        // A bitwise test, so these shortcuts also fire with extra modifiers such as Shift held.
        if ((ev.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
            int code = ev.getKeyCode();
            switch (code) {
                case KeyEvent.VK_G:
                case KeyEvent.VK_O:
                    triggerActionEvent(new ActionEvent(this, 0, "goto"));
                    break;
                case KeyEvent.VK_Z:
                    triggerActionEvent(new ActionEvent(this, 0, "undo"));
                    break;
                case KeyEvent.VK_Y:
                    triggerActionEvent(new ActionEvent(this, 0, "redo"));
                    break;
                case KeyEvent.VK_X:
                    if (!suppressClipboard) {
                        triggerActionEvent(new ActionEvent(this, 0, "keyboard_cut"));
                    }
                    break;
                case KeyEvent.VK_C:
                    if (!suppressClipboard) {
                        triggerActionEvent(new ActionEvent(this, 0, "keyboard_copy"));
                    }
                    break;
                case KeyEvent.VK_V:
                    if (!suppressClipboard) {
                        triggerActionEvent(new ActionEvent(this, 0, "keyboard_paste"));
                    }
                    break;
                default:
            }
        } else if ((ev.getModifiers() & (KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK |
                KeyEvent.META_MASK | KeyEvent.ALT_MASK)) == 0) {
            if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
                processAutoIndent();
            } else if (ev.getKeyCode() == KeyEvent.VK_HOME) {
                processHome();
            }
        }
        // Cleared so a suppression covers one release only.
        suppressClipboard = false;
    }

    @Override
    public void keyTyped(KeyEvent ev) {
    }

    @Override
    public void caretUpdate(CaretEvent ev) {
        char before, after;
        int dot = ev.getDot();
        try {
            // The characters before and after the caret are read in one call; at offset 0 only the
            // following one exists and before counts as a space.
            if (dot > 0) {
                String txt = doc.getText(dot - 1, 2);
                before = (txt.length() > 0) ? txt.charAt(0) : ' ';
                after = (txt.length() > 1) ? txt.charAt(1) : ' ';
            } else {
                String txt = doc.getText(dot, 1);
                before = ' ';
                after = (txt.length() > 0) ? txt.charAt(0) : ' ';
            }
            // A closing bracket before the caret wins over an opening one after it; e.g. in "a)(b"
            // with the caret between them, the ')' at dot - 1 is matched.
            if ((before == ')') || (before == '}') || (before == ']') || (before == '>')) {
                signalBracketChange(false, true, dot - 1);
            } else if ((after == '(') || (after == '{') || (after == '[') || (after == '<')) {
                signalBracketChange(true, false, dot);
            } else {
                // No bracket beside the caret: this asks for existing highlights to be cleared.
                signalBracketChange(false, false, dot);
            }
        } catch (BadLocationException ble) {
        }
    }


    /**
     * When an action occurs on this component, pass it on to actionListeners...
     **/
    @Override
    public void actionPerformed(ActionEvent ev) {
        triggerActionEvent(ev);
    }


    @Override
    public void insertUpdate(DocumentEvent doe) {
        ActionEvent ev = getLineUpdateEvent();
        if (ev != null) {
            triggerActionEvent(ev);
        }
        int offset = doe.getOffset();
        int length = doe.getLength();
        // The inserted length is passed as the third argument; styling is left to the repaint
        // because the document rejects attribute changes from inside this notification.
        firstRehighlightToken = scanner.change(offset, 0, length);
        repaint();
        // Styling runs with ignorechanges set, so only real edits set the flag.
        if (!ignorechanges) {
            changedflag = true;
        }
    }

    @Override
    public void removeUpdate(DocumentEvent doe) {
        ActionEvent ev = getLineUpdateEvent();
        if (ev != null) {
            triggerActionEvent(ev);
        }
        int offset = doe.getOffset();
        int length = doe.getLength();
        // A removal passes its length as the second argument with nothing inserted.
        firstRehighlightToken = scanner.change(offset, length, 0);
        repaint();
        if (!ignorechanges) {
            changedflag = true;
        }
    }

    @Override
    public void changedUpdate(DocumentEvent doe) {
        // setCharacterAttributes fires this callback, and the guard keeps highlighting from
        // marking the document changed.
        if (!ignorechanges) {
            changedflag = true;
        }
    }

    public boolean isDocumentChanged() {
        return changedflag;
    }

    public void resetChangedFlag() {
        changedflag = false;
    }

    private void signalBracketChange(boolean starting, boolean ending, int offset) {

        if (!starting && !ending) {
            synchronized (pendingChanges) {
                // With nothing queued or shown there is nothing to clear, so any deferred request
                // is dropped and the scanner is not asked.
                if (pendingChanges.isEmpty() && activeChanges.isEmpty()) {
                    bracketchange = null;
                    return;
                }
            }
        }

        // token type 0: not scanned yet, so defer handling to the next paint
        if (scanner.tokenTypeAtOffset(offset) == 0) {
            // Only the latest deferred request is kept; a newer one replaces it.
            bracketchange = new BracketChange(starting, ending, offset);
        } else {

            handleBracketChange(starting, ending, offset);
        }
    }

    private void handleBracketChange(boolean starting, boolean ending, int offset) {
        boolean changed = false;
        if (starting) {
            // The match is looked up before old highlights are queued for removal; a negative
            // result means no match, and only the bracket at the caret is highlighted.
            int endOffset = scanForClosingBracket(offset);
            removeAllHighlights();
            synchronized (pendingChanges) {
                pendingChanges.add(new HighlightChange(offset, true));
                if (endOffset >= 0) pendingChanges.add(new HighlightChange(endOffset, true));
                changed = true;
            }
        } else if (ending) {
            int startOffset = scanForOpeningBracket(offset);
            removeAllHighlights();
            synchronized (pendingChanges) {
                if (startOffset >= 0) pendingChanges.add(new HighlightChange(startOffset, true));
                pendingChanges.add(new HighlightChange(offset, true));
                changed = true;
            }
        } else changed = removeAllHighlights();

        if (changed) {
            try {
                updateBracketHighlighting();
            } catch (IllegalStateException ilstate) {
                // the document cannot be changed right now; the pending
                // changes are applied on the next paint
            }
        }

    }

    private boolean removeAllHighlights() {
        boolean changed = false;
        synchronized (pendingChanges) {
            while (!activeChanges.isEmpty()) {
                // Each entry moves back to pending with onoff false, reusing the object, so its
                // offset gets the BRACKET style back on the next update.
                HighlightChange hl = activeChanges.remove(0);
                hl.onoff = false;
                pendingChanges.add(hl);
                changed = true;
            }
        }
        return changed;
    }

    private int scanForClosingBracket(int offset) {
        return scanner.findClosingBracket(offset);
    }

    private int scanForOpeningBracket(int offset) {
        return scanner.findOpeningBracket(offset);
    }

    @Override
    protected void paintComponent(Graphics g) {
        int tokensToRedo = 0;
        // Chunk size in characters: 100, then 200, 400 and so on until the scanner reports tokens
        // to restyle or finishes.
        int amount = 100;

        super.paintComponent(g);

        // highlight the document
        int offset = scanner.position();
        // A negative position means nothing is left to scan, so this paint does no highlighting
        // work.
        if (offset < 0) return;

        try {
            // The finally restores undo and change tracking even on the early return below.
            disableUndo();
            ignorechanges = true;

            while ((tokensToRedo == 0) && (offset >= 0)) {
                int length = doc.getLength() - offset;
                if (length > amount) {
                    length = amount;
                }
                try {
                    doc.getText(offset, length, text);
                } catch (BadLocationException e) {
                    return;
                }
                // The result counts the tokens from firstRehighlightToken whose styles must be
                // set; the scanner's new position is where the next chunk starts.
                tokensToRedo = scanner.scan(text.array, text.offset, text.count, offset);
                offset = scanner.position();
                amount = amount << 1; // double the chunk for the next try
            }

            for (int i = 0; i < tokensToRedo; i++) {
                Token t = scanner.getToken(firstRehighlightToken + i);
                if (t != null) {
                    int len = t.symbol.length();
                    int type = t.symbol.type;
                    // Negative types fall back to type 0, and the mask keeps the index within
                    // 0..255.
                    if (type < 0) {
                        type = 0;
                    }
                    // true replaces all attributes of the range, which also wipes any bracket
                    // highlight on it.
                    doc.setCharacterAttributes(t.position, len, styles[(type & 255)], true);
                }
            }
            // The next paint continues after the tokens just styled.
            firstRehighlightToken += tokensToRedo;

            // A request deferred by signalBracketChange is retried once scanning has moved on;
            // entries still on unscanned offsets stay pending in updateBracketHighlighting.
            if (bracketchange != null) {
                handleBracketChange(bracketchange.opening, bracketchange.closing, bracketchange.offset);
                bracketchange = null;
            }

            updateBracketHighlighting();
            // A non-negative position means text remains, so another paint is requested 2 ms later
            // instead of scanning everything in one pass.
            if (offset >= 0) {
                // more to scan: repaint again shortly
                repaint(2L);
            }
        } finally {
            enableUndo();
            ignorechanges = false;
        }
    }

    /**
     * Applies pending highlight changes. An entry whose offset still has token type 0 stays
     * pending for a later call. An entry whose offset no longer holds a BRACKET token is dropped
     * without touching the document. Turning a highlight off restores the style of BRACKET tokens.
     */
    private void updateBracketHighlighting() {
        try {
            // Also called from within paintComponent; the nesting count keeps the undo listener
            // detached until the outer enableUndo.
            disableUndo();
            ignorechanges = true;
            synchronized (pendingChanges) {
                Iterator<HighlightChange> i = pendingChanges.iterator();
                while (i.hasNext()) {
                    HighlightChange hl = i.next();
                    if (hl.onoff) {
                        int tt = scanner.tokenTypeAtOffset(hl.offset);
                        // A highlighted entry moves to activeChanges so removeAllHighlights can
                        // turn it off later.
                        if ((tt & 255) == TokenTypes.BRACKET) {
                            // highlight
                            doc.setCharacterAttributes(hl.offset, 1, bracketstyle, true);
                            activeChanges.add(hl);
                            i.remove();
                        } else if (tt != 0) {
                            // not anymore...
                            i.remove();
                        }
                    } else {
                        int tt = scanner.tokenTypeAtOffset(hl.offset);
                        if ((tt & 255) == TokenTypes.BRACKET) {
                            // remove highlight
                            doc.setCharacterAttributes(hl.offset, 1, styles[TokenTypes.BRACKET], true);
                            i.remove();
                        } else if (tt != 0) {
                            // not anymore...
                            i.remove();
                        }
                    }
                }
            }
        } finally {
            enableUndo();
            ignorechanges = false;
        }
    }

}
