/*
 * Builds an expiry record from a date given as three command-line words plus a file name. It picks
 * a random offset r and encodes date + r, r and date + 2r with DateCodec.encode. It writes the
 * three strings back to back into the named file, then writes the same strings into a generated
 * ExpireDate.java source. ExpireFileCheckA and ExpireOneCheck split and test that layout.
 */
package itm.nr.expire;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Writes the encoded expiry values to the given date file and
 * to a generated ExpireDate.java source.
 */

public class ExpireUtil
    {
    public static void generate(String args[])
	{
	long longDate = 0;
	long rand1 = 0;
	long diff12 = 0;
	long diff13 = 0;
	long tDate = 0;
	String a = null;
	String b = null;
	String c = null;
	java.io.PrintStream out = null;

	String timeZone = null;
	RandomAccessFile ran = null;

	// Only the first four arguments are used: args[0] to args[2] form the date and args[3] names
	// the output file. Fewer than four prints usage and exits with status -1.
	if (args.length < 4)
	    {
	    printUsage();
	    System.exit(-1);
	    }
	try
	    {
	    // Date.parse returns epoch milliseconds. For example, the arguments 17, Oct and 1997 are
	    // joined into "17 Oct 1997". Text it cannot parse throws IllegalArgumentException, which
	    // prints usage and exits.
	    longDate = Date.parse(args[0] + " "
	 		      + args[1] + " "
			      + args[2]);
	    }
	catch (IllegalArgumentException iae)
	    {
	    printUsage();
	    System.out.println(iae);
	    System.exit(-1);
	    }
	try
	    {
	    // random offset between 1 and 1783793664
	    double random = Math.random() * 1783793664.0;
	    random = Math.floor(random);
	    // Example: Math.random() of 0.25 gives 445948416.0, floor keeps it, and r becomes
	    // 445948417, so r is never zero.
	    long rand = (long) (random + 1.0);
	    ran = new RandomAccessFile(args[3], "rw");
	    long p = ran.getFilePointer();

	    a = Long.toString(longDate + rand);
	    b = Long.toString(rand);
	    c = Long.toString(longDate + 2 * rand);

	    a = DateCodec.encode(a);
	    b = DateCodec.encode(b);
	    c = DateCodec.encode(c);
	    
	    // "rw" writes from offset 0 without shortening an existing file, so older bytes past the
	    // three fields stay. Readers take only the first three fields, split by length.
	    ran.writeBytes(a);
	    ran.writeBytes(b);
	    ran.writeBytes(c);
	    ran.close();
	    }
	 catch (IOException ioe)
	     {
	     System.out.println(ioe);
	     }

	try
	    {
	    out = new java.io.PrintStream(new FileOutputStream("ExpireDate.java"));
	    out.println("package itm.nr.expire;");
	    out.println();
	    out.println("public class ExpireDate");
	    out.println("{");
	    // The generated class repeats the three encoded strings and the file name as string
	    // literals.
	    out.println("\t" + "protected static String x_ =" + "\"" + a + "\"" + ";");
	    out.println("\t" + "protected static String y_ =" + "\"" + b + "\"" + ";");
	    out.println("\t" + "protected static String z_ =" + "\"" + c + "\"" + ";");
	    out.println("\t" + "protected static final String filename_ = " + "\""
		+ args[3] + "\"" + ";");
	    out.println("}");
	    }
	catch(IOException ioe)
	    {
	    System.out.println(ioe);
	    }

	if (out != null)
	    out.close();
	}

    public static void printUsage()
	{
	System.err.println("From " + getClassName() + " main()");
	System.err.println("Four command line arguments must be specified.");
	System.err.println("usage: java itm.nr.expire.Util expiry_date arbitrary_filename");
	System.err.println("expiry_date: in the form of <17 Oct 1997>");
	System.err.println("arbitrary_filename: any misleading string");
	}
    
    public static String getClassName()
	{
	return "itm.nr.expire.Util";
	}
} /* end ExpireUtil */
