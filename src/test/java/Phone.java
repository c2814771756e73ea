import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts the MIDlet once in this test JVM, with no window, and waits until the splash has run into the battle. */
final class Phone {
  /**
   * One MIDlet runs per test JVM, and every test shares it and its battle.
   */
  private static Game game;

  static synchronized Game start() throws Exception {
    if (game == null) {
      Headless.main(new String[] { "--usesystemclassloader", "Main" });
      // Polls every 50 ms, for up to 20 s.
      for (long end = System.currentTimeMillis() + 20000; !shown(); Thread.sleep(50)) {
        if (System.currentTimeMillis() > end) throw new AssertionError("the battle did not start");
      }
      game = (Game) Display.getDisplay(Main.instance).getCurrent();
      game.repaint();
      game.serviceRepaints();   // its first picture also reads the font
    }
    return game;
  }

  private static boolean shown() {
    return Main.instance != null && Display.getDisplay(Main.instance).getCurrent() instanceof Game;
  }

  /** Waits until the unit stands still. */
  static void settle(Unit u) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 5000; u.isMoving(); Thread.sleep(20)) {
      if (System.currentTimeMillis() > end) throw new AssertionError("the unit did not arrive");
    }
    // The extra 150 ms covers two 60 ms ticks, so the tick after arrival has aimed or ended the
    // turn.
    Thread.sleep(150);
  }
}
