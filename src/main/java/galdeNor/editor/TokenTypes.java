/*
 * Declares integer codes for token types, plus intermediate state codes for comments, strings,
 * characters, numbers, operators, brackets and preprocessor lines. The base types occupy 0 through
 * 13, and each state code extends one of them.
 */
package galdeNor.editor;

/**
 * simple marker values
 */
public interface TokenTypes {

    public static final int UNRECOGNIZED = 0;
    public static final int WHITESPACE = 1;
    public static final int WORD = 2;
    public static final int NUMBER = 3;
    public static final int PUNCTUATION = 4;
    public static final int COMMENT = 5;
    public static final int KEYWORD = 6;
    public static final int IDENTIFIER = 7;
    public static final int STRING = 8;
    public static final int CHARACTER = 9;
    public static final int OPERATOR = 10;

    public static final int BRACKET = 11;
    public static final int PREPROCESSOR = 12;

    public static final int TODOREMARK = 13;

    /**
     * Base codes 0 to 13 leave no gaps, so an array of TOTAL entries can hold one slot per type.
     */
    public static final int TOTAL = 14;         // declared number of types
    /**
     * At 0x10000 this bit lies above every code declared here, the largest being 3082, so it can
     * be added to any of them without collision.
     */
    public static final int OVERRIDE = 0x00010000;  // flag
    // internal state fields
    public static final int MID_COMMENT = 261;
    /**
     * State codes are the base type plus a multiple of 256, so the low byte recovers the type: 517
     * = 2*256 + 5 gives COMMENT, 264 = 256 + 8 gives STRING.
     */
    public static final int END_COMMENT = 517;
    public static final int END_COMMENT2 = 773;
    public static final int START_COMMENT = 1029;
    public static final int STRING_ESCAPE = 264;
    public static final int STRING_OCTAL2 = 520;
    public static final int STRING_OCTAL3 = 776;
    public static final int STRING_END = 1032;
    public static final int CHARACTER_ESCAPE = 265;
    public static final int CHARACTER_OCTAL2 = 521;
    public static final int CHARACTER_OCTAL3 = 777;
    public static final int CHARACTER_END = 1033;
    public static final int NUMBER_DOT = 259;
    public static final int NUMBER_EXPONENT = 515;
    public static final int NUMBER_ANNEX_INT = 771;
    public static final int NUMBER_ANNEX_FLOAT = 1027;
    public static final int NUMBER_EXPONENT2 = 1283;
    public static final int NUMBER_END = 1539;
    public static final int ARITHMETIC_OPERATOR = 266;
    public static final int OPERATOR_END = 522;
    public static final int OPERATOR_LEFT = 778;
    public static final int OPERATOR_RIGHT = 1034;
    public static final int OPERATOR_PLUS = 1290;
    public static final int OPERATOR_MINUS = 1546;
    public static final int OPERATOR_DIVISION = 1802;
    public static final int OPERATOR_AND = 2058;
    public static final int OPERATOR_OR = 2314;
    public static final int PREPROCESSOR2 = 268;
    /**
     * Larger operator states keep the same pattern: 2570 = 10*256 + 10, whose low byte is
     * OPERATOR's 10.
     */
    public static final int OPERATOR_DOT = 2570;
    public static final int OPERATOR_DOT2 = 2826;
    public static final int OPERATOR_TRANSPOSE = 3082;
    public static final int BRACKET_START = 267;
    public static final int BRACKET_END = 523;
}
