/*
 * Prints messages to standard output, with "Error: " before error messages.
 */
package itm.nr.httpd;

public class Console {
	public static void printError(String message) {
		System.out.println("Error: " + message);
	}
	public static void printLine(String message) {
		System.out.println(message);
	}
}
