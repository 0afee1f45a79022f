/*
 * Defines search status strings, each a numeric code, a space and a message, so a reader can take
 * the code from the first token and the text from the rest.
 */
package itm.nr.search;

import itm.nr.util.$209;

/**********************************************************************
*
*	INTERFACE: SearchErrorCodes
*	
*	DECSRIPTION: Adds status codes specific to searching.
*		
***********************************************************************/
public interface SearchErrorCodes 
	             extends $209
{
    public final static String SERVICE_UNAVAILABLE = "3 Service unavailable";
    public final static String SEARCH_ERROR        = "4 Search error";
    public final static String FORMAT_ERROR        
        = "5 Result formatting error; Server may be configured incorrectly";
    public final static String RAW_ONLY            
        = "6 Only RAW search allowed without Server Properties file";

} // end( SearchErrorCodes Interface )
