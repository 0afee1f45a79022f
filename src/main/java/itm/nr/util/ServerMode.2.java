/*
 * Constant string identifiers for server modes, shared by classes that implement or reference this
 * interface.
 */
package itm.nr.util;

/**
 * Mode identifiers.
 */
public interface ServerMode {
  String MODE_G = "G";
  String MODE_A = "A";
  String MODE_H = "H";
  String MODE_M = "M";
  String MODE_NONE = "None";
  String MODE_CGI = "CGI";
  String MODE_JAVA_CGI = "Java Viewer & CGI";
  String MODE_JAVA_BYTE = "Java Viewer & Byte Server";
}
