/*
 * Tokenizes Matlab source with the same read and nextState scheme, adapted to Matlab quotes and
 * comments. A quote right after an identifier, a number, a closing bracket or a dot is a transpose
 * rather than a literal. When read stops with that quote unread, it records OPERATOR_TRANSPOSE in
 * state and resumes from it on the next call; no other state is carried between calls. Comments
 * start at '%', with '%{' opening a block closed by '%}'. Operators are not cut at rejection here,
 * so neighbouring characters that map to the same operator state stay in one token.
 */
package galdeNor.editor.scanner;

import galdeNor.editor.Scanner;
import galdeNor.editor.TokenTypes;

/**
 * Scanner class to lex Matlab
 */
public class MatlabScanner extends Scanner implements TokenTypes
{

  /**
   * Identifier text for the keyword test. Only the letter branch of default and the IDENTIFIER
   * case write it.
   */
  private String tokenbuffer;

  /**
   * Comment text for isCommentKey. It is cleared on '%' and again on '%{', and for a line comment
   * it is restarted with the first character after '%'.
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

    boolean abort = false;

    // An empty range returns before the transpose resume below, so a pending OPERATOR_TRANSPOSE in
    // state survives for the next call.
    if( start >= end )
    {
      return WHITESPACE;
    }

    // After ')' or a name, read unreads the quote and stops in OPERATOR_TRANSPOSE. Starting from 0
    // would open a char literal instead.
    if( state == OPERATOR_TRANSPOSE )
    { // resume the transpose state left by the previous token
      newstate = state;
    }

    // Cleared after the resume check; a resumed transpose uses neither buffer.
    tokenbuffer = "";
    commentbuffer = "";

    do
    {
      if( start >= end )
      {
        if( oldstate == IDENTIFIER && isKeyword( tokenbuffer ) ) oldstate = KEYWORD;
        else if( ( oldstate == MID_COMMENT || oldstate == COMMENT || oldstate == START_COMMENT )
                 && isCommentKey( commentbuffer.trim( ) ) ) oldstate = TODOREMARK;
        newstate = WHITESPACE;
        start++;
        break;
      }

      // Consume c. The final start-- returns the character that ended the token, which may be the
      // quote of a transpose.
      final char c = buffer[start++];
      newstate = nextState( newstate, c );

      // No operator cut here. In '+-' the '-' is rejected by OPERATOR_END, re-fed as OPERATOR_END,
      // and the equal class keeps both characters in one token.
      if( newstate == 0 )
      {
        // 'end;' ends IDENTIFIER at ';' with tokenbuffer 'end', which is listed, giving KEYWORD.
        if( oldstate == IDENTIFIER )
        {
          if( isKeyword( tokenbuffer ) )
          {
            oldstate = KEYWORD;
          }

        } else if( oldstate == MID_COMMENT || oldstate == COMMENT || oldstate == START_COMMENT )
        {
          // For a '%' comment oldstate stays START_COMMENT. Later comment states share low byte 5
          // and carry no OVERRIDE.
          if( isCommentKey( commentbuffer.trim( ) ) )
          {
            oldstate = TODOREMARK;
          }
          abort = true; // a comment always ends the token
        }

        // Re-feed c from state 0. In a='x' the quote is rejected by ARITHMETIC_OPERATOR and
        // arrives here, where, with state 0, it opens CHARACTER rather than a transpose.
        newstate = nextState( newstate, c );
      }

      // No state here carries OVERRIDE, so only the first character sets oldstate.
      if( ( oldstate == 0 ) || ( ( newstate & OVERRIDE ) != 0 ) )
      {
        newstate &= ~OVERRIDE;
        oldstate = newstate;
      }

    } while( ( !abort ) && ( ( ( ( newstate ^ oldstate ) & 0xFF ) == 0 ) || newstate == WHITESPACE
                                                                            && oldstate != IDENTIFIER || oldstate == 0 ) );

    // Give back the character that ended the token; after a transpose is detected, that character
    // is the quote.
    start--;

    // read consults this on its next call only when it equals OPERATOR_TRANSPOSE.
    state = newstate;
    return oldstate;
  }

  /**
   * Returns the next state, or 0 when c cannot extend state. States without a case, including 0,
   * BRACKET_START, BRACKET_END and WHITESPACE, fall into default. That is why the BRACKET_END test
   * there can see a closing bracket's state.
   */
  private final int nextState( final int state, final char c )
  {
    switch( state )
    {
    
    
    default:
    
    // A quote after a closing brace is a transpose, e.g. x(1)'. State BRACKET_END only reaches
    // default during the same scan.
    if( c == '\"' )
    {
      return STRING;
    } else
      if( c == '\'' && state == BRACKET_END )
      {
        return OPERATOR_TRANSPOSE;
      } else
      if( c == '\'' )
      {
        return CHARACTER;
      } else
        if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) )
        {
          tokenbuffer = "" + c;
          return IDENTIFIER;
        } else
          if( c >= '0' && c <= '9' )
          {
            return NUMBER;
          } else
            if( c == '.' )
            {
              // '.' waits for a second character, which may make '.*', '..' or the transpose ".'".
              return OPERATOR_DOT;
            } else
              if( c == '=' || c == '~' )
              {
                // '=' and '~' may take one '=' to form '==' or '~='; otherwise they stand alone.
                return ARITHMETIC_OPERATOR;
              } else
              if( c == '<' )
              {
                return OPERATOR_LEFT;
              } else
              if( c == '>' )
              {
                return OPERATOR_RIGHT;
              } else

