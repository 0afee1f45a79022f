package itm.nr.search;

import itm.nr.invert.BitRecord;
import itm.nr.invert.RangeVector;
import itm.nr.util.Config;
import itm.nr.util.Log;
import itm.nr.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Recombines database chunks. It can combine up to two files; each of
 * which may be missing (i.e. it can work with one file).
 */
public class DiffSearch
{
  /**
   * Upper bound on recorded chunks. Slots are used from 0 to count, and one more slot than that
   * throws ArrayIndexOutOfBoundsException.
   */
  public static final int MAX_OFFSETS = 100000;
  private String leftName;
  private String rightName;
  private String scratchName;
  private RandomAccessFile left;
  private RandomAccessFile right;
  /**
   * Row 0 holds the start and row 1 the end position in out of each chunk, indexed by slot.
   */
  private long[][] offsets = new long[2][MAX_OFFSETS];
  /**
   * Index of the last reserved slot. -1 means none, and each merge step pre-increments it.
   */
  private int count;
  public RandomAccessFile out;

  /** Initialize the merging data structures. The parameters are as follows:
      leftName - the file that might contain the left branch, or null, if no
      such file exists.
      leftPos - position within the left file of the encoded left branch.
      rightName - the file that might contain the right branch, or null, if no
      such file exists.
      rightPos - position within the right file of the encoded right branch.
      outName - name of the output file.
  */
  public DiffSearch(String leftName, int leftPos, String rightName, 
		    int rightPos, String outName)
    throws IOException
  {
    out = new RandomAccessFile(outName, "rw");
    try
    {
      // A null name is replaced by a one-byte temp file, so both inputs can always be opened and
      // read.
      if (leftName == null)
        this.leftName = createEmptyTempFile();
      else
        this.leftName = leftName;
      left = new RandomAccessFile(this.leftName, "r");
      if (rightName == null)
        this.rightName = createEmptyTempFile();
      else
        this.rightName = rightName;
      right = new RandomAccessFile(this.rightName, "r");
    }
    catch (IOException e)
    {
      if (left != null)
        left.close();
      out.close();
      throw e;
    }
    // Positions arrive as int, so encoded branches must start below 2 GiB.
    left.seek(leftPos);
    right.seek(rightPos);
    // writeChar writes two bytes, so no chunk ever starts at offset 0. writeChunks relies on this,
    // because it treats a start of 0 as an unused slot.
    out.writeChar(' ');
    count = -1;
  }

  /**
   * One-file-only version of merge
   */
  public DiffSearch(String leftName, int leftPos, String outName)
    throws IOException
  {
    // Only left is opened. right stays null and count keeps its default 0, so only methods that
    // read left alone, such as copyHeader, fit this constructor.
    this.leftName = null;
    this.rightName = null;
    left = new RandomAccessFile(leftName, "r");
    out = new RandomAccessFile(outName, "rw");
    left.seek(leftPos);
  }

  /**
   * Opens nothing; close() skips the null streams.
   */
  public DiffSearch()
  {
    leftName = null;
    rightName = null;
  }  

  /**
   * Predicate function. Determines whether a node has an associated
   * branch file.
   * @param dummy_ The header of the block to be tested.
   * @return True, iff the block has a branch file.
   */
  protected boolean isBranch(RangeVector dummy_)
  {
    BitRecord head_ = dummy_;
    boolean result_;
    // This reads the secondary flags, unlike isRaw and isTerminal, which test the primary flags.
    if ((head_.getFlags() & 0x10) == 0)
      result_ = false;
    else
      result_ = true;
    return result_;
  }

  /**
   * Predicate function. Determines whether a block has the RAW flag
   * set.
   * @param dummy_ The block to be tested.
   * @return True, iff the block has a RAW flag.
   */
  protected boolean isRaw(RangeVector dummy_)
  {
    BitRecord head_ = dummy_;
    boolean result_;
    if ((head_.header & 0x20) == 0)
      result_ = false;
    else
      result_ = true;
    return result_;
  }

