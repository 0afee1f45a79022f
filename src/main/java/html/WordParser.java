package html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import word.WordHashtable;

//
// Parses an HTML stream into a WordDocument: the text without its markup, the
// tags in text order (lowercase names, positions in that text) and a table of
// the lowercase words of the text. All the work is done by the constructor.
//
// Bytes are read as ISO-8859-1 characters. Outside <pre>, runs of white space
// become one space, and a line breaking tag stands for the space itself, so a
// title's start and end positions hold only its words. Breaking tags also end
// a word; the contents of <script> and <style> are skipped.

public class WordParser {

    protected String src;
    protected int    at = 0;
    protected ByteArrayOutputStream text = new ByteArrayOutputStream();
    protected StringBuffer word = new StringBuffer();
    protected WordHashtable words = new WordHashtable();
    protected WordDocument doc;
    protected PrintStream log;
    protected boolean debug;
    protected boolean space = false;    // white space seen since the last text character
    protected int breakPos = -1;        // text position of the last breaking tag
    protected boolean pre = false;

    public WordParser(InputStream in, WordDocument doc, PrintStream log, boolean debug)
        throws IOException
    {
        this.doc = doc;
        this.log = log;
        this.debug = debug;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte buf[] = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) > 0)
                bytes.write(buf, 0, n);
        }
        finally {
            in.close();
        }
        src = new String(bytes.toByteArray(), "ISO-8859-1");

        while (at < src.length()) {
            char c = src.charAt(at);
            if (c == '<' && parseTag())
                continue;
            if (c == '&')
                c = parseEntity();
            else
                at++;
            addChar(c);
        }
        endWord();
        doc.setText(text.toByteArray());
        doc.setWords(words);
    }

    // Add one character of text, and of the current word
    protected void addChar(char c) {
        if (Character.isWhitespace(c) || c == 160) {
            endWord();
            if (!pre) {
                space = true;
                return;
            }
        }
        else if (space) {
            if (text.size() > 0 && text.size() != breakPos)
                text.write(' ');
            space = false;
        }
        if (Character.isLetterOrDigit(c))
            word.append(c);
        else
            endWord();
        text.write(c);
    }

    protected void endWord() {
        if (word.length() == 0)
            return;
        String w = word.toString().toLowerCase();
        if (debug)
            log.println("   word: " + w);
        words.addWord(w);
        word.setLength(0);
    }

    // Parse the markup at '<'; false if it is plain text
    protected boolean parseTag() {
        int start = at + 1;
        if (src.startsWith("!--", start)) {
            int end = src.indexOf("-->", start + 3);
            at = (end < 0) ? src.length() : end + 3;
            addTag("<!comment>", false);
            return true;
        }
        boolean isEnd = src.startsWith("/", start);
        if (isEnd)
            start++;
        if (start >= src.length()
            || !(Character.isLetter(src.charAt(start)) || src.charAt(start) == '!'))
            return false;

        int i = start;
        while (i < src.length() && !Character.isWhitespace(src.charAt(i))
               && src.charAt(i) != '>' && src.charAt(i) != '/')
            i++;
        String name = src.substring(start, i).toLowerCase();

        // Skip the attributes, and any '>' within quotes
        char quote = 0;
        for (; i < src.length(); i++) {
            char c = src.charAt(i);
            if (quote != 0) {
                if (c == quote) quote = 0;
            }
            else if (c == '"' || c == '\'')
                quote = c;
            else if (c == '>')
                break;
        }
        at = i + 1;
        if (name.startsWith("!"))
            return true;                // <!DOCTYPE ...> and the like
        addTag(name, isEnd);

        if (!isEnd && (name.equals("script") || name.equals("style"))) {
            int end = src.toLowerCase().indexOf("</" + name, at);
            at = (end < 0) ? src.length() : end;
        }
        return true;
    }

    protected void addTag(String name, boolean isEnd) {
        Tag tag = Tag.lookup(name);
        if (tag.breaks) {
            endWord();
            space = false;
            breakPos = text.size();
        }
        if (tag.id == Tag.PRE)
            pre = !isEnd;
        if (debug)
            log.println("    tag: <" + (isEnd ? "/" : "") + name + "> at " + text.size());
        if (isEnd)
            doc.endTag(tag, text.size());
        else
            doc.startTag(tag, text.size());
    }

    // Parse the entity at '&' into its character; a plain '&' if unknown
    protected char parseEntity() {
        int end = src.indexOf(';', at);
        if (end > at + 1 && end < at + 10) {
            String name = src.substring(at + 1, end);
            char c = 0;
            try {
                if (name.startsWith("#x") || name.startsWith("#X"))
                    c = (char)Integer.parseInt(name.substring(2), 16);
                else if (name.startsWith("#"))
                    c = (char)Integer.parseInt(name.substring(1));
            }
            catch (NumberFormatException e) {
            }
            if (name.equals("amp")) c = '&';
            else if (name.equals("lt")) c = '<';
            else if (name.equals("gt")) c = '>';
            else if (name.equals("quot")) c = '"';
            else if (name.equals("nbsp")) c = 160;
            if (c > 0 && c < 256) {
                at = end + 1;
                return c;
            }
        }
        at++;
        return '&';
    }
}
