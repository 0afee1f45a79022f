package itm.nr.util;

/**
 *	Exception raised when a read fails.
 *
 *	@see			java.lang.Exception
 */
public class ReadException 
	extends Exception
{
	/**
	 *	Zero-argument constructor
	 */
	public ReadException()
	{
		// No message, so getMessage() returns null.
		super();
	}
	// end of ReadException()

	/**
	 *	Constructor 
	 */
	public ReadException(String message)
	{
		super(message);
	}
	// end of ReadException(String)

} // class ReadException
