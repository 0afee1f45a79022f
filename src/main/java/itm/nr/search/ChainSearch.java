package itm.nr.search;

import itm.nr.invert.BranchHeader;
import itm.nr.invert.BranchRecord;
import itm.nr.invert.SearchStep;
import itm.nr.util.Platform;
import itm.nr.util.Log;
import itm.nr.util.TempFiles;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Traverses two address trie files in parallel, each from a given
 * offset, and writes the combined branch records into an output file.
 *
 * There are several variants of the traversal (mergeDepth, mergeAnd,
 * mergeDiff, mergeSubtree).  Each reads one branch record from both
 * inputs, handles its subbranches, and returns false when no record
 * was written for it.
 *
 * Start and end offsets of every record written to the output are
 * kept, so that saveToTempFile can collect them into a temp file.
 *
 * The offset arrays hold MAX_ENTRIES records; writing more records
 * produces an ArrayIndexOutOfBoundsException.
 */

public class ChainSearch implements SearchStep
{
	/** Capacity of the offset arrays. */
	public static final int MAX_ENTRIES = 100000;

	/** Names of both input files.  close() deletes them if they are
	 * temp files. */
	private String firstPath, secondPath;
	private String tempPath;

	/** Random access file handles to access branch records */
	private RandomAccessFile firstFile, secondFile;

	/** Start and end offset of every record written */
	private long offsets[][] = new long[2][MAX_ENTRIES];
	/**
	 * Index of the last slot used in offsets. Each ++count reserves the next slot, so the two-file
	 * constructor starts it at -1 to make the first record go to slot 0.
	 */
	private int count;

	/** Output file the resulting records are written to. */
	public RandomAccessFile output;

	/** Prepare an instance with two address files to merge.  A null
	 * file name is replaced by a new temp file holding a single zero
	 * byte.
	 *
	 * @param first Name of the first input file.
	 *
	 * @param firstStart Where to start reading the first input file.
	 *
	 * @param second Name of the second input file.
	 *
	 * @param secondStart Where to start reading the second input file.
	 *
	 * @param output Name of the output file.
	 *
	 * @exception IOException A problem with data access. */
	public ChainSearch( String first, int firstStart,
											String second, int secondStart,
											String output ) throws IOException
	{	this.output = new RandomAccessFile( output, "rw" );
		try
		{

		// A null name is replaced by a temp file holding one zero byte, so both inputs always have
		// a readable file.
		if (first == null)
			firstPath = createTempFile();
		else
			firstPath = first;
		firstFile = new RandomAccessFile( firstPath, "r" );

		if (second == null)
			secondPath = createTempFile();
		else
			secondPath = second;
		secondFile = new RandomAccessFile( secondPath, "r" );
		}
		catch (IOException e)
		{	if (firstFile != null)
				firstFile.close();
			this.output.close();
			throw e;
		}

		// Seeking after both files are open means each traversal starts its first readHeader at
		// the given offset.
		firstFile.seek( firstStart );
		secondFile.seek( secondStart );

		// writeChar writes two bytes, so no record ever starts at output offset 0. saveToTempFile
		// relies on this to tell empty slots from real ones.
		this.output.writeChar( 32 );
		count = -1;
	}

	/** Opens a single input file at the given offset, with no second
	 * input file, and the output file.
	 */

	public ChainSearch( String gen1, int startPos, String outfile )
		 throws IOException
	{	firstPath = null;
		secondPath = null;
		firstFile = new RandomAccessFile( gen1, "r" );
		this.output = new RandomAccessFile( outfile, "rw" );
		this.firstFile.seek( startPos );
	}

	/** Creates an instance with no files opened.
	 */

	public ChainSearch()
	{	firstPath = null;
		secondPath = null;
	}

        /******************************************************************
         * Any utility methods go here. They distill some complications of
         * reading and writing trie data. Should not be used from
         * outside of the classes extended from this one.
         */

        /** Pick up one branch record's flags to decide if it is simple.
         *
         */

