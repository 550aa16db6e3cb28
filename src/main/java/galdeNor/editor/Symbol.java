package galdeNor.editor;

/**
 * A token's text and the raw type its scanner returned; the low byte of type is one of
 * TokenTypes.
 */
class Symbol {

    int type;
    String name;

    Symbol(int type, String name) {
        this.type = type;
        this.name = name;
    }

    int length() {
        return name.length();
    }

    @Override
    public String toString() {
        return name;
    }
}
