/*
 * Keeps one shared registry that maps each HTML tag name to a Tag holding its numeric id, whether
 * it has an end tag and whether it breaks a line. Every constructor call puts the new Tag into the
 * static hashtable under its name, so building a Tag is also registering it. The static block runs
 * when the class loads and registers every built-in tag before any lookup can run. lookup resolves
 * a name through the table, and a name it does not find is registered as a new Tag with id
 * UNKNOWN.
 */
package html;

import java.util.Hashtable;

//
// A list of all of the HTML tags is maintained in a hashtable. Each
// tag is represented by a "Tag" object. For quick access during
// parsing and formatting, each tag is also assigned an id
// number. Tag numbers start from zero and are contiguous, so, for
// example, arrays indexed by tag number of size Tag.MAX_TAG_ID are
// possible.
// 
// There is a static initializer for the Tag class that creates the
// Tags.

public class Tag {
    /**
     * Keyed by the exact name string passed to the constructor, so "a" and "A" are different keys;
     * the initial capacity of 10 only sets where the table starts, and it grows as tags are added.
     */
    static Hashtable tagHashTable = new Hashtable(10);
    
    // The name of this tag
    public String name;

    // Whether this tag has an end tag
    public boolean hasEndTag;

    // Whether the end tag breaks a line
    public boolean breaks;

    // A number for this tag. The tag number will range from zero to
    // Tag.MAX_TAG_ID.
    public short id;
    
    // The allowed numbers (these must start at zero and be contiguous)
    public static final int UNKNOWN =    0; 
    public static final int A =    1;
    public static final int ADDRESS =    2;
    public static final int APP =    3;
    public static final int APPLET =    4;
    public static final int B =    5;
    public static final int BASE =    6;
    public static final int BASEFONT =    7;
    public static final int BLINK =    8;
    public static final int BLOCKQUOTE =    9;
    public static final int BODY =   10;
    public static final int BR =    11;
    public static final int CAPTION =    12;
    public static final int CENTER =    13;
    public static final int CITE =    14;
    public static final int CODE =    15;
    public static final int COMMENT =    16;
    public static final int DD =    17;
    public static final int DFN =    18;
    public static final int DIR =    19;
    public static final int DL =    20;
    public static final int DT =    21;
    public static final int EM =    22;
    /**
     * FONT and FORM are declared out of alphabetical order, but together with the others the ids
     * still cover 0 through 71 with no gap and no repeat.
     */
    public static final int FONT =    70;
    public static final int FORM =    71;
    public static final int H1 =    23;
    public static final int H2 =    24;
    public static final int H3 =    25;
    public static final int H4 =    26;
    public static final int H5 =    27;
    public static final int H6 =    28;
    public static final int HEAD =    29;
    public static final int HR =    30;
    public static final int HTML =    31;
    public static final int I =    32;
    public static final int IMG =    33;
    public static final int INPUT =    34;
    public static final int ISINDEX =    35;
    public static final int KBD =    36;
    public static final int LI =    37;
    public static final int LINK =    38;
    public static final int LISTING =    39;
    public static final int MENU =    40;
    public static final int META =    41;
    public static final int NEXTID =    42;
    public static final int NOBR =    43;
    public static final int OL =    44;
    public static final int OPTION =    45;
    public static final int P =    46;
    public static final int PARAM =    47;
    public static final int PRE =    48;
    public static final int SAMP =    49;
    public static final int SELECT =    50;
    public static final int STRIKE =    51;
    public static final int STRONG =    52;
    public static final int TABLE =    53;
    public static final int TD =    54;
    public static final int TEXTAREA =    55;
    public static final int TH =    56;
    public static final int TITLE =    57;
    public static final int TR =    58;
    public static final int TT =    59;
    public static final int U =    60;
    public static final int UL =    61;
    public static final int VAR =    62;
    public static final int WBR =63;
    public static final int SUB =64;
    public static final int SUP =65;
    public static final int SCRIPT =66;
    public static final int DIV =67;
    public static final int MAP =68;
    public static final int AREA =69;

    /**
     * One more than the highest id in use (71), so an array of this length has a slot for every
     * tag id, including UNKNOWN at index 0.
     */
    public static final int MAX_TAG_ID =    72;

    /**
     * The Tag is put into the table before its fields are assigned; registering a second Tag under
     * the same name replaces the earlier entry in the table.
     */
    public Tag(String name, boolean hasEndTag, boolean breaks, int id)
    {
	tagHashTable.put(name, this);
	this.name = name;
	this.hasEndTag = hasEndTag;
	this.breaks = breaks;
	// All ids in use are at most 71, so the narrowing cast to short keeps their values.
	this.id = (short)id;
    }