                if( c == '&' )
                {
                  return OPERATOR_END;
                } else
                  if( c == '|' )
                  {
                    return OPERATOR_END;
                  } else
                    if( c == '-' )
                    {
                      return OPERATOR_END;
                    } else

                      if( c == '+' )
                      {
                        return OPERATOR_END;
                      } else
                        if( c == '/' )
                        {
                          return OPERATOR_END;
                        } else
                          if( c == '*' || c == '^' )
                          {
                            return OPERATOR_END;
                          } else
                            if( c == ':' )
                            {
                              return OPERATOR_END;
                            } else

                              if( c == '(' || c == '[' || c == '{' )
                              {
                                return BRACKET_START;
                              } else
                                if( c == ')' || c == ']' || c == '}' )
                                {
                                  // Opening and closing brackets get separate states, so only a
                                  // closing bracket makes a following quote a transpose.
                                  return BRACKET_END;
                                } else
                                  if( c == ';' || c == ',' || c == ':' )
                                  {
                                    return OPERATOR_END;
                                  } else
                                    if( c == ' ' || c == '\n' || c == '\t' )
                                    {
                                      return WHITESPACE;
                                    } else
                                      if( c == '%' )
                                      {
                                        // '%' opens a comment with an empty buffer; the next
                                        // character decides between a line comment and a '%{'
                                        // block.
                                        commentbuffer = "";
                                        return START_COMMENT;
                                      } else
                                        return 0; /* IN_INIT */
      // A complete operator accepts nothing more.
      case OPERATOR_END:
        return 0; /* IN_INIT */
      // Entered on resume with the unread quote, which this case accepts. Further quotes also
      // stay, so in x'' both quotes belong to the transpose.
      case OPERATOR_TRANSPOSE:
        if( c == '\'' )
        {
          return state;
        } else
          return 0; /* IN_INIT */
      case IDENTIFIER:
        if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) || ( c >= '0' && c <= '9' )
            || c == '_' )
        {
          tokenbuffer = tokenbuffer + c;
          return state;
        } else
          if( c == '\'' )
          {
            // In x' the quote yields OPERATOR_TRANSPOSE rather than 0, which skips the keyword
            // test on rejection; read ends the identifier there and resumes from this state on its
            // next call.
            return OPERATOR_TRANSPOSE;
          } else return 0; /* IN_INIT */
      // Double-quoted strings have no escape states, so the next '"' closes them.
      case STRING:
        if( c == '\"' )
        {
          return STRING_END;
        } else return state;
      case CHARACTER:
        if( c == '\'' )
        {
          return CHARACTER_END;
        } else return state;
      case STRING_END:
      case CHARACTER_END:
        return 0; /* IN_INIT */
      // Block body: every character except '%' is stored, newlines included.
      case MID_COMMENT:
        if( c == '%' )
          return END_COMMENT;
        else
        {
          commentbuffer = commentbuffer + c;
          return MID_COMMENT;
        }
      // '%}' closes the block. A '%' followed by anything else is not stored, but that following
      // character is, and the body resumes.
      case END_COMMENT:
        if( c == '}' )
          return END_COMMENT2;
        else
        {
          commentbuffer = commentbuffer + c;
          return MID_COMMENT;
        }
      case END_COMMENT2:
        return 0; /* IN_INIT */
      // Line comments end at '\n', '\r' or '\f', which are not stored.
      case COMMENT:
        if( c != '\n' && c != '\r' && c != '\f' )
        {
          commentbuffer = commentbuffer + c;
          return state;
        } else
          return 0; /* IN_INIT */
      // Digits, then a fraction, an exponent, an imaginary suffix or a transpose quote. '3.5e-2i'
      // runs NUMBER, NUMBER_DOT, NUMBER_EXPONENT, NUMBER_EXPONENT2, NUMBER_EXPONENT2, NUMBER_END.
      case NUMBER:
        if( c >= '0' && c <= '9' )
        {
          return state;
        }
        if( c == '.' )
        {
          return NUMBER_DOT;
        }
        // 'd' and 'D' also mark an exponent, so 1d3 stays one number.
        if( c == 'E' || c == 'e' || c == 'd' || c == 'D' )
        {
          return NUMBER_EXPONENT;
        }
        // A trailing i or j marks an imaginary literal; after it only a transpose quote is
        // accepted.
        if( c == 'i' || c == 'j' )
          return NUMBER_END;
        if( c == '\'' )
          return OPERATOR_TRANSPOSE;
        else return 0; /* IN_INIT */
      // Only one sign is accepted: NUMBER_EXPONENT2 takes digits, 'i', 'j' or a quote, so in
      // '1e+-5' the '-' is rejected.
      case NUMBER_EXPONENT:
        if( c == '+' || c == '-' )
        {
          return NUMBER_EXPONENT2;
        }
        // without a sign the exponent digits follow directly
      case NUMBER_EXPONENT2:
        if( c >= '0' && c <= '9' )
        {
          return NUMBER_EXPONENT2;
        }
        if( c == 'i' || c == 'j' )
          return NUMBER_END;
        if( c == '\'' )
          return OPERATOR_TRANSPOSE;
        else return 0; /* IN_INIT */
      case NUMBER_DOT:
        if( c >= '0' && c <= '9' )
        {
          return state;
        }
        if( c == 'E' || c == 'e' || c == 'd' || c == 'D' )
        {
          return NUMBER_EXPONENT;
        }
        if( c == 'i' || c == 'j' )
          return NUMBER_END;
        if( c == '\'' )
          return OPERATOR_TRANSPOSE;
        else return 0; /* IN_INIT */
      case ARITHMETIC_OPERATOR:
        if( c == '=' )
        {
          return OPERATOR_END;
        } else return 0; /* IN_INIT */
      case OPERATOR_LEFT:
        if( c == '=' )
        {
          return OPERATOR_END;
        } else return 0; /* IN_INIT */
      case OPERATOR_RIGHT:
        if( c == '=' )
        {
          return OPERATOR_END;
        } else return 0; /* IN_INIT */
      // Only a transpose may follow an imaginary suffix, as in 2i'.
      case NUMBER_END:
        if( c == '\'' )
          return OPERATOR_TRANSPOSE;
        else return 0; /* IN_INIT */
      // '{' right after '%' opens a block. A line break ends an empty line comment at once, and
      // any other character becomes the first stored character of a line comment.
      case START_COMMENT:
        if( c == '{' )
        {
          commentbuffer = "";
          return MID_COMMENT;
        } else
          if( c == '\n' || c == '\r' || c == '\f' )
            return 0;
          else
          {
            commentbuffer = "" + c; // eats c
            return COMMENT;
          }

      // '.*', './', '.^' and '.\' are completed in one step, ".'" is a transpose, and '..'
      // continues toward '...'.
      case OPERATOR_DOT:
        if( c == '.' )
          return OPERATOR_DOT2;
        else
          if( c == '\'' )
            return OPERATOR_TRANSPOSE;
          else
            if( c == '*' || c == '^' || c == '/' || c == '\\' )
              return OPERATOR_END;
            else
              return 0;

      // Two dots so far; only a third completes '...', and any other character is rejected.
      case OPERATOR_DOT2:
        if( c == '.' )
          return OPERATOR_END;
        else
          return 0;

    }
  }

  /**
   * Checked when an identifier ends; words such as 'end' and 'function' become KEYWORD.
   */
  private static final String keywords[] =
  {
    "if", "else", "elseif", "end", "switch", "case", "otherwise", "for", "while", "break",
        "continue", "global", "return", "function" };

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