	protected boolean isSimple( BranchRecord entry )
	{	if ( (entry.getHeader() & 0x10) == 0 )
			return false;
		return true;
	}

        /** Extract one branch record's flags to decide if it is
         * final.
         *
         */

	protected boolean isFinal( BranchRecord entry )
	{	if ( (entry.flags & 0x20) == 0 )
			return false;
		return true;
	}

        /** Check the type byte to decide if the record is locked from
         * merge.
         *
         */

	protected boolean isLocked( BranchRecord entry )
	{	if ((entry.getType() & 0x40) == 0)
			return false;
		return true;
	}

        /** Checks if a record is not final and has no branches.
         *
         */

	protected boolean isNull( BranchRecord entry )
	{	boolean node = true;
		// A final record is never null. A non-final record is null only when it has no branches.
		if ( isFinal(entry) == false )
			node = entry.getCount()!=0;
		if ( node )
			return false;
		return true;
	}

	/** Skip over the body of a non-final record on given byte stream.
	 * Works only if the record header has just been read.
	 *
	 * @param entry Parsed record header.
	 *
	 * @param in Byte stream to use, positioned after the header.
	 *
	 * @exception IOException Reading error. Position is uncertain
	 * after this.
	 */

	protected void skipOperand( BranchRecord entry, RandomAccessFile in ) throws IOException
	{	if ( isFinal(entry) == false )
		{	in.skipBytes( entry.getLength() );	}
	}

        /** Just skip so many branches in a given branch stream.  Called
	 * on a position of a header of first (or current) branch record.
	 *
	 * Will be used to iterate over all the defined branches
	 * before and after the ones carrying data.
	 *
	 * @param number How many records to skip ahead
	 *
	 * @param in Stream to skip in.
	 *
	 * @exception IOException Something gone wrong.
	 *
	 * @exception MissingBranchException A non-final, unlocked record
	 * has no length to skip by.
	 */

	protected void skipBranches( int number, RandomAccessFile in )
		 throws IOException, MissingBranchException
	{	BranchRecord entry = new BranchRecord();

		for ( int i = 0; i < number; ++i )
		{
			entry.readHeader( in );
			// Final or locked records consist of the header alone, so there is nothing to skip
			// past it.
			if ( isFinal(entry) || isLocked(entry) )	// leaf
				continue;
			// Without type bit 0x10 the header gives no length to skip by, and the stream cannot
			// be advanced past this record.
			if ( (entry.getType() & 0x10) == 0 )
			{	Log.log( getClass().getName(), "skipBranches: missing compressed integer", 1 );
				throw new MissingBranchException();
			}
			in.skipBytes( entry.getLength() );
		}
	}

	/** Copies a branch header and its whole subtree from the source to
	 * the target file unchanged.  Start and end offsets in the target
	 * go into the offsets array.
	 *
	 * @param source File positioned on a record to be copied.
	 *
	 * @param target Any result file.
	 *
	 * @exception IOException Trouble reading/writing data.
	 */
	protected void copyRecord( RandomAccessFile source, RandomAccessFile target )
		 throws IOException
	{	BranchHeader entry = new BranchRecord();
		long original = source.getFilePointer();
		entry.readHeader( source );

		// assume the header gave full length of record
		long length = source.getFilePointer() - original;
		length += entry.getLength();
		// Rewinding makes the header bytes part of the copy as well.
		source.seek( original );		// return to header start

		byte buffer[] = new byte[(int)length];
		source.read( buffer );		// copy buffer

		// The slot is taken only after the read, and it is bracketed by the target pointer before
		// and after the write.
		++count;
		offsets[0][count] = target.getFilePointer();
		target.write( buffer );
		offsets[1][count] = target.getFilePointer();
	}

	/** Writes a branch record to the stream and stores its start and
	 * end offsets under the given entry of the offsets array.  The
	 * offset arrays may throw an ArrayIndexOutOfBoundsException.
	 *
	 * @param dir Branch record with data to be saved.
	 *
	 * @param archive Just something to write to.
	 *
	 * @param record Entry of the offsets array to use.
	 *
	 * @return value returned by the record when written.
	 *
	 * @exception IOException Data access problem.
	 */

