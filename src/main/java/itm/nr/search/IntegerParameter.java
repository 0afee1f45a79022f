package itm.nr.search;

/**
 * This class extends the $271 class
 * for integer types.
 */
public class IntegerParameter
	extends $271
{
	/**
	 * The class' constructor. The value is initialized to 0.
	 */
	public IntegerParameter()
	{
		this(0);
	}

	/**
	 * The class' constructor.
	 * @param data value to initialize the parameter to.
	 */
	public IntegerParameter(int data)
	{
		// The value is set before the type code, and 2 marks the integer type.
		setValue(data);
		// integer data type
		global_DatType = 2;
	}

	/**
	 * setValue sets the current value.
	 * @param data value to set the parameter to.
	 */
	public void setValue(int data)
	{
		// Every call replaces the stored object with a new Integer.
		global_Value = new Integer(data);
	}
}
