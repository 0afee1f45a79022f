/*
 * Declares shared constants only, with no methods; NONE, cast from 65535, holds -1 as a short.
 */
package itm.nr.invert;

public interface Flags {
    short NONE = (short)65535;
    byte FLAG_A64 = 64;
    byte FLAG_A32 = 32;
    byte FLAG_A16 = 16;
    byte FLAG_NEG128 = -128;
    byte FLAG_B16 = 16;
    byte FLAG_8 = 8;
    byte FLAG_4 = 4;
    byte FLAG_2 = 2;
    byte FLAG_1 = 1;
    byte FLAG_NEG96 = -96;
    byte FLAG_NEG64 = -64;
    byte FLAG_18 = 18;
    byte FLAG_96 = 96;
    int THREE = 3;
    int LIMIT_256 = 256;
}