	protected int readAndRecord( BranchRecord dir, RandomAccessFile archive, int record )
		 throws IOException
	{
		// The start and end offsets bracket whatever the record puts into archive at its current
		// position.
		offsets[0][record] = archive.getFilePointer();
		dir.prepareRead();
		int data = dir.readValue( archive );
		offsets[1][record] = archive.getFilePointer();
		return data;
	}

	/** Rewrite a branch into a final constant record, in place.  Its
	 * size becomes the sum of weights of its set branches, or stays
	 * as it is if the record was already final.
	 *
	 * @param dir Branch to rewrite.
	 */

	protected void rewriteAsConstant( BranchRecord dir )
	{	int		type = dir.getType();
		int		total = 0;

		// Each of the 32 bitmap bytes holds 8 branch bits, giving 256 branches. Bit 3 of bitmap[2]
		// adds weights[19].
		if ( (type & 0x20) == 0 )
		{	for ( int i = 0; i < 32; ++i )
					for ( int mask = 0; mask < 8; ++mask )
					{	if ( dir.bitmap[i] == 0 ) continue;
						if ( (dir.bitmap[i] >>> mask & 1) != 0 )
							total += dir.weights[8*i+mask];
					}
		}
		else
			total = dir.size;
		// Bit 0x10 of extFlags is taken before the flags are rewritten and is ORed back
		// afterwards.
		int	wasWritten = dir.extFlags & 0x10;

		// The bitmap must be cleared only after the loop above, which reads it.
		dir.resetBitmap();
		dir.setType( (byte)(type | 0xa0) );
		dir.flags &= ~0x10;
		dir.flags &= ~0x40;
		dir.extFlags |= 0x2 | wasWritten;
		dir.size = total;
	}

        /** Tell how many subbranches of this operand lie strictly
	 * between two branch codes.  A lower limit of -1 counts from
	 * the start; an upper limit above 255 is cut to 255.  Final or
	 * locked records give zero.
	 *
	 * @param dir One operand
	 * @param lower Start (exclusive)
	 * @param higher End (exclusive)
	 * @return Number of branches between lower and upper limit.
	 */

	protected short mergedSize( BranchRecord dir, short lower, short higher )
	{	int bank = 0;

		if ((dir.flags & 0x20) != 0 || (dir.flags & 0x40) != 0)
			return 0;
		// Endpoints are excluded. With bits 3, 5 and 9 set, the range 3..9 counts three bits,
		// minus two set endpoints, which gives 1.
		if (lower != -1)
		{	if (dir.isSet( lower ) != false)
				bank--;
		}
		else
			lower = 0;
		// Bit 255 is not subtracted here, so an upper limit above 255 counts through the last
		// branch.
		if (higher > 255)
			higher = 255;
		else if (dir.isSet( higher ) != false)
			bank--;
		return (short)(dir.countRange( lower, higher ) + bank);
	}

// -----------------------------------------------------------------------
//																			SearchStep Interface
// -----------------------------------------------------------------------

	/**
	 * Copies every recorded output range into a new temp file and
	 * returns its name.
	 */
	public String saveToTempFile() throws IOException
	{	RandomAccessFile temp = null;
		String name = TempFiles.newName();

		try
		{	temp = new RandomAccessFile( name, "rw" );

			// Slots are walked in index order, not in output order. A parent takes its slot before
			// its children but is written after them, so the temp file lists parents ahead of
			// children.
			for ( int i = 0; i <= count; ++i )
			{	if (offsets[0][i] <= 0)
					continue;
				output.seek( offsets[0][i] );
				// The range length is end minus start. For example, 120 to 168 copies 48 bytes.
				byte[] buffer = new byte[(int)(offsets[1][i] - offsets[0][i])];
				output.read( buffer );
				temp.write( buffer );
			}
		}
		finally
		{	if (temp != null)
				temp.close();
		}
		return name;
	}

