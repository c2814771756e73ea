// Stands in for the phone's M3G (JSR 184) Appearance; nothing is drawn.
package javax.microedition.m3g;

public class Appearance extends Object3D {
  private final Texture2D[] textures = new Texture2D[2];
  private CompositingMode compositing;
  private PolygonMode polygons;
  private int layer;

  public void setTexture(int index, Texture2D texture) {
    textures[index] = texture;
  }

  public Texture2D getTexture(int index) {
    return textures[index];
  }

  public void setCompositingMode(CompositingMode mode) {
    compositing = mode;
  }

  public CompositingMode getCompositingMode() {
    return compositing;
  }

  public void setPolygonMode(PolygonMode mode) {
    polygons = mode;
  }

  public void setLayer(int layer) {
    // Stores any layer; M3G throws for one outside -63 to 63.
    this.layer = layer;
  }
}
