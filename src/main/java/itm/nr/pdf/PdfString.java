/*
 * Holds one string value, built from a StringBuffer or taken as given, and returned by getValue.
 */
package itm.nr.pdf;

public class PdfString {
    private String value;
    PdfString(StringBuffer s) {
        value = s.toString();
    }
    PdfString(String s) {
        value = s;
    }

    public String getValue() {
        return value;
    }
    /**
     * Wraps the value in parentheses, so abc prints as (abc).
     */
    public String toString() {
        return new StringBuffer().append("(").append(value).append(")").toString();
    }
}
