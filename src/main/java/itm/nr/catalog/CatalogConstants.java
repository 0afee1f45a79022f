package itm.nr.catalog;

/**
 * Defines constants shared by the NRS catalogs.
 */
public interface CatalogConstants {
  
  /**
   * The database states are distinct consecutive integers from 1 to 4.
   */
  static final int STATE_EDIT = 1;
  
  static final int STATE_INDEXING = 2;
  
  static final int STATE_INACTIVE = 3;
  
  static final int STATE_ACTIVE = 4;
  
  /**
   * Separator string.
   */
  static final String SEPARATOR = "$";
}
