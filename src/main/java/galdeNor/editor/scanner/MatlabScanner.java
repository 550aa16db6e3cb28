package galdeNor.editor.scanner;

import galdeNor.editor.Scanner;
import galdeNor.editor.TokenTypes;

/**
 * Scanner class to lex Matlab
 */
public class MatlabScanner extends Scanner implements TokenTypes
{

  /**
   * Word text for isKeyword, written by nextState.
   */
  private String tokenbuffer;

  /**
   * Comment text passed trimmed to isCommentKey.
   */
  private String commentbuffer;

  public MatlabScanner()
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

    if( start >= end )
    {
      return 1;
    }

    // After ')' or a name, read unreads the quote and stops in 0xC0A. Starting from 0 would open a
    // char literal instead.
    if( state == 0xC0A )
    { // resume the transpose state left by the previous token
      newstate = state;
    }

    tokenbuffer = "";
    commentbuffer = "";

    do
    {
      if( start >= end )
      {
        if( oldstate == 7 && isKeyword( tokenbuffer ) ) oldstate = 6;
        else if( ( oldstate == 0x105 || oldstate == 5 || oldstate == 0x405 )
                 && isCommentKey( commentbuffer.trim( ) ) ) oldstate = 13;
        newstate = 1;
        start++;
        break;
      }

      final char c = buffer[start++];
      newstate = nextState( newstate, c );

      if( newstate == 0 )
      {
        if( oldstate == 7 )
        {
          if( isKeyword( tokenbuffer ) )
          {
            oldstate = 6;
          }

        } else if( oldstate == 0x105 || oldstate == 5 || oldstate == 0x405 )
        {
          // For a '%' comment oldstate stays 0x405. Later comment states share low byte 5 and
          // carry no 0x10000.
          if( isCommentKey( commentbuffer.trim( ) ) )
          {
            oldstate = 13;
          }
          abort = true; // a comment always ends the token
        }

        // There is no class 10 abort here. So adjacent operators such as "+-" return as one token.
        newstate = nextState( newstate, c );
      }

      // No state here carries 0x10000, so only the first character sets oldstate.
      if( ( oldstate == 0 ) || ( ( newstate & 0x10000 ) != 0 ) )
      {
        newstate &= ~0x10000;
        oldstate = newstate;
      }

    } while( ( !abort ) && ( ( ( ( newstate ^ oldstate ) & 0xFF ) == 0 ) || newstate == 1
                                                                            && oldstate != 7 || oldstate == 0 ) );

    start--;

