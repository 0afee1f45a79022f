/*
 * Holds one occurrence of a term, its text and a document id, ordered by text and then by id.
 */
package itm.nr.invert;

public class Term {
    public String text;
    public int id;

    public Term() {
        text = "";
    }

    public Term(Term other) {
        text = other.text;
        id = other.id;
    }

    /**
     * Returns only -1, 0 or 1; texts compare with String.compareTo, and the id breaks ties.
     */
    public int compareTo(Term t2) {
        int result = 0;
        if((result = text.compareTo(t2.text)) < 0) {
            return -1;
        }
        if(result > 0) {
            return 1;
        }
        if(id < t2.id) {
            return -1;
        }
        if(id > t2.id) {
            return 1;
        }
        return 0;
    }
}