   /** Creates a temp file holding a single zero byte and returns its
    * name.
    */
	public String createTempFile() throws IOException
	{	RandomAccessFile create = null;
		String name = TempFiles.newName();

		try
		{	create = new RandomAccessFile( name, "rw" );
			// writeBytes keeps only the low byte of each char, so the file is exactly one byte
			// long.
			create.writeBytes( "\0" );
		}
		finally
		{	if (create != null)
				create.close();
		}
		return name;
	}

	/** Copies the root record header of the first file into the
	 * output, followed by its body if the record has one.
	 */

	public void copyHeader() throws IOException
	{	BranchHeader result = new BranchRecord();
		result.readHeader( firstFile );
		// The header goes to the output before the body bytes that follow it in the input.
		result.readValue( output );	// rewrite header bytes into output
		if ((result.flags & 0x10) != 0)		// is compressed pointer
		{	byte bufferl[] = new byte[result.getLength()];
			firstFile.read( bufferl );
			output.write( bufferl );
		}
	}

	/** Merge a full level of address entries, as well as all levels
	 * below. State is saved in the objects.  No error recovery is
	 * attempted.
	 *
	 * @param level Current depth; at level 4 the branch pairs are
	 * written directly.
	 */

	public boolean mergeDepth( int level )
		 throws IOException, MissingBranchException
	{	BranchRecord one = new BranchRecord();
		BranchRecord other = new BranchRecord();
		BranchRecord result = new BranchRecord();
		// The slot is reserved before recursion, so child slots follow it. The record itself is
		// written only after its children.
		int entryNum = ++count;
		result.position = output.getFilePointer();
		one.readHeader( firstFile );
		other.readHeader( secondFile );
		result.mergeWith( one, other );

		if ( isNull(result) == false )
		{	if ( isSimple(result) || isFinal(result) || isLocked(result) )	// leaf
			{
				if ( isSimple(result) )
				{	if ( isFinal(result) == false )	// non-final: turn into a constant
					{	rewriteAsConstant( result );
						skipOperand( one, firstFile );
						skipOperand( other, secondFile );
					}
					else
					{	if ( isFinal(one) == false )
							skipOperand( one, firstFile );
						if ( isFinal(other) == false )
							skipOperand( other, secondFile );
					}
				}
			}
			else	// branch
			{
				short prev = -1;
				short code;

				// process bulk branches, skipping non-existing ones
				while ( (code = result.nextSet( prev )) != -1 )
				{
					// Both inputs must be advanced past their own branches that lie before code,
					// because they may hold branches the result lacks.
					short one_skip = mergedSize( one, prev, code );
					if ( one_skip != 0 )
						skipBranches( one_skip, firstFile );
					one_skip = mergedSize( other, prev, code );
					if ( one_skip != 0 )
						skipBranches( one_skip, secondFile );

					prev = code;
					if ( level == 4 )	// deepest level
					{
						// At the deepest level the sizes are read straight from both inputs
						// instead of recursing.
						writeBranchPair( one, other, true );
					}
					else
					{	if ( mergeDepth( level + 1 ) == false )
							result.clearBit(prev);
					}
				}
				// trailing branches
				short dull = (short) (one.countRange(prev, (short) 255) - 1);
				if ( dull != 0 )
					skipBranches( dull, firstFile );
				dull = (short) (other.countRange(prev, (short) 255) - 1);
				if ( dull != 0 )
					skipBranches( dull, secondFile );
			}
		}
		else
		{	skipOperand( one, firstFile );
			skipOperand( other, secondFile );
		}

		boolean changed = ( isNull(result) == false );
		if (changed)
		{	result.position = output.getFilePointer() - result.position;
			readAndRecord( result, output, entryNum );
		}
		return changed;
	}

	private void writeBranchPair( BranchRecord one, BranchRecord two, boolean forward )
		 throws IOException
	{	BranchRecord result = new BranchRecord();
		result.setType( (byte)0xa0 );
		result.setMarker( (byte)0x12 );

		result.size = BranchRecord.combine( one.readSize( firstFile ), two.readSize( secondFile ) );
		readAndRecord( result, output, ++count );
	}

