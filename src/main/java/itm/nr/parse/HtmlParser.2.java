package itm.nr.parse;

import itm.nr.catalog.$7;
import itm.nr.util.$143;
import itm.nr.util.$147;
import itm.nr.util.$175;
import itm.nr.util.$178;
import itm.nr.util.$230;
import itm.nr.util.$257;

import java.io.EOFException;
import java.io.IOException;

public class HtmlParser extends $30 {

    private int pos;
    private int maxPos;
    private int textCount;
    private int maxLinkLen;
    private StringBuffer overflow;
    private static UserEntries entries=null;
    private static boolean entriesUnloaded=true;
    private char lastChar;

    private static final char[] META_TAIL={
        't','a',' '
    };

    private static final char[] FONT_TAIL={
        'o','n','t',' '
    };

    private static final char[] TITLE_END={
        '/','t','i','t','l','e','>'
    };

    private static final char[] STRONG_TAIL={
        't','r','o','n','g','>'
    };

    private static final int META_TAIL_LEN=META_TAIL.length;
    private static final int STRONG_TAIL_LEN=STRONG_TAIL.length;
    private static final int STATE_TEXT=0;
    private static final int STATE_TAG_OPEN=1;
    private static final int STATE_SKIP=2;
    private static final int STATE_TITLE=3;
    private static final int STATE_HEADING=4;
    private static final int STATE_META=5;
    private static final int STATE_TITLE_TEXT=6;
    private static final int STATE_HEADING_TEXT=7;
    private static final int STATE_META_TAG=8;
    private static final int STATE_PARAGRAPH=9;
    private static final int STATE_COMMENT=10;
    private static final int STATE_COMMENT_BODY=11;

    public HtmlParser() {
        this(null);
    }

    public HtmlParser($143 input) {
        super(input);
        if (entriesUnloaded) {
            try {
                entriesUnloaded=false;
                entries=new UserEntries($7.$19($7.$44()),
                    "HTML");
            }
            catch (IOException ex) {
            }
        }
        overflow=new StringBuffer();
    }

    public void $88(int mode,$17 out)
            throws IOException {
        $230 tag=new $230();
        tag.$977=0;
        switch (mode) {
        case 1:
            paragraph(tag,out);
            break;
        case 2:
        case 3:
            tag.$978=$74.$641();
            out.$60(tag);
            break;
        }
    }

    public $257 $85()
            throws IOException {
        String text=null;
        $30.$82.$859();
        overflow.setLength(0);
        $30.$81.removeAllElements();
        maxPos=$74.$641();
        int maxSize=$147.$402();
        if (maxSize<maxPos)
            maxPos=maxSize;
        maxLinkLen=$147.$424();
        pos=0;
        textCount=0;
        lastChar='\0';
        try {
            parseText();
        }
        finally {
            text=$30.$82.$858()
                .toString()+overflow.toString();
            int size=text.length();
            int j=size;
            // cut back to the last whitespace so no word is split
            while (j>0) {
                if (Character.isSpace(text.charAt(j-1))) {
                    text=text.substring(0,j);
                    pos-=(size-j);
                    break;
                }
                j--;
            }
            StringBuffer buf=new StringBuffer(text);
            if (finishText(buf))
                $30.$81.addElement
                    (new $158(buf,'\u0001'));
            $72=pos;
        }
        return($30.$82);
    }

    public StringBuffer $89() {
        try {
            $80.setLength(0);
            titleScan();
        }
        catch (IOException ex) {
        }
        finally {
            return($80);
        }
    }

    public void $87(int newPos,int maxPage)
            throws IOException {
        if (newPos+maxPage<$72)
            super.$87(newPos,0);
        else if (newPos<$72) {
            maxPage-=($72-newPos);
            super.$87($72,maxPage);
        }
        else
            super.$87(newPos,maxPage);
    }

