// Stands in for the phone's M3G (JSR 184) PolygonMode; nothing is drawn.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
  public static final int SHADE_FLAT = 164;
  public static final int SHADE_SMOOTH = 165;

  private boolean perspectiveCorrection;
  private int shading = SHADE_SMOOTH;

  public void setPerspectiveCorrectionEnable(boolean enable) {
    perspectiveCorrection = enable;
  }

  /**
   * Takes any mode, while M3G throws.
   */
  public void setShading(int mode) {
    shading = mode;
  }
}
