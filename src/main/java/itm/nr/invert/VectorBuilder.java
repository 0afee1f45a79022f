package itm.nr.invert;

import itm.nr.util.CompressInt;
import itm.nr.util.DocPath;
import itm.nr.util.Utils;
import itm.nr.util.Counter;
import itm.nr.util.PathException;
import itm.nr.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Responsible for building vectors internally from a list of terms and a path file.
 */

public class VectorBuilder implements LimitConstants, InvertConstants 
{

  //===================//
  // Private Constants //
  //===================//

  private static final int BUCKET_COUNT = 20;

  //=================//
  // Private Members //
  //=================//

  /**
   * The output stream used for each bucket, one per tree level.
   * Allows writing of binary data.
   */
  private DataOutputStream[] bucketOutputs;
  
  /**
   * Output buffers for each bucket.
   */
  private ByteArrayOutputStream[] bucketBuffers;

  /**
   * Allows reading of binary data from each bucket, this is the input for
   * each bucket, in order from 0 to BUCKET_COUNT - 1.
   */
  private DataInputStream[] bucketInputs;

  /**
   * The index file the nodes are written to.
   */
  private RandomAccessFile indexFile;

  /**
   * The path list file the paths of the documents are read from.
   */
  private RandomAccessFile pathFile;
    
  /**
   * The terms file: each term with its document count and its path data.
   */
  private RandomAccessFile termsFile;
  
    
  /**
   * The current term that has been read from the terms file.
   */  
  private String currentTerm;
    
  /**
   * The number of documents for the current term.
   */
  private int documentCount;
    
  /**
   * The buffered node for each tree level.
   */
  private RangeVector [] nodes;

  /**
   * Per-level flags that decide how a node is encoded when it is written.
   */
  private boolean[] pending;
  
  /**
   * Indicates whether the path data of the last term read was larger than 50,000 bytes.
   */
  private boolean largeTerm;
  
  /**
   * The size in bytes of the path data of the last term read.
   */
  private int termSize;
  
  /**
   * The number of bytes of path data still to be read from the terms file.
   */
  private int remaining;
  
  /**
   * Buffer de lectura para los datos de paths del termino actual.
   */
  private byte[] buffer; 
  
  /**
   * Output name given at construction.
   */
  private String outputName;

  //==============//
  // Constructors //
  //==============//

  /**
   * Default constructor for the VectorBuilder.
   * @param pathListFileName The list of paths for documents.
   * @param termsListFileName The list of unique terms and the paths they appear in.
   * @param fileOutput The output name.
   * @exception IOException Thrown if the given file or files cannot be read.
   */

  public VectorBuilder(String pathListFileName, String termsListFileName, String fileOutput) throws IOException {
    // Store the output name
    outputName = fileOutput;
    
    // Create the bucket arrays for writes
    bucketOutputs = new DataOutputStream[BUCKET_COUNT];
    // Each bucket's output stream writes into its own in-memory buffer. build() copies these
    // buffers into bucketInputs, and reset() empties them for the next term.
    bucketBuffers = new ByteArrayOutputStream[BUCKET_COUNT];
    
    // Create the bucket arrays for reads
    bucketInputs = new DataInputStream[BUCKET_COUNT];
    
    // Create the nodes array
    nodes = new RangeVector[BUCKET_COUNT];
    // One flag per level. When a level's node is written while its flag is true, it gets the
    // setHeaderHighBits(-64) encoding.
    pending = new boolean[BUCKET_COUNT];

    //Alocamos el buffer de lectura
    buffer = new byte[BUFFER_SIZE];
    
    // Establecemos en 0 el numero de documentos del termino (documentCount)
    // y el termSize, y largeTerm en false
    documentCount = 0; 
    // With termSize 0 and largeTerm false, a build() before any readNextTerm() reads no path data.
    termSize = 0;
    largeTerm = false;

    // Level i's node and stream share index i, so bucket i only ever receives nodes of depth i.
    for (int i = 0; i < BUCKET_COUNT; i++) {
      nodes[i] = new RangeVector();
      bucketBuffers[i] = new ByteArrayOutputStream();
      bucketOutputs[i] = new DataOutputStream (bucketBuffers[i]);
    }
        
    try {
      // Open failures are logged and rethrown, so the caller still gets the IOException.
      pathFile = new RandomAccessFile (pathListFileName, "r");
    } catch (IOException e) {
      Log.log (logName(), "Error opening the path list file..." + e, 1);
      throw e;
    }
    try {
      termsFile = new RandomAccessFile (termsListFileName, "r");
    } catch (IOException e) {
      Log.log (logName(), "Error opening the terms' list file .." + e, 1);
      try {
        pathFile.close();
      } catch (IOException ce) {}
      throw e;
    }
   
  }



