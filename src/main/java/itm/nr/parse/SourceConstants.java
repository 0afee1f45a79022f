/*
 * Constants shared by the sources: document type codes 0 to 6, small numeric codes, two size
 * limits, and the default buffer size.
 */
package itm.nr.parse;

public interface SourceConstants {

    public static final short TYPE_UNKNOWN=0;
    public static final short TYPE_HTML=1;
    public static final short TYPE_TEXT=2;
    public static final short TYPE_POSTSCRIPT=3;
    public static final short TYPE_SERVER_HTML=4;
    public static final short TYPE_DIGITAL_PAPER=5;
    public static final short TYPE_PDF=6;
    public static final short ALT_1=1;
    public static final short ALT_2=2;
    public static final short ALT_3=3;
    public static final short ALT_4=4;
    public static final int VALUE_1=1;
    public static final int VALUE_2=2;
    public static final int LIMIT_SMALL=1000;
    public static final int LIMIT_LARGE=500000;
    /**
     * ByteSource starts with a buffer of this many bytes and allocates a larger one when the
     * content size exceeds it.
     */
    public static final int DEFAULT_BUFFER_SIZE=
        20000;

}
