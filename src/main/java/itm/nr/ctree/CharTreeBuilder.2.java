package itm.nr.ctree;

import itm.nr.util.Accumulator;
import itm.nr.util.VarInt;
import itm.nr.util.ProgressListener;
import itm.nr.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/* ***************************************************************************
 * This class builds the binary character tree from input words given the
 * words, their codes and their offsets/addresses.
 */
public class CharTreeBuilder extends TreeBuilderBase {
    /** Tree serialization version */
    private static final int VERSION_CODE = 1;
    private static final int REVISION_NUMBER = 0;
    private static final String REVISION_DATE = "April 29, 1996";
    private static final int VERSION_DATA = 1;

    /* buffer for storing the non-shared part of a "dot edgetype" entry */
    private static final int ENTRY_BUF_SIZE = 10240;
    /* minimum tree buffer allocation */
    private static final int MIN_TREE_BYTES = 10240;

    /* single-scan variables */
    private short[] nodes;
    private int rootLength;

    /* re-allocation of "nodes[]" */
    private int nodeCapacity;

    /* track all children of each node */
    /** tree offset of each node along the current path */
    private long[] nodeOffsets = new long[512];
    /** number of entries for each node */
    private byte[] nodeKinds = new byte[512];

    private int maxDepth;

    /* tree builder variables */
    private int outPos;

    private int nodeIndex;
    private long nodeTotal;

    /* signals "root" node in pass #2 */
    private boolean pendingRoot;

    /* each entry is composed here and then output */
    private byte[] entryBuf;

    /* temporary byte array (for encoding) */
    private byte[] tmpBytes;

    private RandomAccessFile outFile;

    /* start of tree proper (pass2) */
    private int dataStart;

    /* root entries and addresses */
    private RandomAccessFile rootFile;

    /* accelerator variables */
    private byte[] accHeader;
    private int accHeaderLen;
    private int accBlockCount;
    private byte[] accOut;
    private int accOutLen;
    private int maxOutLen;
    private long accDepth;
    private long[] accOffsets = new long[512];
    private long accPos;
    private long wordCount;
    private long accAllocCur;
    private long accAllocMax;
    private long accAllocTotal;

    /* progress reporting variables */
    private int progressTotal;
    private ProgressListener progressListener;
    private int progressId;
    /** total number of progressScale units (past) */
    private int progressAccum;
    /** current progressScale value */
    private int progressCur;
    /** previous highest progressCur value (past) */
    private int progressMark;
    /** max number of unit increments to use */
    private int progressScale;
    /** progressMark from past build */
    private int carriedProgress;

    /* keep track of length of original file */
    private long fileLength;

    /* keep track of builds */
    private int buildCount;

    /** value read from the last type 3 node */
    private int rootOffset;

    private long accCalls;

    private Accumulator accumulator = new Accumulator();
    private byte[] addrBytes = new byte[5];
    private WordIndex wordIndex;

    /** logger's tag name */
    private String logTag;
    /** For Accelerator */
    private int spanOffset;

    /** used to build span file name */
    private String baseName;

    /** word reader impl */
    private WordReader wordReader;


    /* --- CONSTRUCTORS --- */

    /**
     * Constructor method.
     *
     * @param primaryPath name of binary tree file
     * @param wordListPath name of wordlist
     * @param wordReader word reader impl
     * @param id progress listener id
     * @param totalWords total wordlist count
     * @param pl caller's progress listener
     */
    public CharTreeBuilder(String primaryPath, String wordListPath,
            WordReader wordReader, int id, int totalWords, ProgressListener pl)
            throws IOException {
        super(primaryPath, wordListPath);
        nodes = null;
        entryBuf = null;
        buildCount = 0;
        tmpBytes = new byte[5];
        progressId = id;
        progressTotal = totalWords;
        progressListener = pl;
        progressAccum = 0;
        carriedProgress = 0;
        logTag = getClass().getName();
        wordIndex = new WordIndex();
        this.baseName = primaryPath;
        this.wordReader = wordReader;
    }

    /**
     * Reports amount of progress made to listener.
     *
     * @param cur current progress
     * @param total wordlist total
     */
    public void updateProgress(long cur, long total) {
        // Progress is scaled to progressScale units. With cur 500, total 1000 and scale 32 this
        // gives 16. total must be nonzero.
        progressCur = (int)(cur * progressScale / total);
        if (progressCur > progressMark) {
            // Only the increase is added, so progressAccum never goes backwards within a pass.
            progressAccum += progressCur - progressMark;
            progressListener.onProgress(progressId, progressAccum);
            progressMark = progressCur;
        }
        else if (progressCur < 0) {
            // A negative value withdraws the units reported since the last reset.
            progressAccum -= progressMark;
            progressListener.onProgress(progressId, progressAccum);
            progressMark = 0;
        }
    }

