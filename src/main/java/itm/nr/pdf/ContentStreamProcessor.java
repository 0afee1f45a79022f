/*
 * Interprets a PDF page content stream and turns its operators into calls on a BaseRenderer sink,
 * while keeping a GraphicsState up to date. The constructor reads the font, XObject and
 * color-space resources, sets up the sink and can apply an initial clip rectangle. processContent
 * then drives processOperators, which collects operands until an operator token arrives and passes
 * both to executeOperator. executeOperator finds the operator in the sorted OPERATORS table,
 * checks the operand count and types, and dispatches to runOperator. Form XObjects re-enter
 * processContent recursively, using activeForms to block cycles, and only the outermost call ends
 * the page.
 */
package itm.nr.pdf;

import java.util.Enumeration;
import java.util.Hashtable;

class ContentStreamProcessor
{
    /**
     * Size of the shared operand buffer; it equals the largest fixed operand count in the table
     * (six, for cm, Tm, c and d1), so any operand past the sixth is reported and dropped.
     */
    private static final int MAX_OPERANDS = 6;
    /**
     * After this many operators, the sink is asked to flush its queued output, so output is
     * released in batches rather than only at the end of the stream.
     */
    private static final int FLUSH_INTERVAL = 40;
    
    /**
     * These keys are interned because the class compares dictionary values against them with ==
     * (for example /Type against FONT_KEY, /Subtype against IMAGE_SUBTYPE). Such checks succeed
     * only when the values read from the document are those same interned instances.
     */
    private static final String FONT_KEY = "/Font".intern();
    
    /**
     * Used twice: as the resource key for the XObject dictionary, and as the /Type value that a Do
     * target must carry.
     */
    private static final String XOBJECT_KEY = "/XObject".intern();
    
    private static final String COLOR_SPACE_KEY = "/ColorSpace".intern();
    
    private static final String COLOR_SPACE_SHORT_KEY = "/CS".intern();
    
    private static final String SUBTYPE_KEY = "/Subtype".intern();
    
    private static final String TYPE_KEY = "/Type".intern();
    
    private static final String IMAGE_SUBTYPE = "/Image".intern();
    
    private static final String FORM_SUBTYPE = "/Form".intern();
    
    private static final String WIDTH_KEY = "/Width".intern();
    
    private static final String WIDTH_SHORT_KEY = "/W".intern();
    
    private static final String HEIGHT_KEY = "/Height".intern();
    
    private static final String HEIGHT_SHORT_KEY = "/H".intern();
    
    private static final String IMAGE_MASK_KEY = "/ImageMask".intern();
    
    private static final String IMAGE_MASK_SHORT_KEY = "/IM".intern();
    
    private static final String BITS_PER_COMPONENT_KEY = "/BitsPerComponent".intern();
    
    private static final String BITS_PER_COMPONENT_SHORT_KEY = "/BPC".intern();
    
    private static final String DECODE_KEY = "/Decode".intern();
    
    private static final String DECODE_SHORT_KEY = "/D".intern();
    
    private static final String FORM_TYPE_KEY = "/FormType".intern();
    
    private static final String MATRIX_KEY = "/Matrix".intern();
    
    private static final String BBOX_KEY = "/BBox".intern();
    
    /**
     * Matched by identity in readInlineImage to find where the inline image's key/value pairs end
     * and its data begins.
     */
    private static final String INLINE_IMAGE_DATA_MARKER = "ID".intern();
    
    /**
     * Receives every drawing, state and text call; it is fixed for the processor's lifetime and
     * shared by nested forms.
     */
    private BaseRenderer sink;
    /**
     * Maps a font tag to its PdfFont. It is null, not empty, when the resources have no font
     * dictionary, and setupTextFont reports that case separately.
     */
    private Hashtable fonts;
    /**
     * XObject resources looked up by Do; null when absent, which makes every Do an error.
     */
    private PdfDictionary xObjects;
    /**
     * Named color spaces for cs, CS and images. When it is null or has no entry for a name, the
     * name itself is passed to ColorSpace.
     */
    private PdfDictionary colorSpaces;
    /**
     * Current graphics state. q and drawForm replace it with the result of save(), and Q and
     * drawForm's exit put back the result of restore().
     */
    private GraphicsState state;
    /**
     * Set by cm, BT, Tm and Tf. showText clears it after calling sink.applyFont, so the font is
     * re-applied once before the next text after any of those changes.
     */
    private boolean stateDirty;
    /**
     * Clip requested by W or W*. It takes effect only at the next path-ending operator, in
     * endPathPaint, after any painting that operator does.
     */
    private int pendingClip;
    /**
     * CLIP_NONE means no clip is waiting; the other two values select a nonzero or an even-odd
     * clip.
     */
    private static final int CLIP_NONE = 0;
    private static final int CLIP_NONZERO = 1;
    private static final int CLIP_EVENODD = 2;
    /**
     * Nesting depth of BX/EX sections. While it is above zero, unknown operators are skipped
     * without an error.
     */
    private int compatDepth;
    /**
     * Tokenizer of the stream now being run. drawForm saves it and restores it around a nested
     * processContent, because that call replaces it.
     */
    private ContentParser parser;
    /**
     * Form streams whose content is currently being run, keyed by the stream itself. It guards
     * against recursion, and being empty marks the outermost call.
     */
    private Hashtable activeForms = new Hashtable();
    
    // operand types
    private static final int ARG_BOOLEAN = 1;
    private static final int ARG_INTEGER = 2;
    private static final int ARG_NUMBER = 3;
    private static final int ARG_STRING = 4;
    private static final int ARG_NAME = 5;
    private static final int ARG_ARRAY = 6;
    /**
     * Accepts an inline dictionary or a name, as the second operand of BDC and DP takes either.
     */
    private static final int ARG_DICT_OR_NAME = 7;
    private static final int ARG_NUMBER_OR_NAME = 8;
    
    // operator codes
    private static final int OP_SAVE_STATE = 1;
    private static final int OP_RESTORE_STATE = 2;
    private static final int OP_CONCAT_MATRIX = 3;
    private static final int OP_SET_DASH = 4;
    private static final int OP_SET_FLATNESS_INT = 5;
    private static final int OP_SET_LINE_JOIN = 6;
    private static final int OP_SET_LINE_CAP = 7;
    private static final int OP_SET_MITER_LIMIT = 8;
    private static final int OP_SET_LINE_WIDTH = 9;
    private static final int OP_SET_EXT_GSTATE = 10;
    private static final int OP_SET_GRAY_FILL = 11;
    private static final int OP_SET_GRAY_STROKE = 12;
    private static final int OP_SET_CMYK_FILL = 13;
    private static final int OP_SET_CMYK_STROKE = 14;
    private static final int OP_SET_RGB_FILL = 15;
    private static final int OP_SET_RGB_STROKE = 16;
    private static final int OP_SET_FILL_CS = 17;
    private static final int OP_SET_STROKE_CS = 18;
    private static final int OP_SET_FILL_COLOR = 19;
    private static final int OP_SET_STROKE_COLOR = 20;
    private static final int OP_SET_FILL_COLOR_N = 21;
    private static final int OP_SET_STROKE_COLOR_N = 22;
    private static final int OP_MOVE_TO = 23;
    private static final int OP_LINE_TO = 24;
    private static final int OP_CURVE_TO = 25;
    private static final int OP_CURVE_TO_V = 26;
    private static final int OP_CURVE_TO_Y = 27;
    private static final int OP_RECT = 28;
    private static final int OP_CLOSE_PATH = 29;
    private static final int OP_END_PATH = 30;
    private static final int OP_STROKE = 31;
    private static final int OP_CLOSE_STROKE = 32;
    private static final int OP_FILL = 33;
    private static final int OP_EO_FILL = 34;
    private static final int OP_FILL_STROKE = 35;
    private static final int OP_CLOSE_FILL_STROKE = 36;
    private static final int OP_EO_FILL_STROKE = 37;
    private static final int OP_CLOSE_EO_FILL_STROKE = 38;
    private static final int OP_CLIP = 39;
    private static final int OP_EO_CLIP = 40;
    private static final int OP_BEGIN_TEXT = 41;
    private static final int OP_END_TEXT = 42;
    private static final int OP_SET_CHAR_SPACING = 43;
    private static final int OP_SET_FONT = 44;
    private static final int OP_SET_LEADING = 45;
    private static final int OP_SET_RENDER_MODE = 46;
    private static final int OP_SET_RISE = 47;
    private static final int OP_SET_WORD_SPACING = 48;
    private static final int OP_SET_HSCALE = 49;
    private static final int OP_MOVE_TEXT = 50;
    private static final int OP_MOVE_TEXT_SET_LEADING = 51;
    private static final int OP_SET_TEXT_MATRIX = 52;
    private static final int OP_NEXT_LINE = 53;
    private static final int OP_SHOW_TEXT = 54;
    private static final int OP_NEXT_LINE_SHOW = 55;
    private static final int OP_NEXT_LINE_SHOW_SPACED = 56;
    private static final int OP_SHOW_TEXT_ARRAY = 57;
    private static final int OP_DO_XOBJECT = 58;
    private static final int OP_BEGIN_INLINE_IMAGE = 59;
    private static final int OP_INLINE_IMAGE_DATA = 60;
    private static final int OP_END_INLINE_IMAGE = 61;
    private static final int OP_D0 = 62;
    private static final int OP_D1 = 63;
    /**
     * BX and EX only change compatDepth; the four marked-content codes that follow are accepted
     * and ignored.
     */
    private static final int OP_BEGIN_COMPAT = 64;
    private static final int OP_END_COMPAT = 65;
    private static final int OP_BEGIN_MARKED = 66;
    private static final int OP_END_MARKED = 67;
    private static final int OP_MARKED_POINT = 68;
    
