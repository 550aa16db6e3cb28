package galdeNor.editor.scanner;

import galdeNor.editor.Scanner;
import galdeNor.editor.TokenTypes;

/**
 * Lexer for C. The low byte of each state is the class read returns, and higher bits mark
 * sub-states. OPERATOR_END, ARITHMETIC_OPERATOR and OPERATOR_DIVISION are all class 10.
 */
public class CScanner extends Scanner implements TokenTypes
{
  /**
   * Holds the current identifier's characters. It is seeded when a letter or '_' starts a token
   * and grown in IDENTIFIER; read compares it with the C keyword table.
   */
  private String tokenbuffer;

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

    // Running state of nextState. 0 means no character has been accepted yet, which sends the next
    // character through default.
    int newstate = 0;
    // Class returned to the caller. It is set once from the first character unless a comment
    // opener overrides it.
    int oldstate = 0;

    boolean abort = false;

    // An empty range yields WHITESPACE without consuming anything or touching state.
    if( start >= end )
    {
      return WHITESPACE;
    }

    // Cleared per token so keyword and comment tests cannot see text from the previous token.
    tokenbuffer = "";
    commentbuffer = "";

    do
    {
      // The end also ends the token, so classify it as below. Then set 1 and advance start, so the
      // start-- below brings it back to end.
      if( start >= end )
      {
        if( oldstate == IDENTIFIER && isKeyword( tokenbuffer ) ) oldstate = KEYWORD;
        else if( ( oldstate == MID_COMMENT || oldstate == COMMENT ) && isCommentKey( commentbuffer.trim( ) ) ) oldstate = TODOREMARK;
        newstate = WHITESPACE;
        start++;
        break;
      }

      // Consume; start now points past c.
      final char c = buffer[start++];
      newstate = nextState( newstate, c );

      if( newstate == 0 )
      {
        if( oldstate == IDENTIFIER )
        {
          // 'while(' ends IDENTIFIER at '(' with tokenbuffer 'while', which is listed, giving
          // KEYWORD.
          if( isKeyword( tokenbuffer ) )
          {
            oldstate = KEYWORD;
          }
        } else if( oldstate == MID_COMMENT || oldstate == COMMENT )
        {
          if( isCommentKey( commentbuffer.trim( ) ) )
          {
            oldstate = TODOREMARK;
          }
        }

        // Classify c as the start of the next token. This lookahead is what state receives at the
        // end.
        newstate = nextState( newstate, c );

        // Only operator tokens stop at their first rejection. Other classes may continue: after '5
        // ' the loop test keeps the space in the number token, because whitespace extends any
        // token that is not an identifier.
        if( ( oldstate & 0xFF ) == OPERATOR ) abort = true;
      }

      if( ( oldstate == 0 ) || ( ( newstate & OVERRIDE ) != 0 ) )
      {
        // Remove the flag so the comment state, not the operator it began as, becomes the class.
        newstate &= ~OVERRIDE;
        oldstate = newstate;
      }

    } while( ( !abort ) && ( ( ( ( newstate ^ oldstate ) & 0xFF ) == 0 ) || newstate == WHITESPACE
                                                                            && oldstate != IDENTIFIER || oldstate == 0 ) );

    // Give back the character that ended the token, or undo the extra step taken at the end of the
    // buffer.
    start--;

