package itm.nr.invert;

import itm.nr.ctree.TermFileReader;
import itm.nr.ctree.CharTreeBuilder;
import itm.nr.parse.ParsedDocument;
import itm.nr.parse.DocumentReader;
import itm.nr.util.Utils;
import itm.nr.util.NoOpProgressListener;
import itm.nr.util.FieldMap;
import itm.nr.util.DocumentException;
import itm.nr.util.DocPath;
import itm.nr.util.PathException;
import itm.nr.util.Config;
import itm.nr.util.ResultDocument;
import itm.nr.util.CompressInt;
import itm.nr.util.ProgressCallback;
import itm.nr.util.Segment;
import itm.nr.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Builds the master vector file and the sorted url list for a collection.
 */

public class MasterVectorBuilder extends MasterVector {

	// === Private Members === //
	private RandomAccessFile pathFile;  

	private DocumentReader parser;
	private ParsedDocument pathList;

	/**
	 * maxVectors caps how many entries become vectors, and droppedVectors is how far the
	 * constructor lowered it.
	 */
	private int maxVectors;
	private int droppedVectors;
	private int entryCount;
	/**
	 * These count vectors beyond the first for entries with several paths or pages. They widen the
	 * loop bound in build().
	 */
	private int extraPathVectors;
	private int extraPageVectors;

	/**
	 * Number for the next vector. finish() writes it as the vector count.
	 */
	private int vectorIndex;    
	private RandomAccessFile offsetsFile; 
	private RandomAccessFile indexFile;
	private RandomAccessFile subVectorFile;
	private RandomAccessFile urlListFile;
    

	// === Constants === //

	private static final String TMP_MV1 = "tmp.mv1";
	/**
	 * The temporary files are named relative to the working directory, and finish() joins them
	 * into the .mv file in this order.
	 */
	private static final String TMP_MV2 = "tmp.mv2";
	private static final String TMP_MV3 = "tmp.mv3";

	// === Public Methods === //

	/**
	 * Default MasterVectorBuilder constructor.
	 *
	 * @param pathFileName Pathname for the path file.
	 * @param urlListFileName Name for the sorted url list file.
	 * @param maxVectors Maximum vectors selected.
	 *
	 * @exception IOException Thrown if a temporary file cannot be opened or path file creating or writing fails.
	 */
	public MasterVectorBuilder (String pathFileName, String urlListFileName, int maxVectors) throws IOException  {
		super.entryCount = 0;

		// Create the RandomAccessFiles for the new master vector.
		try {
			// "rw" creates the file if it is absent; an existing one is cut to nothing.
			pathFile = new RandomAccessFile(pathFileName, "rw");
			pathFile.setLength(0);
		} catch (IOException ex) {
			throw new IOException("Unable to open path file for writing");
		}
		try {
			offsetsFile = new RandomAccessFile(TMP_MV1, "rw");
			offsetsFile.setLength(0);
		} catch (IOException ex) {
			// Each failed open closes every file opened before it, so a failed constructor leaves
			// none open.
			pathFile.close();
			throw new IOException("Unable to open first temporary master vector file");
		}
		try {
			indexFile = new RandomAccessFile(TMP_MV2, "rw");
			indexFile.setLength(0);
		} catch (IOException ex) {
			offsetsFile.close();
			pathFile.close();
			throw new IOException("Unable to open second temporary master vector file");
		}
		try {
			subVectorFile = new RandomAccessFile(TMP_MV3, "rw");
			subVectorFile.setLength(0);
		} catch (IOException ex) {
			offsetsFile.close();
			indexFile.close();
			pathFile.close();
			throw new IOException("Unable to open third temporary master vector file");
		}
		try {
			urlListFile = new RandomAccessFile(urlListFileName, "rw");
		} catch (IOException ex) {
			offsetsFile.close();
			indexFile.close();
			subVectorFile.close();
			pathFile.close();
			throw new IOException("Unable to open file for sorted url list!");
		}
        
		/*
		 * Check the configuration; if it matches neither known setting the
		 * files are closed and the build fails.
		 */
		byte[] configBytes = new byte[5];
		this.maxVectors = maxVectors;
		this.droppedVectors = 0;
        
		// configBytes come from $157.$533(), and construction fails unless they match $1192 or
		// $1191.
		CompressInt.encode(Version.version(), configBytes);
		if(CompressInt.equalsFive(signatureB, configBytes)||CompressInt.equalsFive(signatureA, configBytes) ){
			// the parameters have been validated
		}
		else {
			Log.log(logName(), "MasterVectorConfig is corrupted!", 1);
			offsetsFile.close();
			indexFile.close();
			subVectorFile.close();
			pathFile.close();
			urlListFile.close();
			throw new IOException("MasterVectorConfig is corrupted!");
		}
        
		// Now lets match the amount of vectors to the ones that we have to build:
		if(CompressInt.equalsFive(signatureA, configBytes) ){
			// maxVectors is capped at $157.$533() only under $1191. For example, asking for 1,000
			// with a cap of 500 gives maxVectors 500, droppedVectors 500, and the log line "from
			// 1000 to 500".
			if(this.maxVectors > Version.version()){
				droppedVectors = this.maxVectors - Version.version();
				this.maxVectors = Version.version();
				Log.log(logName(), "Selected files have been reduced from "+ (Version.version() + droppedVectors) +" to " + this.maxVectors + "!", 1);
			}
		}
	}

	
	/**
	 * Builds the master vector entries for the entries of a collection.
	 *
	 * @param entries The set of entries to build the vectors from.
	 * @param buildMode The mode the parser is set to while building an entry.
	 * @param progressMessage The progress manager for various tasks.
	 * @param progressTask The task whose progress is reported.
	 * @param options The options for the parser.
	 * @param builder The token/vector builder object.
	 *
	 * @return The number of entries written.
	 *
	 * @exception DocumentException Thrown if the vectors cannot be built.
	 */
	