    /**
     * Sets up the sink in a fixed order: setState, then setPageMatrix with the new state's page
     * matrix, then initState. Any optional clip comes after that, so it is applied within the
     * initialized state. The clip corners are used only when clip is true.
     */
    ContentStreamProcessor (BaseRenderer sink, 
            int pageNumber,
            PdfDictionary resources,
            int dpi,
            Point lowerLeft, Point upperRight,
            boolean clip, Point clipMin, Point clipMax,
            int rotate)
    {
        // Only entries that are indirect references resolving to a dictionary whose /Type is
        // FONT_KEY are kept, under their tag. Other entries are skipped, so Tf on them reports an
        // unknown tag. Without a font dictionary, fonts stays null rather than empty.
        Object fontsObj;
        if (resources != null && 
                (fontsObj = resources.get (FONT_KEY)) instanceof PdfDictionary)
        {
            PdfDictionary fontsDict = (PdfDictionary)fontsObj;
            // The table starts with 16 slots and a 0.7 load factor; it holds only the entries that
            // passed the filter below.
            fonts = new Hashtable (16, (float)0.7);
            for (Enumeration e = fontsDict.keys(); 
                     e.hasMoreElements();)
            {
                String fontTag = (String)e.nextElement();
                Object fontObj, realFontObj;
                // The && chain runs left to right, so each cast happens only after the instanceof
                // test before it has succeeded. The raw ObjectRef is kept alongside the resolved
                // dictionary in each PdfFont.
                if ((fontObj = fontsDict.getRaw (fontTag)) instanceof ObjectRef &&
                        (realFontObj = PdfReader.resolve ((ObjectRef)fontObj)) instanceof PdfDictionary &&
                        ((PdfDictionary)realFontObj).get (TYPE_KEY) == FONT_KEY)
                {
                    fonts.put (fontTag, 
                            new PdfFont (fontTag, 
                                    (ObjectRef)fontObj, 
                                    (PdfDictionary)realFontObj));
                }
            }
        }
        else 
        {
            fonts = null;
        }
        // A missing or non-dictionary XObject entry leaves xObjects null, and Do reports that
        // rather than looking anything up.
        Object xObjectsDict;
        if (resources != null && 
                (xObjectsDict = resources.get (XOBJECT_KEY)) instanceof PdfDictionary)
        {
            xObjects = (PdfDictionary)xObjectsDict;
        }
        else 
        {
            xObjects = null;
        }
        // Same pattern for named color spaces; null here makes cs, CS and image color spaces fall
        // back to the bare name.
        Object colorSpacesDict;
        if (resources != null && 
                (colorSpacesDict = resources.get (COLOR_SPACE_KEY)) instanceof PdfDictionary)
        {
            colorSpaces = (PdfDictionary)colorSpacesDict;
        }
        else 
        {
            colorSpaces = null;
        }
        this.sink = sink;
        // The state is built from the resolution, the page corners, the rotation and the sink's
        // own orientation flag, so its page matrix matches what this sink expects.
        state = new GraphicsState (dpi,
                lowerLeft, upperRight,
                rotate,
                sink.isUpsideDown());
        stateDirty = false;
        pendingClip = CLIP_NONE;
        compatDepth = 0;
        // The sink receives the state object itself. State changes made later through this.state
        // are visible to the sink through that object, until q or a form replaces it.
        sink.setState (pageNumber, state);
        sink.setPageMatrix (state.getPageMatrix());
        sink.initState (state);
        // Builds the clip rectangle corner by corner, counter-clockwise from clipMin. For example,
        // clipMin (0,0) and clipMax (100,50) give (0,0), (100,0), (100,50), (0,50), and then the
        // path is closed.
        if (clip)
        {
            state.moveTo (clipMin);
            state.lineTo (new Point (clipMax.x, clipMin.y));
            state.lineTo (clipMax);
            state.lineTo (new Point (clipMin.x, clipMax.y));
            state.closePath();
            sink.clip (state);
            // The path is cleared after clipping, so the first content operator starts with an
            // empty path and no current point.
            state.newPath();
        }
    }
    
    /**
     * Accepts one stream or an array of streams. An array is checked in full before parsing
     * begins, so one bad element rejects the whole content and nothing is drawn. The previous
     * parser is overwritten here, which is why drawForm saves it first.
     */
    void processContent (Object content)
    {
        if (content instanceof PdfArray)
        {
            PdfArray a;
            a = (PdfArray)content;
            // Every element must be a PDFStream. For example, an array holding one stream and one
            // number is rejected with a warning.
            for (int i = 0; i < a.size(); ++i)
            {
                if (!(a.get (i) instanceof PDFStream))
                {
                    Diagnostics.warning ("Weird page contents");
                    return;
                }
            }
        }
        else if (!(content instanceof PDFStream))
        {
            Diagnostics.warning ("Weird page contents");
            return;
        }
        // The same ContentSource type wraps either a single stream or an array of streams, so the
        // parser reads a uniform token sequence in both cases.
        parser = new ContentParser (new ContentSource (content));
        processOperators();
        parser.close();
        // Nested form calls run while their stream is in activeForms, so only the top-level page
        // call reaches endPage.
        if (activeForms.isEmpty())
        {
            sink.endPage();
        }
    }
    
    /**
     * Operands go into a reused fixed buffer until an operator token arrives. That operator then
     * consumes exactly the operands gathered since the previous operator, and the buffer is reset
     * whether or not the operator succeeded. A stream that ends with operands still pending
     * reports them.
     */
    private void processOperators()
    {
        Object token;
        Object[] args = new Object[MAX_OPERANDS];
        int argIndex = 0;
        int flushCount = 0;
        for (token = parser.next();
                 !(token instanceof EofToken);
                 token = parser.next())
        {
            // A token counts as an operator only if it is a String that does not start with "/".
            // Numbers, strings, arrays, dictionaries and names all count as operands.
            if (!(token instanceof String) ||
                    ((String)token).startsWith ("/"))
            {
                // token is an operand
                if (argIndex < MAX_OPERANDS)
                {
                    args[argIndex++] = token;
                }
                else
                {
                    // The extra operand is not stored. The operator still runs with the first six
                    // operands, so for example seven numbers followed by cm give cm six operands
                    // plus one report here.
                    Diagnostics.error (parser.position(),
                            "Too many args in content stream");
                }
            }
            else
            {
                // token is an operator
                executeOperator ((String)token, args, argIndex);
                // Reset even after an operator fails, so bad operands never carry over to the next
                // operator.
                argIndex = 0;
                // Every operator counts toward the flush interval, including unknown or rejected
                // ones. So the sink is flushed after operators 40, 80 and so on.
                if (++flushCount == FLUSH_INTERVAL)
                {
                    sink.flushOps();
                    flushCount = 0;
                }
            }
        }
        // Operands left with no operator after them are reported but not run.
        if (argIndex > 0)
        {
            Diagnostics.error (parser.position(),
                    "Leftover args in content stream");
        }
        // Flushes the remainder of the last batch. With 85 operators, flushes happen at 40 and 80,
        // and this one covers the last 5.
        if (flushCount > 0)
        {
            sink.flushOps();
        }
    }
    
