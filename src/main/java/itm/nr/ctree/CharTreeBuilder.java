package itm.nr.ctree;

import itm.nr.util.CompressInt;
import itm.nr.util.Counter;
import itm.nr.util.ProgressCallback;
import itm.nr.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Builds a character tree file from a word list and then its accelerator segment file.
 *
 * @see CharTree
 */

public class CharTreeBuilder extends CharTree {

	
	private final static int VERSION_CODE = 1;
	private final static int REVISION_NUMBER = 0;
	private final static String REVISION_DATE = "April 29, 1996";
	private final static int VERSION_DATA = 1;
	
	private final static int MIN_TREE_MEMORY = 10240;
	private final static int BUFFER_SIZE = 10240;

	
	// child counts of the trie nodes, indexed by node number
	private short nodes[];
	private int rootSize;

	private int nodeCapacity;
	private long nodePos[] = new long [512];
	private byte nodeKind[] = new byte [512];
	
	private int maxDepth;
	private int bufPos;

	// current node number
	private int nodeIndex;

	private long nodeTotal;

	// whether the root node has still to be written
	private boolean rootPending;

	// output stuff
	private byte entryBuf[] = null;
	private byte numBuf[] = new byte[5];
	private RandomAccessFile outFile; 
	
	private int treeStart;
	private RandomAccessFile rootFile;

	// accelerator tree build
	private byte header[];
	private int headerSize;
	private int addrCount;
	private byte outBuf[];
	private int outLen;
	private int maxOutLen;
	private long depth;
	private long addrs[] = new long [512];
	private long filePos;
	private long wordCount;
	private long curAlloc;
	private long maxAlloc;
	private long totalAlloc;
	
	// progress reporting
	private int progressInterval;	
	private ProgressCallback progress;
	private int progressId;
	private int progressValue;
	private int progressNow;
	private int progressLast;
	private int progressScale;
	private int savedProgressLast;
	
	private long inputLength;
	
	private int buildCount = 0;
	private long lastValue;
	private long callCount;

	private Counter helper = new Counter();
	private byte addrBuf[] = new byte[5];

	private TreeStatistics wordStore;
	
	private String logName;

	// segment span used by buildAccSegments
	private int span;
	private String basePrefix;
	
	private TermFileReader wordSource;
	
	/**
	 * Create a builder for a character tree and its accelerator segment file.
	 *
	 * @param treeFileName character tree file, also the base name of the root file
	 * @param accFileName accelerator segment file
	 * @param wldh wordlist data handler
	 * @param progressId id of the progress component
	 * @param progressInterval interval at which progress bar should be updated
	 * @param progress the progress data manager
	 */
	public CharTreeBuilder(String treeFileName, String accFileName, 
						   TermFileReader wldh,
						   int progressId,
						   int progressInterval, 
						   ProgressCallback progress) 
		throws IOException {
		
		super(treeFileName, accFileName);
		this.progressId = progressId;
		this.progressInterval = progressInterval;
		this.progress = progress;
		
		progressValue = 0;
		savedProgressLast = 0;
		
		logName = getClass().getName();
					
		wordStore = new TreeStatistics();
		basePrefix = treeFileName;
		wordSource = wldh;
	}
	
	
	/**
	 * Determine the progress and update the progress bar.
	 */
	public void updateProgress(long cur, long max) {
		
		// Progress is scaled to the current step; for example, cur 500 of max 1000 with scale 45
		// gives 22, and only the growth since the last call is added.
		progressNow = (int)(cur * progressScale / max);
		if (progressNow > progressLast) {
			progressValue += (progressNow - progressLast);
			progress.update(progressId, progressValue);
			progressLast = progressNow;
		}
		else if (progressNow < 0) {
			// skip a build step
			progressValue -= progressLast;
			progress.update(progressId, progressValue);
			progressLast = 0;
		}
	}
	

	/**
	 * Builds the character tree and then its accelerator segment file. When the
	 * node array runs out, it is enlarged and the build starts again.
	 *
	 * @param _mode 0 = inversion mode, 1 = remote vector address mode
	 * @exception IOException
	 * @exception MissingCTHeaderException 
	 * @exception UnknownCTHeaderFieldException 
	 * @exception NodeChoiceLettersLimitExceededException 
	 * @exception UnknownCTModeException 
	 */
	public void build(short _mode) 
		throws IOException, MissingCTHeaderException, 
		UnknownCTHeaderFieldException, NodeChoiceLettersLimitExceededException, UnknownCTModeException {
		
		flagMode = _mode;
		Log.log(logName, "\r\nBEGIN CHARACTER TREE BUILD ...\n", 0);
		
		nodeCapacity = 500000;
		nodes = new short[nodeCapacity];
		// The tree buffer built by buildPass is then reused as the output buffer of the
		// accelerator build.
		entryBuf = new byte[BUFFER_SIZE];
		while (true) {
			
			try {
				buildPass();
				entryBuf = null;
				outBuf = spareBytes;
				buildAccTree();
				outBuf = null;
				spareBytes = null;
				break;
			}
			catch (MaxNodesExceededException e) {
				
				Log.log(logName, e, "");
				// increment nodeArray capacity
				nodes = null;
				nodeCapacity += 500000;
				nodes = new short[nodeCapacity];
				
				savedProgressLast += progressLast;
				wordStore.reset();
				Log.log(logName, 
					   "\r\n\tNode array reallocated with " + nodeCapacity + " nodes\r\n\r\n",
					   0);
				
				continue;
			}
			catch (UnknownCTModeException e) {
				Log.log(logName, e, "");
				throw e;
			}
			catch (IOException e) {
				Log.log(logName, e, "");
				throw e;
			}
		}
		Log.log(logName, "\r\n ... FINISHED BUILDING CHARACTER TREE\r\n", 0);
	}
	
	
	