  /**
   * Predicate function. Determines whether a block has the TERM flag
   * set.
   * @param dummy_ The block to be tested.
   * @return True, iff the block has a TERM flag.
   */
  protected boolean isTerminal(RangeVector dummy_)
  {
    BitRecord head_ = dummy_;
    boolean result_;
    if ((head_.getHeaderBits() & 0x40) == 0)
      result_ = false;
    else
      result_ = true;
    return result_;
  }

  /**
   * Test whether a block is empty.
   * @return True iff the block is empty.
   */
  protected boolean isEmpty(RangeVector dummy_)
  {
    BitRecord head_ = dummy_;
    boolean empty_;

    // A RAW block is never empty. Any other block is empty exactly when its reference count is
    // zero.
    if (!isRaw(dummy_))
      empty_ = (head_.getCount() != 0);
    else
      empty_ = true;
    // empty_ holds the opposite of its name, hence the inverted return.
    if (empty_)
      return false;
    else
      return true;
  }

  /**
   * Skip the file pointer forward till a full block has been passed over. The
   * block size is obtained from the getValue() method in the RangeVector header. 
   * Succeeds without doing anything if the block is RAW.
   * @param dummy_ Block with a valid header
   * @param in_ File positioned before the apparent start of the block's
   * payload.
   */
  protected void skipBlock(RangeVector dummy_,RandomAccessFile in_)
    throws IOException
  {
    // A RAW block has no payload after its header here, so the pointer is left where it is.
    if (!isRaw(dummy_))
      in_.skipBytes(dummy_.getValue());
  }


  /**
   * Skips count_ consecutive child blocks, leaving in_ at the next child's header. RAW and TERM
   * children are header only. Any other child must carry flag 0x10, or its size cannot be skipped
   * and CorruptDataException is thrown.
   */
  protected void skipBranches(int count_, RandomAccessFile in_)
    throws IOException, CorruptDataException
  {
    RangeVector dummy_ = new RangeVector();

    for (int k_ = 0; k_ < count_; ++ k_)
    {
      dummy_.read(in_);
      if (!isRaw(dummy_) && !isTerminal(dummy_))
      {
        if ((dummy_.getHeaderBits() & 0x10) == 0)
        {
          Log.log(getClass().getName(), 
		"skipBranches: missing compressed integer", 
		1);
          throw new CorruptDataException();
        }
        in_.skipBytes(dummy_.getValue());
      }
    }
  }

  protected void copyBlock(RandomAccessFile in_, RandomAccessFile out_)
    throws IOException
  {
    BitRecord dummy_ = new RangeVector();
    long pos_ = in_.getFilePointer();
    dummy_.read(in_); // makes dummy_ look like the block we want to copy
    // Header length plus payload: a 6-byte header with getValue() 40 gives 46 bytes.
    long nbytes_ = in_.getFilePointer() - pos_ + dummy_.getValue();
    // Rewinds so the header is copied verbatim together with the payload.
    in_.seek(pos_);
    byte[] buffer_ = new byte[(int)nbytes_];
    in_.read(buffer_);
    // Each copied block gets its own slot, so writeChunks emits it in the order it was copied.
    ++count;
    offsets[0][count] = out_.getFilePointer();
    out_.write(buffer_);
    offsets[1][count] = out_.getFilePointer();
  }

  /**
   * Writes the header of a block and records its start and end positions
   * under the given slot.
   */
  protected int record(RangeVector dummy_, RandomAccessFile out_, int offset_)
    throws IOException
  {
    int result_;
    offsets[0][offset_] = out_.getFilePointer(); // store start position
    dummy_.recount();
    result_ = dummy_.write(out_);
    offsets[1][offset_] = out_.getFilePointer(); // store end position
    return result_;
  }