    /**
     * Validates one operator before running it. The name must be in OPERATORS, the operand count
     * must fit the entry, and each operand must pass isValidArg for its position. Any failure
     * reports the problem and skips the operator, so runOperator can cast its operands without
     * further checks.
     */
    private void executeOperator (String opName, 
            Object[] args, int argCount)
    {
        int index;
        if ((index = findOperator (opName)) < 0)
        {
            // Inside BX ... EX, unknown operators are dropped silently; outside, they are
            // reported. Either way, their operands are discarded by the caller.
            if (compatDepth == 0)
            {
                Diagnostics.error (parser.position(), 
                        "Unknown operator '" + opName + "'");
            }
            return;
        }
        Operator op = OPERATORS[index];
        // A non-negative argCount demands an exact match. A negative one is an upper bound given
        // by its magnitude, so -4 allows zero to four operands.
        if (op.argCount >= 0)
        {
            if (argCount != op.argCount)
            {
                Diagnostics.error (parser.position(), 
                        "Wrong number (" + argCount + ") of args" +
                        " to '" + opName + "' operator");
                return;
            }
        }
        else
        {
            if (argCount > -op.argCount)
            {
                Diagnostics.error (parser.position(), 
                        "TO many (" + argCount + ") args" +
                        " to '" + opName + "' operator");
                return;
            }
        }
        // Only the operands actually present are checked, each against the type listed for its
        // position.
        for (int i = 0; i < argCount; ++i)
        {
            if (!isValidArg (args[i], op.argTypes[i]))
            {
                Diagnostics.error (parser.position(), 
                        "Arg #" + i +
                        " to '" + opName + "' operator is wrong type");
                return;
            }
        }
        runOperator (op.opcode, args, argCount);
    }
    
    /**
     * Binary search over the name-sorted OPERATORS table; it returns the entry's index, or -1 when
     * the name is absent.
     */
    private int findOperator (String opName)
    {
        int left = -1;
        int right = OPERATORS.length;
        int cmp = 1;
        int i;
        // Loop invariant: entries at or below left sort before opName, and entries at or above
        // right sort after it. The loop ends when the two are adjacent or have met at a match.
        while (right - left > 1)
        {
            i = (left + right) / 2;
            cmp = OPERATORS[i].name.compareTo (opName);
            if (cmp < 0)
            {
                left = i;
            }
            else if (cmp > 0)
            {
                right = i;
            }
            else
            {
                // On a match, both bounds collapse onto i, which ends the loop with cmp at 0.
                left = right = i;
            }
        }
        // cmp keeps the result of the last comparison. It is 0 only if a match was found, and an
        // empty table leaves its initial 1.
        if (cmp != 0)
        {
            return -1;
        }
        return left;
    }
    
    /**
     * Maps an ARG_ constant to a type test. A name is a String starting with "/", and an unknown
     * type code fails every operand.
     */
    boolean isValidArg (Object obj, int type)
    {
        switch (type)
        {
            case ARG_BOOLEAN:
                return obj instanceof Boolean;
            case ARG_INTEGER:
                // Integer only: an operand parsed as a real, such as 1.0 for J or j, is rejected
                // here, while ARG_NUMBER accepts any Number.
                return obj instanceof Integer;
            case ARG_NUMBER:
                return obj instanceof Number;
            case ARG_STRING:
                return obj instanceof PdfString;
            case ARG_NAME:
                return obj instanceof String &&
                       ((String)obj).startsWith ("/");
            case ARG_ARRAY:
                return obj instanceof PdfArray;
            case ARG_DICT_OR_NAME:
                return obj instanceof PdfDictionary ||
                       obj instanceof String &&
                       ((String)obj).startsWith ("/");
            case ARG_NUMBER_OR_NAME:
                return obj instanceof Number ||
                       obj instanceof String &&
                       ((String)obj).startsWith ("/");
            default:
                return false;
        }
    }
    
