package itm.nr.ctree;

import itm.nr.util.Utils;
import itm.nr.util.Counter;
import itm.nr.util.CompressInt;
import itm.nr.util.Log;

import java.io.IOException;
import java.util.Vector;

/**
 * Base class of the access trees. loadTree() reads the header and the main
 * tree into a byte array limited by accLength. search() looks a name up; with flagMode
 * set to 0 it stores two values in valueA and valueB of the Query, with flagMode set
 * to 1 it stores start and end. wildcardSearch() fills entries with TreeEntry objects and
 * returns it.
 */

public abstract class AbstractAccessTree extends CharTree {

  /**
   * Set by walk when focus is found among a branch node's characters, and cleared for each name
   * character. search and wildcardSearch read it after the walk.
   */
  protected boolean wildcardHit;
  protected Counter cursor = new Counter(0);
  protected int headerSize;
  protected int[] firstCharOffsets;
  protected boolean fromIndex;
  protected TreeEntry result;
  protected int altBlockSize;
  /**
   * Field initializers run after the CharTree constructor, so ctFile is already set when its length is
   * taken here.
   */
  protected long treeFileLength = ctFile.length();

  /**
   * This field is static, so the value from the latest tail-3 prefix is shared by every tree
   * instance.
   */
  static protected int lastValue;
  protected int detailLength;

  public AbstractAccessTree(String treePath) throws IOException {
    super(treePath, "");
  }

  /**
   * Header and main tree together must fit in accLength bytes. The main tree is read whole here, while
   * tree-file blocks are read during each search.
   */
  public void loadTree() throws IOException {
    // Load tree
    accelBuf = new byte[accLength];

    int bytesToRead = 0;
    try {
      readAccHeader();
      accFile.seek(headerSize); // after accelerator
      bytesToRead = accLength - headerSize;
      accelRead = accFile.read(accelBuf, 0, bytesToRead);
    } catch (IOException e) {throw new IOException("IOException raised reading accelerator file."); }
    // End of file throws, but a short read only logs. The tree is then used with the accelRead bytes
    // actually read, and that count bounds every main-tree walk.
    if (accelRead == -1) {
      Log.log(getClass().getName(), "ERROR end of file encountered while loading access file.", 1);
      throw new IOException("End of file encountered while loading access file."); // end of file encountered
    } else if (accelRead != bytesToRead) {
      Log.log(getClass().getName(), "\r\nWARNING... unable to read access tree completely"
                              + "\r\n\t\tTree size = " + bytesToRead
                              + "; total bytes read = " + accelRead + "\n", 1);
    }

    // Create gbuffer for search
    if (headerValue >= altBlockSize) {
      // Sized from the larger of the two block sizes plus 4 bytes, because wildcardSearch reads
      // blocks of either kind into this one buffer.
      spareBytes = new byte[headerValue+4];
    } else {
      spareBytes = new byte[altBlockSize+4];
    }

  }

  /**
   * Header layout: a 2-byte header size, two 3-byte lengths, then entries of one character byte
   * followed by a addressSize-byte offset. For example, headerSize 28 with addressSize at 3 gives (28 - 8) / 4 =
   * 5 entries.
   */
  private void readAccHeader() throws IOException {
    accFile.seek(0);
    headerSize = accFile.readUnsignedShort();
    byte[] lengthBuf = new byte[3];
    accFile.readFully(lengthBuf);
    // Three bytes, big-endian; for example 01 00 00 gives 65536.
    headerValue = ((lengthBuf[0] & 0xff) << 16) | ((lengthBuf[1] & 0xff) << 8) | (lengthBuf[2] & 0xff);
    accFile.readFully(lengthBuf);
    altBlockSize = ((lengthBuf[0] & 0xff) << 16) | ((lengthBuf[1] & 0xff) << 8) | (lengthBuf[2] & 0xff);
    int firstCharsCount = (headerSize - 8) / (1 + addressSize);
    firstCharOffsets = new int[256];
    // -1 marks a first character that has no block in the index.
    for (int i=0; i<256; i++) firstCharOffsets[i] = -1;
    for (int i=1; i<=firstCharsCount; i++) {
      short firstChar = (short)(accFile.readByte() & 0xff);
      int offset = 0;
      for (int o=0; o<addressSize; o++) {
        // The offset is addressSize bytes, big-endian; with addressSize at 3, bytes 00 12 34 give 4660.
        offset = (offset << 8) + (accFile.readByte() & 0xff);
      }
      firstCharOffsets[firstChar] = offset;
    }
  }

