package itm.nr.admin;

/**
 * NRCP Response Codes
 *
 */
public class ResponseCodes {

    /**
     * OK response
     */
    public static final String OK = "0 OK";

    /**
     * Syntax error response (such as legal command name but incorrect parameter)
     */
    public static final String SYNTAX_ERROR = "1 Syntax Error";

    /**
     *  Command not supported response
     */
    public static final String NOT_SUPPORTED = "2 Not supported";

    /**
     * The host does not know the hostname referred to in the command.
     */
    public static final String UNKNOWN_SERVER = "3 Unknown server";

    /**
     * The client is not allowed to perform the requested operation until a
     * successful login is performed
     */
    public static final String ACCESS_DENIED = "4 Access denied";

    /**
     * An indexing operation is currently in progress
     */
    public static final String INDEXING_IN_PROGRESS = "5 Indexing in progress";

    /**
     * Property name used with a get or set command is invalid
     */
    public static final String UNKNOWN_PROPERTY = "6 Unknown property";

    /**
     * Unable to update properties specified with set command
     */
    public static final String UNABLE_TO_SAVE_PROPERTIES = "7 Unable to save " +
                                                           "properties";

    /**
     * The specified URL is malformed
     */
    public static final String INVALID_URL = "8 Invalid URL";

    /**
     * Another session is already logged in
     */
    public static final String ALREADY_LOGGED_IN = "9 Already logged in";

    /**
     * The client has attempted to create an index with the same name as an existing
     * index
     */
    public static final String INDEX_ALREADY_EXISTS = "10 NRindex already exists";

    /**
     * Unable to create an index with the specified name.
     */
    public static final String UNABLE_TO_CREATE_INDEX = "11 Unable to create NRindex";

    /**
     * Index specified by the client does not exist.
     */
    public static final String NO_SUCH_INDEX = "12 No such NRindex";

    /**
     * Unable to delete index since an indexing operation has not been fully
     * executed on it.
     */
    public static final String INDEX_INCOMPLETE = "13 NRindex is incomplete";

    /**
     * Client attempted to delete an active index.
     */
    public static final String CANNOT_DELETE_ACTIVE_INDEX = "14 Cannot delete " +
                                                            "active NRindex";

    /**
     * Unable to open default stop terms file specified in properties.
     */
    public static final String UNABLE_TO_OPEN_STOP_TERM_FILE = "15 Unable to open " +
                                                               "stop term file";

    /**
     * Unable to set stop terms specified with a setStopTerms command
     */
    public static final String UNABLE_TO_SET_STOP_TERM = "16 Unable to set stop term";

    /**
     * Specified format template does not exist
     */
    public static final String NO_SUCH_FORMAT_TEMPLATE = "17 No such format template";

    /**
     * Unable to open format template file
     */
    public static final String UNABLE_TO_OPEN_FORMAT_TEMPLATE_FILE = "18 Unable to open " +
                                                                     "format template file";

    /**
     * Unable to set file of text specified with a setContents command
     */
    public static final String UNABLE_TO_SET_CONTENTS = "19 Unable to set contents";

    /**
     * Client attempted to delete a format template that is being referenced
     * by at least one index.
     */
    public static final String UNABLE_TO_DELETE_REFERENCED_FORMAT_TEMPLATE = "20 Unable " +
                                                                             "to delete referenced format template";

    /**
     * Unable to set format template
     */
    public static final String UNABLE_TO_SET_FORMAT_TEMPLATE = "21 Unable to set format template";

    /**
     * Parameter of getFormatTemplate does not exist
     */
    public static final String FORMAT_TEMPLATE_DOES_NOT_EXIST = "22 Format template " +
                                                                "does not exist";

    /**
     * Client attempted to clone an index that is currently being indexed
     */
    public static final String CANNOT_CLONE_ACTIVE_INDEX ="23 Cannot clone a NRindex " +
                                                          "that is currently being indexed";

    /**
     * Unable to open map file to load host-filename association
     */
    public static final String UNABLE_TO_OPEN_MAP_FILE = "24 Unable to open map file";

    /**
     * Specified directory does not exist or is not a direcotry
     */
    public static final String INVALID_DIRECTORY = "25 Invalid directory";