    /**
     * Runs a validated operator by updating the graphics state and then telling the sink. The
     * casts here rely on executeOperator having checked the types and counts. Painting operators
     * end the current path through endPathPaint, and text-showing operators go through showText.
     */
    private void runOperator (int opcode, Object[] args, int argCount)
    {
        switch (opcode)
        {
            // The sink sees the state before it is saved. save() returns the state that is used
            // from now on.
            case OP_SAVE_STATE:
                sink.saveState (state);
                state = state.save();
                break;
            // The order is the reverse of q: the state is restored first, and the sink then
            // receives the restored one.
            case OP_RESTORE_STATE:
                state = state.restore();
                sink.restoreState (state);
                break;
            case OP_CONCAT_MATRIX:
                double ctmA = ((Number)args[0]).doubleValue();
                double ctmB = ((Number)args[1]).doubleValue();
                double ctmC = ((Number)args[2]).doubleValue();
                double ctmD = ((Number)args[3]).doubleValue();
                double ctmE = ((Number)args[4]).doubleValue();
                double ctmF = ((Number)args[5]).doubleValue();
                state.concatCtm (ctmA, ctmB, ctmC, ctmD, ctmE, ctmF);
                sink.concatMatrix (state, ctmA, ctmB, ctmC, ctmD, ctmE, ctmF);
                // The next text shown re-applies the font, because the sink's font placement
                // depends on the transformation just changed.
                stateDirty = true;
                break;
            case OP_SET_DASH:
                PdfArray dashArray = (PdfArray)args[0];
                int dashArraySize = dashArray.size();
                double[] dashPattern;
                // An empty array means a solid line and is passed on as null. For example, [3 2]
                // with phase 0 gives the pattern {3.0, 2.0}.
                if (dashArraySize != 0)
                {
                    dashPattern = 
                            new double[dashArraySize];
                    for (int i = 0; i < dashArraySize; ++i)
                    {
                        Object o;
                        if ((o = dashArray.get (i)) instanceof Number)
                        {
                            dashPattern[i] = ((Number)o).doubleValue();
                        }
                        else
                        {
                            // A non-numeric element becomes 0 and is warned about, without
                            // dropping the whole pattern.
                            dashPattern[i] = 0;
                            Diagnostics.warning ("Bad dash array element");
                        }
                    }
                }
                else
                {
                    dashPattern = null;
                }
                state.setDash (dashPattern, ((Number)args[1]).doubleValue());
                sink.setDash (state);
                break;
                
            case OP_SET_FLATNESS_INT:
                // Accepts any number for flatness, but a fractional value is truncated by
                // intValue, so 1.7 becomes 1.
                state.setFlatness (((Number)args[0]).intValue());
                sink.setFlatness (state);
                break;
            case OP_SET_LINE_JOIN:
                state.setLineJoin (((Integer)args[0]).intValue());
                sink.setLineJoin (state);
                break;
            case OP_SET_LINE_CAP:
                state.setLineCap (((Integer)args[0]).intValue());
                sink.setLineCap (state);
                break;
            case OP_SET_MITER_LIMIT:
                state.setMiterLimit (((Number)args[0]).doubleValue());
                sink.setMiterLimit (state);
                break;
            case OP_SET_LINE_WIDTH:
                state.setLineWidth (((Number)args[0]).doubleValue());
                sink.setLineWidth (state);
                break;
            // Graphics state parameter dictionaries are not applied; the operand is only
            // type-checked.
            case OP_SET_EXT_GSTATE:
                break;
                
            case OP_SET_GRAY_FILL:
                // Each device-color operator switches the color space to match before setting the
                // components.
                state.setFillColorSpace (new ColorSpace (ColorSpace.GRAY));
                state.setFillGray (((Number)args[0]).doubleValue());
                sink.setFillColor (state);
                break;
            case OP_SET_GRAY_STROKE:
                state.setStrokeColorSpace (new ColorSpace (ColorSpace.GRAY));
                state.setStrokeGray (((Number)args[0]).doubleValue());
                sink.setStrokeColor (state);
                break;
            case OP_SET_CMYK_FILL:
                state.setFillColorSpace (new ColorSpace (ColorSpace.CMYK));
                state.setFillCmyk (((Number)args[0]).doubleValue(),
                                   ((Number)args[1]).doubleValue(),
                                   ((Number)args[2]).doubleValue(),
                                   ((Number)args[3]).doubleValue());
                sink.setFillColor (state);
                break;
            case OP_SET_CMYK_STROKE:
                state.setStrokeColorSpace (new ColorSpace (ColorSpace.CMYK));
                state.setStrokeCmyk (((Number)args[0]).doubleValue(),
                                     ((Number)args[1]).doubleValue(),
                                     ((Number)args[2]).doubleValue(),
                                     ((Number)args[3]).doubleValue());
                sink.setStrokeColor (state);
                break;
            case OP_SET_RGB_FILL:
                state.setFillColorSpace (new ColorSpace (ColorSpace.RGB));
                state.setFillRgb (((Number)args[0]).doubleValue(),
                                  ((Number)args[1]).doubleValue(),
                                  ((Number)args[2]).doubleValue());
                sink.setFillColor (state);
                break;
            case OP_SET_RGB_STROKE:
                state.setStrokeColorSpace (new ColorSpace (ColorSpace.RGB));
                state.setStrokeRgb (((Number)args[0]).doubleValue(),
                                    ((Number)args[1]).doubleValue(),
                                    ((Number)args[2]).doubleValue());
                sink.setStrokeColor (state);
                break;
            case OP_SET_FILL_CS:
                ColorSpace colorSpace;
                Object csObj;
                double fillColor[] = new double[4];
                fillColor[0] = fillColor[1] =
                fillColor[2] = fillColor[3] = 0;
                // A name missing from the color space resources, or the lack of any such
                // resources, falls back to using the name operand itself.
                if (colorSpaces == null ||
                        (csObj = colorSpaces.get ((String)args[0])) == null)
                {
                    csObj = args[0];
                }
                try
                {
                    colorSpace = new ColorSpace (csObj);
                    state.setFillColorSpace (colorSpace);
                }
                catch (PdfException e)
                {
                    Diagnostics.error (parser.position(), 
                            e.getMessage());
                }
                // After cs, the fill color is reset to four zeros, whatever the new space's
                // component count.
                state.applyFillColor (fillColor);
                sink.setFillColor (state);
                break;
            case OP_SET_STROKE_CS:
                ColorSpace colorSpace2;
                Object csObj2;
                double strokeColor[] = new double[4];
                strokeColor[0] = strokeColor[1] =
                strokeColor[2] = strokeColor[3] = 0;
                if (colorSpaces == null ||
                        (csObj2 = colorSpaces.get ((String)args[0])) == null)
                {
                    csObj2 = args[0];
                }
                try
                {
                    colorSpace2 = new ColorSpace (csObj2);
                    state.setStrokeColorSpace (colorSpace2);
                }
                catch (PdfException e)
                {
                    Diagnostics.error (parser.position(), 
                            e.getMessage());
                }
                state.applyStrokeColor (strokeColor);
                sink.setStrokeColor (state);
                break;
            // Components are clamped to 0..1. For example, 1.5 -0.2 0.3 sc gives {1, 0, 0.3, 0},
            // and unused slots stay 0.
            case OP_SET_FILL_COLOR:
                double[] fillCol = new double[4];
                fillCol[0] = fillCol[1] =
                fillCol[2] = fillCol[3] = 0;
                for (int i = 0; i < argCount; ++i)
                {
                    fillCol[i] = ((Number)args[i]).doubleValue();
                    if (fillCol[i] < 0)
                    {
                        fillCol[i] = 0;
                    }
                    else if (fillCol[i] > 1)
                    {
                        fillCol[i] = 1;
                    }
                }
                state.applyFillColor (fillCol);
                sink.setFillColor (state);
                break;
            case OP_SET_STROKE_COLOR:
                double[] strokeCol = new double[4];
                strokeCol[0] = strokeCol[1] =
                strokeCol[2] = strokeCol[3] = 0;
                for (int i = 0; i < argCount; ++i)
                {
                    strokeCol[i] = ((Number)args[i]).doubleValue();
                    if (strokeCol[i] < 0)
                    {
                        strokeCol[i] = 0;
                    }
                    else if (strokeCol[i] > 1)
                    {
                        strokeCol[i] = 1;
                    }
                }
                state.applyStrokeColor (strokeCol);
                sink.setStrokeColor (state);
                break;
            case OP_SET_FILL_COLOR_N:
                double[] fillColn = new double[4];
                fillColn[0] = fillColn[1] =
                fillColn[2] = fillColn[3] = 0;
                // Stops at the fourth component, or at the first operand that is not a number,
                // whichever comes first. Operands after that are ignored.
                for (int i = 0; i < argCount && i < 4 && args[i] instanceof Number; ++i) 
                {
                    fillColn[i] = ((Number)args[i]).doubleValue();
                    if (fillColn[i] < 0)
                    {
                        fillColn[i] = 0;
                    }
                    else if (fillColn[i] > 1)
                    {
                        fillColn[i] = 1;
                    }
                }
                state.applyFillColor (fillColn);
                sink.setFillColor (state);
                break;
            case OP_SET_STROKE_COLOR_N:
                double[] strokeColn = new double[4];
                strokeColn[0] = strokeColn[1] =
                strokeColn[2] = strokeColn[3] = 0;
                for (int i = 0; i < argCount && i < 4 && args[i] instanceof Number; ++i) 
                {
                    strokeColn[i] = ((Number)args[i]).doubleValue();
                    if (strokeColn[i] < 0)
                    {
                        strokeColn[i] = 0;
                    }
                    else if (strokeColn[i] > 1)
                    {
                        strokeColn[i] = 1;
                    }
                }
                state.applyStrokeColor (strokeColn);
                sink.setStrokeColor (state);
                break;
                
            case OP_MOVE_TO:
                double x0 = ((Number)args[0]).doubleValue();
                double y0 = ((Number)args[1]).doubleValue();
                // Starts a new subpath; it needs no current point, unlike the operators that
                // follow.
                state.moveTo (new Point (x0, y0));
                break;
            case OP_LINE_TO:
                // Operators that need a current point are reported on an empty path and leave the
                // path unchanged.
                if (state.isPathEmpty())
                {
                    Diagnostics.error (parser.position(),
                            "No current point in lineto");
                    break;
                }
                double x1 = ((Number)args[0]).doubleValue();
                double y1 = ((Number)args[1]).doubleValue();
                state.lineTo (new Point (x1, y1));
                break;
            case OP_CURVE_TO:
                if (state.isPathEmpty())
                {
                    Diagnostics.error (parser.position(),
                            "No current point in curveto");
                    break;
                }
                double x2 = ((Number)args[0]).doubleValue();
                double y2 = ((Number)args[1]).doubleValue();
                double x3 = ((Number)args[2]).doubleValue();
                double y3 = ((Number)args[3]).doubleValue();
                double x4 = ((Number)args[4]).doubleValue();
                double y4 = ((Number)args[5]).doubleValue();
                state.curveTo (new Point (x2, y2),
                        new Point (x3, y3),
                        new Point (x4, y4));
                break;
            case OP_CURVE_TO_V:
                if (state.isPathEmpty())
                {
                    Diagnostics.error (parser.position(),
                            "No current point in curveto1");
                    break;
                }
                double x5 = ((Number)args[0]).doubleValue();
                double y5 = ((Number)args[1]).doubleValue();
                double x6 = ((Number)args[2]).doubleValue();
                double y6 = ((Number)args[3]).doubleValue();
                // In v, the current point serves as the first control point.
                state.curveTo (state.getPath().getCurrentPoint(),
                        new Point (x5, y5),
                        new Point (x6, y6));
                break;
            case OP_CURVE_TO_Y:
                if (state.isPathEmpty())
                {
                    Diagnostics.error (parser.position(),
                            "No current point in curveto2");
                    break;
                }
                double x7 = ((Number)args[0]).doubleValue();
                double y7 = ((Number)args[1]).doubleValue();
                double x8 = ((Number)args[2]).doubleValue();
                double y8 = ((Number)args[3]).doubleValue();
                // In y, the end point is repeated as the second control point.
                state.curveTo (new Point (x7, y7),
                        new Point (x8, y8),
                        new Point (x8, y8));
                break;
            // Appends a closed rectangle subpath. For example, 10 20 30 40 re visits (10,20),
            // (40,20), (40,60), (10,60) and closes the subpath.
            case OP_RECT:
                double x = ((Number)args[0]).doubleValue();
                double y = ((Number)args[1]).doubleValue();
                double w = ((Number)args[2]).doubleValue();
                double h = ((Number)args[3]).doubleValue();
                state.moveTo (new Point (x, y));
                state.lineTo (new Point (x + w, y));
                state.lineTo (new Point (x + w, y + h));
                state.lineTo (new Point (x, y + h));
                state.closePath();
                break;
            case OP_CLOSE_PATH:
                // h needs an open path, which a bare move may or may not satisfy depending on
                // GraphicsState.
                if (!state.isPathOpen())
                {
                    Diagnostics.error (parser.position(),
                            "No current point in closepath");
                    break;
                }
                state.closePath();
                break;
                
            case OP_END_PATH:
                // n paints nothing but still applies any pending W or W* and clears the path.
                endPathPaint();
                break;
            case OP_STROKE:
                // Each painting operator follows the same pattern. An empty path is reported and
                // leaves both the path and any pending clip as they are. Otherwise painting
                // happens only if the path is open, and endPathPaint then clips and clears.
                if (state.isPathEmpty())
                {
                    Diagnostics.error (parser.position(),
                            "No path in stroke");
                    break;
                }
                if (state.isPathOpen())
                {
                    sink.stroke (state);
                }
                endPathPaint();
                break;
            case OP_CLOSE_STROKE:
                if (state.isPathEmpty())
                {
                    Diagnostics.error (parser.position(),
                            "No path in closepath/stroke");
                    break;
                }
                // The s, b and b* variants close the path before painting.
                if (state.isPathOpen())
                {
                    state.closePath();
                    sink.stroke (state);
                }
                endPathPaint();
                break;
            case OP_FILL:
                if (state.isPathEmpty())
                {
                    Diagnostics.error (parser.position(),
                            "No path in fill");
                    break;
                }
                if (state.isPathOpen())
                {
                    sink.fill (state);
                }
                endPathPaint();
                break;
            case OP_EO_FILL:
                if (state.isPathEmpty())
                {
                    Diagnostics.error (parser.position(),
                            "No path in eofill");
                    break;
                }
                if (state.isPathOpen())
                {
                    sink.eoFill (state);
                }
                endPathPaint();
                break;
            case OP_FILL_STROKE:
                if (state.isPathEmpty())
                {
                    Diagnostics.error (parser.position(),
                            "No path in fill/stroke");
                    break;
                }
                if (state.isPathOpen())
                {
                    // Fill comes before stroke, so the stroke is drawn over the fill.
                    sink.fill (state);
                    sink.stroke (state);
                }
                endPathPaint();
                break;
            case OP_CLOSE_FILL_STROKE:
                if (state.isPathEmpty())
                {
                    Diagnostics.error (parser.position(),
                            "No path in closepath/fill/stroke");
                    break;
                }
                if (state.isPathOpen())
                {
                    state.closePath();
                    sink.fill (state);
                    sink.stroke (state);
                }
                endPathPaint();
                break;
            case OP_EO_FILL_STROKE:
                if (state.isPathEmpty())
                {
                    Diagnostics.error (parser.position(),
                            "No path in eofill/stroke");
                    break;
                }
                if (state.isPathOpen())
                {
                    sink.eoFill (state);
                    sink.stroke (state);
                }
                endPathPaint();
                break;
            case OP_CLOSE_EO_FILL_STROKE:
                if (state.isPathEmpty())
                {
                    Diagnostics.error (parser.position(),
                            "No path in closepath/eofill/stroke");
                    break;
                }
                if (state.isPathOpen())
                {
                    state.closePath();
                    sink.eoFill (state);
                    sink.stroke (state);
                }
                endPathPaint();
                break;
            case OP_CLIP:
                // The clip is only recorded here; endPathPaint applies it at the next path-ending
                // operator.
                pendingClip = CLIP_NONZERO;
                break;
            case OP_EO_CLIP:
                pendingClip = CLIP_EVENODD;
                break;
            case OP_BEGIN_TEXT:
                // BT resets the text matrix to identity and the line start to the origin, and
                // marks the font for re-application.
                state.setTextMatrix (1, 0, 0, 1, 0, 0);
                state.moveTextPosition (
                        new Point (0, 0));
                sink.beginText (state);
                sink.updateTextMatrix (state);
                stateDirty = true;
                break;
            case OP_END_TEXT:
                // ET changes nothing, so text state and the text matrix persist until the next BT
                // or Tm.
                break;
            case OP_SET_CHAR_SPACING:
                state.setCharSpacing (
                        ((Number)args[0]).doubleValue());
                sink.setCharSpacing (state);
                break;
            case OP_SET_FONT:
                setupTextFont (args);
                break;
            case OP_SET_LEADING:
                // Leading is stored without telling the sink, because it is used only here to
                // position T*, ' and ".
                state.setLeading (
                        ((Number)args[0]).doubleValue());
                break;
            case OP_SET_RENDER_MODE:
                state.setTextRenderMode (((Integer)args[0]).intValue());
                sink.setRenderMode (state);
                break;
            case OP_SET_RISE:
                state.setRise (
                        ((Number)args[0]).doubleValue());
                sink.setRise (state);
                break;
            case OP_SET_WORD_SPACING:
                state.setWordSpacing (
                        ((Number)args[0]).doubleValue());
                sink.setWordSpacing (state);
                break;
            case OP_SET_HSCALE:
                state.setHorizScale (
                        ((Number)args[0]).doubleValue());
                sink.setHorizScale (state);
                break;
            case OP_MOVE_TEXT:
                // Td offsets from the start of the current line, not from the position reached
                // after showing text.
                Point nextLine = state.getTextLineStart();
                state.moveTextPosition (
                        new Point (nextLine.x + ((Number)args[0]).doubleValue(),
                                    nextLine.y + ((Number)args[1]).doubleValue()));
                sink.updateTextMatrix (state);
                break;
            case OP_MOVE_TEXT_SET_LEADING:
                Point nextLine2 = state.getTextLineStart();
                double tx = ((Number)args[0]).doubleValue();
                double ty = ((Number)args[1]).doubleValue();
                // TD also sets leading to -ty. For example, 0 -14 TD moves down 14 units and makes
                // the leading 14.
                state.setLeading (-ty);
                state.moveTextPosition (
                        new Point (nextLine2.x + tx, nextLine2.y + ty));
                sink.updateTextMatrix (state);
                break;
            case OP_SET_TEXT_MATRIX:
                state.setTextMatrix (
                        ((Number)args[0]).doubleValue(),
                        ((Number)args[1]).doubleValue(),
                        ((Number)args[2]).doubleValue(),
                        ((Number)args[3]).doubleValue(),
                        ((Number)args[4]).doubleValue(),
                        ((Number)args[5]).doubleValue());
                // Tm replaces the text matrix, resets the position to the origin and re-announces
                // text to the sink, as BT does.
                state.moveTextPosition (
                        new Point (0, 0));
                sink.beginText (state);
                sink.updateTextMatrix (state);
                stateDirty = true;
                break;
            case OP_NEXT_LINE:
                Point nextLine3 = state.getTextLineStart();
                // T* moves to the next line: same x as the line start, y lowered by the current
                // leading.
                state.moveTextPosition (
                        new Point (nextLine3.x, nextLine3.y - state.getLeading()));
                sink.updateTextMatrix (state);
                break;
            case OP_SHOW_TEXT:
                // Text operators need a font set by Tf. Without one they are reported and nothing
                // moves.
                if (state.getFont() == null)
                {
                    Diagnostics.error (parser.position(),
                            "No font in show");
                    break;
                }
                showText (((PdfString)args[0]).getValue());
                break;
            case OP_NEXT_LINE_SHOW:
                if (state.getFont() == null)
                {
                    Diagnostics.error (parser.position(),
                            "No font in move/show");
                    break;
                }
                Point nextLine4 = state.getTextLineStart();
                state.moveTextPosition (
                        new Point (nextLine4.x, nextLine4.y - state.getLeading()));
                sink.updateTextMatrix (state);
                showText (((PdfString)args[0]).getValue());
                break;
            case OP_NEXT_LINE_SHOW_SPACED:
                if (state.getFont() == null)
                {
                    Diagnostics.error (parser.position(),
                            "No font in move/set/show");
                    break;
                }
                // The first operand of " is word spacing and the second is character spacing. Both
                // persist after the operator, then the text moves to the next line and is shown.
                state.setWordSpacing (((Number)args[0]).doubleValue());
                state.setCharSpacing (((Number)args[1]).doubleValue());
                Point nextLine5 = state.getTextLineStart();
                state.moveTextPosition (
                        new Point (nextLine5.x, nextLine5.y - state.getLeading()));
                sink.setWordSpacing (state);
                sink.setCharSpacing (state);
                sink.updateTextMatrix (state);
                showText (((PdfString)args[2]).getValue());
                break;
            case OP_SHOW_TEXT_ARRAY:
                if (state.getFont() == null)
                {
                    Diagnostics.error (parser.position(),
                            "No font in show/space");
                    break;
                }
                PdfArray a = (PdfArray)args[0];
                for (int i = 0; i < a.size(); ++i)
                {
                    Object o;
                    o = a.get (i);
                    if (o instanceof Number)
                    {
                        // A number in the array moves the text position by -delta/1000 of the font
                        // size. For example, 250 at size 12 moves it back by 3 units, before the
                        // sink is told.
                        double delta = ((Number)o).doubleValue();
                        state.offsetTextPosition (
                                ((double)0 - delta) *
                                0.001 * state.getFontSize());
                        sink.showSpaceAdjust (state, delta);
                    }
                    else if (o instanceof PdfString)
                    {
                        showText (((PdfString)o).getValue());
                    }
                    else 
                    {
                        // Elements that are neither numbers nor strings are reported and skipped,
                        // and the rest of the array is still processed.
                        Diagnostics.error (parser.position(),
                                "Element of show/space array must be"
                                + " number or string");
                    }
                }
                break;
                
            // The name must map to a stream whose dictionary has the /Type XOBJECT_KEY. Subtypes
            // other than image and form are reported, with separate messages for an unknown name
            // and for a missing or non-name value.
            case OP_DO_XOBJECT:
                if (xObjects == null)
                {
                    Diagnostics.error (parser.position(), 
                            "No XObject dictionary in 'Do' operator");
                    break;
                }
                Object xObjectObj;
                // The value must be a stream whose dictionary's /Type is identical to the interned
                // XOBJECT_KEY. A missing type or any other value is reported as unknown or of the
                // wrong type.
                if (!((xObjectObj = xObjects.get ((String)args[0])) instanceof PDFStream) ||
                        ((PDFStream)xObjectObj).getDict().get (TYPE_KEY) != XOBJECT_KEY)
                {
                    Diagnostics.error (parser.position(), 
                            "XObject '" + (String)args[0] + 
                                    "' is unknown or wrong type");
                    break;
                }
                PDFStream xObject = (PDFStream)xObjectObj;
                Object subtype = xObject.getDict().get (SUBTYPE_KEY);
                // The subtype is compared by identity against the interned constants, so only the
                // exact /Image and /Form names dispatch.
                if (subtype == IMAGE_SUBTYPE)
                {
                    drawImage (xObject, false);
                }
                else if (subtype == FORM_SUBTYPE)
                {
                    drawForm (xObject);
                }
                else
                {
                    if (subtype instanceof String && 
                            ((String)subtype).startsWith ("/"))
                    {
                        Diagnostics.error (parser.position(),
                                "Unknown XObject subtype '" + subtype + "'");
                        break;
                    }
                    else 
                    {
                        Diagnostics.error (parser.position(), 
                                "XObject subtype is missing or wrong type");
                        break;
                    }
                }
                break;
                
            case OP_BEGIN_INLINE_IMAGE:
                PDFStream inlineImg;
                // readInlineImage consumes the dictionary and the ID token from the parser. A null
                // result means no image could be built, and nothing is drawn.
                if ((inlineImg = readInlineImage()) != null)
                {
                    drawImage (inlineImg, true);
                    
                    // skip to the 'EI' operator
                    int c0 = inlineImg.getInput().read();
                    int c1 = inlineImg.getInput().read();
                    while (!(c0 == 'E' && c1 == 'I') && c1 != -1)
                    {
                        c0 = c1;
                        c1 = inlineImg.getInput().read();
                    }
                    // The stream is closed only when an image was returned.
                    inlineImg.close();
                }
                break;
            case OP_INLINE_IMAGE_DATA:
                // ID and EI are consumed while BI runs, so reaching them as operators means the
                // inline image handling got out of step.
                Diagnostics.error (parser.position(),
                        "Internal: got 'ID' operator");
                break;
            case OP_END_INLINE_IMAGE:
                Diagnostics.error (parser.position(),
                        "Internal: got 'EI' operator");
                break;
                
            case OP_D0:
                // d0 and d1 belong to glyph descriptions, so in page content they are reported and
                // do nothing.
                Diagnostics.error (parser.position(),
                        "Encountered 'd0' operator in content stream");
                break;
            case OP_D1:
                Diagnostics.error (parser.position(),
                        "Encountered 'd1' operator in content stream");
                break;
                
            case OP_BEGIN_COMPAT:
                ++compatDepth;
                break;
            case OP_END_COMPAT:
                // EX never takes the depth below zero, so an unmatched EX is harmless.
                if (compatDepth > 0)
                {
                    --compatDepth;
                }
                break;
                
            case OP_BEGIN_MARKED:
                // Marked-content operators are accepted only so that they pass type checking; they
                // have no effect.
                break;
            case OP_END_MARKED:
                break;
            case OP_MARKED_POINT:
                break;
        }
    }
    
