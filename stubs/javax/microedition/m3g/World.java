// Stands in for the phone's M3G (JSR 184) World; nothing is drawn.
package javax.microedition.m3g;

public class World extends Group {
}
