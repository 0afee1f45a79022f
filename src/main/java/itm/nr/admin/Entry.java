/*
 * Holds one record with a date, text, numeric type and source string, and supports date ordering,
 * field-by-field equality and a one-line text form.
 */
package itm.nr.admin;

import java.util.Date;

public class Entry {

    public Date date;
    public String text;
    public int type;
    public String source;

    // Entry type codes

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;

    public Entry(Date date, String text, int type, String source) {
        this.date = date;
        this.text = text;
        this.type = type;
        this.source = source;
    }

    public boolean isBefore(Entry e) {
        return date.before(e.date);
    }

    public boolean isAfter(Entry e) {
        return date.after(e.date);
    }

    public boolean equals(Object other) {
        if ((other == null) || !(other instanceof Entry)) return(false);
        Entry o = (Entry)other;
        if (type != o.type) return(false);
        // Dates are compared through their toString forms. For example, two dates in the same
        // second but with different milliseconds print alike, so they count as equal.
        if (Date.parse(date.toString()) != Date.parse(o.date.toString())) return(false);
        if (!text.equals(o.text)) return(false);
        if (!source.equals(o.source)) return(false);
        return(true);
    }

    /**
     * Accepts only the range TYPE_0 through TYPE_6, so 0 and 6 pass while -1 and 7 return false.
     */
    public static boolean isValidType(int type) {
        if ((type < TYPE_0) || (type > TYPE_6)) return(false);
        return(true);
    }

    /**
     * Fields are joined with single spaces in the order date, type, source, text, which differs
     * from the constructor order.
     */
    public String toString() {
        return(new StringBuffer().append(date).append(" ").append(type).append(" ")
                                 .append(source).append(" ").append(text).toString());
    }
}
