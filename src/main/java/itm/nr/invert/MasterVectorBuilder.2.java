package itm.nr.invert;

import itm.nr.ctree.$157;
import itm.nr.ctree.$214;
import itm.nr.parse.$17;
import itm.nr.parse.$190;
import itm.nr.util.$11;
import itm.nr.util.$143;
import itm.nr.util.$147;
import itm.nr.util.$154;
import itm.nr.util.$178;
import itm.nr.util.$217;
import itm.nr.util.$230;
import itm.nr.util.$257;
import itm.nr.util.$260;
import itm.nr.util.$273;
import itm.nr.util.$42;
import itm.nr.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
  This class is used to move data from RAM to disk - it processes master
  vector blocks, each containing the raw data needed for creating a vector
  index tree.
  It generates intermediate files which can then be directed to a chunker,
  vector builder etc as required by the system.
 */
public class MasterVectorBuilder extends $183 {

  private RandomAccessFile pathFile;
  private $190 vb;
  private $17 rw;

  // Allows users to reduce the number of files in the master vector
  // which are added to the final index.
  private int fileLimit, excess, recordCount, extra, index;
  private RandomAccessFile tmp1, tmp2, tmp3, sortedUrls;

  private static final String TMP_MV1 = "tmp.mv1";
  private static final String TMP_MV2 = "tmp.mv2";
  private static final String TMP_MV3 = "tmp.mv3";

  /**
   * Constructor for MasterVectorBuilder.
   * @param pathIndexName
   * @param sortedUrlsName
   * @param limit
   * @throws IOException
   */
  public MasterVectorBuilder(String pathIndexName,String sortedUrlsName,int limit)
  throws IOException {

    $662 = 0;

    try { pathFile = new RandomAccessFile(pathIndexName, "rw");}
    catch(IOException e) { throw new IOException("Unable to open path file for writing");}

    try {tmp1 = new RandomAccessFile(MasterVectorBuilder.TMP_MV1,"rw"); }
    catch(IOException e) {
      pathFile.close();
      throw new IOException("Unable to open first temporary master vector file");
    }

    try {tmp2 = new RandomAccessFile(MasterVectorBuilder.TMP_MV2,"rw"); }
    catch(IOException e) {
      tmp1.close();
      pathFile.close();
      throw new IOException("Unable to open second temporary master vector file");
    }

    try {tmp3 = new RandomAccessFile(MasterVectorBuilder.TMP_MV3,"rw"); }
    catch(IOException e) {
      tmp1.close();
      tmp2.close();
      pathFile.close();
      throw new IOException("Unable to open third temporary master vector file");
    }

    try {sortedUrls = new RandomAccessFile(sortedUrlsName,"rw"); }
    catch(IOException e) {
      tmp1.close();
      tmp2.close();
      tmp3.close();
      pathFile.close();
      throw new IOException("Unable to open file for sorted url list!");
    }
    // Files left by an earlier run are cut to nothing.
    pathFile.setLength(0); tmp1.setLength(0); tmp2.setLength(0); tmp3.setLength(0);

    byte isv[] = new byte[5];

    fileLimit = limit;

    excess = 0;

    $11.$55($28.$82(),isv);
    if(!$11.$59($664,isv) &&
       !$11.$59($663,isv)) {
      Log.log(logName(),
        "MasterVectorConfig is corrupted!",
        1);
      tmp1.close();
      tmp2.close();
      tmp3.close();
      sortedUrls.close();
      pathFile.close();
      throw new IOException("MasterVectorConfig is corrupted!");
    }
    // Did the user want to use only some of the files?
    // If so, check that the restriction is valid
    if($11.$59($663,isv) && fileLimit > $28.$82()) {
      // The limit is lowered to what $28.$82() returns, and the difference is kept in excess. For
      // example, a limit of 120 against 100 gives excess 20, fileLimit 100 and a log of "from 120
      // to 100".
      excess = fileLimit - $28.$82();
      fileLimit = $28.$82();
      Log.log(logName(),
      "Selected files have been reduced from " +
      (excess+$28.$82()) + " to " + fileLimit + "!",
      1);
    }
  } // Constructor

  // The top-level methods called when a master vector needs processing