  /**
   * Search for a name.
   *
   * Sets found of the query to whether the name was found. If found, consumed
   * gets the address reached; with flagMode set to 0 the two values are stored
   * in valueA and valueB, with flagMode set to 1 in start and end.
   */
  public void search(Query query)
    throws IOException {

    int fileBlockLength=0,            // size of current block we're actually going to read
        fileBlockAddress=0,           // address of current block
        currentAddress=0,             // current address in search
        similarLength=0;              // characters still to match in the current node
    boolean found=true,
            gblockSearchInitialized=false, // indicates if a block has been read from the tree file
            wildcardSeen=false;       // a wildcard tail has been reached
    short currentTail=0,              // tail type of the current node
          gbufferCursor=0,            // position in the name
          wildcardLen=0;              // length of the wildcard
    int nameLength = query.prefix.length(); // length of the remaining name

    wildcardHit = false;

    // Walk through the name.
    char focus = (char)0;
    while(true) {
      // Get next char.
      if (query.prefix.length() > gbufferCursor) {
        focus = query.prefix.charAt(gbufferCursor++);
      } else {
        focus = '\0';
      }

      // This runs on every pass, the end-of-name pass included, so for "ab" it goes 1, 0, then -1
      // once the name is used up.
      nameLength--; // Subtract it from length of remaining name.

      // Nothing has been walked when the name ends.
      if (focus == '\0') {
        // For an empty name nothing is walked, and the method returns with found and the other
        // query fields unchanged.
        if (!gblockSearchInitialized && currentAddress == 0) {
          return;
        }
      } else {
        wildcardHit = false;
      }

      // A positive similarLength means the last node still has characters. They are compared one
      // per name character, in whichever buffer the walk is in, before another node is walked.
      if (similarLength != 0) {
        if (!gblockSearchInitialized) {
          if (focus != ((short)accelBuf[currentAddress++] & 0xFF)) {
            found = false;
            break;
          } else {
            if (--similarLength > -1) { // continue if the whole match hasn't happened yet
              continue;
            }
          }
        } else {
          if (focus != ((short)spareBytes[currentAddress++] & 0xFF)) {
            found = false;
            break;
          } else {
            if (--similarLength > -1) { // continue if the whole match hasn't happened yet
              continue;
            }
          }
        }
      }

      if (!gblockSearchInitialized) {  // if this is the first time
                                       // the search has occurred
                                       // in main block

        // Go see if the char is in the main tree.
        cursor.value = currentAddress;
        // In the main tree, walk steps over addressSize address bytes for each tail-2 node it skips.
        if ((similarLength = walk(focus, accelBuf, accelRead, cursor, addressSize, false, 0)) == -1) {
          found = false; // focus isn't in the current block.
          break;
        } else {
          currentAddress = cursor.getValue();
        }

        // A node with a wildcard tail points to a block in the tree file.
        if (similarLength == 0 && ((short)accelBuf[currentAddress] & 0xFF) >> 6 == 2) {

          // Calculate byte address of the block
          fileBlockAddress = 0;
          // The block address follows the node's tail byte as addressSize bytes, big-endian.
          for (int i = 0; i < addressSize; i++) {
            fileBlockAddress = (fileBlockAddress << 8) + ((short)accelBuf[currentAddress + 1 + i] & 0xFF);
          }

          // Fill treeblock from the tree file
          try {
            ctFile.seek(fileBlockAddress);
          } catch (IOException e) {throw new IOException("FATAL... Unable to seek in tree file."); }
          try {
            // fileBlockLength is the count actually read and bounds every walk in this block. If
            // the read returns -1, walk finds no node, since every position is at or past -1.
            fileBlockLength = ctFile.read(spareBytes, 0, headerValue);
          } catch (IOException e) {throw new IOException("FATAL problem reading tree file."); }

          currentAddress = 0;

          gblockSearchInitialized = true;
          currentTail = (short)(((short)spareBytes[currentAddress] & 0xFF) >> 6);

          // Tail 3 is a prefix: a value read through decodeCompressedInt into compBuf and kept in lastValue,
          // followed by the node's real tail byte. flagged records that one was seen.
          if (currentTail == 3) {
            currentAddress += 1;

            cursor.value = currentAddress;
            decodeCompressedInt(compBuf, spareBytes, cursor);

            currentAddress = cursor.getValue();
            lastValue = CompressInt.decodeValue(compBuf);

            currentTail = (short)(((short)spareBytes[currentAddress] & 0xFF) >> 6);
            query.flagged = true;
          }

          // The name is used up right at a wildcard node, so step over its tail byte and let the
          // result address point at the data after it.
          if (focus == '\0' && currentTail == 2) {
            currentAddress++;
            break;
          }

          // Set wildcard stuff if needed.
          if (currentTail == 2) {
            wildcardLen = (short)(spareBytes[currentAddress] & 0x3F);
            wildcardSeen = true;
            // The tail byte is stepped over only when its length is 0; otherwise currentAddress
            // stays on it.
            if ((spareBytes[currentAddress] & 0x3F) == 0) {
              currentAddress += 1;
            }
          }

        }
      } else { // if the search has already occurred
               // in the current  main block
        if (similarLength != 0) {
          if (focus != (char)((short)spareBytes[currentAddress++] & 0xFF)) {
            found = false;
            break;
          } else if (--similarLength > -1) {  // continue if it hasn't matched THE WHOLE BLOCK
            continue;
          }
        }

        // The name ends inside a wildcard.
        if (focus == '\0' && wildcardSeen) {
          if (wildcardLen != 0 && wildcardHit) {
            found = false;
          }

          break;
        }

        cursor.value = currentAddress;
        // Block walks pass 0 address bytes and mode 1, so skipped tail-2 nodes step over their
        // stored values instead.
        similarLength = walk(focus, spareBytes, fileBlockLength, cursor, 0, false, 1);
        currentAddress = cursor.getValue();

        // (1) Return if address is not here.
        if (similarLength == -1) {
          found = false;
          break;
        }

        if (similarLength == 0) {

          currentTail = (short)(((short)spareBytes[currentAddress] & 0xFF) >> 6);

          // branch for long ID
          if (!wildcardSeen && currentTail == 3) {
            currentAddress += 1;

            cursor.value = currentAddress;
            decodeCompressedInt(compBuf, spareBytes, cursor);

            currentAddress = cursor.getValue();
            lastValue = CompressInt.decodeValue(compBuf);

            currentTail = (short)(((short)spareBytes[currentAddress] & 0xFF) >> 6);
            query.flagged = true;
          }

          // Stop once inside a wildcard; leftover name characters mean no match.
          if (wildcardSeen) {

            if (nameLength > 0) {
              found = false;
            }
            break;

          } else if (currentTail == 2) {  // This current block has a wildcard.

            // Set the wildcard stuff.
            wildcardLen = (short)(spareBytes[currentAddress] & 0x3F);
            wildcardSeen = true;
            if ((spareBytes[currentAddress] & 0x3F) == 0) {
              currentAddress += 1;
            }

            // A zero-length wildcard matches only when the name ends here (nameLength -1).
            // Otherwise the characters left must equal the wildcard length; for example "abxyz" at
            // 'b' leaves 3 and needs length 3.
            if (wildcardLen == 0 && nameLength == -1) {
              break;
            } else if (nameLength != wildcardLen) {
              found = false;
              break;
            }
          }

        }

      }

      // On the end-of-name pass, stop once anything has been walked.
      if (focus == '\0' && currentAddress != 0) {
        break;
      }

    }

    query.found = found;

    // Return the address of the block found
    if (found) {
      // This is an absolute address in the tree file: block start plus the offset inside the
      // block. When no block was read, fileBlockAddress stays 0.
      query.consumed = currentAddress + fileBlockAddress;

      byte valBuf[] = new byte[4];
      int thisVal;

      // The values are read from spareBytes at the result address. With flagMode at 0 they are two 4-byte
      // fields back to back.
      if (flagMode==0) {

        for (int b = 0; b < 4; b++) {
          valBuf[b] = spareBytes[currentAddress + b];
        }
        query.valueA = Utils.bytesToInt(valBuf);
        for (int b = 0; b < 4; b++) {
          valBuf[b] = spareBytes[currentAddress + 4 + b];
        }
        query.valueB = Utils.bytesToInt(valBuf);

      } else if (flagMode == 1) {

        for (int b = 0; b < 4; b++) {
          valBuf[b] = spareBytes[currentAddress + b];
        }
        // thisVal, as returned here, is where the second field starts relative to the first.
        thisVal = CompressInt.decode(cursor, valBuf);
        query.start = cursor.getValue();
        for (int b = 0; b < 4; b++) {
          valBuf[b] = spareBytes[currentAddress + b + thisVal];
        }
        query.end = CompressInt.decodeValue(valBuf);

      }

    }

  }

