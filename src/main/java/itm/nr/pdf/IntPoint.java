/*
 * Holds a mutable integer x, y pair that prints as (x,y).
 */
package itm.nr.pdf;

// Package private.

class IntPoint {
  int x, y;

  IntPoint(int xA, int yA) {
    x = xA;
    y = yA;
  }

  public String toString() {
    return new StringBuffer("(")
        .append(x).append(",").append(y).append(")").toString();
  }
}
