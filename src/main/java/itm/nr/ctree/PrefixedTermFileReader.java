package itm.nr.ctree;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A term reader that can put one character in front of every term it returns.
 */
public class PrefixedTermFileReader extends TermFileReader
{
	private boolean prefixed;
	/**
	 * The field is static, so setPrefixChar changes the prefix for every reader, not just this
	 * one.
	 */
	private static char prefixChar = (char)1;
	/** terms returned since the start or the last rewind; lineNumber also counts skipped lines */
	private int termCount;

	PrefixedTermFileReader( )
	{ super( ); }
	public PrefixedTermFileReader( String fileName, boolean prefixed ) throws IOException 
	{
		this( );
		file = new RandomAccessFile( fileName, "r" );
		this.fileName = fileName;
		this.prefixed = prefixed;
	}
	
	public PrefixedTermFileReader( String fileName, boolean prefixed, boolean logErrors )
	throws IOException
	{
		this( );
		file = new RandomAccessFile( fileName, "r" );
		this.fileName = fileName;
		this.logErrors = logErrors;
		this.prefixed = prefixed;
	}
	
	public PrefixedTermFileReader( RandomAccessFile stream, boolean prefixed )
	{
		this( );
		file = stream;
		this.prefixed = prefixed;
	}
	public PrefixedTermFileReader( RandomAccessFile stream, boolean prefixed, boolean logErrors )
	{
		this( );
		file = stream;
		this.logErrors = logErrors;
		this.prefixed = prefixed;
	}

	/** sets the character put in front of the terms read afterwards */
	public void setPrefixChar( char ch )
	{ prefixChar = ch; }
	
	/**
	 * The prefix lengthens both terms, so from the second term on the shared prefix grows by one.
	 * For example, "ab" then "ac" share 1 character, and 2 once prefixed.
	 */
	public int getCommonPrefixLength( ) 
	{
		if ( prefixed && termCount > 1 ) return commonPrefixLength + 1;
		else return commonPrefixLength;
	}
	public boolean readNext( )
	{
		if ( super.readNext( ) )
		{
			termCount++;
			if ( prefixed ) term = prefixChar + term;
			return true;
		}
		return false;
	}
	public void rewind( ) throws IOException
	{
		super.rewind( );
		termCount = 0;
	}
}
