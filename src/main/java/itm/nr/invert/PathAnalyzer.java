/*
 * Splits each document segment into tokens and adds every token to a TermList, tagged with that
 * segment's document id. Tokens are cut to KEY_BUFFER_SIZE characters and, when filtering is on,
 * dropped if the stop-word tree accepts them. Call analyze with the parsed documents first, then
 * buildIndex to finish the term list and count its terms.
 */
package itm.nr.invert;

import itm.nr.ctree.CtreeFactory;
import itm.nr.ctree.AbstractAccessTree;
import itm.nr.parse.ParsedDocument;
import itm.nr.parse.DocumentReader;
import itm.nr.util.Segment;
import itm.nr.util.ProgressCallback;
import itm.nr.util.Log;

import java.io.IOException;

public class PathAnalyzer implements LimitConstants {
    private TermList termList;
    private boolean useStopWords;
    private AbstractAccessTree stopWords;

    public PathAnalyzer(String directory, String stopWordsPath, ProgressCallback progress, boolean isStopWords) throws IOException {
        termList = new TermList(directory, progress);
        useStopWords = isStopWords;
        if(useStopWords) {
            // The stop-word tree is created and loaded only when filtering is on; otherwise
            // stopWords stays null, and every use of it is guarded by useStopWords.
            stopWords = CtreeFactory.createCtree(stopWordsPath);
            stopWords.loadTree();
        }
    }

    public void analyze(ParsedDocument docs, DocumentReader tokenizer) throws IOException {
        StringBuffer theToken = null;
        int len = 0;
        try {
        for(int docNo = 0; docNo < docs.itemCount(); docNo++) {
            Segment d = docs.nextItem();
            int docID = d.getTag();
            // Positions the tokenizer on this document's bytes before its tokens are read.
            tokenizer.skip(d.offset, d.size);
            for(;;) {
                String newToken;
                try {
                    theToken = tokenizer.next();
                    // Make a new String copy of the buffer.
                    newToken = new String(theToken.toString());
                }
                catch(Exception e) {
                    Log.log(logName(), e, new StringBuffer().append("during getToken for ").append(docs.url).toString());
                    // A tokenizer failure ends only this document; the loop goes on to the next
                    // segment.
                    break;
                }
                len = newToken.length();
                if(len == 0) {
                    break;
                }
                // Keeps each key within the KEY_BUFFER_SIZE key buffers that TermList reads keys
                // back into.
                if(len > KEY_BUFFER_SIZE) newToken = newToken.substring(0, KEY_BUFFER_SIZE);
                if(useStopWords == false || !stopWords.accepts(newToken)) {                    
                    termList.addTerm(newToken, docID);
                }
            }
        }
        } finally {
            if(useStopWords)
               stopWords.close();
        }
    }

    public int buildIndex(String indexPath) throws IOException {
        // finish merges every run into the final list; count then walks whatever file indexPath
        // names and returns its number of records.
        termList.finish();
        return termList.count(indexPath);
    }

    private String logName() {
        return "PathAnalyzer";
    }
}