  /**
   * Apply a wildcard search.
   *
   * Clears entries, fills it with the matching TreeEntry objects and returns it.
   */
  public Vector wildcardSearch(Query query, boolean asc)
    throws IOException {

    int fileBlockLength=0,            // size of current block we're actually going to read
        fileBlockAddress=0,           // address of current block
        currentAddress=0,             // current address in search
        similarLength=0;              // characters still to match in the current node
    boolean found=true,
            gblockSearchInitialized=false, // indicates if a block has been read from the tree file
            wildcardSeen=false;       // a wildcard tail has been reached
    short currentTail=0,              // tail type of the current node
          gbufferCursor=0;            // position in the name
    int nameLength = query.prefix.length(); // length of the remaining name

    wildcardHit = false;
    short wildcardLen = 0;
    String mOutput = new String();
    // The same entries object is cleared and returned by every call, so a kept reference sees the
    // next call's results.
    entries.removeAllElements();

    // Walk through the name.
    char focus = (char)0;
    while(true) {
      // Get next char.
      if (query.prefix.length() > gbufferCursor) {
        focus = query.prefix.charAt(gbufferCursor++);
      } else {
        focus = '\0';
      }

      nameLength--; // Subtract it from length of remaining name.

      if (focus == '\0') {
        if (! gblockSearchInitialized && currentAddress == 0) {
          // An empty name gives the empty vector.
          return entries;
        }
        if (! gblockSearchInitialized) {
          // The name ended while still in the main tree.
Log.log(getClass().getName(), new StringBuffer(query.prefix).append(": unable to perform wildcard search. Please try longer wildcard.\n").toString(), 2);
          return entries;
        }
        // The name ended mid-node. The node's remaining characters are appended to mOutput, and
        // each also uses up a wildcard position. The continue makes another end-of-name pass,
        // which decrements nameLength again.
        if (similarLength > 0) {
          // Complete the name with the rest of the current node.
          while (similarLength > 0) {
            similarLength--;
            mOutput += (char)(spareBytes[currentAddress] & 0xFF);
            currentAddress++;
            if (wildcardLen > 0) {
              wildcardLen--;
            }
          }
          continue;
        }
        if (wildcardLen > 0) {
          // Complete the name with the characters under the wildcard.
          wildcardHit = false;
          // Step over the wildcard tail byte, then copy wildcardLen characters from the block.
          currentAddress++;
          for (; wildcardLen > 0; wildcardLen--) {
            mOutput += (char)(spareBytes[currentAddress++] & 0xFF);
          }
          break;
        }
        wildcardHit = false;
        // wildcardHit ends true only when the name ends without any wildcard having been reached.
        if (! wildcardSeen) {
          wildcardHit = true;
        }
        break;
      } else {
        wildcardHit = false;
      }

      if (similarLength != 0) {
        if (! gblockSearchInitialized) {
          if (focus != ((short)accelBuf[currentAddress++] & 0xFF)) {
            found = false;
            break;
          } else {
            if (--similarLength > -1) { // continue if the whole match hasn't happened yet
              // Consuming the last name character inside a node clears wildcardLen.
              if (nameLength == 0) {
                wildcardLen = 0;
              }
              continue;
            }
          }

        } else {
          if (focus != ((short)spareBytes[currentAddress++] & 0xFF)) {
            found = false;
            break;
          } else {
            if (--similarLength > -1) { // continue if the whole match hasn't happened yet
              if (nameLength == 0) {
                wildcardLen = 0;
              }
              continue;
            }
          }
        }
      }

      if (! gblockSearchInitialized) {  // if this is the first time
                                       // the search has occurred
                                       // in main block

        // Go see if the char is in the main tree.
        cursor.value = currentAddress;
        if ((similarLength = walk(focus, accelBuf, accelRead, cursor, addressSize, false, 0)) == -1) {
          found = false; // focus isn't in the current block.
          break;
        } else {
          currentAddress = cursor.getValue();
        }

        // Load the block from the main tree node, or from the first character's
        // offset once the whole name has been walked.
        if ((similarLength == 0 && ((short)accelBuf[currentAddress] & 0xFF) >> 6 == 2)
                || nameLength == 0) {

          // nameLength 0 means the last name character was just walked in the main tree. The block
          // then comes from the header index for the name's first character, not from the node's
          // address.
          if (nameLength > 0) {

            fileBlockAddress = 0;
            for (int i = 0; i < addressSize; i++) {
              fileBlockAddress = (fileBlockAddress << 8) + ((short)accelBuf[currentAddress + 1 + i] & 0xFF);
            }
          	fromIndex = false;
          } else {

            // charAt(0) indexes the 256-entry table, so a first character above 255 throws
            // ArrayIndexOutOfBoundsException. A character without an entry gives -1.
            fileBlockAddress = firstCharOffsets[query.prefix.charAt(0)];
            // The index block is walked from the second character, so the name is rewound to index
            // 1; for example "abc" restarts with nameLength 2.
            if (gbufferCursor > 1) {
              gbufferCursor = 1;
              nameLength = query.prefix.length() - 1;
            }
            similarLength = 0;
          	fromIndex = true;
          }

          // Fill treeblock from the tree file
          try {
            ctFile.seek(fileBlockAddress);
          } catch (IOException e) {throw new IOException("FATAL... Unable to seek in tree file."); }
          try {
            if (fromIndex) {
              // Index blocks are altBlockSize long and other blocks headerValue, which is why loadTree
              // sizes the buffer from the larger.
              fileBlockLength = ctFile.read(spareBytes, 0, altBlockSize);
            } else {
              fileBlockLength = ctFile.read(spareBytes, 0, headerValue);
            }
          } catch (IOException e) {throw new IOException("FATAL problem reading tree file."); }

          currentAddress = 0;

          gblockSearchInitialized = true;
          currentTail = (short)(((short)spareBytes[currentAddress] & 0xFF) >> 6);
          if (currentTail == 3) {
            currentAddress += 1;

            cursor.value = currentAddress;
            decodeCompressedInt(compBuf, spareBytes, cursor);

            currentAddress = cursor.getValue();
            lastValue = CompressInt.decodeValue(compBuf);

            currentTail = (short)(((short)spareBytes[currentAddress] & 0xFF) >> 6);
            query.flagged = true;
          }

          if (focus == '\0' && currentTail == 2) {
            currentAddress++;
            break;
          }

          // Set wildcard stuff if needed.
          if (currentTail == 2) {
            wildcardLen = (short)(spareBytes[currentAddress] & 0x3F);
            wildcardSeen = true;
            if ((spareBytes[currentAddress] & 0x3F) == 0) {
              currentAddress += 1;
            }
          }

        }
      } else { // if the search has already occurred
               // in the current  main block

        if (similarLength != 0) {
          if (focus != (char)((short)spareBytes[currentAddress++] & 0xFF)) {
            found = false;
            break;
          } else if (--similarLength > -1) {  // continue if it hasn't matched THE WHOLE BLOCK
            continue;
          }
        }

        // The name ends inside a wildcard.
        if (focus == '\0' && wildcardSeen) {
          if (wildcardLen != 0 && wildcardHit) {
            found = false;
          }
          break;
        }

        cursor.value = currentAddress;
        similarLength = walk(focus, spareBytes, fileBlockLength, cursor, 0, false, 1);
        currentAddress = cursor.getValue();

        // Each character walked in the block uses one wildcard position.
        if (wildcardLen > 0) {
          wildcardLen--;
        }

        // (1) Return if address is not here.
        if (similarLength == -1) {
          found = false;
          break;
        }

        if (similarLength == 0) {

          currentTail = (short)(((short)spareBytes[currentAddress] & 0xFF) >> 6);

          // branch for long ID
          if (!wildcardSeen && currentTail == 3) {
            currentAddress += 1;

            cursor.value = currentAddress;
            decodeCompressedInt(compBuf, spareBytes, cursor);

            currentAddress = cursor.getValue();
            lastValue = CompressInt.decodeValue(compBuf);

            currentTail = (short)(((short)spareBytes[currentAddress] & 0xFF) >> 6);

            query.flagged = true;
          }

          // Stop once inside a wildcard; leftover name characters mean no match.
          if (wildcardSeen) {

            if (nameLength > 0) {
              found = false;
            }
            break;

          } else if (currentTail == 2) {  // This current block has a wildcard.

            // Set the wildcard stuff.
            wildcardLen = (short)(spareBytes[currentAddress] & 0x3F);
            wildcardSeen = true;
            if ((spareBytes[currentAddress] & 0x3F) == 0) {
              currentAddress += 1;
            }

            // Unlike search, a name with fewer characters left than the wildcard length still
            // matches. The rest are filled from the block when the name ends.
            if (nameLength > wildcardLen) {
              found = false;
              break;
            }
          }

        }

      }

      if (focus == '\0' && currentAddress != 0) {
        break;
      }

    }

    query.found = found;
        query.consumed = currentAddress + fileBlockAddress;  // Address reached by the search

    // A hit with the whole name used hands the absolute address and the completed name to dumpTree. A
    // NodeChoiceLettersLimitExceededException it throws is ignored, and entries is returned as dumpTree left it.
    if (found && wildcardHit && nameLength <= 0) {

      try {
        dumpTree(fileBlockAddress + currentAddress, query.prefix + mOutput);
      } catch (itm.nr.ctree.NodeChoiceLettersLimitExceededException e) {
      }
      return entries;

    } else {
      // Otherwise the completed characters are appended to the query's name, so both the query and
      // the result carry the full name.
      if (mOutput.length() > 0) {
        query.prefix += mOutput;
      }
    }

    if (found) {

      result = new TreeEntry();
      result.prefix = query.prefix;
      byte valBuf[] = new byte[4];
      int thisVal;

      // An entry is added only with flagMode at 1. With flagMode at 0 the two values go to the query and
      // the vector stays empty.
      if (flagMode==1) {

        for (int b = 0; b < 4; b++) {
          valBuf[b] = spareBytes[currentAddress + b];
        }
        thisVal = CompressInt.decode(cursor, valBuf);
        result.start = query.start = cursor.getValue();
        for (int b = 0; b < 4; b++) {
          valBuf[b] = spareBytes[currentAddress + b + thisVal];
        }
        query.end = CompressInt.decodeValue(valBuf);
        result.end = query.end;
        entries.addElement(result);

      } else if (flagMode == 0) {

        for (int b = 0; b < 4; b++) {
          valBuf[b] = spareBytes[currentAddress + b];
        }
        query.valueA = Utils.bytesToInt(valBuf);

        for (int b = 0; b < 4; b++) {
          valBuf[b] = spareBytes[currentAddress + 4 + b];
        }
        query.valueB = Utils.bytesToInt(valBuf);

      }

    }

    return entries;
  }