    /**
     * Primary character tree build method.
     *
     * @param buildMode tree build type
     */
    public void build(short buildMode) throws IOException, UnknownModeException, TreeBuildException, TreeSetupException,TreeFormatException {

        mode = buildMode;
        Log.log(logTag, "\r\nBEGIN CHARACTER TREE BUILD ...\n", 0);

        /* allocate initial array */
        nodeCapacity = 500000;
        nodes = new short[nodeCapacity];
        entryBuf = new byte[ENTRY_BUF_SIZE];

        /* build loop */
        while (true) {
            try {
                buildPass();

                /* dispose of allocated space */
                entryBuf = null;
                // The pass-2 tree buffer is reused as the accelerator output buffer, so it must
                // still be allocated when buildAccTree runs.
                accOut = treeBuf;

                /* build segment/root/accelerator build */
                buildAccTree();

                /* dispose of allocated space */
                accOut = null;
                treeBuf = null;
            }
            catch (TreeFullException error) {
                Log.log(logTag, error, "");

                /* dispose of space */
                nodes = null;
                // Each retry adds 500000 nodes and reruns the whole pass, including deleting and
                // rewriting the primary file.
                nodeCapacity += (500000);
                nodes = new short[nodeCapacity];

                /* carry the progress reached into the next build */
                carriedProgress += progressMark;

                /* reset WordIndex */
                wordIndex.reset();

                Log.log(logTag, "\r\n\tNode array reallocated with " +
                        nodeCapacity + " nodes\r\n\r\n", 0);

                /* the node array will continue to grow until it is big enough to hold the tree */
                continue;
            }
            catch (UnknownModeException error) {
                Log.log(logTag, error, "");
                throw error;
            }
            catch (IOException error) {
                Log.log(logTag, error, "");
                throw error;
            }
            // Reached only when a pass and its accelerator build finished without a
            // TreeFullException.
            break;
        }
        Log.log(logTag, "\r\n ... FINISHED BUILDING CHARACTER TREE\r\n", 0);
    }

    /**
     * Builds a single pass of the primary character tree.
     */
    public void buildPass() throws IOException, UnknownModeException, TreeFullException {

        if (buildCount == 0) {
            Log.log(logTag, "\r\n\r\nSTARTING NEW BUILD (" + buildCount + ") ... \r\n", 0);
        }
        else {
            Log.log(logTag, "\r\n\r\n... REBUILDING (" + buildCount + ") ... \r\n", 0);
        }
        Log.log(logTag, "\r\n ... Primary File\t" + primaryPath + "\r\n"
                + " ... WordList File\t" + wordListPath + "\r\n"
                + " ... mode=" + mode + "\r\n", 0);

        buildCount++;

        /* open output tree file */
        try {
            /* delete old tree before all else */
            File tree = new File(primaryPath);
            if (tree.exists()) {
                // RandomAccessFile in "rw" mode does not truncate. Deleting first keeps stale
                // bytes of a longer earlier tree from trailing the new one.
                tree.delete();
            }
            outFile = new RandomAccessFile(primaryPath, "rw");
        }
        catch (IOException error) {
            throw new IOException("buildTree(): Unable to open output: "
                    + primaryPath + "\n");
        }

        if (mode >= 0 && mode <= 1) {
            try {
                process();
            }
            catch (TreeFullException error) {
                /* close output tree file */
                outFile.close();

                // The output file is closed before rethrowing so build() can reopen it on the next
                // try.
                throw new TreeFullException();
            }
            catch (IOException error) {
                // An IOException from process() is logged, the file is closed and the error is
                // passed on.
                Log.log(logTag, "from process(): IOException raised.\r\n",
                        1);
                outFile.close();
                throw error;
            }
        }
        else {
            outFile.close();
            throw new UnknownModeException("buildTree(): Unknown mode value " + mode + ".\n");
        }

        outFile.close();
    }