  //================//
  // Public Methods //
  //================//

  /**
   * This method will walk through the path data of a term, buffer a node
   * for each path, and output each node to the term tree.
   * @exception IOException Thrown if the input files cannot be read.
   */

  public void build() throws IOException {
    byte maxDepth = 0;
    Counter buffOffset = new Counter();
    byte[] valueBytes;
    valueBytes  = new byte[5];
    DocPath currentPath = new DocPath();
    DocPath prevPath = new DocPath();
    // Every level starts each term cleared and pending.
    for (int i = 0; i < BUCKET_COUNT; i++) {
      nodes[i].clear();
      pending[i] = true;
    }
    
    /*
     * Si es el caso de un termino "grande", la cota superior de 
     * avance en el buffer de lectura es 49990; si no, el tamano del termino.
     */
    int limit; 
    // For a large term, scanning stops 10 bytes short of the buffer end, and the unread tail is
    // shifted and refilled. A term that fits is scanned up to its size.
    if (largeTerm) limit = BUFFER_SIZE - 10; else limit = termSize;
    
    // Cantidad de bytes de paths ya procesados para el termino.
    int consumed = 0;
    /*
     * En este ciclo tratamos de leer todos los paths del termino. 
     */
    while (true) {
      // Posicion en el buffer desde donde se sigue leyendo.
      int bufferPos = 0;
      // offset and bufferPos both restart at 0 because the unread bytes were shifted to the start
      // of the buffer before this pass.
      int offset = 0;
      // Each record is two values, a frequency and a path offset. Each value advances bufferPos
      // and consumed by the bytes it took.
      while ((bufferPos < limit) && (consumed < termSize)) {
        //Leemos la frecuencia del termino para el path.
        buffOffset.value = offset;
        int length = CompressInt.copyEncodedBytes(valueBytes, buffer, buffOffset );
        int nextOffset = buffOffset.getValue();
        int frequency = CompressInt.decodeValue(valueBytes);
        bufferPos += length;
        consumed += length;
        //Leemos la posicion del path en el archivo de paths.
        buffOffset.value = nextOffset;   
        length = CompressInt.copyEncodedBytes(valueBytes, buffer, buffOffset );
        offset = buffOffset.getValue();
        int pathOffset = CompressInt.decodeValue (valueBytes);
        bufferPos += length;
        consumed += length;
        /*
         * Nos posicionamos en el path dentro del archivo de paths
         * y seguidamente leemos el path 
         */
        try {
          // The path offset is a byte position in the path file, and the path stored there is read
          // into currentPath.
          pathFile.seek (pathOffset);
          currentPath.read (pathFile);
        } catch (IOException | PathException e) {
          throw new IOException("Error reading the path at offset " + pathOffset, e);
        }
        if (currentPath.length > maxDepth) maxDepth = currentPath.length;
        // When equalsPath holds between the new and the previous path, the frequency is only added to
        // the node at the path's depth, and nothing is written.
        if (currentPath.equalsPath(prevPath)) {
            nodes[currentPath.length].sum += frequency;
        } else {
          byte shorter;
          // The shared-prefix scan is bounded by the shallower of the two paths.
          if (prevPath.length <= currentPath.length) shorter = prevPath.length; else shorter = currentPath.length;
          int common;
          // common ends at the length of the shared prefix. For example, entries 3,7,2 and 3,7,5
          // give common = 2.
          for (common = 0; 
               (common < shorter) && (prevPath.path[common] == currentPath.path[common]);
               common++);
          nodes[common].addItem ((short)currentPath.path[common]);
          // Levels deeper than common still hold the previous path's nodes. They are written and
          // folded into their parents before the loop below reuses them.
          this.propagate(prevPath, common);
          for (int i = common; i < currentPath.length; i++) {
           nodes[i].addItem((short)currentPath.path[i]);      
          }
          nodes[currentPath.length].sum = frequency;
          // Clearing the flag of the level above the path's documentLevel keeps that node from getting the
          // setHeaderHighBits(-64) encoding when propagate() writes it.
          byte height = currentPath.documentLevel;
          nodes[height].setHeaderHighBits((byte) -128);
          nodes[height].addFlags((byte) 18);
          if (height > 0) {
            pending[ height - 1 ] = false;
          }
          // prevPath becomes a separate object built from currentPath, because currentPath is
          // refilled by the next read.
          prevPath = new DocPath(currentPath);                       	          
        }
      } // Fin del ciclo para leer los paths
    	
      //Analizamos si esta completa la lectura del termino
      if (consumed >= termSize) {
        // The term is done once termSize bytes are consumed. Otherwise the unread tail moves to
        // the front and the freed space is refilled.
        break;
      }
      //Mover a izquierda el contenido del buffer que quedo sin leer.
      for (int i = 0; i < BUFFER_SIZE - bufferPos; i++) buffer[i] = buffer[bufferPos+i];
      // For example, with bufferPos 49,992 the last 8 bytes move to the front and up to 49,992 new
      // bytes are read after them. Once the rest of the term fits, the limit rises to the whole
      // buffer, and consumed < termSize stops the scan.
      if (remaining > bufferPos){
          termsFile.read(buffer, BUFFER_SIZE - bufferPos, bufferPos);
          remaining -= bufferPos;
      }
      else{
          termsFile.read(buffer, BUFFER_SIZE - bufferPos, remaining);               
          limit = BUFFER_SIZE;
      }
    }
    // After the last record, every level of the last path is written, down to the root.
    this.propagate(prevPath, 0);
    // The root is still pending only if no written child cleared its flag.
    if (pending[0]) {
      nodes[0].setHeaderHighBits((byte) -64);
      nodes[0].addFlags((byte) 2);
    }
    try {
      // Bucket 0 receives only this root node, because propagate() writes to levels above common
      // only.
      nodes[0].write(bucketOutputs[0]);
    } catch (IOException e) {};
    nodes[0].clear();
    pending[0] = true;   

    // This must follow every write: walk() reads copies of the buffers taken here, so later writes
    // are not seen.
    for(int i=0; i < BUCKET_COUNT; ++i)
    	bucketInputs[i]= new DataInputStream(new ByteArrayInputStream(bucketBuffers[i].toByteArray()));
  }


