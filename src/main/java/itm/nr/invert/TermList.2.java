package itm.nr.invert;

import itm.nr.util.$104;
import itm.nr.util.$214;
import itm.nr.util.$314;
import itm.nr.util.$315;
import itm.nr.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *  This is the implementation of sorting a term list and merging the term
 *  list with ones that have already been indexed.  Warning!  The input and
 *  output term lists all have a number of conventions associated with 
 *  them.  Changes might cause problems within the engine.
 *
 *  We write out the term file encoded using byte data types.  The data
 *  begins with a null terminated character (byte) array.  Every sequence
 *  with the same term is written out once.  After that, we have a compact
 *  representation of an integer giving the number of entries for the term.
 *  Finally, we have a compact integer giving the length of the data that
 *  follows.  This data holds pairs of compact integers: the number of
 *  repetitions and the node number.
 */

public class TermList implements InvertConstants {
    /**
     * Holders are created once and reused; add only overwrites their $680 and $681 fields, so a
     * run of terms allocates nothing new.
     */
    private $134 [] terms;
    private int termCount;
    private String tmpWordListPath;
    private String wordListPath;
    private String tmpMlPath;
    private int passNumber;
    private String dir;
    private String overflowPath;
    private $315 progress;
    private byte [] dataBuf1;
    private byte [] dataBuf2;
    private byte [] keyBuf1;
    private byte [] keyBuf2;

    /**
     * Every path below is built by appending a file name to dir, so dir must already end with a
     * path separator.
     */
    public TermList (String dir, $315 progress) { 
        this.dir = dir;
        this.terms = new $134 [MAX_TERMS_PER_RUN+1];

        for (int j = 0; j <= MAX_TERMS_PER_RUN; j++)
        {
            this.terms[j] = new $134();
        }

        termCount = 0;
        this.passNumber = 1;
        tmpWordListPath = this.dir + "tmpWL.wrd";
        wordListPath = this.dir + "WordL" + 0 + "." + 0;
        // A list left by a stopped or failed build is not merged into this one.
        $104.$277 (logTag (), wordListPath);
        tmpMlPath = this.dir + "tmpML.wrd";
        overflowPath = this.dir + "nrovfl.$$$";
        this.progress = progress;

        // These buffers are instance state shared by the merge, write and count methods, so one
        // TermList must not run two of them at once.
        keyBuf2 = new byte [KEY_BUFFER_SIZE];
        keyBuf1 = new byte [KEY_BUFFER_SIZE];
        dataBuf1 = new byte [BUFFER_SIZE];
        dataBuf2 = new byte [BUFFER_SIZE];
	}

    /**
     * Flushes the pending terms, then merges the level 0 word lists two at a time, level by level,
     * into a single WordList.dat.
     */
    public void mergeAll ()
    throws java.io.IOException
    {
        String wlPrefix = "";
        String wlName1 = "";
        String wlName2 = "";
        int wlCount = 1;
        int progressCount = 0;
        int totalCount = 0;
        int percentDone = 0;
        String path;
        
        /**
        *  Write any terms that have not yet been written to disk.
        */
        sort (0, termCount - 1);
        // With no pending terms, sort (0, -1) does nothing and an empty term file is still merged,
        // which counts as one more pass.
        writeTerms (termCount);
        mergeTemp ();
        progress.$1158 (2, 100);

        /**
        *  Now, we move files around to new names as required to complete
        *  the term list merge.  We have one word list file for each five
        *  indexing passes, and we merge them pairwise, level by level, until
        *  the word list count is 1.
        */
        termCount = 0;
        totalCount = 0;
        int level = 0;
        // passNumber has already been advanced past the last pass, so 7 passes leave it at 8 and
        // give (8/5)+1 = 2 lists, WordL0.0 and WordL0.1.
        wlCount = (passNumber/5)+1;
        int newLevel = level+1;
        int newWordLists = 0;
        String wlName3 = "";
        // The number of merges this loop will perform, used only to scale the progress percentage.
        totalCount = totalWork (wlCount);
        progressCount = 0;

        // Each level yields (wlCount+1)/2 files, so the count always reaches 1; a single starting
        // file still goes through one merge.
        while (true) {
            /**
            * We loop over the group of word list files.  Our semantics are that we
            * are to merge the files with the specified level and combine them 
            * into files of the next level.  We cycle through this repeatedly until
            * only one file remains at the new level.
            */
            for (int j = 0; j < wlCount; j += 2) {
                wlPrefix = dir + "WordL" + level + ".";
                wlName1 = wlPrefix + j;
                wlName2 = wlPrefix + (j+1);

                /**
                * Now, we provide the target for the current merge at the next
                * level.
                */
                wlName3 = new StringBuffer()
                    .append(dir).append("WordL")
                    .append(newLevel).append(".")
                    .append(newWordLists).toString ();

                /**
                * we monitor the progress as we move forward merging files together.
                */
                percentDone = (int) ((((double) progressCount/(double) totalCount) * (double) 100));
                progress.$1158 (3, percentDone);

                /**
                * We perform the merger.  Once that is complete, we delete the files
                * that we have already finished with.
                */
                mergeInto(wlName2, wlName1, wlName3);
                progressCount++;
                $104.$277 (logTag (), wlName1);
                $104.$277 (logTag (), wlName2);
                newWordLists++;
            }

            /**
            * Now, we see if we're finished.
            */
            if (newWordLists == 1) {
                progress.$1158 (3, percentDone);
                break;
            }

            /**
            * We cycle the value of the list to the new one that we've just 
            * completed the building of.  We reset all counts to zero, and then
            * move on from the top.
            */
            level = newLevel;
            wlCount = newWordLists;
            newLevel++;
            newWordLists = 0;
        }

        /**
        * We rename the last remaining word list file to WordList.dat.
        */
        path = dir + "WordList.dat";
        $104.$277 (logTag (), path);
        if (!(new java.io.File (wlName3)).renameTo (new java.io.File (path))) {
            throw new IOException ("Failed to rename merged term file to WordList.dat");
        }
        // Any later add that fills a run merges into this file, since mergeTemp reads and replaces
        // wordListPath.
        wordListPath = dir + "WordList.dat";
	}

