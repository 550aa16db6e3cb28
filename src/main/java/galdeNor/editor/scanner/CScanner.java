package galdeNor.editor.scanner;

import galdeNor.editor.Scanner;
import galdeNor.editor.TokenTypes;

/**
 * Lexer for C. The low byte of each state is the class read returns, and higher bits mark
 * sub-states. 0x20A, 0x10A and 0x70A are all class 10.
 */
public class CScanner extends Scanner implements TokenTypes
{
  /**
   * Word text, built by nextState and tested by isKeyword once the word ends.
   */
  private String tokenbuffer;

  /**
   * Comment text without delimiters, tested by isCommentKey once the comment ends.
   */
  private String commentbuffer;

  public CScanner()
  {
  }

  /**
   * Reads the next token.
   */
  @Override
  protected int read( )
  {

    int newstate = 0;
    int oldstate = 0;

    int oldstart = start+1;
    boolean abort = false;

    // At end of input, return class 1 and leave the buffers and state alone.
    if( start >= end )
    {
      return 1;
    }

    tokenbuffer = "";
    commentbuffer = "";

    // The scan continues while the low bytes of newstate and oldstate are equal, or while oldstate
    // is still 0. It also continues while whitespace follows anything but a plain word. Because &&
    // binds tighter than ||, "int " keeps its blank but "x " does not.
    do
    {
      // The end also ends the token, so classify it as below. Then set 1 and advance start, so the
      // start-- below brings it back to end.
      if( start >= end )
      {
        if( oldstate == 7 && isKeyword( tokenbuffer ) ) oldstate = 6;
        else if( ( oldstate == 0x105 || oldstate == 5 ) && isCommentKey( commentbuffer.trim( ) ) ) oldstate = 13;
        newstate = 1;
        start++;
        break;
      }

      final char c = buffer[start++];
      newstate = nextState( newstate, c );

      // c ended the token. The keyword and comment checks must run before the restart, which may
      // reset tokenbuffer or commentbuffer.
      if( newstate == 0 )
      {
        if( oldstate == 7 )
        {
          if( isKeyword( tokenbuffer ) )
          {
            oldstate = 6;
          }
        } else if( oldstate == 0x105 || oldstate == 5 )
        {
          if( isCommentKey( commentbuffer.trim( ) ) )
          {
            oldstate = 13;
          }
        }

        // Feed c again from state 0, so it opens the next token.
        newstate = nextState( newstate, c );

        // Class 10 tokens end here. Otherwise "<<" followed by "-" would merge, since both map to
        // class 10.
        if( ( oldstate & 0xFF ) == 10 ) abort = true;
      }

      if( ( oldstate == 0 ) || ( ( newstate & 0x10000 ) != 0 ) )
      {
        newstate &= ~0x10000;
        oldstate = newstate;
      }

    } while( ( !abort ) && ( ( ( ( newstate ^ oldstate ) & 0xFF ) == 0 ) || newstate == 1
                                                                            && oldstate != 7 || oldstate == 0 ) );

    // Unread the character that started the next token.
    start--;

    // Record where the scan stopped.
    state = newstate;
    return oldstate;
  }

