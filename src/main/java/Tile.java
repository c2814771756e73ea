import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet, a cell of a sheet, or a frame's tile: a cell drawn as it is, mirrored (flags 2)
 * or turned a quarter (bit 4, so that its width and height swap).
 */
public final class Tile {
  public Image image;
  public int width;
  public short height;
  public int u;
  public int v;
  public int flags;

  /** The whole sheet with the given id. */
  public Tile(int id) {
    // Sheet ids are offset by M3gUtil.resourceIdOf, so id 3 loads resource 103.
    this(Game.loadResource(M3gUtil.resourceIdOf(id)));
  }

  public Tile(byte[] png) {
    image = Image.createImage(png, 0, png.length);
    width = image.getWidth();
    height = (short) image.getHeight();
  }

  public Tile(Tile sheet, int x, int y, int w, int h) {
    image = sheet.image;
    // A cell's offset adds to its sheet's, so cells of cells land in the right place.
    u = sheet.u + x;
    v = sheet.v + y;
    width = w;
    height = (short) h;
  }

  public Tile(Tile cell, int flags) {
    this(cell, 0, 0, cell.width, cell.height);
    this.flags = flags;
    // A turned tile keeps the swapped size, so it lays out at the size it is drawn.
    if ((flags & 4) != 0) {
      width = cell.height;
      height = (short) cell.width;
    }
  }

  public final void draw(Graphics g, int x, int y) {
    if ((flags & 4) != 0) {
      // Width and height are swapped back here, so the source region is the cell as stored.
      g.drawRegion(image, u, v, height, width, Sprite.TRANS_ROT90, x, y, Graphics.TOP | Graphics.LEFT);
    } else {
      // Only flags exactly equal to 2 mirror.
      g.drawRegion(image, u, v, width, height, flags == 2 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
          x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
}