    // Scans the page, collecting the title, the first heading,
    // meta fields and the plain text up to maxPos characters.
    private void parseText()
            throws IOException {
        boolean gotHeader=false;
        boolean gotTitle=false;
        char ch=0;
        int state=STATE_TEXT;
        try {
            while (true) {
                ch=nextChar();
                switch (state) {
                case STATE_TEXT:
                    if (ch=='<')
                        state=STATE_TAG_OPEN;
                    else
                        emitChar(ch);
                    break;
                case STATE_TAG_OPEN:
                    state=classifyTag(ch);
                    if (gotTitle && state==STATE_TITLE)
                        state=STATE_SKIP;
                    else if (gotHeader && state==STATE_HEADING)
                        state=STATE_SKIP;
                    break;
                case STATE_SKIP:
                    endTag(ch);
                    state=STATE_TEXT;
                    break;
                case STATE_TITLE:
                    state=titleStart(ch);
                    break;
                case STATE_HEADING:
                    state=headingStart(ch);
                    break;
                case STATE_META:
                    state=metaStart(ch);
                    break;
                case STATE_TITLE_TEXT:
                    titleText(ch);
                    gotTitle=true;
                    state=STATE_TEXT;
                    break;
                case STATE_HEADING_TEXT:
                    headingText(ch);
                    gotHeader=true;
                    state=STATE_TEXT;
                    break;
                case STATE_META_TAG:
                    metaTag(ch);
                    state=STATE_TEXT;
                    break;
                case STATE_COMMENT:
                    state=commentStart(ch);
                    break;
                case STATE_COMMENT_BODY:
                    commentBody(ch);
                    state=STATE_TEXT;
                    break;
                default:
                    break;
                }
                if (pos>maxPos)
                    throw new EOFException();
            }
        }
        catch (EOFException ex) {
            if (state!=STATE_TEXT &&
                state!=STATE_META_TAG)
                skipToTagEnd();
        }
    }

    private char nextChar()
            throws IOException {
        char ch=readChar();
        if (pos>maxPos) {
            pos--;
            throw new EOFException();
        }
        else
            return(ch);
    }

    private char readChar()
            throws IOException {
        char ch=$74.$642();
        pos++;
        return(ch);
    }

    private void skipToTagEnd()
            throws IOException {
        while (readChar()!='>')
            ;
    }

    private void endTag(char tag)
            throws IOException {
        if (tag!='>')
            skipToTagEnd();
    }

    private int classifyTag(char ch) {
        int state=STATE_TEXT;
        if (matchesLower(ch,'t'))
            state=STATE_TITLE;
        else if (matchesLower(ch,'h'))
            state=STATE_HEADING;
        else if (matchesLower(ch,'m'))
            state=STATE_META;
        else if (ch=='!')
            state=STATE_COMMENT;
        else if (ch=='/' || ch=='?' ||
            $178.$546(ch))
            state=STATE_SKIP;
        else {
            emitChar('<');
            emitChar(ch);
        }
        return(state);
    }

    private boolean matchesLower(char ch,char comparative) {
        if (Character.toLowerCase(ch)!=comparative)
            return(false);
        else
            return(true);
    }

    private void headingText(char ch)
            throws IOException {
        boolean done=false;
        while (!done) {
            if (ch=='<') {
                if (headingEnd())
                    done=true;
                else
                    ch=readChar();
            }
            else {
                $30.$82.$854(ch);
                ch=readChar();
            }
        }
    }

    private void titleText(char ch)
            throws IOException {
        boolean done=false;
        while (!done) {
            if (ch=='<') {
                if (titleEndTag())
                    done=true;
                else
                    ch=readChar();
            }
            else {
                $30.$82.$862(ch);
                ch=readChar();
            }
        }
    }

    private void metaTag(char ch)
            throws IOException {
        StringBuffer field=new StringBuffer();
        StringBuffer value=new StringBuffer();
        boolean gotName=true;
        int entryId=0;
        String entryStr=null;
        if (readQuoted(field) && readQuoted(value)) {
            skipToTagEnd();
            boolean found=false;
            boolean isLink=false;
            if (entries!=null) {
                entryId=entries.indexOf(
                    field.toString());
                found=entryId>-1;
                if (found) {
                    gotName=false;
                    $175 entry=entries.getEntry(entryId);
                    if (entry.$515()) {
                        if (value.length()>maxLinkLen)
                            $30.$82.$861(entryId,
                                value.toString().substring(0,
                                maxLinkLen));
                        else
                            $30.$82.$861(entryId,
                                value.toString());
                    }
                    isLink=entry.$511();
                    entryStr=entries.getValue(entryId);
                }
            }
            if ($79!=null && finishText(value)
                    && (isLink || !found)) {
                if ($147.$426()) {
                    StringBuffer buf=new StringBuffer(
                        value.toString());
                    $30.$81.addElement
                        (new $158(buf,
                        '\u0001'));
                }
                if (gotName)
                    entryStr=field.toString();
                int id=$79.$367(entryStr);
                if (id>1) {
                    $30.$81.addElement(
                        new $158(value,(char)id));
                }
            }
        }
    }

    private void commentBody(char ch)
            throws IOException {
        boolean done=false;
        while (!done) {
            if (ch=='-' && commentEnd())
                done=true;
            else
                ch=readChar();
        }
    }

    private boolean readQuoted(StringBuffer buf)
            throws IOException {
        boolean isOk=false;
        int length=0;
        buf.setLength(0);
        char next;
        while ((next=nextChar())!='"')
            if (next=='>')
                return(false);
        try {
            char ch;
            while ((ch=readChar())!='"' && length<$78) {
                buf.append(ch);
                length++;
            }
            if (ch=='"')
                isOk=true;
            else
                skipToTagEnd();
        }
        catch (IOException ex) {
        }
        return(isOk);
    }