    /**
     * Server unable to save a host-file mapping set with a setMap command
     */
    public static final String UNABLE_TO_SET_MAP = "26 Unable to set map";

    /**
     * Alternate server entry associated with command is in use.
     */
    public static final String UNABLE_TO_DELETE_ALTERNATE_SERVER = "27 Unable to delete " +
                                                                   "alternate server";

    /**
     * Unable to set alternate server with setAltServer command
     */
    public static final String UNABLE_TO_SET_ALTERNATE_SERVER = "28 Unable to set " +
                                                                "alternate server";

    /**
     * Alternate server entry specified with a deleteAltServer or createIndexR command
     * does not exist
     */
    public static final String UNKNOWN_ALTERNATE_SERVER = "29 Unknown alternate server";

    /**
     * Unable to save password supplied with setPassword command
     */
    public static final String UNABLE_TO_SET_PASSWORD = "30 Unable to set " +
                                                        "password";

    /**
     * The specified scheduled indexing time has passed.
     */
    public static final String SPECIFIED_TIME_PASSED = "31 Specified time has passed";

    /**
     * The client attempted to index an active index.
     */
    public static final String CANNOT_INDEX_ACTIVE_INDEX = "32 Cannot index active " +
                                                           "NRindex";

    /**
     * Unable to active specified index
     */
    public static final String UNABLE_TO_ACTIVATE_INDEX = "33 Unable to activate " +
                                                          "NRindex";

    /**
     * Server cannot open format template
     */
    public static final String CANNOT_OPEN_FORMAT_TEMPLATE = "34 Cannot open format " +
                                                             "template";

    /**
     * Server unable to save the host-set mapping specified by setMap command
     */
    public static final String UNABLE_TO_SAVE_MAP = "35 Unable to save map";

    /**
     * Unable to save specified stop term list
     */
    public static final String UNABLE_TO_SAVE_STOP_TERMS = "36 Unable to save stop terms";

    /**
     * Unable to open URL file associated with specified index in NRindex.lst.
     */
    public static final String UNABLE_TO_OPEN_URL_FILE = "37 Unable to open URL file";

    /**
     * Unable to save URL file from setUrls command to NRindex.lst
     */
    public static final String UNABLE_TO_SAVE_URL_FILE = "38 Unable to save URL file";

    /**
     * Unable to save URL file from setUrl command to NRindex.lst
     */
    public static final String UNABLE_TO_SET_URL = "39 Unable to set URL";

    /**
     * Unable to save format template specified with setFormatTemplate command
     */
    public static final String UNABLE_TO_SAVE_FORMAT_TEMPLATE = "40 Unable to save " +
                                                                "format template";

    /**
     * Unable to establish connection to a remote server needed by a createIndexR
     * command
     */
    public static final String UNABLE_TO_CONNECT_REMOTE_SERVER = "41 Unable to establish " +
                                                                 "connection to remote server";

    /**
     * Server unable to open file with list of unsupported file extensions
     */
    public static final String UNABLE_TO_OPEN_EXTENSIONS_FILE = "42 Unable to open " +
                                                                "extensions file";

    /**
     * Server unable to save unsupported file extensions specified with setExtensions
     * command
     */
    public static final String UNABLE_TO_SET_EXTENSION = "43 Unable to set extension";

    /**
     * Client specified an invalid parser type
     */
    public static final String INVALID_PARSER = "44 Invalid parser";

    /**
     * Server was unable to save unsupported file extensions specified with the
     * setExtensions command to the file specified by the file.extensions property
     */
    public static final String UNABLE_TO_SAVE_EXTENSION = "45 Unable to save extension";

    /**
     * One of the descendants of an specified URL has an URL with an unsupported
     * protocol
     */
    public static final String UNSUPPORTED_PROTOCOL = "46 Unsupported internet protocol";

    /**
     * Attempt to delete default format template
     */
    public static final String CANNOT_DELETE_DEFAULT_TEMPLATE = "47 Cannot delete default template";

    /**
     * Demo version has expired
     */
    public static final String DEMO_VERSION_EXPIRED = "48 Demo version has expired";

}