    /**
     * Primary "first" tree builder manager. Runs two passes through the wordlist,
     * tracking key information in the first pass, then outputting the tree in the
     * second.
     */
    public void process() throws TreeFullException, IOException {

        maxDepth = 0;
        wordCount = 0;

        long passTime1 = System.currentTimeMillis();
        long totalTime;

        if (!runPass(1)) {
            return;
        }

        totalTime = System.currentTimeMillis() - passTime1;
        Log.log(logTag, "\r\nProcessing " + wordCount
                + " words in list.\r\n" + "Pass #1 took: "
                + totalTime
                + " milliseconds.\r\n", 0);

        // The tree buffer is sized from the word index built in pass 1, with a minimum of
        // MIN_TREE_BYTES.
        int mem = (int)wordIndex.estimatedSize();
        if (mem < MIN_TREE_BYTES) {
            mem = MIN_TREE_BYTES;
        }
        String msg = "\r\n\tTREE MEMORY allocated = " + mem + "\r\n";
        treeBuf = new byte[mem];
        Log.log(logTag, msg , 2);

        /* ****************************************************
         * PASS #2
         */

        /* write header */
        outPos = 0;
        writeHeader();

        wordCount = 0;
        passTime1 = System.currentTimeMillis();

        // Depends on the root count left in nodes[0] by pass 1.
        computeRootLength();

        // The root area starts right after the header. It is zero-filled now and overwritten once
        // the root node's bytes are known.
        dataStart = (int)outFile.length();
        for (int i = 0; i < rootLength; i++) {
            outFile.writeByte(0);
        }

        runPass(2);

        long passTime2 = System.currentTimeMillis();
        totalTime += passTime2 - passTime1;

        Log.log(logTag, "\r\nProcessing " + wordCount
                + " words in list.\r\n" + "Pass #2 took: "
                + (passTime2 - passTime1) + " milliseconds.\r\n",
                0);

        progressScale = 10;
        /* ********************************************************
         * Output the tree proper
         */
        long outTime1 = System.currentTimeMillis();

        /* write the last branch */
        for (int i = rootLength; i < outPos; i++) {
            outFile.writeByte(treeBuf[i]);
        }

        /* write root for first level accelerator */
        outFile.seek(dataStart);
        for (int i = 0; i < rootLength; i++) {
            outFile.writeByte(treeBuf[i]);
        }

        long outTime2 = System.currentTimeMillis();
        progressAccum += progressScale;
        progressListener.onProgress(progressId, progressAccum);

        msg = "\r\nOutput of Character Tree took: " + (outTime2 - outTime1)
            + " milliseconds.\r\n" + "\tTOTAL TIME : " + (totalTime + (outTime2 - outTime1))
            + " milliseconds.\r\n";

        Log.log(logTag, msg, 0);
        /* finish off word index */
        wordIndex.finish();
    }

    /**
     * Runs a single pass over the input wordlist (pass 1 or 2) readying the tree.
     */
    public boolean runPass(int passNumber) throws TreeFullException, IOException {

        /* entry offset values of previous word (mode 0) */
        long prevAddrA = 0;
        long prevAddrB = 0;

        /* entry values of previous word (other modes) */
        long prevCountA = 0;
        long prevCountB = 0;

        /* entry offset values of current word */
        long curAddrA = 0;
        long curAddrB = 0;

        /* code of previous word */
        int prevCode;
        int prevWordLen = 0;

        /* code of current word */
        int curCode = -1;

        int curEncoded = -1;
        int curTargetCode = -1;

        int targetEncoded = -1;
        int targetCode = -1;

        // Pass 1 pre-increments from -1 so the first node is index 0. Pass 2 starts reading the
        // recorded counts at index 0.
        nodeIndex = -1;
        prevCode = -1;
        targetEncoded = -1;

        if (passNumber == 2) {
            nodeIndex = 0;
        }

        String prevWord = "";
        String curWord = "";
        progressMark = 0;

        if (passNumber == 1) {
            // Pass 1 reads the list reversed. Pass 2 rewinds the reader and reads forward.
            wordReader.setReverse(true);
            // After a reallocation retry, pass 1 only reports what the failed attempt did not. If
            // the earlier try reached 12 units, this pass uses 20, so pass 1 totals 32.
            progressScale = 32 - carriedProgress;
        }
        else {
            wordReader.reset();
            wordReader.setReverse(false);
            progressScale = 45;
        }

        while (wordReader.hasNextWord()) {
            wordCount++;
            updateProgress(wordCount, progressTotal);
            // Get word, addr, length and code
            curCode = wordReader.getCode();
            curWord = wordReader.getWord();
            curAddrA = wordReader.getOffsetA();
            curAddrB = wordReader.getOffsetB();
            int curWordLen = curWord.length();
            // Encode current word
            if (passNumber == 1) {
                countNodes(prevWord, prevWordLen, prevCode, curWord, curWordLen, curCode);
                wordIndex.addWord(curWord, (int)curAddrA, (int)curAddrB);
            }
            else {
                writeNodes(prevWord, prevWordLen, prevCode, curWord, curWordLen, curCode, targetEncoded, targetCode, prevAddrA, prevAddrB, prevCountA, prevCountB);
                // A code of 0 on the current word marks a new branch. The previous word is indexed
                // at the output position reached after its entry.
                if (curCode == 0 && prevCode != -1) {
                    wordIndex.addEntry(prevWord, outPos);
                }
            }
            // Prepare for next word
            prevCode = curCode;
            prevWordLen = curWordLen;
            targetEncoded = curEncoded;
            targetCode = curTargetCode;
            // Mode 0 carries the two offsets as addresses. Other modes carry the same values as
            // counts.
            if (mode == 0) {
                prevAddrA = curAddrA;
                prevAddrB = curAddrB;
            }
            else {
                prevCountA = curAddrA;
                prevCountB = curAddrB;
            }
            prevWord = curWord;
        }

        if (passNumber == 1) {
            // The empty final word with code 0 closes the last branch and counts its last child.
            countNodes(prevWord, prevWordLen, prevCode, "", 0, 0);
        }
        else {
            // Write final tree branch
            writeNodes(prevWord, prevWordLen, prevCode, "", 0, 0, targetEncoded, targetCode, prevAddrA, prevAddrB, prevCountA, prevCountB);
            wordIndex.addEntry(prevWord, outPos);
        }
        nodeTotal = nodeIndex + 1;
        return true;
    }