  /**
   * Responsible for outputting all of the internal nodes for an 
   * external node.
   * @param index The bucket to internal node lists for.
   * @exception IOException Thrown if the index file cannot be written.
   */

  public void walk(int index) throws IOException {
    // Reads one node from bucket index and writes it to the index file. It then handles count
    // records of bucket index+1: each is walked recursively when flag bit 0x40 is clear, and
    // skipped otherwise. Nodes therefore reach the index file parent first.
    BitRecord node = new RangeVector();    
    try {
      node.read(bucketInputs[index]);
    } catch (IOException e) {};
    byte flags = node.header;
    short count = node.getCount();    
    try {
      node.write(indexFile);
    } catch (IOException e) {
      Log.log (this.logName(), "Error writing the index file " + e, 1);
      throw e;
    }
    if (((flags & 0x40) == 0)) {
      for (short i = 0; i < count; i++) {
        this.walk(index+1);
      }
    } else {
      this.skip(bucketInputs[index+1], count);
    } 
  }

  /**
   * Creates the index output file.
   * @param indexListFileName The location for the file to create.
   * @exception IOException Thrown if the file cannot be created.
   */

  public void openIndex(String indexListFileName) throws IOException {
    try {
      // "rw" creates the file if it is absent; an existing one is cut to nothing.
      indexFile = new RandomAccessFile(indexListFileName, "rw");
      indexFile.setLength(0);
    } catch (IOException e) {
      Log.log (this.logName(), "Error creating or opening the index file " + 
                e, 1);
      throw e;
    }
  }

  /**
   * Resets the node buffers to get ready for the next carry.
   */

  public void reset() {
    for (int i = 0; i < BUCKET_COUNT; i++) {
      // Only the bucket buffers are emptied here; nodes and pending flags are reset at the start
      // of build().
      bucketBuffers[i].reset();
    }
  }

  /**
   * Reads the term and document count from the terms file.
   * @return true if there is another term and document count to read,
   * false otherwise.
   * @exception IOException Thrown if the input files cannot be read.
   */
  
