/*
 * Loads a table of user entries from a file and offers lookup plus a single-pass enumeration over
 * them. The constructor reads up to Config.getUdmveCount() lines, splits each one on spaces and
 * '=' into title, entry and number, and stores them in file order. Loading stops at the first
 * malformed line, end of file or read error, and keeps what was read before it. indexOf, getValue
 * and getEntry work by position, while hasMoreElements, nextElement and current share the index
 * cursor that rewind resets.
 */
package itm.nr.parse;

import itm.nr.util.Config;
import itm.nr.util.UserEntry;
import itm.nr.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class UserEntries implements Enumeration {

    private Vector entries;
    private int count;
    private int index;

    // Reads "name=value number" lines from <type>Entries.usr.
    public UserEntries(String path,String type)
            throws FileNotFoundException {
        String entry;
        String title;
        int number;
        int entryCount=Config.getUdmveCount();
        entries=new Vector();
        DataInputStream entriesInput=
            new DataInputStream(
            new FileInputStream(
            path+'/'+type+"Entries.usr"));
        count=0;
        for (int i=0; i<entryCount; i++) {
            try {
                if ((entry=entriesInput
                        .readLine())==null)
                    break;
            }
            catch (IOException ex) {
                break;
            }
            StringTokenizer st=new
                StringTokenizer(entry," =");
            if (st.countTokens()!=3) {
                Log.log(logTag(),
                    "Bad "+type+" entry: "+
                    "wrong number of " +
                    "elements...continuing.",1);
                break;
            }
            title=st.nextToken();
            entry=st.nextToken();
            try {
                number=Integer.parseInt
                    (st.nextToken());
            }
            catch (NumberFormatException ex) {
                Log.log(logTag(),
                    "Bad destination "+
                    "number for the "+
                    title+" field..."+
                    "continuing.",1);
                break;
            }
            // count rises only after a line has parsed completely, so it matches the number of
            // elements stored.
            count++;
            entries.addElement(new UserEntry(
                title,entry,number));
        }
        try {
            entriesInput.close();
        }
        catch (IOException ex) {
        }
        rewind();
    }

    public boolean hasMoreElements() {
        if (index>=count)
            return(false);
        else
            return(true);
    }

    public Object nextElement() {
        Object nextEntry=null;
        if (index<count) {
            nextEntry=entries.elementAt(index);
            index++;
        }
        return(nextEntry);
    }

    public void rewind() {
        index=0;
    }

    public int indexOf(String name) {
        UserEntry entry;
        for (int i=0; i<count; i++) {
            entry=(UserEntry)
                entries.elementAt(i);
            // The search compares against key() and ignores case. The first match wins, and the
            // method returns -1 if nothing matches.
            if (name.equalsIgnoreCase(
                    entry.key()))
                return(i);
        }
        return(-1);
    }

    public String getValue(int index) {
        UserEntry entry=(UserEntry)entries.elementAt(index);
        return(entry.name());
    }

    public UserEntry getEntry(int index) {
        return((UserEntry)entries.elementAt(index));
    }

    public String current() {
        UserEntry entry;
        String value=null;
        // current returns the name of the element that nextElement returned last. Before any call
        // to nextElement, or after rewind, it returns null.
        if (index>0 && index<=count) {
            entry=(UserEntry)
                entries.elementAt(index-1);
            value=entry.name();
        }
        return(value);
    }

    private String logTag() {
        return("UserEntries");
    }

}
