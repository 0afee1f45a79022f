package itm.nr.parse;

public interface SourceConstants {

    public static final short CODE_0=0;
    public static final short CODE_1=1;
    public static final short CODE_2=2;
    public static final short CODE_3=3;
    public static final short CODE_4=4;
    public static final short CODE_5=5;
    public static final short CODE_6=6;
    public static final short ALT_1=1;
    public static final short ALT_2=2;
    public static final short ALT_3=3;
    public static final short ALT_4=4;
    public static final int VALUE_1=1;
    public static final int VALUE_2=2;
    public static final int LIMIT_SMALL=1000;
    public static final int LIMIT_LARGE=500000;
    /**
     * Initial size of the ByteSource buffer; longer content replaces it with a buffer of exactly
     * the content size.
     */
    public static final int DEFAULT_BUFFER_SIZE=
        20000;

}
