package itm.nr.admin;

import java.util.Date;

/** IndexEntry represents a dated NRindex operation
 * of a given kind, made for a user. */

public class IndexEntry {
    public String name;
    /**
     * Valid values are KIND_0 through KIND_6. The constructor does not check this, so use
     * isValidKind.
     */
    public int kind;
    public Date date;
    public String user;

    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;

    /** Construct an IndexEntry object from its constituent
	 * parts
	 * @param date represents the date of the entry
	 * @param name represents the NRindex this entry
	 * refers to
	 * @param kind represents the kind of activity the NRindex
	 *  is associated with
	 * @param user represents the user the entry is for */

    public IndexEntry(
			Date date,
			String name,
			int kind,
			String user) {
		this.date = date;
		this.name = name;
		this.kind = kind;
		this.user = user;
	}

	/** Determine whether this IndexEntry occurs
	 * before another IndexEntry.
	 * @param other represents the other entry
	 * to compare this entry to */

	public boolean isBefore(IndexEntry other) {
		// Both entries must have non-null dates.
		return date.before(other.date);
	}

	/** Determine whether this IndexEntry occurs
	 * after another IndexEntry.
	 * @param other represents the other entry
	 * to compare this entry to */

	public boolean isAfter(IndexEntry other) {
		return date.after(other.date);
	}

	/** Determine whether an arbitrary object
	 * represents the same IndexEntry object
	 * as this object.
	 * @param other represents the object to
	 * compare this IndexEntry to */

	public boolean equals(Object other) {
		if (other == null) return false;
		if (!(other instanceof IndexEntry)) return false;
		IndexEntry that = (IndexEntry) other;
		if (this.kind != that.kind) return false;
		// Compares through toString(), which drops milliseconds, so dates 12:00:00.100 and
		// 12:00:00.900 count as equal.
		if (Date.parse(this.date.toString()) !=
		  Date.parse(that.date.toString())) {
			return false;
		}
		// This entry's name and user must be non-null.
		if (!this.name.equals(that.name)) return false;
		if (!this.user.equals(that.user))
		  return false;
		return true;
	}

	/** Determine whether a kind of IndexEntry
	 * is a legal value
	 * @param kind represents the kind to check */

	public static boolean isValidKind(int kind) {
		// The range is inclusive: 0 through 6 pass, while -1 and 7 fail.
		if (kind < KIND_0 || kind > KIND_6)
			return false;
		else return true;
	}

	/** Description of this IndexEntry for
	 * diagnostic purposes */

	public String toString() {
		// Fields are joined by single spaces in the order date, kind, user, name.
		return date
			+ " "
			+ kind
			+ " "
			+ user
			+ " "
			+ name;
	}
}
