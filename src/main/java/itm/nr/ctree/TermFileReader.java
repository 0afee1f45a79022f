/*
 * Reads term lines from a RandomAccessFile, giving one accepted line per readNext call. A valid
 * line holds a non-empty term of at most 64 characters between its first and last double quote,
 * followed by two integers separated by whitespace. Its term must also sort strictly after the
 * last accepted one. Lines that fail any check are skipped, and logged when logErrors is set, and
 * reading moves on. For each accepted term the reader also records how many leading characters it
 * shares with the previous one, and rewind restarts both the file and that comparison.
 */
package itm.nr.ctree;

import itm.nr.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class TermFileReader
{
	protected	RandomAccessFile file;

	protected	boolean			logErrors	  = false;

	protected	String			className	  = this.getClass( ).getName( );

	/**
	 * Counts every line read, skipped ones included; rewind sets it back to 0.
	 */
	protected	int				lineNumber	 = 0;

	/** parsing data structures */

	private final int MAX_TOKEN_LENGTH = 64;

	/**
	 * The last accepted term, against which both the ordering check and the common prefix are
	 * measured; rejected lines never change it.
	 */
	private String lastTerm = "";

	private int lastTermLength = 0;

	protected	int				commonPrefixLength;
	
	protected	String			term;

	private     long			firstNumber, secondNumber;

	/** the file name */

	protected	String			fileName		= "";
	
	/**
	 * Leaves file null and fileName empty, so the calling constructor must assign file before
	 * readNext is used.
	 */
	TermFileReader( )  /** package access, used by {@link PrefixedTermFileReader} */
	{ super( ); }
	
	public TermFileReader( String fileName ) throws IOException
	{
		this( );
		file = new RandomAccessFile( fileName, "r" );
		this.fileName = fileName;
	}
	
	public TermFileReader( String fileName, boolean logErrors ) throws IOException
	{
		this( );
		file = new RandomAccessFile( fileName, "r" );
		this.fileName = fileName;
		this.logErrors = logErrors;
	}
	
	/**
	 * The stream constructors leave fileName as "" and start reading from the stream's current
	 * position.
	 */
	public TermFileReader( RandomAccessFile stream ) { file = stream; }
	
	public TermFileReader( RandomAccessFile stream, boolean logErrors )
	{
		file = stream;
		this.logErrors = logErrors;
	}
	
	public void setLogErrors( boolean logErrors ) { this.logErrors = logErrors; }

	/**
	 * Returns false at end of file or on any IOException; otherwise it loops past invalid lines
	 * until one is accepted.
	 */
	public boolean readNext( )
	{
		long localNumber1 = 0, localNumber2 = 0;

		while ( true )
		{
			String line;

			try
			{
				line = file.readLine( );
			}
			catch ( EOFException e ) { return false; }
			catch ( IOException e )  { return false; }
			
			/** return false when the end of file is reached */

			if ( line == null ) return false;

			lineNumber++;

			/** find the positions of the enclosing quote characters */

			int  quote2 = line.lastIndexOf( '"' ),
				 quote1 = line.indexOf( '"' );

			if ( quote2 == -1 )
			{
				/** quote2 not found */

				if ( logErrors ) Log.log( className, "\r\nERROR missing token in input line:\r\n" + line + "\r\nInput line ignored.\r\n", 1 );
				
				continue;
			}

			if ( quote2 == quote1 )
			{
				/** only quote1 found */

				if ( logErrors ) Log.log( className, "\r\nERROR missing token delimiter in input line:\r\n" + line + "\r\nInput line ignored.\r\n", 1 );
				
				continue;
			}

			if ( quote2 == quote1 + 1 )
			{
				/** adjacent quotes found */

				if ( logErrors ) Log.log( className, "\r\nERROR empty token in input line:\r\n" + line + "\r\nInput line ignored.\r\n", 1 );
				
				continue;
			}

			/** get the token, issue warning if it contains a quote */

			String token = line.substring( quote1 + 1, quote2 );

			// The token runs from the first quote to the last, so inner quotes stay in it; for
			// example, "ab"c" 1 2 gives ab"c.
			if ( logErrors && token.indexOf( '"' ) != -1 )
				Log.log( className, "\r\nWARNING input token contains quote(s)\r\n" + '\t' + token + "\r\n", 1 );
				
			int tokenLength = token.length( );

			if ( tokenLength > MAX_TOKEN_LENGTH )
			{
				if ( logErrors )
					Log.log( className, "\r\nWARNING token exceeds limit " + MAX_TOKEN_LENGTH + "\t\t(token ignored)" + "\r\n" + '\t' + token + "\r\n", 1 );
				
				continue;
			}

			/** require each token to be greater than the last one (catches duplicated and misordered lines) */

			if ( token.compareTo( lastTerm ) <= 0 )
			{
				if ( logErrors )
				{
					if ( token.equals( lastTerm ) )
						Log.log( className, "\r\nERROR duplicate term in input ... " + "\r\n\tFirst   " + lastTerm + "\r\n\tthen    " + token + "\t\t(token ignored)" + "\r\n", 1 );
					else
						Log.log( className, "\r\nERROR non-ordered input ... " + "\r\n\tFirst   " + lastTerm + "\r\n\tthen    " + token + "\t\t(token ignored)" + "\r\n", 1 );
				}
				
				continue;
			}

			/** process and save valid line */

			String remainderOfLine = line.substring( quote2 + 1 );

			// The numbers follow the closing quote, so "cat" 3 7 gives 3 and 7.
			StringTokenizer tokenizer = new StringTokenizer( remainderOfLine, " \t\n\r" );

			try
			{
				// Parsed as int and then widened to long, so a value outside the int range throws
				// NumberFormatException and the line is skipped.
				localNumber1 = Integer.parseInt( tokenizer.nextToken( ) );
				localNumber2 = Integer.parseInt( tokenizer.nextToken( ) );
			}
			catch ( NumberFormatException e )
			{
				if ( logErrors )
					Log.log( className, "\r\nERROR non-numeric characters present in numeric field(s) in input line:\r\n" + line + "\r\nInput line ignored.\r\n", 1 );
				
				continue;
			}
			catch ( NoSuchElementException e )
			{
				if ( logErrors )
					Log.log( className, "\r\nERROR missing field(s) in input line:\r\n" + line + "\r\nInput line ignored.\r\n", 1 );
				
				continue;
			}

			// Extra fields only draw a warning, and the line is still accepted.
			if ( logErrors && tokenizer.hasMoreTokens( ) )
				Log.log( className, "\r\nWARNING input line has more tokens than required:\r\n" + line + "\r\n", 1 );

			// Counts matching leading characters and stops at the previous term's length, so
			// lastTerm is never indexed past its end. For example, after "ca" the term "cat" gives
			// 2, and after "cart" it also gives 2.
			commonPrefixLength = 0;

			for ( int index=0 ; index < tokenLength ; index++ )
				if ( index != lastTermLength && token.charAt( index ) == lastTerm.charAt( index ) )
					commonPrefixLength++;
				else break;

			// These fields change only here, after every check has passed.
			lastTerm = token;
			lastTermLength = tokenLength;

			term = token;
			firstNumber = localNumber1;
			secondNumber = localNumber2;
			return true;
		}
	}
	
	/**
	 * Resets the file position and the ordering state, so the first term read afterwards passes
	 * the ordering check again. term, the numbers and commonPrefixLength keep their values until
	 * the next accepted line.
	 */
	public void rewind( ) throws IOException
	{
		file.seek( 0L );

		lineNumber = 0;

		lastTerm = "";
		
		lastTermLength = 0;
	}

	public void close( ) throws IOException { file.close( ); }

	public void print( )
	{
		System.out.println( new StringBuffer( ).append( "print(): " ).append( term ).append( ", " ).append( firstNumber ).append( ", " ).append( secondNumber ).toString( ) );
	}

	public String getTerm( ) { return term; }

	public long getFirstNumber( ) { return firstNumber; }
	
	public long getSecondNumber( ) { return secondNumber; }
	
	/**
	 * 
	 * @return the length of the prefix the current term shares with the previous one;
	 * an int suffices because each term is limited in length.
	 * 
	 */
	public int getCommonPrefixLength( ) { return commonPrefixLength; }

	public int getLineNumber( ) { return lineNumber; }

	public String getFileName( ) { return fileName;	}
}
