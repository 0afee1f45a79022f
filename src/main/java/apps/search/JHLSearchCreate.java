package apps.search;

import file.CommandListReader;

import html.WordDocument;
import html.WordParser;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import word.Word;
import word.WordHashtable;
import word.WordInDoc;
import word.WordVector;

//
// Application to compile a list of HTML documents into a search database
//
//------------------------------------------------------------------------------------------------
//
// Notes on search database formatting
//
// The storage of words is split off into three pieces. 
// The header file is called *.search.  It holds the document word counts and the 
// first word of each wordBlockSize subsequence of words, followed by the last word. 
// The matching wordBlockSize block of words is found in file *.*.word, where the 
// middle * is the number of the block.  The second block of the word table is 
// wordInDoc, which encodes the document and count information for each word 
// i.e. *.*.wind.  The same numbering system as the word blocks is used.  A hit on 
// a word requires the reading of one word block and one wordInDoc block.
//
// The documents list is broken into docBlockSize blocks (*.*.doc). Each entry holds the
// title and URL of a single document in the database.
 
public class JHLSearchCreate {

    public static void main(String[] args) {
        new JHLSearchCreate().compile(args);
    }

    // Database arguments, as set
    String	outPath      = "Search";                      // output file base name
    /**
     * Written as the second header line; writeBytes keeps only the low byte of each char.
     */
    String	desc         = "JHL Text Search database created by JHLSearchCreate version 1.0";

    // File and data block manipulation
    WordVector	wordList     = new WordVector(1000);
    Vector	docTitle     = new Vector(50,10);
    Vector	docURL       = new Vector(50,10);
    Vector      docWords     = new Vector(50,10);
    int		docNumber    = 0;
    /**
     * Block sizes are stored as 16-bit chars in the header, so they must stay within 1..65535.
     */
    int         wordBlockSize= 32768;
    int         windBlockSize= 32768;
    int         docBlockSize = 32768;