	public int build(DocumentListReader entries, int buildMode, ProgressCallback progressMessage, int progressTask, FieldMap options, PathAnalyzer builder) throws DocumentException, IOException {                
		// Quit if the collection is empty.
		if (entries.getCount() == 0) {
			// An empty collection returns before any counter or the parser is touched.
			return 0;
		}    
		// Initialize values.
		entryCount = 0;
		parser = new DocumentReader(options);
		pathList = new ParsedDocument();
		// keyLength is the size passed to every setValue call and becomes the first byte of the master
		// file.
		keyLength = 4;
        
		// Retrieve the entries.
		entries.reset();
		int skipped = 0;

		// Reset counters
		extraPathVectors = 0;   //the amount of extra vectors for documents with several paths
		extraPageVectors = 0;   //the amount of extra vectors for documents with pages' information
		vectorIndex = 0;

		// Each split entry raises the extra counters by one less than its path count, so the bound
		// counts entries, not vectors. For example, with maxVectors 10, an entry of 3 pages
		// advances vectorIndex by 3 and the bound by 2.
		while ( vectorIndex < maxVectors + extraPathVectors + extraPageVectors && !entries.atEnd() ) {          
			// Report progress.
			progressMessage.update(progressTask, (vectorIndex + 1 - extraPageVectors) * 100 / Math.max(1, maxVectors - skipped));                               
			DocumentListEntry entry = entries.readNext();
			short pathType = 0;
			try {
				Log.log("MV build ", entry.toString(), 2);
				pathType = parser.open(entry.url, entry.documentType);
				parser.setLimit(buildMode);

				pathList.clear();
                
				// entry.recordDefinition is forced to 4 for pathType 5 when Config.getPageOnDemand() is not "None", and
				// for pathType 6 when Config.isPdfPaging() holds. The value then goes to the parser and
				// into the index record.
				if (!Config.getPageOnDemand().equals("None") && pathType == 5) {
					entry.recordDefinition = 4;
				}
                
				if ((Config.isPdfPaging()) && (pathType == 6)){
					entry.recordDefinition = 4;
				}
                
				// pathList is filled here and read by writeEntries(). pathList.rewind() comes before
				// each pass that reads it with nextItem().
				parser.readInto(entry.recordDefinition, pathList);
                
				writeEntries(entry, parser.finish(), pathType);
				parser.setLimit(2);
				pathList.rewind();
                
				builder.analyze(pathList, parser);
                
				// Reset for the next build.
				parser.close();
			} catch (Exception ex) {
				// Log the exception, increment the skip count and continue.
				Log.log(logName(), ex, "");
				// Any failure skips the entry and counts it in skipped, which also shrinks the
				// progress denominator. A fresh parser replaces the old one, while counters
				// already advanced by writeEntries() stay advanced.
				ex.printStackTrace();
				skipped++;
				parser.close();
				parser = new DocumentReader(options);
			}
		} 
		// entryCount counts paths written, so an entry with several paths adds more than one.
		return entryCount;
	}


	
	/**
	 * Write the entries for the specified data.
	 *
	 * @param entry The entry to write.
	 * @param parsed The parsed document for the entry.
	 * @param pathType The vector's type (document with one path or pages)
	 *
	 * @exception IOException Thrown if the entries cannot be written to the file.
	 */
	 

