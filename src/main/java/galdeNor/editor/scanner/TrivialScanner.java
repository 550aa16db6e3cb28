/*
 * Splits text without language rules: each read call consumes one run of whitespace, one word, one
 * number or a single other character starting at buffer[start], advances start past it and returns
 * its type.
 */
package galdeNor.editor.scanner;

import galdeNor.editor.Scanner;
import galdeNor.editor.TokenTypes;

/**
 * Scanner class that splits text into whitespace, words, numbers and single symbols.
 *
 */
public class TrivialScanner extends Scanner
{


  /**
   * Reads the next token.
   */
  @Override
  protected int read( )
  {
    // buffer[start] is read before any bounds test, so read must only be called while start < end.
    char c = buffer[start];
    int type;
    if(Character.isWhitespace(c)){
      type = TokenTypes.WHITESPACE;
      while(++start < end && Character.isWhitespace(buffer[start]))
        ;
    }
    else if(Character.isLetter(c)){
      // After the first letter, letters, digits, '-', a single quote and '_' continue the word, so
      // "don't-stop_2" is one WORD.
      type = TokenTypes.WORD;
      do{
        if(++start >= end)
          break;
        c = buffer[start];
      }while(Character.isLetter(c) || Character.isDigit(c) ||
          c == '-' || c == '\'' || c == '_');
    }
    else if(Character.isDigit(c)){
      // Any run of digits and dots continues the number, so '3.14.15' is one NUMBER.
      type = TokenTypes.NUMBER;
      do{
          if(++start >= end)
            break;
          c = buffer[start];
      }while(Character.isDigit(c) || c == '.');
    }
    else if(c>=0x21 && c<=0x7E){
      // Printable ASCII other than letters and digits; each such symbol is a token of its own.
      type = TokenTypes.PUNCTUATION;
      start++;
    }
    else
    {
      type = TokenTypes.UNRECOGNIZED;
      start++;
    }
    return type;
  }
}
