/**
 * Keeps one battle unit's state on a tile grid. Stats come from Game.unitStats by type and variant
 * (column 0 moves, 1 and 2 range, 3 to 5 attack and defense) and grow with level. create builds an
 * inactive unit, spawn places it with full morale, setPath loads a route that repeated move calls
 * walk in pixels, and prepareAttack stores a support bonus that resolveAttack then adds. Morale
 * works as health: attacks lower the target's morale, and setMorale derives a cooldown from it.
 */
final class Unit {
  public byte moveState;      // 1 while following a path

  public byte type;

  public byte team;
  public byte slot;

  public byte variant;

  public boolean active;        // whether or not it is active
  public boolean attacked;


  public boolean shielded;      // when set, attacks do not lower its morale

  public byte level;
  public short minAttack;   // how much damage can the attack do at a minimum?
  public short maxAttack;   // ... and at a maximum?
  public short defense;   // ... and if it is defending?

  public int stepTimer = -1;

  public int turnCounter;

  private boolean engaged;
  public boolean needsRefresh;

  public boolean variantChanged;  // set when the variant is toggled

  /**
   * -1 means idle; otherwise move lowers it by 60 per call, stopping at 0, and cooldownTime keeps
   * the starting value.
   */
  private int cooldown;
  private int cooldownTime;

  public boolean arrived;


  public byte col;
  public byte row;
  public byte offsetX;      // sub-tile offsets while moving
  public byte offsetY;
  public byte lastCol;
  public byte lastRow;
  public byte lastFacing;

  public byte facing;
  private byte pathCost;      // the moves that the path spends
  private byte[][] path;    // x and y coordinates for each path step
  private byte pathStep;    // the current step
  private byte movesUsed;
  private byte morale;
  private int supportBonus;   // computed by prepareAttack

  public final boolean isEngaged() {
    return this.engaged;
  }

  public final void engage() {
    if (!engaged) {
      Game.updateEngagement(this, true);
    }

    this.engaged = true;
  }

  /**
   * Reports to Game only while it tracks engagement, then clears per-turn state and records the
   * current tile as the last one.
   */
  public final void disengage() {
    if (Game.trackEngagement && this.engaged) {
      Game.updateEngagement(this, false);

    }

    this.movesUsed = 0;
    this.engaged = false;
    this.needsRefresh = false;
    this.arrived = false;
    this.lastCol = this.col;
    this.lastRow = this.row;
  }

  public final boolean hasMoved() {
    if (movesUsed > 0) {
      return true;
    }
    return false;
  }

  public final byte getMovesLeft() {
    return (byte) (getMoves() - movesUsed);
  }

  public final byte getMoves() {
    return Game.unitStats[type][variant][0];
  }

  public final byte getMinRange() {
    return Game.unitStats[type][variant][1];
  }

  public final byte getMaxRange() {
    return Game.unitStats[type][variant][2];
  }

  public final boolean isRanged() {
    if (Game.unitStats[type][0][2] > 1) return true;
    return false;
  }

  public final boolean hasAirAttack() {
    if (Game.unitStats[type][0][8] == 1 || Game.unitStats[type][1][8] == 1) return true;
    return false;
  }

  public final boolean canSpecial() {

    if (MeshCanvas.isHalted()) {
      return false;
    }

    if (Game.unitStats[type][variant][13] == 1) return true;

    return false;
  }

  public final boolean isStealthy() {
    if (Game.unitStats[type][0][12] == 1) return true;
    return false;
  }

  public final byte getMorale() {
    return this.morale;
  }

  public final void setMorale(int morale) {
    morale = Math.max(0, morale);

    this.morale = (byte) morale;

    // Lower morale gives a shorter cooldown: morale 30 lands in the 2500 band, which move counts
    // down to 0 in 42 calls.
    if (this.morale < 10) {
      cooldown = cooldownTime = 750;
    } else if (this.morale < 25) {
      cooldown = cooldownTime = 1500;
    } else if (this.morale < 50) {
      cooldown = cooldownTime = 2500;
    } else if (this.morale < 75) {
      cooldown = cooldownTime = 5000;
    } else {
      cooldown = cooldownTime = -1;
    }
  }

