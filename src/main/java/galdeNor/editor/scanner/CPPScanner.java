package galdeNor.editor.scanner;

import galdeNor.editor.Scanner;
import galdeNor.editor.TokenTypes;

/**
 * Scanner class to lex C++
 */
  public class CPPScanner
    extends Scanner
    implements TokenTypes
{
  /**
   * Text of the word being scanned. nextState fills it as a side effect, and read checks it
   * against the keywords when the word ends.
   */
  private String tokenbuffer;
  /**
   * Body of the comment being scanned, without its delimiters. read passes it trimmed to
   * isCommentKey when the comment ends.
   */
  private String commentbuffer;

  public CPPScanner()
  {
  }


  /**
   * Reads the next token.
   */
  @Override
  protected int read( )
  {
    // The low byte of a state is the token class read returns, and higher bits tell sub-states
    // apart. For example 1802 = 0x70A and 522 = 0x20A both have low byte 10, so they stay in one
    // token.
    int newstate = 0;
    int oldstate = 0;

    int oldstart = start + 1;
    boolean abort = false;

    // With nothing left, report 1, the class nextState gives whitespace, and leave the buffers and
    // state untouched.
    if( start >= end ) return 1;

    tokenbuffer = "";
    commentbuffer = "";

    // The loop goes on while the low bytes match, or while no class is set yet. It also goes on
    // while whitespace follows any token except a word still at 7. && binds tighter than ||, so a
    // keyword (6) keeps its trailing blanks and an identifier does not.
    do
    {
      // The end also ends the token, so classify it as below. Then force 1 and step start, so that
      // the start-- after the loop leaves start at end.
      if( start >= end )
      {
        if( oldstate == 7 && isKeyword( tokenbuffer ) ) oldstate = 6;
        else if( ( oldstate == 0x105 || oldstate == 5 ) && isCommentKey( commentbuffer.trim( ) ) ) oldstate = 13;
        newstate = 1;
        start++;
        break;
      }

      char c = buffer[start++];
      newstate = nextState(newstate, c);

      // 0 means c cannot extend the token. Classify the finished token before the restart below,
      // because that call may overwrite tokenbuffer or commentbuffer.
      if( newstate == 0 )
      {
        if( oldstate == 7 )
        {
          if( isKeyword(tokenbuffer) ) oldstate = 6;
        }
        else if( oldstate == 0x105 || oldstate == 5 )
        {
          if( isCommentKey( commentbuffer.trim() ) )
          {
            oldstate = 13;
          }
        }

        // Run c again from the initial state, so that c begins the next token's state.
        newstate = nextState(newstate, c);

        // All operators share low byte 10, so stop after one. Without this, "+-" would come back
        // as a single token.
        if( (oldstate & 0xFF) == 10 ) abort = true;
      }

      // The first character fixes oldstate. A state carrying 0x10000 overrides it, so "//" turns
      // an operator token into a comment: 65541 = 0x10000 | 5.
      if( (oldstate == 0) || ((newstate & 0x10000) != 0) )
      {
        newstate &= ~0x10000;
        oldstate = newstate;
      }


    } while((!abort) && (((newstate ^ oldstate) & 0xFF) == 0 || newstate == 1 && oldstate != 7 || oldstate == 0));

    // The last character read belongs to the next token, or was the end step, so unread it.
    start--;

    // Keep the state the scan stopped in.
    state = newstate;

    return oldstate;
  }


  /**
   * Returns the state after c, or 0 when c cannot continue the token. States 0, 1 and any unlisted
   * state start a new token.
   */
  private final int nextState( int state, char c )
  {

    switch ( state )
    {

    /* 000000 */ default: if( c == '\"' ) return 8;/* IN_STRING */
    else if( c == '\'' ) return 9;/* IN_CHAR */
    else if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) || c == '_' )
{
tokenbuffer = "" + c;
return 7;/* IN_WORD */
}
    else if( c >= '0' && c <= '9' ) return 3;/* IN_NUMBER */
    else if( c == '.' ) return 522;/* OT_PUNCTUTATION */
    else if( c == '*' || c == '=' || c == '^' || c == '~' || c == '%' || c == '!' ) return 266;/* OT_OPERATOR */
    else if( c == '&' ) return 2058;/* OT_OPERATORAND */
    else if( c == '|' ) return 2314;/* OT_OPERATOROR */
    else if( c == '-' ) return 1546;/* OT_OPERATORMINUS */
    else if( c == '+' ) return 1290;/* OT_OPERATORPLUS */
    else if( c == '/' ) return 1802;/* OT_OPERATORDIV */
    else if( c == '?' || c == ':' ) return 522;/* OT_PUNCTUTATION */
    else if( c == '(' || c == ')' || c == '[' || c == ']' || c == '{' || c == '}' ) return 11;/* OT_BRACE */
    else if( c == '<' ) return 778;/* OT_OPERATORLT */
    else if( c == '>' ) return 1034;/* OT_OPERATORGT */
    else if( c == ';' || c == ',' ) return 522;/* OT_PUNCTUTATION */
    else if( c == ' ' || c == '\n' || c == '\t' ) return 1;/* IN_WHITESPACE */
    else if( c == '#' ) return 12;/* IN_COMMENTKEY */
    else return 0;
    
    case 515: /* IN_NUMBER_EXP */
      if( c == '+' || c == '-' ) return 1283;/* IN_NUMBER_EXP2 */
      // without a sign the exponent digits follow directly
    case 1283: /* IN_NUMBER_EXP2 */
      if( c >= '0' && c <= '9' ) return 1283;/* IN_NUMBER_EXP2 */
      else if( c == 'f' ) return 1027;/* IN_NUMBER_FLOAT */
      else return 0;
    
    // Terminal states: the next character always ends the token.
    case 1027: /* IN_NUMBER_FLOAT */
    case 773: /* IN_COMMENT2 */
    case 522: /* OT_PUNCTUTATION */
    case 1033: /* IN_CHAR_CLOSED */
      return 0;
    
    case 3: /* IN_NUMBER */
      if( c >= '0' && c <= '9' ) return state;
      else if( c == '.' ) return 259;/* IN_DOUBLE */
      else if( c == 'E' || c == 'e' ) return 515;/* IN_NUMBER_EXP */
      else if( c == 'U' || c == 'L' ) return 771;/* IN_UINT */
      else if( c == 'f' ) return 1027;/* IN_NUMBER_FLOAT */
      else return 0;
    
    // '#', blanks and a run of letters form one token of class 12. That word is not checked
    // against the keywords.
    case 12: /* IN_COMMENTKEY */
      if( c == ' ' || c == '\t' ) return state;
      else if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) ) return 268;/* IN_COMMENTKEYWORD */
      else return 0;
    
    case 259: /* IN_DOUBLE */
      if( c >= '0' && c <= '9' ) return state;
      else if( c == 'E' || c == 'e' ) return 515;/* IN_NUMBER_EXP */
      else if( c == 'f' ) return 1027;/* IN_NUMBER_FLOAT */
      else return 0;
    
    case 266: /* OT_OPERATOR */
      if( c == '=' ) return 522;/* OT_PUNCTUTATION */
      else return 0;
    
    case 778: /* OT_OPERATORLT */
      if( c == '<' ) return 266;/* OT_OPERATOR */
      else if( c == '=' ) return 522;/* OT_PUNCTUTATION */
      else return 0;
    
    case 1034: /* OT_OPERATORGT */
      if( c == '>' ) return 266;/* OT_OPERATOR */
      else if( c == '=' ) return 522;/* OT_PUNCTUTATION */
      else return 0;

    case 7: /* IN_WORD */
      if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) || ( c >= '0' && c <= '9' ) || c == '_' )
{
tokenbuffer = tokenbuffer + c;
return state;/* IN_WORD */
}
      else return 0;
    
    case 771: /* IN_UINT */
      if( c == 'L' ) return 771;/* IN_UINT */
      else return 0;
    
    // An escape consumes one following character, or up to three octal digits as in \012. Every
    // branch stays in class 8.
    case 264: /* IN_STRING_ESC */
      if( c >= '0' && c <= '7' ) return 520;/* IN_STRING_ESC2 */
      else return 8;/* IN_STRING */
    
    case 265: /* IN_CHAR_ESC */
      if( c >= '0' && c <= '7' ) return 521;/* IN_CHAR_ESC2 */
      else return 9;/* IN_CHAR */
    
    case 520: /* IN_STRING_ESC2 */
      if( c >= '0' && c <= '7' ) return 776;/* IN_STRING_ESC2 */
      else if( c == '\"' ) return 1032;/* IN_STRING_CLOSED */
      else return 8;/* IN_STRING */
    
    case 776: /* IN_STRING_ESC2 */
      if( c >= '0' && c <= '7' ) return 8;/* IN_STRING */
      else if( c == '\"' ) return 1032;/* IN_STRING_CLOSED */
      else return 8;/* IN_STRING */
    
    case 521: /* IN_CHAR_ESC2 */
      if( c >= '0' && c <= '7' ) return 777;/* IN_CHAR_ESC2 */
      else if( c == '\'' ) return 1033;/* IN_CHAR_CLOSED */
      else return 9;/* IN_CHAR */
    
    case 777: /* IN_CHAR_ESC2 */
      if( c >= '0' && c <= '7' ) return 9;/* IN_CHAR */
      else if( c == '\'' ) return 1033;/* IN_CHAR_CLOSED */
      else return 9;/* IN_CHAR */
    
    case 268: /* IN_COMMENTKEYWORD */
      if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) ) return 268;/* IN_COMMENTKEYWORD */
      else return 0;

    case 8: /* IN_STRING */
      if( c == '\\' ) return 264;/* IN_STRING_ESC */
      else if( c == '\"' ) return 1032;/* IN_STRING_CLOSED */
      else return state;/* IN_STRING */
    
    case 9: /* IN_CHAR */
      if( c == '\\' ) return 265;/* IN_CHAR_ESC */
      else if( c == '\'' ) return 1033;/* IN_CHAR_CLOSED */
      else return state;/* IN_CHAR */
    
    // Comment starts carry 0x10000 so read relabels the token from operator to comment. 65541 =
    // 0x10005 is a line comment and 65797 = 0x10105 a block comment.
    case 1802: /* OT_OPERATORDIV */
      if( c == '/' )
      {
commentbuffer = "" ;

return 65541;
}/* IN_COMMENT1 */
      else if( c == '*' )
{
commentbuffer = "" ;

return 65797;
}/* IN_COMMENT */
      else if( c == '=' ) return 522;/* OT_PUNCTUTATION */
      else return 0;
    
    case 2058: /* OT_OPERATORAND */
      if( c == '&' ) return 522;/* OT_PUNCTUTATION */
      else if( c == '=' ) return 522;/* OT_PUNCTUTATION */
      else return 0; 
    
    case 2314: /* OT_OPERATOROR */
      if( c == '|' ) return 522;/* OT_PUNCTUTATION */
      else if( c == '=' ) return 522;/* OT_PUNCTUTATION */
      else return 0; 
    
    case 1546: /* OT_OPERATORMINUS */
    if( c == '>' ) return 522;/* OT_PUNCTUTATION */
    else if( c == '=' ) return 522;/* OT_PUNCTUTATION */
    else if( c == '-' ) return 522;/* OT_PUNCTUTATION */
    else return 0; 

    case 1290: /* OT_OPERATORPLUS */
    if( c == '=' ) return 522;/* OT_PUNCTUTATION */
    else if( c == '+' ) return 522;/* OT_PUNCTUTATION */
    else return 0; 

    // A '*' may start the closing pair, so it is held out of commentbuffer until the next
    // character decides.
    case 261: /* IN_COMMENT */
      if( c == '*' ) return 0x205;/* IN_COMMENT_END */
      else
{
commentbuffer = commentbuffer + c;

return state;/* IN_COMMENT */
}
    
    // The newline ends the comment and is left for the next token.
    case 5: /* IN_COMMENT1 */
      if( c == '\n' ) return 0;
      commentbuffer = commentbuffer + c;
      return state;
    
    case 1032: /* IN_STRING_CLOSED */
      if( c == 'L' ) return 1032;/* IN_STRING_CLOSED */
      else return 0;

    // 0x205 follows a '*'. '/' closes the comment, another '*' keeps waiting, and anything else
    // goes back to the body.
    case 0x205: /* IN_COMMENT_END */
      if( c == '/' ) return 0x305;/* IN_COMMENT2 */
      else if( c == '*' ) return 0x205;/* IN_COMMENT_END */
      else
{
commentbuffer = commentbuffer + c;

return 261;
}/* IN_COMMENT */
    }
  }

  /**
   * Matched exactly and case-sensitively against whole words.
   */
  private static final String[] keywords =
  {
    "alignas", "alignof",
    "and", "and_eq", "asm", "auto",
    "bitand", "bitor", "bool",
    "catch", "char16_t", "char32_t", "class", "compl", "const", "constexpr", "const_cast",
    "decltype", "delete", "dynamic_cast",
    "enum", "explicit", "export", "extern", 
    "false", "friend", "inline", 
    "mutable", "namespace", "new", "noexcept", "not", "not_eq", "nullptr", 
    "operator", "or", "or_eq", 
    "private", "protected", "public", 
    "register", "reinterpret_cast",
    //static reserved words
    "for", "do", "while", "break", "continue", "return", "switch", "default",
    "case", "goto", "if", "else",
    // type keywords
    "struct", "typedef", "int", "long", "short", "char", "unsigned", "signed", "float", "double",
    // other special keywords
    "sizeof", "static", "static_assert", "static_cast", "template", "typename",
    "this", "thread_local", "throw", "true", "try", "typeid", "union", "using", "virtual",
    "void", "volatile", "wchar_t", "xor", "xor_eq"
  };

  /**
   * Linear scan over keywords. Only an exact, case-sensitive match counts.
   */
  private static final boolean isKeyword( String token )
  {
    int k = keywords.length;
    for( int i=0; i < k; i++ )
    {
      if( keywords[i].equals( token ) ) return true;
    }

    return false;
  }
}
