package itm.nr.util;

/**
 *	UtilException
 *
 *	This is the class for general utility-related exceptions.
 *
 *	@see			java.lang.Exception
 *
 */
public class UtilException 
	extends Exception
{

	/**
	 *	Zero-argument constructor
	 */
	public UtilException()
	{
		// No message, so getMessage() returns null.
		super();
	}

	/**
	 *	Constructor 
	 */
	public UtilException(String message)
	{
		super(message);
	}

}
