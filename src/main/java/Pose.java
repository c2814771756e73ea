import javax.microedition.m3g.Transform;

/** Where a mesh stands: the M3G transform that it is rendered with. */
public class Pose {
  public final Transform transform = new Transform();

  public final void setIdentity() {
    transform.setIdentity();
  }

  /**
   * Each call multiplies on the right, so the last transformation made acts first on the vertices.
   */
  public final void translate(float x, float y, float z) {
    transform.postTranslate(x, y, z);
  }

  public final void rotate(float angle, float ax, float ay, float az) {
    transform.postRotate(angle, ax, ay, az);
  }
}
