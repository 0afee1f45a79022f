/*
 * Holds a search result's name, location and count for subclasses, which supply prepare, writeTo
 * and read; parseLocation and parseCount fill fields from a text line by taking its second
 * whitespace-separated token.
 */
package itm.nr.search;

import itm.nr.util.$251;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

/**
 * Base class for a named search result with a location and a count.
 */
public abstract class ResultBase implements $251
{
	protected String         name = "";
	protected String         location = "";
	protected int            count;
	protected boolean        countKnown = false;
	
	public ResultBase() {}

	public ResultBase(String n, String l)
	{
		name = n;
		location = l;
	}

	/**
	 * Reads nothing from the stream, so name and location stay empty and count stays zero.
	 */
	public ResultBase(DataInput in) throws IOException
	{
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public void addCount(int c)
	{
		this.count += c;
	}

	public int getCount()
	{
		return count;
	}

	public String getName()
	{
		return name;
	}

	public String getLocation()
	{
		return location;
	}

	protected abstract void prepare();

	protected abstract void writeTo(PrintStream out);

	protected abstract void read( $237 session, $260 in ) 
	  throws IOException;

	protected void parseLocation(String line)
	{
		StringTokenizer t = new StringTokenizer(line);
		t.nextToken();
		location = t.nextToken();
	}

	protected void parseCount(String line)
	{
		StringTokenizer t = new StringTokenizer(line);
		t.nextToken();
		// For example, "count 42" sets count to 42 and marks it known; a missing or non-numeric
		// second token throws.
		this.count = Integer.parseInt(t.nextToken());
		this.countKnown = true;
	}

}