    /**
     * Buffers one term occurrence; every MAX_TERMS_PER_RUN occurrences the run is sorted, written
     * and merged into the current word list.
     */
    public void add (String word, int nodeNumber)
    throws java.io.IOException
    {
        // termCount is reset to 0 whenever it reaches MAX_TERMS_PER_RUN, so this index stays below
        // that limit.
        this.terms[termCount].$680 = word;
        this.terms[termCount].$681 = nodeNumber;
        termCount++;

        /**
        * Now, we look to see if we've received our 30,000th term.  If so, we
        * need to write the pending terms to disk (and delete them from memory).
        */
        if (termCount == MAX_TERMS_PER_RUN) { 
            sort (0, (int) (termCount-1));
            writeTerms (termCount);
            mergeTemp ();
            termCount = 0;
        }
    }

    /**
     * Returns the number of terms (keys) in a word list file; an empty file yields 0.
     */
    public int countEntries (String path)
    throws java.io.IOException
    {
        int bigEntries = 0;
        int smallEntries = 0;
        int totalEntries = 0;
        RandomAccessFile in = new RandomAccessFile (path, "r");
        
        /**
        *  Now, we open up the file and traverse it.  We read each key into a
        *  temporary buffer.
        */
        int c = 0;
        int startingIndex = 0;
        int entrySize = 0;
        for (;;) {
            /**
            * Read the key one byte at a time, up to its null terminator.
            */
            int index = startingIndex;
            // Keys may not contain a zero byte, and their bytes must fit in keyBuf2, which holds
            // KEY_BUFFER_SIZE (62) bytes.
            while ((c = in.read ()) > 0) {
                keyBuf2[index++] = (byte) c;
            }

            /**
            * Determine the conditions under which the buffer is complete.  The
            * buffer is completetion is indicated by an <EOF> or NULL marker.  We
            * terminate for an <EOF>, and handle the NULL for further reads.
            */
            if (c == -1) {
                break;
            }
            bigEntries++;

            /**
            * We skip to the next variable sized field in the stream.  This is the
            * data following the length of the first field.  It is unspecified 
            * BLOb, that is to be used later in the processing pipeline.
            */
            smallEntries = $314.$1149 (in);
            // The count is read only to step past it; the data length that follows tells how far
            // to skip.
            int entryTotal = $314.$1149 (in);
            in.skipBytes (entryTotal);

            /**
            * Now, we look to advance the current entry to the next one within the
            * current clue list.  This can be indicated either by an EOF or the 
            * presence of another entry.  If there is another entry, we try to
            * step back over the byte we just read.
            */
            if ((c = in.read ()) == -1) {
                break;
            }

            in.seek (in.getFilePointer () - 1);
        }

        in.close ();
        return bigEntries;
    }

