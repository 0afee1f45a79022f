package itm.nr.invert;

import itm.nr.ctree.$232;
import itm.nr.ctree.$87;
import itm.nr.parse.$17;
import itm.nr.parse.$190;
import itm.nr.util.$230;
import itm.nr.util.$273;
import itm.nr.util.Log;

import java.io.IOException;

/**
 * Feeds each document's tokens into a TermList, leaving out stop words when they are enabled, then
 * has it build the term file.
 */
public class PathAnalyzer implements $69 {
    private TermList termList;
    private boolean useStopWords;
    private $87 stopWords;

    public PathAnalyzer(String directory, String stopWordsPath, $273 progress, boolean isStopWords) throws IOException {
        termList = new TermList(directory, progress);
        useStopWords = isStopWords;
        if(useStopWords) {
            stopWords = $232.$809(stopWordsPath);
            stopWords.$264();
        }
    }

    public void analyze($17 docs, $190 tokenizer) throws IOException {
        StringBuffer theToken = null;
        int len = 0;
        for(int docNo = 0; docNo < docs.$62(); docNo++) {
            $230 d = docs.$64();
            int docID = d.$807();
            tokenizer.$607(d.$977, d.$978);
            for(;;) {
                String newToken;
                try {
                    theToken = tokenizer.$605();
                    // Make a new String copy of the buffer.
                    newToken = new String(theToken.toString());
                }
                catch(Exception e) {
                    // A failing token read is logged and ends only the current document; the loop
                    // goes on with the next one.
                    Log.log(logName(), e, new StringBuffer().append("during getToken for ").append(docs.$25).toString());
                    break;
                }
                len = newToken.length();
                // An empty token ends the current document.
                if(len == 0) {
                    break;
                }
                // Tokens are cut to 62 characters, the size of TermList's key buffers.
                if(len > 62) newToken = newToken.substring(0, 62);
                // The stop-word list is consulted only when the constructor loaded it.
                if(useStopWords == false || !stopWords.$260(newToken)) {                    
                    termList.addTerm(newToken, docID);
                }
            }
        }
        if(useStopWords)
           stopWords.$505();
    }

    /**
     * Finishes the term list, then returns the number of term records in the file at indexPath.
     */
    public int buildIndex(String indexPath) throws IOException {
        termList.finish();
        return termList.count(indexPath);
    }

    private String logName() {
        return "PathAnalyzer";
    }
}
