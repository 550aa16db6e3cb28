package galdeNor.editor;

import java.util.ArrayDeque;
import java.util.ArrayList;

import galdeNor.editor.scanner.CPPScanner;
import galdeNor.editor.scanner.CScanner;
import galdeNor.editor.scanner.MatlabScanner;
import galdeNor.editor.scanner.TrivialScanner;

/**
 * Incremental lexer. It keeps the tokens of the document from offset 0 up to position(); a
 * change drops the tokens it touches, and scan() reads on from there until the new tokens line up
 * again with the old ones behind the change, or until the text ends. Subclasses only read single
 * tokens.
 */
public abstract class Scanner {

    protected char[] buffer;  // text to read from, valid between start and end
    protected int start;      // next character to read; read() leaves it one past the token
    protected int end;
    protected int state;      // lexer state, kept from one read() to the next

    private static final String[] commentKeys = {"TODO", "FIXME"};
    private static final String OPENING = "({[";
    private static final String CLOSING = ")}]";

    private ArrayList<Token> tokens = new ArrayList<Token>();    // scanned tokens, from offset 0 on
    private ArrayList<Integer> states = new ArrayList<Integer>(); // state before each token was read
    private ArrayDeque<Token> tail = new ArrayDeque<Token>();    // old tokens behind the last change
    private ArrayDeque<Integer> tailStates = new ArrayDeque<Integer>();
    private int length;         // length of the whole text
    private int position = -1;  // where scanning goes on, negative when all is scanned

    /**
     * Reads one token from buffer[start..end), which is not empty, and returns its type.
     */
    protected abstract int read();

    /**
     * A comment whose text starts with one of the keys is a marker comment.
     */
    protected boolean isCommentKey(String comment) {
        for (String key : commentKeys) {
            if (comment.startsWith(key)) {
                return true;
            }
        }
        return false;
    }

    public static Scanner createScannerForSyntax(String syntax) {
        if ("C".equalsIgnoreCase(syntax)) {
            return new CScanner();
        } else if ("C++".equalsIgnoreCase(syntax) || "Java".equalsIgnoreCase(syntax)) {
            return new CPPScanner();
        } else if ("Matlab".equalsIgnoreCase(syntax)) {
            return new MatlabScanner();
        }
        return new TrivialScanner();
    }

    /**
     * The text changed at offset: removed characters went, inserted ones came. Returns the index
     * of the first token that has to be scanned and styled again.
     */
    public int change(int offset, int removed, int inserted) {
        // the token ending at offset is read again too, since its end depends on the next character
        int first = find(offset - 1);
        if (first < tokens.size()) {
            state = states.get(first);
        }
        ArrayList<Token> oldTokens = new ArrayList<Token>(tokens.subList(first, tokens.size()));
        ArrayList<Integer> oldStates = new ArrayList<Integer>(states.subList(first, states.size()));
        oldTokens.addAll(tail);
        oldStates.addAll(tailStates);
        tokens.subList(first, tokens.size()).clear();
        states.subList(first, states.size()).clear();
        tail.clear();
        tailStates.clear();
        for (int i = 0; i < oldTokens.size(); i++) {
            Token t = oldTokens.get(i);
            if (t.position >= offset + removed) {
                t.position += inserted - removed;
                tail.add(t);
                tailStates.add(oldStates.get(i));
            }
        }
        length += inserted - removed;
        position = tokenEnd(first - 1);
        return first;
    }

    public int position() {
        return position;
    }

    /**
     * Reads the tokens of array[offset..offset+count), the text from docOffset on, and returns
     * how many it added. A token running into the end of the chunk is left for a longer chunk,
     * unless the chunk ends the text.
     */
    public int scan(char[] array, int offset, int count, int docOffset) {
        boolean last = docOffset + count >= length;
        int added = 0;
        buffer = array;
        start = offset;
        end = offset + count;
        while (start < end) {
            int first = start;
            int before = state;
            int type = read();
            if (start >= end && !last) {
                start = first;
                state = before;
                break;
            }
            int tokenStart = docOffset + first - offset;
            tokens.add(new Token(new Symbol(type, new String(array, first, start - first)), tokenStart));
            states.add(before);
            added++;
            if (joinTail(docOffset + start - offset)) {
                break;
            }
        }
        buffer = null;
        if (position >= 0) {
            position = (last && start >= end) ? -1 : docOffset + start - offset;
        }
        return added;
    }

    /**
     * Once a new token ends where an old one behind the change starts, in the same state, the old
     * tokens from there on hold again.
     */
    private boolean joinTail(int offset) {
        while (!tail.isEmpty() && tail.peekFirst().position < offset) {
            tail.pollFirst();
            tailStates.pollFirst();
        }
        if (tail.isEmpty() || tail.peekFirst().position != offset || tailStates.peekFirst() != state) {
            return false;
        }
        tokens.addAll(tail);
        states.addAll(tailStates);
        tail.clear();
        tailStates.clear();
        position = -1;
        return true;
    }

    Token getToken(int n) {
        return (n >= 0 && n < tokens.size()) ? tokens.get(n) : null;
    }

    /**
     * The raw type of the token at offset; 0 while the offset is not scanned yet.
     */
    public int tokenTypeAtOffset(int offset) {
        int i = find(offset);
        if (offset >= 0 && i < tokens.size()) {
            return tokens.get(i).symbol.type;
        }
        return (position < 0) ? TokenTypes.WHITESPACE : 0;
    }

    public int findClosingBracket(int offset) {
        return findBracket(offset, OPENING, CLOSING, 1);
    }

    public int findOpeningBracket(int offset) {
        return findBracket(offset, CLOSING, OPENING, -1);
    }

    /**
     * Walks the bracket tokens from offset in direction step, character by character, since a
     * token may hold several brackets, and returns the offset of the partner of the bracket at
     * offset, or -1.
     */
    private int findBracket(int offset, String these, String partners, int step) {
        int i = find(offset);
        if (offset < 0 || i >= tokens.size() || (tokens.get(i).symbol.type & 255) != TokenTypes.BRACKET) {
            return -1;
        }
        Token t = tokens.get(i);
        int kind = these.indexOf(t.symbol.name.charAt(offset - t.position));
        if (kind < 0) {
            return -1;
        }
        int depth = 0;
        for (; i >= 0 && i < tokens.size(); i += step) {
            t = tokens.get(i);
            if ((t.symbol.type & 255) != TokenTypes.BRACKET) {
                continue;
            }
            String name = t.symbol.name;
            int j = Math.max(0, Math.min(name.length() - 1, offset - t.position));
            for (; j >= 0 && j < name.length(); j += step) {
                char c = name.charAt(j);
                if (c == these.charAt(kind)) {
                    depth++;
                } else if (c == partners.charAt(kind) && --depth == 0) {
                    return t.position + j;
                }
            }
        }
        return -1;
    }

    /**
     * Index of the first scanned token ending after offset, which is the token holding offset,
     * or the token count.
     */
    private int find(int offset) {
        int low = 0;
        int high = tokens.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (tokenEnd(mid) <= offset) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    private int tokenEnd(int n) {
        if (n < 0) {
            return 0;
        }
        Token t = tokens.get(n);
        return t.position + t.symbol.length();
    }
}