  public static Unit create(int type) {
    Unit u = new Unit();
    u.type = (byte) type;
    u.variant = 0;
    u.movesUsed = 0;
    u.pathStep = 0;

    if (u.path == null || u.path.length == 0) {
      u.path = new byte[Game.pathLength()][2];
    }

    for (int i = 0; i < u.path.length; i++) {

      u.path[i][0] = u.path[i][1] = -1;

    }

    u.active = false;
    u.path = null;
    u.cooldown = -1;
    u.arrived = false;
    u.attacked = false;
    u.shielded = false;
    u.setLevel(0);
    return u;
  }

  public final void setLevel(int level) {
    if (MeshCanvas.isBlocked()) {
      return;
    }

    this.level = (byte) level;

    // Re-reads the current variant's stats, which is why toggleVariant calls this. Example: base
    // 12 at level 3 gives 12 + 3*2 = 18, while a base below 5 never grows.
    byte minAttack = Game.unitStats[type][variant][3];
    byte maxAttack = Game.unitStats[type][variant][4];
    byte defense = Game.unitStats[type][variant][5];

    // Note the integer division!
    this.minAttack = (short) (minAttack + level * (minAttack / 5));
    this.maxAttack = (short) (maxAttack + level * (maxAttack / 5));
    this.defense = (short) (defense + level * (defense / 5));
  }

  public final void spawn(int col, int row) {
    if (MeshCanvas.isBlocked()) {
      return;
    }
    active = true;
    morale = 100;

    cooldown = -1;

    this.col = (byte) col;
    this.row = (byte) row;
    offsetX = 0;
    offsetY = 0;
    this.variant = 0;
    facing = 1;
    attacked = false;
    shielded = false;
    lastCol = this.col;
    lastRow = this.row;
    lastFacing = facing;
    stepTimer = -1;
    setLevel(0);

    this.disengage();
  }

  public final void stop(boolean resetStepTimer) {
    active = false;
    if (resetStepTimer) {
      turnCounter = 0;
      stepTimer = 0;
    }

    int idx = Game.slotForType(type);
    // If this unit's type slot is its team's selection, steps the selection forward with
    // wraparound to the first living non-stealthy unit, testing the current slot first; after a
    // full cycle back to idx the selection stays there.
    if ((Game.selectedSlot[team] != -1) && (Game.selectedSlot[team] == idx)) {
      while (true) {
        if (Game.isAlive(Game.units[team][Game.selectedSlot[team]]) &&
            !Game.units[team][Game.selectedSlot[team]].isStealthy()) {
          return;
        }

        Game.selectedSlot[team]++;
        if (Game.selectedSlot[team] >= Game.unitsPerTeam) {
          Game.selectedSlot[team] = 0;
        }

        if (Game.selectedSlot[team] == idx) {
          break;
        }
      }
    }
  }

  public final boolean isMoving() {
    if (moveState == 1) return true;
    return false;
  }

  public final void toggleVariant(boolean special) {
    // Flips between variants 0 and 1; stats are recomputed at the end for the new variant whether
    // or not special is set.
    variant = (byte) (variant == 0 ? 1 : 0);

    if (special) {
      needsRefresh = true;
      variantChanged = true;

      if (canSpecial()) {
        facing = 1;
      }

      if (variant == 1) {
        Effects.play(5, 8);
      } else {
        Effects.play(5, 7);
      }
    }

    setLevel(level);
  }

  public final void addMorale(int i) {
    this.morale += i;
    if (this.morale > 100) {
      this.morale = 100;
    }

    cooldown = -1;
  }