	/**
	 * Opens the character tree file and runs both passes of the tree build.
	 * @exception IOException
	 * @exception UnknownCTModeException 
	 * @exception MaxNodesExceededException 
	 */
	public void buildPass() 
		throws IOException, UnknownCTModeException, MaxNodesExceededException {
		
		if (buildCount == 0) {
			Log.log(logName, 
				   "\r\n\r\nSTARTING NEW BUILD (" + buildCount + ") ... \r\n", 
				   0);
		}
		else {
			Log.log(logName, 
				   "\r\n\r\n... REBUILDING (" + buildCount + ") ... \r\n", 
				   0);
		}
		Log.log(logName, 
				   "\r\n ... Primary File\t" + ctFileName + "\r\n" +
				   " ... WordList File\t" + source + "\r\n" +
				   " ... mode=" + flagMode + "\r\n",
				   0);
		
		
		buildCount++;
		try {
			File of = new File(ctFileName);
			if (of.exists()) {
				of.delete();
			}
			outFile = new RandomAccessFile(ctFileName, "rw");
		}
		catch (IOException e) {
			throw new IOException("buildTree(): Unable to open output: " + 
								  ctFileName + "\n");
		}

		if (!((flagMode >= 0) && (flagMode <= 1))) {
			
			// The output file was already created, so it is closed before the exception.
			outFile.close();
			throw new UnknownCTModeException("buildTree(): Unknown mode value " + 
								 flagMode + ".\n");
		}
		
		try {
			buildTree();
		}
		catch (MaxNodesExceededException e) {
			outFile.close();
			throw new MaxNodesExceededException();
		}
		catch (IOException e) {
			// An I/O failure inside the build is logged; the output file is closed and the
			// exception is passed on to build().
			Log.log(logName, 
				   "from process(): IOException raised.\r\n",
				   1);
			outFile.close();
			throw e;
		}
		
		outFile.close();
	}
	
	
	public void buildTree() 
		throws MaxNodesExceededException, IOException {
		long time_start;
		long time_finish;
		long time_pass1;
		
		maxDepth = 0;
		wordCount = 0;
		time_start = System.currentTimeMillis();
		if (runPass(1) == false)
			return;
		time_finish = System.currentTimeMillis();
		time_pass1 = time_finish - time_start;
		
		
		Log.log(logName, 
			   "\r\nProcessing " + wordCount + " words in list.\r\n" +
			   "Pass #1 took: " + time_pass1 + " milliseconds.\r\n",
			   0);
		
		// allocate the tree memory, at least MIN_TREE_MEMORY bytes
		int nodeBufSize =  (int)wordStore.estimateMemory();
		if (nodeBufSize < MIN_TREE_MEMORY)
			nodeBufSize = MIN_TREE_MEMORY;
		spareBytes = new byte[nodeBufSize];
		Log.log(logName,
			   "\r\n\tTREE MEMORY allocated = " + nodeBufSize + "\r\n",
			   2);
		bufPos = 0;

		writeHeader();
		wordCount = 0;
		time_start = System.currentTimeMillis();
        computeRootSize();
 
		// reserve room for the root node, written at the end
		treeStart = (int) outFile.length();
		for (int i = 0; i < rootSize; i++) 
			outFile.writeByte(0);

		// second pass, builds tree in buffer
        runPass(2); 
		time_finish = System.currentTimeMillis();
		
		time_pass1 += (time_finish - time_start);

		Log.log(logName, 
			   "\r\nProcessing " + wordCount + " words in list.\r\n" +
			   "Pass #2 took: " + (time_finish - time_start) + " milliseconds.\r\n",
			   0);
		
		// flush buffers
		progressScale = 10;
		time_start = System.currentTimeMillis();

        // write the rest of the buffer, then the root into its reserved place
		for (int i = rootSize; i < bufPos; i++) 
			outFile.writeByte(spareBytes[i]);
        // The root can only be complete after the last word has added its character, so it is
        // written last into the zeros reserved at treeStart.
        outFile.seek(treeStart);
        for (int i = 0; i < rootSize; i++) 
            outFile.writeByte(spareBytes[i]);

		time_finish = System.currentTimeMillis();
		progressValue += progressScale;
		progress.update(progressId, progressValue);
		
		time_pass1 += (time_finish - time_start);
		Log.log(logName, 
			   "\r\nOutput of Character Tree took: " + (time_finish - time_start) + " milliseconds.\r\n" +
			   "\tTOTAL TIME : " + time_pass1 + " milliseconds.\r\n",
			   0);
		
		// free resources
		wordStore.printStatistics();
	}

	
	/**
	 * Runs one pass over the word list: pass 1 counts the nodes, any other pass
	 * writes the tree into the buffer.
	 * @exception MaxNodesExceededException 
	 * @exception IOException
	 */
	public boolean runPass(int pass) 
		throws MaxNodesExceededException, IOException {
		
		long oldOffA = 0;
		long oldOffB = 0;
		long oldRawOffA = 0;
		long oldRawOffB = 0;
		
		int oldLen = 0;
		nodeIndex = -1;

		int oldLevel = -1;	// level of the previous word
		int matchLevel = -1;
		int lastMatch = -1;
		int backRef = -1;
		int lastBackRef = -1;
		if (pass == 2)
			nodeIndex = 0;

		
		String oldWord = "";
		progressLast = 0;
		
		if (pass == 1) {
			// initialise for first pass
			wordSource.setLogErrors(true);
			// The scales 32, 45, 10 and 13 of the four build steps add up to 100.
			progressScale = 32 - savedProgressLast;
		}
		else {
			// initialise for second pass
			wordSource.rewind();
			wordSource.setLogErrors(false);
			progressScale = 45;
		}
		
		while (wordSource.readNext()) {
			wordCount++;
			updateProgress(wordCount, progressInterval);
					
			int newLevel = wordSource.getCommonPrefixLength();
			String newWord = wordSource.getTerm();
			// determine file address information
			long curOffA = wordSource.getFirstNumber();
			long curOffB = wordSource.getSecondNumber();
			int newLen = newWord.length();
			
			switch (pass) {
			case 1:
				countNodes(oldWord, oldLen, oldLevel, newWord, newLen, newLevel);
				wordStore.record(newWord,
							  (int) curOffA,
							  (int) curOffB);
				break;
			default:
				writeWord(oldWord, oldLen, oldLevel, newWord, 
						 newLen, newLevel, lastMatch, lastBackRef, 
						 oldOffA, oldOffB, oldRawOffA, oldRawOffB);
				// a new root child starts: index the previous word
				if (((newLevel == 0) && (oldLevel != -1)))
					wordStore.setMemoryUsed(oldWord, bufPos);
				
				break;
			}
			
			oldLevel = newLevel;
			oldLen = newLen;
			lastMatch = matchLevel;
			lastBackRef = backRef;
			// Only the offset pair of the current mode is carried forward, so the other pair stays
			// 0.
			if (flagMode == 0) {
				oldOffA = curOffA;
				oldOffB = curOffB;
			}
			else {
				oldRawOffA = curOffA;
				oldRawOffB = curOffB;				
			}
			oldWord = newWord;
		}
		
		// finish with the last word
		switch (pass) {
			case 1:
				countNodes(oldWord, oldLen, oldLevel, "", 0, 0);
					break;
			default:
				writeWord(oldWord, oldLen, oldLevel, "", 0, 0,
						 lastMatch, lastBackRef, 
						 oldOffA, oldOffB, oldRawOffA, oldRawOffB);
				wordStore.setMemoryUsed(oldWord, bufPos);
				break;
		}
		
		nodeTotal = nodeIndex + 1;
		return true;
	}
	
	
	