  public abstract boolean accepts(String name)
    throws IOException;

  // Walks one node of a block tree (StartBlock, BlockLength) for the character
  // focus, starting at the position given, and leaves the position after the
  // node. Returns -1 if focus can't be matched, otherwise the number of the
  // node's characters still to be matched. Finding focus among the branches
  // sets wildcardHit. mode 0 walks the main tree, mode 1 a gBlock.
  public int walk(char focus,
                   byte StartBlock[],
                   int BlockLength,
                   Counter position,
                   int addressBytes,
                   boolean recurse,
                   int mode) {

    int tail;
    int length;
    int branch=0,
        skipped=0;                // branches before the one matching focus
    int inlineLength=1;           // always set, so the skip below is never taken
    int gbufferCursor;

    gbufferCursor = position.getValue();
    if (gbufferCursor >= BlockLength) {
      return -1;   // past the end of the block
    } else {

      // deal with long id tail and set stuff accordingly.
      tail = ((short)StartBlock[gbufferCursor] & 0xFF) >> 6;

      if (tail == 3) {

        gbufferCursor += 1;

        // A tail-3 prefix is read the same way as in search, and it updates lastValue even when
        // this node is only being skipped.
        cursor.value = gbufferCursor;
        decodeCompressedInt(compBuf, StartBlock, cursor);

        gbufferCursor = cursor.getValue();
        lastValue = CompressInt.decodeValue(compBuf);

        tail = ((short)StartBlock[gbufferCursor] & 0xFF) >> 6;

      }

      // The top two bits are the tail and the low six the length; 63 means the real length, 0 to
      // 255, is in the next byte. For example 0x45 is tail 1 with length 5.
      length = StartBlock[gbufferCursor++] & 0x3F;

      if (length == 63) {
        length = (short)StartBlock[gbufferCursor++] & 0xFF;
      }

    }

    // The node's characters must lie within the bytes read.
    if (gbufferCursor + length > BlockLength) {
      return -1;  // go to next block.
    }
    gbufferCursor += length;  // past the node's characters

    // Tail 0 is a branch node: one character per child, with the children following in the same
    // order. The scan gives up on the first character above focus, so the characters are expected
    // in ascending order.
    if (tail == 0) {
      if ( ! recurse) {
        int scan = gbufferCursor - length;  // first character of the node
        while (scan < gbufferCursor) {
          if (((short)StartBlock[scan] & 0xFF) > focus) {
            return -1;  // focus isn't among the branches.
          } else if (((short)StartBlock[scan] & 0xFF) == focus) {
            wildcardHit = true;
            break; // we have found the focus somewhere in the tree.
          } else {
            scan++;
            skipped++;
          }
        }
        if (skipped == length) {  // if we got all the way to the end...

          if (focus != ((short)StartBlock[gbufferCursor - 1] & 0xFF)) {  // Does the last char in the tree
            return -1;                                                 // correspond to the largest char?
          }

        }

        // Walk past the branches before the matching one. If one returns -1, return from method.
        for (int iter=0; iter < skipped; iter++) {
          // Recursive calls return their position in the cursor field, so the end of each skipped
          // child is read back from it.
          cursor.value = gbufferCursor;
          if (walk(focus, StartBlock, BlockLength, cursor, addressBytes, true, mode) == -1) {
            return -1;
          } else {
            gbufferCursor = cursor.getValue();
          }
        }
      } else {

        // Walk through the branch. If it returns -1, return from method.
        for (int iter=0; iter < length; iter++) {
          // With recurse set, the whole node is skipped by walking all its length children.
          cursor.value = gbufferCursor;
          if (walk(focus, StartBlock, BlockLength, cursor, addressBytes, true, mode) == -1) {
            return -1;
          } else {
            gbufferCursor = cursor.getValue();
          }
        }
      }

    } else if (tail == 1) {
      if (recurse) { // leaf, but not really
        cursor.value = gbufferCursor;
        if (walk(focus, StartBlock, BlockLength, cursor, addressBytes, true, mode) == -1) {
          return -1;
        } else {
          gbufferCursor = cursor.getValue();
        }
      } else {
        // Only the first character is matched here. Returning length - 1 leaves the rest to the
        // caller's similarLength loop; for example length 4 returns 3.
        if (((short)StartBlock[gbufferCursor - length] & 0xFF) != focus) {
          return -1;
        } else { // position after the first character; the rest is left to the caller.
          branch = length - 1;
          gbufferCursor -= branch;
        }
      }

    } else if (tail == 2) {
      if (recurse) { // skip the tail's data

        if (inlineLength == 0) {
          gbufferCursor += ((short)StartBlock[gbufferCursor] & 0xFF) + 1;
        }

        // Skips the addressSize address bytes of a main-tree node; block walks pass 0.
        gbufferCursor += addressBytes;

        if (mode == 1) {
          if (flagMode == 0) {

            gbufferCursor += 8;  // skip the two values

          } else if (rawFrequency) {

            cursor.value = gbufferCursor;
            decodeCompressedInt(compBuf, StartBlock, cursor);

            // tail is reused as a position between the two reads.
            tail = cursor.getValue();

            cursor.value = tail;
            decodeCompressedInt(compBuf, StartBlock, cursor);

            gbufferCursor = cursor.getValue();

          } else if (hasField8) {

            cursor.value = gbufferCursor;
            decodeCompressedInt(compBuf, StartBlock, cursor);

            gbufferCursor = cursor.getValue();
            CompressInt.decodeValue(compBuf);

          }
        }

      } else if (length != 0) {  // is the wildcard walking?

        if (((short)StartBlock[gbufferCursor - length] & 0xFF) != focus) {
          return -1; // exact mismatch.
        } else {
          // position after the first character; the rest is left to the caller.
          branch = length - 1;
          gbufferCursor -= branch;
        }
      }
    }

    // The position is written only when the node was walked; every -1 return leaves it unchanged.
    position.value = gbufferCursor;

    // branch is 0 for tail-0 and recursed nodes, and length - 1 after a tail-1 or walking tail-2
    // node.
    return branch;
  }
}
