/*
 * Hands out sequential decimal id strings from one synchronized static counter; after
 * Integer.MAX_VALUE - 1 the next id is "0".
 */
package itm.nr.search;

public class IdGenerator
{
  private static int counter = 0;

  public static synchronized String next()
  {
    counter += 1;
    if (counter == Integer.MAX_VALUE) counter = 0;
    return String.valueOf(counter);
  }
}