    /**
     * Convenience form for tags whose end tag does not break a line; breaks is always false.
     */
    public Tag(String name, boolean hasEndTag, int id)
    {
	this(name, hasEndTag, false, id);
    }

    /**
     * Form for tags with no end tag and no line break; both flags are false.
     */
    public Tag(String name, int id)
    {
	this(name, false, false, id);
    }

    /**
     * Runs once when the class is initialized, so the table already holds every built-in tag by
     * the time lookup is first called.
     */
    static
    {
	new Tag("a",		true, A);
	new Tag("address",	true, true, ADDRESS);
	new Tag("app",		APP);
	new Tag("applet",	true, APPLET);
	new Tag("b", 		true, B);
	new Tag("base", 	BASE);
	new Tag("basefont", 	BASEFONT);
	new Tag("blink",	true, BLINK);
	new Tag("blockquote",	true, true, BLOCKQUOTE);
	new Tag("body", 	true, true, BODY);
	// br has no end tag but still breaks a line, which needs the four-argument form.
	new Tag("br", 		false, true, BR);
	new Tag("caption",	true, true, CAPTION);
	new Tag("center",	true, CENTER);
	new Tag("cite",		true, CITE);
	new Tag("code",		true, CODE);
	// The name contains angle brackets, so only a lookup with exactly "<!comment>" finds this tag.
	new Tag("<!comment>",	false, true, COMMENT);
	new Tag("dd",		false, true, DD);
	new Tag("dfn",		true, DFN);
	new Tag("dir",      	true, true, DIR);
	new Tag("dl",      	true, true, DL);
	new Tag("dt",		false, true, DT);
	new Tag("em", 		true, EM);
	new Tag("font", 	true, FONT);
	new Tag("form",		true, FORM);
	new Tag("h1",	    	true, true, H1);
	new Tag("h2",	    	true, true, H2);
	new Tag("h3",	    	true, true, H3);
	new Tag("h4",	    	true, true, H4);
	new Tag("h5",	    	true, true, H5);
	new Tag("h6",	    	true, true, H6);
	new Tag("head", 	true, true, HEAD);
	new Tag("hr", 		false, true, HR);
	new Tag("html", 	true, true, HTML);
	new Tag("i", 		true, I);
	new Tag("img", 		IMG);
	new Tag("input", 	INPUT);
	new Tag("isindex", 	ISINDEX);
	new Tag("kbd",		true, KBD);
	new Tag("li",		false, true, LI);
	new Tag("link", 	LINK);
	new Tag("listing",	true, true, LISTING);
	new Tag("menu",		true, true, MENU);
	new Tag("meta", 	META);
	new Tag("nextid", 	NEXTID);
	new Tag("nobr",		NOBR);
	new Tag("ol",  		true, true, OL);
	new Tag("option",	OPTION);
	new Tag("p",		false, true, P);
	new Tag("param", 	PARAM);
	new Tag("pre",  	true, true, PRE);
	new Tag("samp",		true, SAMP);
	new Tag("select", 	true, SELECT);
	new Tag("strike", 	true, STRIKE);
	new Tag("strong", 	true, STRONG);
	new Tag("table",	true, true, TABLE);
	new Tag("td",		true, TD);
	new Tag("textarea",	true, TEXTAREA);
	new Tag("th",		true, TH);
	new Tag("title",	true, true, TITLE);
	new Tag("tr",       	true, TR);
	new Tag("tt", 		true, TT);
	new Tag("u", 		true, U);
	new Tag("ul",		true, true, UL);
	new Tag("var", 		true, VAR);
	new Tag("wbr", 		WBR);
	// The two-argument form is used here, so sup and sub are registered with hasEndTag false.
	new Tag("sup", 			SUP);
	new Tag("sub", 			SUB);
	new Tag("script",	true, true, SCRIPT);
	new Tag("div",	true, true, DIV);
	new Tag("map",	true, true, MAP);
	new Tag("area",	true, true, AREA);
    }

    /**
     * Matches names exactly, and the built-in names are all lowercase, so a caller must lowercase
     * a name to find its built-in tag; for example lookup("B") does not return the tag with id B.
     */
    public static Tag lookup(String name)
    {
	Tag tag;

	tag = (Tag)tagHashTable.get(name);
	// An unknown name gets a new Tag with id UNKNOWN and no end tag, and the constructor stores it
	// in the table, so later lookups of that name return the same object and the table gains one
	// entry per distinct unknown name.
	if(tag == null)
	    tag = new Tag(name, UNKNOWN);
	return tag;
    }
}