    // Collapses runs of whitespace; text past the limit goes to overflow.
    private void emitChar(char ch) {
        if (ch<=' ') {
            if (lastChar<=' ')
                return;
            else
                ch=' ';
        }
        if (textCount<$77) {
            $30.$82.$857(ch);
            textCount++;
        }
        else
            overflow.append(ch);
        lastChar=ch;
    }

    private void paragraph($230 tag,$17 out) {
        int state=0;
        pos=0;
        while (true) {
            try {
                char ch=readChar();
                switch (state) {
                case STATE_TEXT:
                    if (ch=='<')
                        state=STATE_TAG_OPEN;
                    break;
                case STATE_TAG_OPEN:
                    state=paragraphStart(ch);
                    break;
                case STATE_SKIP:
                    skipToTagEnd();
                    state=STATE_TEXT;
                    break;
                case STATE_PARAGRAPH:
                    state=paragraphEnd(ch,tag,out);
                    break;
                }
            }
            catch (IOException ex) {
                paragraphEnd('>',tag,out);
                break;
            }
        }
    }

    private int paragraphStart(char ch) {
        int type=STATE_TEXT;
        if (matchesLower(ch,'p'))
            type=STATE_PARAGRAPH;
        return(type);
    }

    private int paragraphEnd(char ch,$230 tag,$17 out) {
        int state;
        if (ch=='>') {
            state=STATE_TEXT;
            if (pos>0) {
                tag.$978=pos;
                out.$60(tag);
                tag.$977=$74.$643();
                pos=0;
            }
        }
        else
            state=STATE_SKIP;
        return(state);
    }

    private void titleScan()
            throws IOException {
        int state=0;
        boolean gotText=false;
        while (true) {
            char ch=readChar();
            switch (state) {
            case 0:
                if (ch=='<')
                    state=2;
                else if (Character.isSpace(ch)) {
                    if (gotText) {
                        if (finishText($80))
                            return;
                        gotText=false;
                    }
                }
                else {
                    $80.append(ch);
                    gotText=true;
                    if ($80.length()==62) {
                        if (finishText($80))
                            return;
                        gotText=false;
                    }
                }
                break;
            case 2:
                // inline formatting tags don't end the current word
                if (!matchTag(ch)) {
                    if (finishText($80))
                        return;
                    gotText=false;
                }
                state=0;
                break;
            }
        }
    }

    private boolean matchTag(char ch)
            throws IOException {
        boolean foundTitle=false;
        if (ch=='/')
            foundTitle=matchTag(readChar());
        else if (matchesLower(ch,'b'))
            foundTitle=expectCloseTag();
        else if (matchesLower(ch,'e'))
            foundTitle=matchEm();
        else if (matchesLower(ch,'f'))
            foundTitle=matchFont();
        else if (matchesLower(ch,'i'))
            foundTitle=expectCloseTag();
        else if (matchesLower(ch,'s'))
            foundTitle=matchStrong();
        else if (matchesLower(ch,'t'))
            foundTitle=matchTt();
        else if (ch!='>')
            skipToTagEnd();
        return(foundTitle);
    }

    private boolean expectCloseTag() {
        boolean status=true;
        try {
            if (readChar()!='>') {
                skipToTagEnd();
                status=false;
            }
        }
        catch (IOException ex) {
        }
        return(status);
    }

    private boolean matchEm() {
        boolean foundTitle=false;
        try {
            char ch;
            if ((ch=readChar())!='>') {
                if (matchesLower(ch,'m'))
                    foundTitle=expectCloseTag();
                else
                    skipToTagEnd();
            }
        }
        catch (IOException ex) {
        }
        return(foundTitle);
    }

    private boolean matchFont() {
        boolean foundTitle=false;
        try {
            for (int i=0; i<FONT_TAIL.length; i++) {
                char ch;
                if (!matchesLower(ch=readChar(),FONT_TAIL[i])) {
                    if (ch=='>' && i==FONT_TAIL.length-1)
                        return(true);
                    if (ch!='>')
                        skipToTagEnd();
                    return(foundTitle);
                }
            }
            skipToTagEnd();
            foundTitle=true;
        }
        catch (IOException ex) {
        }
        return(foundTitle);
    }

    private boolean matchStrong() {
        boolean foundTitle=false;
        try {
            for (int i=0; i<STRONG_TAIL.length; i++) {
                char ch;
                if (!matchesLower(ch=readChar(),STRONG_TAIL[i])) {
                    if (ch!='>')
                        skipToTagEnd();
                    return(foundTitle);
                }
            }
            foundTitle=true;
        }
        catch (IOException ex) {
        }
        return(foundTitle);
    }

