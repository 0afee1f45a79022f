/*
 * Holds shared numeric constants, which as interface fields are implicitly public, static and
 * final. StreamBuffer implements this interface and uses BUFFER_SIZE unqualified as the starting
 * size of its byte array.
 */
package itm.nr.parse;

public interface ParserConstants {

  public short TYPE_0 = 0;
  public short TYPE_1 = 1;
  public short TYPE_2 = 2;
  public short TYPE_3 = 3;
  public short TYPE_4 = 4;
  public short TYPE_5 = 5;

  public short FLAG_1 = 1;
  public short FLAG_2 = 2;
  public short FLAG_3 = 3;
  public short FLAG_4 = 4;

  public int COUNT_1 = 1;
  public int COUNT_2 = 2;

  public int LIMIT_1000 = 1000;
  public int LIMIT_500000 = 500000;

  // StreamBuffer ---------------------------------------------------
  public int BUFFER_SIZE = 20000;
}