    // Stored in the inherited field; this read does not consult it on entry.
    state = newstate;
    // Class of the consumed characters, possibly relabelled.
    return oldstate;
  }

  /**
   * Pure transition apart from the two buffers. Returns the next state, or 0 when c cannot extend
   * the given state; states without a case, 0 included, fall into default and classify c afresh.
   */
  private final int nextState( final int state, final char c )
  {
    switch( state )
    {
    default:
      // Letters and underscore open an identifier and reset tokenbuffer to that one character.
      if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) || c == '_' )
      {
        tokenbuffer = "" + c;
        return IDENTIFIER;
      } else if( c == '\"' )
      {
        return STRING;
      } else if( c == '\'' )
      {
        return CHARACTER;
      } else if( c >= '0' && c <= '9' )
      {
        return NUMBER;
      } else if( c == '.' )
      {
        // '.' is complete by itself, so '.5' lexes as '.' followed by the number '5'.
        return OPERATOR_END;
      } else if( c == '*' || c == '=' || c == '^' || c == '~' || c == '%' || c == '!' )
      {
        return ARITHMETIC_OPERATOR;
      } else if( c == '&' )
      {
        return OPERATOR_AND;
      } else if( c == '|' )
      {
        return OPERATOR_OR;
      } else if( c == '-' )
      {
        return OPERATOR_MINUS;
      } else if( c == '+' )
      {
        return OPERATOR_PLUS;
      } else if( c == '/' )
      {
        // '/' may still become a comment or '/='; the next character decides.
        return OPERATOR_DIVISION;
      } else if( c == '?' || c == ':' )
      {
        return OPERATOR_END;
      } else if( c == '(' || c == ')' || c == '[' || c == ']' || c == '{' || c == '}' )
      {
        return BRACKET;
      } else if( c == '<' )
      {
        return OPERATOR_LEFT;
      } else if( c == '>' )
      {
        return OPERATOR_RIGHT;
      } else if( c == ';' || c == ',' )
      {
        return OPERATOR_END;
      } else if( c == ' ' || c == '\n' || c == '\t' )
      {
        return WHITESPACE;
      } else if( c == '#' )
      {
        return PREPROCESSOR;
      } else return 0;
      // A complete operator accepts nothing more, so the next character always ends it.
      case OPERATOR_END:
      return 0;
      // Pairs such as '*=', '==' and '!=' end in OPERATOR_END. The third '=' in '===' is therefore
      // rejected.
      case ARITHMETIC_OPERATOR:
      if( c == '=' )
      {
        return OPERATOR_END;
      } else return 0;
      // '<' may grow into '<=', '<<', or through ARITHMETIC_OPERATOR into '<<='.
      case OPERATOR_LEFT:
      if( c == '<' )
      {
        return ARITHMETIC_OPERATOR;
      } else if( c == '=' )
      {
        return OPERATOR_END;
      } else return 0;
      case OPERATOR_RIGHT:
      if( c == '>' )
      {
        return ARITHMETIC_OPERATOR;
      } else if( c == '=' )
      {
        return OPERATOR_END;
      } else return 0;
      case OPERATOR_PLUS:
      if( c == '=' )
      {
        return OPERATOR_END;
      } else if( c == '+' )
      {
        return OPERATOR_END;
      } else return 0;
      // Decrement, '-=' and the member arrow '->' are all completed by their second character.
      case OPERATOR_MINUS:
      if( c == '>' )
      {
        return OPERATOR_END;
      } else if( c == '=' )
      {
        return OPERATOR_END;
      } else if( c == '-' )
      {
        return OPERATOR_END;
      } else return 0;
      // A '/' may become a comment. The OVERRIDE bit tells read to relabel the token from operator
      // to comment.
      case OPERATOR_DIVISION:
      if( c == '/' )
      {
        commentbuffer = "";
        return OVERRIDE | COMMENT;
      } else if( c == '*' )
      {
        commentbuffer = "";
        return OVERRIDE | MID_COMMENT;
      } else if( c == '=' )
      {
        return OPERATOR_END;
      } else return 0;
      // '&&' and '&=' complete at once; after a lone '&' the next character is rejected and starts
      // its own token.
      case OPERATOR_AND:
      if( c == '&' )
      {
        return OPERATOR_END;
      } else if( c == '=' )
      {
        return OPERATOR_END;
      } else return 0;
      case OPERATOR_OR:
      if( c == '|' )
      {
        return OPERATOR_END;
      } else if( c == '=' )
      {
        return OPERATOR_END;
      } else return 0;
      // Block comment body: newlines and all other characters except '*' are stored, so the
      // comment stays one token across lines.
      case MID_COMMENT:
      if( c == '*' )
      {
        return END_COMMENT;
      } else
      {
        commentbuffer = commentbuffer + c;
        return state;
      }
      // A line comment ends at '\n', which is not stored and becomes the lookahead WHITESPACE. A
      // '\r' before it is stored and later removed by trim.
      case COMMENT:
      if( c == '\n' )
      {
        return 0;
      } else
      {
        commentbuffer = commentbuffer + c;
        return state;
      }
      case END_COMMENT:
      if( c == '/' )
      {
        return END_COMMENT2;
      } else if( c == '*' )
      {
        return state;
      } else
      {
        commentbuffer = commentbuffer + c;
        return MID_COMMENT;
      }
      case END_COMMENT2:
      return 0;
      // Letters, digits and underscore continue the identifier, each appended for the keyword
      // test.
      case IDENTIFIER:
      if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) || ( c >= '0' && c <= '9' )
          || c == '_' )
      {
        tokenbuffer = tokenbuffer + c;
        return state;
      } else return 0;
      // Newline has no test, so a string ends only at an unescaped '"' or the end of the buffer.
      case STRING:
      if( c == '\\' )
      {
        return STRING_ESCAPE;
      } else if( c == '\"' )
      {
        return STRING_END;
      } else return state;
      // '\n' returns to STRING after one character, while '\012' walks STRING_OCTAL2 and
      // STRING_OCTAL3 before returning to STRING.
      case STRING_ESCAPE:
      if( c >= '0' && c <= '7' )
      {
        return STRING_OCTAL2;
      } else return STRING;
      case STRING_OCTAL2:
      if( c >= '0' && c <= '7' )
      {
        return STRING_OCTAL3;
      } else if( c == '\"' )
      {
        return STRING_END;
      } else return STRING;
      case STRING_OCTAL3:
      if( c >= '0' && c <= '7' )
      {
        return STRING;
      } else if( c == '\"' )
      {
        return STRING_END;
      } else return STRING;
      // Any number of 'L' characters are accepted after the closing quote; anything else ends the
      // string.
      case STRING_END:
      if( c == 'L' )
      {
        return STRING_END;
      } else return 0;
      // Character literals follow the string rules with the single quote as terminator, and they
      // take no suffix after CHARACTER_END.
      case CHARACTER:
      if( c == '\\' )
      {
        return CHARACTER_ESCAPE;
      } else if( c == '\'' )
      {
        return CHARACTER_END;
      } else return state;
      case CHARACTER_ESCAPE:
      if( c >= '0' && c <= '7' )
      {
        return CHARACTER_OCTAL2;
      } else return CHARACTER;
      case CHARACTER_OCTAL2:
      if( c >= '0' && c <= '7' )
      {
        return CHARACTER_OCTAL3;
      } else if( c == '\'' )
      {
        return CHARACTER_END;
      } else return CHARACTER;
      case CHARACTER_OCTAL3:
      if( c >= '0' && c <= '7' )
      {
        return CHARACTER;
      } else if( c == '\'' )
      {
        return CHARACTER_END;
      } else return CHARACTER;
      case CHARACTER_END:
      return 0;
      // Digits, then an optional fraction, exponent or suffix. '12.5e3f' runs NUMBER, NUMBER_DOT,
      // NUMBER_EXPONENT, NUMBER_EXPONENT2, NUMBER_ANNEX_FLOAT.
      case NUMBER:
      if( c >= '0' && c <= '9' )
      {
        return state;
      } else if( c == '.' )
      {
        return NUMBER_DOT;
      } else if( c == 'E' || c == 'e' )
      {
        return NUMBER_EXPONENT;
      } else if( c == 'U' || c == 'L' )
      {
        return NUMBER_ANNEX_INT;
      } else if( c == 'f' )
      {
        return NUMBER_ANNEX_FLOAT;
      } else return 0;
      // After 'e' a digit, a sign or 'f' may follow. 1e5 and 1e+5 both continue in NUMBER_EXPONENT2.
      case NUMBER_EXPONENT:
      if( c >= '0' && c <= '9' )
      {
        return NUMBER_EXPONENT2;
      } else if( c == '+' || c == '-' )
      {
        return NUMBER_EXPONENT2;
      } else if( c == 'f' )
      {
        return NUMBER_ANNEX_FLOAT;
      } else return 0;
      // Only 'L' may repeat after 'U' or 'L'. '10UL' and '10LL' are accepted, while in '10LU' the
      // 'U' is rejected.
      case NUMBER_ANNEX_INT:
      if( c == 'L' )
      {
        return NUMBER_ANNEX_INT;
      } else return 0;
      // A fraction accepts no second '.' and no 'U' or 'L' suffix.
      case NUMBER_DOT:
      if( c >= '0' && c <= '9' )
      {
        return state;
      } else if( c == 'E' || c == 'e' )
      {
        return NUMBER_EXPONENT;
      } else if( c == 'f' )
      {
        return NUMBER_ANNEX_FLOAT;
      } else return 0;
      // Spaces and tabs between '#' and the name stay in the directive; a digit or any other
      // character there ends it.
      case PREPROCESSOR:
      if( c == ' ' || c == '\t' )
      {
        return state;
      } else if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) )
      {
        return PREPROCESSOR2;
      } else return 0;
      case PREPROCESSOR2:
      if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) )
      {
        return PREPROCESSOR2;
      } else return 0;
      // Exponent digits, then at most one 'f'; a sign here is rejected.
      case NUMBER_EXPONENT2:
      if( c >= '0' && c <= '9' )
      {
        return NUMBER_EXPONENT2;
      } else if( c == 'f' )
      {
        return NUMBER_ANNEX_FLOAT;
      } else return 0;
      case NUMBER_ANNEX_FLOAT:
      return 0;
    }
  }

  /**
   * C keywords only, so a C++ word such as 'class' stays IDENTIFIER in this scanner.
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
   * Linear scan with equals; any token not in keywords gives false.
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
