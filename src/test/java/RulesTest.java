/*
 * Checks the battle rules by placing units directly on a cleared field and calling Game and Unit
 * methods. Seeded Random objects let each test compute the rolls it expects. Before each test
 * every unit is made inactive and both selections are cleared, so only the units a test places
 * take part.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class RulesTest {
  private static final int FOOTMAN = 0, ARCHER = 1, KNIGHT = 2, LORD = 3, THIEF = 4, GRIFFIN = 5, WRAITH = 10;

  @Before
  public void clearTheField() throws Exception {
    // Phone.start launches the MIDlet only once per JVM, so every test shares one Game and its
    // static state.
    Phone.start();
    for (int t = 0; t < 2; t++) {
      for (int s = 0; s < Game.unitsPerTeam; s++) Game.units[t][s].active = false;
      Game.selectedSlot[t] = -1;
    }
  }

  /**
   * Spawns the team's unit of that type at the cell, which brings it back into play for this test.
   */
  private static Unit put(int team, int type, int col, int row) {
    Unit u = Game.units[team][Game.slotForType(type)];
    u.spawn(col, row);
    return u;
  }

  /**
   * Copies the current query results out, so later queries cannot change the copy.
   */
  private static Unit[] results() {
    Unit[] found = new Unit[Game.resultCount()];
    for (int i = 0; i < found.length; i++) found[i] = Game.resultAt(i);
    return found;
  }

  @Test
  public void findInRangeKeepsToTheDistanceTheOtherTeamsAndNotSelf() {
    Unit me = put(0, FOOTMAN, 2, 2);
    Unit next = put(1, FOOTMAN, 2, 3);
    Unit twoAway = put(1, ARCHER, 2, 0);
    put(0, ARCHER, 3, 2);
    // The knight at distance 1 is stopped and so left out; the archer at (3, 2) is on the
    // searching team.
    put(1, KNIGHT, 1, 2).stop(false);

    assertTrue(Game.findInRange(2, 2, 1, 1, me, 0));
    assertEquals(1, Game.targetCount);
    assertSame(next, Game.resultAt(0));
    assertTrue(Game.findInRange(2, 2, 2, 3, me, 0));
    assertEquals(1, Game.resultCount());
    assertSame(twoAway, Game.resultAt(0));
    // With next as self, nothing remains at distance 1: the archer is on team 0 and the knight is
    // stopped.
    assertFalse(Game.findInRange(2, 2, 1, 1, next, 0));
  }

  @Test
  public void meleeAlliesNextToTheTargetAddAQuarterOfTheRoll() {
    Unit attacker = put(0, FOOTMAN, 2, 2);
    Unit target = put(1, FOOTMAN, 2, 3);
    Unit supporter = put(0, KNIGHT, 1, 3);
    put(0, ARCHER, 3, 3);

    // The test expects resolveAttack to draw these two rolls, in this order, from a Random with
    // the same seed.
    Random rolls = new Random(7);
    int skill = 20 + Math.abs(rolls.nextInt() % 10);
    int strike = 20 + Math.abs(rolls.nextInt() % 10);
    Game.supportCount = 0;
    Game.supportApplied = false;
    Game.random = new Random(7);
    attacker.prepareAttack(target);
    assertEquals(1, Game.supportCount);
    assertSame(supporter, Game.supporters[0]);
    assertTrue(Game.supportApplied);
    assertEquals(Math.max(5, strike + skill / 4 - 10), attacker.resolveAttack(target));

    // Once the knight is stopped, no support is counted. The archer at (3, 3), also next to the
    // target, was not counted even before.
    supporter.stop(false);
    Game.supportCount = 0;
    Game.supportApplied = false;
    Game.random = new Random(7);
    attacker.prepareAttack(target);
    assertEquals(0, Game.supportCount);
    assertFalse(Game.supportApplied);
    assertEquals(Math.max(5, strike - 10), attacker.resolveAttack(target));
  }

  @Test
  public void theNestedQueryKeepsTheAttacksOwnTargets() {
    Unit attacker = put(0, FOOTMAN, 2, 2);
    Unit first = put(1, FOOTMAN, 2, 3);
    Unit second = put(1, ARCHER, 1, 2);
    put(0, KNIGHT, 1, 3);
    // The attack's own targets are found first and copied; prepareAttack then runs its supporter
    // query, and the live results must still equal the copy.
    assertTrue(attacker.findTargets(null, 0));
    Unit[] targets = results();
    Game.supportCount = 0;
    attacker.prepareAttack(first);
    assertEquals(1, Game.supportCount);
    assertArrayEquals(new Unit[] { first, second }, targets);
    assertArrayEquals(targets, results());
  }

  @Test
  public void aBlowDealsAtLeastFiveAndTheShieldKeepsMorale() {
    Unit thief = put(0, THIEF, 1, 2);
    Unit lord = put(1, LORD, 0, 2);   // on a hill, guarding
    lord.toggleVariant(false);
    Game.random = new Random(1);
    // The blow deals 5, the least any blow deals, and morale falls from 100 to 95. With the shield
    // set, the same blow still returns 5 but morale stays at 95.
    assertEquals(5, thief.resolveAttack(lord));
    assertEquals(95, lord.getMorale());
    lord.shielded = true;
    assertEquals(5, thief.resolveAttack(lord));
    assertEquals(95, lord.getMorale());
  }

  @Test
  public void terrainAndAlliesAddToAttackAndDefence() {
    Unit knight = put(0, KNIGHT, 2, 2);
    Unit onPlain = put(1, FOOTMAN, 2, 1);
    Unit flier = put(1, GRIFFIN, 3, 2);
    // A knight adds 5 against a unit on the ground and -10 against a flier; a lord placed at (1,
    // 1) raises the first to 20.
    assertEquals(5, knight.getAttackBonus(onPlain));
    assertEquals(-10, knight.getAttackBonus(flier));
    put(0, LORD, 1, 1);
    assertEquals(20, knight.getAttackBonus(onPlain));

    // The plain gives 0 and the forest at (4, 1) gives 10; an allied lord at (4, 2) raises this to
    // 25.
    assertEquals(0, onPlain.getTerrainDefense(knight));
    Unit inForest = put(1, ARCHER, 4, 1);
    assertEquals(10, inForest.getTerrainDefense(knight));
    put(1, LORD, 4, 2);
    assertEquals(25, inForest.getTerrainDefense(knight));
  }

  @Test
  public void theWraithDodgesHalfTheBlows() {
    Unit knight = put(0, KNIGHT, 2, 2);
    Unit wraith = put(1, WRAITH, 2, 1);
    int dodged = 0;
    // For each seed the test repeats the second draw, the dodge roll, and expects a result of 0
    // when the roll is 50 or above out of 100. Over twenty seeds both outcomes must occur.
    for (int seed = 0; seed < 20; seed++) {
      Random rolls = new Random(seed);
      rolls.nextInt();
      boolean dodges = Math.abs(rolls.nextInt()) % 100 >= 50;
      // Morale is reset so every seed starts from the same state.
      wraith.setMorale(100);
      Game.random = new Random(seed);
      assertEquals(dodges, knight.resolveAttack(wraith) == 0);
      if (dodges) dodged++;
    }
    assertTrue(dodged > 0 && dodged < 20);
  }

  @Test
  public void eachLevelAddsAFifthOfTheBaseRoundedDown() {
    // The knight's base is 25 to 40 with defence 12, and each of two levels adds a fifth rounded
    // down: 25 + 2 × 5 = 35, 40 + 2 × 8 = 56, 12 + 2 × 2 = 16.
    Unit knight = put(0, KNIGHT, 2, 2);
    knight.setLevel(2);
    assertEquals(35, knight.minAttack);
    assertEquals(56, knight.maxAttack);
    assertEquals(16, knight.defense);
  }

  @Test
  public void aRemovedUnitPassesTheSelectionOnPastStealthyUnits() {
    // Removing the selected lord moves the selection past the thief, which is stealthy, to the
    // griffin; removing an unselected unit leaves the selection alone.
    put(1, FOOTMAN, 0, 0);
    Unit lord = put(1, LORD, 1, 0);
    put(1, THIEF, 2, 0);
    Unit griffin = put(1, GRIFFIN, 3, 0);
    Game.selectedSlot[1] = Game.slotForType(LORD);
    lord.stop(true);
    assertFalse(Game.isAlive(lord));
    assertEquals(Game.slotForType(GRIFFIN), Game.selectedSlot[1]);

    Game.selectedSlot[1] = Game.slotForType(FOOTMAN);
    griffin.stop(true);
    assertEquals(Game.slotForType(FOOTMAN), Game.selectedSlot[1]);
  }

  @Test
  public void theFontMeasuresItsGlyphsAndDrawsUnknownCharactersAsTheLast() {
    // Each letter here measures 7 and a space 5; a character the font lacks is measured as its
    // last glyph, here 7.
    assertEquals(7, PointFont.stringWidth("A"));
    assertEquals(5, PointFont.stringWidth(" "));
    assertEquals(14, PointFont.stringWidth("AB"));
    assertEquals(7, PointFont.stringWidth("\u4e00"));
  }
}
