import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Builds the M3G meshes that sprites are drawn with, four vertices a quad: createMeshHandle starts
 * a vertex buffer, setLight, createMesh and setDepthWrite describe the mesh, loadModel ends it.
 */
public final class M3gUtil {
  /** Sprite sheets are the resources from this id on. */
  private static final int SHEETS = 100;

  /**
   * Holds every vertex buffer built, so that a handle (its index) can still reach it. None is ever
   * removed.
   */
  private static Vector buffers = new Vector();
  /**
   * The builder holds one mesh at a time; a new createMeshHandle replaces whatever an unfinished
   * one left.
   */
  private static VertexBuffer building;
  private static IndexBuffer[] strips;
  private static int[] placement;
  private static boolean depthWrite = true;

  public static int resourceIdOf(int frameId) {
    return SHEETS + frameId;
  }

  /** A vertex buffer of quads * 4 positions and texture coordinates, scaled to the texture set. */
  public static int createMeshHandle(Model textures, int quads) {
    building = new VertexBuffer();
    // Four vertices per quad, with three 16-bit components each and no scale or bias.
    building.setPositions(new VertexArray(quads << 2, 3, 2), 1.0f, null);
    // texture coordinates are bytes biased by -128, in pixels of the texture set
    float scale = 1.0f / textures.width;
    // A stored byte b maps to (b + 128) / width. With width 256, -128 gives 0 and 0 gives 0.5.
    // Both coordinates are divided by the width.
    building.setTexCoords(0, new VertexArray(quads << 2, 2, 1), scale, new float[] { 128 * scale, 128 * scale });
    buffers.addElement(building);
    return buffers.size() - 1;
  }

  /** Every vertex gets the normal (nx, ny, nz) and the colour (r, g, b). */
  public static void setLight(int nx, int ny, int nz, int r, int g, int b) {
    int count = building.getVertexCount();
    byte[] normals = new byte[count * 3];
    for (int i = 0; i < normals.length; i += 3) {
      // Normal components are meant to be -1, 0 or 1, which become -127, 0 and 127.
      normals[i] = (byte) (nx * 127);
      normals[i + 1] = (byte) (ny * 127);
      normals[i + 2] = (byte) (nz * 127);
    }
    VertexArray array = new VertexArray(count, 3, 1);
    array.set(0, count, normals);
    building.setNormals(array);
    // The colour is opaque; r, g and b should each be 0 to 255.
    building.setDefaultColor(0xff000000 | (r << 16) | (g << 8) | b);
  }

  /**
   * One submesh from each first quad, of quadsEach quads (at most up to the quads in all), each quad
   * a strip of four; the mesh's alpha, scale and orientation (angle about an axis).
   */
  public static void createMesh(int[] firstQuads, int quads, int quadsEach, int alpha,
      int sx, int sy, int sz, int angle, int ax, int ay, int az) {
    strips = new IndexBuffer[firstQuads.length];
    for (int i = 0; i < firstQuads.length; i++) {
      // Submesh i starts at vertex firstQuads[i] * 4. With 10 quads, a first quad of 8 and
      // quadsEach 4, it gets 2 strips.
      int[] lengths = new int[Math.min(quadsEach, quads - firstQuads[i])];
      for (int q = 0; q < lengths.length; q++) lengths[q] = 4;
      strips[i] = new TriangleStripArray(firstQuads[i] << 2, lengths);
    }
    placement = new int[] { alpha, sx, sy, sz, angle, ax, ay, az };
  }

  /**
   * Applies to every later model until it is set again.
   */
  public static void setDepthWrite(boolean enable) {
    depthWrite = enable;
  }

  /** A pooled model whose first part is the mesh built, drawn with the renderer's appearance. */
  public static Model loadModel(Renderer renderer) {
    CompositingMode compositing = new CompositingMode();
    compositing.setDepthWriteEnable(depthWrite);
    // The compositing goes into the renderer's own appearance, so it reaches every mesh drawn with
    // that renderer.
    renderer.appearance.setCompositingMode(compositing);
    Appearance[] looks = new Appearance[strips.length];
    for (int i = 0; i < looks.length; i++) looks[i] = renderer.appearance;
    Mesh mesh = new Mesh(building, strips, looks);
    mesh.setAlphaFactor(placement[0]);
    mesh.setScale(placement[1], placement[2], placement[3]);
    mesh.setOrientation(placement[4], placement[5], placement[6], placement[7]);
    Model model = Model.acquire(false);
    // The mesh is the model's only part.
    model.parts = new Object[] { mesh };
    return model;
  }

  public static void setVertices(int handle, int first, int count, short[] positions) {
    ((VertexBuffer) buffers.elementAt(handle)).getPositions(null).set(first, count, positions);
  }

  public static void setUvs(int handle, int first, int count, byte[] uvs) {
    ((VertexBuffer) buffers.elementAt(handle)).getTexCoords(0, null).set(first, count, uvs);
  }
}