    /**
     * Merges the term file just written by writeTerms with the current word list into tmpML.wrd,
     * which then takes the word list's name. Both inputs must be sorted by String.compareTo on
     * their keys.
     */
    private void mergeTemp ()
    throws java.io.IOException
    {
        int endOfFile1;
        int endOfFile2;
        int endOfFirstBuffer = 0;
        int usingOverflowBuffer2 = 0;
        int remaining1 = 0;
        int remaining2 = 0;
        int startingIndex = 0;
        int startingIndex2 = 0;
        String tmpWord1 = "";
        String tmpWord2 = "";
        int freq1 = 0;
        int freq2 = 0;
        int c = 0;
        $214 messages = new $214 ();
        byte [] tempBuf = new byte [FIVE];
        int messages1NumMsgs = 0;
        int messages1Len = 0;
        int messages2Len = 0;
        $214 messages1 = new $214 ();
        $214 messages2 = new $214 ();

        /**
        *  Open the current word list, creating it empty if it does not exist
        *  yet, together with the new term file and the merge output.
        */
        RandomAccessFile bin;
        // On the first pass of each five the word list does not exist yet, so an empty one is
        // created and the merge simply copies the new terms.
        if ((new File (wordListPath)).exists ()) {
            bin = new RandomAccessFile (wordListPath, "r");
        }
        else {
            RandomAccessFile binOut = new RandomAccessFile (wordListPath, "rw");
            binOut.close ();
            bin = new RandomAccessFile (wordListPath, "r");
        }
        RandomAccessFile newBin = new RandomAccessFile (tmpWordListPath, "r");
        RandomAccessFile tmpBin = new RandomAccessFile (tmpMlPath, "rw");
        
        /**
        *  We setup with the first entry of each file.  On the first index
        *  merge, it is possible that we will be reading from an empty file.
        */
        endOfFile1 = 0;
        endOfFile2 = 0;
        startingIndex = 0;
        // Reading stops at the zero terminator, or at -1 when no key is left; an empty key is a
        // lone zero byte and reads back as "".
        while ((c = bin.read ()) > 0) {
            keyBuf1[startingIndex++] = (byte) c;
        }

        /**
        * An empty prior index ends the first list immediately.
        */
        if (c == -1) {
            endOfFile1 = -1;
        }
        else {
            // A high byte of 0 maps each byte to the char of the same value, so compareTo orders
            // keys by their unsigned byte values.
            tmpWord1 = new String (keyBuf1, 0, 0, startingIndex);
            freq1 = $314.$1149 (bin);
            messages1Len = $314.$1149 (bin);
            // Only the first BUFFER_SIZE bytes of long data are read ahead; the rest stay in the
            // file and are streamed when the entry is written.
            if (messages1Len > BUFFER_SIZE) {
                bin.read (dataBuf1, 0, BUFFER_SIZE);
                remaining1 = messages1Len - BUFFER_SIZE;
                endOfFirstBuffer = 1;
            }
            else {
                bin.read (dataBuf1, 0, messages1Len);
                endOfFirstBuffer = 0;
            }
        }

        /**
        * Now, we seed the processing with information we get from seeding the
        * buffers with the initial data.
        */
        startingIndex2 = 0;
        while ((c = newBin.read ()) > 0) {
            keyBuf2[startingIndex2++] = (byte) c;
        }

        /**
        * If we've reached the end of the second file, we mark it as finished.
        */
        if (c == -1) {
            endOfFile2 = -1;
        }
        else {
            tmpWord2 = new String (keyBuf2, 0, 0, startingIndex2);
            freq2 = $314.$1149 (newBin);
            messages2Len = $314.$1149 (newBin);

            /**
            * Again, as above, data longer than the buffer is copied through
            * in chunks when the entry is written.
            */
            if (messages2Len > BUFFER_SIZE) {
                newBin.read (dataBuf2, 0, BUFFER_SIZE);
                remaining2 = messages2Len - BUFFER_SIZE;
                usingOverflowBuffer2 = 1;
            }
            else {
                newBin.read (dataBuf2, 0, messages2Len);
                usingOverflowBuffer2 = 0;
            }
        }
        
        /*
        **  We keep going until we get to the end of both files.  
        */
        while ((endOfFile1 == 0) || (endOfFile2 == 0)) {
            /*
            ** Write the entries of the first file that sort before the
            ** current entry of the second.
            */
            while (((endOfFile2 != 0) || (tmpWord1.compareTo (tmpWord2) < 0)) && (endOfFile1 == 0)) {
                // The entry is written before the list is advanced, because the tail of long data
                // is still unread in bin.
                tmpBin.write (keyBuf1, 0, startingIndex);
                tmpBin.writeByte (0);
                tmpBin.write (tempBuf, 0, $314.$1153 (freq1, tempBuf));
                tmpBin.write (tempBuf, 0, $314.$1153 (messages1Len, tempBuf));
                if (endOfFirstBuffer == 1) {
                    // For 120000 bytes of data, 50000 are already buffered and remaining1 is
                    // 70000; the loop copies 50000 more and the final read copies the last 20000.
                    tmpBin.write (dataBuf1, 0, BUFFER_SIZE);
                    while (remaining1 > BUFFER_SIZE) {
                        bin.read (dataBuf1, 0, BUFFER_SIZE);
                        tmpBin.write (dataBuf1, 0, BUFFER_SIZE);
                        remaining1 -= BUFFER_SIZE;
                    }
                    bin.read (dataBuf1, 0, remaining1);
                    tmpBin.write (dataBuf1, 0, remaining1);
                }
                else {
                    tmpBin.write (dataBuf1, 0, messages1Len);
                }

                /*
                **  We advanced to the nest one in the input sequence straight
                **  from the input data.
                */
                startingIndex = 0;
                while ((c = bin.read ()) > 0) {
                    keyBuf1[startingIndex++] = (byte) c;
                }
                if (c == -1) {
                    endOfFile1 = -1;
                    break;
                }
                else {
                    tmpWord1 = new String (keyBuf1, 0, 0, startingIndex);
                    freq1 = $314.$1149 (bin);
                    messages1Len = $314.$1149 (bin);
                    if (messages1Len > BUFFER_SIZE) {
                        bin.read (dataBuf1, 0, BUFFER_SIZE);
                        remaining1 = messages1Len - BUFFER_SIZE;
                        endOfFirstBuffer = 1;
                    }
                    else {
                        bin.read (dataBuf1, 0, messages1Len);
                        endOfFirstBuffer = 0;
                    }
                }
            }
            // A term present in both lists becomes one entry: counts and lengths are added, and
            // the old list's data precedes the new run's.
            if (((tmpWord1.compareTo (tmpWord2) == 0)) && ((endOfFile1 == 0) && (endOfFile2 == 0))) {
                // Counts 3 and 2 become 5, and data lengths of 4 and 6 become one 10-byte block,
                // written as the first list's 4 bytes and then the second's 6.
                int newFreq = freq1+freq2;
                int messageTotalLen = messages1Len+messages2Len;
                tmpBin.write (keyBuf1, 0, startingIndex);
                tmpBin.writeByte (0);
                tmpBin.write (tempBuf, 0, $314.$1153 (newFreq, tempBuf));
                tmpBin.write (tempBuf, 0, $314.$1153 (messageTotalLen, tempBuf));
                if (endOfFirstBuffer == 1) {
                    tmpBin.write (dataBuf1, 0, BUFFER_SIZE);
                    while (remaining1 > BUFFER_SIZE) {
                        bin.read (dataBuf1, 0, BUFFER_SIZE);
                        tmpBin.write (dataBuf1, 0, BUFFER_SIZE);
                        remaining1 -= BUFFER_SIZE;
                    }
                    bin.read (dataBuf1, 0, remaining1);
                    tmpBin.write (dataBuf1, 0, remaining1);
                }
                else {
                    tmpBin.write (dataBuf1, 0, messages1Len);
                }

                /*
                **  The data of the second file's entry follows.
                */
                if  (usingOverflowBuffer2 == 1) {
                    tmpBin.write (dataBuf2, 0, BUFFER_SIZE);
                    while (remaining2 > BUFFER_SIZE) {
                        newBin.read (dataBuf2, 0, BUFFER_SIZE);
                        tmpBin.write (dataBuf2, 0, BUFFER_SIZE);
                        remaining2 -= BUFFER_SIZE;
                    }
                    newBin.read (dataBuf2, 0, remaining2);
                    tmpBin.write (dataBuf2, 0, remaining2);
                }
                else {
                    tmpBin.write (dataBuf2, 0, messages2Len);
                }

                /*
                **  Advance both files to their next entries.
                */
                startingIndex = 0;
                while ((c = bin.read ()) > 0) {
                    keyBuf1[startingIndex++] = (byte) c;
                }
                if (c == -1) {
                    endOfFile1 = -1;
                }
                else {
                    tmpWord1 = new String (keyBuf1, 0, 0, startingIndex);
                    freq1 = $314.$1149 (bin);
                    messages1Len = $314.$1149 (bin);
                    if (messages1Len > BUFFER_SIZE) {
                        bin.read (dataBuf1, 0, BUFFER_SIZE);
                        remaining1 = messages1Len - BUFFER_SIZE;
                        endOfFirstBuffer = 1;
                    }
                    else {
                        bin.read (dataBuf1, 0, messages1Len);
                        endOfFirstBuffer = 0;
                    }
                }

                startingIndex2 = 0;
                while ((c = newBin.read ()) > 0) {
                    keyBuf2[startingIndex2++] = (byte) c;
                }
                if (c == -1) {
                    endOfFile2 = -1;
                }
                else {
                    tmpWord2 = new String (keyBuf2, 0, 0, startingIndex2);
                    freq2 = $314.$1149 (newBin);
                    messages2Len = $314.$1149 (newBin);
                    if (messages2Len > BUFFER_SIZE) {
                        newBin.read (dataBuf2, 0, BUFFER_SIZE);
                        remaining2 = messages2Len - BUFFER_SIZE;
                        usingOverflowBuffer2 = 1;
                    }
                    else {
                        newBin.read (dataBuf2, 0, messages2Len);
                        usingOverflowBuffer2 = 0;
                    }
                }
            }

            /*
            **  Write the entries of the second file that sort before the
            **  current entry of the first.
            */
            while (((endOfFile1 != 0) || (tmpWord1.compareTo (tmpWord2) > 0)) && (endOfFile2 == 0)) {
                tmpBin.write (keyBuf2, 0, startingIndex2);
                tmpBin.writeByte (0);
                tmpBin.write (tempBuf, 0, $314.$1153 (freq2, tempBuf));
                tmpBin.write (tempBuf, 0, $314.$1153 (messages2Len, tempBuf));
                if (usingOverflowBuffer2 == 1) {
                    tmpBin.write (dataBuf2, 0, BUFFER_SIZE);
                    while (remaining2 > BUFFER_SIZE) {
                        newBin.read (dataBuf2, 0, BUFFER_SIZE);
                        tmpBin.write (dataBuf2, 0, BUFFER_SIZE);
                        remaining2 -= BUFFER_SIZE;
                    }
                    newBin.read (dataBuf2, 0, remaining2);
                    tmpBin.write (dataBuf2, 0, remaining2);
                }
                else {
                    tmpBin.write (dataBuf2, 0, messages2Len);
                }
                startingIndex2 = 0;
                while ((c = newBin.read ()) > 0) {
                    keyBuf2[startingIndex2++] = (byte) c;
                }
                if (c == -1) {
                    endOfFile2 = -1;
                    break;
                }
                else {
                    tmpWord2 = new String (keyBuf2, 0, 0, startingIndex2);
                    freq2 = $314.$1149 (newBin);
                    messages2Len = $314.$1149 (newBin);
                    if (messages2Len > BUFFER_SIZE) {
                        newBin.read (dataBuf2, 0, BUFFER_SIZE);
                        remaining2 = messages2Len - BUFFER_SIZE;
                        usingOverflowBuffer2 = 1;
                    }
                    else {
                        newBin.read (dataBuf2, 0, messages2Len);
                        usingOverflowBuffer2 = 0;
                    }
                }
            }
        }
        
        // All three files are closed before the paths are handed on and tmpML.wrd is renamed onto
        // the word list's name.
        bin.close ();
        newBin.close ();
        tmpBin.close ();
        $104.$277 (logTag (), tmpWordListPath);
        $104.$277 (logTag (), wordListPath);
        if (!(new File (tmpMlPath)).renameTo (new File (wordListPath))) {
            throw new IOException ("Failed to rename merged term file to " + wordListPath);
        }

        /**
        *  Every five passes, start a new level 0 word list file so that the
        *  finished one is kept for the final merge.
        */
        if (passNumber%FIVE == 0) {
            // Passes 1 to 5 accumulate in WordL0.0; at pass 5 the path moves to WordL0.1, at pass
            // 10 to WordL0.2, and so on.
            String newPath = dir + "WordL" + 0 + "." + new Integer (passNumber/FIVE).toString ();
            $104.$277 (logTag (), newPath);
            wordListPath = newPath;
        }
        // Incremented on every flush, including the final one in mergeAll, which is why mergeAll
        // reads it as the pass count plus one.
        passNumber++;
	}

