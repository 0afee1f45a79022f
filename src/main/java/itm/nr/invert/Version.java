/*
 * Returns the fixed integer 987 from a static method.
 */
package itm.nr.invert;

public class Version {
    public static int version() {
        return 987;
    }
}
