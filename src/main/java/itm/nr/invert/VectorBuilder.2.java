package itm.nr.invert;

import itm.nr.util.$104;
import itm.nr.util.$214;
import itm.nr.util.$245;
import itm.nr.util.$26;
import itm.nr.util.$314;
import itm.nr.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
  This class is used to process each chunk of data which has been read in from a
  master vector block file, and build a new tree, which is a compacted version of
  the data, to be written to the full index file.  As there may be many chunks used
  to create such an index file, this class is re-used repeatedly by the
  main index building class, with appropriate initiation and
  clean-up calls.

  The algorithm for creating the output tree is to use 20 vector tree nodes to
  hold stubs for each record read in from the chunk.  As records are read in
  they should be sorted, so each record is compared to the previous record,
  and the greatest common prefix is checked.  The new record stub is filled
  in starting from this common prefix, and then the last record node is
  written to intermediate output buffer.  The last record stub is now held for
  further processing and left empty ready for new values from the input buffer.
  The process is repeated until there are no further records to process.
  Finally, each of the intermediate output buffers is consumed, the prefix tree
  building process being completed, and the records being output to
  the file.
 */
public class VectorBuilder
implements $326, $10 {

  /**
   * The number of tree levels, each with its own node and output buffer
   */
  private static final int BUCKET_COUNT = 20;

  private DataOutputStream outputs[]; // File writing
  private ByteArrayOutputStream buffers[];
  private DataInputStream inputs[];
  private RandomAccessFile indexFile;
  private RandomAccessFile pathFile;
  private RandomAccessFile termFile;

  private int termCount, chunkLen, remaining;
  private String term;

  // One node per tree level, and whether that level's node is still pending
  private $55[] nodes;
  private boolean[] pending;

  private boolean bigChunk;

  private byte chunk[]; //50,000 bytes of data read in from the chunk file
  private String name;

  // Constructor
  public VectorBuilder(String pathListName, String termListName, String name)
  throws IOException {

    this.name = name;

    outputs = new DataOutputStream[BUCKET_COUNT];
    buffers = new ByteArrayOutputStream[BUCKET_COUNT];
    inputs = new DataInputStream[BUCKET_COUNT];
    nodes = new $55[BUCKET_COUNT];
    pending = new boolean[BUCKET_COUNT];

    //Read in master vector chunk file
    chunk = new byte[50000];
    termCount = 0;
    chunkLen = 0;
    bigChunk = false;

    for (int i = 0; i < BUCKET_COUNT; i++) {
      nodes[i] = new $55();
      buffers[i] = new ByteArrayOutputStream();
      outputs[i] = new DataOutputStream(buffers[i]);
    }

    try {
      pathFile = new RandomAccessFile(pathListName, "r");
    }
    catch(IOException e) {
      Log.log(logName(),
             "Error opening the path list file..." + e, 1);
      throw e;
    }

    try {
      termFile = new RandomAccessFile(termListName, "r");
    }
    catch(IOException e) {
      Log.log(logName(),
              "Error opening the terms' list file .." + e, 1);
      try {
        pathFile.close();
      }
      catch (IOException ce) {
      }
      throw e;
    } // catch (IOException e)
  } // VectorBuilder() constructor

  /**
   * Method build.
   */
  public void $17()
  throws IOException {

    byte maxLevel = 0;
    $214 position = new $214();
    byte valueBytes[] = new byte[5];
    $245 currentPath = new $245(),
                 previousPath = new $245();

    //Make sure the node information is erased, but mark it as pending
    for(int j = 0; j < BUCKET_COUNT; j++) {
      nodes[j].$864();
      pending[j] = true;
    }
    // For a chunk bigger than the buffer, decode only up to 49,990 bytes
    // before refilling the buffer, so that no record is cut off at its end.
    int ce;
    // 50,000 minus 49,990 leaves 10 bytes. That is room for one record's two values if each takes
    // no more than the 5 bytes valueBytes can hold.
    if(bigChunk) ce = 49990;
    else ce = chunkLen;

    int total = 0; // bytes of the chunk decoded so far

    // Main loop
    while (true) {
      int cb = 0; // bytes decoded from the current buffer
      int dp = 0; // decoding position in the buffer

      // cb limits decoding within the current buffer. total stops the whole pass once chunkLen
      // bytes of the chunk have been decoded, even in the middle of a buffer.
      while (cb < ce && total < chunkLen) {
        // -------------------------------------------------------
        // extract the weight and the path pointer
        // for the record (term)...
        //...first the weight value...
        position.$1090 = dp;
        int bl = $314.$1152(valueBytes, chunk, position);
        // The position just past the weight is where the path pointer starts. After the pointer is
        // decoded, dp holds the start of the next record.
        int next = position.$752();
        int weight = $314.$1155(valueBytes);
        cb += bl;
        total += bl;

        //...then the path pointer
        position.$1090 = next;
        int bl2 = $314.$1152(valueBytes, chunk, position);//returns byte length
        dp = position.$752();
        int pathPointer = $314.$1155(valueBytes);
        cb += bl2;
        total += bl2;

        // Seek the relevant record from the path file
        try {
          pathFile.seek(pathPointer);

          // and read it in
          currentPath.$888(pathFile);
        }
        catch(IOException e) {
          Log.log(logName(),
                  "Error reading the path list file..." + e, 1);
          throw e;
        }
        catch($26 exp) {
          Log.log(logName(),
                  "Error decoding the path list file..." + exp, 1);
          throw new IOException("Error decoding the path list file " + exp);
        }
        if(currentPath.$1331 > maxLevel) maxLevel = currentPath.$1331;

        // -------------------------------------------------------
        // Check the stub for these two paths against one another
        if(currentPath.$884(previousPath)) {
          // If they are equal, then just increment the reference count
          nodes[currentPath.$1331].$1268 += weight;
        }
        else {
          // If they are not, append these to the index, and begin to build a tree
          // Find the first level that they differ
          byte shortest = previousPath.$1331 <= currentPath.$1331
            ? previousPath.$1331 : currentPath.$1331;
          // fd ends at the number of leading levels both paths share, capped at the smaller $1331.
          // For example, $1330 values 3,7,2 against 3,7,5 give fd = 2, so levels 0 and 1 are kept
          // and level 2 onward is rebuilt.
          int fd = 0;
          while(fd < shortest && previousPath.$1330[fd] == currentPath.$1330[fd]) fd++;

          // Set this difference in the new stub
          nodes[fd].$874((short) currentPath.$1330[fd]);

          // Write out the previous path's nodes below the differing level
          emitNodes(previousPath, fd);

          //Mark this difference in all levels above in the new stub
          for(int k = fd; k < currentPath.$1331; k++) {
            // emitNodes has already folded the previous path's levels above fd into nodes[fd] and
            // cleared them, so these levels are filled fresh from the current path.
            nodes[k].$874((short) currentPath.$1330[k]);
          } // for
          // Include the actual reference count in the new stub as well
          nodes[currentPath.$1331].$1268 = weight;

          //Finally, the parent node should have its mark set, with no previous child
          byte ft = currentPath.$1332;
          // 0x80 and 0x12 are the values InvertConstants names MASK_80 (header) and VALUE_18 (long
          // format headers).
          nodes[ft].$873((byte) 0x80);
          nodes[ft].$863((byte) 0x12);

          // Level 0 has no level above it, so this guard keeps pending from being indexed at -1.
          if (ft > 0) {
            pending[ft - 1] = false;
          } // if (ft > 0)

          // Set the new previous items from the current
          previousPath = new $245(currentPath);
        } // 	else
      } // while (cb < ce && total < chunkLen)

      // -------------------------------------------------------

      if (total >= chunkLen) {
        // We've finished
        break;
      }

      // Move the undecoded bytes to the start of the buffer, and refill the rest
      for (int i = 0; i < 50000 - cb; i++) {
        // Bytes from cb onwards were not yet decoded. Shifting them to index 0 matches dp
        // restarting at 0 on the next pass. For example, cb = 49,992 moves 8 bytes to positions 0
        // to 7 and reads up to 49,992 new bytes after them.
        chunk[i] = chunk[cb + i];
      }
      // remaining counts chunk bytes still unread in termFile. Once it no longer exceeds cb, this
      // is the last refill, and ce becomes the whole buffer so that total alone ends the pass.
      if (remaining > cb) {
        termFile.read(chunk, 50000 - cb, cb);
        remaining -= cb;
      }
      else {
        termFile.read(chunk, 50000 - cb, remaining);
        ce = 50000;
      }
    } //	while(true)

    //Final item at level 0
    emitNodes(previousPath, 0);
    //The final value at level 0 is the header entry
    if (pending[0]) {
      // The root gets 0xc0 and 0x02, which InvertConstants calls MASK_C0 and VALUE_2 (header),
      // only when nothing cleared its pending mark.
      nodes[0].$873((byte) 0xc0);
      nodes[0].$863((byte) 0x02);
    } // if (pending[0])

    try {
      // The level 0 node goes to outputs[0] only after every deeper level has been emitted into
      // its own buffer.
      nodes[0].$872(outputs[0]);
    }
    catch (IOException e) {
    } // catch (IOException e)

    // The root is cleared and marked pending again so the next chunk's pass starts from an empty
    // root.
    nodes[0].$864();
    pending[0] = true;

    // Set up the input streams all from the output streams
    for (int i = 0; i < BUCKET_COUNT; i++) {
      // toByteArray takes what each buffer holds at this point, and $19 reads the levels back from
      // these streams.
      inputs[i] =
        new DataInputStream(new ByteArrayInputStream(buffers[i].toByteArray()));
    } // for (int i = 0; i < BUCKET_COUNT; i++)
  } // build()

  /**
   * Method buildIndex.
   * @param pl
   */
  public void $19(int pl) throws IOException {

    // Reads one node from level pl, writes it to indexFile, then walks its children depth first,
    // so nodes reach the file in pre-order. The caller starts at level 0.
    $240 vti = new $55();

    try {
      vti.$867(inputs[pl]);
    }
    catch (IOException e) {
    } // catch (IOException e)

    // Check if there are child nodes
    // if yes, then read and process the indexFile
    byte vti02 = vti.$1264;
    final short ql = vti.$862();

    // Write record node to file
    try {
      vti.$872(indexFile);
    }
    catch (IOException e) {
      Log.log(logName(),
              "Error writing the index file " + e, 1);
      throw e;
    } // catch (IOException e)

    // A clear 0x40 bit (MASK_40, the stub mask in InvertConstants) means ql children follow in
    // level pl + 1, each with its own subtree. With the bit set, ql entries are skipped in that
    // level instead. Either way pl + 1 must stay below BUCKET_COUNT.
    if((vti02 & 0x40) == 0) {
      for(short i = 0; i < ql; i++) {
        $19(pl + 1);
      } // for(short i = 0; i < ql; i++)
    } // if((vti02 & 0x40) == 0)
    else {
      // We don't have any further levels, so step that many
      // entries forwards in the next level's file
      skipRecord(inputs[pl + 1], ql);
    } // if((vti02 & 0x40) == 0) [else]
  } // buildIndex()

  /**
   * Method initIndexFile.
   * @param fn  The filename of the file where the tree will be written.
   * @throws IOException
   */
  public void $21(String fn)
  throws IOException {

    try {
      indexFile = new RandomAccessFile(fn, "rw");
      indexFile.setLength(0);
    } // try
    catch (IOException e) {
      Log.log(logName(),
              "Error creating or opening the index file " + e, 1);

      throw e;
    } // catch (IOException e)
  } // initIndexFile()

  /**
   * Method cleanBuffers.
   */
  public void $26() {

    for (int i = 0; i < BUCKET_COUNT; i++) {
      // Resetting keeps each buffer and the DataOutputStream wrapped around it, so the next chunk
      // writes into empty buffers without new allocations.
      buffers[i].reset();
    } // for (int i = 0; i < BUCKET_COUNT; i++)
  } // cleanBuffers()

  /**
   * Method initBuffers.
   */
  public boolean $16()
  throws IOException {

    // A term longer than 62 bytes would overrun temp before its 0 terminator is reached.
    byte temp[] = new byte[62]; //a term is at most 62 chars
    int count = 0, ch = 0, index = 0;

    //get the next term
    while ((ch = termFile.read()) > 0) { temp[count++] = (byte) ch; }
    // End of file means no more chunks, even if part of a term was already read.
    if (ch == -1) {
      return(false);
    }
    // This String constructor, with a high byte of 0, turns each byte into one char.
    term = new String(temp, 0, 0, count);

    //get the number of records in the chunk
    count = $314.$1149(termFile);
    termCount = count;

    //Get the length of the chunk
    chunkLen = $314.$1149(termFile);
    remaining = chunkLen;

    //If we have a big chunk, take as much of it as we can!
    if(chunkLen > 50000) {
      // Only the first 50,000 bytes are read now. remaining keeps the count of the rest for the
      // refills in $17.
      termFile.read(chunk, 0, 50000);
      remaining -= 50000;
      bigChunk = true;
    }
    else {
      termFile.read(chunk, 0, chunkLen);
      bigChunk = false;
    }
    return(true);
  } // initBuffers()

  /**
   * Method cleanIndexFile.
   */
  public void $24() {

    try {
      indexFile.close();
    } // try
    catch (IOException e) {
    } // catch (IOException e)
  } // cleanIndexFile()

  /**
   * Method cleanAll.
   */
  public void $18()
  throws IOException {

    try {
      indexFile.close();
    }
    finally {
      try {
        pathFile.close();
      }
      finally {
        termFile.close();
      }
    }
  } // cleanAll()

  /**
   * Returns the position of the current position in the index file.
   * @return int
   */
  public int $22()
  throws IOException {

    return((int)indexFile.getFilePointer());
  } // getIndexPosition()

  /**
   * Returns the term whose vectors are currently being processed.
   * @return String
   */
  public String $28() {

    return(term);
  } // getCurrentTerm()

  /**
   * Returns the current chunk count for the term whose vectors are currently
   * being processed.
   * @return int
   */
  public int $20() {

    return(termCount);
  } // getChunkCount()

  // Write out the nodes of the given path from its deepest level down to level k
  private void emitNodes($245 pu,
                                    int k) {

    // Work from the top down, but have stopping level
    for (int j = pu.$1331; j > k; j--) {
      // Processing nodes i and i-1
      $240 nt = nodes[j];
      $240 nh = nodes[j - 1];

      // Check for downward links on i, if none then mark sequence i down
      if(nt.$862() == 0) {
        // A node with no downward links closes its level with 0xa0 and 0x02 (MASK_A0 and VALUE_2)
        // and stops being pending. Otherwise the level above is the one taken off pending.
        nt.$873((byte) 0xa0);
        nt.$863((byte) 0x02);
        pending[j] = false;
      } // if(nt.$862() == 0)
      // Otherwise mark i-1 for output
      else {
        pending[j - 1] = false;
      } // if(nt.$862() == 0) [else]

      // If i is marked for output, mark as output node, and pointer 0
      if(pending[j]) {
        nt.$873((byte) 0xc0);
        nt.$1267 = 0;
        nt.$863((byte) 0x02);
      } // 	if(pending[j])

      // write node i to file, and get the byte length for the pointer on i-1
      int bl = 0;

      try {
        // The byte count returned here is added to node j - 1's pointer together with any pointer
        // node j carried. Each parent's pointer therefore sums the bytes emitted beneath it.
        bl = nt.$872(outputs[j]);
      } // try
      catch (IOException e) {
      } // catch (IOException e)

      // Alter the pointer for node i-1 to be the amount written,
      // plus any previous pointer value for i
      nh.$1267 += bl + nt.$1267;

      // Add the reference count for i to i-1
      nh.$1268 += nt.$1268;

      // Add a link for the value on i-1 to the table of values on this node
      nh.$1269[$104.$286(pu.$1330[j - 1])] |=
        $240.$857(nt.$1268);

      // Clear the data for node i
      nt.$864();

      // Set node i as being currently pending
      pending[j] = true;
    } // for
  } // emitNodes()

  // Skip the given number of pointer entries in an index level
  private void skipRecord(DataInput dis,int rl) {

    if (rl > 0) {
      try {
        // Each entry is taken as 3 bytes, COUNT_3 in InvertConstants. A count of zero or less
        // skips nothing.
        dis.skipBytes(3*rl);
      } // try
      catch (IOException e) {
      } // catch (IOException e)
    } // if (rl > 0)
  } // skipRecord()

  // Return the name of this class to aid with logging etc
  private String logName() {

    return("VectorBuilder");
  } // logName()
} // VectorBuilder
