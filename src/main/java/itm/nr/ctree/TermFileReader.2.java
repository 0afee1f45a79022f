/*
 * Reads a text file line by line, where each line should hold a double-quoted term followed by two
 * whitespace-separated integers. It yields only lines whose term is well formed and sorts strictly
 * after the last accepted one. A caller loops on nextEntry until it returns false, reading each
 * accepted entry through the getters between calls. The last accepted term carries over between
 * calls, both for the ordering check and to count how many leading characters each new term shares
 * with it. rewind resets that state for a fresh pass.
 */
package itm.nr.ctree;

import itm.nr.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * the ctree client supplies a hierarchically ordered
 * list of terms in alphabetical order. Each term-entry
 * must have two numerical values associated with it;
 * these must be integer numerals. Each term-entry is
 * encoded as a line in the input file, with the
 * double-quote character enclosing the term, the
 * numerals separated from the last quote and from each
 * other by white space. Each term must be unique.
 */

public class TermFileReader {

    /* constructors and initialisation */

    protected RandomAccessFile file;
    protected boolean verbose = false;
    protected String logTag = getClass().getName ();
    /**
     * Counts every line read since construction or the last rewind, rejected lines included.
     */
    protected int lineCount = 0;
    /**
     * Terms longer than this are skipped, so a 64-character term passes and a 65-character term
     * does not.
     */
    private final int MAX_TOKEN_LENGTH = 64;
    /**
     * The last accepted term and its length; rejected lines never change them.
     */
    private String previousTerm = "";
    private int previousTermLength = 0;
    
    protected int commonPrefixLength;
    protected String term;
    /**
     * Held as long but filled through Integer.parseInt, so only int-range values are ever
     * accepted.
     */
    private long value1;
    private long value2;
    protected String fileName = "";

    TermFileReader () {
    }

    public TermFileReader (final String fileName) 
      throws IOException {

        this ();
        file = new RandomAccessFile (fileName, "r");
        this.fileName = fileName;
    }

    public TermFileReader (final String fileName, final boolean verbose) 
      throws IOException {

        this ();
        file = new RandomAccessFile (fileName, "r");
        this.fileName = fileName;
        this.verbose = verbose;
    }

    /**
     * Uses a file the caller has already opened, and fileName is not set here; close() will close
     * this same file.
     */
    public TermFileReader (RandomAccessFile file) {

        this ();
        this.file = file;
    }

    public TermFileReader (RandomAccessFile file, boolean verbose) {

        this ();
        this.file = file;
        this.verbose = verbose;
    }

    /* facility methods */

