/*
 * Draws text as line-segment glyphs read lazily from /fnt.pak on the first DrawChar call.
 * Characters map to glyph indexes through a table keyed by one-character strings, and width
 * queries run DrawChar with a null Graphics, so measuring and drawing share one path.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class PointFont {
  static Hashtable fonts;

  static int[] mCharIndexs;
  static byte[] mCharWidths;
  static byte[] mCharData;


  /**
   * Reads an int of total stroke bytes and a glyph count, then per glyph a byte whose low nibble
   * plus one is the width and a stroke count followed by two bytes per stroke, and finally one
   * char per glyph in index order.
   */
  private static void InitFonts() {
    try {
      DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/fnt.pak"));
      int fntSize = dis.readInt();
      short fntCount = dis.readShort();

      mCharWidths = new byte[fntCount];
      mCharData = new byte[fntSize];
      mCharIndexs = new int[fntCount];

      fonts = new Hashtable(fntCount);

      for (int i = 0, j = 0; i < mCharWidths.length; i++) {
        mCharIndexs[i] = j;

        int b = dis.readByte() & 0xff;
        mCharWidths[i] = (byte) ((b & 0x0f) + 1);

        b = dis.readByte() & 0xff;
        mCharData[j++] = (byte) b;
        for (int k = 0; k < b; k++) {
          mCharData[j++] = dis.readByte();
          mCharData[j++] = dis.readByte();
        }
      }

      for (int i = 0; i < fntCount; i++) {
        char c = dis.readChar();
        StringBuffer sb = new StringBuffer();
        sb.append(c);
        fonts.put(sb.toString(), new Short((short) i));
      }

      dis.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void drawString(Graphics g, String str, int x, int y, int anchor) {
    char chars[] = str.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // Each glyph is followed by 2 pixels of spacing, matching charsWidth.
      x += DrawChar(g, chars[i], x, y) + 2;
    }
  }

  public static int stringWidth(String str) {
    char[] chars = str.toCharArray();
    return charsWidth(chars, 0, chars.length);
  }

  public static int getBaselinePosition() {
    return 8;
  }

  public static int getHeight() {
    return 12;
  }

  public static int charsWidth(char[] chars, int offset, int length) {
    int w = 0;
    for (int i = 0; i < length; i++) {
      w += charWidth(chars[offset + i]) + 2;
    }
    return w;
  }

  public static int charWidth(char ch) {
    return DrawChar(null, ch, 0, 0);
  }

  public static final int DrawChar(Graphics gg, char c, int x, int y) {
    if (fonts == null) {
      InitFonts();
    }
    int ret = 0;
    int d = 1;
    if (c < 32) return ret;
    Object o = fonts.get(new StringBuffer().append(c).toString());
    // Characters not in the font fall back to glyph 99; control characters below space have
    // already returned width 0.
    short index = 99;
    if (o != null) {
      index = ((Short) o).shortValue();
    }

    if (gg != null) {
      int i;
      for (i = 0; i < mCharData[mCharIndexs[index]]; i++) {
        // First stroke byte: high nibble x and low nibble y in the cell; second byte: bit 0 picks
        // vertical, the rest a length, drawn one pixel longer. Example: 0x23, 0x06 draws a
        // horizontal 4-pixel bar at (2,3).
        int slot = (mCharData[mCharIndexs[index] + i * 2 + 1] & 0xff);
        int sx = slot >> 4;
        int sy = slot & 0x0f;
        int ssz = mCharData[mCharIndexs[index] + i * 2 + 2] >> 1;
        if ((mCharData[mCharIndexs[index] + i * 2 + 2] & 0x01) == 0) {
          gg.fillRect(x + sx, y + sy, ssz + d, d); // h
        } else {
          gg.fillRect(x + sx, y + sy, d, ssz + d); // v
        }
      }
    }
    ret = mCharWidths[index];
    return ret;
  }


}