    /**
     * The same merge as mergeTemp, but over named files: file1 and file2 are inputs, file3
     * receives the result, and file1's data comes first for shared terms.
     */
    private void mergeInto (String file2, String file1, String file3)
    throws java.io.IOException
    {
        int endOfFile1;
        int endOfFile2;
        int endOfFirstBuffer = 0;
        int usingOverflowBuffer2 = 0;
        int remaining1 = 0;
        int remaining2 = 0;
        int startingIndex = 0;
        int startingIndex2 = 0;
        String tmpWord1 = "";
        String tmpWord2 = "";
        int freq1 = 0;
        int freq2 = 0;
        int c = 0;
        $214 messages = new $214 ();
        byte [] tempBuf = new byte [FIVE];
        int messages1NumMsgs = 0;
        int messages1Len = 0;
        int messages2Len = 0;
        $214 messages1 = new $214 ();
        $214 messages2 = new $214 ();

        /**
        *  Open both input lists, creating each empty when required, and the
        *  merge output.
        */
        RandomAccessFile bin;
        if ((new File (wordListPath)).exists ()) {
            bin = new RandomAccessFile (file1, "r");
        }
        else {
            RandomAccessFile binOut = new RandomAccessFile (file1, "rw");
            binOut.close ();
            bin = new RandomAccessFile (file1, "r");
        }
        RandomAccessFile newBin;
        if ((new File (tmpWordListPath)).exists ()) {
            newBin = new RandomAccessFile (file2, "r");
        }
        else {
            RandomAccessFile newBinOut = new RandomAccessFile (file2, "rw");
            newBinOut.close ();
            newBin = new RandomAccessFile (file2, "r");
        }
        RandomAccessFile tmpBin = new RandomAccessFile (file3, "rw");
        
        /**
        *  We setup with the first entry of each file.  It is possible that we
        *  will be reading from an empty file.
        */
        endOfFile1 = 0;
        endOfFile2 = 0;
        startingIndex = 0;
        while ((c = bin.read ()) > 0) {
            keyBuf1[startingIndex++] = (byte) c;
        }
        if (c == -1) {
            endOfFile1 = -1;
        }
        else {
            tmpWord1 = new String (keyBuf1, 0, 0, startingIndex);
            freq1 = $314.$1149 (bin);
            messages1Len = $314.$1149 (bin);

            if (messages1Len > BUFFER_SIZE) {
                bin.read (dataBuf1, 0, BUFFER_SIZE);
                remaining1 = messages1Len - BUFFER_SIZE;
                endOfFirstBuffer = 1;
            }
            else {
                bin.read (dataBuf1, 0, messages1Len);
                endOfFirstBuffer = 0;
            }
        }

        /**
        * Now, we seed the processing with information we get from seeding the
        * buffers with the initial data.
        */
        startingIndex2 = 0;
        while ((c = newBin.read ()) > 0) {
            keyBuf2[startingIndex2++] = (byte) c;
        }

        /**
        * If we've reached the end of the second file, we mark it as finished.
        */
        if (c == -1) {
            endOfFile2 = -1;
        }
        else {
            tmpWord2 = new String (keyBuf2, 0, 0, startingIndex2);
            freq2 = $314.$1149 (newBin);
            messages2Len = $314.$1149 (newBin);

            /**
            * Again, as above, data longer than the buffer is copied through
            * in chunks when the entry is written.
            */
            if (messages2Len > BUFFER_SIZE) {
                newBin.read (dataBuf2, 0, BUFFER_SIZE);
                remaining2 = messages2Len - BUFFER_SIZE;
                usingOverflowBuffer2 = 1;
            }
            else {
                newBin.read (dataBuf2, 0, messages2Len);
                usingOverflowBuffer2 = 0;
            }
        }
        
        /*
        **  We keep going until we get to the end of both files.  
        */
        while ((endOfFile1 == 0) || (endOfFile2 == 0)) {
            /*
            ** Write the entries of the first file that sort before the
            ** current entry of the second.
            */
            while (((endOfFile2 != 0) || (tmpWord1.compareTo (tmpWord2) < 0)) && (endOfFile1 == 0)) {
                tmpBin.write (keyBuf1, 0, startingIndex);
                tmpBin.writeByte (0);
                tmpBin.write (tempBuf, 0, $314.$1153 (freq1, tempBuf));
                tmpBin.write (tempBuf, 0, $314.$1153 (messages1Len, tempBuf));
                if (endOfFirstBuffer == 1) {
                    tmpBin.write (dataBuf1, 0, BUFFER_SIZE);
                    while (remaining1 > BUFFER_SIZE) {
                        bin.read (dataBuf1, 0, BUFFER_SIZE);
                        tmpBin.write (dataBuf1, 0, BUFFER_SIZE);
                        remaining1 -= BUFFER_SIZE;
                    }
                    bin.read (dataBuf1, 0, remaining1);
                    tmpBin.write (dataBuf1, 0, remaining1);
                }
                else {
                    tmpBin.write (dataBuf1, 0, messages1Len);
                }

                /*
                **  We advanced to the nest one in the input sequence straight
                **  from the input data.
                */
                startingIndex = 0;
                while ((c = bin.read ()) > 0) {
                    keyBuf1[startingIndex++] = (byte) c;
                }
                if (c == -1) {
                    endOfFile1 = -1;
                    break;
                }
                else {
                    tmpWord1 = new String (keyBuf1, 0, 0, startingIndex);
                    freq1 = $314.$1149 (bin);
                    messages1Len = $314.$1149 (bin);
                    if (messages1Len > BUFFER_SIZE) {
                        bin.read (dataBuf1, 0, BUFFER_SIZE);
                        remaining1 = messages1Len - BUFFER_SIZE;
                        endOfFirstBuffer = 1;
                    }
                    else {
                        bin.read (dataBuf1, 0, messages1Len);
                        endOfFirstBuffer = 0;
                    }
                }
            }
            if (((tmpWord1.compareTo (tmpWord2) == 0)) && ((endOfFile1 == 0) && (endOfFile2 == 0))) {
                int newFreq = freq1+freq2;
                int messageTotalLen = messages1Len+messages2Len;
                tmpBin.write (keyBuf1, 0, startingIndex);
                tmpBin.writeByte (0);
                tmpBin.write (tempBuf, 0, $314.$1153 (newFreq, tempBuf));
                tmpBin.write (tempBuf, 0, $314.$1153 (messageTotalLen, tempBuf));
                if (endOfFirstBuffer == 1) {
                    tmpBin.write (dataBuf1, 0, BUFFER_SIZE);
                    while (remaining1 > BUFFER_SIZE) {
                        bin.read (dataBuf1, 0, BUFFER_SIZE);
                        tmpBin.write (dataBuf1, 0, BUFFER_SIZE);
                        remaining1 -= BUFFER_SIZE;
                    }
                    bin.read (dataBuf1, 0, remaining1);
                    tmpBin.write (dataBuf1, 0, remaining1);
                }
                else {
                    tmpBin.write (dataBuf1, 0, messages1Len);
                }

                /*
                **  The data of the second file's entry follows.
                */
                if  (usingOverflowBuffer2 == 1) {
                    tmpBin.write (dataBuf2, 0, BUFFER_SIZE);
                    while (remaining2 > BUFFER_SIZE) {
                        newBin.read (dataBuf2, 0, BUFFER_SIZE);
                        tmpBin.write (dataBuf2, 0, BUFFER_SIZE);
                        remaining2 -= BUFFER_SIZE;
                    }
                    newBin.read (dataBuf2, 0, remaining2);
                    tmpBin.write (dataBuf2, 0, remaining2);
                }
                else {
                    tmpBin.write (dataBuf2, 0, messages2Len);
                }

                /*
                **  Advance both files to their next entries.
                */
                startingIndex = 0;
                while ((c = bin.read ()) > 0) {
                    keyBuf1[startingIndex++] = (byte) c;
                }
                if (c == -1) {
                    endOfFile1 = -1;
                }
                else {
                    tmpWord1 = new String (keyBuf1, 0, 0, startingIndex);
                    freq1 = $314.$1149 (bin);
                    messages1Len = $314.$1149 (bin);
                    if (messages1Len > BUFFER_SIZE) {
                        bin.read (dataBuf1, 0, BUFFER_SIZE);
                        remaining1 = messages1Len - BUFFER_SIZE;
                        endOfFirstBuffer = 1;
                    }
                    else {
                        bin.read (dataBuf1, 0, messages1Len);
                        endOfFirstBuffer = 0;
                    }
                }

                startingIndex2 = 0;
                while ((c = newBin.read ()) > 0) {
                    keyBuf2[startingIndex2++] = (byte) c;
                }
                if (c == -1) {
                    endOfFile2 = -1;
                }
                else {
                    tmpWord2 = new String (keyBuf2, 0, 0, startingIndex2);
                    freq2 = $314.$1149 (newBin);
                    messages2Len = $314.$1149 (newBin);
                    if (messages2Len > BUFFER_SIZE) {
                        newBin.read (dataBuf2, 0, BUFFER_SIZE);
                        remaining2 = messages2Len - BUFFER_SIZE;
                        usingOverflowBuffer2 = 1;
                    }
                    else {
                        newBin.read (dataBuf2, 0, messages2Len);
                        usingOverflowBuffer2 = 0;
                    }
                }
            }

            /*
            **  Write the entries of the second file that sort before the
            **  current entry of the first.
            */
            while (((endOfFile1 != 0) || (tmpWord1.compareTo (tmpWord2) > 0)) && (endOfFile2 == 0)) {
                tmpBin.write (keyBuf2, 0, startingIndex2);
                tmpBin.writeByte (0);
                tmpBin.write (tempBuf, 0, $314.$1153 (freq2, tempBuf));
                tmpBin.write (tempBuf, 0, $314.$1153 (messages2Len, tempBuf));
                if (usingOverflowBuffer2 == 1) {
                    tmpBin.write (dataBuf2, 0, BUFFER_SIZE);
                    while (remaining2 > BUFFER_SIZE) {
                        newBin.read (dataBuf2, 0, BUFFER_SIZE);
                        tmpBin.write (dataBuf2, 0, BUFFER_SIZE);
                        remaining2 -= BUFFER_SIZE;
                    }
                    newBin.read (dataBuf2, 0, remaining2);
                    tmpBin.write (dataBuf2, 0, remaining2);
                }
                else {
                    tmpBin.write (dataBuf2, 0, messages2Len);
                }
                startingIndex2 = 0;
                while ((c = newBin.read ()) > 0) {
                    keyBuf2[startingIndex2++] = (byte) c;
                }
                if (c == -1) {
                    endOfFile2 = -1;
                    break;
                }
                else {
                    tmpWord2 = new String (keyBuf2, 0, 0, startingIndex2);
                    freq2 = $314.$1149 (newBin);
                    messages2Len = $314.$1149 (newBin);
                    if (messages2Len > BUFFER_SIZE) {
                        newBin.read (dataBuf2, 0, BUFFER_SIZE);
                        remaining2 = messages2Len - BUFFER_SIZE;
                        usingOverflowBuffer2 = 1;
                    }
                    else {
                        newBin.read (dataBuf2, 0, messages2Len);
                        usingOverflowBuffer2 = 0;
                    }
                }
            }
        }
        
        bin.close ();
        newBin.close ();
        tmpBin.close ();
	}