  /**
   * Method buildMasterVector.
   * @param mvi
   * @param flags
   * @param whole
   * @param individual
   * @return int
   * @throws $42
   * @throws IOException
   */
  public int $496($240 mvi,
                                    int flags,
                                    $273 whole,
                                    int individual,
                                    $143 listAll,
                                    $151 hasOutput)
  throws $42, IOException {

    // With nothing to process, 0 is returned before any file is written.
    if(mvi.$817() == 0) return(0);

    recordCount = 0;
    vb = new $190(listAll);
    rw = new $17();

    $661 = 4;

    mvi.$816();

    short st = 0;
    int failures = 0;

    // Initialise private variables
    index = 0;

    // Extra records in the file
    extra = 0;

    // index advances once per record written, while extra advances by all but one record of each
    // multi-record class 5 item. index - extra therefore counts items, and fileLimit bounds items
    // rather than records. An item of 3 such records adds 3 to index and 2 to extra.
    while((index < fileLimit+extra) && !mvi.$819()) {
      $85 tf = null;
      // Progress is items done over items still expected. With index 9, extra 0, fileLimit 100 and
      // no failures it reports 10.
      whole.$871(individual,((index+1-extra)*100)/Math.max(fileLimit-failures,1));
      tf = mvi.$818();

      try {
        Log.log("MV build ", tf.toString(), 2);
        st = vb.$601(tf.$309,tf.$310);
        vb.$598(flags);
        rw.$65();
        // Records of class 5 get type 4 unless the lookup setting is "None"
        if(!$147.$380().equals("None") && st == 5) {
          tf.$311 = 4;
        }
        vb.$599(tf.$311,rw);
        writeRecord(tf,vb.$597(),st);
        vb.$598(2);
        rw.$70();

        hasOutput.$444(rw,vb);
        vb.$610();
      } //try
      catch(Exception ft) {
        Log.log(logName(), ft, "");
        ft.printStackTrace();
        failures++; // failed records no longer count towards the progress total
        vb.$610();
        // The next record starts on a new $190 rather than the one in use when the failure
        // happened.
        vb = new $190(listAll);
      } // catch(Exception ft)
    } // while
    return(recordCount);
  } // buildMasterVector

