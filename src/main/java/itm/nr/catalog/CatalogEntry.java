package itm.nr.catalog;

/**
 * Holds a set of values for a catalog entry.
 */

public class CatalogEntry implements Cloneable
{
/**
 * The name of the entry
 */
   public String name;

/**
 * The first value of the entry
 */
   public int first;

/**
 * The second value of the entry
 */
   public int second;

/**
 * The third value of the entry
 */
   public int third;

/**
 * The fourth value of the entry
 */
   public int fourth;

/**
 * The usage state of the entry
 */
   public boolean enabled;

/**
 * Creates a new instance of catalog entry
 */
   public CatalogEntry()
   {}

/**
 * Creates a new instance of catalog entry with the specified objects
 */
   public CatalogEntry(
      String name,
      int first,
      int second,
      int third,
      int fourth,
      boolean enabled 
      )
   {
      this.name = name;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
      this.enabled = enabled;
   }

/**
 * Copies this instance
 */
   public synchronized Object clone()
   {
      try {
         // super.clone already copies every field, and the assignments below repeat that. The name
         // String is shared, not duplicated.
         CatalogEntry ce = (CatalogEntry)super.clone();
         ce.name = name;
         ce.first = first;
         ce.second = second;
         ce.third = third;
         ce.fourth = fourth;
         ce.enabled = enabled;
         return ce;
      }
      catch( CloneNotSupportedException e) {
         // Not reached, since the class implements Cloneable.
         return null;
      }
   }

/**
 * Returns a textual representation of the instance
 */
   public String toString()
   {
      String ss = "F";
      if( enabled ) ss="T";
      // E.g. "idx 1 2 3 4 T", with T or F for enabled.
      return name + " " + first + " " + second + " " + third + " " + fourth + " " + ss;
   }
}