    /**
     * Writes the first newTermsCount sorted terms as a term file in the format described for this
     * class. For "cat" added twice for node 7 and once for node 9, the entry is the key, a zero
     * byte, count 3, the data length, then the pairs (2, 7) and (1, 9).
     */
    private void writeTerms (int newTermsCount)
    throws java.io.IOException
    {
        int offset = 0;
        int c = 0;
        byte [] workBuf = new byte [FIVE];
        int nodeItems = 0;

        /*
        **  Remove any old temporary term file and open a new one.
        */
        $104.$277 (logTag (), tmpWordListPath);       
        RandomAccessFile tmpWordOut;
        try {
            tmpWordOut = new RandomAccessFile (tmpWordListPath, "rw");
        } 
        catch (IOException e) {
            Log.log (logTag (), e, "Failed to open new temporary term file");
            throw e;
        } 
        catch (SecurityException e) {
            Log.log (logTag (), e, "Failed to open new temporary term file");
            throw e;
        }

        /*
        **  This can be visualized as a window onto the copying of values from
        **  terms.  The current range being written is from groupIndex to the
        **  current j value.
        */
        int groupIndex = 0;
        int curGroup = 0;
        int groupStart = 0;
        int dataLength = 0;
        byte dTemp = 0;
        int overflowBufLen = 0;
        int currentOffset = 0;
        int curBufLen = 0;
        int doingOverflow = 0;

        RandomAccessFile tmpDataOut;
        try {
            // Data for a single term that outgrows dataBuf1 is spilled here and copied back once
            // the term's entry header is written.
            tmpDataOut = new RandomAccessFile (overflowPath, "rw");
        } 
        catch (IOException e) {
            Log.log (logTag (), e, "Failed to open overflow file");
            throw e;
        } 
        catch (SecurityException e) {
            Log.log (logTag (), e, "Failed to open overflow file");
            throw e;
        }

        int j = 0;
        while (j < newTermsCount) {
            int recTotal = 0;
            /*
            ** When the strings match, we need to move on.
            */
            while ((j < newTermsCount) && (terms[groupIndex].$680.compareTo (terms[j].$680) == 0)) {
                curGroup = 0;
                groupStart = j;
                /*
                ** Isolate the run of entries with the same term and node
                ** number.  Their encoded count and node number are buffered
                ** in memory, spilling to the overflow file when the buffer
                ** fills.
                */
                while ((j < newTermsCount) && (((terms[groupStart].$681 == terms[j].$681) && (terms[groupStart].$680.compareTo (terms[j].$680) == 0)))) {
                    curGroup++;
                    j++;
                }

                // recTotal counts every occurrence of the term, not the number of distinct nodes;
                // for the example above it is 3.
                recTotal += curGroup;
                dataLength = $314.$1153 (curGroup, workBuf);
                nodeItems += dataLength;
                // Each encoded value is written whole, either to dataBuf1 or after a spill, and
                // spills happen in order, so the data stays contiguous.
                if ((curBufLen+dataLength) > BUFFER_SIZE) {
                    tmpDataOut.write (dataBuf1, 0, curBufLen);
                    currentOffset += curBufLen;
                    curBufLen = 0;
                    doingOverflow = 1;
                }
                for (int j0 = 0; j0 < dataLength; j0++) {
                    dataBuf1[curBufLen++] = (byte) workBuf[j0];
                }
                // The node number follows its count, forming one (count, node) pair.
                dataLength = $314.$1153 (terms[groupStart].$681, workBuf);
                nodeItems += dataLength;
                if ((curBufLen+dataLength) > BUFFER_SIZE) {
                    tmpDataOut.write (dataBuf1, 0, curBufLen);
                    doingOverflow = 1;
                    currentOffset += curBufLen;
                    curBufLen = 0;
                }
                for (int j1 = 0; j1 < dataLength; j1++) {
                    dataBuf1[curBufLen++] = (byte) workBuf[j1];
                }

                /*
                ** If the next entry carries the same term, keep collecting
                ** its data before writing the term out.
                */
                if (j < newTermsCount) {
                    // The next node of the same term returns to the term test above, while
                    // recTotal and nodeItems keep accumulating.
                    if (terms[groupStart].$680.compareTo (terms[j].$680) == 0) {
                        continue;
                    }
                }

                /*
                ** Write the term, followed by its entry count and the length
                ** of its data.
                */
                tmpWordOut.writeBytes (terms[groupIndex].$680);
                tmpWordOut.writeByte (0);
                tmpWordOut.write (workBuf, 0, $314.$1153 (recTotal, workBuf));
                tmpWordOut.write (workBuf, 0, $314.$1153 (nodeItems, workBuf));

                /*
                ** Well write to disk the current scratch data.
                */
                if (doingOverflow == 1) {
                    tmpDataOut.write (dataBuf1, 0, curBufLen);
                    // This equals nodeItems, the full data length of the term.
                    int totalDataLength = curBufLen+currentOffset;
                    dataLength = totalDataLength;
                    tmpDataOut.seek (0);
                    while (dataLength > BUFFER_SIZE) {
                        tmpDataOut.read (dataBuf1, 0, BUFFER_SIZE);
                        tmpWordOut.write (dataBuf1, 0, BUFFER_SIZE);
                        dataLength -= BUFFER_SIZE;
                    }
                    tmpDataOut.read (dataBuf1, 0, dataLength);
                    tmpWordOut.write (dataBuf1, 0, dataLength);
                }
                else { 
                    // With no spill every byte of the term's data is in dataBuf1, so nodeItems
                    // equals curBufLen here.
                    tmpWordOut.write (dataBuf1, 0, nodeItems);
                }
                currentOffset = 0;
                doingOverflow = 0;
                // The next term's spill overwrites the file from its start; only the bytes counted
                // for that term are copied back, so older bytes past them are never read.
                tmpDataOut.seek (0);

                recTotal = 0;
                nodeItems = 0;
                curBufLen = 0;
                // The next term starts where this one ended.
                groupIndex = j;
            }
        }

        /*
        **  Lastly, we wind down the processing.
        */
        try { 
            tmpDataOut.close ();
            $104.$277 (logTag (), overflowPath);
        }
        catch (IOException e) {
            Log.log (logTag (), e, "Failed to dispose of overflow file");
            throw e;
        }
        finally {
            // The term file is closed even when the overflow file cannot be closed.
            tmpWordOut.close ();
            Runtime.getRuntime ().gc ();
        }
    }