        /** Reads one branch record from each input and writes their
	 * combination.  Branches set in both inputs are merged
	 * recursively, branches set in only one input are copied.
	 * State is saved in the objects.  No error recovery is attempted.
	 *
	 * @return False if the combined record is empty.
	 * @exception IOException IO failed while reading or writing.
	 * @exception MissingBranchException A branch set in both inputs
	 * gave no record.
	 */

	public boolean mergeAnd() throws IOException, MissingBranchException
	{	BranchRecord one = new BranchRecord();
		BranchRecord other = new BranchRecord();
		BranchRecord result = new BranchRecord();
		int entryNum = ++count;
		result.position = output.getFilePointer();
		one.readHeader( firstFile );
		other.readHeader( secondFile );
		result.andWith( one, other );

		if ( isNull(result) == false )
		{	if ( isSimple(result) || isFinal(result) || isLocked(result) )	// leaf
			{
				if ( isSimple(result) )
				{	rewriteAsConstant( result );
					if ( isFinal(result) == false )
					{
						skipOperand( one, firstFile );
						skipOperand( other, secondFile );
					}
					else
					{	if ( isFinal(one) == false )
							skipOperand( one, firstFile );
						if ( isFinal(other) == false )
							skipOperand( other, secondFile );
					}
				}
			}
			else	// branch
			{
				short prev = -1;
				short code;

				// process bulk branches, skipping non-existing ones
				while ( (code = result.nextSet( prev )) != -1 )
				{	prev = code;
					if ( one.isSet(prev) && other.isSet(prev) )	// continue path
					{
						// The recursion reads one record from each input, so both inputs must hold
						// a record for a branch set in both.
						if ( mergeAnd() == false )	// no record to follow: corrupt address!
						{
							Log.log( getClass().getName(), "Impossible? booleanOR failed!", 1 );
							throw new MissingBranchException();
						}
					}
					else
					{
						// A branch set in one input only is copied whole from that input. The
						// other input is not advanced.
						if ( one.isSet(prev) )
							copyRecord( firstFile, output );
						else
							copyRecord( secondFile, output );
					}
				}
			}
		}
		else
		{	skipOperand( one, firstFile );
			skipOperand( other, secondFile );
		}

		boolean changed = ( isNull(result) == false );
		if (changed)
		{	result.position = output.getFilePointer() - result.position;
			readAndRecord( result, output, entryNum );
		}
		return changed;
	}

	/**
	 * Reads one branch record from each input and writes their
	 * combination.  Branches not set in the filter record are merged
	 * recursively and cleared if nothing was written for them;
	 * the other branches are copied from the input that has them.
	 *
	 * @return False if no record was written.
	 */

	public boolean mergeDiff() throws IOException
	{	boolean changed = true;
		BranchRecord one = new BranchRecord();
		BranchRecord other = new BranchRecord();
		BranchRecord result = new BranchRecord();
		BranchRecord filter = new BranchRecord();
		int entryNum = ++count;
		result.position = output.getFilePointer();
		one.readHeader( firstFile );
		other.readHeader( secondFile );
		result.andWith( one, other );
		filter.orWith( one, other );

		if ( isNull(result) == false )
		{	if ( isSimple(result) || isFinal(result) || isLocked(result) )	// leaf
			{
				// A leaf whose filter is null writes nothing, and its reserved slot stays at
				// offset 0.
				if ( isNull(filter) )
					changed = false;
				if ( isSimple(result) )
				{	changed = false;
					if ( isFinal(result) == false )	// non-final: turn into a constant
					{	rewriteAsConstant( result );
						skipOperand( one, firstFile );
						skipOperand( other, secondFile );
					}
					else
					{	if ( isFinal(one) == false )
							skipOperand( one, firstFile );
						if ( isFinal(other) == false )
							skipOperand( other, secondFile );
					}
				}
			}
			else	// branch
			{
				short prev = -1;
				short code;

				// process bulk branches, skipping non-existing ones
				while ( (code = result.nextSet( prev )) != -1 )
				{	prev = code;
					// Only branches missing from filter are followed. The others are copied from
					// the input that has them.
					if ( filter.isSet(prev) == false )	// continue path
					{
						if ( mergeDiff() == false )	// invalid, unreachable branch
							result.clearBit( prev );
					}
					else
					{
						if ( one.isSet(prev) )
							copyRecord( firstFile, output );
						else
							copyRecord( secondFile, output );
					}
				}
			}
		}
		else
		{	skipOperand( one, firstFile );
			skipOperand( other, secondFile );
			changed = false;
		}

		if (changed)
		{	result.position = output.getFilePointer() - result.position;
			readAndRecord( result, output, entryNum );
		}
		return changed;
	}