  /**
   * Collapses a block into a header-only RAW block whose total is the number of entries it
   * covered.
   */
  protected void rewriteAsCopy(RangeVector dummy_)
  {
    int flags_ = dummy_.getHeaderBits();
    int count_ = 0;
    if ((flags_ & 0x20) == 0)
    {
      // 32 bitmap bytes of 8 bits cover values 0 to 255. Byte 3, bit 5 reads counts[29].
      for (int byte_ = 0; byte_ < 32; ++ byte_)
      {
        if (dummy_.itemBits[byte_] != 0)
        {
          for (int bit_ = 0; bit_ < 8; ++ bit_)
            if (((dummy_.itemBits[byte_] >>> bit_) & 1) != 0)
              count_ += dummy_.lengths[8 * byte_ + bit_];
        }
      }
    }
    else
      count_ = dummy_.sum;
    // The mode bit 0x10 is saved before clear() and put back below.
    int branchBit_ = (dummy_.flags & 0x10);
    dummy_.clear();
    // flags_ was read before clear(), so the old flags survive, ORed with 0xa0. Bits 0x10 and TERM
    // are then cleared.
    dummy_.setHeaderHighBits((byte)(flags_ | 0xa0)); // set RAW and 0x80
    dummy_.header &= ~0x10;
    dummy_.header &= ~0x40; // TERM = 0
    dummy_.flags |= (byte)(2|branchBit_); // compress; no count
    dummy_.sum = count_;
  }

  /**
   * Counts the entries of a block between start_ and limit_, both
   * excluded.
   *
   * @return the number of entries, or 0 for a RAW or TERM block
   */
  protected short countTo(RangeVector dummy_, short start_, short limit_)
  {
    int result_;
    int delta_ = 0;

    // The test reads the flags field directly, matching isRaw and isTerminal.
    if (((dummy_.header & 0x20)==0) &&
        ((dummy_.header & 0x40)==0)) 
    {
      // countRange is treated as inclusive at both ends, so an endpoint that is present is
      // subtracted. With entries {3,5,9}, start 3 and limit 9 give 3 - 2 = 1. A start of -1 counts
      // from 0 inclusive.
      if (start_ != -1)
      {
        if (dummy_.containsItem(start_))
          --delta_;
      }
      else
        start_ = 0;
      // A limit past 255 is clamped and 255 is then counted, so 256 means "to the end".
      if (limit_ > 255)
        limit_ = 255;
      else
        if (dummy_.containsItem(limit_))
          --delta_;
      result_ = dummy_.countRange(start_, limit_) + delta_;
    }
    else
      result_ = 0;
    return (short)result_;
  }

  /**
   * Copies all recorded chunks of the output file into a new temporary
   * file.
   *
   * @return name of the new file
   */
  public String writeChunks()
    throws IOException
  {
    String filename_ = Utils.tempFileName();
    RandomAccessFile file_ = null;
    byte[] buffer_;

    try
    {
      file_ = new RandomAccessFile(filename_, "rw");
      // Chunks are written in slot order, not file order. A parent reserves its slot before its
      // children, so its header precedes them even though it is written to out after them.
      for (int item_ = 0; item_ <= count; ++ item_)
	if (offsets[0][item_] > 0)
        {
          // This moves out's file pointer, so call it only after merging has finished.
          out.seek(offsets[0][item_]);
          buffer_ = new byte[(int)(offsets[1][item_] - offsets[0][item_])];
          out.read(buffer_);
          file_.write(buffer_);
       }
      }
    finally
    {
      if (file_ != null)
        file_.close();
    }
    return filename_;
  }

  public String createEmptyTempFile()
    throws IOException
  {
    String filename_ = Utils.tempFileName();
    RandomAccessFile file_ = null;
    try
    {
      file_ = new RandomAccessFile(filename_, "rw");
      // A single zero byte is used in place of a missing operand file.
      file_.writeBytes("\0"); // one-byte file
    }
    finally
    {
      if (file_ != null)
	file_.close();
    }
    return filename_;
  }

