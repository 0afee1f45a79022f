/*
 * Walks a character tree stored in a .ct file, rebuilding each stored label and collecting values
 * read at its leaves. The constructor opens the .ct and .acc files, then readHeader checks the
 * prefix byte, finds where node data begins and sets flags from the header's numbered fields.
 * dumpTree seeks to an offset at or past that start and calls readNode, which recurses depth-first
 * and shares labelBuf, labelStart, labelEnd, currentLabel and pendingNull across depths. When
 * header field 13 is present, each leaf's two compressed integers are stored with its label in
 * entries, which getEntries returns.
 */
package itm.nr.ctree;

import itm.nr.util.$104;
import itm.nr.util.$214;
import itm.nr.util.$314;
import itm.nr.util.Log;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class CharTree2 implements $141
{
    private FileInputStream inputStream;
    public boolean preloaded;
    protected String ctFileName; // primary Ctree file name
    protected String accFileName; // accelerator file name
    protected String source;
    protected RandomAccessFile ctFile,
    accFile, spareFile;
    protected int headerValue, // optional value from header
    addressSize, accLength, dataStart;
    protected boolean hasField7, hasField8, hasField9, hasField11, hasField12, hasField13, hasField14, hasField15;
    /**
     * Holds the choice bytes of every type 0 node on the current path; readNode pushes bytes on
     * entry and pops them on exit, so its use is bounded by 4094.
     */
    protected byte[] spareBuf, spareBytes;
    protected int spareCount;
    /**
     * Five bytes is the longest form readCompressedInt reads, a first byte of 0x08 followed by
     * four more.
     */
    protected byte[] compBuf;
    protected Vector entries;
    protected int labelLen;

    public short flagMode;
    private byte[] labelBuf;
    private $145 spareRef;
    private String dumpPrefix, currentLabel;
    /**
     * Indexed by depth: labelStart and labelEnd give the span of each type 0 node's choices in
     * labelBuf, and pendingNull holds the value of the last type 3 node until the next leaf uses
     * it.
     */
    private int pendingNull, labelStart[], labelEnd[];
    private $150 entry;
    private $214 cursor;

    protected void finalize()
    {
	
	if (ctFile != null)
        {
	    try
            {
		ctFile.close();
	    }
            catch (IOException e) {}
	}
	if (accFile != null)
        {
	    try
            {
		accFile.close();
	    }
            catch (IOException e) {}
	}
    }

    public CharTree2(String path, String source) throws IOException
    {
	compBuf = new byte[5];
	labelStart = new int[512];
	labelEnd = new int[512];
	labelBuf = new byte[4096];
        entries = new Vector();

	ctFileName = path + ".ct";
	accFileName = path + ".acc";
	this.source = source;
	addressSize = 0;

	// An empty source means the tree is read from path.ct and path.acc; any other source only
	// marks the tree preloaded and opens nothing.
	if (this.source.length() == 0)
        { // i.e., if source is a file
	    preloaded = false;
	    boolean opened = false;
	    try
            {
	    // The order matters: the length and header reads need ctFile and accFile open, and
	    // readHeader sets dataStart, which dumpTree relies on.
	    openFiles(); // ctFile and accFile
	    readAccLength(); // accLength
	    readAddressSize(); // addressSize, the number of octets used
			      // to address the span of the CT file.
	    readHeader();
	    opened = true;
	    }
	    finally
            {
		// A failed open or header read closes whichever files were opened.
		if (!opened)
                {
		    // Closes ctFile and accFile if they are open and ignores errors from close, so the
		    // original exception still propagates.
		    finalize();
		}
	    }
	}
        else
        {
	    preloaded = true;
	}
	cursor = new $214();
    }

    public void openFiles() throws IOException
    {
	try
        {
	    ctFile = new RandomAccessFile(ctFileName, "r");
	}
	catch (IOException e)
        {
	    throw new IOException("openFilesSearchMode(): Unable to open primary input " + ctFileName);
	}
	try
        {
	    accFile = new RandomAccessFile(accFileName, "r");
	}
	catch (IOException e)
        {
	    throw new IOException("openFilesSearchMode(): Unable to open accelerator input " + accFileName);
	}
    }

    public void close() throws IOException
    {
	try
        {
	    if (ctFile != null)
            {
		ctFile.close();
	    }
	    if (accFile != null)
            {
		accFile.close();
	    }
	}
	catch (IOException e)
        {
	    throw new IOException("CT: closeCtree");
	}
    }

    public void readAccLength() throws IOException
    {
	accLength = (int) accFile.length();
    }

    public void readAddressSize() throws IOException
    {
	try
        {
	    int length;
	    length = (int) ctFile.length();
	    // Picks the smallest byte count that can hold the file length, so a 70,000-byte file gets
	    // 3 and a 500-byte file gets 2.
	    if (length > 0xffffff)
            {
		addressSize = 4;
	    }
            else if (length > 0xffff)
            {
		addressSize = 3;
	    }
            else
            {
		addressSize = 2;
	    }
	    ctFile.seek((long) 0);
	}
	catch (IOException e)
        {
	    throw new IOException("CT: getAddressSize");
	}
    }

    public void readHeader() throws IOException
    {
	int value, headerLength;
	int i;
	byte header[] = new byte[2048];

	ctFile.seek((long) 0);
	value = ((short) ctFile.readByte()) & 0xff;
	// if high 2 bits of first byte are not set to 3, there's a problem
	if ((value >>> 6) != 3) // same as (value >> 6)
        {
	    throw new IOException("Missing header in character tree!.");
	}
	// otherwise, length of header is given by next 4 bytes.
	headerLength = ((ctFile.readByte() & 0xff) << 24) + ((ctFile.readByte() & 0xff) << 16);
	headerLength += ((ctFile.readByte() & 0xff) << 8) + (ctFile.readByte() & 0xff);

	if (ctFile.read(header, 0, headerLength) != headerLength)
        {
	    throw new IOException("Input error reading header.");
	}
	dataStart = headerLength + 5; // 5 = 1 + 4, i.e. length of prefix byte + length bytes

	hasField11 = false; // Set default state
	hasField9 = false;
	hasField8 = false;
	hasField7 = false;
	hasField15 = false;
	hasField14 = false;
	hasField13 = false;
	hasField12 = false;
 	flagMode = 1;

	// Parse the header fields
	String headerS = new String(header, 0, 0, headerLength);

	while ((i = headerS.indexOf('<')) != -1)
        {
	    // Each field is written as "<n/...>", and the number between '<' and the first '/' selects
	    // the flag. With "<16/=42>", headerValue becomes 42 and the text after '>' is parsed next.
	    value = Integer.parseInt(headerS.substring(i + 1, headerS.indexOf('/')));
	    if (value < 1 || value > 16)
            {
		throw new IOException("Unrecognizable field in header.");
	    }
	    switch (value)
            {
	    case 7:
		hasField7 = true;
		break;
	    case 8:
		hasField8 = true;
		break;
	    case 9:
		hasField9 = true;
		break;
	    case 10:
		// Field 10 switches leaves to flag mode 0, where their two values are read and discarded.
		flagMode = 0;
		break;
	    case 11:
		hasField11 = true;
		break;
	    case 12:
		hasField12 = true;
		break;
	    case 13:
		hasField13 = true;
		break;
	    case 14:
		hasField14 = true;
		break;
	    case 15:
		hasField15 = true;
		break;
	    case 16:
		if ((i = headerS.indexOf('=')) != -1)
                {
		    headerS = headerS.substring(i + 1);
		    headerValue = Integer.parseInt(headerS.substring(0, headerS.indexOf(">")));
		}
		break;
	    }
	    if ((i = headerS.indexOf('>')) != -1)
            {
		headerS = headerS.substring(i + 1);
	    }
	}
    }

    public int readCompressedInt(byte[] octet)
    {
	short mask, high = 0x0080;
	int n = 0;

	try
        {
	    octet[0] = ctFile.readByte();
	    // The run of zero bits at the top of the first byte counts the bytes that follow. For
	    // example, 0x20 has two leading zero bits, so two more bytes are read and n is 3. If a
	    // read fails, n is the count reached so far.
	    for (mask = high, n = 1; (((short)octet[0] & 0xff) & mask) == 0; mask >>= 1, n++)
	    {
		octet[n] = ctFile.readByte();
	    }
	}
	catch (IOException e)
        {
	    Log.log(getClass().getName(),"readCompressedInt(): IOException raised!\n",1);
	}
	return n;
    }

    private void readCompressedIntFully(byte[] octet) throws IOException
    {
	int n = readCompressedInt(octet);
	// For a byte value, numberOfLeadingZeros gives 24 plus its zero bits, so subtracting 23 gives
	// the expected length: 0x20 gives 26 - 23 = 3. A shorter n means the read stopped early.
	if (n == 0 || n != Integer.numberOfLeadingZeros(octet[0] & 0xff) - 23)
        {
	    throw new IOException("CT: readCompressedInt");
	}
    }

    public int decodeCompressedInt(byte[] octet, byte[] array, $214 cursor)
    {
	short mask, high = 0x0080;
	int n = 0;

	// Uses the same layout as readCompressedInt, but takes bytes from array and leaves
	// cursor.$1090 just past the last byte it consumed.
	octet[0] = array[cursor.$1090++]; // Remaining treatment of possible exception to be done
	// What do we do if the following fails to terminate?
	for (mask = high, n = 1; (((short) octet[0] & 0xff) & mask) == 0; mask >>= 1, n++)
        {
	    octet[n] = array[cursor.$1090++]; // Remaining treatment of possible exception to be done
	}
	return n;
    }

    public void dumpTree(int offset, String prefix) throws IOException, $257
    {
	labelLen = 0;
	for (int i = 0; i < 512; i++)
        {
	    labelEnd[i] = labelStart[i] = -1;
	}
	// Offsets before dataStart would fall inside the header, so they are moved to the first node.
	if (offset < dataStart)
        {
	    offset = dataStart; // sanity check -- no data before dataStart
	}
	ctFile.seek((long)offset);
	currentLabel = "";
	dumpPrefix = prefix;

	// After the traversal, one more byte is read only to log whether the file was fully consumed.
	// entries is not cleared here, so results from successive calls accumulate.
	readNode(0);

	// The above traversal may stop before the entire tree is scanned, so
	// we need to check here if we reached the end of the file
	try
        {
	    short test = (short)(ctFile.readByte());
	}
        catch (EOFException e)
        {
	    Log.log(getClass().getName(),"dumpTree(): EOFException raised.\n",2);
	    return;
	}
	Log.log(getClass().getName(),"dumpTree(): prefix=" + dumpPrefix + "; EOF not reached.\n",2);
    }

    public int readNode(int index) throws $257, IOException
    {
	int newIndex = index;
	short mask = 0x00ff, ctrlByte, i, repeatCount, type;
	char ch;

	try
        {
	    ctrlByte = (short)(ctFile.readByte());
	}
        catch (EOFException e)
        {
	    return 0; // mark end of file
	}
	ch = (char)(ctrlByte & mask);
	// The low six bits of the control byte hold a count, and 63 means the real count (0 to 255) is
	// in the next byte. The top two bits give the node type, so 0x45 is type 1 with count 5.
	if ((repeatCount = (short)(ctrlByte & 0x003f)) == 63)
        {
	    repeatCount = (short)(ctFile.readByte() & 0xff); // Remaining treatment of possible exception to be done
	}
	type = (short)((ctrlByte & mask) >> 6);
	if (type == 0)
        { // Internal node, type[0]
	    if (labelLen + repeatCount > 4094)
            {
		throw new $257();
	    }
	    // Stores this node's choice bytes on the labelBuf stack so the loop below can visit each
	    // child and then pop them with labelLen -= repeatCount.
	    labelStart[index] = labelLen;
	    labelEnd[index] = labelLen + repeatCount - 1;
	    int start = labelStart[index], end = labelEnd[index];

	    for (i = 0; i < repeatCount; i++)
            {
		labelBuf[labelLen++] = ctFile.readByte(); // Remaining treatment of possible exception to be done
	    }
	    for (i = (short)start; i <= end; i++)
            {
		newIndex = index;
		// A zero choice adds no character, so its child is read at the same depth. Any other
		// choice is appended to currentLabel and its child is read one level deeper.
		if (labelBuf[i] != 0)
                {
		    currentLabel = currentLabel + (char)(labelBuf[i] & 0xff);
		    newIndex = index + 1;
		}
		if (readNode(newIndex) == 0 && labelBuf[i] != 0)
                {
		    return 0;
		}
		// Cuts currentLabel back to this node's depth so each sibling starts from the same prefix.
		currentLabel = currentLabel.substring(0, index);
	    }
	    labelLen -= repeatCount;
	    if (index > 0)
            {
		currentLabel = currentLabel.substring(0, index - 1);
	    }
	    return index;
	}
	else if (type == 1)
        { // Internal node, type[1]
	    // Type 1 appends a single chain of repeatCount characters and has exactly one child,
	    // placed that many levels deeper.
	    for (i = 0; i < repeatCount; i++)
            {
		currentLabel = currentLabel + (char)(ctFile.readByte() & 0xff);
		newIndex++;
	    }
	    if (readNode(newIndex) == 0)
            {
		return 0;
	    }
	    if (index > 0)
            {

		currentLabel = currentLabel.substring(0, index - 1);
	    }
	    return index;
	}
	else if (type == 2)
        { // Leaf node
	    // A preceding type 3 node marks the end of an earlier label, shown as a '\0' character
	    // before this leaf's own characters.
	    if (pendingNull != 0)
            {
		currentLabel = currentLabel + '\0';
	    }
	    for (i = 0; i < repeatCount; i++)
            {
		currentLabel = currentLabel + (char)(ctFile.readByte() & 0xff);
		newIndex++;
	    }

	    entry = new $150();
	    entry.$758 = dumpPrefix + currentLabel;
	    
	    if (pendingNull != 0)
            {
		pendingNull = 0;
	    }

	    if (flagMode == 0)
            {
		// skipped in flag mode 0
		$104.$280(ctFile);
		$104.$280(ctFile);
	    }
            else
            {
		// Only this branch stores the entry: $759 and $760 receive the two decoded integers. The
		// field 8 branch reads and discards one integer, which keeps the file position on the next
		// node.
		if (hasField13)
                {
		    readCompressedIntFully(compBuf);
		    int startInt = $314.$1155(compBuf);
		    entry.$759 = startInt;

		    readCompressedIntFully(compBuf);
		    int lengthInt = $314.$1155(compBuf);
		    entry.$760 = lengthInt;
                    entries.addElement(entry);
		}
		else if (hasField8)
                {
		    readCompressedInt(compBuf);
		    int len1 = $314.$1155(compBuf);
		}
	    }
	    return index;
	}
	else if (type == 3)
        { // NULL for end of previous label
	    // The decoded value is kept in pendingNull, and the next node is then read at the same
	    // depth.
	    readCompressedIntFully(compBuf);
	    pendingNull = $314.$1155(compBuf);
	    if (readNode(newIndex) == 0)
            {
		return 0;
	    }
	}
	return index;
    }

    /**
     * Returns the same Vector that readNode appends to, not a copy.
     */
    public Vector getEntries()
    {
	return entries;
    }
}
