/*
 * Holds two ints, first and second, set once by the constructor.
 */
package itm.nr.pdf;

class IntPair {
  int first;
  int second;

  IntPair(int i1, int i2) {
    first = i1;
    second = i2;
  }
}