  public void copyHeader()
    throws IOException
  {
    RangeVector dummy_ = new RangeVector();
    dummy_.read(left);
    dummy_.write(out);
    // The payload is copied only when flag 0x10 is set. Otherwise only the header goes to out.
    if ((dummy_.header & 0x10) != 0)
    {
      byte[] buffer_ = new byte[dummy_.getValue()];
      left.read(buffer_);
      out.write(buffer_);
    }
  }

  /**
   * Merges the left and right operands recursively, moving over data as
   * necessary. At the fourth level the operands are combined in hi-res.
   *
   * @param depth current recursion depth
   * @return True, if the result is not empty
   * @throws IOException Read or write error
   */
  public boolean mergeWithDepth(int depth)
    throws IOException, CorruptDataException
  {
    // From depth 4 on, children are summarized by emitCombined instead of recursing further.
    final boolean HIRES = depth == 4; // hi-res at fourth level
    RangeVector dummyLeft_ = new RangeVector();
    RangeVector dummyRight_ = new RangeVector();
    RangeVector merged_ = new RangeVector();
    // The slot is reserved before any child takes one, so writeChunks puts this header ahead of
    // the children.
    int item_ = ++count;
    merged_.value = out.getFilePointer(); // in case the result is non-empty
    dummyLeft_.read(left);
    dummyRight_.read(right);
    merged_.and(dummyLeft_, dummyRight_);	
    if (!isEmpty(merged_))  // if the result is empty, both are empty
    {
      short currentValue_ = -1;
      short nextValue_;
      // RAW, TERM and branch-file results are written as headers only, and there is no recursion.
      if (isBranch(merged_) || isRaw(merged_) || isTerminal(merged_))  // no branch
      {
        if (isBranch(merged_))
        {
          // A non-RAW branch result is collapsed by rewriteAsCopy, and both inputs' payloads are
          // skipped.
          if (!isRaw(merged_)) // just rewrite : both records must be empty
          {
            rewriteAsCopy(merged_);
            skipBlock(dummyLeft_, left);
            skipBlock(dummyRight_, right);
          }
          else
          {
            if (!isRaw(dummyLeft_))
                skipBlock(dummyLeft_, left);
            if (!isRaw(dummyRight_))
                skipBlock(dummyRight_, right);
          }
        }
      } // if no branch
      else      // if branch
      {
        // nextItem() yields the following set value in ascending order, or -1 at the end.
        while ((nextValue_ = merged_.nextItem(currentValue_)) != -1)
        {
          // Each input skips its children for values strictly between currentValue_ and
          // nextValue_, so both files end up at the child for nextValue_.
          short leftNum_ = countTo(dummyLeft_, currentValue_, nextValue_);
          if (leftNum_ != 0)
            skipBranches(leftNum_, left);
          short rightNum_ = countTo(dummyRight_, currentValue_, nextValue_);
          if (rightNum_ != 0)
            skipBranches(rightNum_, right);
          currentValue_ = nextValue_;
          if (HIRES)
          {
            emitCombined(dummyLeft_, dummyRight_, true);
          }
          else
          {
            // An empty child is dropped from the bitmap, so the header no longer lists it.
            if (!mergeWithDepth(depth + 1)) // recursively process
              merged_.removeItem(currentValue_);
          }
        } // while
        // After the last value, the remaining children are skipped. The -1 excludes currentValue_,
        // whose child was already consumed.
        short leftNum_ = (short)(dummyLeft_.countRange(currentValue_, (short)255) - 1);
        if (leftNum_ != 0)
          skipBranches(leftNum_, left);
        short rightNum_ = (short)(dummyRight_.countRange(currentValue_, (short)255) - 1);
        if (rightNum_ != 0)
          skipBranches(rightNum_, right);
	  }
    } // if non-empty
    else
    {
      skipBlock(dummyLeft_, left); // both merged and left empty
      skipBlock(dummyRight_, right);
    }
	// This is recomputed because removals in the loop may have emptied merged_.
	boolean result_ = !isEmpty(merged_);  // result is indicator of nonempty
	if (result_) // only save the index if something has been saved
    {
      // start becomes the byte length of the children written since this call began: start 100 and
      // a pointer of 340 give 240.
      merged_.value = out.getFilePointer() - merged_.value; // delta to size
      record(merged_, out, item_); // writes index header info
    }
  return result_;
  }
  
  
  private void emitCombined(RangeVector dummy_, RangeVector dummy2_, boolean limitCounts_)
    throws IOException
  {
    RangeVector high_ = new RangeVector();
     
    // These are the same flags rewriteAsCopy sets, so the header is RAW and has no payload.
    high_.setHeaderHighBits((byte)0xa0);
    high_.addFlags((byte)18);
    // Reads one index value from each input file, advancing left and right.
    high_.sum = RangeVector.minInt(dummy_.readTotal(left), dummy2_.readTotal(right));
    ++count;
    record(high_, out, count);

  }
  /**
   * Version of merge() which can only form an OR
   */
  public boolean mergeOr()
    throws IOException, CorruptDataException
  {
    RangeVector dummyL_ = new RangeVector();
    RangeVector dummyR_ = new RangeVector();
    RangeVector dummyM_ = new RangeVector();
    int item_ = ++count;
    dummyM_.value = out.getFilePointer(); // in case the result is non-empty
    dummyL_.read(left);
    dummyR_.read(right);
    // Union: a value present in either operand is kept.
    dummyM_.or(dummyL_, dummyR_);	
    if (!isEmpty(dummyM_))
    {
      short currentValue_ = -1;
      if (isBranch(dummyM_) || isRaw(dummyM_) || isTerminal(dummyM_))  // not a branch
      {
        if (isBranch(dummyM_))
        {
          if (!isRaw(dummyM_)) // just rewrite : both records must be empty
          {
            rewriteAsCopy(dummyM_);
            skipBlock(dummyL_, left);
            skipBlock(dummyR_, right);
          }
          else
          {
            if (!isRaw(dummyL_))
                skipBlock(dummyL_, left);
            if (!isRaw(dummyR_))
                skipBlock(dummyR_, right);
          }
        }
      }
      else
      {
        // Children are visited in ascending value order. A value present on only one side is the
        // next child in that file, so no skipping is needed.
        while ((currentValue_ = dummyM_.nextItem(currentValue_)) != -1)
        {
          if (dummyL_.containsItem(currentValue_) && dummyR_.containsItem(currentValue_))
          {
            // The union of two non-empty children cannot be empty, so false here is treated as
            // corrupt data.
            if (!mergeOr()) // recursively process
            {
              Log.log(getClass().getName(),
                  "Impossible? booleanOR failed!", 1);
              throw new CorruptDataException();
            }
          }
          else if (dummyL_.containsItem(currentValue_))
            copyBlock(left, out);
            else
            copyBlock(right, out);
        }
      }
    }
    else
    {
      skipBlock(dummyL_, left);
      skipBlock(dummyR_, right);
    }    
	boolean result_ = !isEmpty(dummyM_);
	if (result_) // only save the index if something has been saved
    {
      dummyM_.value = out.getFilePointer() - dummyM_.value; // delta to size
      record(dummyM_, out, item_); // writes index header info
    }
    return result_;	
  }