    /**
     * Counts node children up for pass #1.
     */
    public void countNodes(String prevWord, int prevWordLen, int prevEncoded, String curWord, int curWordLen, int curEncoded) throws TreeFullException, IOException {
        /* triage starting node for word */
        for (int i = prevEncoded + 1; i <= curEncoded; i++) {
            nodeOffsets[i] = ++nodeIndex;
            // At least one slot is always left free. A full array makes build() reallocate and
            // rebuild.
            if (nodeIndex > nodeCapacity - 2) {
                throw new TreeFullException();
            }
            if (maxDepth < i) {
                maxDepth = i;
            }
            // Each newly opened depth starts with one child. Depths index nodeOffsets, so codes
            // must stay below 512.
            nodes[nodeIndex] = 1;
        }

        if (prevEncoded == -1) {
            // For the first word the root's count is reset, so it counts only later words that
            // branch at depth 0.
            nodes[0] = 0;
        }
        else {
            nodes[(int)nodeOffsets[prevEncoded]]++;
        }
    }

    /**
     * Writes nodes for this pass.
     */
    public void writeNodes(String prevWord, int prevWordLen, int prevEncoded, String curWord, int curWordLen, int curEncoded, int targetEncoded, int targetCode, long addr1, long addr2, long addr3, long addr4) throws IOException {

        if (prevEncoded == -1) {
            // The first word only marks the root as pending. Its nodes are written on the next
            // call, starting at depth 0.
            pendingRoot = true;
            return;
        }

        /* triage starting node for word */
        int z = prevEncoded + 1;

        if (pendingRoot) {
            z = 0;
        }

        /* branch division */
        if (prevEncoded == 0) {
            // A depth-0 code starts a new branch. Everything after the root area is flushed to the
            // file, outPos falls back to rootLength so the root stays buffered, and the per-depth
            // state above the root is cleared.
            for (int i = rootLength; i < outPos; i++) {
                outFile.writeByte(treeBuf[i]);
            }
            /* branch root saved */
            if (outPos > 0) {
                outPos = rootLength;
            }
            for (int i = 1; i < 512; i++) {
                nodeOffsets[i] = 0;
                nodeKinds[i] = 0;
            }
        }

        while (z <= curEncoded) {
            nodeOffsets[z] = outPos;
            nodeKinds[z] = 1;

            /* node counts above 62 take an extra count byte */
            if (nodes[nodeIndex] > 62) {
                treeBuf[outPos++] = 63;
                treeBuf[outPos++] = (byte)(nodes[nodeIndex] & 0xff);
                nodeKinds[z] = 2;
                // The first child's character goes in the first reserved slot. outPos then skips
                // one slot per child, and the other slots are filled later through nodeOffsets and
                // nodeKinds. For example, an escaped node with 70 children at offset 10 puts its
                // bytes at 10 and 11, its first character at 12, and moves outPos to 82.
                treeBuf[outPos] = (byte)(prevWord.charAt(z) & 0xff);
                outPos += nodes[nodeIndex++];
            }
            /* a run of single-child nodes is packed into one edge */
            else if (nodes[nodeIndex] <= 1) {
                // Consecutive single-child nodes are packed into one edge: the byte 64+count, then
                // one character per node. A run of three nodes writes 67 and three characters, and
                // moves outPos and nodeIndex on by 4 and 3.
                int count = 0, tempJ = 1;
                int tempPos = nodeIndex;
                while(nodes[tempPos] == 1) {
                    treeBuf[outPos + tempJ] = (byte)(prevWord.charAt(z) & 0xff);
                    z++;
                    count++;
                    tempPos++;
                    tempJ++;
                }
                treeBuf[outPos] = (byte)(64 + count);
                outPos += count + 1;
                nodeIndex += count;
                // Cancels the z++ at the loop end, because this loop already moved z past the
                // packed run.
                z--;
            }
            else {
                treeBuf[outPos++] = (byte)(nodes[nodeIndex] & 0xff);
                if (z < prevWord.length()) {
                    treeBuf[outPos] = (byte)(prevWord.charAt(z) & 0xff);
                }
                else {
                    // A depth past the end of prevWord stores character 0. walkAccTree reads a 0
                    // child as dotted and keeps it at the same index instead of one level deeper.
                    treeBuf[outPos] = 0;
                }
                outPos += nodes[nodeIndex++];
            }
            z++;
        }

        if (pendingRoot) {
            pendingRoot = false;
        }
        else {
            nodeKinds[prevEncoded]++;
            // Each later word adds its character to the next free child slot of the node at depth
            // prevEncoded. That slot is at node start plus nodeKinds, where nodeKinds begins at 1,
            // or at 2 for escaped nodes.
            treeBuf[(int)(nodeOffsets[prevEncoded] + nodeKinds[prevEncoded])] = (byte)(prevWord.charAt(prevEncoded) & 0xff);
        }

        /* write entry type byte */
        int p = 0;
        byte maskByte = (byte)0x80;
        /* start dissecting previous word at this location */
        int start = NodeCodec.sharedLength(prevEncoded, curEncoded) + 1;
        /* length of remaining characters */
        int len = prevWordLen - start;

        /* triage assure length doesn't go below zero */
        if (len < 0) {
            len = 0;
        }

        /* entry length above 62 takes an extra length byte */
        if (len > 62) {
            // Entry byte 0x80 plus remaining length. Lengths above 62 use 0xbf and a separate
            // length byte: length 5 gives 0x85, and length 100 gives 0xbf then 100.
            entryBuf[p++] = (byte)(maskByte | 0x3f);
            entryBuf[p++] = (byte)len;
        }
        else {
            entryBuf[p++] = (byte)(maskByte | len);
        }

        int j = 0;
        while (j < len) {
            /* copy remaining characters to entry buffer */
            entryBuf[p++] = (byte)(prevWord.charAt(start++) & 0xff);
            j++;
        }

        // The payload of addresses or counts starts here, so p - offset is its length.
        int offset = p;

        if (mode == 0) {

            /* put offset a first */
            NodeCodec.encodeInt((int)addr1, tmpBytes);
            for (int i = 0; i < 4; i++) {
                entryBuf[p++] = tmpBytes[i];
            }

            NodeCodec.encodeInt((int)addr2, tmpBytes);
            for (int i = 0; i < 4; i++) {
                entryBuf[p++] = tmpBytes[i];
            }
        }
        else {
            if (rawFrequency) {

                int countSize = VarInt.encode((int)addr3, tmpBytes);
                for (int i = 0; i < countSize; i++) {
                    entryBuf[p++] = tmpBytes[i];
                }

                countSize = VarInt.encode((int)addr4, tmpBytes);
                for (int i = 0; i < countSize; i++) {
                    entryBuf[p++] = tmpBytes[i];
                }
            }
            else if (optionB) {
                int countSize = VarInt.encode(48059, tmpBytes);
                for (int i = 0; i < countSize; i++) {
                    entryBuf[p++] = tmpBytes[i];
                }
            }
        }

        if (z == targetEncoded) {
            treeBuf[outPos++] = (byte)(0xc0 | p - offset);
            int targetCodeEncodingSize = VarInt.encode(targetCode, tmpBytes);
            for (int i = 0; i < targetCodeEncodingSize; i++) {
                treeBuf[outPos++] = tmpBytes[i];
            }
        }

        /* entry buffer is copied to tree buffer */
        for (int i = 0; i < p; i++) {
            treeBuf[outPos++] = (byte)entryBuf[i];
        }
    }

