/*
 * Stand-in for the JDK's applet viewer, which JDK 17 no longer ships. It is not the JDK's class:
 * it is a plain host written for this project, so that JHLAppletViewer, which starts
 * "java -classpath <cp> sun.applet.AppletViewer <page.html>", can run the applets of a page.
 * It reads each <applet code width height> of the page with its <param name value> tags and runs
 * the applet in a Frame of its own, with an AppletStub and AppletContext: the parameters, the
 * document and code base, images; showDocument and showStatus print the URL or the message.
 */
package sun.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer extends Frame implements AppletStub, AppletContext {
    static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    static Vector viewers = new Vector();
    static Hashtable streams = new Hashtable();

    Applet applet;
    URL documentBase;
    URL codeBase;
    /**
     * Only the <param> tags fill this table, so getParameter gives null for the <applet> tag's own
     * attributes such as width, code or name, and getApplet finds an applet only by a name param;
     * the JDK's viewer also answers getParameter with those tag attributes.
     */
    Hashtable parameters;
    boolean active = false;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: java sun.applet.AppletViewer page.html");
            return;
        }
        // The argument is read only as a local file path; the JDK's viewer also accepts a URL.
        File page = new File(args[0]);
        URL documentBase = page.toURI().toURL();
        Matcher m = APPLET.matcher(new String(Files.readAllBytes(page.toPath()), "ISO-8859-1"));
        while (m.find()) {
            Hashtable attributes = attributes(m.group(1));
            Hashtable parameters = new Hashtable();
            Matcher p = PARAM.matcher(m.group(2));
            while (p.find()) {
                Hashtable param = attributes(p.group(1));
                if (param.get("name") != null && param.get("value") != null)
                    parameters.put(((String) param.get("name")).toLowerCase(), param.get("value"));
            }
            new AppletViewer(documentBase, attributes, parameters);
        }
    }

    static Hashtable attributes(String tag) {
        Hashtable attributes = new Hashtable();
        Matcher m = ATTRIBUTE.matcher(tag);
        while (m.find()) {
            String value = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
            attributes.put(m.group(1).toLowerCase(), value);
        }
        return attributes;
    }

    AppletViewer(URL documentBase, Hashtable attributes, Hashtable parameters) throws Exception {
        super("Applet Viewer: " + attributes.get("code"));
        this.documentBase = documentBase;
        this.parameters = parameters;
        String base = (String) attributes.get("codebase");
        codeBase = new URL(documentBase, base == null ? "." : base.endsWith("/") ? base : base + "/");
        String code = (String) attributes.get("code");
        if (code.endsWith(".class"))
            code = code.substring(0, code.length() - 6);
        // The class is loaded from this program's own classpath by Class.forName, and codeBase is
        // only reported to the applet; the JDK's viewer loads applet classes from the code base
        // with its own class loader.
        applet = (Applet) Class.forName(code.replace('/', '.')).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        add("Center", applet);
        addNotify();
        appletResize(Integer.parseInt((String) attributes.get("width")),
                Integer.parseInt((String) attributes.get("height")));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                dispose();
                viewers.removeElement(AppletViewer.this);
                if (viewers.isEmpty())
                    System.exit(0);
            }
        });
        viewers.addElement(this);
        applet.init();
        validate();
        setVisible(true);
        applet.start();
        active = true;
    }

    // AppletStub

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return (String) parameters.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        Insets in = getInsets();
        setSize(width + in.left + in.right, height + in.top + in.bottom);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        for (Enumeration e = viewers.elements(); e.hasMoreElements(); ) {
            AppletViewer v = (AppletViewer) e.nextElement();
            if (name.equals(v.getParameter("name")))
                return v.applet;
        }
        return null;
    }

    public Enumeration getApplets() {
        Vector applets = new Vector();
        for (Enumeration e = viewers.elements(); e.hasMoreElements(); )
            applets.addElement(((AppletViewer) e.nextElement()).applet);
        return applets.elements();
    }

    public void showDocument(URL url) {
        System.out.println("showDocument: " + url);
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " in " + target);
    }

    public void showStatus(String status) {
        System.out.println("showStatus: " + status);
    }

    public void setStream(String key, InputStream stream) {
        if (stream == null)
            streams.remove(key);
        else
            streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return (InputStream) streams.get(key);
    }

    public Iterator getStreamKeys() {
        return streams.keySet().iterator();
    }
}
