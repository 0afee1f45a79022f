/*
 * Asks for a temporary-files directory on Unix-like systems and prepares the server's working
 * directory from it. getPath turns the text in dirField into baseDir, normally
 * "<dir>/netresults/"; copyFiles copies Server.cfg and each file of ./temp there with /bin/cp, and
 * Config is then loaded from that copy, given the CD path, temp directory and file: URLs, and
 * committed. isInstalled looks for an existing Server.cfg under the same path; if it is found the
 * constructor runs startExisting at once, otherwise OK in action runs the install. The done flag
 * lets a polling caller wait for the OK step, and the static fields, baseDir above all, are read
 * from outside after the dialog ends.
 */
package itm.nr.serve;

import itm.nr.util.CreateFailedDialog;
import itm.nr.util.FileNotDirectoryDialog;
import itm.nr.util.Config;
import itm.nr.util.UnableToWriteDialog;
import itm.nr.util.DirectoryPath;
import itm.nr.util.DirectoryNotFoundException;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServerDirectoryFrame extends Frame
{

/**
 * Server.cfg path named in error messages; it stays "" until startExisting or an OK install sets
 * it.
 */
public String configFile = "";

/**
 * getPath fills userDir, driveLetter, dirInfo and baseDir; baseDir is also set by isInstalled and
 * rewritten by the Config steps.
 */
static String osName;
static String userDir;
static DirectoryPath dirInfo;
static String driveLetter;
static String baseDir;

/**
 * Set true only after an OK click completes; DesktopServer polls it.
 */
boolean done = false;

Button okButton, cancelButton;
/**
 * Static, so each new frame replaces it and getPath always reads the latest frame's field.
 */
static TextField dirField;
Label label;
String extraText;
Vector items;

/**
 * The single GridBagConstraints object is reused, so fill BOTH set for the text field also applies
 * to both buttons.
 */
public ServerDirectoryFrame(String name, String directory) {
    super(name);

    GridBagConstraints gbc = new GridBagConstraints();
    GridBagLayout gbl = new GridBagLayout();

    setFont(new Font("Dialog", Font.BOLD, 12));
    setLayout(gbl);
    setBackground( Color.lightGray);

    label = new Label("Please enter the directory to copy temporary files.");
    gbc.gridx = 1; gbc.gridy = 1;
    gbc.gridwidth = 4; gbc.gridheight = 1;
    gbc.weightx = 1; gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(0,30,0,0);
    gbl.setConstraints(label, gbc); add(label);

    label = new Label("Note: This installation will create the directory if it does not exist.");
    gbc.gridx = 1; gbc.gridy = 2;
    gbc.gridwidth = 4; gbc.gridheight = 1;
    gbc.weightx = 1; gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(0,30,0,0);
    gbl.setConstraints(label, gbc); add(label);

    dirField = new TextField(" ");
    dirField.setText(directory);
    gbc.gridx = 1; gbc.gridy = 3;
    gbc.gridwidth = 2; gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1; gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(20,30,0,50);
    gbl.setConstraints(dirField,gbc); add(dirField);

    okButton = new Button("OK");

    gbc.gridx = 1; gbc.gridy = 4;
    gbc.gridwidth = 1; gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1; gbc.weighty = 0;
    gbc.insets = new Insets(10,30,0,50);
    gbl.setConstraints(okButton,gbc); add(okButton);

    cancelButton = new Button("Cancel");
    gbc.gridx = 2; gbc.gridy = 4;
    gbc.gridwidth = 1; gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1; gbc.weighty = 0;
    gbc.insets = new Insets(10,30,0,50);
    gbl.setConstraints(cancelButton,gbc); add(cancelButton);

    // Runs last because isInstalled reaches getPath, which reads dirField; an existing install is
    // started without showing the window.
    if( isInstalled() )
    {
        try {
            startExisting();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

} //ServerDirectoryFrame end

public boolean handleEvent(Event e) {

    // Closing the window exits the JVM with status 0.
    if( e.id == Event.WINDOW_DESTROY ) {
        exitApp();
        return true;
    }
    else {
        return super.handleEvent(e);
    }

} //handleEvent end

private void exitApp()
{
    dispose();
    System.exit(0);
}

public boolean action(Event e, Object arg) 
{
    // exitApp ends the JVM, so nothing below runs for Cancel.
    if (e.target == cancelButton)
        exitApp();

    if (e.target instanceof Button) {
        try {

        // A failed check has already shown a dialog; returning keeps the frame open for another
        // attempt.
        if( !checkDirectory() ) return true;

        if (!isInstalled()) {
            System.out.println("Copying temp files on " + getPath() + " ,please wait ...");

            // baseDir here is what the isInstalled call just above computed from dirField.
            configFile = baseDir+"Server.cfg";
            // copyFiles derives its own target from getPath rather than using this argument.
            copyFiles(baseDir);
            Config.load(baseDir+"Server.cfg");
            Config.setCdPath(userDirBase());

            // Backslashes become slashes before setTempHtmlDir, and only then is ':' turned into '|' for the
            // file: URLs. For example, "c:\" gives "c:/" and then "file:c|/".
            baseDir = baseDir.replace('\\','/');
            Config.setTempHtmlDir(baseDir);

            baseDir = baseDir.replace(':','|');
            Config.setTempHtmlUrl("file:"+baseDir);
            Config.setNoResultUrl("file:"+baseDir+"noResults.html");
            Config.commit();

            // dispose runs before done is set, so the polling caller resumes only after the window
            // is gone.
            dispose();
            done = true;
        }
        else { //user has selected OK and directory has already been installed
            hide();
            startExisting();
            done = true;
        }

        } catch (Exception ex) {
                // Any failure during install prints the error, asks to delete configFile, and
                // exits with status 0.
                System.out.println(ServerDirectoryFrame.serverName()+" --> "+ex);
                System.out.println("Please delete "+configFile+" and reinstall.");
                System.exit(0);
        }
    }

    return false;
}

/**
 * Copies Server.cfg and the temp files again on every start, then reapplies the CD path, temp
 * directory and URLs to Config.
 */
private void startExisting() {
    try{    
        System.out.println("Already installed, so starting NRServer.... ");


        configFile = pathOrEmpty()+"Server.cfg";

        copyFiles(baseDir);

        // Recomputes baseDir from dirField just before it is used to build the Server.cfg path.
        getPath();
        Config.load(baseDir+"Server.cfg");
        Config.setCdPath(userDirBase());


        baseDir = baseDir.replace('\\','/');
        Config.setTempHtmlDir(baseDir);

        baseDir = baseDir.replace(':','|');
        Config.setTempHtmlUrl("file:"+baseDir);
        Config.setNoResultUrl("file:"+baseDir+"noResults.html");

        Config.commit();

    }
    catch (Exception e) {
        System.out.println(ServerDirectoryFrame.serverName()+" --> "+e);
        System.out.println("Please delete "+configFile+" and reinstall.");
        System.exit(0);
    }
}

// Returns user.dir cut off before its "netresults" component, without a trailing slash.
public static String userDirBase() {
    // Example: "/home/u/netresults/bin" gives tokens "/", "home", "/", "u", "/" before
    // "netresults", so "/home/u/" becomes "/home/u"; only a whole "netresults" component matches,
    // and without one the full user.dir is returned.
    String dir = System.getProperty("user.dir");
    int done = 1;

    // The true flag returns each "/" as a token, so the kept separators are appended too.
    StringTokenizer st = new StringTokenizer(dir,"/",true);
    StringBuffer userDirBase = new StringBuffer("");

    while( done != 0 && st.hasMoreElements() ) {
        String tmp = st.nextToken();
        if( tmp.equals("netresults") ) done = 0;
        else userDirBase.append(tmp);
    }
    dir = userDirBase.toString();
    if( dir.endsWith("/") ) {
       dir = dir.substring(0,dir.length()-1);
    }

    return dir;
}

public void copyFiles(String todir) 
{

    Runtime rt = Runtime.getRuntime();

    osName = System.getProperty("os.name");

    try {
        // On Windows nothing is copied; every other system uses /bin/cp and /bin/chmod.
        if (!osName.startsWith("Win"))
        {
   
         String dir1 = System.getProperty("user.dir");
            // ensureDirectory creates the netresults folder that getPath only names.
            todir=ensureDirectory(getPath()).toString();

            try {
                // A non-zero cp exit becomes an IOException, which the inner catch wraps in a
                // RuntimeException that the outer catch rethrows.
                if (rt.exec(new String[] { "/bin/cp", dir1+File.separator+"etc"+File.separator+"Server.cfg", todir }).waitFor() != 0)
                    throw new IOException("Unable to copy Server.cfg to " + todir);

                // Each file of the temp directory is copied on its own.
                String[] tempFiles = tempFiles();
                for(int i=0;i<tempFiles.length;i++) {

                // Each copy is waited for, then its error output is echoed to stdout, and a
                // non-zero exit aborts the remaining files.
                Process proc=rt.exec(new String[] { "/bin/cp", dir1+File.separator+"temp"+File.separator+tempFiles[i], todir });
                proc.waitFor();
                int ch;
                InputStream err=proc.getErrorStream();
                while ((ch=err.read())!=-1)
                    System.out.print((char)ch);
                err.close();
                if (proc.exitValue() != 0)
                    throw new IOException("Unable to copy " + tempFiles[i] + " to " + todir);
                }
                // Gives the owner read and write and removes write for group and others; this
                // command is not waited for and its exit status is not checked.
                rt.exec(new String[] { "/bin/chmod", "u+rw,go-w", todir+File.separator+"Server.cfg" });
            } catch (Exception e) { throw new RuntimeException(e);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (Exception e) {
        e.printStackTrace();
    }
}

//------------------------------------------------------------------------
public boolean isInstalled() {
    try {
        // baseDir normally ends with "/", so the path holds "//", which File normalizes on Unix;
        // on success baseDir becomes the Server.cfg file path.
        File testFile = new File(resolvePath()+"/Server.cfg");

        if( !testFile.exists() ) {
            return false;
        }
        else if( testFile.exists() ) {
            baseDir = testFile.toString();
            return true;
        }
    } catch(Exception e) {
        e.printStackTrace();
    }
    return true;
}

//------------------------------------------------------------------------
public String pathOrEmpty() {
    // Returns "" when getPath throws, so configFile becomes just "Server.cfg".
    String dd = "";
    try {
        dd=getPath();
    } catch (Exception e){
        e.printStackTrace();
    }
    return dd;
}
//------------------------------------------------------------------------
private String ensureDirectory(String pathname) throws IOException 
{
    // mkdir creates only the last level; if it fails, the path is still returned.
    File path=new File(pathname);

    if (!path.exists()) {
	if (path.mkdir()) {
	    System.out.println(path.toString()+" created!");
	}
    }

    return path.toString();
}
//----------------------------------------------------------------------
private static String serverName() {
    return "UnixServer";
}
//----------------------------------------------------------------------
private String[] tempFiles() {
    return new File("temp").list();
}
//------------------------------------------------------------------------
private boolean checkDirectory() {
    // Creates a missing directory one level deep, otherwise rejects a non-directory or an
    // unwritable one, each with its own dialog; any exception exits with status 0.
    boolean success = true;

    try {
        String sTo_Path_Temp = new String(dirField.getText().trim());
        File file = new File( sTo_Path_Temp );

        if( !file.exists() ) {
            if( !file.mkdir() ) {
                CreateFailedDialog dialog = new CreateFailedDialog(this,sTo_Path_Temp);
                success = false;
            }
        }
        else if( !file.isDirectory() ) {
             FileNotDirectoryDialog dialog = new FileNotDirectoryDialog(this,sTo_Path_Temp);
             success = false;
        }
        else if( !file.canWrite() ) {
            UnableToWriteDialog dialog = new UnableToWriteDialog(this,sTo_Path_Temp);
            success = false;
        }
    } catch (Exception e) {
        System.out.println("get_Path() failed");
        System.exit(0);
    }

    return success;
}




public String getPath()

    throws DirectoryNotFoundException, IOException, InterruptedException{

    Runtime rt = Runtime.getRuntime();
    try {

    userDir = System.getProperty("user.dir");
    String sTo_Path_Temp = new String(dirField.getText().trim());

    StringTokenizer stOSVer = new StringTokenizer(sTo_Path_Temp, ":");
    // The text before the first ':' is taken as the drive; empty text makes nextToken throw, which
    // leads to the exit at the catch below.
    driveLetter = stOSVer.nextToken();

    boolean _makedir = true;
    // only for windows

    if( sTo_Path_Temp.equals(driveLetter+":")) {
        // Example: "c:" or "c:\" sets baseDir to "c:\" and creates nothing; "/tmp" matches neither
        // case and goes to the netresults branch.
        _makedir = false;
        baseDir = (driveLetter + ":\\".trim());
    }
    if( sTo_Path_Temp.equals(driveLetter+":\\")) {
        _makedir = false;
        baseDir = (driveLetter + ":\\".trim());
    }

    if( _makedir ) {

        // Example: "/tmp" gives baseDir "/tmp/netresults/"; the first branch creates the entered
        // directory when DirectoryPath.checkDirectory returns false.
        if( !DirectoryPath.checkDirectory( sTo_Path_Temp.trim() ) ) {
            ensureDirectory(sTo_Path_Temp.trim());
            baseDir = (sTo_Path_Temp.trim()+"/netresults/");
        }
        else {
            dirInfo = new DirectoryPath(sTo_Path_Temp.trim());
            baseDir = dirInfo.path+"/netresults/";
        }
    }   // end _makedir

    }   // end try

    catch (Exception ex) {
        // Any failure while resolving the path exits with status 0 without a message.
        System.exit(0);
    }
    return baseDir;

} // end getPath

private String resolvePath() throws Exception {
   return getPath();
}



}