  // This method is called to write a record to one or more of the
  // temporary files used to collect all of the details required for the master
  // vector index file
  private void writeRecord($85 tf,
                                         $257 volInput,
                                         short classCode)
  throws IOException {

    String title =
      volInput.$858().toString().replace('\r',' ').replace('\n',' ').trim(),
      desc =
        volInput.$860().toString().replace('\r',' ').replace('\n',' ').trim();

    int terms = -1;

    StringBuffer t = new StringBuffer(),lun = new StringBuffer();

    String temp;

    for(int i = 0;i < $147.$374();i++) {
      temp = volInput.$865(i);
      if(temp.length() > 9999) { temp = temp.substring(0, 9999); }
      terms = temp.length();
      // Each length takes exactly 4 characters, zero padded, so entry i starts at i*4. For
      // example, 7 becomes "0007" and 123 becomes "0123".
      switch(Integer.toString(terms).length()) {
        case 1:
          lun.insert(i*4,"000" + terms);
          break;
        case 2:
          lun.insert(i*4,"00" + terms);
          break;
        case 3:
          lun.insert(i*4,"0" + terms);
          break;
        case 4:
          lun.insert(i*4,terms);
          break;
      } //switch
      t.append(temp);
    } //for(int i = 0;i < $147.$374();i++)

    String lgt = lun.toString(),terms02 = t.toString();
    t = null;
    lun = null;

    terms = rw.$62();

    // With no records nothing is written, and index is not advanced.
    if(terms == 0) return;

    int vsr = 0;

    $154 avp0 = new $154();

    try {
      // index is consumed here, so the index - 1 written to sortedUrls below is this item's
      // number.
      avp0.$451(index++,$661);
    }
    catch($217 dhr) { ; }
    avp0.$516 = $661;
    rw.$70();

    $230 vp = null;

    if(terms == 1) {
      vp = rw.$64();

      long vd = pathFile.getFilePointer();
      vp.$805((int)vd);
      avp0.$447(pathFile);
      recordCount++;

      //Write out the information for this term
      int y = (int) tmp2.getFilePointer();

      tmp2.writeBytes("<3>" + tf.toString());
      tmp2.writeBytes("\0<12>" + tf.$311);
      tmp2.writeBytes("\0<10>" + classCode);
      tmp2.writeBytes("\0<16>" + lgt);
      tmp2.writeBytes("\0<17>" + terms02);
      if(classCode == 5) {
        tmp2.writeBytes("\0<15>" + vp.$977);
        tmp2.writeBytes("\0<11>" + vp.$978);
      }
      else {
        tmp2.writeBytes("\0<11>" + (vp.$977+vp.$978));
      }
      tmp2.writeBytes("\0<13>" + title);
      tmp2.writeBytes("\0<14>" + desc);
      tmp2.writeBytes(("\n"));

      // tmp1 gets one 4-byte offset per line in tmp2.
      tmp1.writeInt(y);

      // Record the index and quoted URL so the list can be sorted
      // for URL validation
      sortedUrls.writeInt(index-1);
      sortedUrls.writeBytes(("\"" + tf.toString() + "\" " + "\n"));

      return;
    }//if(terms == 1)
    else {
      // Write each constituent record to the temporary files
      if(classCode == 5) {
        // Each class 5 record gets its own line in tmp2, its own entries in tmp1 and sortedUrls,
        // and its own index.
        for(int i = 0;i < terms;i++) {
          vp = rw.$64();

          // Get the file position of the current path file record
          long vd = pathFile.getFilePointer();

          // And add it to the file
          vp.$805((int)vd);

          // Process the item
          avp0.$447(pathFile);

          recordCount++;
          extra++;

          //Write out the information for this term
          int y = (int) tmp2.getFilePointer();

          tmp2.writeBytes("<3>" + tf.toString());
          tmp2.writeBytes("\0<12>" + tf.$311);
          tmp2.writeBytes("\0<10>" + classCode);
          tmp2.writeBytes("\0<16>" + lgt);
          tmp2.writeBytes("\0<17>" + terms02);
          tmp2.writeBytes("\0<11>" + vp.$978);
          tmp2.writeBytes("\0<15>" + vp.$977);
          tmp2.writeBytes("\0<13>" + title);
          tmp2.writeBytes("\0<14>" + desc);
          tmp2.writeBytes(("\n"));

          tmp1.writeInt(y);

          // Record the index and quoted URL so the list can be sorted
          // for URL validation
          sortedUrls.writeInt(index-1);
          sortedUrls.writeBytes(("\"" + tf.toString() + "\" " + "\n"));

          try { avp0.$451(index++,$661); }
          catch($217 dhr) { ; }
        } //for(int i = 0;i < terms;i++)
        // The loop leaves index one past the next free number and extra one above its terms - 1
        // added records. Stepping both back keeps index - extra at one step per item. For example,
        // 3 records starting at index n use n, n+1 and n+2, and leave index at n+3.
        index--;
        extra--;
        return;
      } //if(classCode == 5)
      else {
        // Process a multi-record item by writing the pointers of its
        // records to the third temporary file
        vsr = (int)tmp3.getFilePointer();

        // vsr marks where this item's pairs start in tmp3. Each record adds two ints, so 3 records
        // take 24 bytes.
        byte xh = $154.$448(rw.$62());

        for(int i = 0;i < terms;i++) {
          // Position of this record within the item
          $154 apv0 = new $154();

          try {
            apv0.$451(i,xh);
          }
          catch($217 e) { ; }

          $154 apv = new $154(avp0);

          apv.$446(apv0);
          vp = rw.$64();

          // Get the file position of the current path file record
          long vd = pathFile.getFilePointer();

          // And add it to the file
          vp.$805((int)vd);

          // Process the item
          apv.$447(pathFile);

          recordCount++;

          //Write out the information for this term

          tmp3.writeInt(vp.$977);
          tmp3.writeInt(vp.$978);
        } //for(int i = 0;i < terms;i++)

        int y = (int) tmp2.getFilePointer();

        // The item line points to its pairs with <8> and gives their count with <9>. The item
        // takes a single index however many records it has.
        tmp2.writeBytes("<8>" + vsr);
        tmp2.writeBytes("\0<9>" + terms);
        tmp2.writeBytes("\0<3>" + tf.toString());
        tmp2.writeBytes("\0<12>" + tf.$311);
        tmp2.writeBytes("\0<10>" + classCode);
        tmp2.writeBytes("\0<16>" + lgt);
        tmp2.writeBytes("\0<17>" + terms02);
        tmp2.writeBytes("\0<11>" + (vp.$977+vp.$978));
        tmp2.writeBytes("\0<13>" + title);
        tmp2.writeBytes("\0<14>" + desc);
        tmp2.writeBytes(("\n"));

        tmp1.writeInt(y);

        // Record the index and quoted URL so the list can be sorted
        // for URL validation
        sortedUrls.writeInt(index-1);
        sortedUrls.writeBytes(("\"" + tf.toString() + "\" " + "\n"));
      } // if(classCode == 5) [else]
    } // if(terms == 1) [else]
  } // writeRecord()

