package applets.search;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import word.Word;
import word.WordInDoc;

//
// Simple reader class of the entire word table
//
//----------------------------------------------------------------------------------------

public class SearchWordTableReader {

    /**
     * Null means every block file is opened from disk; otherwise each block name is built by
     * appending to the URL's text.
     */
    protected URL    urlName;
    protected String fileName;              // base name of the database files

    protected int      wordBlockSize;
    public    int      docBlockSize;
    public    int      windBlockSize;
    public    String	 desc;
    protected String[] superIndex;          // index to blocks in *.search

    protected Word[]   words;               // filled block by block on demand
    protected int      superWords;
    public    int      totalWords;
    public    int      totalDocs;
    /**
     * Total word count of each document, indexed by document number; unlike the other counts these
     * are full 32-bit ints.
     */
    public    int[]    wordsInDoc;

    // construct from a disk file
    public SearchWordTableReader(String path) throws
        IOException
    {
        urlName = null;
        fileName = path;
        // The header lives in <path>.search; the word and wind blocks are opened later, only when
        // a lookup needs them.
        ReadSearchFile(new DataInputStream(new FileInputStream(fileName + ".search")));
    }

    // construct from a URL file
    public SearchWordTableReader(URL url) throws
        IOException
    {
        urlName = url;
        fileName = url.toString();
        // The same suffix scheme as the disk constructor, appended to the URL's string form.
        url = new URL(urlName + ".search");
        ReadSearchFile(new DataInputStream(url.openStream()));
    }

    // file open, reading the header block
    protected void ReadSearchFile(DataInputStream file) throws
        IOException
    {
        // Every field is cleared first, so a header that fails partway leaves nulls and zeros
        // rather than values from an earlier read.
        words        = null;
        superIndex   = null;
        desc         = null;
        wordBlockSize = 0;
        windBlockSize = 0;
        docBlockSize  = 0;
        totalWords   = 0;
        totalDocs    = 0;
        superWords   = 0;
        wordsInDoc   = null;

        //--Read the file, always closing it afterwards
        try {
            // An empty file yields a null first line, so startsWith throws NullPointerException
            // rather than the format IOException.
            ReadSearchData(file, file.readLine());
        }
        finally {
            file.close();
        }
    }

    // read the header block
    protected void ReadSearchData(DataInputStream file, String descString) throws
        IOException
    {
        if (!descString.startsWith("JHL Search File version 1.0"))
            throw new IOException("unknown file format");

        desc         = file.readLine();
        // These five counts are 16-bit chars, so each is in the range 0..65535.
        totalDocs    = (int)file.readChar();
        totalWords   = (int)file.readChar();
        wordBlockSize = (int)file.readChar();
        docBlockSize  = (int)file.readChar();
        windBlockSize = (int)file.readChar();

        //--Create the lists of document word counts and word pointers
        words       = new Word[totalWords];
        wordsInDoc  = new int[totalDocs];
        // Rounds up: 40000 words in blocks of 32768 give 2 blocks.
        superWords  = (totalWords+wordBlockSize-1) / wordBlockSize;
        // One leading word per block plus the very last word, matching what the writer emits.
        superIndex  = new String[superWords+1];

        //--Read in the block of document lengths
        for (int docCount = 0; docCount < totalDocs; docCount++)
            wordsInDoc[docCount] = file.readInt();

        //--Read in the super super index
        for (int wordCount = 0; wordCount <= superWords; wordCount++)
            superIndex[wordCount] = file.readLine();
    }

    //--Search given for the hit
    //--Return the index of the exact hit or of the nearest word
    synchronized public int wordSearch(String src) throws
        IOException
    {
        int index, hdx;

        //--Search the super-super index for this word
        hdx = 0;
        // Takes the first block, short of the last, whose next block's leading word is greater
        // than src; otherwise the search falls through to the last block.
        for (index = 0; index < superWords-1; index++)
            if (src.compareTo(superIndex[index+1]) < 0) {
                hdx = index;
                return wordIndex(src, hdx);
            }

        //--Point to final subblock
        hdx = index;
        // With no words, superWords is 0, the loop never runs and block 0 is used.
        return wordIndex(src, hdx);
    }

    //--High-level word search low-level
    //--Arrive containing the index of the blocks to read
    //--Return the nearest past hit
    synchronized protected int wordIndex(String src, int hdx) throws
        IOException
    {

        DataInputStream file;
        int beginx, endx;

        //--Are we including this block
        beginx = hdx * wordBlockSize;
        // hdx is incremented here and stays so; with 40000 words, block 1 spans 32768..39999.
        if (++hdx * wordBlockSize > totalWords)
            endx = totalWords - 1;
        else
            endx = hdx * wordBlockSize - 1;

        //--If the subblock is not hit, read it
        if (words[beginx] == null) {
            // A whole block is always loaded at once, so a null first slot means the block has not
            // been read yet.
            if (urlName == null)
                file = new DataInputStream(new FileInputStream(fileName + "." + (hdx-1) + ".word"));
            else {
                // hdx was already advanced above, so hdx-1 is this block's number.
                URL url = new URL(urlName + "." + (hdx-1) + ".word");
                file = new DataInputStream(url.openStream());
            }
            ReadWordFile(file, beginx, endx);
        }

        //--Search within the block
        return wordSubSearch(src, beginx, endx);
    }

