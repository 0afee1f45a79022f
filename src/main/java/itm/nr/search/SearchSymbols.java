/*
 * Query syntax constants: the operator characters, their split into OR-like and AND-like groups
 * (FUZZY is in neither), and four token codes, 0 to 3.
 */
package itm.nr.search;

public abstract interface SearchSymbols
{
  public static final String OPERATORS = "&|!^~";
  public static final String OR_OPERATORS = "|^";
  public static final String AND_OPERATORS = "&!";
  public static final char AND = '&';
  public static final char OR = '|';
  public static final char NOT = '!';
  public static final char XOR = '^';
  public static final char FUZZY = '~';
  public static final char SPACE = ' ';
  public static final int TOKEN_0 = 0;
  public static final int TOKEN_1 = 1;
  public static final int TOKEN_2 = 2;
  public static final int TOKEN_3 = 3;
}