    /**
    * Sorts the pending terms with a quicksort, so that identical terms end up
    * grouped together as they are written to disk.
    */
    private void sort (int left, int right)
    {
        int i = left;
        int j = right;
        // With (0, -1) the index is (0-1)/2, which Java truncates to 0, and terms[0] always
        // exists.
        $134 x = terms[(left+right)/2];

        if (right > left) {
            do {
                // The bounds keep both scans inside [left, right] whatever $426 returns for the
                // pivot.
                while ((i < right) && (terms[i].$426 (x) < 0)) {
                    i++;
                }
                while ((j > left) && (terms[j].$426 (x) > 0)) {
                    j--;
                }
                if (i <= j) {
                    $134 z = terms[i];
                    terms[i] = terms[j];
                    terms[j] = z;
                    i++;
                    j--;
                }
            } while (i <= j);
            if (left < j) {
                sort (left, j);
            }
            if (i < right) {
                sort (i, right);
            }
        }    
    }

    /**
     * Adds (count+1)/2 for each level until one file is left; 5 lists give 3 + 2 + 1 = 6 merges,
     * and 1 list gives 1.
     */
    private static int totalWork (int initialCount)
    {
        int size = 0;
        int count = initialCount;

        do { 
            size += (count+ONE)/TWO;
            count = (count+ONE)/TWO;
        } while (count > ONE);
        return size;
    }

    private String logTag ()
    {
        return "TermList";
    }
}