    //--Read given subblock of words into the word table
    protected void ReadWordFile(DataInputStream file, int firstWord, int lastWord) throws
        IOException
    {
        //--Read the file, always closing it afterwards
        try {
            ReadWordData(file, file.readLine(), firstWord, lastWord);
        }
        finally {
            file.close();
        }
    }

    //--Read given subblock of words into the word table
    protected void ReadWordData(DataInputStream file, String descString, int firstWord, int lastWord) throws
        IOException
    {
        int wordCount;

        if (!descString.startsWith("JHL Search Word File version 1.0"))
            throw new IOException("unknown file format");

        // Fills every slot from firstWord to lastWord inclusive, which keeps the null-first-slot
        // test valid.
        for (wordCount = firstWord; wordCount <= lastWord; wordCount++)
            words[wordCount] = new Word(file.readLine());
    }

    //--Do sub-search for the given word against the given table
    //--Return the index of the exact hit, or of the nearest following word
    //--limited to the end of the range
    protected int wordSubSearch(String src, int lowx, int highx) throws
        IOException
    {
        int hit, diff, topx = highx;

        // Widened to exclusive bounds so the midpoint always lands inside the original range.
        lowx--; highx++;
        while (true) {
            //--Try to hit with division
            hit = (lowx+highx) >> 1;
            if ((diff = src.compareTo(words[hit].word()))==0)
                return hit;
            else if (diff < 0)      
                highx = hit;       // new high down here
            else
                lowx = hit;        // new low up here

            //--Did we run the tree down to the bottom
            if (lowx >= highx-1) {
                // On a miss, steps past a smaller neighbour to the next larger word, then clamps
                // to the block's last index.
                if (diff > 0) hit++;
                if (hit > topx) hit = topx;
                return hit;
            }
        }
    }

    //--Return the fully qualified word instance
    //--Arrive and return with word list fully qualified
    synchronized public Word getWord(int hit) throws
        IOException
    {
        DataInputStream file;

        //--Obtain the low level count data first
        if (words[hit] == null) {
            // Same block arithmetic as wordIndex: hit 33000 with 32768 per block gives block 1,
            // words 32768..totalWords-1.
            loadWordBlock(hit / wordBlockSize);
        }
        Word word = words[hit];

        //--Obtain the higher level data
        if (word.docArray().isEmpty()) {
            // An empty document list marks wind data not yet loaded; the wind block number comes
            // from windBlockSize, which may differ from wordBlockSize.
            int wordx = hit / windBlockSize;
            int beginWind  = wordx * windBlockSize;
            int endWind    = (wordx+1) * windBlockSize;
            if (endWind > totalWords) endWind = totalWords;
            endWind--;
            for (int b = beginWind / wordBlockSize; b <= endWind / wordBlockSize; b++)
                if (words[b * wordBlockSize] == null) loadWordBlock(b);

            //--Extract only the given word block
            if (urlName == null)
                file = new DataInputStream(new FileInputStream(fileName + "." + (wordx) + ".wind"));
            else {
                URL url = new URL(urlName + "." + (wordx) + ".wind");
                file = new DataInputStream(url.openStream());
            }
            ReadWordInDocFile(file, beginWind, endWind);
        }
        return word;
    }

    //--Read the whole given word block into the word table
    private void loadWordBlock(int wordx) throws
        IOException
    {
        DataInputStream file;
        int beginWord  = wordx * wordBlockSize;
        int endWord    = (wordx+1) * wordBlockSize;
        if (endWord > totalWords) endWord = totalWords;
        endWord--;
        if (urlName == null)
            file = new DataInputStream(new FileInputStream(fileName + "." + (wordx) + ".word"));
        else {
            URL url = new URL(urlName + "." + (wordx) + ".word");
            file = new DataInputStream(url.openStream());
        }
        ReadWordFile(file, beginWord, endWord);
    }

    //--Read given subblock of word-in-document data into the word table
    protected void ReadWordInDocFile(DataInputStream file, int firstWord, int lastWord) throws
        IOException
    {
        //--Read the file, always closing it afterwards
        try {
            ReadWordInDocData(file, file.readLine(), firstWord, lastWord);
        }
        finally {
            file.close();
        }
    }

    //--Read given subblock of word-in-document data into the word table
    protected void ReadWordInDocData(DataInputStream file, String descString, int firstWord, int lastWord) throws
        IOException
    {
        int wordCount, docCount;

        if (!descString.startsWith("JHL Search WordInDoc File version 1.0"))
            throw new IOException("unknown file format");

        //--Read each word into the wordtable
        for (wordCount = firstWord; wordCount <= lastWord; wordCount++) {
            // Each word's entry count is a 16-bit char, followed by that many WordInDoc records.
            Word word = words[wordCount];

            //--Read the docCount rows of wordInDoc entries
            for (docCount = (int)file.readChar(); docCount-- > 0; )
                word.addWordInDoc(new WordInDoc(file));
        }
    }
}