	public void countNodes(String oldWord, int oldLen, int oldLevel,
								String newWord, int newLen, int lastOldLevel) 
		throws MaxNodesExceededException, IOException {
		
			
		// Pass 1 gives every level the new word opens a node with one child, in the order pass 2
		// reads the counts back.
		for (int level = oldLevel+1; level <= lastOldLevel; level++) {

			// new node for each level below the old word
			nodePos[level] = ++nodeIndex;
			// Keeps one spare slot; exceeding it makes build() enlarge the array and start again.
			if (nodeIndex > nodeCapacity-2) {
				throw new MaxNodesExceededException();
			}

			if (maxDepth < level) {
				maxDepth = level;
			}
			nodes[nodeIndex] = 1;
		}
		
		if (oldLevel == -1) {
			nodes[0] = 0;
		}
		else {
			nodes[(int)nodePos[oldLevel]] += 1;
		}
	}
	
	
	
	/**
	 * Writes the nodes and the entry of the previous word into the tree buffer.
	 *
	 * @param oldWord the word whose entry is written
	 * @param oldLen length of oldWord
	 * @param oldLevel level of oldWord, -1 before the first word
	 * @param newWord the following word
	 * @param newLen length of newWord
	 * @param firstNewLevel level of newWord
	 * @param thisLevel level at which a back-pointer is written
	 * @param lastOldLevel back-pointer value
	 * @param oldOffA first offset of oldWord in mode 0
	 * @param oldOffB second offset of oldWord in mode 0
	 * @param curOffA first offset of oldWord in raw mode
	 * @param curOffB second offset of oldWord in raw mode
	 */
	public void writeWord(String oldWord, int oldLen, int oldLevel,
								 String newWord, int newLen,
								 int firstNewLevel, int thisLevel, int lastOldLevel,
							    long oldOffA, long oldOffB, long curOffA, long curOffB)
			
