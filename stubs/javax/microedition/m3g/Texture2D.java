// Stands in for the phone's M3G (JSR 184) Texture2D; nothing is drawn.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
  private final Image2D image;
  private int blending = 227;
  private int wrapS = 241;
  private int wrapT = 241;
  private int levelFilter = 208;
  private int imageFilter = 210;

  public Texture2D(Image2D image) {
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
