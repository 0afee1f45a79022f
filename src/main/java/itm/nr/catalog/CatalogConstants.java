package itm.nr.catalog;

/**
 * Defines constants shared by the NRS catalogs.
 */
public interface CatalogConstants {
  
  /**
   * The KIND values are distinct consecutive integers from 1 to 4.
   */
  static final int KIND_1 = 1;
  
  static final int KIND_2 = 2;
  
  static final int KIND_3 = 3;
  
  static final int KIND_4 = 4;
  
  /**
   * Separator string.
   */
  static final String SEPARATOR = "$";
}
