/*
 * Shared constant strings for the search protocol: its version tag, command names, the RAW format
 * and request modes.
 */
package itm.nr.search;

// Search protocol definitions.

public interface SearchProtocol
{
    // NRSP/1.0

    public static final String PROTOCOL_VERSION = "NRSP/1.0";

    // Root commands

    public static final String FIND = "FIND";
    public static final String LIST = "LIST";
    public static final String COUNT = "COUNT";
    public static final String FUZZY = "FUZZY";
    public static final String RAW = "RAW";

    /**
     * Request modes; SearchHandler compares the same literals for CASCADE and CONVERTED_LOCAL.
     */
    public static final String LOCAL = "LOCAL";
    public static final String CASCADE = "CASCADE";
    public static final String CONVERTED_LOCAL = "CONVERTED_LOCAL";
    public static final String USERFIELDS = "USERFIELDS";
    public static final String QUERY = "QUERY";
}