   /** Only implemented to follow all addresses down.  Shares same
    * structure with mergeDepth.
    */
   public boolean mergeSubtree() throws IOException, MissingBranchException
   {	BranchRecord one = new BranchRecord();
		BranchRecord other = new BranchRecord();
		BranchRecord combined = new BranchRecord();
		int entryNum = ++count;
      one.readHeader( firstFile );
		other.readHeader( secondFile );
      BranchRecord result = new BranchRecord( one );
		// The position must be set after the copy from one, because the copy replaces result.
		result.position = output.getFilePointer();
		combined.combineWith( one, other );
		if ( isNull(result) == false )
      {
			if ( isSimple(result) || isFinal(result) || isLocked(result) )	// leaf
			{
            int size = result.getLength();
            result = new BranchRecord( combined );
            result.position = size;
            if ( isSimple(result) )
            {  if ( isFinal(one) == false )
                  skipOperand( one, firstFile );
               if ( isFinal(other) == false )
                  skipOperand( other, secondFile );
            }
			}
			else		// branch
         {
				short		prev = -1, code;

				// process bulk branches, skipping non-existing ones
            while ( (code = result.nextSet(prev)) != -1 )
            {	short one_skip = mergedSize(one, prev, code);
               if ( one_skip != 0 )
                  skipBranches( one_skip, firstFile );
               one_skip = mergedSize(other, prev, code);
               if ( one_skip != 0 )
                  skipBranches( one_skip, secondFile );

               prev = code;
            	if ( one.isSet(prev) && other.isSet(prev) )	// both to be followed: recursive call
               {
                  if ( mergeSubtree() == false ) // unreachable branch
                     result.clearBit( prev );
               }
               else
                  copyRecord( firstFile, output );
            }
            // trailing branches
            short dull = mergedSize( other, prev, (short)256 );
            if ( dull != 0 )
               skipBranches( dull, secondFile );
            // drop flag 8 unless all 256 branches are still set
            if ((one.extFlags & 8) != 0 && (result.getCount() < 256))
               result.extFlags &= ~8;
         }
      }
      else
      {	result = new BranchRecord( combined );
         skipOperand( one, firstFile );
         skipOperand( other, secondFile );
      }

      // A record with extFlags bit 0x10 set is not written and counts as unchanged.
      boolean changed = (isNull(result) == false) && ((result.extFlags & 0x10) == 0);
		if (changed)
		{	result.position = output.getFilePointer() - result.position;
			readAndRecord( result, output, entryNum );
      }
      else
         changed = false;
      return changed;
	}

	/** Closes all files and deletes input files that are temp files.
	 */

	public void close() throws IOException
	{
		if ( firstFile != null )
			firstFile.close();
		if ( secondFile != null )
			secondFile.close();
		if ( output != null )
			output.close();

		// erase temp file
		if ( firstPath != null )
		{	File file = new File( firstPath );
			// A file is deleted only when its name starts with the temp directory plus "/tmp".
			// Other input files are left in place.
			if (file.getPath().startsWith(Platform.tempDir() + "/tmp"))
				file.delete();
		}
		// erase temp file
		if ( secondPath != null )
		{	File file = new File( secondPath );
			if (file.getPath().startsWith(Platform.tempDir() + "/tmp"))
				file.delete();
		}
	}

}