		throws IOException {
		
		int len;
		int newPos;
		short entryPtr;				// start of the offset part of the entry
		short entryLen;
		
		// the first word only marks that the root node is still to be written
		if (oldLevel == -1) {
			// Nothing is written for the first word; the next call writes the root, starting at
			// level 0.
			rootPending = true;
			return;
		}
		// set default starting point for traversal
		int j = oldLevel + 1;
		if (rootPending) {
			j = 0;
		}
		
		// a new root child: flush the buffered subtree, keep the root
		if (oldLevel == 0) {
            // Everything after the root is flushed, but the root's bytes stay at the start of the
            // buffer so later root children can still be filled in; bufPos stays 0 until something
            // has been written.
            for (int i = rootSize; i < bufPos; i++) 
                outFile.writeByte(spareBytes[i]);
            if (bufPos > 0) 
			    bufPos = rootSize;
		
			for (int i = 1; i < 512; i++) {
				nodePos[i] = 0; 
					nodeKind[i] = 0;
			}
		}

		while (j <= firstNewLevel) {
				
				nodePos[j] = bufPos;
				nodeKind[j] = 1;

				// A count above 62 needs the extended form, because 63 in the low six bits is the
				// marker that the real count follows in the next byte; for example, 70 children
				// give 0x3F, 70.
				if (nodes[nodeIndex] > MAX_CHOICE_LETTERS) {
					
					// extended child count: 63 followed by the count
					spareBytes[bufPos++] = 0x3F;
					spareBytes[bufPos++] = (byte)(nodes[nodeIndex] & 0xff);

					nodeKind[j] = 2;
						
					// first child character
					spareBytes[bufPos] = (byte)((oldWord.charAt(j)) & 0xff);
					bufPos += nodes[nodeIndex++];
				
				}
				else if (nodes[nodeIndex] > 1) {
					spareBytes[bufPos++] = (byte)(nodes[nodeIndex] & 0xff);
					
					// the last word may end above this level
					if (j < oldWord.length()) {
						spareBytes[bufPos] = (byte)(oldWord.charAt(j) & 0xff);
					}
					else {
						spareBytes[bufPos] = (byte)('\0');
					}
					bufPos += nodes[nodeIndex++];
				}
				else {
					// merge a run of single-child nodes into one chain node
					len = 0;
    			    newPos = nodeIndex;
			        int mergedLen = 1;
				    // Consecutive single-child nodes are merged; the node header 0x40+len marks a
				    // chain of len characters.
				    while (nodes[newPos] == 1 ) {
					    spareBytes[bufPos+mergedLen] = (byte)(oldWord.charAt(j++) & 0xff);
					    ++len; ++newPos; ++mergedLen;
				    }
				
				    spareBytes[bufPos] = (byte)(0x40 + len);
					bufPos += 1+len;
					nodeIndex += len;
					// The inner loop already advanced j by len, and the j += 1 below would add one
					// more.
					j -= 1;
				}
				j += 1;
		}

		if (rootPending) {
			rootPending = false;
		}

		else {
			// add the character of oldWord to its parent's child list
			nodeKind[oldLevel] += 1;
			// The parent's child-character slots were reserved when it was written, and the first
			// slot was filled then; nodeKind counts the bytes used so far, so each later child
			// goes into the next free slot.
			spareBytes[((int)(nodePos[oldLevel])) + nodeKind[oldLevel]] = 
				(byte)(oldWord.charAt(oldLevel) & 0xff);
		}

		int idx = 0;
		int bitmap = 0x80;
		int matchLen = 0;

		// Get prefix size
		matchLen = IntBytes.max(oldLevel, 
										firstNewLevel) + 1;
		
        len = oldLen - matchLen;
                 
		// A word no longer than the shared prefix still gets an entry with no characters.
		if (len < 0) {
			len = 0;
		}
		// The entry header has type bits 10: 0x80|len, or 0xBF then the length byte when len is
		// above 62; for example, len 5 gives 0x85.
		if (len > 62) {
			entryBuf[idx++] = (byte)(bitmap|0x3f);
			entryBuf[idx++] = (byte)len;
		}
		else {
			entryBuf[idx++] = (byte)(bitmap|len);
		}
            
		newPos = matchLen;
		// write the remaining characters of oldWord
		for (int i=0; i<len; i++) {
			entryBuf[idx++] = (byte)(oldWord.charAt(newPos++) & 0xff);
			}
        // Marks where the offsets begin, so the back-pointer marker can record the size of the
        // offset part; in mode 0 that size is 8.
        entryPtr = (short) idx;
        
		if (flagMode == 0) {
			IntBytes.writeInt((int) oldOffA, numBuf);
			for (int i=0; i<4; i++) {
				entryBuf[idx++] = numBuf[i];
			}
			IntBytes.writeInt((int) oldOffB, numBuf);
			for (int i=0; i<4; i++) {
				entryBuf[idx++] = numBuf[i];
			}
		}
		else if (rawFrequency) {
			int count1 = CompressInt.encode((int) curOffA, numBuf);
			for (int i=0; i<count1; i++) {
				entryBuf[idx++] = numBuf[i];
			}
			int count2 = CompressInt.encode((int) curOffB, numBuf);
			for (int i=0; i<count2; i++) {
				entryBuf[idx++] = numBuf[i];
			}
		}
		else if (hasField8) {
			int countSize = CompressInt.encode(48059, numBuf);
			for (int i=0; i<countSize; i++) {
				entryBuf[idx++] = numBuf[i];
			}
        }
        
		entryLen = (short) idx;
		
		// thisLevel is the value passed from runPass, and the back-pointer entry has type bits 11.
		if (j == thisLevel) {
			// marker with the size of the offset part, then the back-pointer
			spareBytes[bufPos++] = (byte)(0xc0|(entryLen - entryPtr));
			int count = CompressInt.encode(lastOldLevel, numBuf);
			for (int i=0; i<count; i++) {
				spareBytes[bufPos++] = numBuf[i];
			}
		}
		// write entire entry
		for (int i=0; i<entryLen; i++) {
            spareBytes[bufPos++] = entryBuf[i];
		}
	}
	
	
	
	
	public void writeHeader() 
		throws IOException {
			
		StringBuffer buf = new StringBuffer(2048);
		
 		buf.append("\n<1/Version Code>=").append(VERSION_CODE).append("\n");
 		buf.append("<2/Revision Number>=").append(REVISION_NUMBER).append("\n");
 		buf.append("<3/Revision Date>=").append(REVISION_DATE).append("\n");
 		buf.append("<4/Version Data>=").append(VERSION_DATA).append("\n");
		
 		buf.append("<5/Index File>=").append("indexes").append("\n");
 		buf.append("<6/Data File>=").append("datafile").append("\n");
		buf.length();
		
		if (flagMode == 0) {
			buf.append("<10/Inversion Mode>\n");
			hasField7 = false;
			hasField8 = false;
			hasField9 = false;
			remoteVector = false;
			hasField12 = false;
			rawFrequency = false;
			hasField14 = false;
			hasField15 = false;
		}
		else {
			buf.append("<11/remote vector address>\n");
 			buf.append("<13/raw frequency>\n");
        	
			hasField7 = false;
			hasField8 = false;
			hasField9 = false;
			remoteVector = true;
			hasField12 = false;
			rawFrequency = true;
			hasField14 = false;
			hasField15 = false;
		}
		
		// write length of header
		int headerLength = buf.length();
			
		try {
			// 0xC0 precedes the 4-byte header length; writeBytes writes one byte per character, so
			// the length in characters is also the length in bytes.
			outFile.writeByte(-0x40); 
			outFile.writeInt(headerLength);
			outFile.writeBytes(buf.toString());
		}
		catch (IOException e) {
			throw new IOException("CTBuilder.do_tree_header() raised IOException()" + 
								  e);
		}
		
		
	}
	
	
	/**
	 * Builds accelerator files for a series of spans and renames each to its own file.
	 * @exception IOException
	 * @exception MissingCTHeaderException 
	 */
	public void buildAccSegments()  
		throws IOException, MissingCTHeaderException {

		span = 512;
		
		do {
			buildAccTree();
			
			// Spans 512, 1024, ... up to 12288 give 24 files, named from 1_HK.acc to 24_HK.acc.
			String accFilename = basePrefix + (span/512) + "_HK.acc";
			File outFile = new File(accFileName);
			File accFile = new File(accFilename);

			if (outFile.exists()) {
				outFile.renameTo(accFile);
			}
			
			int oldfsplus = span + (int) accFile.length();
			Log.log(logName,
				   "File Name = " + accFilename + "; FileSize+Span = " + oldfsplus,
				   2);
			
			span += 512;
		} while (span < 12500);
		span = 0;
	}
	
	
	/**
	 * Builds the accelerator segment file and the root file from the character tree file.
	 * @exception IOException
	 * @exception MissingCTHeaderException 
	 */
	public void buildAccTree() 
		throws IOException, MissingCTHeaderException {
		
		long time_start;
		long time_finish;
		
		// open input file
		try {
			ctFile = new RandomAccessFile(ctFileName, "r");
			inputLength = ctFile.length();
		}
		catch (IOException e) {
			throw new IOException("buildAccTree(): Unable to open input: " +
								  ctFileName + "\n");
		} 
		
        // open output file
		try {
			File of = new File(accFileName);
			if (of.exists()) {
				of.delete();
			}
			accFile = new RandomAccessFile(accFileName, "rw");
		}
		catch (IOException e) {
			ctFile.close();
			throw new IOException("buildAccTree(): Unable to open output: " +
								  accFileName + "\n");
		}
		
		// open root file
		try {
			File of = new File(basePrefix+".root");
			if (of.exists()) {
				of.delete();
			}
			rootFile = new 
				RandomAccessFile(basePrefix+".root", "rw");
		}
		catch (IOException e) {
			ctFile.close();
			accFile.close();
			throw new IOException("buildAccTree(): Unable to open output: " +
								  basePrefix + ".root\n");
		}
             
		// start build of acc tree
		Log.log(logName,
			   "\r\n ... starting build of accelerator segment file\t" +
			   accFileName + "\r\n",
			   0);
		time_start = System.currentTimeMillis();
		boolean accDone = false;
		try {
			processAccTree();
			accDone = true;
		}
		finally {
			if (!accDone) {
				ctFile.close();
				accFile.close();
				rootFile.close();
			}
		}
        
		time_finish = System.currentTimeMillis();
		Log.log(logName,
			   "\r\n\tfinished accelerator segment build : \r\n\tTOTAL TIME : " +
			   (time_finish - time_start) + " milliseconds.\r\n",
			   0);
		Log.log(logName, 
			   "\r\n\tbufAccAllocMaxAmount = " + maxAlloc + "\r\n",
			   2);
		Log.log(logName, 
			   "\r\n\tbufAccAllocTotal = " + totalAlloc + "\r\n",
			   2);
		
		ctFile.close();
		accFile.close();
		rootFile.close();
	}