    private boolean matchTt() {
        boolean foundTitle=false;
        try {
            char ch;
            if ((ch=readChar())!='>') {
                if (matchesLower(ch,'t'))
                    foundTitle=expectCloseTag();
                else
                    skipToTagEnd();
            }
        }
        catch (IOException ex) {
        }
        return(foundTitle);
    }

    private int titleStart(char ch)
            throws IOException {
        char next;
        int state=STATE_TEXT;
        if (ch!='>') {
            if (!matchesLower(ch,'i'))
                state=STATE_SKIP;
            else {
                for (int i=3; i<TITLE_END.length; i++) {
                    if ((next=readChar())=='>' &&
                            i<STRONG_TAIL_LEN) {
                        state=STATE_TEXT;
                        break;
                    }
                    if (!matchesLower(next,TITLE_END[i])) {
                        state=STATE_SKIP;
                        break;
                    }
                    if (i==TITLE_END.length-1)
                        state=STATE_TITLE_TEXT;
                }
            }
        }
        return(state);
    }

    private boolean titleEndTag()
            throws IOException {
        boolean isOk=false;
        for (int i=0; i<TITLE_END.length; i++) {
            char ch;
            if (!matchesLower(ch=readChar(),TITLE_END[i])) {
                if (ch!='>')
                    skipToTagEnd();
                break;
            }
            if (i==TITLE_END.length-1)
                isOk=true;
        }
        return(isOk);
    }

    private boolean commentEnd()
            throws IOException {
        boolean isOk=false;
        if (readChar()=='-') {
            char ch;
            while ((ch=readChar())=='-')
                ;
            if (ch=='>')
                isOk=true;
        }
        return(isOk);
    }

    private int headingStart(char ch)
            throws IOException {
        int state=STATE_TEXT;
        if (ch!='>') {
            if (!$178.$538(ch) ||
                readChar()!='>')
                state=STATE_SKIP;
            else
                state=STATE_HEADING_TEXT;
        }
        return(state);
    }

    private boolean headingEnd()
            throws IOException {
        boolean isOk=false;
        char ch;
        if ((ch=readChar())!='/') {
            if (ch!='>')
                skipToTagEnd();
        }
        else if (!matchesLower((ch=readChar()),'h')) {
            if (ch!='>')
                skipToTagEnd();
        }
        else if (!$178.$538((ch=readChar()))) {
            if (ch!='>')
                skipToTagEnd();
        }
        else {
            if (readChar()!='>')
                skipToTagEnd();
            else
                isOk=true;
        }
        return(isOk);
    }

    private int metaStart(char ch)
            throws IOException {
        char next;
        int state=STATE_TEXT;
        if (ch!='>') {
            if (!matchesLower(ch,'e'))
                state=STATE_SKIP;
            else {
                for (int i=0; i<META_TAIL.length; i++) {
                    if ((next=readChar())=='>') {
                        state=STATE_TEXT;
                        break;
                    }
                    if (!matchesLower(next,META_TAIL[i])) {
                        state=STATE_SKIP;
                        break;
                    }
                    if (i==META_TAIL.length-1)
                        state=STATE_META_TAG;
                }
            }
        }
        return(state);
    }

    private int commentStart(char ch)
            throws IOException {
        int state=STATE_TEXT;
        if (ch!='>') {
            if (ch!='-')
                state=STATE_SKIP;
            else if ((ch=readChar())=='>')
                state=STATE_TEXT;
            else if (ch!='-')
                state=STATE_SKIP;
            else
                state=STATE_COMMENT_BODY;
        }
        return(state);
    }

    // Decodes character entities in place and lowercases the text;
    // true if anything besides whitespace remains.
    private boolean finishText(StringBuffer text) {
        char ch;
        int length=text.length();
        int pos=0;
        int i=0;
        while (i<length) {
            if (i<length-3 && text.charAt(i)=='&') {
                $86 entityTag=
                    new $86(text,i+1);
                if (entityTag.$255()) {
                    ch=Character.toLowerCase
                        (entityTag.$256());
                    text.setCharAt(pos,ch);
                    i+=entityTag.$259();
                }
                else
                    text.setCharAt(pos,'&');
            }
            else {
                ch=Character.toLowerCase
                    (text.charAt(i));;
                text.setCharAt(pos,ch);
            }
            i++; pos++;
        }
        if (i!=pos) {
            for (i=length; i<text.length(); i++) {
                ch=Character.toLowerCase
                    (text.charAt(i));
                text.setCharAt(pos++,ch);
            }
            text.setLength(pos);
        }
        if (new String(text).trim().length()>0)
            return(true);
        else
            return(false);
    }
}
