/*
 * Holds the status lines sent on admin connections. Each is a number, one space, then text. The
 * numbers rise by one in declaration order from 0 to 48, and each constant has its own number.
 * Commands pass one of these to their status method before any data lines, so the leading number
 * tells success from the kind of failure.
 */
package itm.nr.admin;

/**
 * A collection of string constants that defines all possible server status
 * messages for admin connections.
 */
public class Responses
{
    /**
     * Code 0, the only success status, is sent before data lines such as the state from
     * IndexCountCommand or the list from ListCommand.
     */
    public static final String OK = 
        "0 OK";
    /**
     * Sent when a required request argument is absent, for example when elementAt(0) throws, or
     * when ListCommand receives a type other than G, A, M or F.
     */
    public static final String SYNTAX_ERROR = 
        "1 Syntax Error";
    public static final String NOT_SUPPORTED = 
        "2 Not supported";
    public static final String UNKNOWN_SERVER = 
        "3 Unknown server";
    public static final String ACCESS_DENIED = 
        "4 Access denied";
    /**
     * UpdateCommand sends this while an earlier indexing thread is still alive, so only one
     * indexer runs at a time.
     */
    public static final String INDEXING_IN_PROGRESS = 
        "5 Indexing in progress";
    public static final String UNKNOWN_PROPERTY = 
        "6 Unknown property";
    public static final String SAVE_PROPERTIES_FAILED = 
        "7 Unable to save properties";
    public static final String INVALID_URL = 
        "8 Invalid URL";
    public static final String ALREADY_LOGGED_IN = 
        "9 Already logged in";
    public static final String INDEX_EXISTS =
        "10 NRindex already exists";
    public static final String CREATE_INDEX_FAILED =
        "11 Unable to create NRindex";
    /**
     * Covers both a missing index and an IOException during the state lookup, in ActivateCommand,
     * IndexCountCommand and UpdateCommand.
     */
    public static final String NO_SUCH_INDEX =
        "12 No such NRindex";
    /**
     * ActivateCommand sends this when the state number is neither 3 nor 4.
     */
    public static final String INDEX_INCOMPLETE =
        "13 NRindex is incomplete";
    public static final String CANNOT_DELETE_ACTIVE =
        "14 Cannot delete active NRindex";
    public static final String STOP_TERM_FILE_OPEN_FAILED =
        "15 Unable to open stop term file";
    public static final String SET_STOP_TERM_FAILED =
        "16 Unable to set stop term";
    public static final String NO_SUCH_TEMPLATE =
        "17 No such format template";
    public static final String TEMPLATE_FILE_OPEN_FAILED =
        "18 Unable to open format template file";
    public static final String SET_CONTENTS_FAILED =
        "19 Unable to set contents";
    public static final String DELETE_REFERENCED_TEMPLATE =
        "20 Unable to delete referenced format template";
    public static final String SET_TEMPLATE_FAILED =
        "21 Unable to set format template";
    public static final String TEMPLATE_NOT_EXIST =
        "22 Format template does not exist";
    public static final String CLONE_WHILE_INDEXING =
        "23 Cannot clone a NRindex that is currently being indexed";
    public static final String MAP_FILE_OPEN_FAILED =
        "24 Unable to open map file";
    public static final String INVALID_DIRECTORY =
        "25 Invalid directory";
    public static final String SET_MAP_FAILED =
        "26 Unable to set map";
    public static final String DELETE_ALT_SERVER_FAILED =
        "27 Unable to delete alternate server";
    public static final String SET_ALT_SERVER_FAILED =
        "28 Unable to set alternate server";
    public static final String UNKNOWN_ALT_SERVER =
        "29 Unknown alternate server";
    public static final String SET_PASSWORD_FAILED =
        "30 Unable to set password";
    public static final String TIME_PASSED =
        "31 Specified time has passed";
    public static final String INDEX_ACTIVE =
        "32 Cannot index active NRindex";
    /**
     * ActivateCommand sends this when the build type does not fit the server value, or when a
     * catalog call fails after the state check.
     */
    public static final String ACTIVATE_FAILED =
        "33 Unable to activate NRindex";
    public static final String TEMPLATE_OPEN_FAILED =
        "34 Cannot open format template";
    public static final String SAVE_MAP_FAILED =
        "35 Unable to save map";
    public static final String SAVE_STOP_TERMS_FAILED =
        "36 Unable to save stop terms";
    public static final String URL_FILE_OPEN_FAILED =
        "37 Unable to open URL file";
    public static final String URL_FILE_SAVE_FAILED =
        "38 Unable to save URL file";
    public static final String SET_URL_FAILED =
        "39 Unable to set URL";
    public static final String SAVE_TEMPLATE_FAILED =
        "40 Unable to save format template";
    public static final String REMOTE_CONNECTION_FAILED =
        "41 Unable to establish connection to remote server";
    public static final String EXT_FILE_OPEN_FAILED =
        "42 Unable to open extensions file";
    public static final String SET_EXTENSION_FAILED =
        "43 Unable to set extension";
    public static final String INVALID_PARSER =
        "44 Invalid parser";
    public static final String SAVE_EXTENSION_FAILED =
        "45 Unable to save extension";
    public static final String UNSUPPORTED_PROTOCOL =
        "46 Unsupported internet protocol";
    public static final String CANNOT_DELETE_DEFAULT_TEMPLATE =
        "47 Cannot delete default template";
    /**
     * This is the highest code, 48, and it ends the unbroken run that starts at 0.
     */
    public static final String DEMO_EXPIRED =
        "48 Demo version has expired";
}