	private void writeEntries(DocumentListEntry entry, ResultDocument parsed, short pathType) throws IOException {
		int total;
		String wordLengths, allWords;        
		// CR and LF become spaces because each index record ends at a newline.
		String title = parsed.getTitle().toString().replace('\r', ' ').replace('\n', ' ').trim();
		String summary = parsed.getContent().toString().replace('\r', ' ').replace('\n', ' ').trim();        

		StringBuffer allWordsB = new StringBuffer(), wordLengthsB = new StringBuffer();

		// Each word length is stored as four zero-padded digits, so a word is cut to 9999 characters.
		for (int i = 0; i < Config.getUdmveCount(); i++) {          
			String word = parsed.getUserField(i);
			if (word.length() > 9999) word = word.substring(0, 9999);
			String length = Integer.toString(word.length());
			switch (length.length()) {
				case 1: wordLengthsB.insert(i * 4, "000" + length);break;
				case 2: wordLengthsB.insert(i * 4, "00" + length); break;
				case 3: wordLengthsB.insert(i * 4, "0" + length); break;
				case 4: wordLengthsB.insert(i * 4, length); break;
			}
			allWordsB.append(word);
		}
			
		wordLengths = wordLengthsB.toString();
		allWords =  allWordsB.toString();
		int pathCount = pathList.itemCount();
		// With no paths nothing is written and vectorIndex is unchanged.
		if (pathCount == 0){
			return;
		}
        
		// Retrieve the vector.
		DocPath vector = new DocPath();

		try {
			// The vector takes number vectorIndex before the increment, so vectorIndex - 1 below
			// is this entry's number.
			vector.setValue(vectorIndex++, keyLength);
		} catch (PathException ex) {
		}
        
		vector.documentLevel = keyLength;

		pathList.rewind();
		Segment path;
		int offset;
		byte subVectorSize;
		Segment lastPath = null;
		if (pathCount == 1) {
			// Write the entry for the path.
			path = pathList.nextItem();
			// The path records the path file position before vector.write writes there.
			path.setTag((int)pathFile.getFilePointer());

			vector.write(pathFile);
			entryCount++;

			// An index record is a series of "<n>value" fields separated by NUL bytes and ended by
			// a newline. Its start offset goes to offsetsFile.
			offset = (int)indexFile.getFilePointer();
			indexFile.writeBytes("<3>" + entry.toString());
			indexFile.writeBytes("\0<12>" + entry.recordDefinition);
			indexFile.writeBytes("\0<10>" + pathType);            
			indexFile.writeBytes("\0<16>" + wordLengths);
			indexFile.writeBytes("\0<17>" + allWords);
            
			// A single path of type 5 keeps offset and size as separate fields. Other types store
			// their sum in field 11.
			if (pathType == 5){
				indexFile.writeBytes("\0<15>" + path.offset);
				indexFile.writeBytes("\0<11>" + path.size);                
			}
			else {
				total = path.offset + path.size;
				indexFile.writeBytes("\0<11>" + total);                
			}
			indexFile.writeBytes("\0<13>" + title); 
			indexFile.writeBytes("\0<14>" + summary); 			
			indexFile.writeBytes("\n"); 

			// Record the entry's offset and its url.
			offsetsFile.writeInt(offset);
			// A url list record is a 4-byte vector number, then the quoted url, a space and a
			// newline.
			urlListFile.writeInt(vectorIndex - 1 );
			urlListFile.writeBytes("\""+entry.toString()+"\" " + "\n");
		} else {      
			// Each path gets its own vector number and its own index and url records.
			if (pathType == 5){
				// A vector must be created and added for each path.
				for (int i = 0; i < pathCount; i++) { 
					path = pathList.nextItem();
					path.setTag((int)pathFile.getFilePointer());
					vector.write(pathFile);
					entryCount++;
					extraPathVectors++;
                
					offset = (int)indexFile.getFilePointer();
					indexFile.writeBytes("<3>" + entry.toString());
					indexFile.writeBytes("\0<12>" + entry.recordDefinition);            
					indexFile.writeBytes("\0<10>" + pathType);
					indexFile.writeBytes("\0<16>" + wordLengths); 
					indexFile.writeBytes("\0<17>" + allWords);                    
					indexFile.writeBytes("\0<11>" + path.size); 					
					indexFile.writeBytes("\0<15>" + path.offset);   
					indexFile.writeBytes("\0<13>" + title); 
					indexFile.writeBytes("\0<14>" + summary); 			
					indexFile.writeBytes("\n");

                
					// Record the entry's offset and its url.
					offsetsFile.writeInt(offset);
                    
					urlListFile.writeInt(vectorIndex-1);
					urlListFile.writeBytes("\""+entry.toString()+"\" " + "\n");
                    
					try {
                        vector.setValue(vectorIndex++, keyLength);
					} catch (PathException ex) {
					}
				}
				// Starting from number n with 3 paths, the records use n, n+1 and n+2, and the
				// last setValue call leaves vectorIndex at n+4. The decrement gives n+3, and
				// extraPathVectors ends 2 higher, since the first path is not extra.
				vectorIndex --;
				extraPathVectors--;
			} else {        
				if (pathType == 6){
					// A vector is created and added for each page.
					for (int i = 0; i < pathCount; i++) { 
						path = pathList.nextItem();
						path.setTag((int)pathFile.getFilePointer());

						vector.write(pathFile);
						entryCount++;
						extraPageVectors++;
                
						offset = (int)indexFile.getFilePointer();
						indexFile.writeBytes("<3>" + entry.toString());
						indexFile.writeBytes("\0<12>" + entry.recordDefinition);
						indexFile.writeBytes("\0<10>" + pathType);                    
						indexFile.writeBytes("\0<16>" + wordLengths); 
						indexFile.writeBytes("\0<17>" + allWords);                    
						indexFile.writeBytes("\0<11>" + path.size);
						indexFile.writeBytes("\0<15>" + path.offset);  
						// Page records put the page number from offset in front of the title.
						indexFile.writeBytes("\0<13>On Page " + path.offset + " >>> " + title);                        
						indexFile.writeBytes("\0<14>" + summary); 
						indexFile.writeBytes("\n"); 

                
						// Record the entry's offset and its url.
						offsetsFile.writeInt(offset);
             
						urlListFile.writeInt(vectorIndex-1);
						urlListFile.writeBytes("\""+entry.toString()+"\" " + "\n");
                    
						try {
                            vector.setValue(vectorIndex++, keyLength);
						} catch (PathException ex) {
						}
					}
					vectorIndex --;
					extraPageVectors--;      
				}
				else /* One master vector entry whose paths go to the sub-vector file */{
					// Other types with several paths share one index record. Each path's start and
					// end go to the sub-vector file as two ints, 8 bytes per path, beginning at
					// offset, and fields 8 and 9 point there.
					int entryOffset;                      
               
					// Write the entry to the sub-vector file.                    
					offset = (int)subVectorFile.getFilePointer();                    
					subVectorSize = DocPath.bytesNeeded(pathList.itemCount());
					int count;
					for (count = 0; count < pathCount; count++) {
						DocPath subVector = new DocPath();

						try {
                            subVector.setValue(count, subVectorSize);
                            
						} catch (PathException ex) {
						}

						// Each path's vector is a new vector built from the entry's vector and
						// combined with a sub-vector numbered by the path's position.
						DocPath entryVector = new DocPath(vector);

						entryVector.append(subVector);

						path = pathList.nextItem();
						path.setTag((int)pathFile.getFilePointer());

						entryVector.write(pathFile);
						entryCount++;
						lastPath = path;
                    
						// Write the start and end to the sub-vector file.
						subVectorFile.writeInt(path.offset);
						subVectorFile.writeInt(path.size);
					}

					entryOffset = (int)indexFile.getFilePointer();
				
					indexFile.writeBytes("<8>" + offset);
					indexFile.writeBytes("\0<9>" + count);
					indexFile.writeBytes("\0<3>" + entry.toString());
					indexFile.writeBytes("\0<12>" + entry.recordDefinition);
					indexFile.writeBytes("\0<10>" + pathType);                    
					indexFile.writeBytes("\0<16>" + wordLengths); 
					indexFile.writeBytes("\0<17>" + allWords);
					// lastPath is set here, because this branch is reached only with at least two
					// paths.
					total = lastPath.offset + lastPath.size;
					indexFile.writeBytes("\0<11>" + total);
					indexFile.writeBytes("\0<13>" + title); 
					indexFile.writeBytes("\0<14>" + summary); 
					indexFile.writeBytes("\n");
           
					// Record the entry's offset and its url.
					offsetsFile.writeInt(entryOffset); 
					urlListFile.writeInt(vectorIndex - 1);
					urlListFile.writeBytes("\""+entry.toString()+"\" " + "\n"); 
				} 
			}
        } 
	}