    /**
     * Writes header comments to output file.
     */
    public void writeHeader() throws IOException {

        StringBuffer record = new StringBuffer(2048);

        /* write format code version number */
        record.append("\n<1/Version Code>=").append(VERSION_CODE).append("\n");
        record.append("<2/Revision Number>=").append(REVISION_NUMBER).append("\n");
        record.append("<3/Revision Date>=").append(REVISION_DATE).append("\n");
        record.append("<4/Version Data>=").append(VERSION_DATA).append("\n");

        /* Index filename */
        record.append("<5/Index File>=").append("indexes").append("\n");

        /* Data filename */
        record.append("<6/Data File>=").append("datafile").append("\n");

        // This sets rawFrequency and optionB, which writeNodes and walkAccTree read, so the header
        // must be written before pass 2.
        if (mode == 0) {
            record.append("<10/Inversion Mode>\n");
            optionA = false;
            optionB = false;
            optionC = false;
            remoteVector = false;
            optionE = false;
            rawFrequency = false;
            optionG = false;
            optionH = false;
        }
        else {
            record.append("<11/remote vector address>\n");
            record.append("<13/raw frequency>\n");
            optionA = false;
            optionB = false;
            optionC = false;
            remoteVector = true;
            optionE = false;
            rawFrequency = true;
            optionG = false;
            optionH = false;
        }

        /* store record length: does not include leading record byte or 32 bit length  */
        int recordLength = record.length();

        /* write record header */

        int recordHeader = -64;

        try {
            outFile.writeByte(recordHeader);
            outFile.writeInt(recordLength);
            outFile.writeBytes(record.toString());
        }
        catch (IOException error) {
            throw new IOException("CTBuilder.do_tree_header() raised IOException()" + error);
        }
    }

    /**
     * Builds span files (accelerator trees after size max is reached).
     */
    public void buildSpans() throws IOException, TreeFormatException {
        spanOffset = 512;
        do {
            buildAccTree();
            // Spans are numbered 1 to 24, taken from spanOffset / 512 as it steps from 512 to
            // 12288.
            String newPath = baseName + (spanOffset / 512) + "_HK.acc";
            File oldFile = new File(accPath);
            File newFile = new File(newPath);
            if (oldFile.exists()) {
                oldFile.renameTo(newFile);
            }
            int temp_x = (int)newFile.length();
            Log.log(logTag, "File Name = " + newPath + "; FileSize+Span = "
                    + (spanOffset + temp_x), 2);
            spanOffset += 512;
        } while (spanOffset < 12500);
        spanOffset = 0;
    }

