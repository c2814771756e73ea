// Stands in for the phone's M3G (JSR 184) Loader. It cannot read M3G files: whatever it is given,
// it hands back a World holding one textured Mesh.
package javax.microedition.m3g;

public class Loader {
  public static Object3D[] load(String name) {
    return load(new byte[0], 0);
  }

  public static Object3D[] load(byte[] data, int offset) {
    Appearance look = new Appearance();
    look.setTexture(0, new Texture2D(new Image2D(Image2D.RGB, 1, 1)));
    VertexBuffer vertices = new VertexBuffer();
    vertices.setPositions(new VertexArray(4, 3, 2), 1.0f, null);
    World world = new World();
    world.addChild(new Mesh(vertices, new TriangleStripArray(0, new int[] { 4 }), look));
    return new Object3D[] { world };
  }
}
