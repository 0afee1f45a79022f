package itm.nr.util;

/**
 * The names of different files used together in different classes.
 *
 */
public interface FieldsConstants {

	/**
	   * Name of the file in which the ordering of the fields is. 
	   */
	public static final String FIELDS_FILE = "Fields.lst";
}
