/*
 * Four database state codes and a prefix string, shared by the classes that implement this
 * interface.
 */
package itm.nr.catalog;

public interface CatalogConstants 
{
	public static final int STATE_EDIT			= 1;
	public static final int STATE_INDEXING	    = 2;
	public static final int STATE_INACTIVE		= 3;
	public static final int STATE_ACTIVE		= 4;
	
	public static final String PREFIX			= "$";
}
