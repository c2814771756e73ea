/*
 * JUnit tests of the sprite layer: MeshCanvas definitions, their anchored drawing and sequence
 * timing, Tile mirroring and turning, and Model's pool and tile-map texture corners. Each test
 * starts the phone first through startThePhone. Drawing checks go through drawFrame, which draws
 * one frame on a new mutable image (white in MIDP) and hands it to drawn for the bounding box of
 * everything not white, so tests compare boxes rather than pixels. Model instances come from a
 * shared pool, so the tests that take them hand each one back before they end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;

import org.junit.Before;
import org.junit.Test;

public class SpriteTest {
  private static final int YELLOW = 0xffe600;

  @Before
  public void startThePhone() throws Exception {
    Phone.start();
  }

  /** The smallest rectangle (x, y, right, bottom) holding every pixel that is not white. */
  private static int[] drawn(Image image) {
    int w = image.getWidth();
    int h = image.getHeight();
    int[] rgb = new int[w * h];
    image.getRGB(rgb, 0, w, 0, 0, w, h);
    // Starts inverted, with the minimum at (w, h) and the maximum at (-1, -1), so the first
    // coloured pixel sets all four; an all-white image comes back as {w, h, -1, -1}.
    int[] box = { w, h, -1, -1 };
    for (int i = 0; i < rgb.length; i++) {
      // Alpha is masked off, so only the colour decides; index i lies at column i % w and row i /
      // w, e.g. i = 205 in a 200-wide image is (5, 1).
      if ((rgb[i] & 0xffffff) != 0xffffff) {
        box[0] = Math.min(box[0], i % w);
        box[1] = Math.min(box[1], i / w);
        box[2] = Math.max(box[2], i % w);
        box[3] = Math.max(box[3], i / w);
      }
    }
    return box;
  }

  private static int[] drawFrame(MeshCanvas sprite, int frame, int x, int y, int flags, int w, int h) {
    Image image = Image.createImage(w, h);
    sprite.drawFrame(image.getGraphics(), frame, x, y, flags);
    return drawn(image);
  }

  private static int rgb(Image image, int x, int y) {
    int[] pixel = new int[1];
    image.getRGB(pixel, 0, 1, x, y, 1, 1);
    return pixel[0] & 0xffffff;
  }

  @Test
  public void aDefinitionThatOwnsItsSheetIsAlignedByItsBounds() {
    MeshCanvas sprite = new MeshCanvas(0, 1, 0);
    assertEquals(4, sprite.frameSequences.length);
    assertArrayEquals(new byte[] { 4, 5 }, sprite.frameSequences[2]);
    assertEquals(64, sprite.textureSet.width);
    assertTrue(sprite.meshGroup.parts[0] instanceof Mesh);
    assertSame(sprite.textureSet.parts[0], ((Mesh) sprite.meshGroup.parts[0]).getAppearance(0).getTexture(0));

    // its frames reach from (0, -2) to (32, 32): left and top, right and bottom, centred
    int[] topLeft = drawFrame(sprite, 0, 100, 100, Graphics.LEFT | Graphics.TOP, 200, 200);
    int[] bottomRight = drawFrame(sprite, 0, 100, 100, Graphics.RIGHT | Graphics.BOTTOM, 200, 200);
    int[] centre = drawFrame(sprite, 0, 100, 100, Graphics.HCENTER | Graphics.VCENTER, 200, 200);
    // The frame is 32 wide and 34 tall, so anchoring by its right and bottom moves the box 32 left
    // and 34 up from LEFT | TOP, and centring moves it half of each, 16 and 17.
    assertEquals(topLeft[0] - 32, bottomRight[0]);
    assertEquals(topLeft[1] - 34, bottomRight[1]);
    assertEquals(topLeft[0] - 16, centre[0]);
    assertEquals(topLeft[1] - 17, centre[1]);
    // Flags of 0 place the frame as LEFT | TOP does: moving the anchor from (0, 0) to (100, 100)
    // moves the box by exactly 100.
    assertEquals(100, topLeft[0] - drawFrame(sprite, 0, 0, 0, 0, 200, 200)[0]);
  }

  @Test
  public void aDefinitionThatSharesAnothersSheetReadsWideOffsets() throws Exception {
    MeshCanvas first = new MeshCanvas(60, 2, 0);
    MeshCanvas second = new MeshCanvas(60, 2, 0);
    assertNotNull(first.textureSet);
    assertSame(first.textureSet, second.textureSet);
    assertArrayEquals(new byte[] { 0, 1 }, second.frameSequences[0]);
    // Anchored at (0, 20), the box lies within x 300..331 and y 10..41, so the frame starts 300
    // right of and 10 above the anchor, and 300 is beyond a byte's range.
    int[] box = drawFrame(second, 0, 0, 20, 0, 400, 60);
    assertTrue(box[0] >= 300 && box[2] < 332);
    assertTrue(box[1] >= 10 && box[3] < 42);
    // the mesh's quad stands where the frame is drawn, at (300, 10)
    Field vertices = MeshCanvas.class.getDeclaredField("vertexBuffer");
    vertices.setAccessible(true);
    second.setSequence(0);
    short[] quad = (short[]) vertices.get(second);
    assertEquals(300, quad[0]);
    assertEquals(332, quad[6]);
    assertEquals(10, quad[1]);

    // another map id on the same sheet takes no texture of a map whose id merely starts alike
    assertNotSame(first.textureSet, new MeshCanvas(6, 2, 0).textureSet);
    assertNotNull(new MeshCanvas(7, 2, 0).textureSet);
  }

  @Test
  public void sequencesPlayForwardLoopingAndReversed() {
    MeshCanvas sprite = new MeshCanvas(0, 1, 0);   // two frames of 240 ms a sequence
    // At 60 ms a step, four steps make 240 ms: playing sequence 2 once forward reaches index 1,
    // and four more steps hold it there and mark it finished.
    sprite.playSequence(2, 1, false);
    for (int i = 0; i < 4; i++) sprite.advanceFrame(60);
    assertEquals(1, sprite.getFrameIndex());
    for (int i = 0; i < 4; i++) sprite.advanceFrame(60);
    assertEquals(1, sprite.getFrameIndex());
    assertTrue(sprite.finished);

    // With two loops, 480 ms ends the first pass back on index 0 without finishing, and another
    // 480 ms ends the second.
    sprite.playSequence(2, 2, false);
    for (int i = 0; i < 8; i++) sprite.advanceFrame(60);
    assertEquals(0, sprite.getFrameIndex());
    assertFalse(sprite.finished);
    for (int i = 0; i < 8; i++) sprite.advanceFrame(60);
    assertTrue(sprite.finished);

    // 24 steps make 1440 ms, exactly three 480 ms passes, landing back on index 0 and still not
    // finished.
    sprite.setSequence(3);
    for (int i = 0; i < 24; i++) sprite.advanceFrame(60);
    assertEquals(0, sprite.getFrameIndex());
    assertFalse(sprite.finished);

    // Reversed play starts on the last index, 1; 300 ms steps it down to 0, and 240 ms more ends
    // the pass there, finished.
    sprite.playSequence(2, 1, true);
    assertEquals(1, sprite.getFrameIndex());
    for (int i = 0; i < 5; i++) sprite.advanceFrame(60);
    assertEquals(0, sprite.getFrameIndex());
    assertFalse(sprite.finished);
    for (int i = 0; i < 4; i++) sprite.advanceFrame(60);
    assertEquals(0, sprite.getFrameIndex());
    assertTrue(sprite.finished);

    // the time given, not the number of calls, moves the frames on
    sprite.setSequence(3);
    // One call of 240 ms does what four of 60 do, and 300 ms on a reversed pass gets past the 240
    // ms step to index 0.
    sprite.advanceFrame(240);
    assertEquals(1, sprite.getFrameIndex());
    sprite.playSequence(2, 1, true);
    sprite.advanceFrame(300);
    assertEquals(0, sprite.getFrameIndex());
  }

  @Test
  public void aTileIsDrawnMirroredOrTurnedAQuarter() {
    Tile sheet = new Tile(0);
    Tile facingRight = new Tile(sheet, 32, 32, 32, 32);
    // Transform 4 swaps the sides: a tile whose last two sizes are 32 and 16 reports 16 wide and
    // 32 tall.
    Tile turned = new Tile(new Tile(sheet, 32, 32, 32, 16), 4);
    assertEquals(16, turned.width);
    assertEquals(32, turned.height);

    Image plain = Image.createImage(32, 32);
    facingRight.draw(plain.getGraphics(), 0, 0);
    assertEquals(YELLOW, rgb(plain, 25, 14));
    Image mirrored = Image.createImage(32, 32);
    new Tile(facingRight, 2).draw(mirrored.getGraphics(), 0, 0);
    // Mirroring with 2 sends column x to 31 - x in a 32-wide tile, so the yellow at (25, 14) shows
    // at (6, 14).
    assertEquals(YELLOW, rgb(mirrored, 6, 14));
    assertFalse(YELLOW == rgb(mirrored, 25, 14));
    Image quarter = Image.createImage(32, 32);
    new Tile(facingRight, 4).draw(quarter.getGraphics(), 0, 0);
    // Transform 4 turns a quarter clockwise on screen, (x, y) to (31 - y, x), so (25, 14) lands at
    // (17, 25).
    assertEquals(YELLOW, rgb(quarter, 17, 25));
  }

  @Test
  public void thePoolHandsOutEachModelOnceAndTakesItBack() {
    Vector taken = new Vector();
    // Acquiring until null empties the pool, so the model released next is the only one that can
    // come back.
    for (Model m = Model.acquire(false); m != null; m = Model.acquire(false)) taken.addElement(m);
    Model last = (Model) taken.elementAt(taken.size() - 1);
    last.parts = new Object[1];
    last.release();
    assertNull(last.parts);
    // Release clears parts and returns the model; with the pool otherwise empty the next acquire
    // gives that same model and the one after gives null.
    assertSame(last, Model.acquire(false));
    assertNull(Model.acquire(false));
    // Every model goes back so later tests find the pool full again.
    for (int i = 0; i < taken.size(); i++) ((Model) taken.elementAt(i)).release();
  }

  @Test
  public void aTileMapGivesEachCellItsTextureCorners() {
    Model model = Model.acquire(false);
    model.setImage(new Image2D(Image2D.RGB, 64, 64), 0);
    byte[] corners = new byte[16];
    // Before buildTileMap a frame spans the whole texture: four byte pairs with the corners -128
    // and 127, written from offset 8 of the buffer.
    model.copyFrameData(1, corners, 8);
    assertArrayEquals(new byte[] { -128, -128, -128, 127, 127, -128, 127, 127 }, copyOfRange(corners, 8));

    model.buildTileMap(64, 64);
    model.copyFrameData(1, corners, 8);
    // After buildTileMap(64, 64), cell 1 takes 1..126 in each pair's first byte and -127..-2 in
    // its second, and cell 2 the opposite halves: each half, 0..127 or -128..-1, pulled in by one
    // at both ends.
    assertArrayEquals(new byte[] { 1, -127, 1, -2, 126, -127, 126, -2 }, copyOfRange(corners, 8));
    model.copyFrameData(2, corners, 0);
    assertArrayEquals(new byte[] { -127, 1, -127, 126, -2, 1, -2, 126 }, copyOfRange(corners, 0));

    model.createGroup();
    byte[] untouched = new byte[8];
    model.copyFrameData(0, untouched, 0);
    // After createGroup, copying frame 0 leaves the buffer all zero.
    assertArrayEquals(new byte[8], untouched);
    // Hands the model back so the pool is full for other tests.
    model.release();
  }

  private static byte[] copyOfRange(byte[] bytes, int from) {
    // Always takes 8 bytes, the length of one frame's corner data in these tests, starting at
    // from.
    byte[] part = new byte[8];
    System.arraycopy(bytes, from, part, 0, 8);
    return part;
  }
}
