// Stands in for the phone's M3G (JSR 184) VertexArray; nothing is drawn.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
  private final int components;
  private final short[] values;

  public VertexArray(int numVertices, int numComponents, int componentSize) {
    // Ignores componentSize; M3G throws when a set form mismatches it.
    components = numComponents;
    values = new short[numVertices * numComponents];
  }

  public int getVertexCount() {
    return values.length / components;
  }

  public void set(int firstVertex, int numVertices, short[] source) {
    System.arraycopy(source, 0, values, firstVertex * components, numVertices * components);
  }

  public void set(int firstVertex, int numVertices, byte[] source) {
    for (int i = 0; i < numVertices * components; i++) values[firstVertex * components + i] = source[i];
  }
}
