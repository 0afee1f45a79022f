package itm.nr.util;

/**
 * One line "key=Name N" of a database's <type>Entries.usr. N is the level, 1 to 3: level 1 stores
 * the value in the user field, level 2 indexes it as text, level 3 does both.
 */
public class UserEntry {

	private String key;
	private String name;
	private int number;

	public UserEntry(String key, String name, int number) {
		this.key = key;
		this.name = name;
		this.number = number;
	}

	public String key() {
		return key;
	}

	public String name() {
		return name;
	}

	/** True when the value is stored in the entry's user field. */
	public boolean takesValue() {
		return (number & 1) != 0;
	}

	/** True when the value is also indexed as text of the entry's field. */
	public boolean keepsText() {
		return (number & 2) != 0;
	}
}
