/*
 * Starts the JDK applet viewer in a separate java process, placing the given classpath ahead of
 * this program's own. Fewer than two arguments prints usage and returns.
 */
import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class JHLAppletViewer {
    public static void main(String args[]) throws IOException {
        if (args.length < 2) {
            System.out.println("Usage:   java JHLAppletViewer classpath html-file");
            System.out.println("         classpath   the applet classpath, for example /jhl/classes.jar");
            System.out.println("         html-file   the applet HTML file, for example /jhl/applet.html");
            return;
        }       
        Properties properties = System.getProperties();
        String cp = properties.getProperty("java.class.path");
        String classPath = args[0].replace('/',File.separatorChar);
        // Example on Windows: /jhl/classes.jar with a current classpath of app.jar becomes
        // \jhl\classes.jar;app.jar.
        cp = classPath += File.pathSeparator + cp;
        String commands[] = {
                "java",
                "-classpath",
                cp,
                "sun.applet.AppletViewer",
                args[1]
                            }; 
        Runtime rt = Runtime.getRuntime();
        rt.exec(commands);	
    }
}
