/*
 * Builds a sorted on-disk term list with postings from (term, document id) pairs given to addTerm.
 * Pairs gather in a fixed pool; when it fills, sortRange orders it, flushTerms writes it as a run
 * and mergeLists folds the run into the current partial list, which is replaced by a new one after
 * every fifth merge. finish flushes the last pairs, then merges the partial lists pairwise through
 * mergeWith until one file is left, renamed to WordList.dat. Each record is the term bytes, a zero
 * byte, a compressed entry count, a compressed posting length and the posting bytes.
 */
package itm.nr.invert;

import itm.nr.util.CompressInt;
import itm.nr.util.Utils;
import itm.nr.util.Counter;
import itm.nr.util.ProgressCallback;
import itm.nr.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TermList implements LimitConstants {
    /**
     * Pool of reusable Term objects; only the first termCount slots hold pairs of the current run,
     * and their fields are overwritten instead of new objects being made.
     */
    private Term[] terms;
    private int termCount;
    /**
     * Run written by flushTerms, then read and deleted by mergeLists.
     */
    private String tmpWordListPath;
    /**
     * Partial list that the next run is merged into; mergeLists moves it to a new WordL0 name
     * after every fifth merge, and finish points it at WordList.dat.
     */
    private String wordListPath;
    /**
     * Output of mergeLists before it is renamed over wordListPath.
     */
    private String tmpMergedPath;
    /**
     * One more than the number of runs merged so far; it decides when a new partial list starts
     * and how many partial lists finish merges.
     */
    private int mergeIndex;
    private String basePath;
    /**
     * Scratch file for the postings of one term when they outgrow buf1 during flushTerms.
     */
    private String overflowPath;
    private ProgressCallback progress;
    /**
     * 50000-byte blocks: buf1 holds postings of the first list, or of the term being flushed; buf2
     * holds postings of the second list.
     */
    private byte[] buf1, buf2;
    /**
     * Bytes of the current key of each list, up to KEY_BUFFER_SIZE; count also uses key2 as
     * scratch.
     */
    private byte[] key1, key2;

    public TermList(String path, ProgressCallback progress) {
        // path is put in front of each file name as it is, with no separator added.
        basePath = path;
        // One slot more than a run holds; addTerm flushes once MAX_TERMS_PER_RUN slots are filled,
        // so it never writes the last slot.
        terms = new Term[MAX_TERMS_PER_RUN + 1];
        for(int i = 0; i <= MAX_TERMS_PER_RUN; i++) {
            terms[i] = new Term();
        }
        termCount = 0;
        mergeIndex = 1;
        tmpWordListPath = new StringBuffer().append(basePath).append("tmpWL.wrd").toString();
        wordListPath = new StringBuffer().append(basePath).append("WordL0.0").toString();
        // A list left by a stopped or failed build is not merged into this one.
        Utils.deleteFile(logName(), wordListPath);
        tmpMergedPath = new StringBuffer().append(basePath).append("tmpML.wrd").toString();
        overflowPath = new StringBuffer().append(basePath).append("nrovfl.$$$").toString();
        this.progress = progress;
        key1 = new byte[KEY_BUFFER_SIZE]; key2 = new byte[KEY_BUFFER_SIZE];
        // Postings longer than 50000 bytes are copied in blocks of this size instead of being held
        // whole.
        buf1 = new byte[50000]; buf2 = new byte[50000];
    }

    /**
     * Flushes and merges the last run, then reduces the partial lists to one in passes: pass i
     * merges WordL<i>.<2k> with WordL<i>.<2k+1> into WordL<i+1>.<k>. termCount is reset, so the
     * pool is empty when this returns.
     */
    public void finish() throws IOException {
        // With no pairs left, the sort does nothing and flushTerms writes an empty run, which
        // mergeLists still merges, so mergeIndex always advances here.
        sortRange(0, termCount - 1);
        flushTerms(termCount);
        mergeLists();
        progress.update(2,100);
        termCount = 0;
        int i = 0;
        // mergeIndex is now merges + 1, so mergeIndex / 5 + 1 covers every WordL0 file; e.g. 12
        // merges give mergeIndex 13 and 13 / 5 + 1 = 3 lists, WordL0.0 to WordL0.2.
        int numToDo = mergeIndex / 5;
        int tmpNumToDo = numToDo + 1;
        int termID = 0;
        int percent = 0;
        String baseName = "";
        String baseName2 = "";
        String mergedPath = "";
        // Total pairwise merges over all passes, used only for the progress percentage; with 3
        // lists it is 2 + 1 = 3.
        int totalMerges = passCount(tmpNumToDo);
        int progressCount = 0;
        // Merge the partial lists pairwise until a single list remains.
        while(true) {
            // Pairs even list i2 with odd list i2 + 1; when the count is odd, the last partner
            // does not exist and mergeWith opens it as an empty file (when tmpWordListPath is
            // absent), so the last list passes through unchanged.
            for(int i2 = 0; i2 < tmpNumToDo; i2 += 2) {
                String s = new StringBuffer().append(basePath).append("WordL").append(i).append(".").toString();
                baseName = s;
                String srcPath = new StringBuffer().append(s).append(i2).toString();
                String srcPath2 = new StringBuffer().append(baseName).append(i2 + 1).toString();
                mergedPath = new StringBuffer().append(basePath).append("WordL").append(i + 1).append(".").append(termID).toString();
                // Percentage of merges done before this one; e.g. with 3 merges it reports 0, 33
                // and 66.
                percent = (int)(((double)progressCount / totalMerges) * 100.0D);
                progress.update(3, percent);
                // The odd partner is passed first; mergeWith reads its second argument as the
                // first list, so on equal keys the even list's postings come first.
                mergeWith(srcPath2, srcPath, mergedPath);
                progressCount++;
                // Inputs are deleted right after each merge, which keeps the data on disk close to
                // a single copy plus the current output.
                Utils.deleteFile(logName(), srcPath);
                Utils.deleteFile(logName(), srcPath2);
                // termID counts the lists written in this pass and names the next output file.
                termID++;
            }
            // A pass that wrote one list is the last; each pass runs at least one merge, so even a
            // single partial list goes through mergeWith, with an empty partner, before being
            // renamed.
            if(termID == 1) {
                break;
            }
            i++;
            // The next pass works on the lists just written; e.g. 3 lists become 2, then 1.
            tmpNumToDo = termID;
            termID = 0;
        }
        progress.update(3, percent);
        // Any WordList.dat from before is removed first, since File.renameTo may fail when the
        // target exists.
        Utils.deleteFile(logName(), new StringBuffer().append(basePath).append("WordList.dat").toString());
        if(!new File(mergedPath).renameTo(new File(new StringBuffer().append(basePath).append("WordList.dat").toString()))) {
            throw new IOException("Failed to rename merged term file to WordList.dat");
        }
        wordListPath = new StringBuffer().append(basePath).append("WordList.dat").toString();
    }

    /**
     * Stores one occurrence of str in documentID. When the pool reaches MAX_TERMS_PER_RUN pairs,
     * the run is sorted, written and merged into the current partial list, and the pool refills
     * from slot 0. str must fit in KEY_BUFFER_SIZE bytes as writeBytes writes it, because merges
     * read keys back into buffers of that size.
     */
    public void addTerm(String str, int documentID) throws IOException {
        terms[termCount].text = str;
        terms[termCount].id = documentID;
        termCount++;
        if(termCount == MAX_TERMS_PER_RUN) {
            sortRange(0, termCount - 1);
            flushTerms(termCount);
            mergeLists();
            termCount = 0;
        }
    }

    /**
     * Counts the records in the list at path by walking it: read the key up to its zero byte, read
     * the entry count and the posting length, then skip that many posting bytes. Only the number
     * of records is returned; the key and entry count are read just to move past them.
     */
    public int count(String path) throws IOException {
        RandomAccessFile input = new RandomAccessFile(path, "r");
        int c = 0;
        int termCount = 0;
        while(true) {
            int i = 0;
            // read returns 0 at the key's terminator and -1 at end of file, so the loop stops at
            // either.
            while((c = input.read()) > 0) {
                key2[i++] = (byte)c;
            }
            if(c == -1) {
                break;
            }
            termCount++;
            int entryCount = CompressInt.readValue(input);
            int postingLength = CompressInt.readValue(input);        
            input.skipBytes(postingLength);
            // Peeks one byte to detect end of file, then steps back so the next key is read from
            // its first byte.
            int t = input.read();
            if(t == -1) {
                break;
            }
            input.seek(input.getFilePointer() - 1);
        }
        input.close();
        return termCount;    
    }

    /**
     * Merges the sorted run in tmpWordListPath into the sorted list at wordListPath, writing
     * tmpMergedPath, then gives the result the list's name. Records come out in String.compareTo
     * order; a key in both inputs becomes one record whose entry count and posting length are the
     * sums, with the list's postings before the run's. Both inputs must be sorted in that same
     * order, which sortRange, flushTerms and earlier merges keep.
     */
    private void mergeLists() throws IOException {
        // Initialize/declare all variables.
        boolean aRun = false;
        boolean bRun = false;
        boolean aBig = false, bBig = false;
        // Bytes remaining after block read.
        int aRemaining = 0, bRemaining = 0;
        // Strings for current term being compared.
        String aKeyStr = "";
        String bKeyStr = "";
        int aNumDocs = 0, bNumDocs = 0;
        Counter int0 = new Counter();
        // Scratch for one compressed integer; CompressInt.encode returns how many of its bytes to
        // write.
        byte[] intValue = new byte[5];
        int c = 0;
        // Posting sizes of the current terms of the second and first list.
        int len = 0, postingLen = 0;
        Counter aKeyInt = new Counter();
        Counter bKeyInt = new Counter();
        // Open term lists.
        RandomAccessFile wordList;
        // On the first merge into a partial list there is no file yet; an empty one is made so the
        // merge just copies the run.
        if(new File(wordListPath).exists()) {
            wordList = new RandomAccessFile(wordListPath, "r");
        }
        else {
            RandomAccessFile x = new RandomAccessFile(wordListPath, "rw");
            x.close();
            wordList = new RandomAccessFile(wordListPath, "r");
        }
        RandomAccessFile tmpWordList = new RandomAccessFile(tmpWordListPath, "r");
        RandomAccessFile mergedWordList = new RandomAccessFile(tmpMergedPath, "rw");
        // Prime both files with first term.
        int i = 0;
        // Keys end at a zero byte, so a key's own bytes must be nonzero; -1 here means the list is
        // empty.
        while((c = wordList.read()) > 0) {
            key1[i++] = (byte)c;
        }
        if(c == -1) {
            aRun = true;
        }
        else {
            // This String constructor takes each byte as a char with high byte 0, and writeBytes
            // keeps only the low 8 bits of each char, so keys round-trip for chars up to 255.
            aKeyStr = new String(key1, 0, 0, i);
            aNumDocs = CompressInt.readValue(wordList);
            postingLen = CompressInt.readValue(wordList);
            // Postings over 50000 bytes do not fit buf1: the first block is read now and
            // aRemaining stays in the file, to be copied right after the header is written. E.g.
            // 120000 bytes: one block now, then 50000 and 20000 later.
            if(postingLen > 50000) {
                wordList.read(buf1, 0, 50000);
                aRemaining = postingLen - 50000;
                aBig = true;
            }
            else {
                wordList.read(buf1, 0, postingLen);
            }
        }
        int j = 0;
        while((c = tmpWordList.read()) > 0) {
            key2[j++] = (byte)c;
        }
        if(c == -1) {
            bRun = true;
        }
        else {
            bKeyStr = new String(key2, 0, 0, j);
            bNumDocs = CompressInt.readValue(tmpWordList);
            len = CompressInt.readValue(tmpWordList);
            if(len > 50000) {
                tmpWordList.read(buf2, 0, 50000);
                bRemaining = len - 50000;
                bBig = true;
            }
            else {
                tmpWordList.read(buf2, 0, len);
            }
        }
        // While either word list has more data...
        while(aRun == false || bRun == false) {
            // While aKeyStr is smaller than bKeyStr
            // Map aKeyStr into the merged list.
            while((bRun || aKeyStr.compareTo(bKeyStr) < 0) && aRun == false) {
                mergedWordList.write(key1, 0, i);
                mergedWordList.writeByte(0);
                mergedWordList.write(intValue, 0, CompressInt.encode(aNumDocs, intValue));
                mergedWordList.write(intValue, 0, CompressInt.encode(postingLen, intValue));
                if(aBig) {
                    mergedWordList.write(buf1, 0, 50000);
                    while(aRemaining > 50000) {
                        wordList.read(buf1, 0, 50000);
                        mergedWordList.write(buf1, 0, 50000);
                        aRemaining -= 50000;
                    }
                    // The rest of the postings must be copied before the next key is read, so the
                    // file pointer reaches the end of this record; the tail reuses buf1.
                    wordList.read(buf1, 0, aRemaining);
                    mergedWordList.write(buf1, 0, aRemaining);
                }
                else {
                    mergedWordList.write(buf1, 0, postingLen);
                }
                // Read in the next term.
                i = 0;
                while((c = wordList.read()) > 0) {
                    key1[i++] = (byte)c;
                }
                if(c == -1) {
                    aRun = true;
                    break;
                }
                aKeyStr = new String(key1, 0, 0, i);
                aNumDocs = CompressInt.readValue(wordList);
                postingLen = CompressInt.readValue(wordList);
                if(postingLen > 50000) {
                    wordList.read(buf1, 0, 50000);
                    aRemaining = postingLen - 50000;
                    aBig = true;
                }
                else {
                    wordList.read(buf1, 0, postingLen);
                    aBig = false;
                }
            }
            // If aKeyStr is equal to bKeyStr
            // Merge aKeyStr and bKeyStr in the merged file.
            if(aKeyStr.compareTo(bKeyStr) == 0 && aRun == false && bRun == false) {
                // Counts and lengths add, e.g. 3 entries in 10 bytes plus 2 in 6 bytes give 5
                // entries in 16 bytes; the two posting parts are joined as they are, the list's
                // then the run's.
                int totalDocs = aNumDocs + bNumDocs;
                int totalBytes = postingLen + len;
                mergedWordList.write(key1, 0, i);
                mergedWordList.writeByte(0);
                mergedWordList.write(intValue, 0, CompressInt.encode(totalDocs, intValue));
                mergedWordList.write(intValue, 0, CompressInt.encode(totalBytes, intValue));
                if(aBig) {
                    mergedWordList.write(buf1, 0, 50000);
                    while(aRemaining > 50000) {
                        wordList.read(buf1, 0, 50000);
                        mergedWordList.write(buf1, 0, 50000);
                        aRemaining -= 50000;
                    }
                    wordList.read(buf1, 0, aRemaining);
                    mergedWordList.write(buf1, 0, aRemaining);
                }
                else {
                    mergedWordList.write(buf1, 0, postingLen);
                }
                if(bBig) {
                    mergedWordList.write(buf2, 0, 50000);
                    while(bRemaining > 50000) {
                        tmpWordList.read(buf2, 0, 50000);
                        mergedWordList.write(buf2, 0, 50000);
                        bRemaining -= 50000;
                    }
                    tmpWordList.read(buf2, 0, bRemaining);
                    mergedWordList.write(buf2, 0, bRemaining);
                }
                else {
                    mergedWordList.write(buf2, 0, len);
                }
                // Load aKeyStr.
                i = 0;
                while((c = wordList.read()) > 0) {
                    key1[i++] = (byte)c;
                }
                if(c == -1) {
                    aRun = true;
                }
                else {
                    aKeyStr = new String(key1, 0, 0, i);
                    aNumDocs = CompressInt.readValue(wordList);
                    postingLen = CompressInt.readValue(wordList);
                    if(postingLen > 50000) {
                        wordList.read(buf1, 0, 50000);
                        aRemaining = postingLen - 50000;
                        aBig = true;
                    }
                    else {
                        wordList.read(buf1, 0, postingLen);
                        aBig = false;
                    }
                }
                // Load bKeyStr.
                j = 0;
                while((c = tmpWordList.read()) > 0) {
                    key2[j++] = (byte)c;
                }
                if(c == -1) {
                    bRun = true;
                }
                else {
                    bKeyStr = new String(key2, 0, 0, j);
                    bNumDocs = CompressInt.readValue(tmpWordList);
                    len = CompressInt.readValue(tmpWordList);
                    if(len > 50000) {
                        tmpWordList.read(buf2, 0, 50000);
                        bRemaining = len - 50000;
                        bBig = true;
                    }
                    else {
                        tmpWordList.read(buf2, 0, len);
                        bBig = false;
                    }
                }
            }
            // While bKeyStr is smaller than aKeyStr
            // Map bKeyStr into the merged file.
            while((aRun || aKeyStr.compareTo(bKeyStr) > 0) && bRun == false) {
                // aRun lets the rest of the run through once the list is used up.
                mergedWordList.write(key2, 0, j);
                mergedWordList.writeByte(0);
                mergedWordList.write(intValue, 0, CompressInt.encode(bNumDocs, intValue));
                mergedWordList.write(intValue, 0, CompressInt.encode(len, intValue));
                if(bBig) {
                    mergedWordList.write(buf2, 0, 50000);
                    while(bRemaining > 50000) {
                        tmpWordList.read(buf2, 0, 50000);
                        mergedWordList.write(buf2, 0, 50000);
                        bRemaining -= 50000;
                    }
                    tmpWordList.read(buf2, 0, bRemaining);
                    mergedWordList.write(buf2, 0, bRemaining);
                }
                else {
                    mergedWordList.write(buf2, 0, len);
                }
                // Read in the term.
                j = 0;
                while((c = tmpWordList.read()) > 0) {
                    key2[j++] = (byte)c;
                }
                if(c == -1) {
                    bRun = true;
                    break;
                }
                bKeyStr = new String(key2, 0, 0, j);
                bNumDocs = CompressInt.readValue(tmpWordList);
                len = CompressInt.readValue(tmpWordList);
                if(len > 50000) {
                    tmpWordList.read(buf2, 0, 50000);
                    bRemaining = len - 50000;
                    bBig = true;
                }
                else {
                    tmpWordList.read(buf2, 0, len);
                    bBig = false;
                }
            }
        }
        // Close what's been opened, delete the wordlists, rename the merged file.
        wordList.close();
        tmpWordList.close();
        mergedWordList.close();
        // Both inputs are removed once merged; the merged file takes over the list's name.
        Utils.deleteFile(logName(), tmpWordListPath);
        Utils.deleteFile(logName(), wordListPath);
        if(!new File(tmpMergedPath).renameTo(new File(wordListPath))) {
            throw new IOException("Failed to rename merged term file to " + wordListPath);
        }
        // After every fifth merge the finished list keeps its name and later runs go to a new
        // WordL0.<mergeIndex / 5>, deleted first so the next merge starts from an empty list; e.g.
        // merges 1 to 5 build WordL0.0 and 6 to 10 build WordL0.1. No partial list thus holds more
        // than five runs.
        if((mergeIndex % 5) == 0) {
            String s = new StringBuffer().append(basePath).append("WordL0.").toString();
            String intName = new Integer(mergeIndex / 5).toString();
            String retPath = new StringBuffer().append(s).append(intName).toString();
            Utils.deleteFile(logName(), retPath);
            wordListPath = retPath;
        }
        ++mergeIndex;
    }

    /**
     * Same record merge as mergeLists, but from two named lists into destPath; srcPath2 is read as
     * the first list, whose postings lead on equal keys. Inputs are neither deleted nor renamed
     * here; finish does that.
     */
    private void mergeWith(String srcPath, String srcPath2, String destPath) throws IOException {
        // Initialize/declare all variables.
        boolean aRun = false;
        boolean bRun = false;
        boolean aBig = false, bBig = false;
        // Bytes remaining after block read.
        int aRemaining = 0, bRemaining = 0;
        // Strings for current term being compared.
        String aKeyStr = "";
        String bKeyStr = "";
        int aNumDocs = 0, bNumDocs = 0;
        Counter int0 = new Counter();
        byte[] intValue = new byte[5];
        int c = 0;
        // Posting sizes of the current terms of the second and first list.
        int len = 0, postingLen = 0;
        Counter aKeyInt = new Counter();
        Counter bKeyInt = new Counter();
        // Open term lists.
        RandomAccessFile wordList;
        // Whether an input is opened directly or created first depends on whether wordListPath and
        // tmpWordListPath exist, not on the argument paths; "rw" creates a missing file and does
        // not truncate an existing one.
        if(new File(wordListPath).exists()) {
            wordList = new RandomAccessFile(srcPath2, "r");
        }
        else {
            RandomAccessFile x = new RandomAccessFile(srcPath2, "rw");
            x.close();
            wordList = new RandomAccessFile(srcPath2, "r");
        }
        RandomAccessFile tmpWordList;
        if(new File(tmpWordListPath).exists()) {
            tmpWordList = new RandomAccessFile(srcPath, "r");
        }
        else {
            RandomAccessFile x = new RandomAccessFile(srcPath, "rw");
            x.close();
            tmpWordList = new RandomAccessFile(srcPath, "r");
        }
        // "rw" does not truncate, so destPath is expected to be a new name; finish gives each
        // output its own pass and index.
        RandomAccessFile mergedWordList = new RandomAccessFile(destPath, "rw");
        // Prime both files with first term.
        int i = 0;
        while((c = wordList.read()) > 0) {
            key1[i++] = (byte)c;
        }
        if(c == -1) {
            aRun = true;
        }
        else {
            aKeyStr = new String(key1, 0, 0, i);
            aNumDocs = CompressInt.readValue(wordList);
            postingLen = CompressInt.readValue(wordList);
            // Same 50000-byte split as in mergeLists: the first block now, the rest copied while
            // writing.
            if(postingLen > 50000) {
                wordList.read(buf1, 0, 50000);
                aRemaining = postingLen - 50000;
                aBig = true;
            }
            else {
                wordList.read(buf1, 0, postingLen);
            }
        }
        int j = 0;
        while((c = tmpWordList.read()) > 0) {
            key2[j++] = (byte)c;
        }
        if(c == -1) {
            bRun = true;
        }
        else {
            bKeyStr = new String(key2, 0, 0, j);
            bNumDocs = CompressInt.readValue(tmpWordList);
            len = CompressInt.readValue(tmpWordList);
            if(len > 50000) {
                tmpWordList.read(buf2, 0, 50000);
                bRemaining = len - 50000;
                bBig = true;
            }
            else {
                tmpWordList.read(buf2, 0, len);
            }
        }
        // While either word list has more data...
        while(aRun == false || bRun == false) {
            // While aKeyStr is smaller than bKeyStr
            // Map aKeyStr into the merged list.
            while((bRun || aKeyStr.compareTo(bKeyStr) < 0) && aRun == false) {
                mergedWordList.write(key1, 0, i);
                mergedWordList.writeByte(0);
                mergedWordList.write(intValue, 0, CompressInt.encode(aNumDocs, intValue));
                mergedWordList.write(intValue, 0, CompressInt.encode(postingLen, intValue));
                if(aBig) {
                    mergedWordList.write(buf1, 0, 50000);
                    while(aRemaining > 50000) {
                        wordList.read(buf1, 0, 50000);
                        mergedWordList.write(buf1, 0, 50000);
                        aRemaining -= 50000;
                    }
                    wordList.read(buf1, 0, aRemaining);
                    mergedWordList.write(buf1, 0, aRemaining);
                }
                else {
                    mergedWordList.write(buf1, 0, postingLen);
                }
                // Read in the next term.
                i = 0;
                while((c = wordList.read()) > 0) {
                    key1[i++] = (byte)c;
                }
                if(c == -1) {
                    aRun = true;
                    break;
                }
                aKeyStr = new String(key1, 0, 0, i);
                aNumDocs = CompressInt.readValue(wordList);
                postingLen = CompressInt.readValue(wordList);
                if(postingLen > 50000) {
                    wordList.read(buf1, 0, 50000);
                    aRemaining = postingLen - 50000;
                    aBig = true;
                }
                else {
                    wordList.read(buf1, 0, postingLen);
                    aBig = false;
                }
            }
            // If aKeyStr is equal to bKeyStr
            // Merge aKeyStr and bKeyStr in the merged file.
            if(aKeyStr.compareTo(bKeyStr) == 0 && aRun == false && bRun == false) {
                // Sums counts and lengths; the postings of srcPath2 come before those of srcPath.
                int totalDocs = aNumDocs + bNumDocs;
                int totalBytes = postingLen + len;
                mergedWordList.write(key1, 0, i);
                mergedWordList.writeByte(0);
                mergedWordList.write(intValue, 0, CompressInt.encode(totalDocs, intValue));
                mergedWordList.write(intValue, 0, CompressInt.encode(totalBytes, intValue));
                if(aBig) {
                    mergedWordList.write(buf1, 0, 50000);
                    while(aRemaining > 50000) {
                        wordList.read(buf1, 0, 50000);
                        mergedWordList.write(buf1, 0, 50000);
                        aRemaining -= 50000;
                    }
                    wordList.read(buf1, 0, aRemaining);
                    mergedWordList.write(buf1, 0, aRemaining);
                }
                else {
                    mergedWordList.write(buf1, 0, postingLen);
                }
                if(bBig) {
                    mergedWordList.write(buf2, 0, 50000);
                    while(bRemaining > 50000) {
                        tmpWordList.read(buf2, 0, 50000);
                        mergedWordList.write(buf2, 0, 50000);
                        bRemaining -= 50000;
                    }
                    tmpWordList.read(buf2, 0, bRemaining);
                    mergedWordList.write(buf2, 0, bRemaining);
                }
                else {
                    mergedWordList.write(buf2, 0, len);
                }
                // Load aKeyStr.
                i = 0;
                while((c = wordList.read()) > 0) {
                    key1[i++] = (byte)c;
                }
                if(c == -1) {
                    aRun = true;
                }
                else {
                    aKeyStr = new String(key1, 0, 0, i);
                    aNumDocs = CompressInt.readValue(wordList);
                    postingLen = CompressInt.readValue(wordList);
                    if(postingLen > 50000) {
                        wordList.read(buf1, 0, 50000);
                        aRemaining = postingLen - 50000;
                        aBig = true;
                    }
                    else {
                        wordList.read(buf1, 0, postingLen);
                        aBig = false;
                    }
                }
                // Load bKeyStr.
                j = 0;
                while((c = tmpWordList.read()) > 0) {
                    key2[j++] = (byte)c;
                }
                if(c == -1) {
                    bRun = true;
                }
                else {
                    bKeyStr = new String(key2, 0, 0, j);
                    bNumDocs = CompressInt.readValue(tmpWordList);
                    len = CompressInt.readValue(tmpWordList);
                    if(len > 50000) {
                        tmpWordList.read(buf2, 0, 50000);
                        bRemaining = len - 50000;
                        bBig = true;
                    }
                    else {
                        tmpWordList.read(buf2, 0, len);
                        bBig = false;
                    }
                }
            }
            // While bKeyStr is smaller than aKeyStr
            // Map bKeyStr into the merged file.
            while((aRun || aKeyStr.compareTo(bKeyStr) > 0) && bRun == false) {
                mergedWordList.write(key2, 0, j);
                mergedWordList.writeByte(0);
                mergedWordList.write(intValue, 0, CompressInt.encode(bNumDocs, intValue));
                mergedWordList.write(intValue, 0, CompressInt.encode(len, intValue));
                if(bBig) {
                    mergedWordList.write(buf2, 0, 50000);
                    while(bRemaining > 50000) {
                        tmpWordList.read(buf2, 0, 50000);
                        mergedWordList.write(buf2, 0, 50000);
                        bRemaining -= 50000;
                    }
                    tmpWordList.read(buf2, 0, bRemaining);
                    mergedWordList.write(buf2, 0, bRemaining);
                }
                else {
                    mergedWordList.write(buf2, 0, len);
                }
                // Read in the term.
                j = 0;
                while((c = tmpWordList.read()) > 0) {
                    key2[j++] = (byte)c;
                }
                if(c == -1) {
                    bRun = true;
                    break;
                }
                bKeyStr = new String(key2, 0, 0, j);
                bNumDocs = CompressInt.readValue(tmpWordList);
                len = CompressInt.readValue(tmpWordList);
                if(len > 50000) {
                    tmpWordList.read(buf2, 0, 50000);
                    bRemaining = len - 50000;
                    bBig = true;
                }
                else {
                    tmpWordList.read(buf2, 0, len);
                    bBig = false;
                }
            }
        }
        // Close what's been opened.
        wordList.close();
        tmpWordList.close();
        mergedWordList.close();
    }

    /**
     * Writes terms[0..term-1], which must be sorted, to tmpWordListPath as one record per distinct
     * text. For each group of equal ids the postings hold the compressed occurrence count and then
     * the compressed id, and the entry count is the total occurrences. E.g.
     * (apple,3),(apple,3),(apple,7) give postings 2,3,1,7 encoded, entry count 3, and a length
     * equal to the four encoded sizes added.
     */
    private void flushTerms(int term) throws IOException {
        RandomAccessFile wordList = null;
        // The old run is removed first so the new file starts empty; opening with "rw" alone would
        // leave old bytes past the end.
        Utils.deleteFile(logName(), tmpWordListPath);
        try {
            wordList = new RandomAccessFile(tmpWordListPath, "rw");
        }
        catch(IOException IOE) {
            Log.log(logName(), IOE, "Failed to open new temporary term file");
            throw IOE;
        }
        catch(SecurityException SE) {
            Log.log(logName(), SE, "Failed to open new temporary term file");
            throw SE;
        }

        RandomAccessFile overflowFile;
        // Index of the first entry of the term being written.
        int termStart = 0;
        int i = 0;
        byte[] intValue = new byte[5];
        // Size in bytes of the postings of the current term.
        int sizePointer = 0;
        int bufPointer = 0;
        int totalOverflow = 0;
        boolean overflowed = false;
        try {
            overflowFile = new RandomAccessFile(overflowPath, "rw");
        }
        catch(IOException IOE) {
            Log.log(logName(), IOE, "Failed to open overflow file");
            throw IOE;
        }
        catch(SecurityException SE) {
            Log.log(logName(), SE, "Failed to open overflow file");
            throw SE;
        }

        // With term 0 nothing is written and the run is an empty file.
        while(i < term) {
            int numDocsBuf = 0;
            // Collect the postings of all entries sharing the current term.
            while(i < term && terms[termStart].text.compareTo(terms[i].text) == 0) {
                // Each pass of the enclosing loop takes one id group of the text starting at
                // termStart.
                int numDocs = 0;
                int first = i;
                // sortRange orders equal texts by id, so all occurrences in one document are
                // adjacent and one scan counts them.
                for( ; i < term && (terms[first].id == terms[i].id) && (terms[first].text.compareTo(terms[i].text) == 0); i++) {
                    numDocs++;
                }
                numDocsBuf += numDocs;
                int countLen = CompressInt.encode(numDocs, intValue);
                sizePointer += countLen;
                // Keeps writes inside buf1: the bytes already buffered go to the overflow file in
                // order, and totalOverflow counts them.
                if((bufPointer + countLen) > 50000) {
                    overflowFile.write(buf1, 0, bufPointer);
                    totalOverflow += bufPointer;
                    bufPointer = 0;
                    overflowed = true;
                }
                for(int x = 0; x < countLen; x++) {
                    buf1[bufPointer++] = intValue[x];
                }
                int idLen = CompressInt.encode(terms[first].id, intValue);
                sizePointer += idLen;
                if((bufPointer + idLen) > 50000) {
                    overflowFile.write(buf1, 0, bufPointer);
                    totalOverflow += bufPointer;
                    bufPointer = 0;
                    overflowed = true;
                }
                for(int x2 = 0; x2 < idLen; x2++) {
                    buf1[bufPointer++] = intValue[x2];
                }
                // More ids for this text follow, so the record is not complete yet.
                if(i < term && terms[first].text.compareTo(terms[i].text) == 0) continue;
                // writeBytes keeps the low 8 bits of each char; the zero byte ends the key.
                wordList.writeBytes(terms[termStart].text);
                wordList.writeByte(0);
                wordList.write(intValue, 0, CompressInt.encode(numDocsBuf, intValue));
                wordList.write(intValue, 0, CompressInt.encode(sizePointer, intValue));

                // The buffered tail is added to the overflow file, which is then copied back from
                // its start, totalOverflow + bufPointer bytes in 50000-byte blocks.
                if(overflowed == true) {
                    overflowFile.write(buf1, 0, bufPointer);
                    overflowFile.seek(0L);
                    int i2 = totalOverflow + bufPointer;
                    while(i2 > 50000) {
                        overflowFile.read(buf1, 0, 50000);
                        wordList.write(buf1, 0, 50000);
                        i2 -= 50000;
                    }
                    overflowFile.read(buf1, 0, i2);
                    wordList.write(buf1, 0, i2);
                } 
                else {
                    // Nothing spilled, so sizePointer equals bufPointer and this writes exactly
                    // the buffered postings.
                    wordList.write(buf1, 0, sizePointer);
                }
                totalOverflow = 0;
                overflowed = false;
                // The overflow file is reused from its start for the next text instead of being
                // truncated; only the counted bytes are ever read back.
                overflowFile.seek(0);
                numDocsBuf = 0;
                sizePointer = 0;
                bufPointer = 0;
                // The next text starts at i, so the enclosing condition holds again and its groups
                // are read.
                termStart = i;
            }
        }

        try {
            overflowFile.close();
            Utils.deleteFile(logName(), overflowPath);
        }
        catch(IOException IOE) {
            Log.log(logName(), IOE, "Failed to dispose of overflow file");
            throw IOE;
        }
        finally {
            wordList.close();
            // Requests a collection after each run; the JVM may ignore it.
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Quicksort of terms[lo..r] inclusive by compareTo, with the middle element as pivot. A range with
     * r <= lo is left alone, so finish with no terms passes r = -1 and nothing happens.
     */
    private void sortRange(int lo, int r) {
        Term partElement;
        int lo0  = lo;
        int hi0  = r;
        if(r > lo) {
            // The pivot is a Term reference, so it keeps its value even when swaps move it to
            // another slot.
            partElement = terms[(lo + r) / 2];
            while(lo0 <= hi0) {
                while(lo0 < r && terms[lo0].compareTo(partElement) < 0) {
                    lo0++;
                }
                while(hi0 > lo && terms[hi0].compareTo(partElement) > 0) {
                    hi0--;
                }
                if(lo0 <= hi0) {
                    // Only references move, so each Term object stays in the pool once.
                    Term tmp = terms[lo0];
                    terms[lo0] = terms[hi0];
                    terms[hi0] = tmp;
                    lo0++;
                    hi0--;
                }
            }
            if(lo < hi0) {
                sortRange(lo, hi0);
            }
            if(lo0 < r) {
                sortRange(lo0, r);
            }
        }
    }

    /**
     * Returns how many pairwise merges bring i lists down to one, an odd list counting as a merge
     * with an empty partner; e.g. 5 gives 3 + 2 + 1 = 6. The do-while counts at least one merge,
     * matching finish when i is 1.
     */
    private static int passCount(int i) {
        int i2 = 0;
        do {
            i2 += (i + 1) / 2;
            i = (i + 1) / 2;
        } while(i > 1);
        return i2;
    }

    private String logName() {
        return "TermList";
    }
}
