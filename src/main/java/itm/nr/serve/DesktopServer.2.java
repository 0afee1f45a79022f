/*
 * Starts the desktop server by finding a configuration file, loading it, and then starting the
 * services in a fixed order. It looks for a "+prop=" argument first. Without one, os.name picks a
 * path: a DirectoryFrame dialog on Windows, a fixed NRPrefs folder on Mac, or a $40 dialog
 * elsewhere. The constructor blocks until any dialog sets its done flag. It then starts the three
 * $115 servers, checks that the admin and search ports differ, and starts the schedule, admin and
 * search services, with the search service last.
 */
package itm.nr.serve;

import itm.nr.admin.$355;
import itm.nr.admin.$356;
import itm.nr.catalog.$253;
import itm.nr.httpd.$115;
import itm.nr.httpd.$178;
import itm.nr.search.$75;
import itm.nr.util.$221;
import itm.nr.util.$225;
import itm.nr.util.$270;
import itm.nr.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

// Builds a desktop version of the NRServer
//
// System property where it will look for the configuration file can be specified
// using the argument "+prop=" (the path and file must be complete.
public class DesktopServer extends NRServer{
    /**
     * Stays false unless a "+prop=" argument is found; each OS branch below runs only when it is
     * false.
     */
    boolean propGiven=false;
    String serverConfig="";
    String osName=System.getProperty("os.name");
    /**
     * Field initializers run before the constructor body, so these arguments are read before
     * check_args is called.
     */
    String[] args= NRServer.get_args();
    public DesktopServer(){
        // Process command-line args from the superclass
        NRServer.check_args();
        for (int i=0; i<args.length; i++){
            // The text after the 6-character prefix is the config path, for example
            // "+prop=/opt/nr/Server.cfg" gives "/opt/nr/Server.cfg". If the prefix appears more
            // than once, the last one wins.
            if (args[i].startsWith("+prop=")){
                serverConfig = args[i].substring(6);
                propGiven=true;
            }
        }

        if(!propGiven){
            if (osName.startsWith("Win")){
                System.out.println("Detecting OS_VER ... "+osName);
                String defaultPath="c:\\temp";
                DirectoryFrame f= new DirectoryFrame("Windows Server",defaultPath);
                f.resize(450,150);
                // If hasConfig finds Server.cfg, the DirectoryFrame constructor has already run
                // startServer, so the dialog is not shown.
                if (!f.hasConfig()){
                    f.show();
                    // installPath is still empty at this point; serverConfig is replaced by
                    // DirectoryFrame.targetDir after the dialog closes.
                    serverConfig=f.installPath;
                    // Polls every 100 ms until the frame's OK handler sets done after copying
                    // files and committing Config. Startup cannot continue before then.
                    while(!f.done)
                        try{Thread.sleep(100);} catch (InterruptedException ex){ex.printStackTrace();}
                }
            }
            if (osName.startsWith("Mac")){
                System.out.println("Detecting OS_VER ... "+osName);
                java.util.Properties props = (java.util.Properties)System.getProperties();
                String home = (String)props.get("user.home");
                System.out.println("UserHome ... "+home);
                
                String prefsDir = "";
                // Adds the slash only when needed, so "/home/u" and "/home/u/" both give
                // "/home/u/NRPrefs/" and a config path of "/home/u/NRPrefs/Server.cfg".
                if (home.endsWith("/"))
                    prefsDir = home + "NRPrefs/";
                else
                    prefsDir = home + "/" + "NRPrefs/";
                serverConfig = prefsDir + "Server.cfg"; // serverConfig now contains the prefs file name including path)
                
                try {
                    $270.$1028(serverConfig);
                    
                    String newPrefsDir = prefsDir.replace('\\','/');
                    $270.$1008(newPrefsDir);
                    // Colons become '|' only in the URL forms below; the directory passed to $1008
                    // keeps its colons.
                    newPrefsDir = newPrefsDir.replace(':','|');
                    $270.$969("file:" + newPrefsDir);
                    $270.$1011("file:" + newPrefsDir + "noResults.html");
                    $270.$986();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!osName.startsWith("Win")&&!osName.startsWith("Mac")){
                System.out.println("Detecting OS_VER ... "+osName);
                String defaultPath="/tmp";
                $40 f= new $40("Unix Server",defaultPath);
                f.resize(450,150);
                if (!f.$98()){
                    serverConfig=f.$122;
                    f.show();
                while(!f.$128)
                    try{Thread.sleep(100);} catch (InterruptedException ex){ex.printStackTrace();}
                }
            }
        }
        try{
            // When hasConfig found the file, targetDir holds the full Server.cfg path, so it can
            // be loaded directly.
            if (osName.startsWith("Win")&&!propGiven) serverConfig=DirectoryFrame.targetDir;
            if (!osName.startsWith("Win")&&!osName.startsWith("Mac")&&!propGiven) serverConfig= $40.$127;
            // This load runs on every OS; an IOException here ends the process with status 1.
            $270.$1028(serverConfig);
        }  catch (java.io.IOException e){
                System.out.println(serverConfig+" is corrupted .. delete it and reinstall.");
                Log.log(logName(),e,serverConfig);
                // Since we don't have any logging, print to screen.
                Log.toScreen(e.toString());
                System.exit(1);
        }
        // SetUp Temp directory and port Information
        try{
            // Failures in these two calls are logged, and startup goes on with whatever values are
            // already loaded.
            $270.$986();
            $225.$803();
        }catch (java.io.IOException fnfe){
            Log.log(logName(), fnfe+"while reload server properties",2);
            System.out.println(serverConfig+" is corrupted .. delete it and reinstall.");
            Log.toScreen(fnfe.toString());
        }
        Log.toScreen("NetResults-CD V.2.3  Copyright 1998 Example Software Ltd."); 

        //Display which edition
        this.displayEdition();

        // Initialize logging
        Log.log( logName(), "", 0);
        Log.log( logName(), "", 0);
        Log.log( logName(), "***************************************", 0);
        Log.log( logName(), "Starting up", 0);
    
        try{
            new $178();
            Thread.sleep(10);
        }catch (Exception e){e.printStackTrace();}
        // Start up the http server for the temp HTML directory
        try{
            // This is the only one of the three $115 servers whose failure is caught here; an
            // IOException or an interrupted sleep exits with status 1.
            new $115($221.$1162, $270.$978(), $270.$1012(), this);
            Thread.sleep(10);
        } catch (IOException fnfe){
            Log.log(logName(), fnfe,"unable to get TempHTMLDirectory");
            Log.toScreen(fnfe+" unable to get TempHTMLDirectory");
            System.out.println(serverConfig+" is corrupted .. delete it and reinstall.");
            //exit abnormally
            System.exit(1);
        } catch (InterruptedException ie){
            Log.log(logName(), ie,"unable to sleep");
            Log.toScreen(ie+" unable to sleep");
            System.exit(1);
        }
        // Start up the other http servers
        new $115($221.$1162, $270.$1007(), $270.$1018(), this);
        new $115($221.$1162, $270.$985(), $270.$1003(), this);
        // Admin and search ports
        int adminPort= $270.$1023();
        int searchPort= $270.$1017();
        if (osName.startsWith("Win")) {
            // On Windows, waits five seconds before creating $319; on other non-Mac systems the
            // wait is kept without the $319.
            try{Thread.sleep(5000);}catch (java.lang.InterruptedException e){};
             $319 w=new $319("NRServer");
        }
        if (!osName.startsWith("Win")&&!osName.startsWith("Mac")) {
            try{Thread.sleep(5000);}catch (java.lang.InterruptedException e){};
        }
        // The conflict is detected only after the $115 servers are running. For example, 8080 for
        // both ports prints the two ports and the error, then exits with 1.
        if (adminPort == searchPort){
            String l1 = "Admin port: " + adminPort;
            Log.toScreen(l1);
            Log.log(logName(), l1, 1);
            String l2 = "Search port: " + searchPort;
            Log.toScreen(l2);
            Log.log(logName(), l2, 1);
            String l3 = "Admin port cannot be the same as search port";
            Log.toScreen(l3);
            Log.log(logName(), l3, 1);
            System.exit(1);
        }
        try {
            // Builds the relative path "etc/Schedule.lst"; an IOException is ignored, so startup
            // continues.
            $356.$1276(new StringBuffer("etc").append('/').append("Schedule.lst").toString());
        } catch (IOException ie) {
        // ignored
        }
        try {
            // Uses the local host name and the admin port; if the name cannot be resolved, the
            // failure is logged and startup continues.
            new $355(InetAddress.getLocalHost().getHostName(),adminPort, $221.$1153);
        } catch (UnknownHostException e){
            Log.log(logName(), e, "Scheduler will not work");
        }
        $225.$800();
        $253.$931();

        // Create the admin server -- and start its thread.
        this.startAdministration(adminPort);

        // Do last -- create the search server, initialize it, and start the
        // thread to receive connections.
        try{
            // Created last so every other service is ready first; a SocketException usually means
            // the port is taken, and both exceptions exit with 1.
            $75 iss = new $75(searchPort);
            Log.toScreen(new StringBuffer("Search Service using port: ").append(searchPort).toString());
        } catch (SocketException se){
            Log.toScreen(new StringBuffer("Unable to create search service - port ").append(searchPort).append(" may be in use").toString());
        Log.log(logName(), se, "Unable to create search service");
        System.exit(1);
        } catch (IOException ioe){
        Log.toScreen("Unable to create search service");
        Log.log(logName(), ioe, "Unable to create search service");
        System.exit(1);
        }
        
    }
    // Prints which edition of NRServer
    public void displayEdition(){
        // Default is Desktop
        Log.toScreen("Desktop edition");
    }
    // Hook for creating and starting the admin server; empty in this edition
    public void startAdministration(int port){}
    /**
     * Static, so it can serve as the source name in every Log.log call here.
     */
    public static String logName(){ return "DesktopServer"; }
}
