/*
 * Runs a turn-based battle between two teams on a five-by-five grid, drawn on a Canvas. The
 * constructor builds every unit, deploys the ones listed in DEPLOYMENT with a sprite each, and
 * starts a thread whose loop ticks movement and animation and repaints every 60 ms. keyPressed and
 * paint are synchronized on this object, and tick runs inside a block synchronized on it, so
 * input, game steps and drawing never overlap. Key presses move a cursor and take each selected
 * unit through the phases SELECT, MOVE, MOVING and TARGET. finish ends a unit's action and passes
 * the turn. Query results, support counters and per-team engagement counts are public statics that
 * other classes read and write.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;

/** The battle: two teams taking turns on one phone, on a grid of 32-pixel cells. */
public final class Game extends Canvas implements Runnable {
  /**
   * Set outside this class. While it is true, the loop still repaints but skips tick, and the next
   * key press only clears it.
   */
  public static boolean paused;
  /**
   * The run loop repeats while this is true.
   */
  public static boolean running;

  public static Graphics3D g3d;
  public static int renderMask = 7;   // bit 0 nodes, 1 sprites, 2 immediate meshes
  public static Random random;

  /**
   * Per type and variant: moves, nearest and farthest attack, least and most attack, defence,
   * flies, -, hits fliers, -, -, aura, stealthy, special.
   */
  public static byte[][][] unitStats = {
    { { 3, 1, 1, 20, 30, 10, 0, 0, 0, 0, 0, 0, 0, 0 }, { 2, 1, 1, 15, 25, 20, 0, 0, 0, 0, 0, 0, 0, 0 } },
    { { 3, 2, 3, 15, 25, 5, 0, 0, 1, 0, 0, 0, 0, 0 }, { 2, 2, 4, 15, 25, 5, 0, 0, 1, 0, 0, 0, 0, 0 } },
    { { 5, 1, 1, 25, 40, 12, 0, 0, 0, 0, 0, 0, 0, 0 }, { 3, 1, 1, 20, 30, 20, 0, 0, 0, 0, 0, 0, 0, 0 } },
    { { 3, 1, 1, 20, 30, 15, 0, 0, 0, 0, 0, 1, 0, 0 }, { 2, 1, 1, 15, 25, 25, 0, 0, 0, 0, 0, 1, 0, 0 } },
    { { 4, 1, 1, 10, 20, 5, 0, 0, 0, 0, 0, 0, 1, 1 }, { 4, 1, 1, 12, 22, 5, 0, 0, 0, 0, 0, 0, 1, 1 } },
    { { 5, 1, 1, 20, 30, 10, 1, 0, 1, 0, 0, 0, 0, 0 }, { 3, 1, 1, 20, 30, 15, 0, 0, 1, 0, 0, 0, 0, 0 } },
    null, null, null, null,
    { { 3, 1, 1, 15, 25, 5, 0, 0, 0, 0, 0, 0, 0, 0 }, { 2, 1, 1, 15, 25, 10, 0, 0, 0, 0, 0, 0, 0, 0 } },
  };
  /**
   * Indexed by unit type, like unitStats; types 6 to 9 have neither a name nor stats.
   */
  private static final String[] TYPE_NAMES = {
    "FOOTMAN", "ARCHER", "KNIGHT", "LORD", "THIEF", "GRIFFIN", null, null, null, null, "WRAITH"
  };
  /** What each type adds to its attack on a unit on the ground, and on one that flies. */
  public static int[] attackBonus = { 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * RulesTest expects a knight's bonus of 5 against a footman and -10 against a griffin, which are
   * the entries at index 2 of these two arrays.
   */
  public static int[] altAttackBonus = { -10, 10, -10, -10, -10, 0, 0, 0, 0, 0, -10 };

  /**
   * Maps each team slot to a unit type, so both teams hold the same seven types in the same order;
   * slotForType maps a type back to its slot.
   */
  private static final byte[] SLOT_TYPES = { 0, 1, 2, 3, 4, 5, 10 };
  public static int unitsPerTeam = SLOT_TYPES.length;
  /**
   * Indexed [team][slot]. Every slot gets a Unit, though only the slots listed in DEPLOYMENT are
   * spawned on the field.
   */
  public static Unit[][] units;
  /**
   * The slot each team has chosen, or -1 for none; selected() reads the entry of the team whose
   * turn it is.
   */
  public static int[] selectedSlot = { -1, -1 };
  /**
   * Indexed per team and slot like units. An entry is null for a slot without a sprite, and
   * shown() uses that to skip the unit.
   */
  private static MeshCanvas[][] sprites;
  private static final int UNIT_SPRITE = 1;   // the resource that defines a unit's sprite

  /** Team, slot, column, row and level of each unit on the field when the battle starts. */
  private static final byte[][] DEPLOYMENT = {
    { 0, 0, 0, 4, 0 }, { 0, 1, 1, 4, 0 }, { 0, 3, 2, 4, 1 }, { 0, 2, 3, 4, 0 }, { 0, 4, 4, 4, 0 },
    { 1, 0, 0, 0, 0 }, { 1, 1, 1, 0, 0 }, { 1, 5, 2, 0, 0 }, { 1, 6, 3, 0, 1 }, { 1, 2, 4, 0, 0 },
  };

  private static final int COLS = 5;
  private static final int ROWS = 5;
  /** 0 plain, 1 forest, 2 hill; row by row. */
  private static final byte[][] TERRAIN = {
    { 0, 0, 2, 0, 0 },
    { 0, 1, 0, 0, 1 },
    { 2, 0, 0, 1, 0 },
    { 0, 1, 0, 0, 2 },
    { 0, 0, 0, 1, 0 },
  };
  /**
   * Indexed by the terrain codes above; RulesTest expects an archer in the forest at (4, 1) to get
   * 10.
   */
  private static final int[] TERRAIN_DEFENSE = { 0, 10, 15 };
  /**
   * paint lightens a reachable cell by adding 0x282828, and no channel here overflows: the
   * largest, 0x8c, becomes 0xb4.
   */
  private static final int[] TERRAIN_COLOURS = { 0x3c8c3c, 0x1e5a1e, 0x8c7846 };

  /**
   * The number of valid entries in results; findInRange resets it to zero before filling.
   */
  public static int targetCount;
  /**
   * Sixteen entries are enough for the fourteen units of both teams. findInRange overwrites this
   * array in place, and aim leaves it holding the selected unit's targets for isTarget to read on
   * later presses and paints.
   */
  private static Unit[] results = new Unit[16];
  /**
   * The stack used by beginQuery and endQuery; it holds at most four nested queries.
   */
  private static Unit[][] savedResults = new Unit[4][];
  private static int[] savedCounts = new int[4];
  private static int queryDepth;

  /**
   * Sized for one team. strike zeroes supportCount and supportApplied before each attack, and
   * RulesTest sees prepareAttack fill them with the supporting allies.
   */
  public static Unit[] supporters;
  public static int supportCount;
  public static boolean supportApplied;

  /**
   * The constructor sets this only after the deployment loop has spawned and levelled every unit.
   */
  public static boolean trackEngagement;
  /**
   * Per team, how many units have acted, raised and lowered by updateEngagement; finish passes the
   * turn once this reaches the team's living count.
   */
  private static int[] acted = new int[2];

  /**
   * The phases of one unit's action: SELECT until a unit is chosen, MOVE while its reach is shown,
   * MOVING while it walks, TARGET while it may strike.
   */
  private static final int SELECT = 0;
  private static final int MOVE = 1;
  private static final int MOVING = 2;
  private static final int TARGET = 3;
  private static int phase = SELECT;
  /**
   * The team to play, 0 or 1; it is also the index into selectedSlot and acted.
   */
  private static int turn;
  /**
   * This is -1 while the battle goes on. Once it is set, keyPressed ignores every key except one
   * that unpauses.
   */
  private static int winner = -1;
  /**
   * The cursor starts in the middle of the first team's home row.
   */
  private static int cursorCol = 2;
  private static int cursorRow = 4;
  /**
   * Indexed [column][row], the other way round from TERRAIN; findReach fills it.
   */
  private static byte[][] reach = new byte[COLS][ROWS];
  /**
   * The order is right, left, down, up; pathTo takes the first match in this order when two
   * neighbours tie.
   */
  private static final int[] STEP_COL = { 1, -1, 0, 0 };   // the four neighbours of a cell
  private static final int[] STEP_ROW = { 0, 0, 1, -1 };
  /**
   * This stays -1 until the first strike, so paint shows no damage line before then.
   */
  private static int lastDamage = -1;
  private static int lastSupport;

  public Game(Main main) {
    Model.initPool(600);
    g3d = Graphics3D.getInstance();
    random = new Random();
    supporters = new Unit[unitsPerTeam];
    units = new Unit[2][unitsPerTeam];
    sprites = new MeshCanvas[2][unitsPerTeam];
    for (int t = 0; t < 2; t++) {
      for (int s = 0; s < unitsPerTeam; s++) {
        units[t][s] = Unit.create(SLOT_TYPES[s]);
        units[t][s].team = (byte) t;
        units[t][s].slot = (byte) s;
      }
    }
    for (int i = 0; i < DEPLOYMENT.length; i++) {
      byte[] d = DEPLOYMENT[i];
      Unit u = units[d[0]][d[1]];
      u.spawn(d[2], d[3]);
      u.setLevel(d[4]);
      // The sprite id puts the team above the low four bits and the type in them: a second-team
      // knight is (1 << 4) + 2 = 18.
      sprites[d[0]][d[1]] = new MeshCanvas((d[0] << 4) + u.type, UNIT_SPRITE, 0);
    }
    trackEngagement = true;
    // Set before the thread starts, so the run loop's first check passes.
    running = true;
    setFullScreenMode(true);
    Display.getDisplay(main).setCurrent(this);
    new Thread(this).start();
  }

  /**
   * Releases the mesh group and texture set of each sprite from firstSlot to the last slot of both
   * teams, then clears the entry so shown() skips that unit. It returns at once if the constructor
   * has not yet made the array.
   */
  public static void cleanup(int firstSlot) {
    if (sprites == null) {
      return;
    }
    for (int t = 0; t < 2; t++) {
      for (int s = firstSlot; s < unitsPerTeam; s++) {
        if (sprites[t][s] != null) {
          sprites[t][s].meshGroup.release();
          sprites[t][s].textureSet.release();
          sprites[t][s] = null;
        }
      }
    }
  }

  /** The bytes of a resource, or null where there is none; nothing loads before the splash has run. */
  public static byte[] loadResource(int id) {
    // A missing resource gives null, which is passed straight back to the caller.
    InputStream in = MeshCanvas.openResource(null, "/" + id);
    if (in == null) {
      return null;
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      // read returns -1 at the end of the stream, which stops the loop; chunks of up to 1024 bytes
      // are appended in order.
      for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
        out.write(buffer, 0, n);
      }
      in.close();
      return out.toByteArray();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns the first slot holding the type, or -1 for a type with no slot, such as 6.
   */
  public static int slotForType(int type) {
    for (int s = 0; s < SLOT_TYPES.length; s++) {
      if (SLOT_TYPES[s] == type) return s;
    }
    return -1;
  }

  public static boolean isAlive(Unit u) {
    return u != null && u.active;
  }

  /**
   * The length of the array pathTo returns. A walk needs at most eight steps to fit, and no stats
   * entry gives more than 5 moves.
   */
  public static int pathLength() {
    return 8;
  }

  /**
   * Multiplies two 16.16 fixed-point numbers, widening to long so the product cannot overflow
   * before the shift: 0x18000 (1.5) times 0x20000 (2.0) gives 0x30000 (3.0).
   */
  public static int fixedMul(int a, int b) {
    return (int) (((long) a * b) >> 16);
  }

  /**
   * TERRAIN is stored row by row, so the indices swap here.
   */
  public static int terrainAt(int col, int row) {
    return TERRAIN[row][col];
  }

  public static int terrainDefense(int terrain) {
    return TERRAIN_DEFENSE[terrain];
  }

  /**
   * Adds one to the unit's team count when it becomes engaged and takes one away when it is freed.
   */
  public static void updateEngagement(Unit unit, boolean engaged) {
    acted[unit.team] += engaged ? 1 : -1;
  }

  /** The living units not of team, other than self, from near to far cells away from (col, row). */
  public static boolean findInRange(int col, int row, int near, int far, Unit self, int team) {
    targetCount = 0;
    for (int t = 0; t < 2; t++) {
      for (int s = 0; s < unitsPerTeam; s++) {
        Unit u = units[t][s];
        int distance = Math.abs(u.col - col) + Math.abs(u.row - row);
        if (t != team && u != self && isAlive(u) && distance >= near && distance <= far) {
          results[targetCount++] = u;
        }
      }
    }
    return targetCount > 0;
  }

  public static int resultCount() {
    return targetCount;
  }

  public static Unit resultAt(int i) {
    return results[i];
  }

  /** Keeps the current results aside until endQuery, for a query made in the middle of another. */
  public static void beginQuery() {
    // Pushes the current array and count, then gives later queries a fresh array so the saved one
    // stays as it was. Each call must be paired with an endQuery.
    savedResults[queryDepth] = results;
    savedCounts[queryDepth++] = targetCount;
    results = new Unit[results.length];
  }

  public static void endQuery() {
    // Pops in reverse order, restoring the array and count saved by the matching beginQuery.
    results = savedResults[--queryDepth];
    targetCount = savedCounts[queryDepth];
  }

  public void run() {
    // Each pass sleeps 60 ms, the same 60 that tick passes to move and advanceFrame as the time
    // step. repaint and serviceRepaints run outside the lock because paint takes the same lock
    // itself. An interrupt is ignored; only running = false ends the loop.
    while (running) {
      synchronized (this) {
        if (!paused) {
          tick();
        }
      }
      repaint();
      serviceRepaints();
      try {
        Thread.sleep(60);
      } catch (InterruptedException e) {
      }
    }
  }

  /**
   * A unit is updated and drawn only if it is alive and has a sprite.
   */
  private static boolean shown(int t, int s) {
    return isAlive(units[t][s]) && sprites[t][s] != null;
  }

  private static void tick() {
    for (int t = 0; t < 2; t++) {
      for (int s = 0; s < unitsPerTeam; s++) {
        if (shown(t, s)) {
          Unit u = units[t][s];
          u.move(60);
          // The sequence is set only when the unit's facing differs from the sequence already
          // playing.
          if (sprites[t][s].getSequenceIndex() != u.facing) {
            sprites[t][s].setSequence(u.facing);
          }
          sprites[t][s].advanceFrame(60);
        }
      }
    }
    // During MOVING, the walk ends on the first tick at which the selected unit has stopped, and
    // aim then decides whether it may strike.
    if (phase == MOVING && !selected().isMoving()) {
      aim(selected());
    }
  }

  private static Unit selected() {
    return selectedSlot[turn] == -1 ? null : units[turn][selectedSlot[turn]];
  }

  /**
   * Returns the first living unit on the cell, checking the first team first; an empty cell gives
   * null.
   */
  private static Unit unitAt(int col, int row) {
    for (int t = 0; t < 2; t++) {
      for (int s = 0; s < unitsPerTeam; s++) {
        Unit u = units[t][s];
        if (isAlive(u) && u.col == col && u.row == row) return u;
      }
    }
    return null;
  }

  protected synchronized void keyPressed(int keyCode) {
    // A key pressed while paused only resumes the game and is otherwise dropped, as LifecycleTest
    // checks with LEFT.
    if (paused) {
      paused = false;
      return;
    }
    if (winner != -1) {
      return;
    }
    // During MOVE, the star key switches the selected unit's variant and recomputes its reach,
    // because the variant changes its moves: in BattleTest the second-team knight has 3 moves
    // after switching to variant 1.
    if (keyCode == KEY_STAR) {
      if (phase == MOVE) {
        selected().toggleVariant(true);
        findReach(selected());
      }
      return;
    }
    int action = getGameAction(keyCode);
    // The cursor keys move one cell and stop at the edges of the grid. FIRE passes the unit under
    // the cursor, or null for an empty cell.
    if (action == UP && cursorRow > 0) cursorRow--;
    else if (action == DOWN && cursorRow < ROWS - 1) cursorRow++;
    else if (action == LEFT && cursorCol > 0) cursorCol--;
    else if (action == RIGHT && cursorCol < COLS - 1) cursorCol++;
    else if (action == FIRE) fire(unitAt(cursorCol, cursorRow));
  }

  /**
   * The branches are tried in order, so pressing the selected unit during MOVE stands it in place
   * instead of selecting it again. In TARGET, pressing a valid target strikes it and pressing the
   * unit itself ends its action without an attack; any other press does nothing. In SELECT or
   * MOVE, pressing an unengaged unit of the current team selects it. During MOVE, pressing an
   * empty cell with reach >= 0 starts the walk.
   */
  private static void fire(Unit unit) {
    Unit sel = selected();
    if (phase == TARGET) {
      if (unit != null && isTarget(sel, unit)) {
        strike(sel, unit);
      } else if (unit == sel) {
        finish(sel);
      }
    } else if (phase == MOVE && unit == sel) {
      aim(sel);
    } else if ((phase == SELECT || phase == MOVE) && unit != null && unit.team == turn && !unit.isEngaged()) {
      selectedSlot[turn] = unit.slot;
      findReach(unit);
      phase = MOVE;
    } else if (phase == MOVE && unit == null && reach[cursorCol][cursorRow] >= 0) {
      sel.setPath(cursorCol, cursorRow, reach, pathTo(cursorCol, cursorRow));
      phase = MOVING;
    }
  }

  /** The moves left on each cell that the unit can reach, -1 where it cannot. */
  private static void findReach(Unit u) {
    // Fills reach layer by layer, from the unit's own moves down to 1. Each cell holding exactly
    // `left` gives left - 1 to its free neighbours inside the grid. A living unit of either team
    // blocks its cell. For the lord with 3 moves at (2, 4), (2, 3) gets 2 and (2, 2) gets 1, while
    // (0, 2), four steps away, stays -1.
    for (int c = 0; c < COLS; c++) {
      for (int r = 0; r < ROWS; r++) reach[c][r] = -1;
    }
    reach[u.col][u.row] = u.getMovesLeft();
    for (int left = u.getMovesLeft(); left > 0; left--) {
      for (int c = 0; c < COLS; c++) {
        for (int r = 0; r < ROWS; r++) {
          for (int n = 0; n < 4 && reach[c][r] == left; n++) {
            int nc = c + STEP_COL[n];
            int nr = r + STEP_ROW[n];
            // A neighbour is changed only when this leaves it more moves, so a cell reached by a
            // shorter path keeps its higher value.
            if (nc >= 0 && nc < COLS && nr >= 0 && nr < ROWS && reach[nc][nr] < left - 1 && unitAt(nc, nr) == null) {
              reach[nc][nr] = (byte) (left - 1);
            }
          }
        }
      }
    }
  }

  /** The steps to (col, row), walked back through the cells with one more move left; -1 ends it. */
  private static byte[][] pathTo(int col, int row) {
    // The number of steps is the moves left minus the moves left at the target. Working back from
    // the target, each step writes the current cell at index i and moves to a neighbour holding
    // one more move. So path[0] is the first cell after the start, and the start itself is never
    // written. For the lord at (2, 4) going to (2, 2): steps = 3 - 1 = 2, path[1] = (2, 2),
    // path[0] = (2, 3), and the other six entries stay -1.
    byte[][] path = new byte[pathLength()][2];
    for (int i = 0; i < path.length; i++) path[i][0] = path[i][1] = -1;
    int steps = selected().getMovesLeft() - reach[col][row];
    for (int i = steps - 1; i >= 0; i--) {
      path[i][0] = (byte) col;
      path[i][1] = (byte) row;
      for (int n = 0; n < 4; n++) {
        int nc = col + STEP_COL[n];
        int nr = row + STEP_ROW[n];
        if (nc >= 0 && nc < COLS && nr >= 0 && nr < ROWS && reach[nc][nr] == reach[col][row] + 1) {
          col = nc;
          row = nr;
          break;
        }
      }
    }
    return path;
  }

  /** Once the unit stands: its targets, or its turn ends where it has none (or has moved and shoots). */
  private static void aim(Unit sel) {
    // The phase is set to TARGET first so that finish, if it runs, sets it back to SELECT. The
    // unit waits for a press only if some found unit passes isTarget; the results stay in the
    // shared array for later presses and paints.
    phase = TARGET;
    if (!sel.arrived && sel.findTargets(null, 0)) {
      for (int i = 0; i < resultCount(); i++) {
        if (isTarget(sel, resultAt(i))) return;
      }
    }
    finish(sel);
  }

  private static boolean isTarget(Unit sel, Unit u) {
    for (int i = 0; i < resultCount(); i++) {
      // A unit in the results is a target unless it flies (entry 6 of its stats) and the attacker
      // has no air attack.
      if (resultAt(i) == u) return sel.hasAirAttack() || unitStats[u.type][u.variant][6] == 0;
    }
    return false;
  }

  private static void strike(Unit sel, Unit target) {
    // The support counters are zeroed before prepareAttack fills them; lastSupport keeps the count
    // only when the attack applied it.
    supportCount = 0;
    supportApplied = false;
    sel.prepareAttack(target);
    lastDamage = sel.resolveAttack(target);
    lastSupport = supportApplied ? supportCount : 0;
    // A target whose morale reaches 0 is taken off the field with stop(true).
    if (target.getMorale() == 0) {
      target.stop(true);
    }
    finish(sel);
  }

  private static int living(int team) {
    int n = 0;
    for (int s = 0; s < unitsPerTeam; s++) {
      if (isAlive(units[team][s])) n++;
    }
    return n;
  }

  /** The unit has acted; the other team plays once every living unit of this one has. */
  private static void finish(Unit sel) {
    // The unit is marked engaged and deselected. If the other team has no living unit left, this
    // team wins and the turn does not change. Otherwise, once acted for this team reaches its
    // living count, the turn passes and every unit of the next team is freed to act.
    sel.engage();
    selectedSlot[turn] = -1;
    phase = SELECT;
    if (living(1 - turn) == 0) {
      winner = turn;
    } else if (acted[turn] >= living(turn)) {
      turn = 1 - turn;
      for (int s = 0; s < unitsPerTeam; s++) units[turn][s].disengage();
    }
  }

  protected synchronized void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    for (int c = 0; c < COLS; c++) {
      for (int r = 0; r < ROWS; r++) {
        // Cells are 32 pixels, so c << 5 is a cell's left edge; during MOVE, reachable cells are
        // drawn lighter.
        g.setColor(TERRAIN_COLOURS[terrainAt(c, r)] + (phase == MOVE && reach[c][r] >= 0 ? 0x282828 : 0));
        g.fillRect(c << 5, r << 5, 32, 32);
        g.setColor(0);
        g.drawRect(c << 5, r << 5, 32, 32);
      }
    }
    // Sprite transforms are updated while Graphics3D is bound to g. The finally block releases the
    // target even if an update throws, before the 2D frames are drawn below.
    g3d.bindTarget(g);
    try {
      for (int t = 0; t < 2; t++) {
        for (int s = 0; s < unitsPerTeam; s++) {
          if (shown(t, s)) {
            sprites[t][s].setPosition((units[t][s].col << 5) + units[t][s].offsetX, (units[t][s].row << 5) + units[t][s].offsetY, 0);
            sprites[t][s].refreshTransform();
          }
        }
      }
    } finally {
      g3d.releaseTarget();
    }
    for (int t = 0; t < 2; t++) {
      for (int s = 0; s < unitsPerTeam; s++) {
        if (shown(t, s)) {
          Unit u = units[t][s];
          // The pixel position is the cell's corner plus the unit's offset, which carries the unit
          // between cells while it walks.
          int x = (u.col << 5) + u.offsetX;
          int y = (u.row << 5) + u.offsetY;
          MeshCanvas sprite = sprites[t][s];
          sprite.drawFrame(g, sprite.frameSequences[sprite.getSequenceIndex()][sprite.getFrameIndex()], x, y, Graphics.LEFT | Graphics.TOP);
          // The current team's units that have acted get a grey mark, valid targets during TARGET
          // get red, and the selected unit gets yellow. The white cursor is drawn last, over all
          // of them.
          if (t == turn && u.isEngaged()) mark(g, 0x606060, x, y, 1);
          if (phase == TARGET && isTarget(selected(), u)) mark(g, 0xff2020, x, y, 2);
          if (u == selected()) mark(g, 0xffff00, x, y, 2);
        }
      }
    }
    mark(g, 0xffffff, cursorCol << 5, cursorRow << 5, 1);

    // The status text starts just below the grid at y = 160, and team numbers are shown counting
    // from 1.
    int y = ROWS << 5;
    g.setColor(0xffffff);
    PointFont.drawString(g, "TEAM " + ((winner == -1 ? turn : winner) + 1) + (winner == -1 ? " TO PLAY" : " WINS"), 2, y + 2, 0);
    Unit sel = selected();
    if (sel != null) {
      PointFont.drawString(g, TYPE_NAMES[sel.type] + " LV " + sel.level, 2, y + 16, 0);
      PointFont.drawString(g, "MOVES " + sel.getMovesLeft() + " MORALE " + sel.getMorale(), 2, y + 30, 0);
    }
    if (lastDamage >= 0) {
      PointFont.drawString(g, "DAMAGE " + lastDamage + " SUPPORT " + lastSupport, 2, y + 44, 0);
    }
    if (paused) {
      int w = PointFont.stringWidth("PAUSED");
      g.setColor(0);
      // The pause box is centred across the screen, at half the grid's height (y = 80).
      g.fillRect((getWidth() - w) / 2 - 4, (ROWS << 4) - 8, w + 8, 20);
      g.setColor(0xffffff);
      PointFont.drawString(g, "PAUSED", (getWidth() - w) / 2, (ROWS << 4) - 4, 0);
    }
  }

  private static void mark(Graphics g, int colour, int x, int y, int thickness) {
    g.setColor(colour);
    // Draws `thickness` nested outlines, each one pixel further in. drawRect covers width + 1
    // pixels, so 31 - 2i puts the first outline exactly on the 32-pixel cell.
    for (int i = 0; i < thickness; i++) g.drawRect(x + i, y + i, 31 - 2 * i, 31 - 2 * i);
  }
}
