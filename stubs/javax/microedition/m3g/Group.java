// Stands in for the phone's M3G (JSR 184) Group; nothing is drawn.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
  private final Vector children = new Vector();

  public void addChild(Node child) {
    // Takes any child, even null or parented; M3G throws for these.
    children.addElement(child);
  }

  public int getChildCount() {
    return children.size();
  }

  public Node getChild(int index) {
    return (Node) children.elementAt(index);
  }

  public Object3D find(int userID) {
    Object3D found = super.find(userID);
    for (int i = 0; found == null && i < children.size(); i++) found = getChild(i).find(userID);
    return found;
  }
}
