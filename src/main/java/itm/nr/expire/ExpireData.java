package itm.nr.expire;

/**
 * Encoded expiry values and the name of the date file.
 */

public class ExpireData
    {
    /**
     * Once decoded, first plus second must equal third, or both checks report expiry.
     */
    protected static String encodedFirst = "MTI2MjU3OTIwMDg4Mw==";
    protected static String encodedSecond = "MjU3MjAwODgz";
    protected static String encodedThird = "MTI2MjgzNjQwMTc2Ng==";
    protected static final String TEST_FILE_NAME = "test.dat";
}