  /**
   * Transition function. It returns 0 when c cannot continue the token. States 0, 1 and unknown
   * states use default.
   */
  private final int nextState( final int state, final char c )
  {
    switch( state )
    {
    default:
      if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) || c == '_' )
      {
        tokenbuffer = "" + c;
        return 7; /* IN_WORD */
      } else if( c == '\"' )
      {
        return 8; /* IN_STRING */
      } else if( c == '\'' )
      {
        return 9; /* IN_CHAR */
      } else if( c >= '0' && c <= '9' )
      {
        return 3; /* IN_NUMBER */
      } else if( c == '.' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else if( c == '*' || c == '=' || c == '^' || c == '~' || c == '%' || c == '!' )
      {
        return 0x10a; /* OT_OPERATOR */
      } else if( c == '&' )
      {
        return 0x80a; /* OT_OPERATORAND */
      } else if( c == '|' )
      {
        return 0x90a; /* OT_OPERATOROR */
      } else if( c == '-' )
      {
        return 0x60a; /* OT_OPERATORMINUS */
      } else if( c == '+' )
      {
        return 0x50a; /* OT_OPERATORPLUS */
      } else if( c == '/' )
      {
        return 0x70a; /* OT_OPERATORDIV */
      } else if( c == '?' || c == ':' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else if( c == '(' || c == ')' || c == '[' || c == ']' || c == '{' || c == '}' )
      {
        return 0xb; /* OT_BRACE */
      } else if( c == '<' )
      {
        return 0x30a; /* OT_OPERATORLT */
      } else if( c == '>' )
      {
        return 0x40a; /* OT_OPERATORGT */
      } else if( c == ';' || c == ',' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else if( c == ' ' || c == '\n' || c == '\t' )
      {
        return 1; /* IN_WHITESPACE */
      } else if( c == '#' )
      {
        return 0xc; /* IN_COMMENTKEY */
      } else return 0;
      // Terminal: ';', ',', '?', ':', '.' and two-character operators never grow further.
      case 0x20a: /* OT_PUNCTUTATION */
      return 0;
      case 0x10a: /* OT_OPERATOR */
      if( c == '=' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else return 0;
      case 0x30a: /* OT_OPERATORLT */
      if( c == '<' )
      {
        return 0x10a; /* OT_OPERATOR */
      } else if( c == '=' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else return 0;
      case 0x40a: /* OT_OPERATORGT */
      if( c == '>' )
      {
        return 0x10a; /* OT_OPERATOR */
      } else if( c == '=' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else return 0;
      case 0x50a: /* OT_OPERATORPLUS */
      if( c == '=' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else if( c == '+' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else return 0;
      case 0x60a: /* OT_OPERATORMINUS */
      if( c == '>' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else if( c == '=' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else if( c == '-' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else return 0;
      // A '/' may become a comment. The 0x10000 bit tells read to relabel the token from operator
      // to comment.
      case 0x70a: /* OT_OPERATORDIV */
      if( c == '/' )
      {
        commentbuffer = "";
        return 0x10005; /* IN_COMMENT1 */
      } else if( c == '*' )
      {
        commentbuffer = "";
        return 0x10105; /* IN_COMMENT */
      } else if( c == '=' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else return 0;
      case 0x80a: /* OT_OPERATORAND */
      if( c == '&' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else if( c == '=' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else return 0;
      case 0x90a: /* OT_OPERATOROR */
      if( c == '|' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else if( c == '=' )
      {
        return 0x20a; /* OT_PUNCTUTATION */
      } else return 0;
      // '*' is kept out of commentbuffer until the next character shows whether it closes the
      // comment.
      case 0x105: /* IN_COMMENT */
      if( c == '*' )
      {
        return 0x205; /* IN_COMMENT_END */
      } else
      {
        commentbuffer = commentbuffer + c;
        return state; /* IN_COMMENT */
      }
      case 0x5: /* IN_COMMENT1 */
      if( c == '\n' )
      {
        return 0;
      } else
      {
        commentbuffer = commentbuffer + c;
        return state; /* IN_COMMENT1 */
      }
      // '/' closes and '*' keeps waiting. Anything else is appended and scanning returns to the
      // body.
      case 0x205: /* IN_COMMENT_END */
      if( c == '/' )
      {
        return 0x305; /* IN_COMMENT2 */
      } else if( c == '*' )
      {
        return state; /* IN_COMMENT_END */
      } else
      {
        commentbuffer = commentbuffer + c;
        return 0x105; /* IN_COMMENT */
      }
      case 0x305: /* IN_COMMENT2 */
      return 0;
      case 0x7: /* IN_WORD */
      if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) || ( c >= '0' && c <= '9' )
          || c == '_' )
      {
        tokenbuffer = tokenbuffer + c;
        return state; /* IN_WORD */
      } else return 0;
      case 0x8: /* IN_STRING */
      if( c == '\\' )
      {
        return 0x108; /* IN_STRING_ESC */
      } else if( c == '\"' )
      {
        return 0x408; /* IN_STRING_CLOSED */
      } else return state; /* IN_STRING */
      // Up to three octal digits after a backslash stay in the escape. Any other character is
      // consumed as the escaped one.
      case 0x108: /* IN_STRING_ESC */
      if( c >= '0' && c <= '7' )
      {
        return 0x208; /* IN_STRING_ESC2 */
      } else return 8; /* IN_STRING */
      case 0x208: /* IN_STRING_ESC2 */
      if( c >= '0' && c <= '7' )
      {
        return 0x308; /* IN_STRING_ESC2 */
      } else if( c == '\"' )
      {
        return 0x408; /* IN_STRING_CLOSED */
      } else return 8; /* IN_STRING */
      case 0x308: /* IN_STRING_ESC2 */
      if( c >= '0' && c <= '7' )
      {
        return 8; /* IN_STRING */
      } else if( c == '\"' )
      {
        return 0x408; /* IN_STRING_CLOSED */
      } else return 8; /* IN_STRING */
      // A closing quote may be followed by 'L' characters in the same token.
      case 0x408: /* IN_STRING_CLOSED */
      if( c == 'L' )
      {
        return 0x408; /* IN_STRING_CLOSED */
      } else return 0;
      case 0x9: /* IN_CHAR */
      if( c == '\\' )
      {
        return 0x109; /* IN_CHAR_ESC */
      } else if( c == '\'' )
      {
        return 0x409; /* IN_CHAR_CLOSED */
      } else return state; /* IN_CHAR */
      case 0x109: /* IN_CHAR_ESC */
      if( c >= '0' && c <= '7' )
      {
        return 0x209; /* IN_CHAR_ESC2 */
      } else return 9; /* IN_CHAR */
      case 0x209: /* IN_CHAR_ESC2 */
      if( c >= '0' && c <= '7' )
      {
        return 0x309; /* IN_CHAR_ESC2 */
      } else if( c == '\'' )
      {
        return 0x409; /* IN_CHAR_CLOSED */
      } else return 9; /* IN_CHAR */
      case 0x309: /* IN_CHAR_ESC2 */
      if( c >= '0' && c <= '7' )
      {
        return 9; /* IN_CHAR */
      } else if( c == '\'' )
      {
        return 0x409; /* IN_CHAR_CLOSED */
      } else return 9; /* IN_CHAR */
      case 0x409: /* IN_CHAR_CLOSED */
      return 0;
      // Number class 3. '.', 'e', 'U', 'L' and 'f' move to sub-states with the same low byte, so
      // 1.5e+3f is one token.
      case 0x3: /* IN_NUMBER */
      if( c >= '0' && c <= '9' )
      {
        return state; /* IN_NUMBER */
      } else if( c == '.' )
      {
        return 0x103; /* IN_DOUBLE */
      } else if( c == 'E' || c == 'e' )
      {
        return 0x203; /* IN_NUMBER_EXP */
      } else if( c == 'U' || c == 'L' )
      {
        return 0x303; /* IN_UINT */
      } else if( c == 'f' )
      {
        return 0x403; /* IN_NUMBER_FLOAT */
      } else return 0;
      // After 'e' a digit, a sign or 'f' may follow. 1e5 and 1e+5 both continue in 0x503.
      case 0x203: /* IN_NUMBER_EXP */
      if( c >= '0' && c <= '9' )
      {
        return 0x503; /* IN_NUMBER_EXP2 */
      } else if( c == '+' || c == '-' )
      {
        return 0x503; /* IN_NUMBER_EXP2 */
      } else if( c == 'f' )
      {
        return 0x403; /* IN_NUMBER_FLOAT */
      } else return 0;
      case 0x303: /* IN_UINT */
      if( c == 'L' )
      {
        return 0x303; /* IN_UINT */
      } else return 0;
      case 0x103: /* IN_DOUBLE */
      if( c >= '0' && c <= '9' )
      {
        return state; /* IN_DOUBLE */
      } else if( c == 'E' || c == 'e' )
      {
        return 0x203; /* IN_NUMBER_EXP */
      } else if( c == 'f' )
      {
        return 0x403; /* IN_NUMBER_FLOAT */
      } else return 0;
      // Blanks after '#' and a letter run stay in class 12.
      case 0xc: /* IN_COMMENTKEY */
      if( c == ' ' || c == '\t' )
      {
        return state; /* IN_COMMENTKEY */
      } else if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) )
      {
        return 0x10c; /* IN_COMMENTKEYWORD */
      } else return 0;
      case 0x10c: /* IN_COMMENTKEYWORD */
      if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) )
      {
        return 0x10c; /* IN_COMMENTKEYWORD */
      } else return 0;
      case 0x503: /* IN_NUMBER_EXP2 */
      if( c >= '0' && c <= '9' )
      {
        return 0x503; /* IN_NUMBER_EXP2 */
      } else if( c == 'f' )
      {
        return 0x403; /* IN_NUMBER_FLOAT */
      } else return 0;
      case 0x403: /* IN_NUMBER_FLOAT */
      return 0;
    }
  }

  /**
   * Matched exactly and case-sensitively.
   */
  private static final String[] keywords =
  {
  //static reserved words
  "auto", "register", "for", "do", "while", "break", "continue", "const", "return", "switch", "default",
      "case", "goto", "if", "else", //extern spec
      "extern",
      // type keywords
      "enum", "struct", "typedef", "int", "long", "short", "char", "unsigned", "signed", "float",
      "double",
      // other special keywords
      "sizeof", "static", "union", "void", "volatile" };

  /**
   * Linear scan. Only an exact, case-sensitive match counts.
   */
  private static final boolean isKeyword( final String token )
  {
    for( final String keyword : keywords )
    {
      if( keyword.equals( token ) )
      {
        return true;
      }
    }
    return false;
  }
}
