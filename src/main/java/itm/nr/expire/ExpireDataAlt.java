package itm.nr.expire;

/**
 * Encoded expiry values and the name of the date file.
 */

public class ExpireDataAlt
    {
    /**
     * Once decoded, first plus second must equal third, or both checks report expiry.
     */
    protected static String encodedFirst = "MTI2MjUzNjI3NTQ1OQ==";
    protected static String encodedSecond = "NDE0NzU0NTk=";
    protected static String encodedThird = "MTI2MjU3Nzc1MDkxOA==";
    protected static final String TEST_FILE_NAME = "test.dat";
}