  /**
   * Method $490
   * @param mvfn
   * @throws IOException
   */
  public void $490(String mvfn)
  throws IOException {

    mvfn = mvfn+".mv";
    RandomAccessFile rf = new RandomAccessFile(mvfn,"rw");
    rf.setLength(0);

    rf.writeByte($661);

    int vsize = 2;

    rf.writeByte(vsize);

    // index is the total count of numbers handed out, one per single record, per class 5 record
    // and per multi-record item.
    rf.writeInt(index);

    // The header is two single bytes plus three ints: 2 + (1+2)*4 = 14 bytes. Adding tmp1's length
    // gives where tmp2's lines begin, and adding tmp2's length gives where tmp3's pairs begin.
    // These offsets hold only if the files follow the header in the order the calls below pass
    // them.
    int start = 2+(1+vsize)*4;		// Size of this header
    start += (int) tmp1.length();	// Offset of the record data

    rf.writeInt(start);
    start += (int) tmp2.length();	// Offset of the multi-record pointers
    rf.writeInt(start);

    // Finally, close the other files, and delete them!
    tmp1.close();
    tmp2.close();
    tmp3.close();
    try {
    $178.$547(rf, MasterVectorBuilder.TMP_MV1);
    $178.$547(rf, MasterVectorBuilder.TMP_MV2);
    $178.$547(rf, MasterVectorBuilder.TMP_MV3);
    } finally {

    sortedUrls.close();

    rf.close();

    pathFile.close();
    }

    // Now delete the files!
    new File(MasterVectorBuilder.TMP_MV1).delete();
    new File(MasterVectorBuilder.TMP_MV2).delete();
    new File(MasterVectorBuilder.TMP_MV3).delete();
  } // writeMVResult()

  /**
   * Method $493.
   * @param unsortedFileName
   * @param sortedFileName
   * @param prefix
   * @return boolean
   */
  public boolean $493(String unsortedFileName, String sortedFileName,
                                   String prefix) {

    String validName = prefix + "valid";

    RandomAccessFile input = null, output = null;

    try {
      input = new RandomAccessFile(unsortedFileName, "rw");
    }
    catch(Exception e) {
      Log.log(logName(), e, "");
    }

    Vector urls = new Vector(500, 500);
    Vector numbers = new Vector(500, 500);

    try {
      // Reads the int-and-quoted-line pairs written to sortedUrls until a read throws, normally at
      // end of file. All sorting and writing happens in the catch block. If the file could not be
      // opened, input is null, the first read throws, and an empty list is sorted.
      while(true) {
        Integer num = new Integer(input.readInt());
        String line = input.readLine();
        numbers.addElement(num);
        urls.addElement(line);
      }
    }
    catch (Exception e) {
      try {
        input.close();
      }
      catch(Exception f) { Log.log(logName(), f, ""); }

      // vs counts real entries only. The line appended after them is not part of the count passed
      // to $214.
      int vs = urls.size();

      // Order the Vectors using the urls.
      quickSort(urls,numbers,0,vs-1);

      try {
        output = new RandomAccessFile(sortedFileName, "rw");

        for(int i = 0; i < vs; i++) {
          output.writeBytes((urls.elementAt(i) + " " + numbers.elementAt(i) +
                             " " + numbers.elementAt(i) + "\n"));
        }
        // This line is always written last, after every real entry.
        output.writeBytes("\"zzzzz@___Fake___Token___@zzzzz\" 1 1\n");
      }
      catch (Exception h) { Log.log(logName(), h, ""); }

      try {
        $260 ds = new $260();
        $157 writer =
          new $157(sortedFileName,true);

        $214 uv = new $214(validName, sortedFileName,
                                                writer, 1, vs, ds);
        uv.$732((short) 1);

      }
      catch (Exception i) { Log.log(logName(), i, ""); }

      try { output.close(); }
      catch(Exception h) { Log.log(logName(), h, ""); }

      // true is returned whether or not the steps above logged an error.
      return(true);
    }
  } // sortAndValidateURLs()

