// Stands in for the phone's M3G (JSR 184) CompositingMode; nothing is drawn.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
  private boolean depthWrite = true;
  private float alphaThreshold;

  public void setDepthWriteEnable(boolean enable) {
    depthWrite = enable;
  }

  public float getAlphaThreshold() {
    return alphaThreshold;
  }
}