  public boolean readNextTerm() throws IOException {
    /*
     * Me fijo donde empieza el siguiente termino 
     */
    byte[] termBytes = new byte [KEY_BUFFER_SIZE];
    // A term is its bytes up to a zero byte. End of file while reading it means there is no
    // further term, and any partial bytes are dropped.
    int length, read;
    length = 0;
    read = termsFile.read();
    while (read > 0 /*Algun termino mas en el Archivo*/) {
      termBytes[length++] = (byte) read;
      read = termsFile.read();
    }
    if (read == -1) return false;
    /*
     * Levanto el termino actual 
     */
    currentTerm = new String(termBytes, 0, 0, length);
    // After the terminator come the document count and then the byte size of the term's path data.
    documentCount = CompressInt.readValue(termsFile);        
    /* Leo el tamano en bytes de los paths del termino
     */
    termSize = CompressInt.readValue(termsFile);
    remaining = termSize;
    // Only the first 50,000 bytes of a large term are loaded here, and remaining keeps the rest
    // for build(). For example, termSize 120,000 leaves remaining at 70,000.
    if (termSize > BUFFER_SIZE){
    	/*Se llena el buffer y se avisa
    	* que se trata de un termino "largo"
    	*/
    	termsFile.read(buffer, 0, BUFFER_SIZE);
    	remaining = remaining - BUFFER_SIZE;
    	largeTerm = true;
    }
    else {
    	termsFile.read(buffer, 0, termSize);
    	largeTerm = false;
    }
    return true;
  }


  /**
   * Closes the index file quietly.
   */

  public void closeIndexQuietly() {
    try {
      indexFile.close();
    } catch (IOException e) {}
  }
  
  /**
   * Closes the index, paths and terms file (assumes all are open).
   * @exception IOException thrown if there is an error closing one of the
   * files.
   */

  public void close() throws IOException {
    try {
      indexFile.close();
    } finally {
      try {
        pathFile.close();
      } finally {
        termsFile.close();
      }
    }
  }


  /**
   * Returns the position of the index for writing the TOC pointer.
   * @return The position in the index file.
   */

  public int getIndexPosition() throws IOException {
    return (int)indexFile.getFilePointer();
  }


  /**
   * Returns the current term.
   * @return The current term being indexed.
   */

  public String getTerm() {
    return currentTerm;
  }
  
  /**
   * Returns the document count.
   * @return The document count for the current term.
   */
  
  public int getDocumentCount() {
    return documentCount;
  } 

  //=================//
  // Private Methods //
  //=================//

  /**
   * Propogates a buffered node up the hierarchy until it reaches the branch
   * where the common root of the current node and the previous node is.
   * @param path The path whose buffered nodes are written.
   * @param common The bucket of the common root.
   */

  private void propagate(DocPath path, int common) {
    // Walks from the path's deepest level up to common + 1, writing each child to its own bucket
    // and folding it into the node one level up. Levels at or above common stay buffered.
    for (int cur = path.length; cur > common; cur--) {
      
      BitRecord child = nodes[cur];
      BitRecord parent = nodes[cur - 1];      
      // A child whose getCount() is 0 gets the setHeaderHighBits(-96) encoding and stops being pending. Any other
      // child clears its parent's pending flag instead.
      if (child.getCount() == 0) {       
        child.setHeaderHighBits((byte) -96);
        child.addFlags((byte) 2);
        pending[cur] = false;
      } else {
        pending[cur - 1] = false;
      }      
      // A child that is still pending gets setHeaderHighBits(-64) and has its value cleared before it is
      // written.
      if (pending[cur]) {        
        child.setHeaderHighBits((byte) -64);
        child.value = 0L;
        child.addFlags((byte) 2);
      }      
      int written = 0;
      try {
        written = child.write(bucketOutputs[cur]);        
      } catch (IOException e) {};            
      // The parent's value gathers the bytes written for each child plus the child's own value. For
      // example, a child written in 7 bytes with value 20 adds 27.
      parent.value += written + child.value;
      parent.sum += child.sum;            
      // The slot is chosen by Utils.unsignedByte of the path entry at the parent's level. The bits come
      // from BitRecord.toByte of the child's summed frequency.
      parent.lengths[Utils.unsignedByte(path.path[cur - 1])] |= BitRecord.toByte(child.sum);      
      // The child is cleared and marked pending again, so this level can hold the next path's
      // node.
      child.clear();
      pending[cur] = true;      
    }
  }
  

  /**
   * Skips data sent from a parent to above leaves.
   * @param input The input file to read parent data form.
   * @param count The number of records to read in and then ignore.
   */
  
  private void skip(DataInput input, int count) {
    if (count > 0) {
      try {
        // Each skipped record is taken as 3 bytes, so count 4 skips 12 bytes. A count of 0 or less
        // skips nothing.
        input.skipBytes(3 * count);
      } catch (IOException e) {}
    }
  }



  /**
   * Retrieves the log name.
   * @return The log name.
   */

  private String logName() {
    return "VectorBuilder";
  }


}
