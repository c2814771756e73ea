// Stands in for the phone's M3G (JSR 184) Mesh; nothing is drawn.
package javax.microedition.m3g;

public class Mesh extends Node {
  private final VertexBuffer vertices;
  private final IndexBuffer[] submeshes;
  private final Appearance[] appearances;

  public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
    this(vertices, new IndexBuffer[] { submesh }, new Appearance[] { appearance });
  }

  public Mesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances) {
    // Stores arrays unchecked; M3G throws for nulls, empty or mismatched arrays.
    this.vertices = vertices;
    this.submeshes = submeshes;
    this.appearances = appearances;
  }

  public Appearance getAppearance(int index) {
    return appearances[index];
  }
}