    // Create and implant a list of HTML documents into the current database
    public void compile(String[] args) {
        long startTime = System.currentTimeMillis();
        long parseTime;
        long compileTime;

        // Locate arguments for file list and parse out
        String filePath      = null;
        int    arg           = 0;
        boolean debug        = false;

        // Interpret command line arguments
        try {
            // Option parsing stops at the first argument without a leading dash; any later
            // arguments are ignored.
            while (arg < args.length  &&  args[arg].startsWith("-")) {
                if (args[arg].equals("-f")) 
                    filePath = args[++arg];
                else if (args[arg].equals("-o"))
                    outPath = args[++arg];
                else if (args[arg].equals("-d"))
                    desc = args[++arg];
                else if (args[arg].equals("-h"))
                    debug = true;
                else {
                    System.out.println("Unknown argument '" + args[arg] + "'");
                    showUsage();
                    return;
                }

                // A trailing option with no value makes args[++arg] throw, which the catch below
                // turns into the usage text.
                arg++;
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
                showUsage();
                return;
        }

        // Test for arguments, display list
        if (filePath == null) {
            System.out.println("No -f file list specified");
            showUsage();
            return;
        }

        // Open the file list 
        CommandListReader fileList;
        try {
            fileList = new CommandListReader(filePath);
        }
        catch (FileNotFoundException e) {
            System.out.println("File '" + filePath + "' not found");
            showUsage();
            return;
        }

        // Parse each listed file and collect its words
        while (fileList.readFile()) {
            // Log the listing process
            System.out.println("   File: '" + fileList.fileValue() + "'");
            System.out.println("    URL: '" + fileList.modifiedFileValue() + "'");

            // Parse this document
            WordHashtable doc;
            WordDocument document;
            String title;
            try {
                document = new WordDocument();
                FileInputStream input  = new FileInputStream(fileList.fileValue());
                try {
                    new WordParser(input, document, System.out, debug);
                }
                finally {
                    input.close();
                }
            }
            catch (IOException e) {
                System.out.println("I/O exception occurred in file '" + fileList.fileValue() + "'");
                continue;
            }

            // Store the words for this document if not empty
            if ((title = document.getTitle()) != null  &&  title.length() > 0) {
                System.out.println("  Title: '" + title + "'");
                if ((doc = document.getWordTable()) != null) {
                    // The current docNumber becomes this document's index in every WordInDoc, so
                    // it must match the element positions in docURL, docTitle and docWords.
                    wordList.addWordHashtable(doc, docNumber);
                    docURL.addElement(fileList.modifiedFileValue());
                    docTitle.addElement(title);
                    docWords.addElement(new Integer(doc.total()));
                    // The three vectors and docNumber advance together, so one index finds a
                    // document's URL, title and word count.
                    docNumber++;
                }
            }
            else
                System.out.println("  Title: ** No title found **");      
        }
        parseTime = System.currentTimeMillis() - startTime;


        // Save the word list and documents
        if (wordList.size() > 0  &&  docNumber > 0) {
            System.out.println("Storing words");
            StoreWordTable();

            System.out.println("Storing documents");
            StoreDocuments();

            System.out.println("Storing word-in-documents");
            StoreWordInDocuments();
        }

        // Log statistics
        compileTime = System.currentTimeMillis() - startTime - parseTime;
        System.out.println("        Parse time: " + ((float)parseTime)/1000.0 + " s");
        System.out.println("      Compile time: " + ((float)compileTime)/1000.0+ " s");
        System.out.println("Documents compiled: " + docNumber);
        System.out.println("   Word table size: " + wordList.size());
    }

    // Display legal arguments
    public void showUsage() {
        System.out.println(" Usage:   java apps.search.JHLSearchCreate options");
        System.out.println(" Options: -f path  file list to compile");
        System.out.println("          -o path  output file name");
        System.out.println("          -d \"Description of this database\"");
        System.out.println("Note: the file list is composed as follows:");
        System.out.println("          trim=/web/site/myhome");
        System.out.println("          prefix=home");
        System.out.println("          file=/web/site/myhome/first.html");
        System.out.println("          file=/web/site/myhome/second.html");
        System.out.println("          ...");
    }

    // Output the word table to the header and word block files
    protected void StoreWordTable() {
        DataOutputStream word = null;
        String wordName;

        // Output the header of the word file
        wordName = outPath + ".search";
        int wrds   = wordList.size();
        try {
            word = new DataOutputStream(new FileOutputStream(wordName));
            // Header layout and order must match SearchWordTableReader.ReadSearchData exactly.
            word.writeBytes("JHL Search File version 1.0\n");
            word.writeBytes(desc+'\n');
            // writeChar keeps only the low 16 bits, so counts above 65535 do not survive the round
            // trip.
            word.writeChar(docNumber);
            word.writeChar(wrds);
            word.writeChar(wordBlockSize);
            word.writeChar(docBlockSize);
            word.writeChar(windBlockSize);

            // Write out the length of each document
            for (int docx=0; docx < docNumber; docx++)
                word.writeInt(((Integer)docWords.elementAt(docx)).intValue());

            // Write the "word pointers" to the front of each block
            Word wordtab;
            int wordCount;
            // The reader binary-searches the blocks, so the word list is expected in
            // String.compareTo order.
            for (wordCount=0; wordCount < wrds; wordCount+=wordBlockSize) {
                wordtab = (Word)wordList.elementAt(wordCount);
                word.writeBytes(wordtab.word() + '\n');
            }
            // The final entry after the block leaders is the last word overall, giving blocks+1
            // lines in total.
            wordtab = (Word)wordList.elementAt(wrds-1);
            word.writeBytes(wordtab.word() + '\n');

            // Write out the word blocks
            int wordx = 0;
            for (wordCount=0; wordCount<wrds; wordCount+=wordBlockSize) {
                if ((wordx = wordCount) >= wrds) break;
                // Block numbers run 0, 1, 2..., the same numbers the reader builds file names
                // from.
                wordName = outPath + "." + wordCount/wordBlockSize + ".word";
                word.close();
                word = new DataOutputStream(new FileOutputStream(wordName));
                word.writeBytes("JHL Search Word File version 1.0\n");

                // Write each word in a column as it is found
                for (; wordx<wordCount+wordBlockSize  &&  wordx<wrds; wordx++) {
                    wordtab = (Word)wordList.elementAt(wordx);
                    word.writeBytes(wordtab.word() + '\n');
                }
            }
        }
        catch (IOException e) {
            // An error stops all remaining blocks; files already written are left in place.
            System.out.println("I/O exception occurred writing file '" + wordName + "'");
            return;
        }
        finally {
            if (word != null) try { word.close(); } catch (IOException e2) {}
        }

    }

    // Output the document table to the appropriate block file
    protected void StoreDocuments() {
        DataOutputStream docs = null;
        String docName;
        int docCount, docx;

        // Write the document names out to the file(s)
        for (docCount=0; docCount<docNumber; docCount+=docBlockSize) {
            docx = docCount;
            // Document blocks follow the same numbering as word blocks, holding up to docBlockSize
            // title and URL line pairs.
            docName = outPath + "." + docCount/docBlockSize + ".doc";
            try {
                docs = new DataOutputStream(new FileOutputStream(docName));
                docs.writeBytes("JHL Search Document File version 1.0\n");

                // Store each document's title and corresponding URL
                for (; docx<docCount+docBlockSize && docx<docNumber; docx++) {
                    docs.writeBytes(((String)docTitle.elementAt(docx))+'\n');
                    docs.writeBytes(((String)docURL.elementAt(docx))+'\n');
                }
            }
            catch (IOException e) {
                System.out.println("I/O exception occurred writing file '" + docName + "'");
                return;
            }
            finally {
                if (docs != null) try { docs.close(); } catch (IOException e2) {}
            }
        }

    }

    // Output the wordindoc table to the disk files
    protected void StoreWordInDocuments() {
        DataOutputStream docPtr = null;
        String docName;
        int wordx, head, wordCount, docx;

        // Write the wordInDocument table block by block
        wordx = 0;
        for (wordCount=0; wordCount<wordList.size(); wordCount+=windBlockSize) {
            head = wordx = wordCount;
            docName = outPath + "." + wordCount/windBlockSize + ".wind";
            try {
                docPtr = new DataOutputStream(new FileOutputStream(docName));
                docPtr.writeBytes("JHL Search WordInDoc File version 1.0\n");

                // Write out each word's document hit vectors
                // Each word references several wordInDocs
                for (; wordx<head+windBlockSize && wordx<wordList.size(); wordx++) {
                    Word word = (Word)wordList.elementAt(wordx);

                    // Write out the vector of WordInDocs in the order encountered
                    Vector hit = word.docArray();
                    // Per word: an entry count, then a docIndex and wordCount pair for each entry,
                    // all 16-bit chars.
                    docPtr.writeChar(hit.size());
                    for (docx=0; docx<hit.size(); docx++) {
                        WordInDoc hunk = (WordInDoc)hit.elementAt(docx);
                        // Document indices share the 16-bit limit, so at most 65536 documents can
                        // be addressed.
                        docPtr.writeChar(hunk.docIndex);
                        docPtr.writeChar(hunk.wordCount);
                    }
                }
            }
            catch (IOException e) {
                System.out.println("I/O exception occurred writing file '" + docName + "'");
                return;
            }
            finally {
                if (docPtr != null) try { docPtr.close(); } catch (IOException e2) {}
            }
        }
    }

}
