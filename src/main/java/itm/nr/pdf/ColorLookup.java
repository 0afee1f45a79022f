/*
 * Turns raw image sample bytes of 1 to 16 bits per component into an RgbColor through a
 * precomputed lookup table. The constructor checks the bit depth and the optional decode array,
 * sets a min and range per component, then fills the table. For indexed color spaces each row
 * holds an RGB triple taken from the color space; otherwise each row holds linearly scaled
 * component values. decode then reads one table row per input byte, clamped by index.
 */
package itm.nr.pdf;

// Package private.

class ColorLookup {
  private ColorSpace colorSpace;
  private int bitsPerComponent;
  private int numComponents;
  private boolean useFunction;
  private int colorMode;

  // color lookup table: [index][component]
  private double[][] table;
  double min[], range[];

  ColorLookup(int bits, Object decodeA, ColorSpace space)
      throws PdfException {
    int i, j;
    double x[] = new double[4];

    if (bits < 1 || bits > 16) {
      throw new PdfException("Bad image color map");
    }
    bitsPerComponent = bits;
    // Largest sample value for the bit depth; for example, 8 bits give 255, so the table gets 256
    // rows.
    int indexCount = (1 << bits) - 1;
    colorSpace = space;
    colorMode = space.getMode();

    if (decodeA != null) {
      if (!(decodeA instanceof PdfArray)) {
        throw new PdfException("Bad image color map");
      }
      PdfArray decodeArray = (PdfArray) decodeA;

      // The decode array holds one [min, max] integer pair per component, so its size must be
      // twice the color space's component count.
      numComponents = decodeArray.size() / 2;
      if (numComponents != space.getComponentCount()) {
        throw new PdfException("Bad image color map");
      }
      min = new double[numComponents];
      range = new double[numComponents];
      // When a decode array is given, only an indexed space takes the function path.
      useFunction = space.isIndexed();
      for (i = 0; i < numComponents; ++i) {
        Object minValue, maxValue;
        if (!((minValue = decodeArray.get(2 * i)) instanceof Integer)) {
          throw new PdfException("Bad image color map");
        }
        min[i] = ((Integer) minValue).intValue();
        if (!((maxValue = decodeArray.get(2 * i + 1)) instanceof Integer)) {
          throw new PdfException("Bad image color map");
        }
        range[i] = ((Integer) maxValue).intValue() - min[i];
      }
    } else {
      if (space.isIndexed()) {
        useFunction = true;
        numComponents = 1;
        min = new double[numComponents];
        range = new double[numComponents];
        min[0] = 0;
        // An indexed space with no decode array maps samples straight onto indices 0 through
        // indexCount.
        range[0] = indexCount;
      } else {
        useFunction = false;
        numComponents = space.getComponentCount();
        min = new double[numComponents];
        range = new double[numComponents];
        for (i = 0; i < numComponents; ++i) {
          min[i] = 0;
          range[i] = 1;
        }
      }
    }

    // set up the table
    if (useFunction) {
      // Each row holds the RGB triple that the color space returns for index i. decode therefore
      // reads all three channels from the row chosen by in[0].
      table = new double[indexCount + 1][3];
      RgbColor color = new RgbColor();
      for (i = 0; i <= indexCount; ++i) {
        x[0] = i;
        colorSpace.getColor(x, color);
        table[i][0] = color.red();
        table[i][1] = color.green();
        table[i][2] = color.blue();
      }
    } else {
      table = new double[indexCount + 1][numComponents];
      for (i = 0; i <= indexCount; ++i) {
        for (j = 0; j < numComponents; ++j) {
          // Linear scaling per component; for example, with 8 bits, min 0 and range 1, row 128
          // gives 128/255, about 0.502.
          table[i][j] = min[j] + (i * range[j]) / indexCount;
        }
      }
    }
  }

  ColorSpace getColorSpace() { return colorSpace; }

  int getNumComponents() { return numComponents; }

  int getBitsPerComponent() { return bitsPerComponent; }

  double getMin(int comp) { return min[comp]; }

  /**
   * The max is recovered as min plus range, so it matches the second value of the decode pair.
   */
  double getMax(int comp) { return min[comp] + range[comp]; }

  void decode(byte[] in, RgbColor out) {
    if (useFunction) {
      out.setRGB(table[index(in[0])][0],
          table[index(in[0])][1], table[index(in[0])][2]);
    } else {
      // Chosen by colorMode from getMode(), not by numComponents. Any other mode leaves out
      // unchanged.
      switch (colorMode) {
        case ColorSpace.GRAY:
          out.setGray(table[index(in[0])][0]);
          break;
        case ColorSpace.RGB:
          out.setRGB(table[index(in[0])][0],
              table[index(in[1])][1], table[index(in[2])][2]);
          break;
        case ColorSpace.CMYK:
          out.setCMYK(table[index(in[0])][0],
              table[index(in[1])][1], table[index(in[2])][2], table[index(in[3])][3]);
          break;
      }
    }
  }

  private int index(byte b) {
    // Masks the signed byte to 0..255 and clamps it to the last row; for example, byte -1 becomes
    // 255, which a 2-bit table clamps to 3.
    return Math.min(b & 0xff, table.length - 1);
  }

}