	// === Public Methods === //

	/**
	 * Writes the master vector file from the temporary files and closes the builder's files.
	 */

	public void finish(String baseName) throws IOException {
	
		String masterName = baseName + ".mv";
		RandomAccessFile master = new RandomAccessFile(masterName, "rw");
		master.setLength(0);

		// The header is byte keyLength, byte 2 for the number of section offsets, the int vector
		// count, and the starts of the second and third sections. That makes 2 + 3 * 4 = 14 bytes,
		// so the offsets section starts at 14.
		master.writeByte(keyLength);
		int offsetCount = 2;
	    master.writeByte(offsetCount);
		master.writeInt(vectorIndex);

		// Compute the offsets of the second and third sections.
		int position = 2 + (1 + offsetCount) * 4;
       
		position += (int)offsetsFile.length();
		master.writeInt(position);
       
		// For example, 40 bytes of offsets and 1,000 of index give starts 54 and 1,054. Offsets
		// written into the sections count from 0 in their temporary file, so they are relative to
		// their section's start.
		position += (int)indexFile.length();
		master.writeInt(position);   
       
		// Close the temporary files.
		offsetsFile.close();
		// The temporary files are closed before they are appended, and the append order must match
		// the header positions.
		indexFile.close();
		subVectorFile.close();

		// Append each file piecewise to the master vector file.
		try {
			// The temporary files are deleted only after all three appends succeed.
			Utils.copyFile(master, TMP_MV1);
		} catch (IOException ex) {
			closeAfterFailedCopy(master);
			throw ex;
		}
		try {
			Utils.copyFile(master, TMP_MV2);
		} catch (IOException ex) {
			closeAfterFailedCopy(master);
			throw ex;
		}
		try {
			Utils.copyFile(master, TMP_MV3);
		} catch (IOException ex) {
			closeAfterFailedCopy(master);
			throw ex;
		}
		urlListFile.close();

		master.close();
		pathFile.close();
	   
		(new File(TMP_MV1)).delete();
		(new File(TMP_MV2)).delete();
		(new File(TMP_MV3)).delete();
	}