    /**
     * Builds the accelerator segments.
     */
    public void buildAccTree() throws IOException, TreeFormatException {
        /* open input and output files */
        try {
            inFile = new RandomAccessFile(primaryPath, "r");
            fileLength = inFile.length();
        }
        catch (IOException error) {
            throw new IOException("buildAccTree(): "
                    + "Unable to open input: " + primaryPath + "\n");
        }

        try {
            /* delete old accelerator tree before all else */
            File tree = new File(accPath);
            if (tree.exists()) {
                tree.delete();
            }
            accFile = new RandomAccessFile(accPath, "rw");
        }
        catch (IOException error) {
            // Each failed open closes the files already opened.
            inFile.close();
            throw new IOException("buildAccTree(): "
                    + "Unable to open output: " + accPath + "\n");
        }

        try {
            /* delete .root file before all else */
            File tree = new File(baseName
                + ".root");
            if (tree.exists()) {
                tree.delete();
            }
            rootFile = new RandomAccessFile(baseName
                + ".root", "rw");
        }
        catch (IOException error) {
            inFile.close();
            accFile.close();
            throw new IOException("buildAccTree(): "
                + "Unable to open output: " + baseName
                + ".root\n");
        }

        Log.log(logTag, "\r\n ... starting build of accelerator segment file\t"
                + accPath + "\r\n", 0);

        long totalTime1 = System.currentTimeMillis();

        try {
            processAccTree();
        }
        catch (IOException error) {
            inFile.close();
            accFile.close();
            rootFile.close();
            throw error;
        }
        catch (TreeFormatException error) {
            inFile.close();
            accFile.close();
            rootFile.close();
            throw error;
        }

        long totalTime2 = System.currentTimeMillis();

        Log.log(logTag, "\r\n\tfinished accelerator segment build : \r\n"
                + "\tTOTAL TIME : " + (totalTime2 - totalTime1)
                + " milliseconds.\r\n", 0);
        Log.log(logTag, "\r\n\tbufAccAllocMaxAmount = " + accAllocMax + "\r\n", 2);
        Log.log(logTag, "\r\n\tbufAccAllocTotal = " + accAllocTotal + "\r\n", 2);

        inFile.close();
        accFile.close();
        rootFile.close();
    }

    /**
     * Manager for processing an accelerator segment.
     */
    public void processAccTree() throws IOException, TreeFormatException {

        accOutLen = 0;
        accPos = 0;

        accStatus = 0;

        try {
            readAddressSize();
        }
        catch (IOException error) {
            Log.log(logTag, " ... in processAccTree(): IOException raised from getAddressSize().\n",
                    1);
            throw error;
        }

        try {
            readTreeHeader();
            rootAreaSize = (spanOffset > 0) ? spanOffset : computeAccSize();
        }
        catch (IOException error) {
            Log.log(logTag, " ... in processAccTree(): IOException raised from getTreeHeader().\n",
                    1);
            throw error;
        }

        /* offsets relative to treeStart */
        accOffsets[0] = 0;
        accDepth = 0;

        int choices = 0;
        try {
            choices = readRootCount();
        }
        catch (IOException error) {
            Log.log(logTag, " ... in processAccTree(): IOException raised from getRootChoices().\n",
                    1);
            throw error;
        }

        inFile.seek(treeStart);

        // The header is 8 fixed bytes plus one (1 + addrSize) slot per root choice. With 3 choices
        // and addrSize 4 it is 23 bytes. It is written once here as a placeholder and rewritten
        // after the walk.
        accHeaderLen = 8 + choices * (1 + addrSize);
        accHeader = new byte[accHeaderLen];
        /* header: 2 bytes header length, 3 bytes root area size, 3 bytes word index size */
        putBytes(accHeaderLen, accHeader, 2, 0);
        putBytes(rootAreaSize, accHeader, 3, 2);
        putBytes((int)wordIndex.size(), accHeader, 3, 5);
        accBlockCount = 0;
        accFile.write(accHeader);

        accCalls = 0;
        progressScale = 13;
        progressMark = 0;
        maxOutLen = 0;

        walkAccTree(0, false, rootAreaSize);

        /* the tree is expected to end here */
        try {
            // The tree must end exactly where the walk stopped. EOF here is the success path that
            // flushes the buffer and rewrites the header. If a byte is read instead, the anomaly
            // is only logged and the header is not rewritten.
            readPacked(false);
        }
        catch (EOFException error) {
            updateProgress(accPos + treeStart, fileLength);
            for (int i = 0; i < accOutLen; i++) {
                accFile.writeByte(accOut[i]);
            }
            /* reposition m_accFile for rewrite */
            accFile.seek(0);
            /* write header block */
            for (int i = 0; i < accHeaderLen; i++) {
                accFile.writeByte(accHeader[i]);
            }
            if (accOutLen > maxOutLen) {
                maxOutLen = accOutLen;
            }
            String msg = "\r\nmax_out_len = " + maxOutLen + "\r\n";
            Log.log(logTag, msg, 2);
            accOutLen = 0;
            return;
        }

        Log.log(logTag, "processAccTree(): Anomaly... tree does not end at "
                + accPos + " bytes\n", 1);
    }

