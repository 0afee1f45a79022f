/*
 * Holds a directory name without its trailing separator. A static flag is shared by every instance
 * and by checkDirectory; it turns false once any path checked or constructed is not a directory,
 * and no code here sets it true again.
 */
package itm.nr.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class DirectoryPath {
    public String path;
    Vector entries = new Vector();
    private static boolean allDirectories = true;

    Enumeration elements(){
      return entries.elements();
    }

    public static boolean checkDirectory(String path)
    {File directory = new File(path);
      if (!directory.isDirectory()){
        allDirectories = false;
      }
     return allDirectories;
    }


    public DirectoryPath(String name) {
      File directory = new File(name);
      if (!directory.isDirectory()){
        allDirectories = false;
      }
      // One trailing separator is cut, so "docs/" becomes "docs".
      if (directory.toString().endsWith(File.separator)){
        this.path = directory.toString().substring(0,directory.toString().length()-1);
       }
      else {
        this.path = directory.toString();
      }
    }
}
