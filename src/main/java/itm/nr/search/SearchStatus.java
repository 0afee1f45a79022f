package itm.nr.search;

import itm.nr.util.ResponseStatus;

/**********************************************************************
*
*	INTERFACE: SearchStatus
*	
*	DECSRIPTION: Adds status codes specific to searching.
*		
***********************************************************************/
public interface SearchStatus 
	             extends ResponseStatus
{
    /**
     * Same four strings as SearchErrorCodes but under ResponseStatus; the two interfaces declare
     * them separately, so a changed message must be changed in both to keep them matching.
     */
    public final static String SERVICE_UNAVAILABLE = "3 Service unavailable";
    public final static String SEARCH_ERROR        = "4 Search error";
    public final static String FORMAT_ERROR        
        = "5 Result formatting error; Server may be configured incorrectly";
    public final static String RAW_ONLY            
        = "6 Only RAW search allowed without Server Properties file";

} // end( SearchStatus Interface )
