// Stands in for the phone's M3G (JSR 184) PolygonMode; nothing is drawn.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
  private boolean perspectiveCorrection;
  private int shading = 165;

  public void setPerspectiveCorrectionEnable(boolean enable) {
    perspectiveCorrection = enable;
  }

  public void setShading(int mode) {
    shading = mode;
  }
}
