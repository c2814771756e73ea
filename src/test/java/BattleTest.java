import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * One battle runs through the whole test, each step leaving the field for the next. The cursor
 * starts at (2, 4).
 */
public class BattleTest {
  private Game game;

  private void press(int action, int times) {
    for (int i = 0; i < times; i++) game.keyPressed(game.getKeyCode(action));
  }

  private static Unit unit(int team, int type) {
    return Game.units[team][Game.slotForType(type)];
  }

  private static void assertAt(Unit u, int col, int row) {
    assertEquals(col, u.col);
    assertEquals(row, u.row);
  }

  @Test
  public void theFirstTeamPlaysATurnWithTheKeysThenTheOtherPlays() throws Exception {
    game = Phone.start();
    Unit lord = unit(0, 3);
    // The lord stands under the cursor at the start.
    press(Canvas.FIRE, 1);
    assertEquals(Game.slotForType(3), Game.selectedSlot[0]);
    // (0, 2) is four cells away: out of the lord's reach
    press(Canvas.LEFT, 2);
    press(Canvas.UP, 2);
    press(Canvas.FIRE, 1);
    assertFalse(lord.isMoving());
    // (2, 2) is two cells away, so the lord keeps one of its three moves.
    press(Canvas.RIGHT, 2);
    press(Canvas.FIRE, 1);
    assertTrue(lord.isMoving());
    Phone.settle(lord);
    assertAt(lord, 2, 2);
    assertEquals(1, lord.getMovesLeft());
    assertTrue(lord.isEngaged());

    // the footman cannot go round its archer to (2, 4) with three moves; it stays where it is
    Unit footman = unit(0, 0);
    press(Canvas.LEFT, 2);
    press(Canvas.DOWN, 2);
    press(Canvas.FIRE, 1);
    press(Canvas.RIGHT, 2);
    press(Canvas.FIRE, 1);
    assertFalse(footman.isMoving());
    // Pressing the footman itself stands it where it is.
    press(Canvas.LEFT, 2);
    press(Canvas.FIRE, 1);
    assertAt(footman, 0, 4);
    assertTrue(footman.isEngaged());

    // the knight rides to (4, 1) and attacks the knight at (4, 0)
    Unit knight = unit(0, 2);
    Unit enemy = unit(1, 2);
    // (3, 4) holds the knight. (4, 1) is four cells away, within its five moves.
    press(Canvas.RIGHT, 3);
    press(Canvas.FIRE, 1);
    press(Canvas.UP, 3);
    press(Canvas.RIGHT, 1);
    press(Canvas.FIRE, 1);
    Phone.settle(knight);
    assertAt(knight, 4, 1);
    press(Canvas.UP, 1);
    press(Canvas.FIRE, 1);
    assertTrue(enemy.getMorale() < 100);
    assertTrue(knight.isEngaged());

    // the archer and the thief have nothing to attack: they stand
    press(Canvas.LEFT, 3);
    press(Canvas.DOWN, 4);
    // The first press selects the archer and the second stands it.
    press(Canvas.FIRE, 2);
    assertTrue(unit(0, 1).isEngaged());
    press(Canvas.RIGHT, 3);
    press(Canvas.FIRE, 1);
    assertEquals(Game.slotForType(4), Game.selectedSlot[0]);
    press(Canvas.FIRE, 1);

    // every unit of the first team has acted: the second plays
    press(Canvas.UP, 4);
    press(Canvas.FIRE, 1);
    assertEquals(Game.slotForType(2), Game.selectedSlot[1]);
    // Star is checked as a key code, not as a game action. Variant 1 of the knight has three
    // moves.
    game.keyPressed(Canvas.KEY_STAR);
    assertEquals(1, enemy.variant);
    assertEquals(3, enemy.getMovesLeft());
  }
}
