/*
 * A Document that also carries a WordHashtable; setWords stores it only once, and later calls are
 * ignored, so getWordTable returns null until then.
 */
package html;

import word.WordHashtable;

public class WordDocument extends Document {
    
    protected WordHashtable table = null;
    
    public WordDocument () {
        super();
    }
    
    public WordHashtable getWordTable() {
        return table;
    }
    
    void setWords(WordHashtable _table){
        if (table != null) return; //already set
        
        table = _table;
        
    }
}