  /**
   * Version of merge() without hi-res handling.
   */
  public boolean mergeAnd()
    throws IOException, CorruptDataException
  {
    RangeVector dummyLeft_ = new RangeVector();
    RangeVector dummyRight_ = new RangeVector();
    RangeVector merged_ = new RangeVector();
    int item_ = ++count;
    merged_.value = out.getFilePointer(); // in case the result is non-empty
    dummyLeft_.read(left);
    dummyRight_.read(right);
    merged_.and(dummyLeft_, dummyRight_);	
    if (!isEmpty(merged_))
    {
      short currentValue_ = -1;
      short nextValue_;
      // Unlike mergeWithDepth, only non-RAW, non-TERM results recurse. For the others, neither
      // input's payload is skipped.
      if (!isRaw(merged_) && !isTerminal(merged_))
      {

        while ((nextValue_ = merged_.nextItem(currentValue_)) != -1)
        {
          short leftNum_ = countTo(dummyLeft_, currentValue_, nextValue_);
          if (leftNum_ != 0)
            skipBranches(leftNum_, left);
          short rightNum_ = countTo(dummyRight_, currentValue_, nextValue_);
          if (rightNum_ != 0)
            skipBranches(rightNum_, right);
          currentValue_ = nextValue_;
          if (!mergeAnd()) // recursively process
            merged_.removeItem(currentValue_);
        }
        short leftNum_ = (short)(dummyLeft_.countRange(currentValue_, (short)255) - 1);
        if (leftNum_ != 0)
          skipBranches(leftNum_, left);
        short rightNum_ = (short)(dummyRight_.countRange(currentValue_, (short)255) - 1);
        if (rightNum_ != 0)
          skipBranches(rightNum_, right);
      }
   }
   else // merged_ is empty
   {
     skipBlock(dummyLeft_, left); // b/c merged empty, both input records empty
     skipBlock(dummyRight_, right);
   }
   boolean result_ = !isEmpty(merged_);  // result is indicator of nonempty
   if (result_) // only save the index if something has been saved
    {
      merged_.value = out.getFilePointer() - merged_.value; // delta to size
      record(merged_, out, item_); // writes index header info
    }
  return result_;
  }

