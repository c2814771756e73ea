/*
 * Runs the battle through a pause, a resume and destroyApp. It checks that a walk freezes while
 * paused and the screen shows the pause box, that only a key press resumes the game, and that
 * ending stops the loop and frees models.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LifecycleTest {
  /**
   * Counts the free models by taking every one the pool gives, then returns them all, so counting
   * leaves the pool as it was.
   */
  private static int freeModels() {
    Vector taken = new Vector();
    for (Model m = Model.acquire(false); m != null; m = Model.acquire(false)) taken.addElement(m);
    for (int i = 0; i < taken.size(); i++) ((Model) taken.elementAt(i)).release();
    return taken.size();
  }

  private static int centre(Game game) {
    Image screen = Image.createImage(176, 220);
    game.paint(screen.getGraphics());
    int[] pixel = new int[1];
    // Reads one pixel near the middle of the grid, where the pause box is drawn in black.
    screen.getRGB(pixel, 0, 1, 70, 74, 1, 1);
    return pixel[0] & 0xffffff;
  }

  @Test
  public void thePhonePausesResumesAndEndsTheBattle() throws Exception {
    Game game = Phone.start();
    Unit lord = Game.units[0][Game.slotForType(3)];
    game.keyPressed(game.getKeyCode(Canvas.FIRE));
    game.keyPressed(game.getKeyCode(Canvas.UP));
    game.keyPressed(game.getKeyCode(Canvas.FIRE));
    Main.instance.pauseApp();
    assertTrue(Game.paused);
    int y = (lord.row << 5) + lord.offsetY;
    Thread.sleep(400);
    assertEquals(y, (lord.row << 5) + lord.offsetY);
    assertTrue(lord.isMoving());
    assertEquals(0, centre(game));   // PAUSED, on black

    Main.instance.startApp();
    Thread.sleep(200);
    // Restarting the app does not clear paused; only the next key press does.
    assertTrue(Game.paused);
    game.keyPressed(game.getKeyCode(Canvas.LEFT));
    assertFalse(Game.paused);
    Phone.settle(lord);
    assertEquals(3, lord.row);
    assertFalse(0 == centre(game));

    int free = freeModels();
    Main.instance.destroyApp(true);
    assertFalse(Game.running);
    // Twenty more models are free afterwards: two for each of the ten deployed sprites.
    assertEquals(free + 20, freeModels());
  }
}