  /**
   * Method cleanup.
   * @throws IOException
   */
  public void $491()
  throws IOException {

    if(pathFile != null) { pathFile.close(); }
    if(tmp1 != null) { tmp1.close(); }
    if(tmp2 != null) { tmp2.close(); }
    if(tmp3 != null) { tmp3.close(); }
    if(sortedUrls != null) { sortedUrls.close(); }
  } // cleanup()

  // Name of this class for logging
  private String logName() { return("MasterVectorBuilder"); }

  // Sorting algorithm which maintains a ranking vector
  private static void quickSort(Vector urls, Vector numbers,
                                int p, int r) {

    int q;

    // Ranges of at most two elements just need ordering
    if(p + 2 > r) {
      // Ranges of one element or none are already in order.
      if(p < r) {
        swapIfGreater( urls, numbers, p, r );
      }
      return;
    }

    // Middle index for median-of-three pivot selection
    q = ( p + r ) / 2;

    // This sorts the three values in place
    if( urls.elementAt(q).toString().compareTo
        (urls.elementAt(p).toString())         < 0) {
      // After these three compares urls[p] <= urls[q] <= urls[r], so the median becomes the pivot
      // and the ends bound the scans below.
      swap( urls, numbers, p, q);
    }

    if( urls.elementAt(r).toString().compareTo
        (urls.elementAt(p).toString())         < 0) {
      swap( urls, numbers, p, r );
    }

    if( urls.elementAt(r).toString().compareTo
        (urls.elementAt(q).toString())         < 0) {
      swap( urls, numbers, q, r);
    }

    // The pivot value can now be isolated to value r - 1
    swap( urls, numbers, q, r - 1 );
    // The pivot is compared through its own holder, since the swaps below move entries of urls.
    Vector pivot = new Vector(1);

    pivot.addElement(urls.elementAt(r - 1));
    int i = p; int j = r - 1;

    for(;;) {
      // Neither scan needs a bounds check. The i scan stops at the pivot at r - 1 at the latest,
      // and the j scan stops at urls[p], which is not greater than the pivot.
      while(urls.elementAt( ++i ).toString().
            compareTo(pivot.elementAt(0).toString()) < 0)
        ;
      while(pivot.elementAt(0).toString().
            compareTo(urls.elementAt( --j ).toString()) < 0)
        ;

      if(i < j) {
        swap(urls, numbers, i, j);
      }
      else { break; }
    }

    // Restore pivot
    swap( urls, numbers, i, r - 1 );
    // Position i now holds the pivot, so it is left out of both halves.
    quickSort( urls, numbers, p, i - 1 );	// Left elements
    quickSort( urls, numbers, i + 1, r ); // Right elements
  } // quickSort()

  /**
   * Every swap moves the same two positions in both vectors, so each URL keeps its number.
   */
  private static void swap(Vector urls, Vector numbers, int i, int j) {

    Vector temp = new Vector(1);
    Vector temp2 = new Vector(1);

    temp.addElement(urls.elementAt(i));
    urls.setElementAt(urls.elementAt(j), i);
    urls.setElementAt(temp.elementAt(0), j);

    temp2.addElement(numbers.elementAt(i));
    numbers.setElementAt(numbers.elementAt(j), i);
    numbers.setElementAt(temp2.elementAt(0), j);
  } // swap()

  private static void swapIfGreater(Vector urls, Vector numbers,
                                    int i, int j) {

    // If necessary swap the values in the ordered positions i and j
    if(urls.elementAt(i).toString().
      compareTo(urls.elementAt(j).toString()) > 0) {
        swap(urls, numbers, i, j);
    }
  } // swapIfGreater()
}
