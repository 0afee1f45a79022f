/*
 * Holds a name/value pair with a level; canIncrease and canDecrease report whether the level may
 * move within the 1 to 3 range.
 */
package itm.nr.util;

public class LevelEntry {

	private String name;
	private String value;
	private int level;

	public LevelEntry(String name, String value, int level) {
		this.name = name;
		this.value = value;
		this.level = level;
	}

	public void setLevel(int i) {
		level = i;
	}

	public int getLevel() {
		return level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * This only reports; setLevel itself accepts any number.
	 */
	public boolean canIncrease() {
		if(level >= 3){
			return false;
		}
		
		return true;
	}

	public boolean canDecrease() {
		if(level <= 1){
			return false;
		}
		
		return true;
	}
}
