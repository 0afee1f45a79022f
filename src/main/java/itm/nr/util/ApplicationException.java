/*
 * Checked exception type carrying an optional message and no cause.
 */
package itm.nr.util;

public class ApplicationException extends Exception {
    public ApplicationException() {
    }
    public ApplicationException(final String msg) {
        super(msg);
    }
}
