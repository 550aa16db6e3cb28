/*
 * Lexes C++ text with a character-driven state machine. read walks the inherited buffer from start
 * toward end and passes each character, with the state reached so far, to nextState. The token
 * ends when the new state's low byte no longer matches the class set by the token's first
 * character. When nextState rejects a character with 0, read relabels the finished token from its
 * collected text and feeds the same character again from state 0 as lookahead. It then steps start
 * back, so the next call begins with that character. tokenbuffer and commentbuffer are written by
 * nextState and read by read, which clears both before its loop.
 */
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
   * Letters of the identifier being read. nextState seeds it when a letter or underscore starts a
   * token and appends to it in IDENTIFIER; read tests it against keywords once the identifier
   * ends.
   */
  private String tokenbuffer;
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
    // apart. For example OPERATOR_DIVISION (0x70A) and OPERATOR_END (0x20A) both have low byte
    // 10, so they stay in one token.
    int newstate = 0;
    // Class of the token, fixed by its first accepted character. While it is 0 the loop keeps
    // going, so a character that nextState rejects even from state 0, such as '@' or '\r', is
    // swallowed into the token that follows.
    int oldstate = 0;

    // Set only when an operator token meets a character that does not extend it, so that character
    // starts a new token even if it opens another operator of the same class.
    boolean abort = false;

    // Nothing left to read: the caller gets WHITESPACE, and neither start nor state changes.
    if( start >= end ) return WHITESPACE;

    // Both buffers restart for each token, so the keyword and comment-key tests see only this
    // token's text.
    tokenbuffer = "";
    commentbuffer = "";

    do
    {
      // The end also ends the token, so classify it as below. Then force 1 and step start, so that
      // the start-- after the loop leaves start at end.
      if( start >= end )
      {
        if( oldstate == IDENTIFIER && isKeyword( tokenbuffer ) ) oldstate = KEYWORD;
        else if( ( oldstate == MID_COMMENT || oldstate == COMMENT ) && isCommentKey( commentbuffer.trim( ) ) ) oldstate = TODOREMARK;
        newstate = WHITESPACE;
        start++;
        break;
      }

      // Consume one character. The final start-- hands back whichever character ended the token.
      char c = buffer[start++];
      newstate = nextState(newstate, c);

      // c does not continue the current state, so the token ends here and is relabelled from its
      // collected text before c is fed again.
      if( newstate == 0 )
      {
        // For 'int x' the space rejects IDENTIFIER while tokenbuffer holds 'int', which is listed
        // in keywords, so the token is returned as KEYWORD.
        if( oldstate == IDENTIFIER )
        {
          if( isKeyword(tokenbuffer) ) oldstate = KEYWORD;
        }
        else if( oldstate == MID_COMMENT || oldstate == COMMENT )
        {
          // Trimming means blanks around the comment text do not affect the isCommentKey match.
          if( isCommentKey( commentbuffer.trim() ) )
          {
            oldstate = TODOREMARK;
          }
        }

        // Feed c again from state 0 to learn which token it starts; this lookahead becomes
        // newstate and is stored in state. If c is a letter or underscore, this call also resets
        // tokenbuffer to c.
        newstate = nextState(newstate, c);

        // For operators the class test alone could chain neighbouring operators, so an operator
        // token is cut at its first rejected character.
        if( (oldstate & 0xFF) == OPERATOR ) abort = true;
      }

      // The first character fixes oldstate. A state carrying OVERRIDE overrides it, so "//" turns
      // an operator token into a comment: OVERRIDE | COMMENT.
      if( (oldstate == 0) || ((newstate & OVERRIDE) != 0) )
      {
        // Drop the flag so the bare comment state is stored, and later comment states are compared
        // against it by low byte.
        newstate &= ~OVERRIDE;
        oldstate = newstate;
      }


    } while((!abort) && (((newstate ^ oldstate) & 0xFF) == 0 || newstate == WHITESPACE && oldstate != IDENTIFIER || oldstate == 0));

    // Step back over the character that ended the token so the next read starts with it.
    start--;

    // Kept in the inherited field. This read ignores it on entry and always begins from state 0.
    state = newstate;

    return oldstate;
  }


  /**
   * Transition function: returns the state after c, or 0 when c cannot extend state. State 0 and
   * every state without its own case go to default, which classifies c as the start of a new
   * token. As side effects it fills tokenbuffer and commentbuffer.
   */
  private final int nextState( int state, char c )
  {

    switch ( state )
    {

    /* 000000 */ default: if( c == '\"' ) return STRING;
    else if( c == '\'' ) return CHARACTER;
    else if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) || c == '_' )
{
// A new identifier restarts tokenbuffer with its first character. A digit cannot reach this
// branch, because digits start NUMBER instead.
tokenbuffer = "" + c;
return IDENTIFIER;
}
    else if( c >= '0' && c <= '9' ) return NUMBER;
    else if( c == '.' ) return OPERATOR_END;
    else if( c == '*' || c == '=' || c == '^' || c == '~' || c == '%' || c == '!' ) return ARITHMETIC_OPERATOR;
    else if( c == '&' ) return OPERATOR_AND;
    else if( c == '|' ) return OPERATOR_OR;
    else if( c == '-' ) return OPERATOR_MINUS;
    else if( c == '+' ) return OPERATOR_PLUS;
    else if( c == '/' ) return OPERATOR_DIVISION;
    else if( c == '?' || c == ':' ) return OPERATOR_END;
    else if( c == '(' || c == ')' || c == '[' || c == ']' || c == '{' || c == '}' ) return BRACKET;
    else if( c == '<' ) return OPERATOR_LEFT;
    else if( c == '>' ) return OPERATOR_RIGHT;
    else if( c == ';' || c == ',' ) return OPERATOR_END;
    else if( c == ' ' || c == '\n' || c == '\t' ) return WHITESPACE;
    else if( c == '#' ) return PREPROCESSOR;
    else return 0;
    
    // A sign after 'e' moves straight to NUMBER_EXPONENT2, which accepts no second sign. '1e+5f'
    // runs NUMBER, NUMBER_EXPONENT, NUMBER_EXPONENT2, NUMBER_EXPONENT2, NUMBER_ANNEX_FLOAT.
    case NUMBER_EXPONENT:
      if( c == '+' || c == '-' ) return NUMBER_EXPONENT2;
      // without a sign the exponent digits follow directly
    case NUMBER_EXPONENT2:
      if( c >= '0' && c <= '9' ) return NUMBER_EXPONENT2;
      else if( c == 'f' ) return NUMBER_ANNEX_FLOAT;
      else return 0;
    
    // Terminal states: the next character always returns 0, so the token ends right after a float
    // suffix, a closed block comment, a complete operator or a closing character quote.
    case NUMBER_ANNEX_FLOAT:
    case END_COMMENT2:
    case OPERATOR_END:
    case CHARACTER_END:
      return 0;
    
    // Only decimal digits, '.', an exponent or a suffix continue a number. '0x1F' yields the
    // number '0', and 'x1F' is then read as an identifier.
    case NUMBER:
      if( c >= '0' && c <= '9' ) return state;
      else if( c == '.' ) return NUMBER_DOT;
      else if( c == 'E' || c == 'e' ) return NUMBER_EXPONENT;
      else if( c == 'U' || c == 'L' ) return NUMBER_ANNEX_INT;
      else if( c == 'f' ) return NUMBER_ANNEX_FLOAT;
      else return 0;
    
    // Blanks after '#' stay in the directive, then letters name it. In '# include <a>' the state
    // reaches PREPROCESSOR2 at 'i' and leaves it at the following space, so '<a>' is lexed as
    // ordinary tokens.
    case PREPROCESSOR:
      if( c == ' ' || c == '\t' ) return state;
      else if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) ) return PREPROCESSOR2;
      else return 0;
    
    // Digits after the point. A second '.' is rejected, so in '1.2.3' the number stops after
    // '1.2'.
    case NUMBER_DOT:
      if( c >= '0' && c <= '9' ) return state;
      else if( c == 'E' || c == 'e' ) return NUMBER_EXPONENT;
      else if( c == 'f' ) return NUMBER_ANNEX_FLOAT;
      else return 0;
    
    // Reached from '*', '=', '^', '~', '%', '!' and from '<<' or '>>'. One trailing '=' completes
    // it, so '<<=' runs OPERATOR_LEFT, ARITHMETIC_OPERATOR, OPERATOR_END.
    case ARITHMETIC_OPERATOR:
      if( c == '=' ) return OPERATOR_END;
      else return 0;
    
    case OPERATOR_LEFT:
      if( c == '<' ) return ARITHMETIC_OPERATOR;
      else if( c == '=' ) return OPERATOR_END;
      else return 0;
    
    case OPERATOR_RIGHT:
      if( c == '>' ) return ARITHMETIC_OPERATOR;
      else if( c == '=' ) return OPERATOR_END;
      else return 0;

    case IDENTIFIER:
      if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) || ( c >= '0' && c <= '9' ) || c == '_' )
{
tokenbuffer = tokenbuffer + c;
return state;
}
      else return 0;
    
    // After 'U' or 'L' only further 'L's are accepted: '10UL' is complete, while in '10LU' the 'U'
    // is rejected.
    case NUMBER_ANNEX_INT:
      if( c == 'L' ) return NUMBER_ANNEX_INT;
      else return 0;
    
    // The character after a backslash is taken as escaped, so '\"' does not close the string. An
    // octal digit instead begins an octal escape.
    case STRING_ESCAPE:
      if( c >= '0' && c <= '7' ) return STRING_OCTAL2;
      else return STRING;
    
    case CHARACTER_ESCAPE:
      if( c >= '0' && c <= '7' ) return CHARACTER_OCTAL2;
      else return CHARACTER;
    
    // Counts octal digits: the first three after the backslash keep escape states, and a fourth is
    // plain string text. A quote here still closes the string.
    case STRING_OCTAL2:
      if( c >= '0' && c <= '7' ) return STRING_OCTAL3;
      else if( c == '\"' ) return STRING_END;
      else return STRING;
    
    case STRING_OCTAL3:
      if( c >= '0' && c <= '7' ) return STRING;
      else if( c == '\"' ) return STRING_END;
      else return STRING;
    
    case CHARACTER_OCTAL2:
      if( c >= '0' && c <= '7' ) return CHARACTER_OCTAL3;
      else if( c == '\'' ) return CHARACTER_END;
      else return CHARACTER;
    
    case CHARACTER_OCTAL3:
      if( c >= '0' && c <= '7' ) return CHARACTER;
      else if( c == '\'' ) return CHARACTER_END;
      else return CHARACTER;
    
    case PREPROCESSOR2:
      if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) ) return PREPROCESSOR2;
      else return 0;

    // Newlines are not tested, so a string without a closing quote runs on until one appears or
    // the buffer ends.
    case STRING:
      if( c == '\\' ) return STRING_ESCAPE;
      else if( c == '\"' ) return STRING_END;
      else return state;
    
    case CHARACTER:
      if( c == '\\' ) return CHARACTER_ESCAPE;
      else if( c == '\'' ) return CHARACTER_END;
      else return state;
    
    // Comment starts carry OVERRIDE so read relabels the token from operator to comment.
    // OVERRIDE | COMMENT is a line comment and OVERRIDE | MID_COMMENT a block comment.
    case OPERATOR_DIVISION:
      if( c == '/' )
      {
commentbuffer = "" ;

return OVERRIDE | COMMENT;
}
      else if( c == '*' )
{
commentbuffer = "" ;

return OVERRIDE | MID_COMMENT;
}
      else if( c == '=' ) return OPERATOR_END;
      else return 0;
    
    case OPERATOR_AND:
      if( c == '&' ) return OPERATOR_END;
      else if( c == '=' ) return OPERATOR_END;
      else return 0; 
    
    case OPERATOR_OR:
      if( c == '|' ) return OPERATOR_END;
      else if( c == '=' ) return OPERATOR_END;
      else return 0; 
    
    // '->', '-=' and '--' complete at once. A lone '-' ends at the next character.
    case OPERATOR_MINUS:
    if( c == '>' ) return OPERATOR_END;
    else if( c == '=' ) return OPERATOR_END;
    else if( c == '-' ) return OPERATOR_END;
    else return 0; 

    case OPERATOR_PLUS:
    if( c == '=' ) return OPERATOR_END;
    else if( c == '+' ) return OPERATOR_END;
    else return 0; 

    // Block body: every character except '*' is stored, newlines included, so a block comment
    // stays one token across lines.
    case MID_COMMENT:
      if( c == '*' ) return END_COMMENT;
      else
{
commentbuffer = commentbuffer + c;

return state;
}
    
    // The newline is not stored. It is rejected with 0 and re-fed from state 0 as WHITESPACE.
    case COMMENT:
      if( c == '\n' ) return 0;
      commentbuffer = commentbuffer + c;
      return state;
    
    // An 'L' after the closing quote stays in the string token, any number of times; any other
    // character ends it.
    case STRING_END:
      if( c == 'L' ) return STRING_END;
      else return 0;

    // END_COMMENT follows a '*'. '/' closes the comment, another '*' keeps waiting, and anything else
    // goes back to the body.
    case END_COMMENT:
      if( c == '/' ) return END_COMMENT2;
      else if( c == '*' ) return END_COMMENT;
      else
{
// The '*' that led into END_COMMENT was never appended, so commentbuffer holds the body without
// its asterisks.
commentbuffer = commentbuffer + c;

return MID_COMMENT;
}
    }
  }

  /**
   * Consulted only when an identifier ends. Entries must match exactly, case included.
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
   * Linear scan with equals; returns false for any token not listed.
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