  /**
   * merge with a MINUS (DIFF).
   */
  public boolean mergeDiff()
    throws IOException
  {
    boolean result_ = true;
    RangeVector dummyL_ = new RangeVector();
    RangeVector dummyR_ = new RangeVector();
    RangeVector dummyM_ = new RangeVector();
    RangeVector dummyI_ = new RangeVector();  // intersection of bitmaps
    int item_ = ++count;
    dummyM_.value = out.getFilePointer(); // in case the result is non-empty
    dummyL_.read(left);
    dummyR_.read(right);
    // dummyM_ drives the walk over every value. dummyI_ decides per value whether to recurse or
    // copy.
    dummyM_.or(dummyL_, dummyR_); // union of two bitmaps
    dummyI_.and(dummyL_, dummyR_); // intersection of two bitmaps
    if (!isEmpty(dummyM_))
    {
      short currentValue_ = -1;
      if (isBranch(dummyM_) || isRaw(dummyM_) || isTerminal(dummyM_))
      {
        // result_ turns false only in this header-only branch. Removals in the loop below leave it
        // true.
        if (isEmpty(dummyI_))
		  result_ = false;
          
        if (isBranch(dummyM_))
        {
		  result_ = false; // nothing left in result
          if (!isRaw(dummyM_)) // just rewrite : both records must be empty
          {
            rewriteAsCopy(dummyM_);
            skipBlock(dummyL_, left);
            skipBlock(dummyR_, right);
          }
          else
          {
            if (!isRaw(dummyL_))
                skipBlock(dummyL_, left);
            if (!isRaw(dummyR_))
                skipBlock(dummyR_, right);
          }
        }
      }
      else
      {
        while ((currentValue_ = dummyM_.nextItem(currentValue_)) != -1)
        {
          if (dummyI_.containsItem(currentValue_))
          {
            if (!mergeDiff()) // recursively process
              dummyM_.removeItem(currentValue_);
          }
            else if (dummyL_.containsItem(currentValue_))
              copyBlock(left, out);
              else
              copyBlock(right, out);
        }
      }
    }
    else
    {
      skipBlock(dummyL_, left);
      skipBlock(dummyR_, right);
    }
    result_ = result_ && !isEmpty(dummyM_);
    if (result_) // only save the index if something has been saved
    {
      dummyM_.value = out.getFilePointer() - dummyM_.value; // delta to size
      record(dummyM_, out, item_); // writes index header info
    }
    return result_;
  }