    /**
     * Finishes any path-ending operator. A pending clip is applied only if the path is open, after
     * the caller's painting. The pending clip is always cleared and the path emptied, so the next
     * operator starts afresh.
     */
    private void endPathPaint()
    {
        if (state.isPathOpen())
        {
            if (pendingClip == CLIP_NONZERO)
            {
                sink.clip (state);
            }
            else if (pendingClip == CLIP_EVENODD)
            {
                sink.eoClip (state);
            }
        }
        pendingClip = CLIP_NONE;
        state.newPath();
    }
    
    /**
     * Shows one string and advances the text position by its width. The sink either receives
     * glyphs one at a time with positions, or the whole string in a single call, as its
     * wantsGlyphs flag chooses. Either way, the advance uses font size, horizontal scale, glyph
     * widths, character spacing, and word spacing for each space character.
     */
    private void showText (String s)
    {
        // Re-applies the font only when cm, BT, Tm or Tf has run since the last text, and clears
        // the flag afterwards.
        if (stateDirty)
        {
            sink.applyFont (state);
            stateDirty = false;
        }
        if (sink.wantsGlyphs())
        {
            sink.beginGlyphs (state, s);
            // The rise is converted once into a fixed offset that is added to each glyph's
            // position.
            Point zeroPoint = state.userToText (
                    new Point (0, state.getRise()));
            int len = s.length();
            for (int i = 0; i < len; ++i)
            {
                char c = s.charAt (i);
                // Advance per character is size times scale times glyph width, plus Tc, plus Tw
                // for a space. For example, size 12, scale 1, width 0.5 and Tc 0 give 6, and a
                // space with Tw 2 gives 8.
                double dx = state.getFontSize()
                        * state.getHorizScale()
                        * state.getFont().getWidth (c)
                        + state.getCharSpacing();
                if (c == ' ')
                {
                    dx += state.getWordSpacing();
                }
                // The advance is converted with the same mapping as the rise, and the sink
                // receives it alongside the glyph's starting point.
                Point dxPoint = state.userToText (
                        new Point (dx, 0));
                sink.drawGlyph (state, 
                        new Point (state.getTextPoint().x + zeroPoint.x,
                                state.getTextPoint().y + zeroPoint.y),
                        dxPoint,
                        c);
                // The position moves after each glyph, so the next glyph starts where this one
                // ended.
                state.offsetTextPosition (dx);
            }
            sink.endGlyphs (state);
        }
        else
        {
            sink.drawText (state, s);
            int len = s.length();
            // The whole-string advance is computed in one step. For example, "a b" with Tc 1 and
            // Tw 2 adds 3 for character spacing and 2 for its one space to the scaled string
            // width.
            double dx = state.getFontSize()
                    * state.getHorizScale()
                    * state.getFont().getStringWidth (s)
                    + len * state.getCharSpacing();
            for (int i = 0; i < len; ++i)
            {
                if (s.charAt (i) == ' ')
                {
                    dx += state.getWordSpacing();
                }
            }
            // The position advances only after the sink has drawn the text at its starting point.
            state.offsetTextPosition (dx);
        }
    }
    
