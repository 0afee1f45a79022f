/*
 * Checked exception that prints a fixed console warning; getMessage returns null.
 */
package itm.nr.util;

public class InvalidDirectoryException extends Exception {
    InvalidDirectoryException (String fileName){
      System.out.println("Directory not found !!!! - PLEASE ENTER A VALID EXISTING DIRECTORY !!!!");
 
    }
}
