/*
 * Orders keys by name, then by rank, returning only -1, 0 or 1; equal names with ranks 2 and 5
 * give -1.
 */
package itm.nr.invert;

public class SortKey  {
	
	public String name;
	public int rank;
	
	public SortKey() {
		name = "";
	}	
	public SortKey(SortKey p) {
		name = p.name;
		rank = p.rank;
	}
	
	public int compareTo(SortKey arg) {
		int retval;
		if ((retval = name.compareTo(arg.name)) < 0) {
			return -1;
		}
		if (retval > 0) {
			return 1;
		}
		if (rank < arg.rank) {
			return -1;
		}
		if (rank > arg.rank) {
			return 1;
		}
		return 0;
	}
}
