/*
 * Prints log messages to standard output, errors with an "Error: " prefix.
 */
package itm.nr.httpd;

public class Console{

	 public static void logError(String error){
	 	System.out.println("Error: "+error);
	 }
	 
	 public static void logMessage(String error){
	 	System.out.println(error);
	 }


}
