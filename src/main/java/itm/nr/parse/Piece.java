/*
 * Pairs a text buffer with a one-character kind; the buffer is kept by reference, not copied.
 */
package itm.nr.parse;

public class Piece
{
   private StringBuffer text;
   private char kind;

   public Piece(StringBuffer text, char kind)
   {
      this.text = text; this.kind = kind;
   }

   public StringBuffer getText() { return text; }
   public char getKind() { return kind; }
}