    /**
     * Handles Tf. The tag must have survived the constructor's font filter, and an unknown tag
     * leaves the current font and stateDirty unchanged.
     */
    private void setupTextFont (Object[] args)
    {
        if (fonts == null)
        {
            Diagnostics.error (parser.position(),
                    "setfont without font dictionary");
            return;
        }
        
        Object fontResObj;
        // The name operand, including its leading slash, is the lookup key and is matched against
        // the tags taken from the font dictionary.
        if ((fontResObj = fonts.get (args[0])) == null)
        {
            Diagnostics.error (parser.position(),
                    "unknown font tag '" + args[0] + "'");
            return;
        }
        PdfFont fontRes = (PdfFont)fontResObj;
        // The size comes from the second operand. stateDirty makes the next text call
        // sink.applyFont.
        state.setFont (fontRes, ((Number)args[1]).doubleValue());
        stateDirty = true;
    }
    
    /**
     * Handles both XObject images and inline images; in each case a long key is tried before its
     * abbreviated form. Width, height and bits per component must be integers, or the image is
     * skipped with a warning. A mask then goes to drawImageMask; any other image needs a color
     * space and a valid decode array, and goes to drawImage with a ColorLookup.
     */
    private void drawImage (PDFStream image, boolean inline)
    {
        PdfDictionary imageDict = image.getDict();
        Object imageW, imageH, imageMask,
                bitsPerComp, colorSpaceObj, decode;
        int imageWidth, imageHeight, imgBitsPerComp;
        boolean isMask;
        ColorSpace colorSpace;
        
        if ((imageW = imageDict.get (WIDTH_KEY)) == null)
        {
            imageW = imageDict.get (WIDTH_SHORT_KEY);
        }
        if (!(imageW instanceof Integer))
        {
            Diagnostics.warning ("Bad/missing image width");
            return;
        }
        imageWidth = ((Integer)imageW).intValue();
        if ((imageH = imageDict.get (HEIGHT_KEY)) == null)
        {
            imageH = imageDict.get (HEIGHT_SHORT_KEY);
        }
        if (!(imageH instanceof Integer))
        {
            Diagnostics.warning ("Bad/missing image height");
            return;
        }
        imageHeight = ((Integer)imageH).intValue();
        
        
        if ((imageMask = imageDict.get (IMAGE_MASK_KEY)) == null)
        {
            imageMask = imageDict.get (IMAGE_MASK_SHORT_KEY);
        }
        // A missing mask flag means not a mask. A flag of the wrong type is warned about and also
        // treated as not a mask.
        if (imageMask instanceof Boolean)
        {
            isMask = ((Boolean)imageMask).booleanValue();
        }
        else if (imageMask != null)
        {
            Diagnostics.warning ("Bad image mask flag");
            isMask = false;
        }
        else
        {
            isMask = false;
        }
        
        // Bits per component is required even for masks, which further need it to be 1.
        if ((bitsPerComp = imageDict.get (BITS_PER_COMPONENT_KEY)) == null)
        {
            bitsPerComp = imageDict.get (BITS_PER_COMPONENT_SHORT_KEY);
        }
        if (!(bitsPerComp instanceof Integer))
        {
            Diagnostics.warning ("Bad/missing image bits per component");
            return;
        }
        imgBitsPerComp = ((Integer)bitsPerComp).intValue();
        
        if (isMask)
        {
            if (imgBitsPerComp != 1)
            {
                Diagnostics.warning ("Image mask has bpc != 1");
                return;
            }
            
            boolean invert = false;
            if ((decode = imageDict.get (DECODE_KEY)) == null)
            {
                decode = imageDict.get (DECODE_SHORT_KEY);
            }
            Object decodeLeadObj;
            if (decode instanceof PdfArray)
            {
                // Only a decode array whose first element is the integer 1 inverts the mask. For
                // example, [1 0] inverts, while [0 1] or [1.0 0] do not.
                if ((decodeLeadObj = ((PdfArray)decode).get (0)) instanceof Integer &&
                        ((Integer)decodeLeadObj).intValue() == 1)
                {
                    invert = true;
                }
            }
            else if (decode != null)
            {
                Diagnostics.warning ("Bad image mask decode parameter");
            }
            
            sink.drawImageMask (state, image, 
                    imageWidth, imageHeight,
                    invert, inline);
        }
        else
        {
            if ((colorSpaceObj = imageDict.get (COLOR_SPACE_KEY)) == null)
            {
                colorSpaceObj = imageDict.get (COLOR_SPACE_SHORT_KEY);
            }
            Object colorSpaceObj2;
            // A named color space is looked up in the resources and replaced by its definition if
            // one is found. An array or unknown name goes to ColorSpace unchanged.
            if (colorSpaceObj instanceof String &&
                    ((String)colorSpaceObj).startsWith ("/"))
            {
                if (colorSpaces != null && (colorSpaceObj2 = 
                        colorSpaces.get ((String)colorSpaceObj)) != null)
                {
                    colorSpaceObj = colorSpaceObj2;
                }
            }
            
            try
            {
                colorSpace = new ColorSpace (colorSpaceObj);
            }
            catch (PdfException e)
            {
                Diagnostics.warning (e.getMessage());
                return;
            }
            
            if ((decode = imageDict.get (DECODE_KEY)) == null)
            {
                decode = imageDict.get (DECODE_SHORT_KEY);
            }
            // A decode array is optional, but any value other than an array cancels the image.
            if (!(decode instanceof PdfArray) && decode != null)
            {
                Diagnostics.warning ("Bad image decode parameter");
                return;
            }
            
            // ColorLookup combines bits per component, decode and color space. If the combination
            // is not supported, it throws and the image is skipped with a warning.
            ColorLookup params;
            try
            {
                params = new ColorLookup (imgBitsPerComp,
                        decode, colorSpace);
            }
            catch (PdfException e)
            {
                Diagnostics.warning (e.getMessage());
                return;
            }
            sink.drawImage (state, image, 
                    imageWidth, imageHeight, 
                    params, inline);
        }
    }
    