	/**
	 * Writes a valid URLs file and generates an index for it.
	 * @param offsetsFileName The path to the offsets file.
	 * @param urlsFileName The file the sorted urls are written to.
	 * @param namesPrefix Prefix for the names of the index files.
	 * @return Always true.
	 */
    
	public boolean writeValidList (String offsetsFileName, 
                               String urlsFileName,
                               String namesPrefix){    
		int i;
		String validName = namesPrefix + "valid";
		Integer offset;
		String url;
    
		Vector urlsVector = null;
		Vector offsetsVector = null;
    
		RandomAccessFile offsets = null;
		RandomAccessFile urls = null;
    
		try {
			// If the file cannot be opened, offsets stays null, the first readInt fails, and the
			// result holds only the closing fake-token line.
			offsets = new RandomAccessFile (offsetsFileName, "rw");
		} catch (Exception ex) {
			Log.log (logName(), ex, "");        
		}
    
		urlsVector = new Vector (500, 500);     
		offsetsVector = new Vector (500, 500);
    
		// load info..
		try {
			// Records are read as an int followed by a line, the layout writeEntries() gives the
			// url list. Any exception, end of file included, ends the loop.
			while (true) {
				offset = new Integer (offsets.readInt());
				url = offsets.readLine();
				offsetsVector.addElement (offset);
				urlsVector.addElement (url);        
			}      
		} catch (Exception ex) { // the end of the file ends the loop
			try {
				offsets.close();
			} catch (Exception ex1) {
				Log.log (logName(), ex1, "");
			}
		}
    
		// order by url..    
		int size = urlsVector.size();
      
		// Both vectors are sorted together by url string, so each url keeps its int.
		if (size > 0) {
			quickSort (urlsVector, offsetsVector, 0, size-1);
		}
    
		// write valid file
		try {
			urls = new RandomAccessFile (urlsFileName, "rw");
			for (i = 0; i < size; i++) {
				// readLine keeps the space written after the quoted url, so int 7 with line "a"
				// plus a space comes out as "a", two spaces, then 7 7.
				urls.writeBytes (((String)urlsVector.elementAt(i)) + " " +
                               offsetsVector.elementAt(i) + " " +
                               offsetsVector.elementAt(i) + "\n");
			}
			// need to write a last 'fake token'
			urls.writeBytes ("\"zzzzz@___Fake___Token___@zzzzz\"" +
					   " 1 1\n");            
		} catch (Exception ex) {
			Log.log (logName(), ex, "");        
		}
    
		// build secondary index.    
		try {
			NoOpProgressListener progress = new NoOpProgressListener();        
			TermFileReader itr = new TermFileReader (urlsFileName, true);
			// size counts only the sorted records, not the closing fake-token line.
			CharTreeBuilder indexBuilder = new CharTreeBuilder (validName, 
					     urlsFileName, 
					     itr, 
					     1, 
					     size,
					     progress);
			indexBuilder.build ((short)1);
		} catch (Exception ex) {
			Log.log (logName(), ex, "");        
		}    
    
		try {
			urls.close();
		} catch (Exception ex) {
			Log.log (logName(), ex, "");        
		}    
    
		return true;
	}


