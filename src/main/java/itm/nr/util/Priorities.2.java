/*
 * Holds per-function thread priorities as mutable static fields, each set to one of three levels
 * inside Java's 1 to 10 range: 6, 5 or 4.
 */
package itm.nr.util;

/**
 * Priority settings for threads used to run various functions.
 */
public class Priorities {

    // thread priorities
    private static int HIGH = 6, MEDIUM = 5, LOW = 4;

    /**
     * Only the first two are high and the last two low; as non-final fields they can be reassigned
     * before threads read them.
     */
    public static int PRIORITY_1 = HIGH;
    public static int PRIORITY_2 = HIGH;
    public static int PRIORITY_3 = MEDIUM;
    public static int PRIORITY_4 = MEDIUM;
    public static int PRIORITY_5 = MEDIUM;
    public static int PRIORITY_6 = MEDIUM;
    public static int PRIORITY_7 = MEDIUM;
    public static int PRIORITY_8 = MEDIUM;
    public static int PRIORITY_9 = MEDIUM;
    public static int PRIORITY_10 = MEDIUM;
    public static int PRIORITY_11 = MEDIUM;
    public static int PRIORITY_12 = MEDIUM;
    public static int PRIORITY_13 = LOW;
    public static int PRIORITY_14 = LOW;

}