    /**
     * Runs a form XObject's content inside a saved graphics state. The form's matrix is
     * concatenated and its box is clipped before the content runs, and afterwards the state and
     * the outer parser are restored. Checks that fail before the save return with nothing changed;
     * failures after it undo the save first.
     */
    private void drawForm (PDFStream form)
    {
        Object formType, matrixObj, bboxObj;
        PdfArray matrixArray;
        PdfArray bboxArray;
        Object el;
        double[] coords = new double[6];
        ContentParser oldParser;
        
        PdfDictionary formDict = form.getDict();
        
        // a form may not draw itself, directly or through other forms
        if (activeForms.containsKey (form))
        {
            Diagnostics.error (parser.position(), 
                    "Form XObject refers to itself");
            return;
        }
        
        // check form type
        if (!((formType = formDict.get (FORM_TYPE_KEY)) instanceof Integer) ||
                ((Integer)formType).intValue() != 1)
        {
            // A missing /FormType fails this check as well, since only an Integer equal to 1 is
            // accepted.
            Diagnostics.error (parser.position(), 
                    "Unknown form type");
            return;
        }
        
        // check the matrix
        if ((matrixObj = formDict.get (MATRIX_KEY)) instanceof PdfArray &&
                ((PdfArray)matrixObj).size() == 6)
        {
            matrixArray = (PdfArray)matrixObj;
        }
        else 
        {
            Diagnostics.error (parser.position(), 
                    "Bad form matrix");
            return;
        }
        
        // check the BBox
        if ((bboxObj = formDict.get (BBOX_KEY)) instanceof PdfArray &&
                ((PdfArray)bboxObj).size() == 4)
        {
            bboxArray = (PdfArray)bboxObj;
        }
        else
        {
            Diagnostics.error (parser.position(), 
                    "Bad form bounding box");
            return;
        }
        
        // call gsave
        sink.saveState (state);
        state = state.save();
        // processContent will overwrite parser, so the outer one is kept here and put back after
        // the form's content has run.
        oldParser = parser;
        
        // set the ctm
        for (int i = 0; i < 6; ++i)
        {
            // A bad matrix element undoes the save just made, so the sink's save and restore calls
            // stay balanced.
            if (!((el = matrixArray.get (i)) instanceof Number))
            {
                Diagnostics.warning ("Bad form matrix");
                state = state.restore();
                sink.restoreState (state);
                return;
            }
            coords[i] = ((Number)el).doubleValue();
        }
        // The matrix is applied before the box is read, so the clip rectangle lies in the form's
        // own coordinates.
        state.concatCtm (
                coords[0], coords[1], coords[2], 
                coords[3], coords[4], coords[5]);
        sink.concatMatrix (state, coords[0], coords[1], coords[2], 
                coords[3], coords[4], coords[5]);
        
        // clip to bbox x0 y0 w h re W n
        for (int i = 0; i < 4; ++i)
        {
            if (!((el = bboxArray.get (i)) instanceof Number))
            {
                Diagnostics.warning ("Bad form bounding box");
                state = state.restore();
                sink.restoreState (state);
                return;
            }
            coords[i] = ((Number)el).doubleValue();
        }
        // The box's four numbers are used as origin, width and height. For example, [0 0 50 20]
        // clips to the rectangle from (0,0) to (50,20).
        state.moveTo (new Point (coords[0], coords[1]));
        state.lineTo (new Point (coords[0] + coords[2], coords[1]));
        state.lineTo (new Point (coords[0] + coords[2], coords[1] + coords[3]));
        state.lineTo (new Point (coords[0], coords[1] + coords[3]));
        state.closePath();
        sink.clip (state);
        state.newPath();
        
        // process the content
        activeForms.put (form, form);
        // The finally block removes the form from the active set even if its content throws, so a
        // later use of the same form is not mistaken for recursion.
        try
        {
            processContent (form);
        }
        finally
        {
            activeForms.remove (form);
        }
        parser = oldParser;
        // Restoring the state also drops the form's matrix and clip before the outer stream
        // continues.
        state = state.restore();
        sink.restoreState (state);
    }
    
