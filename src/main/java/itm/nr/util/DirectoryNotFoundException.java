/*
 * Checked exception whose constructor prints a fixed console warning and discards its argument.
 */
package itm.nr.util;

public class DirectoryNotFoundException extends Exception {
    DirectoryNotFoundException(String s){
       System.out.println("Directory not found !!!! - PLEASE ENTER A VALID EXISTING DIRECTORY !!!!");
    }

}
