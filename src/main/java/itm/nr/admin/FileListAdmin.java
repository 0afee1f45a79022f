/*
 * Builds and replaces a file list in a directory, and turns an index's intermediate list into URL
 * lines. Writing is a static cycle: beginWrite opens FileList.tmp, writeEntry appends counted
 * lines, and then finishWrite either puts the temp file in place of listName or, if no lines were
 * written, removes both files. abortWrite discards the temp file instead. Because the writer,
 * count and directory are static, every instance shares one write in progress. copyList reads
 * FileList.int and writes one line per supported file, expanding "T" entries by walking the mapped
 * directory tree. The one-argument constructor registers GET, NEW, SAVE and SET for
 * MessageDispatcher.process.
 */
package itm.nr.admin;

import itm.nr.catalog.Catalog;
import itm.nr.parse.Parser;
import itm.nr.parse.ParserTypes;
import itm.nr.url.Url;
import itm.nr.util.ExtensionProperties;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;
import itm.nr.util.Text;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class FileListAdmin extends MessageDispatcher implements Parser, Listener {

    /**
     * Maps one-letter parser names to numeric codes. The map is filled once, in the static block
     * below.
     */
    private static Hashtable parserCodes;
    /**
     * Only P (1) and D (3) are known, so any other source letter makes sourceCode throw.
     */
    private static Hashtable sourceCodes;
    /**
     * Name of the finished list file inside directory, which beginWrite and finishWrite both use.
     */
    protected static String listName;
    protected static FileOutputStream listStream;
    protected static PrintStream listWriter;
    /**
     * Counts lines written since beginWrite. finishWrite uses a count of zero to choose between
     * deleting the files and renaming the temp file.
     */
    private static int entryCount;
    /**
     * Set by beginWrite and used by abortWrite and finishWrite to find FileList.tmp.
     */
    private static String directory;

    static {
        parserCodes = new Hashtable();
        sourceCodes = new Hashtable();
        parserCodes.put("A", new Integer(0));
        parserCodes.put("D", new Integer(5));
        parserCodes.put("H", new Integer(1));
        parserCodes.put("T", new Integer(2));
        parserCodes.put("P", new Integer(3));
        parserCodes.put("S", new Integer(4));
        parserCodes.put("F", new Integer(6));
        sourceCodes.put("P", new Integer(1));
        sourceCodes.put("D", new Integer(3));
    }

    /**
     * The table keys are the command names that MessageDispatcher.process looks up, and every
     * handler writes to the same stream.
     */
    public FileListAdmin(PrintStream out) {
        super(out);

        super.commands = new Hashtable();
        super.commands.put("GET", new GetCommand(out));
        super.commands.put("NEW", new NewCommand(out));
        super.commands.put("SAVE", new SaveCommand(out));
        super.commands.put("SET", new SetCommand(out));
    }

    /**
     * Used by the individual commands; no command table is built.
     */
    public FileListAdmin(PrintStream out, int unused) {
        super(out);
    }

    protected static void beginWrite(String dir) throws IOException {
        // abortWrite deletes the temp file in the previous directory, so it has to run before
        // directory is replaced.
        abortWrite();
        directory = dir;
        listWriter = null;
        listStream = null;
        entryCount = 0;
        File f = new File(new StringBuffer().append(dir).append('/').append(listName).toString());
        // If either the list or FileList.lst exists but is read-only, an IOException is thrown
        // before the temp file is opened, and listWriter stays null.
        if (f.exists() && !f.canWrite()) throw(new IOException());
        File f1 = new File(new StringBuffer().append(dir).append('/').append("FileList.lst").toString());
        if (f1.exists() && !f1.canWrite()) throw(new IOException());
        // Opening the stream truncates any FileList.tmp already in the directory.
        listStream = new FileOutputStream(new StringBuffer().append(
                                                   directory).append('/').append("FileList.tmp").toString());
        listWriter = new PrintStream(listStream);
    }

    /**
     * Writes the five values on one line, separated by single spaces. Throws if no write is open.
     */
    protected static void writeEntry(String type, String url, String parser, String source,
                                     String expires) throws IOException {
        if (listWriter == null) throw(new IOException());
        listWriter.println(new StringBuffer().append(type).append(" ").append(
                                   url).append(" ").append(parser).append(" ")
                           .append(source).append(" ").append(expires).toString());
        entryCount++;
    }

    /**
     * Does nothing if no write is open. Otherwise it closes the writer and deletes the temp file
     * without checking whether the delete worked, and it leaves the final list untouched.
     */
    public static void abortWrite() {
        if (listWriter == null) return;
        listWriter.close();
        listWriter = null;
        listStream = null;
        new java.io.File(new StringBuffer().append(directory).append('/').append("FileList.tmp")
                             .toString()).delete();
    }

    /**
     * Throws if no write is open. The writer fields are set to null before any file work. So if a
     * delete or rename below fails, FileList.tmp stays on disk and abortWrite will return without
     * removing it.
     */
    protected static void finishWrite() throws IOException {
        if (listWriter == null) throw(new IOException());
        listWriter.close();
        try {
            listStream.close();
        } catch (IOException e) {
        }
        listWriter = null;
        listStream = null;
        // With zero entries, both the list and the temp file are removed. If either delete fails,
        // an IOException is raised; an absent list is not an error.
        if (entryCount == 0) {
            File f = new File(new StringBuffer().append(directory).append('/').append(listName).toString());
            if (f.exists() && !f.delete()) throw(new IOException());
            if (!(new File(new StringBuffer().append(directory).append('/').append(
                                   "FileList.tmp").toString())).delete()) throw(new IOException());
        } else {
            entryCount = 0;
            File f = new File(new StringBuffer().append(directory).append('/').append(listName).toString());
            // The old list is deleted before the rename so the temp file can take its name. If the
            // rename then fails, only FileList.tmp remains.
            if (f.exists() && !f.delete()) throw(new IOException());
            if (!(new File(new StringBuffer().append(directory).append('/').append(
                                   "FileList.tmp").toString())).renameTo(f)) throw(new IOException());
        }
    }

    /**
     * For example, "T" gives 2 and "X" throws ItemNotFoundException. The Integer found is unboxed
     * on return.
     */
    public static int parserCode(String parser) throws ItemNotFoundException {
        Integer code = (Integer)parserCodes.get(parser);
        if (code == null) throw(new ItemNotFoundException());
        return(code);
    }

    public static int sourceCode(String source) throws ItemNotFoundException {
        Integer code = (Integer)sourceCodes.get(source);
        if (code == null) throw(new ItemNotFoundException());
        return(code);
    }

    /**
     * Reads FileList.int from the index's catalog directory and writes listFilename next to it,
     * replacing that file. Each input line must split into exactly five fields: kind, url, parser
     * letter, source letter and a fifth field that is never read. Lines of any other length, or
     * with an unknown parser or source letter, are skipped without a message.
     */
    public static void copyList(String index, String listFilename) throws IOException,
                                                                          ItemNotFoundException {
        String intermediateFilename = "FileList.int";

        String dir = Catalog.getDirectory(index);
        // A null directory means the index is unknown. This is reported before any file is opened.
        if (dir == null) throw(new ItemNotFoundException());
        FileInputStream fis = new FileInputStream(new StringBuffer().append(dir)
                                                          .append('/').append(intermediateFilename).toString());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new StringBuffer().append(
                                               dir).append('/').append(listFilename).toString());
            DataInputStream dis = new DataInputStream(fis);
            PrintStream wr = new PrintStream(fos);
            // The extension-to-parser properties of this index decide which files get an output
            // line.
            ExtensionProperties props = UrlMap.loadExtensions(index);
            while (true) {
                String line = dis.readLine();
                if (line == null) break;
                Vector v = Text.split(line);
                if ((v == null) || (v.size() != 5)) continue;
                int parserCode, sourceCode;
                try {
                    parserCode = parserCode((String)v.elementAt(2));
                    sourceCode = sourceCode((String)v.elementAt(3));
                } catch (ItemNotFoundException e) {
                    continue;
                }
                if (((String)v.elementAt(0)).equals("T")) {
                    writeUrls(index, wr, (String)v.elementAt(1), sourceCode, props);
                } else if (parserFor((String)v.elementAt(1), props) != null) {
                    wr.println(new StringBuffer().append(v.elementAt(1)).append(" ").append(
                                       parserCode).append(" ").append(sourceCode).toString());
                }
            }
        } finally {
            // Failures while closing are ignored, so they cannot replace an exception thrown by
            // the loop.
            try {
                fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
    }

    protected static boolean isParserCode(String code) {
        if (parserCodes.get(code) == null) return(false);
        return(true);
    }

    protected static boolean isSourceCode(String code) {
        if (sourceCodes.get(code) == null) return(false);
        return(true);
    }

    /**
     * Maps a URL to a directory through UrlMap and writes a line for every supported file below
     * it, recursing into subdirectories. When a mapping cannot be read or is malformed, the method
     * logs at level 2 and returns without throwing.
     */
    private static void writeUrls(String index, PrintStream wr, String url, int sourceCode,
                                  ExtensionProperties props) {
        String baseUrl = Url.normalizeBase(url);
        if (baseUrl.endsWith("|")) baseUrl = new StringBuffer().append(baseUrl).append('/')
                                                     .toString();
        Vector v;
        try {
            v = UrlMap.lookupMapping(index, baseUrl);
        } catch (IOException e) {
            Log.log(logName(),
                    new StringBuffer().append("(1) Unable to get URL-file mapping for ")
                            .append(baseUrl).toString(), 2);
            return;
        }
        // The mapping is used only when it has exactly two parts: the URL prefix and the file
        // directory that prefix stands for.
        if (v.size() != 2) {
            Log.log(logName(),
                    new StringBuffer().append("(2) Unable to get URL-file mapping for ")
                            .append(baseUrl).toString(), 2);
            return;
        }
        String urlBase = (String)v.elementAt(0);
        String fileBase = (String)v.elementAt(1);
        if (!fileBase.endsWith(String.valueOf('/'))) fileBase = new StringBuffer().append(
                fileBase).append('/').toString();
        String fileUrl = baseUrl.substring(urlBase.length());
        String file = new StringBuffer().append(fileBase).append(fileUrl).toString();
        // second pass retries the path with a trailing '.'
        for (int a = 0; a < 2; a++) {
            // The return at the end of the loop body means the path with a trailing '.' is tried
            // only when the plain path is not an existing directory that can be listed.
            if (a == 1) {
                file = new StringBuffer().append(file).append(".").toString();
            }
            File f = new File(file);
            if (!f.exists() || !f.isDirectory()) continue;
            String[] list = f.list();
            if (list == null) continue;
            for (int b = 0; b < list.length; b++) {
                File fn = new File(f, list[b]);
                // Entries whose names start with '.' produce no line, and dot-named directories
                // are not entered.
                if (list[b].startsWith(".")) continue;
                String newUrl;
                // One trailing '/' is trimmed so each child URL gets exactly one separator.
                // baseUrl stays trimmed for the remaining entries.
                if (baseUrl.endsWith("/")) baseUrl = baseUrl.substring(0,
                                                                       baseUrl.length() - 1);
                newUrl = Url.normalize(new StringBuffer().append(baseUrl).append('/').append(
                                               list[b]).toString());
                if (fn.isDirectory()) {
                    writeUrls(index, wr, newUrl, sourceCode, props);
                } else {
                    String parserCode;
                    // Files take their parser code from their extension, not from the letter on
                    // the input line. Files whose extension matches no key are left out.
                    parserCode = parserFor(list[b], props);
                    if (parserCode != null)
                        wr.println(new StringBuffer().append(newUrl).append(" ").append(
                                           parserCode).append(" ").append(sourceCode).toString());
                }
            }
            return;
        }
    }

    /**
     * Returns, as a decimal string, the parser type for the first property key that ends the
     * filename, ignoring case. Keys come in Properties enumeration order, so if both "html" and
     * "ml" are keys, which one matches a.html first is not fixed. If the matching key names a
     * parser unknown to ParserTypes, the method logs this and returns null without trying other
     * keys.
     */
    private static String parserFor(String filename, ExtensionProperties props) {
        Enumeration e = ((Properties)props).propertyNames();
        while (e.hasMoreElements()) {
            String ext = (String)e.nextElement();
            String ext1 = ext.toLowerCase();
            if (filename.toLowerCase().endsWith(ext1)) {
                Integer pt = (Integer)(ParserTypes.parserTypes()).get(props.getProperty(ext));
                if (pt == null) {
                    Log.log(logName(), "Extension file specifies an unknown parser", 1);
                    return(null);
                }
                return(String.valueOf(pt));
            }
        }
        return(null);
    }

    private static String logName() {
        return("NRCPURL");
    }
}
