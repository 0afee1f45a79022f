package itm.nr.invert;

import itm.nr.ctree.$150;
import itm.nr.ctree.$186;
import itm.nr.ctree.$207;
import itm.nr.ctree.$327;
import itm.nr.parse.$20;
import itm.nr.parse.$212;
import itm.nr.util.$245;
import itm.nr.util.$26;
import itm.nr.util.$314;
import itm.nr.util.$42;
import itm.nr.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Used for retrieving the metadata for an entry based on its id.
 */
public class MasterVectorAlt
    implements $212
{
    // constants

    /** Path to a description of this path. */
    protected static final String TAG_URL = "<3>";
    /** The MV tag for the offset of the vectors for the path's terms.
     * the actual offset of the vectors is this value + the recordsOffset
     */
    protected static final String TAG_BASE_OFFSET = "<8>";
    /** The MV tag for the number of terms in the vectors.
     * This is used for a check when reading data from the mv file
     */
    protected static final String TAG_LIMIT = "<9>";
    /** The MV tag for the "type flags" of the path.
     */
    protected static final String TAG_TYPE = "<10>";
    /** size (length)of this file. */
    protected static final String TAG_SIZE = "<11>";
    /** Obsolete MV tag; it is ignored when reading.
     */
    protected static final String TAG_12 = "<12>";
    /** The MV tag for the path's (or attribute's) flags. */
    protected static final String TAG_FLAGS = "<13>";
    /**The MV tag for the path's (or attribute's) name. */
    protected static final String TAG_NAME = "<14>";
    /** The MV tag for the path's (or attribute's) type value. */
    protected static final String TAG_FLAG = "<15>";
    /** The MV tag for the value corresponding to the lengths of the path's parts. */
    protected static final String TAG_LENGTHS = "<16>";
    /** The MV tag for the value corresponding to the names of the path's parts. */
    protected static final String TAG_NAMES = "<17>";
    /** Separator between segments in the text part of the master badge. */
    protected static final String SEPARATOR = "\000";
    /** Line separator for the mv file. */
    protected static final String LINE_SEPARATOR = "\n";
    /** Suffix of the file holding the valid tree. */
    protected static final String VALID_SUFFIX = "valid";


    /** The RandomAccessFile associated with the 'mv' file. */
    private RandomAccessFile file;
    /** The offset into the 'mv' from where the resource entries start. */
    private int headerEnd;
    /** The offset into the 'mv' file where the String portion starts. */
    private int stringsOffset;
    /** The offset into the 'mv' file where the vector portion starts. */
    private int recordsOffset;
    /** The length of a term's keys. */
    protected byte keyLength;
    /** The number of entries in the mv file. */
    protected int entryCount;


    /** The byte array for checking a mv entry. */
    protected byte[] signatureA = {'A', -12, 0, 0, 0};
    /** The byte array for checking a mv entry. */
    protected byte[] signatureB = {'C', -37, 0, 0, 0};



    /**
     * Null constructor.
     */
    public MasterVectorAlt ()
    {
    }



    /**
     * Opens an existing Master Vector with the given filePre ('.mv' will be
     * appended).
     *
     * @param filePre the prefix of the '.mv' file to read
     * @exception IOException if there is a problem opening or reading the '.mv' file
     */
    public MasterVectorAlt (String filePre)
        throws IOException
    {
        String s = filePre + ".mv";
        try {
            file = new RandomAccessFile(s, "r");
        } catch (IOException e) {
            throw new IOException("MV constructor: " + "opening file " + e);
        }
        // The header holds keyLength and revision bytes, then entryCount and stringsOffset ints,
        // then a recordsOffset int only when revision is above 1. headerEnd is 10 or 14.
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
                // Revisions of 1 or less have no records offset; -1 stands in for it.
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



    /** Closes this file. */
    protected void finalize ()
        throws Throwable
    {
        super.finalize();
        // Only a file opened by the filename constructor is closed; the null constructor leaves
        // file null.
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
     * @see itm.nr.parse.$212
     */
    public boolean $807 ($245 key,
                         $20 metaData)
        throws $26, IOException
    {
        // check that entries were read
        if (entryCount == 0) {
            // The no-argument constructor leaves entryCount 0, and so does an empty file; both are
            // refused here.
            throw new IOException("Master Vector not initialized for read");
        }

        // clear metaData prior to use
        metaData.$54();

        // get entry number
        $245 prefix = new $245(key, 0, keyLength-1);
        // The entry number comes from key with arguments 0 and keyLength-1; the vector index later
        // uses key from keyLength on.
        int keyNum = prefix.$883();
        // Numbers at or past entryCount throw $26 before the file is read.
        if (keyNum >= entryCount)
            throw new $26();

        // was key corrupted?  check signature
        byte[] k = new byte[5];
        // The five bytes from $157.$533() must match signatureB or signatureA. Under signatureA,
        // entryCount may not exceed $157.$533().
        $314.$1153($157.$533(), k);
        // must match one of the two known signatures, else error
        if (!($314.$1157(signatureB, k))
            &&
            !($314.$1157(signatureA, k))) {
            Log.log(logName(), "MasterVectorConfig is corrupted!", 1);
            throw new $26();
        }
        // with signature A, more entries than allowed means it is corrupted
        else if ($314.$1157(signatureA, k) && (entryCount > $157.$533())) {
            Log.log(logName(), "There are too many entries in the MV.", 1);
            throw new $26();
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
        // Offsets are 4 bytes each from headerEnd, so entry 4 is at headerEnd+16. Negative means
        // deleted by deleteEntry; metaData is already cleared when false is returned.
        if (b < 0) {
            // entry has been deleted
            return false;
        }
        // seek to position
        file.seek(b+stringsOffset);
        // read line
        String line = file.readLine();
        // readLine stops at LINE_SEPARATOR and turns each byte into one char. End of file throws.
        if (line == null)
            throw new IOException();
        // NUL separates fields; empty fields are dropped.
        StringTokenizer st = new StringTokenizer(line, SEPARATOR);

        // token value
        String temp;

        // loop through tokens and fill metaData
        while (st.hasMoreTokens()) {
            // All tags close with ">", so none is a prefix of another and the chain order is free.
            // TAG_12 and unknown tags are skipped, and a repeated tag keeps its last value.
            temp = st.nextToken();
            // offset into vector table for this entry
            if (temp.startsWith(TAG_BASE_OFFSET)) {
                temp = temp.substring(TAG_BASE_OFFSET.length());
                // Malformed numbers throw NumberFormatException, which passes to the caller
                // unchecked.
                vectorBaseOffset = Integer.parseInt(temp);
                hasBaseOffset = true;
            }
            // url for this entry
            else if (temp.startsWith(TAG_URL)) {
                temp = temp.substring(TAG_URL.length());
                // MalformedURLException is an IOException, so a bad URL surfaces as one.
                metaData.$79 = new URL(temp);
            }
            // limit for the entry's vector table
            else if (temp.startsWith(TAG_LIMIT)) {
                temp = temp.substring(TAG_LIMIT.length());
                vectorLimit = Integer.parseInt(temp);
            }
            // type for this entry
            else if (temp.startsWith(TAG_TYPE)) {
                temp = temp.substring(TAG_TYPE.length());
                metaData.$82 = (short) Integer.parseInt(temp);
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
                metaData.$80 = Integer.parseInt(temp);
            }
            // flags for this entry
            else if (temp.startsWith(TAG_FLAGS)) {
                temp = temp.substring(TAG_FLAGS.length());
                metaData.$56(temp);
            }
            // name for this entry
            else if (temp.startsWith(TAG_NAME)) {
                temp = temp.substring(TAG_NAME.length());
                metaData.$50(temp);
            }
            // type value for this entry
            else if (temp.startsWith(TAG_FLAG)) {
                temp = temp.substring(TAG_FLAG.length());
                metaData.$81 = Integer.parseInt(temp);
            }
            // other tags
        }

        // put the names into the metaData with the index, i
        int iNameStart = 0;
        int iNameEnd = 0;
        // Each 4-digit group in sLengths is the length of the next name in sNames: "00040003" with
        // "homeabc" yields "home" then "abc". A trailing part shorter than 4 digits is ignored.
        for (int i=0; i < (sLengths.length()/4); i++) {
            // read from file into the lengths array
            int iNameLen = Integer.parseInt(sLengths.substring((i*4),(i*4)+4));
            iNameEnd += iNameLen;
            // give metaData with next name
            metaData.$55(i, sNames.substring(iNameStart,iNameEnd));
            // increment past this part
            iNameStart += iNameLen;
        }

        //
        // get the vectors for this term out of the entry's Vector Table
        // note that a key is either entry, attribute or word
        //

        // get vector index
        $245 vectorKey = new $245(key, keyLength, -1);
        $42 terms = new $42();
        if (vectorKey.$1331 > 0) {
            // A term vector needs a base offset and a limit in the entry line; otherwise $26 is
            // thrown.
            if (!hasBaseOffset) {
                throw new $26();
            }
            // Records are 8 bytes, two ints, so index 2 sits at recordsOffset+vectorBaseOffset+16.
            int vectorIndex = vectorKey.$883();
            // index should always be less than limit
            if (vectorLimit < 0 || vectorIndex >= vectorLimit)
                throw new $26();
            // read vector from file
            file.seek((vectorIndex*8)+recordsOffset+vectorBaseOffset);
            terms.$135 = file.readInt();
            // read start vector for deltas
            terms.$136 = file.readInt();
        }
        // not a normal word, but rather an attribute or entry
        else {
            // vector is all zeros but maybe one
            if (metaData.$82 == 5) {
                // Only a type of 5 copies $81; other types store 0.
                terms.$135 = metaData.$81;
            } else {
                terms.$135 = 0;
            }
            terms.$136 = metaData.$80;
        }
        // set terms into metaData
        metaData.$49(terms);

        // return that we were succesful
        return true;

    }



    /**
     * Marks the entries with the given names as deleted in the data vector
     * file. It does not re-arrange the file and instead marks the deleted
     * entries with a negative number where it used to point. It does not
     * remove them from any trees. If there is an error in the mechanics of
     * dealing with a tree or file, then the error is logged.
     *
     * @param filePre the prefix to the mv files to delete from
     * @param dataVectorSuffix appended to filePre to get the data vector file
     * @param db the names of the entries to delete
     */
    public static void deleteEntries (String filePre,
                                      String dataVectorSuffix,
                                      $331 db)
    {
        // No separator is added, so prefix "idx" names the tree file "idxvalid".
        String cvFile = filePre + VALID_SUFFIX;
        String dataVectorFile = filePre + dataVectorSuffix;

        try {
            // Any exception, including a failed cast of metaData to $150, stops the remaining
            // names and is only logged; nothing is thrown to the caller.
            $207 ct = $186.$638(cvFile);
            ct.$738();

            $327 metaData = new $327();

            // loop through names
            while (db.hasMoreElements()) {
                // clear metadata before use
                metaData.$1200();

                // next name to delete
                String deleteName = db.nextElement().toString();

                (($150) (Object) metaData).$758 = deleteName;
                // find in valid ct
                ct.$737(metaData);

                // make sure entry was found in valid ct
                if (metaData.$1630) {
                    // get position of entry in mv.v file
                    int position = (($150) (Object) metaData).$759;
                    // The position from the valid tree is the entry's slot in the data vector
                    // file.
                    deleteEntry(dataVectorFile, position);
                } else {
                    Log.log("Could not find " + (($150) (Object) metaData).$758 + " --> Did not delete!", null, "");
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
            file = new RandomAccessFile(dataVecFile,"rw");
        } catch (IOException e) {
            throw new IOException("MV deleteEntry: " + "opening file " + e);
        }

        try {
        // The header is reread only to reach headerEnd; the same layout as the constructor
        // applies, and its values are dropped.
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
            throw new IOException("MV deleteEntry: " + "reading header " + e);
        }

        // Slots are 4 bytes, so position 7 lies 28 bytes past headerEnd.
        final int delOffset = 4*delPosition;

        // get the value that is currently pointed to by the delPosition
        file.seek(delOffset + headerEnd);
        final int currentPositionValue = file.readInt();

        // make sure that value is positive, ie. is not already deleted
        if( currentPositionValue >= 0 ){
            // rewrite that position, in negative number
            file.seek(delOffset + headerEnd);
            // Writes -v-1, turning offset 0 into -1 and 9 into -10, so every deleted slot is
            // negative and the old offset is -stored-1. Negative slots are left alone, so deleting
            // twice changes nothing.
            file.writeInt( (-1*currentPositionValue) - 1);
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
        // Logs under the same source name as MasterVector.
        return "MasterVector";
    }

}
