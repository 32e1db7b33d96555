/*
 * Groups a Bounds rectangle with a scale factor, a label and a name, none of them checked or
 * converted; Bounds holds four float edges, an integer index and a private padding.
 */
package io.bayan.quran.ihda;

public final class IhdaLayout {

  public Bounds bounds;
  public float scale;

  private String label;
  private String mName;


  public IhdaLayout(Bounds bounds, float scale, String label, String name) {
    this.bounds = bounds;
    this.scale = scale;

    this.label = label;
    this.mName = name;
  }

  public static final class Bounds {
    public float top;
    public float left;
    public float right;
    public float bottom;
    public int index;
    private int padding;

    public Bounds() {
    }

    /**
     * Arguments come in top, left, right, bottom order, so callers passing left before top would
     * swap the edges without any error.
     */
    public Bounds(float top, float left, float right, float bottom, int index, int padding) {
      this.top = top;
      this.left = left;
      this.right = right;
      this.bottom = bottom;
      this.padding = padding;
      this.index = index;
    }
  }
}
