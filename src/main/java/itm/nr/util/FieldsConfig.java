package itm.nr.util;

/**
 * Interface constants are implicitly public, static and final, so any implementer sees
 * FIELDS_FILE.
 */
public interface FieldsConfig
{
  ///////////////////////////////
  // Constants
  ///////////////////////////////

  // File containing default field mapping
  static final String FIELDS_FILE = "Fields.lst";
}