    public void setVerbose (boolean verbose) {

        this.verbose = verbose;
        return;
    }

    
    /**
     * Advances to the next valid line and returns true with term, values and prefix length
     * updated. It returns false at end of file or on any read error, without telling the two
     * apart.
     */
    public boolean nextEntry () {

        String instruction;
        int i;
        int j;
        int k;
        long v1;
        long v2;

        // Each invalid line is skipped by continuing this loop, and it is logged only when verbose
        // is set.
        while (true) {

            try {
    	        instruction = file.readLine ();
            }
            catch (EOFException e) {
                return false;
            }
            catch (IOException e) {
                return false;
            }
            if (instruction == null) return false;

            ++lineCount;

            // The term spans from the first to the last quote, so quotes inside it are kept and
            // only warned about. k == -1 means no quote, k == j means a single quote, and k == j+1
            // means an empty term.
            k = instruction.lastIndexOf ('"');
            j = instruction.indexOf ('"');

            if (k == -1) {
                if (verbose)
                    Log.log (logTag, 
                      "\r\nERROR missing token in input line:\r\n"
                      +instruction+"\r\nInput line ignored.\r\n", 1);
                continue;
            }

            if (k == j) {
                if (verbose)
                    Log.log (logTag, 
                      "\r\nERROR missing token delimiter in input line:\r\n"
                      +instruction+"\r\nInput line ignored.\r\n", 1);
                continue;
            }

            if (k == j+1) {
                if (verbose)
                    Log.log (logTag, 
                      "\r\nERROR empty token in input line:\r\n"
                      +instruction+"\r\nInput line ignored.\r\n", 1);
                continue;
            }

            String t = instruction.substring (j+1, k);

            if (verbose)
                if (t.indexOf ('"') !=  -1)
                    Log.log (logTag, 
                      "\r\nWARNING input token contains quote(s)\r\n"
                      +'\t'+t+"\r\n", 1);

            int l = t.length ();

            if (l > MAX_TOKEN_LENGTH) {
                if (verbose)
                    Log.log (logTag, "\r\nWARNING token exceeds limit "
                            + MAX_TOKEN_LENGTH
                            + "\t\t(token ignored)\r\n"
                            +'\t'+t+"\r\n", 1);
                continue;
            }

            // String.compareTo orders by char values. After "abc", "abd" is accepted, while "abc"
            // (a duplicate) and "abb" are skipped, and the following line is still checked against
            // "abc".
            if (t.compareTo (previousTerm) <= 0) { // i.e. not after
    
                if (verbose) {
                    if (t.equals (previousTerm))
                        Log.log (logTag, 
                          "\r\nERROR duplicate term in input ... \r\n"
                          +"\tFirst   " + previousTerm 
                          + "\r\n\tthen    " + t
                          + "\t\t(token ignored)\r\n", 1);
                    else
                        Log.log (logTag, 
                          "\r\nERROR non-ordered input ... \r\n"
                          +"\tFirst   " + previousTerm 
                          + "\r\n\tthen    " + t
                          + "\t\t(token ignored)\r\n", 1);
                }
                continue;
            }

            // The numeric fields come only from the text after the last quote.
            StringTokenizer p = new StringTokenizer (
              instruction.substring (k+1), " \t\n\r");
            // A missing second number raises NoSuchElementException and a non-integer such as
            // "1.5" raises NumberFormatException; either one skips the line.
            try {
                v1 = Integer.parseInt (p.nextToken ());
                v2 = Integer.parseInt (p.nextToken ());
            }
            catch (NumberFormatException e) {
                if (verbose)
                    Log.log (logTag, 
                      "\r\nERROR non-numeric characters" 
                      +" present in numeric field(s) in input line:\r\n"
                      +instruction+"\r\nInput line ignored.\r\n", 1);
                continue;
            }
            catch (NoSuchElementException e) {
                if (verbose)
                    Log.log (logTag, 
                      "\r\nERROR missing field(s)" 
                      +" in input line:\r\n"
                      +instruction+"\r\nInput line ignored.\r\n", 1);
                continue;
            }

            // Extra tokens are only warned about; the line is still accepted.
            if (verbose)
                if (p.hasMoreTokens())
                    Log.log (logTag, 
                      "\r\nWARNING input line has more tokens than required:\r\n"
                      +instruction+"\r\n", 1);

            commonPrefixLength = 0;

            // length of the prefix shared with the previous term
            for (i = 0; i < l && i != previousTermLength && 
                   t.charAt(i)==previousTerm.charAt(i); ++i)
			    ++commonPrefixLength;
            // Only accepted terms reach this point, so the ordering state always follows the last
            // good line.
            previousTerm = t;
            previousTermLength = l;
            term = t;
            value1 = v1;
            value2 = v2;
            return true;
        }
    }
    
    /**
     * Seeks to the start and clears the ordering state, so the same lines are accepted again on
     * the next pass; the current term and values are left as they were.
     */
    public void rewind () 
            throws IOException {
        file.seek(0);
        lineCount = 0;
        previousTerm = "";
        previousTermLength = 0;
    }

    public void close () throws IOException {

        file.close ();
    }

    /**
     * Before the first successful nextEntry, term prints as null and both values as 0.
     */
    public void printCurrent () {

        System.out.println("print(): " + term + ", " + value1 + ", " + value2 );
    }

    public String getTerm () {

        return term;
    }

    public long getValue1 () {

        return value1;
    }

    public long getValue2 () {

        return value2;
    }

    /**
     * Refers to the entry from the last successful nextEntry call.
     */
    public int getCommonPrefixLength () {

        return commonPrefixLength;
    }

    public int getLineCount () {

        return lineCount;
    }

    public String getFileName () {
    
        return fileName;
    }
}