    /**
     * Reads the number of roots in the current segment.
     *
     * @return int number of roots
     */
    private int readRootCount() throws IOException {
        int choices;

        inFile.seek(treeStart);
        // The low six bits hold the root's child count. A value of 63 means the real count is in
        // the next byte.
        choices = inFile.readByte() & 0x3f;
        if (choices == 63) {
            choices = inFile.readByte() & 0xff;
        }

        return choices;
    }

    /**
     * Computes the accelerator segment size.
     *
     * @return int optimal segment size in bytes, at least 512
     */
    private int computeAccSize() throws IOException {
        // The segment size grows roughly with the square root of the primary file length. A
        // 1,000,000-byte file gives about 5,430 bytes. Small files fall to the 512 minimum.
        double optSize = Math.rint(Math.pow((double)inFile.length(), 0.4948) * 0.0057 * 1024.0);
        if (optSize < 512.0) {
            optSize = 512.0;
        }

        return (int)optSize;
    }

    /**
     * Places bytes.
     *
     * @param value value
     * @param dst array
     * @param size valid byte count
     * @param offset dst offset
     */
    private void putBytes(int value, byte[] dst, int size, int offset) {
        int shiftCnt = 4 - size;
        int k = 0;
        int i = shiftCnt;
        while (i < 4) {
            // Writes the low `size` bytes of value, most significant first. Value 0x012345 with
            // size 3 gives 01 23 45. Higher bytes are dropped, and size must be 1 to 4.
            dst[offset + k] = (byte)((value << (i << 3)) >> 24 & 0xff);
            i++;
            k++;
        }
    }

