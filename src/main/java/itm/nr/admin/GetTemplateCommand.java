package itm.nr.admin;

import itm.nr.catalog.$285;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which sends the lines of a named format template.
 * 
 * @see itm.nr.admin.$114
 */
class GetTemplateCommand extends $213 implements $114 {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public GetTemplateCommand(PrintStream out) {
    super(out, 0);
  } // constructor

  /**
   * Runs the command with the given request.
   * 
   * @param request
   *          the current client request
   */
  public void $333($165 request) {
    this.$1335 = request;
    Vector parameters = $1335.$547();
    String fileName;
    try {
      fileName = (String) parameters.elementAt(0);
    } catch (ArrayIndexOutOfBoundsException err) {
      $892("1 Syntax Error");
      $890();
      return;
    } //-- end try
    String directoryPath = $285.$1053();
    File templateFile = new File(directoryPath, fileName);
    FileInputStream inFile = null;
    if (false == isInDirectory(directoryPath, fileName)
        || false == templateFile.exists()) {
      $892("17 No such format template");
      $890();
      return;
    } else {
      try {
        inFile = new FileInputStream(directoryPath + '/'
            + fileName);
      } catch (IOException err) {
        $892("17 No such format template");
        $890();
        return;
      } //-- end try
    } //-- end if
    DataInputStream in = new DataInputStream(inFile);
    $892("0 OK");
    String line;
    while (true) {
      try {
        line = in.readLine();
      } catch (IOException err) {
        break;
      } //-- end try
      if (line == null)
        break;
      $889(line);
    } //-- end while
    try {
      inFile.close();
    } catch (IOException err) {
    } //-- end try
    $890();
  }

  /**
   * Determines whether the named file lies within the given directory.
   */
  private static boolean isInDirectory(String directoryPath, String fileName) {
    try {
      String base = new File(directoryPath + '/').getCanonicalPath();
      String path = new File(directoryPath + '/' + fileName).getCanonicalPath();
      if (false == base.endsWith(File.separator))
        base += File.separator;
      return path.startsWith(base);
    } catch (IOException err) {
      return false;
    } //-- end try
  }

} // class GetTemplateCommand
