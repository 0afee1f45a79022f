/**
 * Contract for an object whose String value can be stored and read back.
 */
interface GetSetString {
    void setString(String s);
    String getString();
}
