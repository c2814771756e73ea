// Stands in for the phone's M3G (JSR 184) TriangleStripArray; nothing is drawn.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
  private final int firstIndex;
  private final int[] stripLengths;

  /**
   * Takes strips shorter than 3, while M3G throws.
   */
  public TriangleStripArray(int firstIndex, int[] stripLengths) {
    this.firstIndex = firstIndex;
    this.stripLengths = stripLengths;
  }
}
