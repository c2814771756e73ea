// Stands in for the phone's M3G (JSR 184) Texture2D; nothing is drawn.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
  public static final int FILTER_BASE_LEVEL = 208;
  public static final int FILTER_LINEAR = 209;
  public static final int FILTER_NEAREST = 210;
  public static final int FUNC_ADD = 224;
  public static final int FUNC_BLEND = 225;
  public static final int FUNC_DECAL = 226;
  public static final int FUNC_MODULATE = 227;
  public static final int FUNC_REPLACE = 228;
  public static final int WRAP_REPEAT = 241;

  private final Image2D image;
  private int blending = FUNC_MODULATE;
  private int wrapS = WRAP_REPEAT;
  private int wrapT = WRAP_REPEAT;
  private int levelFilter = FILTER_BASE_LEVEL;
  private int imageFilter = FILTER_NEAREST;

  public Texture2D(Image2D image) {
    // Accepts any Image2D, null included; M3G throws unless both sides are powers of two.
    this.image = image;
  }

  public void setBlending(int func) {
    blending = func;
  }

  public void setWrapping(int wrapS, int wrapT) {
    this.wrapS = wrapS;
    this.wrapT = wrapT;
  }

  public void setFiltering(int levelFilter, int imageFilter) {
    this.levelFilter = levelFilter;
    this.imageFilter = imageFilter;
  }
}