  public final void move(int speed) {
    if (MeshCanvas.isHalted()) {
      return;
    }

    if (!active) {
      return;
    }

    // Position in pixels is tile times 32 plus an offset kept in [-16, 16), so col and row always
    // name the nearest tile. Horizontal moves finish before vertical ones.
    if (moveState == 1) {
      int vx = (col << 5) + offsetX;
      int vy = (row << 5) + offsetY;
      int vxx = path[pathStep][0] << 5;
      int vyy = path[pathStep][1] << 5;


      if (vxx != vx) {
        // Steps up to 15 pixels, clamped to land on the waypoint. Example: from x 32 to 64, steps
        // of 15 and 15 carry the offset to 30, which wraps to -2 at col 2 (x 62), then the clamp
        // makes the last step 2.
        int diff = (vxx < vx ? -15 : +15);
        int diff2 = vxx - vx - diff;
        if ((vxx - vx > 0 && diff2 < 0) || (vxx - vx < 0 && diff2 > 0)) {
          diff += diff2;
        }
        offsetX += diff;
        if (offsetX >= 16) {
          offsetX -= 16 * 2;
          col++;
        } else if (offsetX < -16) {
          offsetX += 16 * 2;
          col--;
        }
        if (diff > 0) {
          facing = 3; // face right
        } else {
          facing = 2; // face left
        }

      } else if (vyy != vy) {
        int diff = (vyy < vy ? -16 + 1 : +16 - 1);
        int diff2 = vyy - vy - diff;
        if ((vyy - vy > 0 && diff2 < 0) || (vyy - vy < 0 && diff2 > 0)) {
          diff += diff2;
        }
        offsetY += diff;
        if (offsetY >= 16) {
          offsetY -= 16 * 2;
          row++;
        } else if (offsetY < -16) {
          offsetY += 16 * 2;
          row--;
        }
        if (diff > 0) {
          facing = 1; // walk down
        } else {
          facing = 0; // walk up
        }
      }

      vx = (col << 5) + offsetX;
      vy = (row << 5) + offsetY;


      // At a waypoint, a -1 in the next entry ends the path: moves are charged and ranged units
      // are flagged as arrived.
      if ((vx == vxx && vy == vyy)) {
        if (path[pathStep + 1][0] != -1 && path[pathStep + 1][1] != -1) {
          pathStep++;
        } else {
          moveState = 0;
          movesUsed += pathCost;

          if (isRanged()) {
            arrived = true;
          }
        }
      }
    }

    if (cooldown != -1) {
      cooldown -= 60;
      if (cooldown < 0) cooldown = 0;
    }
  }

  public final void setPath(int toCol, int toRow, byte[][] movesLeft, byte[][] path) {
    moveState = 1;

    // pathCost is moves left now minus moves left at the target in the caller's grid; 5 now and 2
    // there costs 3, charged on arrival in move.
    pathCost = (byte) (getMovesLeft() - movesLeft[toCol][toRow]);

    int len = Game.pathLength();

    if (this.path == null || this.path.length == 0 ||
        (this.path.length != len)) {
      this.path = new byte[len][2];
    }
    // Copies the caller's route into this unit's own buffer, so the caller's path must be no
    // longer than Game.pathLength().
    for (int i = 0; i < path.length; i++) {
      this.path[i][0] = path[i][0];
      this.path[i][1] = path[i][1];

    }
    pathStep = 0;
  }

  public final boolean findTargets(Unit u, int unithighlight) {
    if (minAttack == 0) {
      Game.targetCount = 0;
      return false;
    } else {
      return Game.findInRange(col, row, getMinRange(), getMaxRange(), this, team);
    }
  }

