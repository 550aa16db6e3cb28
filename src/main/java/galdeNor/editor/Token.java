/*
 * Pairs a Symbol with its position in the text; toString prints both as symbol@position.
 */
package galdeNor.editor;

////////////////////////////////////////////////////////////////////////////////

/**
 * two members:
 *   symbol
 *   position, in text-coordinates
 */
class Token {

    Symbol symbol;
    int position;

    Token(Symbol symbol, int position) {
        this.symbol = symbol;
        this.position = position;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if symbol is null.
        return symbol.toString() + "@" + position;
    }
}