    /**
     * Walks the tree recursively and writes the accelerator segments, the root
     * file and the accelerator header.
     *
     * @param index node index
     * @param isDotted true if this node is dotted (an extra level)
     * @param allocAmount segment size
     *
     * @return int - 0 if the tree ended prematurely, otherwise the given index
     */
    public int walkAccTree(int index, boolean isDotted, int allocAmount) throws TreeFormatException, IOException {

        /* type of tree entry */
        short nodeType;

        int size = 0;
        int alloced = 0;
        int startIndex = index;

        accCalls++;

        updateProgress(accPos + treeStart, fileLength);

        accDepth++;
        long curPos = accPos;
        long curOffset = accOutLen;

        /* read the next byte from tree buf in packed binary format */

        byte nodeByte;
        try {
            nodeByte = readPacked(false);
        }
        catch (EOFException error) {
            // Running out of input at a node's first byte is the only way this method returns 0.
            accDepth--;
            return 0;
        }

        accOut[accOutLen++] = nodeByte;
        size = (short)(nodeByte & 0xff) & 0x3f;

        /* if size is greater than 62, read real size */
        if (size == 63) {
            size = readPacked(false) & 0xff;
            accOut[accOutLen++] = (byte)(size & 0xff);
        }

        // The top two bits give the node type: 0 point, 1 packed edge, 2 word entry, 3 value then
        // subtree. These match the 0x00, 64+n, 0x80 and 0xc0 bytes written by writeNodes.
        nodeType = (short)(((short)nodeByte & 0xff) >> 6);

        /* type point */
        if (nodeType == 0) {
            if (isDotted) {
                accOffsets[index + 1] = curPos;
            }
            else {
                accOffsets[index] = curPos;
            }

            /* collect characters */
            byte tempByteBuf[] = new byte[size];
            alloced = 1;
            accAllocCur += size;
            accAllocTotal += size;
            if (accAllocCur > accAllocMax) {
                accAllocMax = accAllocCur;
            }
            for (int i = 0; i < size; i++) {
                tempByteBuf[i] = readPacked(false);
                accOut[accOutLen++] = tempByteBuf[i];
            }
            // The top-level node goes straight to both the segment file and the root file. Its
            // child characters fill the header's per-root character slots.
            if (accDepth < 2) {
                /* segment length and root choices copied directly to file */
                for (int i = 0; i < accOutLen; i++) {
                    accFile.writeByte(accOut[i]);
                }

                /* save root entries */
                for (int i = 0; i < accOutLen; i++) {
                    rootFile.writeByte(accOut[i]);
                }

                for (int i = 0; i < size; i++) {
                    accHeader[8 + i * (1 + addrSize)] = tempByteBuf[i];
                }
                accOutLen = 0;
            }
            /* process children nodes */
            for (int i = 0; i < size; i++) {
                int rc = 0;
                // A nonzero character descends one index level. A 0 character is dotted: it stays
                // at this index and records its position in accOffsets[index + 1].
                if (tempByteBuf[i] != 0) {
                    rc = walkAccTree(index + 1, false, allocAmount);
                }
                else {
                    rc = walkAccTree(index, true, allocAmount);
                }
                // A 0 return means the input ended inside the tree. Depth and allocation counters
                // are unwound before passing it up.
                if (rc == 0) {
                    accDepth--;
                    accAllocCur -= size;
                    return 0;
                }
            }

        }
        /* type edge */
        else if (nodeType == 1) {
            accOffsets[index] = curPos;
            /* get characters only */
            for (int i = 0; i < size; i++) {
                byte b = readPacked(false);
                index++;
                accOut[accOutLen++] = b;
            }
            /* recurse */
            if (walkAccTree(index, false, allocAmount) == 0) {
                accDepth--;
                return 0;
            }
        }
        /* type word */
        else if (nodeType == 2) {
            /* get characters */
            for (int i = 0; i < size; i++) {
                byte b = readPacked(false);
                index++;
                accOut[accOutLen++] = b;
            }

            if (mode == 0) {
                // Mode 0 entries end in two 4-byte addresses, so exactly 8 bytes are skipped. This
                // must match what writeNodes writes.
                for (int i = 1; i <= 8; i++) {
                    /* skip the two 4-byte offsets */
                    readPacked(false);
                }
            }
            else {
                // The same varints that writeNodes emits for rawFrequency or optionB are read
                // here. This advances accPos past the entry.
                if (rawFrequency) {
                    readPacked(true);
                    long readNum = VarInt.decode(readBuf);

                    readPacked(true);
                    long readNum2 = VarInt.decode(readBuf);
                }
                else if (optionB) {
                    readPacked(true);
                    long readNum = VarInt.decode(readBuf);
                }
            }
        }
        /* type 3: read the encoded value, then recurse */
        else if (nodeType == 3) {
            readPacked(true);
            rootOffset = (int)VarInt.decode(readBuf);
            /* recurse */
            if (walkAccTree(index, false, allocAmount) == 0) {
                accDepth--;
                return 0;
            }
        }

        /* if depth is less than two and offset exists, write to root file */
        if ((accDepth <= 2) && (curPos > 0)) {
            Log.log(logTag, "Address3 : " +
                    (curPos + treeStart) + "\n", 2);
            rootFile.writeByte(-128);
            NodeCodec.encodeAddr((int)(curPos + treeStart), addrBytes, addrSize);
            for (int i = 0; i < addrSize; i++) {
                rootFile.writeByte(addrBytes[i]);
            }

            // Header slot accBlockCount holds one character byte and then addrSize address bytes
            // after the 8 fixed bytes. The +1 skips the character that the depth-1 point node
            // stored there.
            int saveLocation = 8 + accBlockCount * (1 + addrSize) + 1;
            putBytes((int)(curPos + treeStart), accHeader, addrSize, saveLocation);
            accBlockCount++;
        }

        /* if node is less than segment size, put address in header */
        if (accPos - curPos <= allocAmount) {
            accOutLen = (int)curOffset;
            accOut[accOutLen++] = -128;
            NodeCodec.encodeAddr((int)(curPos + treeStart), addrBytes, addrSize);
            for (int i = 0; i < addrSize; i++) {
                accOut[accOutLen++] = addrBytes[i];
            }
        }

        /* if amount is greater than segment size, write buffer */
        if ((accPos - curPos) > allocAmount || accDepth < 3) {
            for (int i = 0; i < accOutLen; i++) {
                accFile.writeByte(accOut[i]);
            }
            if (accOutLen > maxOutLen) {
                maxOutLen = accOutLen;
            }
            accOutLen = 0;
        }
        /* return */
        accDepth--;
        if (alloced != 0) {
            accAllocCur -= size;
        }

        return startIndex;
    }

    /**
     * Reads a packed byte from the tree.
     *
     * @param wordReaderBytes true if reading a wordReader encoded integer, false otherwise
     * @throws TreeFormatException Thrown if an invalid tree file
     */
    public byte readPacked(boolean wordReaderBytes) throws TreeFormatException, IOException {
        byte returnByte;

        if (wordReaderBytes) {
            // accPos counts bytes consumed since treeStart, so a multi-byte read adds its full
            // byte count.
            int byteCount = wordReaderBytes(readBuf);
            returnByte = readBuf[0];
            accPos += byteCount;
        }
        else {
            returnByte = inFile.readByte();
            accPos += 1;
        }
        return returnByte;
    }

    /**
     * Computes root length given a leading node of greater than 62.
     */
    private void computeRootLength() {
        if (nodes[0] > 62) {
            // Root bytes are the child count plus one header byte, or two when escaped. A count of
            // 70 gives 72.
            rootLength = nodes[0] + 2;
        }
        else {
            rootLength = nodes[0] + 1;
        }
    }
}
