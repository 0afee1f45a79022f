/*
 * Handles a request with a field name, field info and field type, checks the type with isValidType
 * and hands the three values to writeEntry. A missing argument and a rejected type both give "1
 * Syntax Error"; an IOException from writeEntry gives status 53.
 */
package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

//----------------------------------------------------------------------
// Class:	SetUserField
// Description:	sets a user defined field's name
//----------------------------------------------------------------------

class SetUserField extends EntriesCommands implements Command {
    public SetUserField(PrintStream p)
    {
        super(p, 0);
    }

    public void execute(NrcpRequest r)
    {
	super.request = r;
	Vector v = request.getArgs();
	String fieldName, fieldInfo, fieldType;

	try
	{
	    fieldName = (String) v.elementAt(0);
	    fieldInfo = (String) v.elementAt(1);
	    fieldType = (String) v.elementAt(2);
	}
	catch(ArrayIndexOutOfBoundsException e)
	{
	    sendStatus("1 Syntax Error");
	    return;
	}

	if(!isValidType(fieldType))
	{
	    sendStatus("1 Syntax Error");
	    return;
	}

	try
	{
	    // Runs only after all three arguments are present and the type passed isValidType.
	    writeEntry(fieldName, fieldInfo, fieldType);
	}
	catch(IOException e)
	{
	    sendStatus("53 Unable to set user-defined field");
	    return;
	}
	sendStatus("0 OK");
    }
}