	/**
	 * Closes the indexable data file, the temporary files and the url list, as after a failed build.
	 */

	public void closeData() throws IOException {
		if (pathFile != null) {
			pathFile.close();
		}
		offsetsFile.close();
		indexFile.close();
		subVectorFile.close();
		urlListFile.close();
	}

	/**
	 * Returns the name of the log file to use for this class.
	 * @return The name of the log file to use for this class.
	 */

	private String logName() {
		return "MasterVectorBuilder";
	}

	private void closeAfterFailedCopy(RandomAccessFile master) {
		try { master.close(); } catch (IOException ex) { Log.log(logName(), ex, ""); }
		try { urlListFile.close(); } catch (IOException ex) { Log.log(logName(), ex, ""); }
		try { pathFile.close(); } catch (IOException ex) { Log.log(logName(), ex, ""); }
	}

	// === Quick Sort for strings === //
	private static void quickSort (Vector values,
					   Vector offsetsVector,
					   int left,
					   int right) {
		int middle, low, high;
		// A range of one or two elements needs one compare. For one element compareAndSwap
		// compares it with itself and does nothing.
		if (left + 2 > right) {       /*If array length <= 2 sort & exit.       */
			compareAndSwap (values, offsetsVector, left, right);
			return;
		}     
		/* Determine a "good" middle element. */
		middle = (left + right) / 2;
		// if values[middle] < values[left]
		if ((values.elementAt(middle).toString()).compareTo((values.elementAt(left).toString())) < 0 ) {
			// After these three swaps, values[left] <= values[middle] <= values[right]. These ends
			// stop the two scans below without bounds checks, so the swaps must stay.
			swap(values, offsetsVector, left, middle);
		}
		// if values[right] < values[left]
		if ((values.elementAt(right).toString()).compareTo(values.elementAt(left).toString()) < 0 ) {
			swap(values, offsetsVector, left, right);
		}
		// if values[right] < values[middle]
		if ((values.elementAt(right).toString()).compareTo((values.elementAt(middle).toString())) < 0 ) {
			swap(values, offsetsVector, middle, right);
		}
    
		// put the pivot in right - 1
		swap(values, offsetsVector, middle, right-1);         

		// The pivot sits at right - 1 and is compared through vPivot.
		Vector vPivot = new Vector(1);   
		vPivot.addElement(values.elementAt(right - 1));
		low = left;
		// low starts at left and high at right - 1 because both move before each comparison.
		high = right - 1;
		for(; ;) {
			// Move left partition right.
			// if leftval < pivot ++
			while (((values.elementAt(++low).toString()).compareTo((vPivot.elementAt(0).toString()))) < 0) {
                         
			}

			// Move right partition left.
			// if rightval > pivot --
			while ((vPivot.elementAt(0).toString()).compareTo((values.elementAt(--high).toString())) < 0) {
    
			}  

			if (low < high) {
				swap(values, offsetsVector, low, high);
			}   
			else {
				// put the pivot in its final place
				swap(values, offsetsVector, low, right-1 );
				// When the scans cross, the pivot moves to low, splitting the range into
				// left..low-1 and low+1..right.
				break;
			}
		}
     
		quickSort(values, offsetsVector, left, low-1);
		quickSort(values, offsetsVector, low+1, right);
	} /*quickSort*/

	/*swap*/
	private static void swap (Vector values,
			          Vector offsetsVector,
				  int a,
				  int b) {
		/*swaps two rows of both vectors */
		Vector tmpValue = new Vector(1); 
		Vector tmpOffset = new Vector(1);

		// swap values
		tmpValue.addElement(values.elementAt(a));
		// Rows a and b are exchanged in both vectors at once, so urls and ints stay paired.
		values.setElementAt(values.elementAt(b), a);
		values.setElementAt(tmpValue.elementAt(0), b);
    
		// swap offsetsVector
		tmpOffset.addElement(offsetsVector.elementAt(a));
		offsetsVector.setElementAt(offsetsVector.elementAt(b), a);
		offsetsVector.setElementAt(tmpOffset.elementAt(0), b);    
	}
    
	private static void compareAndSwap (Vector values,
				            Vector offsetsVector,
				            int a,
				            int b) {
		// Strings compare by UTF-16 code unit, so "B" sorts before "a".
		if ((values.elementAt(a).toString()).compareTo(values.elementAt(b).toString()) > 0) {
			swap(values, offsetsVector, a, b);
		}
	}
}