	/**
	 * Reads the character tree and writes the segment header, the segments and the root file.
	 * 
	 * @exception IOException
	 * @exception MissingCTHeaderException 
	 */
	public void processAccTree() 
		throws IOException, MissingCTHeaderException {
		
		outLen = 0;
		filePos = 0; // number of input bytes read

		accelRead = 0;
		try {
			readAddressSize();
		}
		catch (IOException e) {
			Log.log(logName,
				   " ... in processAccTree(): IOException raised from getAddressSize().\n",
				   1);
			throw e;
		}
		
		// read tree header	
		try {
			readHeader();
			headerValue = (span > 0) ? span : computeSegmentSize();
		}
		catch (IOException e) {
			Log.log(logName,
				   " ... in processAccTree(): IOException raised from getTreeHeader().\n",
				   1);
			throw e;
		}
		
		depth = 0;
		addrs[0] = 0;

		// number of children in the root
		int firstLevelCount;
		try {
			firstLevelCount = readRootCount();
		}
		catch (IOException e) {
			Log.log(logName,
				   " ... in processAccTree(): IOException raised from getRootChoices().\n",
				   1);
			throw e;
		}
		
		// Seeks back so processNode reads the root count again, keeping filePos in step with the
		// file.
		ctFile.seek(dataStart);
        // header: sizes followed by one character and address per root child
        headerSize = 8 + firstLevelCount*(1+addressSize); 
		
		header = new byte[headerSize];
	       
        // Layout: 2 bytes header size at 0, 3 bytes segment size at 2, 3 bytes from wordStore at
        // 5, then a character and an address for each root child from 8.
        writeIntBytes(headerSize, header, 2, 0);
        writeIntBytes(headerValue, header, 3, 2);
		
        writeIntBytes((int) wordStore.maxMemoryUsed(), header, 3, 5);
		
		addrCount = 0;
        // Written first to reserve its space; addresses are filled in during the walk, and the
        // header is written again at offset 0 at the end.
        accFile.write(header);
			
		callCount = 0;
		
		progressScale = 13;
		progressLast = 0;
		maxOutLen = 0;
			
		
		processNode(0, false, headerValue);
		// the tree must end here
		try {
			readValue(false);
		}
		catch (EOFException e) {
			// At the end of the tree this call brings the step's progress to its full scale.
			updateProgress(filePos+dataStart, inputLength);
			
			for (int i = 0; i < outLen; i++) 
				accFile.writeByte(outBuf[i]);
			accFile.seek(0);
			for (int i = 0; i < headerSize; i++) 
				accFile.writeByte(header[i]);
			
			if (outLen > maxOutLen) maxOutLen = outLen;

			Log.log(logName,
					"\r\nmax_out_len = " + maxOutLen + "\r\n",
					2);
			outLen = 0;
			return;
		}
			
		Log.log(logName,
				"processAccTree(): Anomaly... tree does not end at " + filePos + " bytes\n",
				1);
	}
	
	
	/**
	 * Reads the number of children of the root node.
	 */
	private int readRootCount() 
		throws IOException {
		ctFile.seek(dataStart);
		int charCount = ctFile.readByte() & 0x3f;
		// 63 means the count follows in the next byte
		if (charCount == 0x3f) 
			charCount = ctFile.readByte() & 0xff;
        return charCount;
	}
	

