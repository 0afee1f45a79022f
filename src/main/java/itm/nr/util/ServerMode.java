package itm.nr.util;

/**
 * Constants for the possible configurations for how a server will work.
 */
public interface ServerMode {

    /**
     * Values are display strings; compare them with equals, not ==.
     */
    public static final String MODE_NONE = "None";
    public static final String MODE_CGI = "CGI";
    public static final String MODE_JAVA_VIEWER_CGI = "Java Viewer & CGI";
    public static final String MODE_JAVA_VIEWER_BYTE_SERVER = "Java Viewer & Byte Server";

    public static final String MODE_G = "G";
    public static final String MODE_A = "A";
    public static final String MODE_H = "H";
    public static final String MODE_M = "M";

}
