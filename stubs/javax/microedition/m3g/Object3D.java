// Stands in for the phone's M3G (JSR 184) Object3D; nothing is drawn.
package javax.microedition.m3g;

public abstract class Object3D {
  int userID;
  int time;

  public int animate(int worldTime) {
    time = worldTime;
    return 0;
  }

  public Object3D find(int userID) {
    return this.userID == userID ? this : null;
  }
}