    state = newstate;
    return oldstate;
  }

  private final int nextState( final int state, final char c )
  {
    switch( state )
    {
    
    
    default:
    
    // A quote after a closing brace is a transpose, e.g. x(1)'. State 0x20b only reaches default
    // during the same scan.
    if( c == '\"' )
    {
      return 8; /* IN_STRING */
    } else
      if( c == '\'' && state == 0x20b )
      {
        return 0xC0A; /* OT_TRANSPOSE */
      } else
      if( c == '\'' )
      {
        return 9; /* IN_CHAR */
      } else
        if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) )
        {
          tokenbuffer = "" + c;
          return 7; /* IN_WORD */
        } else
          if( c >= '0' && c <= '9' )
          {
            return 3; /* IN_NUMBER */
          } else
            if( c == '.' )
            {
              return 0xA0A; /* OT_DOT */
            } else
              if( c == '=' || c == '~' )
              {
                return 0x10a; /* OT_OPERATOR */
              } else
              if( c == '<' )
              {
                return 0x30a; /* OT_OPERATORLT */
              } else
              if( c == '>' )
              {
                return 0x40a; /* OT_OPERATORGT */
              } else

                if( c == '&' )
                {
                  return 0x20a; /* OT_PUNCTUTATION */
                } else
                  if( c == '|' )
                  {
                    return 0x20a; /* OT_PUNCTUTATION */
                  } else
                    if( c == '-' )
                    {
                      return 0x20a; /* OT_MINUS */
                    } else

                      if( c == '+' )
                      {
                        return 0x20a; /* OT_PUNCTUTATION */
                      } else
                        if( c == '/' )
                        {
                          return 0x20a; /* OT_PUNCTUTATION */
                        } else
                          if( c == '*' || c == '^' )
                          {
                            return 0x20a; /* OT_PUNCTUTATION */
                          } else
                            if( c == ':' )
                            {
                              return 0x20a; /* OT_PUNCTUTATION */
                            } else

                              if( c == '(' || c == '[' || c == '{' )
                              {
                                return 0x10b; /* OT_OPEN_BRACE */
                              } else
                                if( c == ')' || c == ']' || c == '}' )
                                {
                                  return 0x20b; /* OT_CLOSE_BRACE */
                                } else
                                  if( c == ';' || c == ',' || c == ':' )
                                  {
                                    return 0x20a; /* OT_PUNCTUTATION */
                                  } else
                                    if( c == ' ' || c == '\n' || c == '\t' )
                                    {
                                      return 1; /* IN_WHITESPACE */
                                    } else
                                      if( c == '%' )
                                      {
                                        commentbuffer = "";
                                        return 0x405; /* IN_COMMENT1 */
                                      } else
                                        return 0; /* IN_INIT */
      case 0x20a: /* OT_PUNCTUTATION */
        return 0; /* IN_INIT */
      // Repeated quotes such as a'' stay in one transpose token.
      case 0xC0A: /* OT_TRANSPOSE */
        if( c == '\'' )
        {
          return state; /* OT_TRANSPOSE */
        } else
          return 0; /* IN_INIT */
      // A quote directly after a name is a transpose, e.g. A'.
      case 0x7: /* IN_WORD */
        if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) || ( c >= '0' && c <= '9' )
            || c == '_' )
        {
          tokenbuffer = tokenbuffer + c;
          return state; /* IN_WORD */
        } else
          if( c == '\'' )
          {
            return 0xC0A; /* OT_TRANSPOSE */
          } else return 0; /* IN_INIT */
      // No escapes: the first '"' closes the string.
      case 0x8: /* IN_STRING */
        if( c == '\"' )
        {
          return 0x408; /* IN_STRING_CLOSED */
        } else return state; /* IN_STRING */
      // In 'it''s' the doubled quote closes, then the restart reopens class 9. The whole literal
      // stays one token.
      case 0x9: /* IN_CHAR */
        if( c == '\'' )
        {
          return 0x409; /* IN_CHAR_CLOSED */
        } else return state; /* IN_CHAR */
      case 0x408: /* IN_STRING_CLOSED */
      case 0x409: /* IN_CHAR_CLOSED */
        return 0; /* IN_INIT */
      // Block comment opened by "%{". A '%' may start the closing "%}".
      case 0x105: /* IN_COMMENT */
        if( c == '%' )
          return 0x205; /* IN_COMMENT_END */
        else
        {
          commentbuffer = commentbuffer + c;
          return 0x105; /* IN_COMMENT */
        }
      case 0x205: /* IN_COMMENT_END */
        if( c == '}' )
          return 0x305; /* IN_COMMENT2 */
        else
        {
          commentbuffer = commentbuffer + c;
          return 0x105; /* IN_COMMENT */
        }
      case 0x305: /* IN_COMMENT2 */
        return 0; /* IN_INIT */
      // The line comment ends at \n, \r or \f, which is left for the next token.
      case 0x05: /* IN_COMMENT1 */
        if( c != '\n' && c != '\r' && c != '\f' )
        {
          commentbuffer = commentbuffer + c;
          return state; /* IN_COMMENT1 */
        } else
          return 0; /* IN_INIT */
      // Number class 3. 'd' and 'D' also mark an exponent, and 'i' or 'j' an imaginary part.
      // 2.5e3i is one token.
      case 0x3: /* IN_NUMBER */
        if( c >= '0' && c <= '9' )
        {
          return state; /* IN_NUMBER */
        }
        if( c == '.' )
        {
          return 0x103; /* IN_IN_DOUBLE */
        }
        if( c == 'E' || c == 'e' || c == 'd' || c == 'D' )
        {
          return 0x203; /* IN_NUMBER_EXP */
        }
        if( c == 'i' || c == 'j' )
          return 0x603; /* IN_NUMBER_I */
        if( c == '\'' )
          return 0xC0A; /* OT_TRANSPOSE */
        else return 0; /* IN_INIT */
      case 0x203: /* IN_NUMBER_EXP */
        if( c == '+' || c == '-' )
        {
          return 0x503; /* IN_NUMBER_EXP2 */
        }
        // without a sign the exponent digits follow directly
      case 0x503: /* IN_NUMBER_EXP2 */
        if( c >= '0' && c <= '9' )
        {
          return 0x503; /* IN_NUMBER_EXP2 */
        }
        if( c == 'i' || c == 'j' )
          return 0x603; /* IN_NUMBER_I */
        if( c == '\'' )
          return 0xC0A; /* OT_TRANSPOSE */
        else return 0; /* IN_INIT */
      case 0x103: /* IN_IN_DOUBLE */
        if( c >= '0' && c <= '9' )
        {
          return state; /* IN_IN_DOUBLE */
        }
        if( c == 'E' || c == 'e' || c == 'd' || c == 'D' )
        {
          return 0x203; /* IN_NUMBER_EXP */
        }
        if( c == 'i' || c == 'j' )
          return 0x603; /* IN_NUMBER_I */
        if( c == '\'' )
          return 0xC0A; /* OT_TRANSPOSE */
        else return 0; /* IN_INIT */
      case 0x10a: /* OT_OPERATOR */
        if( c == '=' )
        {
          return 0x20a; /* OT_PUNCTUTATION */
        } else return 0; /* IN_INIT */
      case 0x30a: /* OT_OPERATORLT */
        if( c == '=' )
        {
          return 0x20a; /* OT_PUNCTUTATION */
        } else return 0; /* IN_INIT */
      case 0x40a: /* OT_OPERATORGT */
        if( c == '=' )
        {
          return 0x20a; /* OT_PUNCTUTATION */
        } else return 0; /* IN_INIT */
      case 0x603: /* IN_NUMBER_I */
        if( c == '\'' )
          return 0xC0A; /* OT_TRANSPOSE */
        else return 0; /* IN_INIT */
      // '%' alone. '{' right after it opens a block comment. Otherwise a line comment starts, with
      // c as its first character.
      case 0x405: /* IN_COMMENT1 */
        if( c == '{' )
        {
          commentbuffer = "";
          return 0x105; /* IN_COMMENT */
        } else
          if( c == '\n' || c == '\r' || c == '\f' )
            return 0;
          else
          {
            commentbuffer = "" + c; // eats c
            return 0x5; /* IN_COMMENT1 */
          }

      // After '.', "..", ".'", ".*", ".^", "./" and ".\" all continue as class 10.
      case 0xA0A: // OT_DOT
        if( c == '.' )
          return 0xB0A;
        else
          if( c == '\'' )
            return 0xC0A;
          else
            if( c == '*' || c == '^' || c == '/' || c == '\\' )
              return 0x20A;
            else
              return 0;

      // A third '.' completes "...".
      case 0xB0A: // OT_DOTDOT
        if( c == '.' )
          return 0x20A;
        else
          return 0;

    }
  }

  /**
   * Matched exactly and case-sensitively.
   */
  private static final String keywords[] =
  {
    "if", "else", "elseif", "end", "switch", "case", "otherwise", "for", "while", "break",
        "continue", "global", "return", "function" };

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
