// Stands in for the phone's M3G (JSR 184) Node; nothing is drawn.
package javax.microedition.m3g;

public abstract class Node extends Object3D {
  float alpha = 1.0f;
  float[] scale = { 1, 1, 1 };
  float[] orientation = { 0, 0, 0, 1 };

  /**
   * Unchecked here, while M3G demands 0 to 1.
   */
  public void setAlphaFactor(float alphaFactor) {
    alpha = alphaFactor;
  }

  public void setScale(float sx, float sy, float sz) {
    scale = new float[] { sx, sy, sz };
  }

  public void setOrientation(float angle, float ax, float ay, float az) {
    orientation = new float[] { angle, ax, ay, az };
  }
}
