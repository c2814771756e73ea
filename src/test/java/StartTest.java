/*
 * Starts the phone once and checks the state after the splash: both MeshCanvas gates open, the
 * game shown, ten units alive over both teams, and the unit in the type-3 slot at level 1 with a
 * minimum attack of 24.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
  @Test
  public void theSplashRunsIntoTheBattleWithBothGatesPassed() throws Exception {
    Game game = Phone.start();
    assertFalse(MeshCanvas.isBlocked());
    assertFalse(MeshCanvas.isHalted());
    assertSame(game, Display.getDisplay(Main.instance).getCurrent());
    int deployed = 0;
    for (int t = 0; t < 2; t++) {
      for (int s = 0; s < Game.unitsPerTeam; s++) {
        if (Game.isAlive(Game.units[t][s])) deployed++;
      }
    }
    assertEquals(10, deployed);
    Unit lord = Game.units[0][Game.slotForType(3)];
    assertEquals(1, lord.level);
    assertEquals(24, lord.minAttack);
  }
}
