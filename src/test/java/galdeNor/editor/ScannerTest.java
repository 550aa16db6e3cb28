/*
 * Checks the syntax scanners for C and Matlab as the editor drives them. scan feeds the text in
 * chunks starting at position(), doubling a chunk whenever no token completes, until position()
 * goes negative, then lists every token with its type. The tests compare chunked scans with a
 * single large chunk, incremental edits with a fresh scan, and bracket matching on a scanned C
 * text.
 */
package galdeNor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScannerTest {

    /**
     * The C sample puts brackets and quotes where they must not count: a parenthesis in a block
     * comment and one in a line comment, an escaped char literal, and a string holding ")" and an
     * escaped quote.
     */
    private static final String C = "#include <x.h>\n/* TODO: a ( comment */\nint f(int a) {\n"
            + "    char c = '\\012'; // (\n    return g(( a + 1 ), \"s)\\\"\", b[c]);\n}\n";
    /**
     * The Matlab sample mixes quotes used as transpose operators with quoted strings, including
     * the doubled quote in 'it''s'.
     */
    private static final String MATLAB = "% FIXME\nfunction y = f(x)\n  y = x' + a'; s = 'it''s';\n"
            + "  z = [1 2]' * 3.5e2;\nend\n";

    /** Scans as the editor's paint does: chunks from position(), doubled while none is done. */
    private static List<String> scan(Scanner s, String text, int chunk) {
        char[] chars = text.toCharArray();
        while (s.position() >= 0) {
            int pos = s.position();
            int amount = chunk;
            // A zero return means no token finished in the chunk; doubling the amount lets a long
            // token complete, and the min keeps the last chunk inside the text.
            while (s.scan(chars, pos, Math.min(amount, chars.length - pos), pos) == 0 && s.position() >= 0) {
                amount <<= 1;
            }
        }
        List<String> tokens = new ArrayList<String>();
        // Tokens are read by index until getToken returns null, each written as its text form plus
        // its symbol type.
        for (Token t = s.getToken(0); t != null; t = s.getToken(tokens.size())) {
            tokens.add(t + ":" + t.symbol.type);
        }
        return tokens;
    }

    private static List<String> fresh(String syntax, String text, int chunk) {
        Scanner s = Scanner.createScannerForSyntax(syntax);
        // The whole text is reported as one insertion at offset 0 so the scanner starts from an
        // empty state.
        s.change(0, 0, text.length());
        return scan(s, text, chunk);
    }

    @Test
    void tokensDoNotDependOnWhereChunksEnd() {
        // A leading comment of 0 to 39 padding characters shifts where the 100-character chunk
        // boundaries fall inside the samples.
        for (int pad = 0; pad < 40; pad++) {
            String lead = "%" + "-".repeat(pad) + "\n";
            assertEquals(fresh("Matlab", lead + MATLAB, 1 << 20), fresh("Matlab", lead + MATLAB, 100), "pad " + pad);
            lead = "//" + "-".repeat(pad) + "\n";
            assertEquals(fresh("C", lead + C, 1 << 20), fresh("C", lead + C, 100), "pad " + pad);
        }
        // The quote straight after x must be scanned as a transpose operator, not as the start of
        // a string.
        assertTrue(fresh("Matlab", MATLAB, 100)
                .contains("' + @" + (MATLAB.indexOf("x'") + 1) + ":" + TokenTypes.OPERATOR_TRANSPOSE));
    }

    /**
     * Each batch of edits, rescanned from the index change() returned, gives a fresh scan's tokens.
     * An edit is {text it starts at (null: the end), characters removed (-1: all after), text inserted}.
     */
    @Test
    void editsRescanLikeAFreshScan() {
        edit("C", C, new Object[][] {
            {"", 0, "/*"}, {"", 2, ""}, {"turn", 0, "x"}, {" + 1", 0, "b"}, {"g((", 0, "\""}, {"\"g((", 1, ""},
            {"*/", 0, "*/ int", "int f", 3, "long"}, {null, 0, "x"}, {"", -1, "", "", 0, "int a;"}, {"", -1, ""}});
        edit("Matlab", MATLAB, new Object[][] {
            {"+ a'", 0, "-"}, {"'it", 0, "a"}, {"a'it", 1, ""}, {"' -+", 0, " "}, {" ' -+", 1, "(x)"}, {"% F", 1, ""}});
    }

    private static void edit(String syntax, String text, Object[][] batches) {
        Scanner s = Scanner.createScannerForSyntax(syntax);
        s.change(0, 0, text.length());
        List<String> before = scan(s, text, 100);
        for (Object[] batch : batches) {
            int first = 0;
            for (int i = 0; i < batch.length; i += 3) {
                // Each edit is placed at the first occurrence of its marker in the current text,
                // so later entries see the result of earlier ones.
                int offset = (batch[i] == null) ? text.length() : text.indexOf((String) batch[i]);
                // For example, {"", -1, ""} starts at offset 0 and removes everything, leaving an
                // empty text.
                int removed = ((Integer) batch[i + 1] < 0) ? text.length() - offset : (Integer) batch[i + 1];
                String inserted = (String) batch[i + 2];
                text = text.substring(0, offset) + inserted + text.substring(offset + removed);
                // Only the index returned by the batch's last change is kept for the comparison
                // below.
                first = s.change(offset, removed, inserted.length());
            }
            // Before the rescan, the end of the text reports token type 0; after it, the end
            // reports whitespace.
            assertEquals(0, s.tokenTypeAtOffset(text.length()));
            List<String> after = scan(s, text, 100);
            assertEquals(fresh(syntax, text, 100), after, text);
            // only tokens from the index on may differ, since the editor restyles from there
            assertEquals(before.subList(0, first), after.subList(0, first));
            assertEquals(TokenTypes.WHITESPACE, s.tokenTypeAtOffset(text.length()));
            before = after;
        }
    }

    @Test
    void bracketsMatchPerCharacterPastStringsAndComments() {
        Scanner s = Scanner.createScannerForSyntax("C");
        s.change(0, 0, C.length());
        scan(s, C, 100);
        // call is the offset of the outer parenthesis of the call to g; the inner one follows at
        // call + 1.
        int call = C.indexOf("g((") + 1;
        assertEquals(C.indexOf(");\n}"), s.findClosingBracket(call));
        // The closing bracket of the inner pair is the ")" right after the space in " ),".
        assertEquals(C.indexOf(" ),"), s.findClosingBracket(call + 1) - 1);
        assertEquals(call + 1, s.findOpeningBracket(C.indexOf(" ),") + 1));
        assertEquals(call, s.findOpeningBracket(C.indexOf(");\n}")));
        assertEquals(C.indexOf("b[c]") + 3, s.findClosingBracket(C.indexOf("b[c]") + 1));
        // "<" is not a bracket, and the parenthesis inside the comment is not matched.
        assertEquals(-1, s.findClosingBracket(C.indexOf("<x.h>")));
        assertEquals(-1, s.findOpeningBracket(C.indexOf("( comment")));
        assertEquals(-1, s.findClosingBracket(C.indexOf("return")));
        String open = "f((a)";
        // The whole text is replaced with "f((a)": the outer parenthesis stays unclosed, and the
        // ")" at 4 matches the "(" at 2.
        s.change(0, C.length(), open.length());
        scan(s, open, 100);
        assertEquals(-1, s.findClosingBracket(1));
        assertEquals(2, s.findOpeningBracket(4));
    }
}