    /**
     * Reads the inline image's key/value pairs up to the ID marker into a fresh dictionary, then
     * has InlineImageReader read the data from the parser's own source. That leaves the source
     * positioned inside the image data for the caller's EI scan.
     */
    private PDFStream readInlineImage()
    {
        PdfDictionary dict = new PdfDictionary();
        Object dictKey, dictVal;
        
        for (dictKey = parser.next();
                 !(dictKey == INLINE_IMAGE_DATA_MARKER) &&
                 !(dictKey instanceof EofToken);
                 dictKey = parser.next())
        {
            // Keys must be names, and a name key takes the next token as its value.
            if (dictKey instanceof String &&
                    ((String)dictKey).startsWith ("/"))
            {
                dictVal = parser.next();
                // A value that is the end of input, or a bare operator word, ends the loop early,
                // and that pair is not stored.
                if (dictVal instanceof EofToken ||
                        dictVal instanceof String && !((String)dictVal).startsWith ("/"))
                {
                    break;
                }
                dict.put ((String)dictKey, dictVal);
            }
            else 
            {
                Diagnostics.error (parser.position(), 
                        "Inline image dictionary key must be a name object");
                // After a non-name key, the next token is read and dropped as its value, so
                // parsing stays aligned with the key/value pairs.
                dictVal = parser.next();
            }
        }
        
        // Running out of input is reported, but the reader is still built from whatever has been
        // collected.
        if (dictKey instanceof EofToken)
        {
            Diagnostics.error (parser.position(), "End of file in inline image");
        }
        
        return new InlineImageReader (parser.getSource(), dict).read();
    }
    
    /**
     * The operator table. findOperator binary-searches it with String.compareTo, so entries must
     * stay in UTF-16 code-unit order: quote characters first, then uppercase, then lowercase, and
     * a name sorts before any longer name it begins, such as B before B* before BDC. A misplaced
     * entry makes its operator, and possibly others, unfindable. Each row gives the name, the
     * opcode and the operand types in position order.
     */
    private static Operator[] OPERATORS =
    {
        // !! this list is expected to be sorted !!
        new Operator ("\"", OP_NEXT_LINE_SHOW_SPACED, ARG_NUMBER, ARG_NUMBER, ARG_STRING),
        new Operator ("'", OP_NEXT_LINE_SHOW, ARG_STRING),
        new Operator ("B", OP_FILL_STROKE),
        new Operator ("B*", OP_EO_FILL_STROKE),
        new Operator ("BDC", OP_BEGIN_MARKED, ARG_NAME, ARG_DICT_OR_NAME),
        new Operator ("BI", OP_BEGIN_INLINE_IMAGE),
        new Operator ("BMC", OP_BEGIN_MARKED, ARG_NAME),
        new Operator ("BT", OP_BEGIN_TEXT),
        new Operator ("BX", OP_BEGIN_COMPAT),
        new Operator ("CS", OP_SET_STROKE_CS, ARG_NAME),
        new Operator ("DP", OP_MARKED_POINT, ARG_NAME, ARG_DICT_OR_NAME),
        new Operator ("Do", OP_DO_XOBJECT, ARG_NAME),
        new Operator ("EI", OP_END_INLINE_IMAGE),
        new Operator ("EMC", OP_END_MARKED),
        new Operator ("ET", OP_END_TEXT),
        new Operator ("EX", OP_END_COMPAT),
        new Operator ("F", OP_FILL),
        new Operator ("G", OP_SET_GRAY_STROKE, ARG_NUMBER),
        new Operator ("ID", OP_INLINE_IMAGE_DATA),
        new Operator ("J", OP_SET_LINE_CAP, ARG_INTEGER),
        new Operator ("K", OP_SET_CMYK_STROKE, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("M", OP_SET_MITER_LIMIT, ARG_NUMBER),
        new Operator ("MP", OP_MARKED_POINT, ARG_NAME),
        new Operator ("Q", OP_RESTORE_STATE),
        new Operator ("RG", OP_SET_RGB_STROKE, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("S", OP_STROKE),
        new Operator ("SC", OP_SET_STROKE_COLOR, true, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("SCN", OP_SET_STROKE_COLOR_N, true, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("T*", OP_NEXT_LINE),
        new Operator ("TD", OP_MOVE_TEXT_SET_LEADING, ARG_NUMBER, ARG_NUMBER),
        new Operator ("TJ", OP_SHOW_TEXT_ARRAY, ARG_ARRAY),
        new Operator ("TL", OP_SET_LEADING, ARG_NUMBER),
        new Operator ("Tc", OP_SET_CHAR_SPACING, ARG_NUMBER),
        new Operator ("Td", OP_MOVE_TEXT, ARG_NUMBER, ARG_NUMBER),
        new Operator ("Tf", OP_SET_FONT, ARG_NAME, ARG_NUMBER),
        new Operator ("Tj", OP_SHOW_TEXT, ARG_STRING),
        new Operator ("Tm", OP_SET_TEXT_MATRIX, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("Tr", OP_SET_RENDER_MODE, ARG_INTEGER),
        new Operator ("Ts", OP_SET_RISE, ARG_NUMBER),
        new Operator ("Tw", OP_SET_WORD_SPACING, ARG_NUMBER),
        new Operator ("Tz", OP_SET_HSCALE, ARG_NUMBER),
        new Operator ("W", OP_CLIP),
        new Operator ("W*", OP_EO_CLIP),
        new Operator ("b", OP_CLOSE_FILL_STROKE),
        new Operator ("b*", OP_CLOSE_EO_FILL_STROKE),
        new Operator ("c", OP_CURVE_TO, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("cm", OP_CONCAT_MATRIX, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("cs", OP_SET_FILL_CS, ARG_NAME),
        new Operator ("d", OP_SET_DASH, ARG_ARRAY, ARG_NUMBER),
        new Operator ("d0", OP_D0, ARG_NUMBER, ARG_NUMBER),
        new Operator ("d1", OP_D1, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("f", OP_FILL),
        new Operator ("f*", OP_EO_FILL),
        new Operator ("g", OP_SET_GRAY_FILL, ARG_NUMBER),
        new Operator ("gs", OP_SET_EXT_GSTATE, ARG_NAME),
        new Operator ("h", OP_CLOSE_PATH),
        new Operator ("i", OP_SET_FLATNESS_INT, ARG_NUMBER),
        new Operator ("j", OP_SET_LINE_JOIN, ARG_INTEGER),
        new Operator ("k", OP_SET_CMYK_FILL, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("l", OP_LINE_TO, ARG_NUMBER, ARG_NUMBER),
        new Operator ("m", OP_MOVE_TO, ARG_NUMBER, ARG_NUMBER),
        new Operator ("n", OP_END_PATH),
        new Operator ("q", OP_SAVE_STATE),
        new Operator ("re", OP_RECT, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("rg", OP_SET_RGB_FILL, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("s", OP_CLOSE_STROKE),
        new Operator ("sc", OP_SET_FILL_COLOR, true, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("scn", OP_SET_FILL_COLOR_N, true, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("v", OP_CURVE_TO_V, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
        new Operator ("w", OP_SET_LINE_WIDTH, ARG_NUMBER),
        new Operator ("y", OP_CURVE_TO_Y, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER, ARG_NUMBER),
    };
    
}
