/*
 * Picks a parser for a document's type and turns its output into tokens, one per call to next.
 * open chooses the parser from the type given, or guesses it from the URL. next then splits the
 * parser's phrases into words, and finish gets the parser's result and queues its pending
 * fragments, which next returns before further words except through nextTextual. All tokens are
 * written into the one shared out buffer, which each call overwrites.
 */
package itm.nr.parse;

import itm.nr.pdf.PdfDocument;
import itm.nr.util.DocumentException;
import itm.nr.util.FieldMap;
import itm.nr.util.ResultDocument;
import itm.nr.util.Utils;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class DocumentReader implements SourceConstants
{
    /**
     * Kind character of the fragment now being split; takeKindPart puts it in front of each of
     * that fragment's parts.
     */
    protected char kind;
    protected AbstractDocument parser;
    /**
     * Words split from the last phrase and not yet returned; next hands out one per call before
     * reading more from the parser.
     */
    protected Vector pendingWords;
    protected Vector pendingParts;
    /**
     * Fragments taken from the parser's pending list after finish, split one at a time into
     * pendingParts.
     */
    protected Vector pendingFragments;
    private boolean inFragments;
    protected short docType;
    /**
     * The single buffer every token is written into; each call to next overwrites the text a
     * caller got from the previous call.
     */
    private StringBuffer out;
    protected WordSplitter splitter;
    protected URL sourceUrl;

    protected FieldMap parseContext;
    /**
     * Maps type display names to type codes; getTypeCodes returns this same static table, so
     * changes to it are seen by every reader.
     */
    private static Hashtable typeCodes = new Hashtable();
    static
    {
        typeCodes.put("Text", new Integer(TYPE_TEXT));
        typeCodes.put("HTML", new Integer(TYPE_HTML));
        typeCodes.put("Postscript", new Integer(TYPE_POSTSCRIPT));
        typeCodes.put("Server-side HTML", new Integer(TYPE_SERVER_HTML));
        typeCodes.put("DigitalPaper", new Integer(TYPE_DIGITAL_PAPER));
        typeCodes.put("Adobe Acrobat PDF", new Integer(TYPE_PDF));
    }

    public DocumentReader()
    { this(null);  }

    public DocumentReader(FieldMap parseContext)
    {
        this.parseContext = parseContext;
        parser = null;
        pendingWords = new Vector();
        pendingParts = new Vector();
        pendingFragments = new Vector();
        out = new StringBuffer();
        splitter = new WordSplitter();
    }

    /**
     * Any parser already open is closed first. Returns the type used, the one guessed from the URL
     * when type is 0.
     */
    public short open(URL u, short type) throws DocumentException, ProtocolException, IOException
    {
        sourceUrl = u;
        close();
        pendingWords = new Vector(); pendingParts = new Vector(); pendingFragments = new Vector(); inFragments = false;
        docType = type;
        if (type == TYPE_UNKNOWN) // unknown type: guess it from the URL
        {
            if (sourceUrl.getProtocol().equalsIgnoreCase("http")
                    && sourceUrl.getFile().equals(String.valueOf('/')))
            {
                docType = TYPE_HTML;
            }
            else
            {
                String path = sourceUrl.toString().toLowerCase();
                if (path.endsWith(".html") || path.endsWith(".htm") || path.endsWith(".shtml"))
                    docType = TYPE_HTML;
                else if (path.endsWith(".ps") || path.endsWith(".gs"))
                    docType = TYPE_POSTSCRIPT;
                else if (path.endsWith(".pdf"))
                    docType = TYPE_PDF;
                else
                    docType = TYPE_TEXT;
            }
        }

        switch (docType)
        {
            case TYPE_TEXT: // Text
            case TYPE_DIGITAL_PAPER: // DigitalPaper
                parser = new TextParser(parseContext); break;
            case TYPE_HTML: // HTML
            case TYPE_SERVER_HTML: // Server-side HTML
                parser = new HtmlParser(parseContext); break;
            case TYPE_POSTSCRIPT: // Postscript
                parser = new PsScanner(parseContext); break;
            case TYPE_PDF: // PDF
                parser = new PdfDocument(); break;
            default:
                // A guess always yields a handled type, so only a passed-in type with no case
                // lands here; the message shows that argument.
                throw new DocumentException("Unknown document type: " + String.valueOf(type));
        }
        parser.open(sourceUrl);
        return docType;
    }

    protected void finalize()
    { close(); }

    public void close()
    {
        if (parser != null) { parser.close();  parser = null; }
    }

    public static Hashtable getTypeCodes()
    { return typeCodes;  }

    public void skip(int startPos, int moveBy)throws IOException
    {
        if (parser == null) return;
        parser.skip(startPos, moveBy);
    }

    public void setLimit(int byteLimit)
    {
        if (parser == null) return;
        parser.setLimit(byteLimit);
    }

    /**
     * Routes by setup. With no parse context, nextFragment returns unprefixed tokens; for
     * PostScript, nextTextual returns words only. Otherwise queued fragment parts come first, each
     * behind its kind character, then words behind (char) 1. An empty result means readWord gave
     * nothing.
     */
    public StringBuffer next() throws IOException
    {
        if (parser == null) return null;
        if (parseContext == null) return nextFragment();
        if (docType == TYPE_POSTSCRIPT) return nextTextual();
        if (inFragments)
        {
            out.setLength(0);

            if (!pendingParts.isEmpty()) // already have fragment parts
                takeKindPart();
            else if (!pendingFragments.isEmpty()) // fragments other than current fragment
            {
                TextChunk fragment = (TextChunk) pendingFragments.firstElement();
                kind = fragment.getKind();
                pendingParts = splitter.split(fragment);
                pendingFragments.removeElementAt(0);
                // A fragment that splits into no parts is dropped, and the next call tries the
                // following fragment or falls back to words.
                if (pendingParts.isEmpty()) return next();
                takeKindPart();
            }
            else
                inFragments = false;
        }
        // fillWords returns false only when words were already queued, and takeWord then returns
        // the next one.
        if (inFragments) return out;
        else if (fillWords()) return out;
        else
        {
            takeWord(); return out;
        }
    }

    private void takePart()
    {
        out.setLength(0);
        out.append(pendingParts.firstElement());
        pendingParts.removeElementAt(0);
    }

    private void takeWord()
    {
        out.setLength(0);
        out.append((char) 1);
        out.append(pendingWords.firstElement());
        pendingWords.removeElementAt(0);
    }

    private void takeKindPart()
    {
        out.setLength(0);
        out.append(kind); out.append(pendingParts.firstElement());
        pendingParts.removeElementAt(0);
    }

    /**
     * Reads phrases until one yields a token, leaving it in out and returning true; it returns
     * false at once when words are already queued. An empty out means readWord gave nothing, and a
     * phrase of blank characters only is returned whole behind (char) 1. A phrase that splits into
     * no words is skipped.
     */
    private boolean fillWords() throws IOException
    {
        while (pendingWords.isEmpty())
        {
            out.setLength(0);
            out.append(parser.readWord());
            int len;
            if ((len = out.length()) < 1) return true;
            boolean nonBlank = false;

// phrases of skippable characters only are returned as they are; others are split into words
            for (int i = 0; i < len; i++)
                if (!Utils.isBlank(out.charAt(i))) { nonBlank = true; break; }
            if (!nonBlank)
            {
                out.insert(0, (char) 1);
                return true;
            }
            pendingWords = splitter.split(out);
            if (!pendingWords.isEmpty())
            {
                takeWord();
                return true;
            }
       }
       return false;
    }

    /**
     * Same steps as fillWords, but it returns the token itself. Example: for phrase "ab cd", if
     * the splitter gives [ab, cd], it returns (char) 1 + "ab" now and (char) 1 + "cd" on the next
     * call without reading.
     */
    private StringBuffer nextTextual() throws IOException
    {
        out.setLength(0);
        while (pendingWords.isEmpty())
           {
              out.append(parser.readWord());
              if (out.length() < 1) return out;
              int i = 0;
              while (i < out.length())
              {
                  if (Utils.isBlank(out.charAt(i))) i++; else break;
              }
              if (i >= out.length())
              {
                  out.insert(0, (char) 1);
                  return out;
              }

// split phrases into words
              pendingWords = splitter.split(out);

              out.setLength(0);
              if (!pendingWords.isEmpty())
              {
                 out.append(pendingWords.firstElement());
                 pendingWords.removeElementAt(0);
                 out.insert(0, (char) 1);
                 return out;
              }
           }
        out.setLength(0);
        out.append(pendingWords.firstElement());
        pendingWords.removeElementAt(0);
        out.insert(0, (char) 1);
        return out;
    }

    /**
     * Used when there is no parse context, so tokens carry no prefix. While inFragments is set,
     * fragment parts come out first; when none are left, one word is read and inFragments is
     * cleared.
     */
    private StringBuffer nextFragment() throws IOException
    {
        if (inFragments)
        {
            out.setLength(0);

// expanded fragment first, pending terms last
            if (!pendingParts.isEmpty()) // already have fragment parts
                takePart();
            else if (pendingFragments.isEmpty())
            {
                fillOne();
                inFragments = false;
            }
            else
            { TextChunk fragment = (TextChunk) pendingFragments.firstElement();
              pendingParts = splitter.split(fragment);
              pendingFragments.removeElementAt(0);
              if (pendingParts.isEmpty()) return nextFragment();
              takePart();
            }
        }
        else
            fillOne();
        return out;
    }

    /**
     * Leaves the next word in out, or an empty out when readWord gives nothing; a phrase of blank
     * characters only stays in out as read.
     */
    private void fillOne() throws IOException
    {
        while (pendingWords.isEmpty())
        {
            out.setLength(0);
            out.append(parser.readWord());
            if (out.length() < 1) return;
            int i = 0;
            while (i < out.length())
            {
                // phrases of skippable characters only are returned as they are
                if (Utils.isBlank(out.charAt(i))) i++; else break;
            }
            if (i >= out.length())
            {
                return;
            }

// split phrases into words
            pendingWords = splitter.split(out);
            out.setLength(0);
            if (!pendingWords.isEmpty())
            {
                out.append(pendingWords.firstElement());
                pendingWords.removeElementAt(0);
                return;
            }
        }
        out.setLength(0);
        out.append(pendingWords.firstElement());
        pendingWords.removeElementAt(0);
    }

    public void readInto(int recordDefinition, ParsedDocument doc) throws IOException
    {
        if (parser == null) return;
        parser.readInto(recordDefinition, doc);
    }

    /**
     * pending is read only after parser.finish, which for TextParser rebuilds it; setting
     * inFragments makes the next calls to next return these fragments first.
     */
    public ResultDocument finish() throws IOException
    {
        if (parser == null) return null;
        skip(0, 10000);
        ResultDocument c = parser.finish();
        pendingFragments = parser.pending();
        inFragments = !pendingFragments.isEmpty();
        return c;
    }
}