  /**
   * Merge with an exclusive OR.
   */
  public boolean mergeXor()
    throws IOException, CorruptDataException
  {
    RangeVector dummyL_ = new RangeVector();
    RangeVector dummyR_ = new RangeVector();
    RangeVector dummyX_ = new RangeVector();
    int item_ = ++count;
    dummyL_.read(left);
    dummyR_.read(right);
    // The result starts as the left header, so the walk covers left's values only.
    RangeVector dummyM_ = new RangeVector(dummyL_); // header copy of the left operand
    dummyM_.value = out.getFilePointer(); // in case the result is non-empty
    dummyX_.xor(dummyL_, dummyR_);	
    if (!isEmpty(dummyM_))
    {
      short currentValue_ = -1;
      short nextValue_;
      if (!isBranch(dummyM_) && !isRaw(dummyM_) && !isTerminal(dummyM_)) 
      {
        while ((nextValue_ = dummyM_.nextItem(currentValue_)) != -1)
        {
          short leftNum_ = countTo(dummyL_, currentValue_, nextValue_);
          if (leftNum_ != 0)
            skipBranches(leftNum_, left);
          short rightNum_ = countTo(dummyR_, currentValue_, nextValue_);
          if (rightNum_ != 0)
            skipBranches(rightNum_, right);
          currentValue_ = nextValue_;
          // Values in both operands recurse. Any other value keeps the left child unchanged.
          if (dummyL_.containsItem(currentValue_) && dummyR_.containsItem(currentValue_)) //INTERSECTION
          {
            if (!mergeXor()) // recursively process
              dummyM_.removeItem(currentValue_);
          }
          else // IN_ONE case - keep the region
            copyBlock(left, out);
        } // while
        // A limit of 256 clamps to 255 inclusive, skipping all of right's children after
        // currentValue_.
        short rightNum_ = countTo(dummyR_, currentValue_, (short)256);
        if (rightNum_ != 0)
          skipBranches(rightNum_, right);
        // Mode bit 8 is cleared when fewer than 256 references remain.
        if (((dummyL_.flags & 8) != 0) && 
             (dummyM_.getCount() < 256))
        {
          dummyM_.flags &= ~8;
        }
      } // no branches or terminal
      else  // branch, raw or terminal - take the combined header
      {
        int headerSize = dummyM_.getValue();
        // Header-only results take the XOR header, and start holds the left header's size.
        dummyM_ = new RangeVector(dummyX_);
        dummyM_.value = headerSize;
        if (isBranch(dummyM_))
        {
          if (!isRaw(dummyL_))
            skipBlock(dummyL_, left);
          if (!isRaw(dummyR_))
            skipBlock(dummyR_, right);
        }
      }
    } //IN-NEITHER case - update with the combined header
    else
    {
      dummyM_ = new RangeVector(dummyX_);
      skipBlock(dummyL_, left);
      skipBlock(dummyR_, right);
    }    
    // A result with mode bit 0x10 is not recorded, even if it is non-empty.
    boolean result_ = !isEmpty(dummyM_) && ((dummyM_.flags &
      0x10)==0); 
    if (result_) // only save the index if something has been saved
    {
      dummyM_.value = out.getFilePointer() - dummyM_.value; // delta to size
      record(dummyM_, out, item_); // writes index header info
    }
    else
      result_ = false;
    return result_;
  }

  /**
   * Streams left null by the shorter constructors are skipped. Only names matching the temp prefix
   * are deleted.
   */
  public void close() throws IOException
  {
    if (left != null)
      left.close();
    if (right != null)
      right.close();
    if (out != null)
      out.close();
    if (leftName != null)
    {
      File file_ = new File(leftName);
      if (file_.getPath().startsWith(Config.getTempHtmlDir() + "/tmp"))
        file_.delete();
    }
    if (rightName != null)
    {
      File file_ = new File(rightName);
      if (file_.getPath().startsWith(Config.getTempHtmlDir() + "/tmp"))
        file_.delete();
    }
  }
}



// Local Variables:
// mode: java
// end:
