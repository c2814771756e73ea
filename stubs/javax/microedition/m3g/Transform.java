// Stands in for the phone's M3G (JSR 184) Transform: a 4x4 matrix, row by row.
package javax.microedition.m3g;

public class Transform {
  private final float[] m = new float[16];

  public Transform() {
    setIdentity();
  }

  public void setIdentity() {
    for (int i = 0; i < 16; i++) m[i] = i % 5 == 0 ? 1 : 0;
  }

  public void postTranslate(float tx, float ty, float tz) {
    postMultiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
  }

  /** Turns by angle degrees about the axis (ax, ay, az). */
  public void postRotate(float angle, float ax, float ay, float az) {
    double len = Math.sqrt(ax * ax + ay * ay + az * az);
    // A zero axis with a nonzero angle leaves the matrix unchanged here; M3G throws
    // IllegalArgumentException.
    if (angle == 0 || len == 0) return;
    float x = (float) (ax / len), y = (float) (ay / len), z = (float) (az / len);
    float c = (float) Math.cos(Math.toRadians(angle)), s = (float) Math.sin(Math.toRadians(angle)), t = 1 - c;
    postMultiply(new float[] {
        t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
        t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
        t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
        0, 0, 0, 1 });
  }

  private void postMultiply(float[] b) {
    float[] r = new float[16];
    for (int row = 0; row < 4; row++)
      for (int col = 0; col < 4; col++)
        for (int k = 0; k < 4; k++) r[row * 4 + col] += m[row * 4 + k] * b[k * 4 + col];
    System.arraycopy(r, 0, m, 0, 16);
  }
}
