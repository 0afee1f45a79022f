/*
 * Splits a command string into tokens separated by whitespace, where a double-quoted run becomes
 * one token without its quotes. One static cursor walks the string for every helper, and an index
 * running past the end stops parsing.
 */
package itm.nr.util;

import java.util.Vector;

public class Tokenizer 
{
	/**
	 * Shared by all callers and reset at the start of each parseTokens call, so the calls take turns.
	 */
	static int position;

	public static synchronized Vector parseTokens( String commandString )
	  {
		  Vector tokens = new Vector();
		  position = 0;
		  while ( true ) {
			  try {
				  skipSpaces( commandString );
				  String token;
				  if ( commandString.charAt( position ) == '"' ) {
					  position++;
					  token = readQuoted( commandString );
				  } else {
					  token = readWord( commandString );
				  }
				  // Steps past the closing quote or the space that ended the word; for example, a
				  // "b c" gives the tokens a and b c.
				  position++;	//	read off the ending quote or whatever
				  tokens.addElement( token );
			  }
			  catch ( IndexOutOfBoundsException e ) {
				  // Reaching the end, whether in skipSpaces or at charAt, returns the tokens
				  // gathered so far, so trailing spaces add no empty token.
				  return tokens;
			  }
		  }
	  }


	private static void skipSpaces( String commandString ) {
		while ( Character.isSpace( commandString.charAt( position ) ) ) {
			position++;
		}
	 }
	 

	private static String readQuoted( String commandString ) {
		int start = position;
		try {
			while ( commandString.charAt( position ) != '"' ) {
				position++;
			}
		}
		catch ( IndexOutOfBoundsException e ) {
		}
		// With no closing quote, the rest of the string becomes the token.
		return commandString.substring( start, position );
	}


	private static String readWord( String commandString ) {
		int start = position;
		try {
			while ( !Character.isSpace( commandString.charAt( position ) ) ) {
			position++;
			}
		}
		catch ( IndexOutOfBoundsException e ) {
		}
		return commandString.substring( start, position );
	}

}
