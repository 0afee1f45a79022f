package itm.nr.pdf;

import java.awt.Graphics;

// An entry of PageRenderer's save stack: the Graphics and font in effect at a 'q'.
class SavedGraphics {
    Graphics stroke;
    Graphics fill;
    CachedFont font;
    SavedGraphics next;
}
