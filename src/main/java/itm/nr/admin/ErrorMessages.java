package itm.nr.admin;

import itm.nr.util.ResponseStatus;

/**
 * Lists the error messages that can be returned by the Admin Server, in
 * addition to the response codes inherited from the ResponseStatus interface.
 */
public interface ErrorMessages extends ResponseStatus {
  
  // Unknown server
  static final String UNKNOWN_SERVER = "3 Unknown server";
  
  // Access denied
  static final String ACCESS_DENIED = "4 Access denied";
  
  // Indexing in progress
  static final String INDEXING_IN_PROGRESS = "5 Indexing in progress";
  
  // Unknown property
  static final String UNKNOWN_PROPERTY = "6 Unknown property";
  
  // Unable to save properties
  static final String UNABLE_TO_SAVE_PROPERTIES = "7 Unable to save properties";
  
  // Invalid URL
  static final String INVALID_URL = "8 Invalid URL";
  
  // Already logged in
  static final String ALREADY_LOGGED_IN = "9 Already logged in";
  
  // NRindex already exists
  static final String NRINDEX_ALREADY_EXISTS = "10 NRindex already exists";
  
  // Unable to create NRindex
  static final String UNABLE_TO_CREATE_NRINDEX = "11 Unable to create NRindex";
  
  // No such NRindex
  static final String NO_SUCH_NRINDEX = "12 No such NRindex";
  
  // NRindex is incomplete
  static final String NRINDEX_INCOMPLETE = "13 NRindex is incomplete";
  
  // Cannot delete active NRindex
  static final String CANNOT_DELETE_ACTIVE_NRINDEX = "14 Cannot delete active NRindex";
  
  // Unable to open stop term file
  static final String UNABLE_TO_OPEN_STOP_TERM_FILE = "15 Unable to open stop term file";
  
  // Unable to set stop term
  static final String UNABLE_TO_SET_STOP_TERM = "16 Unable to set stop term";
  
  // No such format template
  static final String NO_SUCH_FORMAT_TEMPLATE = "17 No such format template";
  
  // Unable to open format template file
  static final String UNABLE_TO_OPEN_FORMAT_TEMPLATE_FILE = "18 Unable to open format template file";
  
  // Unable to set contents
  static final String UNABLE_TO_SET_CONTENTS = "19 Unable to set contents";
  
  // Unable to delete referenced format template
  static final String UNABLE_TO_DELETE_REFERENCED_FORMAT_TEMPLATE =
    "20 Unable to delete referenced format template";
  
  // Unable to set format template
  static final String UNABLE_TO_SET_FORMAT_TEMPLATE = "21 Unable to set format template";
  
  // Format template does not exist
  static final String FORMAT_TEMPLATE_DOES_NOT_EXIST = "22 Format template does not exist";
  
  // Cannot clone a NRindex that is currently being indexed
  static final String CANNOT_CLONE_ACTIVE_NRINDEX =
    "23 Cannot clone a NRindex that is currently being indexed";
  
  // Unable to open map file
  static final String UNABLE_TO_OPEN_MAP_FILE = "24 Unable to open map file";
  
  // Invalid directory
  static final String INVALID_DIRECTORY = "25 Invalid directory";
  
  // Unable to set map
  static final String UNABLE_TO_SET_MAP = "26 Unable to set map";
  
  // Unable to delete alternate server
  static final String UNABLE_TO_DELETE_ALTERNATE_SERVER = "27 Unable to delete alternate server";
  
  // Unable to set alternate server
  static final String UNABLE_TO_SET_ALTERNATE_SERVER = "28 Unable to set alternate server";
  
  // Unknown alternate server
  static final String UNKNOWN_ALTERNATE_SERVER = "29 Unknown alternate server";
  
  // Unable to set password
  static final String UNABLE_TO_SET_PASSWORD = "30 Unable to set password";
  
  // Specified time has passed
  static final String SPECIFIED_TIME_HAS_PASSED = "31 Specified time has passed";
  
  // Cannot index active NRindex
  static final String CANNOT_INDEX_ACTIVE_NRINDEX = "32 Cannot index active NRindex";
  
  // Unable to activate NRindex
  static final String UNABLE_TO_ACTIVATE_NRINDEX = "33 Unable to activate NRindex";
  
  // Cannot open format template
  static final String CANNOT_OPEN_FORMAT_TEMPLATE = "34 Cannot open format template";
  
  // Unable to save map
  static final String UNABLE_TO_SAVE_MAP = "35 Unable to save map";
  
  // Unable to save stop terms
  static final String UNABLE_TO_SAVE_STOP_TERMS = "36 Unable to save stop terms";
  
  // Unable to open URL file
  static final String UNABLE_TO_OPEN_URL_FILE = "37 Unable to open URL file";
  
  // Unable to save URL file
  static final String UNABLE_TO_SAVE_URL_FILE = "38 Unable to save URL file";
  
  // Unable to set URL
  static final String UNABLE_TO_SET_URL = "39 Unable to set URL";
  
  // Unable to save format template
  static final String UNABLE_TO_SAVE_FORMAT_TEMPLATE = "40 Unable to save format template";
  
  // Unable to establish connection to remote server
  static final String UNABLE_TO_CONNECT_TO_REMOTE_SERVER =
    "41 Unable to establish connection to remote server";
  
  // Unable to open extensions file
  static final String UNABLE_TO_OPEN_EXTENSIONS_FILE = "42 Unable to open extensions file";
  
  // Unable to set extension
  static final String UNABLE_TO_SET_EXTENSION = "43 Unable to set extension";
  
  // Invalid parser
  static final String INVALID_PARSER = "44 Invalid parser";
  
  // Unable to save extension
  static final String UNABLE_TO_SAVE_EXTENSION = "45 Unable to save extension";
  
  // Unsupported internet protocol
  static final String UNSUPPORTED_INTERNET_PROTOCOL = "46 Unsupported internet protocol";
  
  // Cannot delete default template
  static final String CANNOT_DELETE_DEFAULT_TEMPLATE = "47 Cannot delete default template";
  
  // Demo version has expired
  static final String DEMO_VERSION_EXPIRED = "48 Demo version has expired";
  
  // Unable to open fields file
  static final String UNABLE_TO_OPEN_FIELDS_FILE = "49 Unable to open fields file";
  
  // Unable to set field
  static final String UNABLE_TO_SET_FIELD = "50 Unable to set field";
  
  // Unable to save fields
  static final String UNABLE_TO_SAVE_FIELDS = "51 Unable to save fields";
  
  // Unable to open user-defined fields file
  static final String UNABLE_TO_OPEN_USER_FIELDS_FILE = "52 Unable to open user-defined fields file";
  
  // Unable to set user-defined field
  static final String UNABLE_TO_SET_USER_FIELD = "53 Unable to set user-defined field";
  
  // Unable to save user-defined fields
  static final String UNABLE_TO_SAVE_USER_FIELDS = "54 Unable to save user-defined fields";
}
