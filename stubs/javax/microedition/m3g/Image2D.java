// Stands in for the phone's M3G (JSR 184) Image2D; nothing is drawn.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
  public static final int RGB = 99;
  public static final int RGBA = 100;

  private final int format;
  private final int width;
  private final int height;

  public Image2D(int format, Object image) {
    this(format, ((Image) image).getWidth(), ((Image) image).getHeight());
  }

  public Image2D(int format, int width, int height) {
    // Format and size go unchecked; M3G rejects bad ones with IllegalArgumentException.
    this.format = format;
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
