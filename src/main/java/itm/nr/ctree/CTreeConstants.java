/*
 * Size limits, mode codes, choice markers and bit masks shared by the tree classes.
 */
package itm.nr.ctree;

public interface CTreeConstants 
{

	 public static final int BLOCK_SIZE		  = 512,
			   MAX_NODES		 = 500000,
			   TEXT_BUFFER_SIZE  = 2048,
	
			   MODE_NORMAL		 = 0,
			   MODE_SEARCH		 = 1,
			   MODE_BUILD		  = 2,
			   MODE_WRITE		  = 3;
	
	 public static final short NO_CHOICE		   = 0,
			   CHOICE	 = 1;
	
	 /**
	  * TreeStatistics.rootSize adds one extra slot when it counts more first letters than
	  * MAX_CHOICE_LETTERS.
	  */
	 public static final int FALSE_VALUE		 = 0,
			   TRUE_VALUE		  = 1,
	
			   SIX_BIT_MASK		  = 63,//b  0011 1111
			   MAX_CHOICE_LETTERS  = 62,//b  0011 1110
			   BITS_PER_BYTE		 = 8,
	
			   INDEX_FIRST		 = 0,
			   INDEX_SECOND		  = 1,
	
			   DEFAULT_PAGE_SIZE   = 4096,
			   DEFAULT_MAX_ENTRIES = 10000;
}
