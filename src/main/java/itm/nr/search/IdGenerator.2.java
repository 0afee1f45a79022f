package itm.nr.search;

// IdGenerator: handles generation of unique sequential identifiers;

public class IdGenerator
{
    private static int counter;

    public static synchronized String nextId ()
      {
        counter++;
        // Wraps to 0 when reaching Integer.MAX_VALUE, so ids repeat after the wrap. Synchronized,
        // so concurrent callers get distinct values.
        if (counter == Integer.MAX_VALUE)
            counter = 0;
        return (String.valueOf (counter));
      }
}
