/*
 * Growable parallel arrays of integer x and y coordinates, where size counts the filled slots.
 * Both arrays are resized together, so one index names the same point in each.
 */
package itm.nr.pdf;

class IntPointList {
  int[] xs = new int[16];
  int[] ys = new int[16];
  int size = 0;

  void add(int x, int y) {
    if (size >= xs.length) {
      // Doubles the capacity when full; for example, the 17th add grows 16 slots to 32.
      int[] t = new int[2 * xs.length];
      System.arraycopy(xs, 0, t, 0, size);
      xs = t;
      t = new int[2 * ys.length];
      System.arraycopy(ys, 0, t, 0, size);
      ys = t;
    }
    xs[size] = x;
    ys[size] = y;
    ++size;
  }

  void addAll(IntPointList points) {
    if (size + points.size >= xs.length) {
      // Grows to exactly the combined size plus one rather than doubling.
      int[] t = new int[size + points.size + 1];
      System.arraycopy(xs, 0, t, 0, size);
      xs = t;
      t = new int[size + points.size + 1];
      System.arraycopy(ys, 0, t, 0, size);
      ys = t;
    }
    System.arraycopy(points.xs, 0, xs, size,
        points.size);
    System.arraycopy(points.ys, 0, ys, size,
        points.size);
    size += points.size;
  }

}
