// Stands in for the phone's M3G (JSR 184) VertexBuffer; nothing is drawn.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
  private VertexArray positions;
  private VertexArray normals;
  private final VertexArray[] texCoords = new VertexArray[2];
  private int defaultColor = 0xffffffff;

  public void setPositions(VertexArray positions, float scale, float[] bias) {
    // Drops scale and bias; M3G keeps them and its getters report them in scaleBias.
    this.positions = positions;
  }

  public VertexArray getPositions(float[] scaleBias) {
    return positions;
  }

  public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
    this.texCoords[index] = texCoords;
  }

  public VertexArray getTexCoords(int index, float[] scaleBias) {
    return texCoords[index];
  }

  public void setNormals(VertexArray normals) {
    this.normals = normals;
  }

  public void setDefaultColor(int argb) {
    defaultColor = argb;
  }

  public int getVertexCount() {
    return positions == null ? 0 : positions.getVertexCount();
  }
}
