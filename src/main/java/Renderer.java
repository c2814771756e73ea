import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Texture2D;

/** The look that a sprite's mesh is drawn with: an M3G appearance holding the texture set. */
public final class Renderer {
  public Appearance appearance;

  /**
   * The texture set's first part must be a Texture2D. Each call makes its own appearance, so no
   * two renderers share one.
   */
  public static Renderer obtain(Model textures, int layer) {
    Renderer renderer = new Renderer();
    renderer.appearance = new Appearance();
    renderer.appearance.setTexture(0, (Texture2D) textures.parts[0]);
    renderer.appearance.setLayer(layer);
    return renderer;
  }
}