	/**
	 * Segment size derived from the tree file length, at least 512.
	 */
	private int computeSegmentSize() 
		throws IOException {
		double mb, segsize;
		mb = ctFile.length();
		// For example, a file of 1,000,000 bytes gives about 5430; small files fall back to 512.
		segsize = Math.rint(Math.pow(mb, 0.4948) * 0.0057 * 1024);
		
		if (segsize < 512) {
			segsize = 512;
		}
		return (int) segsize;
	}

	
	/**
	 * Writes the low size bytes of i big-endian into buf at off.
	 */
	private void writeIntBytes(int i, byte[] buf, int size, int off) {
		
		int shift_amt;
		int x;
		// For example, i = 0x012345 with size 3 gives the bytes 01 23 45.
		for (shift_amt=4-size, x=0; shift_amt<4; ++shift_amt, ++x) {
			buf[off+x] =
				(byte)((i << (shift_amt<<3)) >> 24 & 0xff);
		}
	}
	
	
	/**
	 * Process a single node and its subtree.
	 *
	 * @param level Trie node level.
	 * @param endOfWord true if the node follows an end-of-word child.
	 * @param segmentLimit maximum size of a subtree kept inline
	 * @return level, or 0 at end of input or on failure
	 * @exception IOException
	 * @exception MissingCTHeaderException 
	 */
	public int processNode(int level, boolean endOfWord, int segmentLimit)
		throws MissingCTHeaderException,
				IOException {
		
		int value;
		long startpoint;
		long startLen;
		short count; // number of children
		short childType;
		int i;
		
		long value2, value3;
		
		callCount += 1;
		updateProgress(filePos+dataStart, inputLength);
		
		depth += 1;
		
		int lvl = level;
		startpoint = filePos;
		startLen = outLen;

		byte valueFromNode;

		try {
			valueFromNode = readValue(false);
		}
		catch (EOFException e) {
			depth -= 1;
			return 0;
		}
		value = 0xff & (int)valueFromNode;
		outBuf[outLen++] = valueFromNode;
		
		// The low six bits give the count and the high two bits give the type; for example, 0x45
		// is a chain node of 5 characters.
		count = (short) ((short)value & 0xff);

		// low six bits: child count, 63 means the count follows
		count = (short)(count & 63);
		if (count == 63) {
			count = (short) (readValue(false) & 0xff);
			outBuf[outLen++] = (byte)((int)count & 255);
		}
		childType = (short) ((short) value & 0xff);
				
		// high two bits: node type
		childType >>= 6;
		if (childType == 0) {
				
			// --- branch node: one character per child ---
			if (endOfWord) {
				addrs[lvl+1] = startpoint;
			}
			else {
				addrs[lvl] = startpoint;
			}
			byte outBuf2[] = new byte[count];
			long alloc_count = 0;
			alloc_count += 1;
			// curAlloc sums the child bytes of the branch nodes open on the current path, and
			// maxAlloc keeps its peak.
			curAlloc += count;
			totalAlloc += count;

			if (curAlloc > maxAlloc) {
				maxAlloc = curAlloc;
			}					
			// get the characters in the node
			for (i = 0; i < count; i++) {
				outBuf2[i] = outBuf[outLen++] = readValue(false);
			}
			
			// the root goes directly to the output, the root file and the header
			if (depth < 2) {
				for (i=0; i<outLen; i++) {
					accFile.writeByte(outBuf[i]);
				}
				
				for (i=0; i<outLen; i++) {
					rootFile.writeByte(outBuf[i]);
				}
				
				for (i=0; i<count; i++) {
					header[8+i*(1+addressSize)] = outBuf2[i];
				}
				outLen = 0;
			}
			
			for (i=0; i<count; i++) {
				if (outBuf2[i] != 0) {
					value = processNode(lvl+1, false, segmentLimit);
				}
				else {
					// end of word
					value = processNode(lvl, true, segmentLimit);
				}
				
				if (value == 0) {
					depth -= 1;
					curAlloc -= count;
					return 0;
				}
			}
			
			// The root starts at 0, so this applies only to the nodes directly below it; each gets
			// the next address slot in the header, in child order.
			if (depth <= 2 && startpoint > 0) {
				writeRootAddress(startpoint);
			}
			return finishNode(level, startpoint, startLen, segmentLimit, alloc_count, count);
		}
		else if (childType == 1) {
			
			// --- chain node: a run of single characters ---
			
			addrs[lvl] = startpoint;
			for (i=0; i<count; i++) {
				
				byte valueFromNode2 = readValue(false);
				lvl++;
				
				outBuf[outLen++] = valueFromNode2;
			}
			
			if (processNode(lvl, false, segmentLimit) == 0) {
				depth -= 1;
				return 0;
			}
		}
		else if (childType == 2) {
			// --- entry: remaining characters followed by the offsets ---
			for (i=0; i<count; i++) {
				
				byte valueFromNode2 = readValue(false);
				lvl++;
				
				outBuf[outLen++] = valueFromNode2;
			}
			
			if (flagMode == 0) {
				// Mode 0 entries hold two 4-byte offsets, which are skipped.
				for (i=1; i<=8; i++) 
					readValue(false);
			}
			else if (rawFrequency) {
				readValue(true);
				value2 = CompressInt.decodeValue(compBuf);
				
				readValue(true);
				value3 = CompressInt.decodeValue(compBuf);
			}
			else if (hasField8) {
				readValue(true);
				value2 = CompressInt.decodeValue(compBuf);
			}
		}
		else if (childType == 3) {
			
			// --- back-pointer followed by a node ---
			byte valueFromNode2 = readValue(true);
				
			lastValue = CompressInt.decodeValue(compBuf);
			
			if (processNode(lvl, false, segmentLimit) == 0) {
				depth -= 1;
				return 0;
			}
		}
		
		if ((depth <= 2) && (startpoint > 0)) { 
			writeRootAddress(startpoint);
		}
		
		return finishNode(level, startpoint, startLen, segmentLimit, 0, count);
	}
	
	
	/**
	 * Writes the address of a node of the first levels to the root file and the header.
	 */
	private void writeRootAddress(long startpoint) throws IOException {
		Log.log(logName,
				"Address3 : " + (startpoint + dataStart) + '\n',
				2);

		int cpys;
		// Each address in the root file follows a 0x80 marker, the same form as a subtree
		// reference.
		rootFile.writeByte(-128);
		IntBytes.writeTail((int)(startpoint+dataStart), addrBuf, addressSize);
		for (cpys=0; cpys<addressSize; cpys++) {
			rootFile.writeByte(addrBuf[cpys]);
		}
		// The slot of the addrCount-th root child; its address follows its one character byte.
		int skipped = 8+addrCount*(1+addressSize);
			
		writeIntBytes((int)(startpoint+dataStart), header,
				addressSize, skipped+1);
		addrCount++;
	}
	
	
	/**
	 * Replaces a small subtree by a reference and flushes the buffer when needed.
	 */
	private int finishNode(int level, long startpoint, long startLen, int segmentLimit,
						   long alloc_count, short count) throws IOException {
		int i;
		// a subtree that fits in a segment is replaced by a reference to it
		if (filePos - startpoint <= segmentLimit) {

			outLen = (int)startLen;
				
			outBuf[outLen++] = -128;
			
			IntBytes.writeTail((int)(startpoint+dataStart), addrBuf, addressSize);
			for (i=0; i<addressSize; i++) {
				outBuf[outLen++] = addrBuf[i];
			}
		}
		
		// Buffered output goes to the segment file only when the subtree is too large to
		// reference, or when the node is in the top two levels, so nothing near the root stays
		// buffered.
		if ((filePos - startpoint > segmentLimit) || (depth < 3)) {
			for (i=0; i<outLen; i++) {
				accFile.writeByte(outBuf[i]);
			}
			if (outLen > maxOutLen) maxOutLen = outLen;
				
			outLen = 0;
		}
		depth -= 1;
		
		if (alloc_count != 0) {
			curAlloc -= count;
		}
		
		return level;
	}
	
	
	/**
	 * Reads one byte from the tree file, or with bRawValue a raw value into compBuf
	 * and returns its first byte.
	 * @exception MissingCTHeaderException 
	 * @exception IOException - if I/O problem
	 */
    public byte readValue(boolean bRawValue)
        throws MissingCTHeaderException, IOException {
        
        if (bRawValue) {
			int cFetchRawTemp = readCompressedInt(compBuf);
			byte retval = compBuf[0];

			// filePos counts bytes from the start of the tree data and must advance by the full
			// length of a raw value.
			filePos += cFetchRawTemp;
            return retval;
		}
		else {
			byte retval = ctFile.readByte();
			filePos += 1;
            return retval;
		}
	}
	
	
	/**
	 * The root node takes its count byte, two if the count is above 62,
	 * plus one byte per child character.
	 */
	private void computeRootSize() {
		// For example, 26 children give 27 bytes and 100 children give 102.
		if (nodes[0] > MAX_CHOICE_LETTERS)
			rootSize = nodes[0] + 2;
		else 
			rootSize = nodes[0] + 1;
	}


	
}
