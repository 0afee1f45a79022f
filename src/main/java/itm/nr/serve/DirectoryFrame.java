package itm.nr.serve;

import itm.nr.util.DirectoryNotFoundException;
import itm.nr.util.DirectoryPath;
import itm.nr.util.UnableToWriteDialog;
import itm.nr.util.FileNotDirectoryDialog;
import itm.nr.util.Config;
import itm.nr.util.CreateFailedDialog;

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
import java.util.StringTokenizer;

/**
 * A Frame class to get a directory input from user, if temp files have not yet been copied over
 * If temp files not copied over:
 *      Get input from user and use it to copy temp files
 *      Set properties files to point to this directory
 *      Destroy the frame
 */
public class DirectoryFrame extends Frame {
    public String installPath = "";
    String osName, userDir;
    DirectoryPath pathHelper;
    String drive;
    /**
     * Static so DesktopServer can read the last value after the frame is gone. hasConfig,
     * getTargetDir, action and startServer all overwrite it, and it may hold a directory, the
     * Server.cfg path or a URL-style path, depending on which ran last.
     */
    static String targetDir;
    boolean done=false;
    Button okButton, cancelButton;
    /**
     * Static, so every instance shares one field; getTargetDir and checkDirectory both read the
     * path from it.
     */
    static TextField pathField;
    Label messageLabel;
    String unusedText;

public DirectoryFrame(String s,String defaultPath){
    super(s);
    GridBagConstraints constraints=new GridBagConstraints();
    GridBagLayout gridbag=new GridBagLayout();
    setFont(new Font("Dialog",Font.BOLD,12));
    setLayout(gridbag);
    setBackground(Color.lightGray);
    // Plain instructions
        messageLabel=new Label("Please enter the directory to copy temporary files.");
        constraints.gridx=1;
        constraints.gridy=1;
        constraints.gridwidth=4;
        constraints.gridheight=1;
        constraints.weightx=1.0;
        constraints.weighty=0;
        constraints.anchor=GridBagConstraints.NORTHWEST;
        constraints.insets=new Insets(0,30,0,0);
        gridbag.setConstraints(messageLabel,constraints);
        add(messageLabel);
    // Plain instructions
        messageLabel=new Label("Note: This installation will create the directory if it does not exist.");
        constraints.gridx=1;
        constraints.gridy=2;
        constraints.gridwidth=4;
        constraints.gridheight=1;
        constraints.weightx=1.0;
        constraints.weighty=0;
        constraints.anchor=GridBagConstraints.NORTHWEST;
        constraints.insets=new Insets(0,30,0,0);
        gridbag.setConstraints(messageLabel,constraints);
        add(messageLabel);

    // Create a text field for the user to enter the directory name into
        pathField=new TextField(" ");
        pathField.setText(defaultPath);
        constraints.gridx=1;
        constraints.gridy=3;
        constraints.gridwidth=2;
        constraints.gridheight=1;
        constraints.fill=GridBagConstraints.BOTH;
        constraints.weightx=1.0;
        constraints.weighty=0;
        constraints.anchor=GridBagConstraints.NORTHWEST;
        constraints.insets=new Insets(20,30,0,50);
        gridbag.setConstraints(pathField, constraints);
        add(pathField);

    // Create OK button - OK to go ahead and copy
        okButton=new Button("OK");
        constraints.gridx=1;
        constraints.gridy=4;
        constraints.gridwidth=1;
        constraints.gridheight=1;
        constraints.fill=GridBagConstraints.BOTH;
        constraints.weightx=1.0;
        constraints.weighty=0.0;
        constraints.insets=new Insets(10,30,0,50);
        gridbag.setConstraints(okButton,constraints);
        add(okButton);
    // Create cancel button - Cancel to exit
        cancelButton=new Button("Cancel");
        constraints.gridx=2;
        constraints.gridy=4;
        constraints.gridwidth=1;
        constraints.gridheight=1;
        constraints.fill=GridBagConstraints.BOTH;
        constraints.weightx=1.0;
        constraints.weighty=0.0;
        constraints.insets=new Insets(10,30,0,50);
        gridbag.setConstraints(cancelButton,constraints);
        add(cancelButton);
   // This check must stay after pathField gets the default path, since hasConfig reads it. When
   // Server.cfg is already there, the server starts from the constructor before the frame is ever
   // shown.
   if (hasConfig()){
       // Temp files on the drive
            try{
                startServer();
            }catch (Exception e){e.printStackTrace();}
    }
}
@Override
public boolean handleEvent(Event evt){
    // Closing the window ends the whole VM, not just this frame.
    if(evt.id==Event.WINDOW_DESTROY) {
        exitApp();
        return true;
    }
    return super.handleEvent(evt);
}
private void exitApp(){
    dispose();
    System.exit(0);
}

@Override
public boolean action(Event event,Object o){
    // exitApp never returns, because System.exit ends the VM, so Cancel never reaches the install
    // steps below.
    if (event.target==cancelButton) exitApp();
    if (event.target instanceof Button)
        try{
            File aFile=new File(pathField.getText().trim());
            if(!aFile.exists()){
                aFile=new File(pathField.getText().trim());
                System.out.println("Directory "+aFile.toString()+" does not exists.. creating ...");
                aFile.mkdirs();
            }
            // checkDirectory shows its own dialog on failure. Returning true consumes the event
            // and leaves the frame open for another try.
            if (!checkDirectory()) return true;// The directory cannot be used
            if (!hasConfig()){
                // Temp files not there on the drive
                System.out.println("Copying temp files on "+getTargetDir()+", please wait ...");
                copyTempFiles(targetDir);
                // Order matters. The config is loaded from the plain directory first, then
                // backslashes become '/', then ':' becomes '|' for the file URLs. For example,
                // c:\temp gives c:/temp/ and then file:/c|/temp/.
                Config.load(targetDir+File.separator+"Server.cfg");
                Config.setCdPath(getRootPath());
                targetDir=targetDir.replace('\\','/');
                Config.setTempHtmlDir(targetDir+'/');
                targetDir=targetDir.replace(':','|');
                Config.setTempHtmlUrl("file:/"+targetDir+'/');
                Config.setNoResultUrl("file:/"+targetDir+'/'+"noResults.html");
                Config.commit();
                // Setting done releases the polling loop in DesktopServer.
                this.dispose();
                done=true;
            }else{
                    this.hide();
                    startServer();
                    done=true;
            }
        }catch (Exception e){
            System.out.println(getProductName()+" --> "+e);
            System.out.println("Please delete "+installPath+" and reinstall.");
            System.exit(0);}
    return false;
}
private void startServer(){
    try{
        System.out.println("Already installed, so starting NRServer.... ");
        copyTempFiles(targetDir);
        // hasConfig left targetDir pointing at Server.cfg itself. This call resets it to the
        // directory before the paths below are built from it.
        this.getTargetDir();
        Config.load(targetDir+File.separator+"Server.cfg");
        Config.setCdPath(getRootPath());
        targetDir=targetDir.replace('\\','/');
        Config.setTempHtmlDir(targetDir+'/');
        targetDir=targetDir.replace(':','|');
        Config.setTempHtmlUrl("file:/"+targetDir+'/');
        Config.setNoResultUrl("file:/"+targetDir+'/'+"noResults.html");
        Config.commit();
    }catch (Exception e){
        System.out.println(getProductName()+" --> "+e);
        System.out.println("Please delete "+installPath+" and reinstall.");
        System.exit(0);}
}

/**
 * Returns '/' plus the first component of user.dir. For example, c:\apps\nr gives "/c:" and
 * /home/nr gives "/home". An empty user.dir throws from nextToken.
 */
public static String getRootPath(){
    String userDir=System.getProperty("user.dir");
    StringTokenizer st=new StringTokenizer(userDir,File.separator);
    String root=st.nextToken();
    return "/"+root;
}
/**
 * Copies only when os.name is exactly "Windows NT" (xcopy) or "Windows 95" (the neck tool); any
 * other OS copies nothing. Each process is waited on, so the files are in place before the config
 * is loaded. A missing temp directory or a failed xcopy throws, and the install stops.
 */
public void copyTempFiles(String targetDir){
    Process p=null;
    Runtime  r=Runtime.getRuntime();
    osName=System.getProperty("os.name");
    try{
        if ( osName.equals("Windows NT") ){
        // Copy configuration file
            String userDir=System.getProperty("user.dir");
            p=r.exec(new String[]{"xcopy", userDir+File.separator+"etc"+File.separator+"Server.cfg", getTargetDir()});
            if (p.waitFor()!=0) throw new IOException("Unable to copy Server.cfg");
            closeStreams(p);
        // Copy temp files
            String files[]=listTempFiles();
            for(int i=0; i<files.length;i++){
                Process q=r.exec(new String[]{"xcopy", userDir+File.separator+"temp"+File.separator+files[i].toString(), getTargetDir()});
                if (q.waitFor()!=0) throw new IOException("Unable to copy "+files[i]);
                closeStreams(q);
            }
        }
    }catch (Exception e){
        throw new RuntimeException(e);
    }
    if ( osName.equals("Windows 95") ){
        try{
            String userDir=System.getProperty("user.dir");
            File file=new File(userDir+"\\itm\\nr\\serve"+"\\neck.exe");
            if(file.exists()){
                p=r.exec(new String[]{userDir+"\\itm\\nr\\serve"+"\\neck", "-cf", userDir+File.separator+"etc"+File.separator+"Server.cfg", getTargetDir()});
                p.waitFor();
                closeStreams(p);
                String files[]=listTempFiles();
                for(int i=0; i<files.length;i++){
                    Process q=r.exec(new String[]{userDir+"\\itm\\nr\\serve"+"\\neck", "-cf", userDir+File.separator+"temp"+File.separator+files[i].toString(), getTargetDir()});
                    q.waitFor();
                    closeStreams(q);
                }
            }else System.out.println("Path to copy .... "+file.getAbsolutePath());
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }
}
/**
 * On success it also sets targetDir to the Server.cfg file path, not the directory. It returns
 * true as well when an exception is caught.
 */
public boolean hasConfig(){
    File file;
    try{
        file=new File(getTargetDir()+File.separator+"Server.cfg");
        if (!file.exists())return false;
        if(file.exists()){ 
            targetDir=file.toString();
            return true;
        }
    }  catch (Exception e){e.printStackTrace();}
    return true;
}
public String targetDirOrEmpty(){
    String tDir = "";
    try{
        tDir = getTargetDir();
    }catch (Exception e){
        e.printStackTrace();
    }
    return tDir;
}
/**
 * The text before the first ':' is taken as the drive. "c:" and "c:\" both become "c:\"; anything
 * else goes through DirectoryPath and its path field. An empty field makes nextToken throw, and the VM
 * exits.
 */
public String getTargetDir() throws DirectoryNotFoundException,IOException,InterruptedException {
    Runtime  r=Runtime.getRuntime();
    boolean getTDir=true;
    try{
        userDir=System.getProperty("user.dir");
        String fromPathField= new String(pathField.getText().trim());
        StringTokenizer st=new StringTokenizer(fromPathField,":");
        drive=st.nextToken();
            // A bare drive ("c:" or "c:\") is used as is
            if(fromPathField.equals(drive+":")){
                getTDir=false;
                targetDir=((drive+":\\").trim());
            }
            if (fromPathField.equals(drive+":"+"\\")){
                getTDir=false;
                targetDir=((drive+":\\").trim());
            }
        if (getTDir){
            pathHelper=new DirectoryPath(fromPathField.trim());
            targetDir=pathHelper.path;
        }
    }  catch (Exception e){System.exit(0);}
    return targetDir;
}  
    private static String getProductName(){return "WinServer";}
    private static void closeStreams(Process p) throws IOException{
        p.getInputStream().close();
        p.getOutputStream().close();
        p.getErrorStream().close();}
    private String[] listTempFiles(){
        File f=new File("temp");
        return f.list();}
/**
 * Returns false, after showing one of three dialogs, when the path cannot be created, is not a
 * directory, or is not writable. action has already tried mkdirs, so mkdir here only creates a
 * single missing last level.
 */
private boolean checkDirectory(){
	String path;
	try{
	    path =new String(pathField.getText().trim());
	    File f=new File(path);
	    //check if doesnt exist, create it
	    if(!f.exists()){
		if(!f.mkdir()){
		    new CreateFailedDialog(this, path);
		    return false;
		    }
		}
	    // if supposed to be a directory but not, error
	    else if(!f.isDirectory()){
		new FileNotDirectoryDialog(this, path);
		return false;
		}
	    // if exists but cannot write to it
	    else if(!f.canWrite()){
		new UnableToWriteDialog(this, path);
		return false;
		}
        }  
        catch (Exception e){
    	System.out.println("get_Path() failed");
    	System.exit(0);
	}
	return true;
    }
}
