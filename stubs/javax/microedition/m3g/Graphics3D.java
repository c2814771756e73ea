// Stands in for the phone's M3G (JSR 184) Graphics3D: it keeps the bound target and draws nothing.
package javax.microedition.m3g;

public class Graphics3D {
  private static Graphics3D instance;
  private Object target;

  public static Graphics3D getInstance() {
    if (instance == null) instance = new Graphics3D();
    return instance;
  }

  /**
   * Takes any object, while M3G accepts only Graphics or Image2D.
   */
  public void bindTarget(Object target) {
    if (this.target != null) throw new IllegalStateException("already bound");
    this.target = target;
  }

  public void releaseTarget() {
    target = null;
  }

  public void render(Node node, Transform transform) {
    if (target == null) throw new IllegalStateException("no target bound");
  }

  public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
    if (target == null) throw new IllegalStateException("no target bound");
  }
}
