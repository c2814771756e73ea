/*
 * Wraps M3G content in pooled objects whose parts array has a layout per loader: image loaders
 * keep a Texture2D, a tile UV table and the Image2D at 0, 1 and 2; scene loaders keep the root
 * Node and a Mesh inside it at 0 and 1; createGroup keeps a Group at 0. acquire hands models out
 * and release takes them back; draw picks a render call from the type of parts[0].
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

public final class Model {
  public Object[] parts;
  public int width;
  private int height;
  public int time;
  private boolean inUse = false;

  private static Model[] pool;
  private static int poolIndex;

  /** Allocates the fixed pool of 600 models; the argument is not used. */
  public static final void initPool(int size) {
    pool = new Model[600];
    for (int i = 0; i < pool.length; i++) pool[i] = new Model();
    poolIndex = 0;
  }

  /** Acquire a free model from the pool, or null if none is left. */
  public static final Model acquire(boolean resetTime) {
    // Searches from just past the last slot handed out, then wraps to the front. Example:
    // poolIndex 599 with slot 599 free returns it and sets poolIndex to 600, so the next call
    // starts at the wrap.
    for (int i = poolIndex; i < pool.length; i++) {
      if (!pool[i].inUse) {
        pool[i].inUse = true;
        poolIndex = i + 1;
        return pool[i];
      }
    }
    for (int i = 0; i < poolIndex; i++) {
      if (!pool[i].inUse) {
        pool[i].inUse = true;
        poolIndex = i + 1;
        return pool[i];
      }
    }
    return null;
  }

  /** Release this model back to the pool and clear its parts array. */
  public final void release() {
    if (parts != null) {
      for (int i = 0; i < parts.length; i++)
        parts[i] = null;
      parts = null;
    }
    inUse = false;
  }

  public final void setFromBytes(int resId, byte[] cellUvs, int flags) {
    loadImage(resId, flags, true);

    // Copies the UVs so the caller's array stays independent; parts must already exist from
    // loadImage.
    parts[1] = new byte[cellUvs.length];
    System.arraycopy(cellUvs, 0, (byte[]) parts[1], 0, cellUvs.length);
  }

  public final void setImage(Image2D m3gImg, int flags) {
    if (MeshCanvas.isHalted()) {
      return;
    }
    parts = new Object[3];

    parts[2] = m3gImg;

    width = ((Image2D) parts[2]).getWidth();
    height = ((Image2D) parts[2]).getHeight();

    Texture2D tex = new Texture2D((Image2D) parts[2]);
    parts[0] = tex;

    // Only the first set bit counts, in the order replace, add, blend, modulate, decal; 0x20
    // applies only when none is set, and its 0x209 carries the 0x200 bit that makes
    // applyTextureFlags choose FUNC_REPLACE.
    int filterBits = 0x09;
    if ((flags & 0x01) != 0) tex.setBlending(Texture2D.FUNC_REPLACE);
    else if ((flags & 0x04) != 0) tex.setBlending(Texture2D.FUNC_ADD);
    else if ((flags & 0x08) != 0) tex.setBlending(Texture2D.FUNC_BLEND);
    else if ((flags & 0x10) != 0) tex.setBlending(Texture2D.FUNC_MODULATE);
    else if ((flags & 0x02) != 0) tex.setBlending(Texture2D.FUNC_DECAL);
    else if ((flags & 0x20) != 0) filterBits = 0x209;

    applyTextureFlags(tex, filterBits);

    tex.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
  }

  public final void loadImage(int resId, int flags, boolean alpha) {
    byte[] t = Game.loadResource(resId);

    Image2D m3gImg = new Image2D(alpha ? Image2D.RGBA : Image2D.RGB,
        Image.createImage(t, 0, t.length));

    setImage(m3gImg, flags);
  }

  public final void buildTileMap(int texWidth, int texHeight) {
    // Cuts the image into 32-pixel tiles in row-major order; UV bytes span -128 to 127 over the
    // texture, so a tile covers 8192/size units. Example: width 128 gives 4 tiles per row and step
    // 64, and tile 1 spans x -64 to -1, stored as -63 to -2 after the one-unit inset below.
    int tileCountX = width / 32;
    int tileCountY = height / 32;
    int tileCount = tileCountX * tileCountY;

    parts[1] = new byte[tileCount << 1 << 2];

    byte[] uvSubset = (byte[]) parts[1];

    int uvStepX = 8192 / width;
    int uvStepY = 8192 / height;

    for (int tx = 0, i = 0; tx < tileCount; tx++) {
      int x1 = (byte) ((tx % tileCountX) * uvStepX - 128);
      int y1 = (byte) ((tx / tileCountX) * uvStepY - 128);
      int x2 = (byte) (x1 + uvStepX - 1);
      int y2 = (byte) (y1 + uvStepY - 1);

      x1 += 1;
      y1 += 1;
      x2 -= 1;
      y2 -= 1;

      // Corner order is (x1,y1), (x1,y2), (x2,y1), (x2,y2), the same order copyFrameData writes.
      uvSubset[i++] = (byte) x1;
      uvSubset[i++] = (byte) y1;
      uvSubset[i++] = (byte) x1;
      uvSubset[i++] = (byte) y2;
      uvSubset[i++] = (byte) x2;
      uvSubset[i++] = (byte) y1;
      uvSubset[i++] = (byte) x2;
      uvSubset[i++] = (byte) y2;
    }
  }

  public final void copyFrameData(int subsetID, byte[] dest, int pos) {
    if (MeshCanvas.isBlocked()) {
      return;
    }

    if (hasTexture()) {
      // Without a tile table, writes the whole texture: -128 (0x80) for the low corners and 127
      // for the high ones.
      if (parts[1] == null) {
        dest[5 + pos] = (byte) 0x80;
        dest[2 + pos] = (byte) 0x80;
        dest[1 + pos] = (byte) 0x80;
        dest[0 + pos] = (byte) 0x80;

        dest[7 + pos] = 0x7f;
        dest[6 + pos] = 0x7f;
        dest[4 + pos] = 0x7f;
        dest[3 + pos] = 0x7f;
      } else {
        System.arraycopy(parts[1], subsetID << 3, dest, pos, 8);
      }
    }
  }

  public final void loadNodeFromResource(int resId, int texWidth) {
    parts = new Object[2];

    byte[] fileBytes = Game.loadResource(resId);
    parts[0] = (Loader.load(fileBytes, 0))[0];

    parts[1] = findMesh((Node) parts[0], 0);

    width = texWidth;
  }

  public final void loadFromFile(String file, int texWidth, int filterBits) {
    parts = new Object[2];
    parts[0] = (Loader.load(file))[0];
    parts[1] = findMesh((Node) parts[0], 0);

    Mesh mesh = (Mesh) parts[1];
    Appearance mesha = mesh.getAppearance(0);
    Texture2D tex = mesha.getTexture(0);

    // Applies default filtering only to a textured appearance whose compositing mode has no
    // positive alpha threshold.
    if (tex != null) {
      if (mesha.getCompositingMode() != null) {
        if (!(mesha.getCompositingMode().getAlphaThreshold() > 0.0f)) {
          applyTextureFlags(tex, 0x09);
        }
      }
    }

    width = texWidth;
  }

  public final void createGroup() {
    parts = new Object[1];
    parts[0] = new Group();
  }

  /**
   * Sets an absolute animation time, while advanceTime adds to the stored one; both need a Node in
   * parts[0].
   */
  public final void setTime(int i) {
    if (MeshCanvas.isHalted()) {
      return;
    }
    time = i;
    ((Node) parts[0]).animate(time);
  }

  public final void advanceTime(int delta) {
    time += delta;
    ((Node) parts[0]).animate(time);
  }

  /**
   * 0x200 chooses replace blending over 0x100's modulate. setFiltering takes the mipmap level
   * filter first and the image filter second: 0x02 gives nearest level, 0x04 linear level, 0x10 a
   * linear image filter; otherwise, as with 0x09, the base level is sampled with nearest pixels.
   */
  private static void applyTextureFlags(Texture2D tex, int flags) {
    if ((flags & 0x0200) != 0) tex.setBlending(Texture2D.FUNC_REPLACE);
    else if ((flags & 0x0100) != 0) tex.setBlending(Texture2D.FUNC_MODULATE);

    int filter = Texture2D.FILTER_BASE_LEVEL;
    int mipFilter = Texture2D.FILTER_NEAREST;
    if ((flags & 0x02) != 0) {
      filter = Texture2D.FILTER_NEAREST;
      mipFilter = Texture2D.FILTER_NEAREST;
    } else if ((flags & 0x04) != 0) {
      filter = Texture2D.FILTER_LINEAR;
      mipFilter = Texture2D.FILTER_NEAREST;
    }
    if ((flags & 0x10) != 0) mipFilter = Texture2D.FILTER_LINEAR;

    tex.setFiltering(filter, mipFilter);
  }

  public final Object findNode(int i) {
    if (MeshCanvas.isHalted()) {
      return null;
    }

    return ((Node) parts[0]).find(i);
  }

  public static final void renderModel(Model mdl) {
    Game.g3d.render((Node) mdl.parts[0], null);
  }

  public static final void renderModelWith(Model mdl, Pose t) {
    Game.g3d.render((Node) mdl.parts[0], t.transform);
  }

  public final void draw(Pose t) {
    if (parts == null) {
      return;
    }

    // Expects a VertexBuffer at parts[4] and an Appearance at parts[5]. renderMask bit 2 gates
    // these, bit 1 sprites and bit 0 nodes; a null pose renders with the identity transform.
    if (parts[0] instanceof IndexBuffer) {
      if ((Game.renderMask & 1 << 2) == 0) return;

      Game.g3d.render((VertexBuffer) parts[4], (IndexBuffer) parts[0],
          (Appearance) parts[5], t == null ? null : t.transform);
      return;

    } else if (parts[0] instanceof Sprite3D) {
      if ((Game.renderMask & 1 << 1) == 0) return;

      Game.g3d.render((Sprite3D) parts[0], t == null ? null : t.transform);
      return;
    }

    // anything else is rendered as a node
    if ((Game.renderMask & 1 << 0) == 0) return;

    Game.g3d.render((Node) parts[0], t == null ? null : t.transform);
  }

  /**
   * Returns the index-th Mesh depth-first. The recursive decrement is local, so the loop
   * decrements again after an unmatched Mesh child: with index 1 and children MeshA, MeshB, MeshA
   * returns null, index drops to 0 and MeshB is returned.
   */
  private static Mesh findMesh(Node n, int index) {
    if (n == null) return null;

    if (n instanceof Mesh) {
      if (index == 0) return (Mesh) n;
      else index--;
    }

    if (n instanceof World || n instanceof Group) {
      Group g = (Group) n;

      for (int i = 0; i < g.getChildCount(); i++) {
        Node cn = g.getChild(i);
        Mesh childmodel = findMesh(cn, index);
        if (childmodel != null) return childmodel;
        else if (cn instanceof Mesh) index--;
      }
    }
    return null;
  }

  public final boolean hasTexture() {
    if (MeshCanvas.isBlocked()) {
      return false;
    }

    if (parts[0] instanceof Texture2D) {
      return true;
    } else {
      return false;
    }
  }
}
