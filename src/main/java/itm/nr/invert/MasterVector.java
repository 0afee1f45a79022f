package itm.nr.invert;

import itm.nr.ctree.CtreeFactory;
import itm.nr.ctree.Query;
import itm.nr.ctree.AbstractAccessTree;
import itm.nr.parse.ParsedDocument;
import itm.nr.parse.SourceConstants;
import itm.nr.util.CompressInt;
import itm.nr.util.DocPath;
import itm.nr.util.PathException;
import itm.nr.util.Segment;
import itm.nr.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Used for retrieving the metadata for an entry based on its id.
 */
public class MasterVector
        implements SourceConstants
{
    //
    // CLASS PROPERTIES
    //

    /**
     * The MV tag for the resource's URL
     */
    protected static final String TAG_URL = "<3>";

    /**
     * The MV tag for the offset of the vectors for the path's terms.
     * The actual offset of the vectors is this value + the recordsOffset
     */
    protected static final String TAG_BASE_OFFSET = "<8>";

    /**
     * The MV tag for the number of terms in the vectors.
     * This is used for a check when reading vectors from the mv file
     */
    protected static final String TAG_LIMIT = "<9>";

    /**
     * The MV tag for the "type flags" of the path.
     */
    protected static final String TAG_TYPE = "<10>";

    /**
     * The MV tag for the size of the entry
     */
    protected static final String TAG_SIZE = "<11>";

    /**
     * Obsolete MV tag; it is ignored when reading.
     */
    protected static final String TAG_RECORD_DEFINITION = "<12>";

    /**
     * The MV tag for the entry's title
     */
    protected static final String TAG_TITLE = "<13>";

    /**
     * The MV tag for the entry's content
     */
    protected static final String TAG_CONTENT = "<14>";

    /**
     * The MV tag for the entry's page number
     */
    protected static final String TAG_PAGE = "<15>";

    /**
     * The MV tag for the value corresponding to the lengths of the path's parts
     */
    protected static final String TAG_LENGTHS = "<16>";

    /**
     * The MV tag for the value corresponding to the names of the path's parts
     */
    protected static final String TAG_NAMES = "<17>";

    /**
     * The separator between segments in the text part of the master badge
     */
    protected static final String SEPARATOR = "\000";

    /**
     * Line separator for the mv file
     */
    protected static final String LINE_SEPARATOR = "\n";

    /**
     * Suffix of the file holding the valid tree.
     */
    protected static final String VALID_SUFFIX = "valid";

    //
    // INSTANCE PROPERTIES
    //

    /**
     * The RandomAccessFile associated with the 'mv' file
     */
    private RandomAccessFile file;

    /**
     * The offset into the 'mv' from where the resource entries start
     */
    private int headerEnd;

    /**
     * The offset into the 'mv' file where the String portion starts
     */
    private int stringsOffset;

    /**
     * The offset into the 'mv' file where the range vector portion starts
     */
    private int recordsOffset;

    /**
     * The length of a term's keys
     */
    protected byte keyLength;

    /**
     * The number of entries in the mv file
     */
    protected int entryCount;

    /**
     * The byte arrays for checking a mv entry.
     */
    protected byte[] signatureA = {'A', -12, 0, 0, 0};

    protected byte[] signatureB = {'C', -37, 0, 0, 0};


    //
    // public methods
    //

    /**
     * Basic constructor. Does nothing.
     */
    public MasterVector ()
    {
    }


    /**
     * Opens an existing Master Vector with the given filePre ('.mv' will be
     * appended).
     *
     * @param filePre the prefix of the '.mv' file to read
     * @exception IOException if there is a problem opening or reading the '.mv' file
     */
    public MasterVector (String filePre)
            throws IOException
    {
        String s = filePre + ".mv";
        try {
            file = new RandomAccessFile(s, "r");
        } catch (IOException e) {
            throw new IOException("MV constructor: " + "opening file " + e);
        }
        // The header is keyLength (1 byte), revision (1), entryCount (4) and stringsOffset (4),
        // followed by recordsOffset (4) only when revision is above 1. headerEnd is therefore 10
        // or 14.
        try {
            // keyLength
            keyLength = file.readByte();
            // revision
            byte r = file.readByte();
            // numEntries
            entryCount = file.readInt();
            // entriesOffset
            stringsOffset = file.readInt();
            // recordsOffset
            if (r > 1) {
                recordsOffset = file.readInt();
            } else {
                // A revision of 1 or less stores no records offset, and -1 stands in for it.
                recordsOffset = -1;
            }
            // headerEnd
            headerEnd = (int) file.getFilePointer();
        } catch (IOException e) {
            try {
                file.close();
            } catch (IOException ignore) { }
            throw new IOException("MV constructor: " + "reading " + e);
        }
    }


    /**
     * Closes this file.
     */
    protected void finalize ()
            throws Throwable
    {
        super.finalize();
        // file is null after the no-argument constructor, so only an opened file is closed.
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignore) { }
        }
    }


    /**
     * Fills the given metadata for the entry with the given key.
     *
     * @return true if the entry was found, false if it has been deleted
     * @see itm.nr.parse.SourceConstants
     */
    public boolean readEntry (DocPath key,
                         ParsedDocument metaData)
            throws PathException, IOException
    {
        // check that entries were read
        if (entryCount == 0) {
            // entryCount is 0 after the no-argument constructor, or for an empty file; both are
            // refused.
            throw new IOException("Master Vector not initialized for read");
        }

        // clear metaData prior to use
        metaData.clear();

        // get entry number
        DocPath prefix = new DocPath(key, 0, keyLength-1);
        // The entry number comes from key built with arguments 0 and keyLength-1; the vector index
        // below uses key from keyLength on.
        int keyNum = prefix.toInt();
        // Entry numbers at or past entryCount throw PathException before any file access.
        if (keyNum >= entryCount)
            throw new PathException();

        // was key corrupted?  Check signature
        byte[] k = new byte[5];
        // Five bytes from $28.$82() must equal signatureB or signatureA. With signatureA, an
        // entryCount above $28.$82() is also rejected.
        CompressInt.encode(Version.version(), k);
        // must match one of the two known signatures, else error
        if (!(CompressInt.equalsFive(signatureB, k))
                && !(CompressInt.equalsFive(signatureA, k))) {
            Log.log(logName(), "MasterVectorConfig is corrupted!", 1);
            throw new PathException();
        }
        // with signature A, more entries than allowed means it is corrupted
        else if (CompressInt.equalsFive(signatureA, k) && (entryCount > Version.version())) {
            Log.log(logName(), "There are too many entries in the MV.", 1);
            throw new PathException();
        }

        //
        // defaults if master vector doesn't have such info
        //
        int vectorBaseOffset = 0;
        boolean hasBaseOffset = false;
        int vectorLimit = -1;

        String sNames = "";
        String sLengths = "";

        // find file position
        file.seek((keyNum*4)+headerEnd);
        // read file position
        int b = file.readInt();
        // The offset table starts at headerEnd with 4 bytes per entry, so entry 3 is at
        // headerEnd+12. A negative offset is written by deleteEntry; metaData stays cleared when
        // false is returned.
        if (b < 0) {
            // entry has been deleted
            return false;
        }
        // seek to position
        file.seek(b+stringsOffset);
        // read line
        String line = file.readLine();
        // The line runs to LINE_SEPARATOR. readLine maps each byte to one char. A missing line
        // throws.
        if (line == null)
            throw new IOException();
        // Fields are split on NUL, and empty fields are skipped.
        StringTokenizer st = new StringTokenizer(line, SEPARATOR);

        // token value
        String temp;

        // loop through tokens and fill metaData
        while (st.hasMoreTokens()) {
            // Every tag ends in ">", so none is a prefix of another and the else-if order does not
            // matter. Unknown tags such as TAG_RECORD_DEFINITION are ignored, and a later repeat of a tag
            // overwrites an earlier one.
            temp = st.nextToken();
            // offset into vector table for this entry
            if (temp.startsWith(TAG_BASE_OFFSET)) {
                temp = temp.substring(TAG_BASE_OFFSET.length());
                // A non-numeric value throws NumberFormatException, which is not caught here.
                vectorBaseOffset = Integer.parseInt(temp);
                hasBaseOffset = true;
            }
            // url for this entry
            else if (temp.startsWith(TAG_URL)) {
                temp = temp.substring(TAG_URL.length());
                // A bad URL throws MalformedURLException, which leaves as an IOException.
                metaData.url = new URL(temp);
            }
            // limit for the entry's vector table
            else if (temp.startsWith(TAG_LIMIT)) {
                temp = temp.substring(TAG_LIMIT.length());
                vectorLimit = Integer.parseInt(temp);
            }
            // type for this entry
            else if (temp.startsWith(TAG_TYPE)) {
                temp = temp.substring(TAG_TYPE.length());
                metaData.type = (short) Integer.parseInt(temp);
            }
            // length field for the part names in this entry
            else if (temp.startsWith(TAG_LENGTHS)) {
                sLengths = temp.substring(TAG_LENGTHS.length());
            }
            // field for the part names in this entry
            else if (temp.startsWith(TAG_NAMES)) {
                sNames = temp.substring(TAG_NAMES.length());
            }
            // size for this entry
            else if (temp.startsWith(TAG_SIZE)) {
                temp = temp.substring(TAG_SIZE.length());
                metaData.size = Integer.parseInt(temp);
            }
            // title for this entry
            else if (temp.startsWith(TAG_TITLE)) {
                temp = temp.substring(TAG_TITLE.length());
                metaData.setTitle(temp);
            }
            // content for this entry
            else if (temp.startsWith(TAG_CONTENT)) {
                temp = temp.substring(TAG_CONTENT.length());
                metaData.appendText(temp);
            }
            // page for this entry
            else if (temp.startsWith(TAG_PAGE)) {
                temp = temp.substring(TAG_PAGE.length());
                metaData.page = Integer.parseInt(temp);
            }
            // other tags
        }

        // put the names into the metaData with the index, i
        int iNameStart = 0;
        int iNameEnd = 0;
        // sLengths holds 4-digit lengths in sNames order: "00030005" with "usrlocal" gives name 0
        // "usr" and name 1 "local". Leftover characters beyond a multiple of 4 are ignored.
        for (int i=0; i < (sLengths.length()/4); i++) {
            // read from file into the lengths array
            int iNameLen = Integer.parseInt(sLengths.substring((i*4),(i*4)+4));
            iNameEnd += iNameLen;
            // give metaData with next name
            metaData.insertText(i, sNames.substring(iNameStart,iNameEnd));
            // increment past this part
            iNameStart += iNameLen;
        }

        //
        // get the vectors for this term out of the entry's Vector Table
        // note that a key is either entry, attribute or word
        //

        // get vector index
        DocPath vectorKey = new DocPath(key, keyLength, -1);
        Segment terms = new Segment();
        if (vectorKey.length > 0) {
            // A term vector needs both a base offset and a limit from the entry line; without them
            // PathException is thrown.
            if (!hasBaseOffset) {
                throw new PathException();
            }
            // Each vector record is two 4-byte ints, so index 3 is at
            // recordsOffset+vectorBaseOffset+24.
            int vectorIndex = vectorKey.toInt();
            // index should always be less than limit
            if (vectorLimit < 0 || vectorIndex >= vectorLimit)
                throw new PathException();
            // read vector from file
            file.seek((vectorIndex*8)+recordsOffset+vectorBaseOffset);
            terms.offset = file.readInt();
            // read start vector for deltas
            terms.size = file.readInt();
        }
        // not a normal word, but rather an attribute or entry
        else {
            // vector is all zeros but maybe one
            if (metaData.type == 5) {
                // Only a type of 5 copies page; any other type gets 0.
                terms.offset = metaData.page;
            } else {
                terms.offset = 0;
            }
            terms.size = metaData.size;
        }
        // set terms into metaData
        metaData.addItem(terms);

        // return that we were succesful
        return true;
    }


    /**
     * Marks the entries with the given names as deleted in the data vector
     * file. Errors are logged.
     *
     * @param filePre the prefix to the mv files to delete from
     * @param dataVectorSuffix appended to filePre to get the data vector file
     * @param db the names of the entries to delete
     */
    public static void deleteEntries (String filePre,
                                      String dataVectorSuffix,
                                      DeleteList db)
    {
        // The suffix is appended with no separator, so "idx" gives "idxvalid".
        String cvFile = filePre + VALID_SUFFIX;
        String dataVectorFile = filePre + dataVectorSuffix;

        try {
            // Any exception ends the remaining names and is only logged; this method never throws.
            AbstractAccessTree ct = CtreeFactory.createCtree(cvFile);
            ct.loadTree();

            Query query = new Query();

            // loop through names
            while (db.hasMoreElements()) {
                // clear the query before use
                query.reset();

                // next name to delete
                String deleteName = db.nextElement().toString();

                query.prefix = deleteName;
                // find in valid ct
                ct.search(query);

                // make sure entry was found in valid ct
                if (query.found) {
                    // get position of entry in mv.v file
                    int position = query.start;
                    // The position found in the valid tree is the entry's slot in the data vector
                    // file.
                    deleteEntry(dataVectorFile, position);
                } else {
                    Log.log("Could not find " + query.prefix + " --> Did not delete!", null, "");
                }
            }
        }
        catch (Exception e) {
            Log.log("** Error within Delete Entry -> Problems with openning/reading the valid CT!! ", e, "");
        }

    }


    /**
     * Marks the entry at the given 0-based position of a data vector file as
     * deleted. The position is in 4-byte ints. The stored offset is turned
     * into a negative number if it is not already negative.
     *
     * @param dataVecFile the data vector file (ie. name.mv.v) to open and delete from
     * @param delPosition the 0-based index into the data vector file for the file to delete
     * @exception IOException there was a problem trying to resolving the deletion
     */
    private static void deleteEntry (String dataVecFile,
                                     int delPosition)
            throws IOException
    {
        RandomAccessFile file;

        try {
            // open file
            file = new RandomAccessFile(dataVecFile, "rw");
        } catch (IOException e) {
            throw new IOException("MV deleteEntry: " + "opening file " + e);
        }

        // The header is parsed only to find headerEnd, using the same layout as the constructor;
        // the other values are discarded.
        int headerEnd;
        try {
            // keyLength
            file.readByte();
            // revision
            byte r = file.readByte();
            // numEntries
            file.readInt();
            // entriesOffset
            file.readInt();
            // recordsOffset
            if (r > 1) {
                file.readInt();
            } else {
                int recordsOffset = -1;
            }
            // headerEnd
            headerEnd = (int) file.getFilePointer();
        } catch (IOException e) {
            try {
                file.close();
            } catch (IOException ignore) { }
            throw new IOException("MV deleteEntry: " + "reading header " + e);
        }

        // Slots are 4 bytes each, so position 7 is 28 bytes past headerEnd.
        final int delOffset = 4 * delPosition;

        try {
            // get the value that is currently pointed to by the delPosition
            file.seek(delOffset + headerEnd);
            final int currentPositionValue = file.readInt();

            // make sure that value is positive, ie. is not already deleted
            if (currentPositionValue >= 0) {
                // rewrite that position, in negative number
                file.seek(delOffset + headerEnd);
                // Stores -v-1, so offset 0 becomes -1 and offset 5 becomes -6; even offset 0 turns
                // negative. The old value is recoverable as -stored-1. Entries that are already
                // negative are left alone, so repeat deletes change nothing.
                file.writeInt((-1 * currentPositionValue) - 1);
            }
        } finally {
            // close file
            file.close();
        }
    }

    /**
     * The name of the class that is generating the log messages.
     */
    private String logName ()
    {
        // Name used as the source of this class's log messages.
        return "MasterVector";
    }

}