  public final void prepareAttack(Unit u) {
    int variance = maxAttack - minAttack;
    // Rolls skill in [minAttack, maxAttack), since the absolute remainder is below variance; equal
    // min and max would divide by zero.
    int skill = minAttack + Math.abs(Game.random.nextInt() % variance);

    skill += getAttackBonus(u);

    int totalSupport = 0;
    int supportBonus = 0;

    int dist = Math.abs(u.col - col) + Math.abs(u.row - row);
    // Support applies only in melee, at distance 1. Each unit the query finds around the target
    // with a positive attack and minimum range 1 adds 16384 and is recorded in Game.supporters;
    // the result is stored for resolveAttack, or 0 when not adjacent.
    if (dist == 1) {
      Game.beginQuery();

      Game.findInRange(u.col, u.row, 1, 1, this, u.team);

      for (int i = 0; i < Game.resultCount(); i++) {
        Unit u2 = Game.resultAt(i);
        byte minAttack = Game.unitStats[u2.type][u2.variant][3];
        byte range = Game.unitStats[u2.type][u2.variant][1];

        if (minAttack <= 0) continue;

        if (range == 1) {
          // 16384 per supporting unit
          totalSupport += 16384;

          Game.supporters[Game.supportCount++] = u2;

        }
      }


      if (totalSupport > 0) {
        supportBonus = Game.fixedMul(skill << 16, totalSupport) >> 16;

        Game.supportApplied = true;
      }

      Game.endQuery();
    }
    this.supportBonus = supportBonus;
  }

  public final int resolveAttack(Unit u) {
    int variance = maxAttack - minAttack;
    int skill = minAttack + Math.abs(Game.random.nextInt() % variance);
    skill += getAttackBonus(u);

    int terDefense = u.getTerrainDefense(this);

    int defense = u.defense + terDefense;
    // Rolls its own skill, independent of prepareAttack's roll, and scales damage by the
    // attacker's morale with a floor of 5. Example: skill 30, no support, defense 20 and morale 50
    // give 10*50/100 = 5.
    int dealt = ((skill + supportBonus) - defense) * morale / 100;
    if (dealt < 5) {
      dealt = 5;
    }

    // Type 10 targets avoid all damage half the time, after the floor.
    if (u.type == 10) {
      if (Math.abs(Game.random.nextInt()) % 100 >= 50) {
        dealt = 0;
      }
    }

    // Shielded targets keep their morale, though the damage is still returned.
    if (!u.shielded) {
      u.setMorale(u.morale - dealt);
    }

    return dealt;
  }

  /**
   * True when another living teammate whose stat column 11 is nonzero stands within one tile,
   * diagonals included.
   */
  public final boolean hasAuraNearby() {

    for (int i = 0; i < Game.unitsPerTeam; i++) {
      Unit other = Game.units[team][i];

      if (Game.isAlive(other) && other != this &&
          Game.unitStats[other.type][other.variant][11] != 0) {
        int colDist = Math.abs(other.col - col),
            rowDist = Math.abs(other.row - row);

        if (colDist <= 1 && rowDist <= 1) {
          return true;
        }
      }
    }

    return false;
  }

  public final int getAttackBonus(Unit u) {

    int bonus = 0;
    Game.beginQuery();

    if (hasAuraNearby()) {
      bonus += 15;
    }


    // The bonus table depends on the target: stat column 6 equal to 1 selects altAttackBonus,
    // indexed by this unit's type.
    if (Game.unitStats[u.type][u.variant][6] == 1) {
      bonus += Game.altAttackBonus[type];
    } else {
      bonus += Game.attackBonus[type];
    }

    Game.endQuery();

    return bonus;
  }


  /**
   * Called on the defender: the defense of the terrain under this unit, plus 15 when next to an
   * aura teammate.
   */
  public final int getTerrainDefense(Unit u) {
    if (MeshCanvas.isHalted()) {
      return 0;
    }

    int terrain = Game.terrainAt(col, row);

    int terDefense = Game.terrainDefense(terrain);

    Game.beginQuery();
    if (hasAuraNearby()) {
      terDefense += 15;
    }
    Game.endQuery();

    return terDefense;
  }
}
