// Stands in for the phone's M3G (JSR 184) Sprite3D; nothing is drawn.
package javax.microedition.m3g;

public class Sprite3D extends Node {
}
