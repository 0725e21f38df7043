/*
 * Controls one combatant on the map through a bound Unit. It keeps a logical position (curX/curY)
 * and writes it through to the unit's posX/posY. Each turn it either wanders, using a random
 * action table or random orders, or chases and attacks an enemy, and it also paints an overlay
 * animation, a health bar and a timed buff icon. Each step asks the game canvas for clearance in a
 * direction and passes the result to GameCanvas.takeStep. A blocked result queues a detour in
 * pendingSteps, pendingAction and forcedAction, and later calls use it up. An attack switches the
 * unit's animation state and sets a cooldown from that animation's length, and in mode 2 it also
 * places a copy of the unit taken from a shared static pool.
 */
import javax.microedition.lcdui.Graphics;

public class UnitController extends Combatant {
    /**
     * Bound through bindUnit; most methods dereference it, so one must be bound before they run,
     * and release() sets it back to null.
     */
    public Unit unit;

    /**
     * Logical position; the position setters copy it into unit.posX/posY so the two agree.
     */
    private short curX;
    private short curY;
    /**
     * Home point written by setHome and restored by reset().
     */
    private short startX;
    private short startY;
    public int classIndex;

    public boolean canMove = false;
    public boolean hasTimer = false;
    /**
     * Start time shared by isCooldownOver and the 10-second retreat throttle in tryRetreat, so
     * startTimer and a retreat both reset it.
     */
    private long timerStart;
    /**
     * Compared with elapsed time in isCooldownOver; setCooldownSeconds overwrites it.
     */
    public long cooldownMs = 10000L;
    public boolean isFrozen = false;
    /**
     * A value of 4 makes attackOrder return 0 without acting and gives the health bar a different
     * fill colour.
     */
    public short attackStyle = 2;
    public short lastAttackStyle = -1;

    public short baseSpeed;
    public short speed2;
    public short cooldown;
    public boolean justAttacked = false;
    /**
     * Left shift applied to an attack animation's length to get the cooldown, e.g. length 6 with
     * shiftBits 1 gives 12.
     */
    public byte shiftBits;

    /**
     * Attack box extents checked in attemptAttack; reachY also decides whether pickDirection uses
     * its mode-1 rule.
     */
    public short reachX;
    public short reachY;
    public short engageRange;
    public short leashRange;

    /**
     * Mode 1 swaps the reach axes for horizontal facings; mode 2 places a spawned copy on attack
     * and lets getAttackTile return it.
     */
    public byte mode;
    public boolean canFight = false;
    /**
     * Chooses the updateAI branch: 1 uses random orders, 2, 5, 6, 7 and 9 use actionTable, and any
     * other value does nothing.
     */
    public byte state = -1;
    public short moveDelay;
    public short deathEffect;
    public boolean isActive = true;
    public boolean marked;
    public Object timerBuffer;
    public Object cachedBuffer;
    public boolean isBlocked = false;
    /**
     * Wind-up counter read by attemptAttack; negative values and values of 3 or more trigger
     * wind-up or forced attacks.
     */
    public int waitCount;
    public boolean needsRefresh = true;
    public boolean isDefending = false;
    public boolean isCharging = false;
    public boolean isIdle = true;
    public boolean canAct = true;
    public boolean canThink = true;
    public int stepsLeft;
    public int pathMode;
    /**
     * Each row holds triples of (action, steps, next row index) that chooseAction reads.
     */
    public short[][] actionTable;
    public int frontRange;
    public short tableRow;
    public short aimX;
    public short aimY;
    /**
     * Box staged by setPendingBox and copied into the unit by applyPending.
     */
    public short pendingX;
    public short pendingY;
    public short pendingW;
    public short pendingH;

    public Unit animUnit;
    public Sprite2 animation;
    public short animId;
    public short frameIndex;
    public short frameTick;
    public short frameNo;
    public boolean animDone;
    public boolean loops = true;
    public boolean animFlag;

    public short drawOffX;
    public short drawOffY;
    public int defensePower;

    public short hudX;
    public short hudY;

    public short armor;
    public short accuracy;
    public short critRate;
    public static int levelBonus = 0;
    public boolean hasTarget = false;
    public Combatant targetActor;
    /**
     * Detour queue: how many steps remain in pendingAction's direction; moveToward and
     * executeAction use it up before anything else.
     */
    private int pendingSteps;
    private int pendingAction;
    /**
     * Direction class (1 horizontal, 2 vertical) that overrides the next choice after a blocked
     * step; -1 means no override.
     */
    private int forcedAction;
    public Unit spawnedUnit;
    public short effectX;
    public short effectY;
    public short effectParam;
    public boolean effectActive;
    public byte effectFrame;
    public byte effectType;
    public int effectLife;
    public long lastEffectTime;
    public int effectCycle;
    public int effectBlink;

    /**
     * Reports a single skill, whose id is typeId and whose level is 1.
     */
    public final int getSkillCount() {
        return 1;
    }

    public final int getSkillId(int id) {
        return super.typeId;
    }

    public final int getSkillLevel(int id) {
        return 1;
    }

    /**
     * Puts the four flags that applyEffectFlags can change back to their no-effect defaults.
     */
    public final void tickStatus() {
        isBlocked = false;
        marked = false;
        isIdle = true;
        canAct = true;
    }

    /**
     * Id 26 blocks the unit and marks it, so onDeath sets death effect -100; 104 clears isIdle,
     * which makes attemptAttack report the turn as used; 105 also clears canAct, so
     * setPosX/setPosY ignore moves; 107 clears only canAct. Any other id leaves the flags
     * unchanged.
     */
    public final void applyEffectFlags(int id) {
        if (id == 26) {
            isBlocked = true;
            if (id == 26) {
                marked = true;
                return;
            }
        } else if (id == 104) {
            isIdle = false;
        } else if (id == 105) {
            isIdle = false;
            canAct = false;
        } else if (id == 107) {
            canAct = false;
        }
    }

    public final void onDeath() {
        if (marked) {
            setDeathEffect(-100);
        }
    }

    public final void decrementWait() {
        waitCount--;
    }

    public final void incrementWait() {
        // Clamps a negative count to 0 rather than counting up from it, e.g. -2 becomes 0 and 3
        // becomes 4.
        if (waitCount < 0) {
            waitCount = 0;
        } else {
            waitCount++;
        }
    }

    public final void clearWait() {
        waitCount = 0;
    }

    public final void setAlert(int alert) {
        alertLevel = (short) alert;
    }

    public final int getStep() {
        return unit.step;
    }

    public final int getFacing() {
        return super.facing;
    }

    /**
     * Sets the base and the current step together; restoreStep and lowerStep later read the base.
     */
    public final void setBaseStep(int step) {
        super.baseStep = (byte) step;
        unit.step = (byte) step;
    }

    public final void setStep(int step) {
        unit.step = (byte) step;
    }

    public final void restoreStep() {
        unit.step = super.baseStep;
    }

    /**
     * Current step becomes the base minus amount, never below 0; with base 6, amount 2 gives 4 and
     * amount 8 gives 0.
     */
    public final void lowerStep(int amount) {
        if (amount < super.baseStep) {
            unit.step = (byte) (super.baseStep - amount);
        } else {
            unit.step = 0;
        }
    }

    /**
     * Reactivating drops the reference to any spawned copy, so the next mode-2 attack allocates or
     * reuses a pool slot.
     */
    public final void setActive(boolean active) {
        isActive = active;
        if (active) {
            clearSpawnedUnit();
        }
    }

    public final void setCooldown(int cd) {
        cooldown = (short) cd;
    }

    /**
     * Right after an attack the flag only consumes this reset, so the longer attack cooldown
     * survives; otherwise the cooldown is refilled from speed2.
     */
    public final void resetCooldown() {
        if (justAttacked) {
            justAttacked = false;
        } else {
            cooldown = speed2;
        }
    }

    public final void setSpeed(int speed) {
        speed2 = (short) speed;
    }

    public final void restoreSpeed() {
        speed2 = baseSpeed;
    }

    /**
     * Counts down by one and never goes below zero.
     */
    public final void decrementCooldown() {
        if (cooldown > 0) {
            cooldown--;
        } else {
            cooldown = 0;
        }
    }

    public final void setReach(int x, int y) {
        reachX = (short) x;
        reachY = (short) y;
    }

    public final void setEngageRange(int engageRange) {
        this.engageRange = (short) engageRange;
    }

    public final void setLeashRange(int leashRange) {
        this.leashRange = (short) leashRange;
    }

    public final void setMode(int mode) {
        this.mode = (byte) mode;
    }

    public final int getDefense() {
        return mode;
    }

    public final void setState(int state) {
        this.state = (byte) state;
    }

    public final void setMoveDelay(int value) {
        moveDelay = (short) value;
    }

    public final void setDeathEffect(int effect) {
        deathEffect = (short) effect;
    }

    public final void setCooldownSeconds(int seconds) {
        // Scales by 300, e.g. 10 gives cooldownMs 3000.
        cooldownMs = seconds * 300;
    }

    public final int getAimX() {
        return aimX;
    }

    public final int getAimY() {
        return aimY;
    }

    /**
     * Picks a random triple from the current row, sets stepsLeft and the next row from it, and
     * puts the aim point stepsLeft away: 0 is -y, 1 is +y, 2 is -x, 3 is +x. Other action codes
     * keep the old aim. For row {1,4,0, 3,2,1}, k is 2, and idx 1 gives act 3, stepsLeft 2,
     * tableRow 1 and aimX = posX+2. An empty row returns 0 and changes nothing.
     */
    public final int chooseAction() {
        int row = tableRow;
        int k = actionTable[row].length / 3;
        if (k <= 0) {
            return 0;
        } else {
            int idx = GameCanvas.randomRange(0, k - 1);
            stepsLeft = actionTable[row][idx * 3 + 1];
            tableRow = actionTable[row][idx * 3 + 2];
            int act = actionTable[row][idx * 3];
            switch (act) {
                case 0:
                    aimX = (short) unit.posX;
                    aimY = (short) (unit.posY - stepsLeft);
                    break;
                case 1:
                    aimX = (short) unit.posX;
                    aimY = (short) (unit.posY + stepsLeft);
                    break;
                case 2:
                    aimX = (short) (unit.posX - stepsLeft);
                    aimY = (short) unit.posY;
                    break;
                case 3:
                    aimX = (short) (unit.posX + stepsLeft);
                    aimY = (short) unit.posY;
            }

            return act;
        }
    }

    public final int getUnitX() {
        return unit.posX;
    }

    /**
     * Vertical middle of the body: posY minus half of getHeight2.
     */
    public final int getCenterY() {
        return unit.posY - (getHeight2() >> 1);
    }

    /**
     * A null unit is allowed here; bindUnit must then be called before the controller is used.
     */
    public UnitController(Unit u) {
        if (u != null) {
            bindUnit(u);
        }

        super.facing = 0;
    }

    /**
     * Links the unit back to this controller through owner and sets its priority to 2.
     */
    public final void bindUnit(Unit u) {
        unit = u;
        unit.owner = this;
        unit.priority = 2;
    }

    public final void setPendingBox(int x, int y, int width, int height) {
        pendingX = (short) x;
        pendingY = (short) y;
        pendingW = (short) width;
        pendingH = (short) height;
    }

    /** Sets the monster's special-skill id. */
    public final void setSkillId(int id) {
        super.typeId = (short) id;
    }

    /** Applies the configured box and speed. */
    public final void applyBoxAndSpeed() {
        applyPending();
        restoreSpeed();
    }

    public final void decideTarget(Combatant t) {
        target = t;
    }

    /**
     * Copies the staged box from setPendingBox into the unit's x, y, width and height.
     */
    public final void applyPending() {
        unit.x = pendingX;
        unit.y = pendingY;
        unit.width = pendingW;
        unit.height = pendingH;
    }

    public final void setFacing(int w) {
        super.facing = (byte) w;
    }

    /**
     * Jumps straight to the aim point, updating both the logical and the unit position.
     */
    public final void applyAim() {
        curX = (short) aimX;
        unit.posX = curX;
        curY = (short) aimY;
        unit.posY = curY;
    }

    /**
     * Sets the current, home and aim points to one spot but does not move the unit; setPosition
     * does both.
     */
    public final void setHome(int x, int y) {
        curX = (short) x;
        startX = curX;
        aimX = curX;
        curY = (short) y;
        startY = curY;
        aimY = curY;
    }

    /**
     * Clears the timer, cooldown and wait count and puts the unit back at its home point.
     */
    public final void reset() {
        hasTimer = false;
        cooldown = 0;
        clearWait();
        curX = startX;
        unit.posX = curX;
        curY = startY;
        unit.posY = curY;
    }

    public final void setPosition(int x, int y) {
        setHome(x, y);
        unit.posX = x;
        unit.posY = y;
    }

    public final void startTimer(long timeMs) {
        hasTimer = true;
        timerStart = timeMs;
    }

    /**
     * Strictly greater than: with timerStart 1000 and cooldownMs 10000 it turns true at time
     * 11001.
     */
    public final boolean isCooldownOver(long timeMs) {
        return timeMs - timerStart > cooldownMs;
    }

    public final Unit getCell() {
        return unit;
    }

    /**
     * In mode 2 attacks come from the spawned copy while it is enabled; otherwise they come from
     * the unit itself.
     */
    public final Unit getAttackTile() {
        return mode == 2 && spawnedUnit != null && !spawnedUnit.disabled ? spawnedUnit : unit;
    }

    public final void setPosX2(int x) {
        curX = (short) x;
        unit.posX = curX;
    }

    public final void setPosY2(int y) {
        curY = (short) y;
        unit.posY = curY;
    }

    /**
     * Moves by a relative offset and does nothing while canAct is false.
     */
    public final void setPosX(int x) {
        if (canAct) {
            curX += x;
            unit.posX = curX;
        }
    }

    public final void setPosY(int y) {
        if (canAct) {
            curY += y;
            unit.posY = curY;
        }
    }

    public final int getBaseX() {
        return curX;
    }

    public final int getBaseY() {
        return curY;
    }

    /**
     * Body height as the unit's height minus its y offset.
     */
    public final int getHeight2() {
        return unit.height - unit.y;
    }

    public final int getMarker() {
        return unit.attributes[1];
    }

    /**
     * When the unit changes, the old one is disabled and the new one is enabled, bound and moved
     * to the current position before its state is set.
     */
    public final void setUnitState(Unit u, int animState, boolean force) {
        if (unit != u) {
            unit.disabled = true;
            u.disabled = false;
            bindUnit(u);
            unit.posX = curX;
            unit.posY = curY;
        }

        unit.setState(animState, force);
    }

    public final int getWidth2() {
        return 12 + super.facing;
    }

    /**
     * Attack animation state: base 4 plus direction w, plus 30 for kind 17 or 18 for kind 16;
     * facing 2 on kind 16 gives 24.
     */
    public final int getAttackOffset(int w) {
        if (unit.kind == 17) {
            return 4 + w + 30;
        } else {
            return unit.kind == 16 ? 4 + w + 18 : 4 + w;
        }
    }

    /**
     * Move animation state: direction w, plus 30 for kind 17 or 18 for kind 16.
     */
    public final int getMoveOffset(int w) {
        if (unit.kind == 17) {
            return 0 + w + 30;
        } else {
            return unit.kind == 16 ? 0 + w + 18 : 0 + w;
        }
    }

    /**
     * Placement animation state: base 8 plus direction w, with the same kind offsets as the other
     * two.
     */
    public final int getPlaceOffset(int w) {
        if (unit.kind == 17) {
            return 8 + w + 30;
        } else {
            return unit.kind == 16 ? 8 + w + 18 : 8 + w;
        }
    }

    public static int getNoBonus() {
        return 0;
    }

    /**
     * Type 1 uses the spark unit, with a random horizontal jitter from -2 to 2, raised by half the
     * body height; other types use the overlay one pixel down. The source is switched on every
     * call, but the animation restarts only when forced or when the id changes.
     */
    public final void playAnim(int type, int offset, boolean force) {
        if (type == 1) {
            animUnit = Unit.units[Player2.sparkIndex];
            animation = animUnit.animation;
            drawOffX = (short) GameCanvas.randomRange(-2, 2);
            drawOffY = (short) (-(getHeight2() >> 1));
        } else {
            animUnit = Unit.units[Player2.overlayIndex];
            animation = animUnit.animation;
            drawOffX = 0;
            drawOffY = 1;
        }

        animFlag = false;
        if (!force && animId == offset) {
            return;
        }

        animId = (short) offset;
        frameNo = 0;
        frameIndex = (short) animation.getStepFrame(animId, 0);
        frameTick = 0;
        animDone = false;
    }

    public final void setAnimFlag() {
        animFlag = true;
    }

    /**
     * Turns the world position plus the draw offset into screen coordinates by subtracting the
     * camera and adding the view origin.
     */
    public final void drawSprite(Graphics g, int camX, int camY) {
        animation.paintAnimated(true, -1, g, curX + drawOffX - camX + ScreenConfig.viewX, curY + drawOffY - camY + ScreenConfig.viewY, animUnit.flipX, animUnit.flipY, frameIndex, 0, true);
    }

    /**
     * Moves to the next step once frameTick reaches the step's duration, e.g. after 3 calls for
     * duration 3. Passing the last step sets animDone; looping goes back to step 0, and a
     * non-looping animation stays on its last step.
     */
    public final void advanceFrame() {
        frameTick++;
        if (frameTick < animation.getStepDuration(animId, frameNo)) {
            return;
        }

        frameNo++;
        if (frameNo >= animation.getStepCount(animId)) {
            animDone = true;
            if (loops) {
                frameNo = 0;
            } else {
                frameNo--;
            }
        }

        frameIndex = (short) animation.getStepFrame(animId, frameNo);
        frameTick = 0;
    }

    /**
     * Draws from [level-2, level], where level is stageLevel plus levelBonus, and results below 1
     * become 1; stage 2 with no bonus draws 0 to 2, so 0 becomes 1.
     */
    public static int pickSteps() {
        int minSteps = GameState.stageLevel + levelBonus;
        int n = GameCanvas.randomRange(minSteps - 2, minSteps);
        return n < 1 ? 1 : n;
    }

    public final void setHudX(int x) {
        hudX = (short) x;
    }

    public final void setHudY(int y) {
        hudY = (short) y;
    }

    /**
     * Caps the result at getMaxHpLimit; there is no lower bound here, so a large negative delta
     * can drive hp below zero.
     */
    public final void adjustHp(int delta) {
        hp += delta;
        int max = getMaxHpLimit();
        if (hp >= max) {
            hp = max;
        }
    }

    public final int getMaxHpLimit() {
        return attack;
    }

    public final int getAttackPower() {
        return attackPower;
    }

    public final int getDefensePower() {
        return defensePower;
    }

    public final int getAccuracy() {
        return accuracy;
    }

    public final int getCritRate() {
        return critRate;
    }

    /** Hit chance in percent: the configured base (baseHitChance) and the level bonus. */
    public final int getAgility() {
        return baseHitChance + agility;
    }

    public final int getResistance() {
        return armor;
    }

    /**
     * disableAnim runs first because it dereferences unit, which is then cleared with the other
     * references.
     */
    public final void release() {
        disableAnim();
        unit = null;
        timerBuffer = null;
        cachedBuffer = null;
        animUnit = null;
        animation = null;
        spawnedUnit = null;
    }

    /**
     * Draws only when screenState is 4 and the unit is inRange: a 16x3 outline starting 8 pixels
     * left of posX, then a fill for a living unit. Slot 0 gets one colour, attack style 4 (current
     * or last) another, and every other unit a third.
     */
    public final void drawHealthBar(Graphics g, int camX, int camY) {
        if (GameCanvas.screenState != 4) {
            return;
        }

        int left = camX + unit.posX - 8;
        int top = camY + unit.posY;
        if (unit.inRange) {
            Sprite2.setClip(g, left, top, 16, 3);
            g.setColor(0);
            g.drawRect(left, top, 15, 2);

            if (!dead) {
                if (super.slot == 0) {
                    g.setColor(5492991);
                } else if (attackStyle != 4 && lastAttackStyle != 4) {
                    g.setColor(1832275);
                } else {
                    g.setColor(16711680);
                }

                // Fill width is hp scaled to 14 pixels, e.g. hp 30 of 60 gives 7; a max hp (attack) of zero
                // would divide by zero.
                g.fillRect(left + 1, top + 1, hp * 14 / attack, 1);
                drawEffects(g, camX, camY);
            }
        }
    }

    /**
     * Only type 111 retreats: below 80% max hp and at most once per 10 s it heals (4*1+6)=10% of
     * max hp and plays state 5's animation for twice its length.
     */
    public final boolean tryRetreat() {
        if (super.typeId == 111) {
            // With max hp 200, the threshold is 160 and the heal is 200*10/100 = 20, applied as
            // negative damage.
            int threshold = getMaxHpLimit() * 80 / 100;
            if (hp < threshold && GameCanvas.currentTime - timerStart > 10000L) {
                timerStart = GameCanvas.currentTime;
                int m = 4 * getSkillLevel(0) + 6;
                applyDamage(-(getMaxHpLimit() * m / 100));
                addDamagePopup(-2, -(getHeight2() >> 1));
                playAnim(0, 12, true);
                setUnitState(unit, getAttackOffset(5), true);
                // Locks the unit for twice the length of animation 5.
                setCooldown(unit.animation.getAnimDuration(5) << 1);
                return true;
            }
        }

        return false;
    }

    /**
     * With flag set, the unit heads for the enemy's aim point instead of its cell, and no attack
     * is tried. It snaps onto that point when closer than 5, or farther than a tile width while
     * not defending. Otherwise n picks a step class: 1 horizontal, 2 vertical, 3 both.
     */
    public final void moveToward(GameCanvas game, Combatant enemy, boolean flag) {
        int targetX;
        int targetY;
        if (flag) {
            targetX = enemy.getAimX();
            targetY = enemy.getAimY();
        } else {
            targetX = enemy.getCell().posX;
            targetY = enemy.getCell().posY;
        }

        int dx = targetX - unit.posX;
        int dy = targetY - unit.posY;
        // Chosen before the attack attempt, so a later forcedAction or queued detour can still
        // override it.
        int n = pickDirection(flag, Math.abs(dx), Math.abs(dy));
        if (!flag && attemptAttack(enemy, dx, dy)) {
            return;
        }

        if (flag) {
            int d = GameCanvas.distance(dx, dy);
            if (d < 5 || d > ScreenConfig.tileWidth && !isDefending) {
                setPosX2(targetX);
                setPosY2(targetY);
                int attackOffset = getAttackOffset(super.facing);
                setUnitState(unit, attackOffset, false);
                return;
            }
        }

        // A queued detour takes priority over the freshly chosen direction.
        if (pendingSteps > 0) {
            runPending(game, pendingAction);
            return;
        }

        if (forcedAction != -1) {
            n = forcedAction;
        }

        int roll;
        switch (n) {
            case 1:
                if (dx > 0) {
                    // Clearance direction codes follow chooseAction: 3 is +x, 2 is -x, 1 is +y, 0
                    // is -y.
                    roll = game.clearance(unit, 3);
                    // The low 12 bits of the roll are compared with baseStep; below it the path
                    // counts as blocked and a detour of 3 to 5 steps in another direction is
                    // queued.
                    if ((roll & 4095) < super.baseStep) {
                        // Blocked horizontally, so the next fresh choice is forced to vertical
                        // while a 3-5 step detour in one of the other three directions runs.
                        forcedAction = 2;
                        setPendingAction(randomOther(3), true);
                        runPending(game, pendingAction);
                        return;
                    }

                    // Path clear: any override is dropped and 1-2 steps straight on are queued.
                    forcedAction = -1;
                    setPendingAction(3, false);
                } else {
                    roll = game.clearance(unit, 2);
                    if ((roll & 4095) < super.baseStep) {
                        forcedAction = 2;
                        setPendingAction(randomOther(2), true);
                        runPending(game, pendingAction);
                        return;
                    }

                    forcedAction = -1;
                    setPendingAction(2, false);
                }

                // Reuses the clearance result already fetched rather than asking again.
                runPendingWith(game, pendingAction, roll);
                break;
            case 2:
                if (dy > 0) {
                    roll = game.clearance(unit, 1);
                    if ((roll & 4095) < super.baseStep) {
                        forcedAction = 1;
                        setPendingAction(randomOther(1), true);
                        runPending(game, pendingAction);
                        return;
                    }

                    forcedAction = -1;
                    setPendingAction(1, false);
                } else {
                    roll = game.clearance(unit, 0);
                    if ((roll & 4095) < super.baseStep) {
                        forcedAction = 1;
                        setPendingAction(randomOther(0), true);
                        runPending(game, pendingAction);
                        return;
                    }

                    forcedAction = -1;
                    setPendingAction(0, false);
                }

                runPendingWith(game, pendingAction, roll);
                break;
            // Diagonal: one horizontal step, then a vertical step with a vertical facing and the
            // walk animation.
            case 3:
                int rollX;
                if (dx > 0) {
                    rollX = game.clearance(unit, 3);
                } else {
                    rollX = game.clearance(unit, 2);
                }

                GameCanvas.takeStep(this, rollX);
                int rollY;
                int dirY;
                if (dy > 0) {
                    rollY = game.clearance(unit, 1);
                    dirY = 1;
                } else {
                    rollY = game.clearance(unit, 0);
                    dirY = 0;
                }

                setFacing(dirY);
                int offset = getMoveOffset(dirY);
                setUnitState(unit, offset, false);
                GameCanvas.takeStep(this, rollY);
                break;
            default:
                forcedAction = -1;
        }
    }

    /**
     * In mode 1, unless flag is set, a target closer than reachY on both axes is approached by a
     * rule tied to baseStep: with baseStep 4, dx 10 and dy 2 give 1 (horizontal), while dx 3 gives
     * 2. Otherwise the larger axis wins and a tie is a coin flip.
     */
    private int pickDirection(boolean flag, int dx, int dy) {
        int n = 0;
        if (mode == 1 && !flag && reachY > dx && reachY > dy) {
            if ((dx <= dy || dy <= super.baseStep) && dx >= super.baseStep) {
                n = 1;
            } else {
                n = 2;
            }
        } else if (dx > dy) {
            n = 1;
        } else if (dx < dy || GameCanvas.randomRange(0, 1) >= 1) {
            n = 2;
        } else {
            n = 1;
        }

        return n;
    }

    /**
     * Returns true when the turn is used up by being busy, attacking or winding up; false lets
     * moveToward take a step.
     */
    private boolean attemptAttack(Combatant enemy, int dx, int dy) {
        if (!isIdle) {
            return true;
        }

        // After an attack the unit stays inactive until its attack tile's animation has finished,
        // then it reactivates.
        if (!isActive) {
            if (!getAttackTile().finished) {
                return true;
            }

            needsRefresh = true;
            setActive(true);
        }

        int i = 0;
        int j = 0;
        int w;
        int h;
        if (mode == 0) {
            w = reachX;
            h = reachY;
        } else if (mode == 1) {
            if (super.facing == 0 || super.facing == 1) {
                w = reachX;
                h = reachY;
            } else {
                w = reachY;
                h = reachX;
            }
        } else {
            w = reachX;
            h = reachY;
        }

        // Facing vertically, the enemy must be within h on y and within w-5 on x; with reachX 20
        // and reachY 30 in mode 0, that means |dy|<30 and |dx|<15.
        if ((super.facing == 0 || super.facing == 1) && h > Math.abs(dy) && w - 5 > Math.abs(dx)
                || (super.facing == 2 || super.facing == 3) && w > Math.abs(dx) && h - 5 > Math.abs(dy)) {
            // A negative even count plays the wind-up animation and counts further down, e.g. -2
            // winds up and becomes -3, which attacks on the next in-range call.
            if (waitCount < 0 && waitCount % 2 == 0) {
                i = getAttackOffset(super.facing);
                setUnitState(unit, i, false);
                decrementWait();
            } else {
                // A result of -1 keeps the current facing.
                i = GameCanvas.directionTo(dx, dy);
                if (i > -1) {
                    setFacing(i);
                }

                // Slot 0 controllers skip the next refresh after attacking.
                if (super.slot == 0) {
                    needsRefresh = false;
                }

                i = getPlaceOffset(super.facing);
                setUnitState(unit, i, false);
                // The cooldown comes from this animation's length shifted by shiftBits, and
                // justAttacked protects it from the next resetCooldown.
                int startTime = unit.animation.getAnimDuration(i);
                justAttacked = true;
                j = startTime << shiftBits;
                setCooldown(j);
                if (mode == 2) {
                    // The copy is placed at the enemy's base position, 4 pixels lower.
                    spawnAttacker(18, enemy.getBaseX(), enemy.getBaseY() + 4);
                }

                decrementWait();
                setActive(false);
                // An attack from a controller whose slot differs from the player's marks the
                // player inRange and applies the attack's effects to the player.
                if (super.slot != GameCanvas.player.slot) {
                    GameCanvas.player.inRange = true;
                    GameCanvas.player.applyAttackEffects(this);
                }

                // Kind 17 remembers the enemy it attacked.
                if (unit.kind == 17) {
                    hasTarget = true;
                    targetActor = enemy;
                }
            }

            return true;
        } else {
            // Out of range, a count of 3 plays the wind-up and moves on to 4; from 4 up the unit
            // attacks whatever the range and the count starts again at 0.
            if (waitCount == 3) {
                i = getAttackOffset(super.facing);
                setUnitState(unit, i, false);
                incrementWait();
                return true;
            }

            if (waitCount >= 4) {
                clearWait();
                needsRefresh = false;
                // Kind 21 always uses state 18 for this attack.
                if (unit.kind == 21) {
                    i = 18;
                } else {
                    i = getPlaceOffset(super.facing);
                }

                setUnitState(unit, i, false);
                int startTime = unit.animation.getAnimDuration(i);
                justAttacked = true;
                j = startTime << shiftBits;
                setCooldown(j);
                if (mode == 2) {
                    spawnAttacker(18, enemy.getBaseX(), enemy.getBaseY() + 4);
                }

                setActive(false);
                if (super.slot != GameCanvas.player.slot) {
                    GameCanvas.player.inRange = true;
                    GameCanvas.player.applyAttackEffects(this);
                }

                if (unit.kind == 17) {
                    hasTarget = true;
                    targetActor = enemy;
                } else if (unit.kind == 13) {
                    GameCanvas.instance.addEffect(this, getUnitX(), getCenterY(), GameCanvas.directionBetween(unit, enemy.getCell()), 5, super.facing, unit.animation);
                }

                return true;
            }

            if (waitCount > 3) {
                incrementWait();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uniform over 0-3 without the excluded value: with excluded 2, draws 0, 1 and 2 map to 0, 1
     * and 3.
     */
    private static int randomOther(int excluded) {
        int n = GameCanvas.randomRange(0, 2);
        return n >= excluded ? n + 1 : n;
    }

    /**
     * A detour queues 3-5 steps and a clear path 1-2 steps.
     */
    private void setPendingAction(int dir, boolean flag) {
        if (flag) {
            pendingSteps = GameCanvas.randomRange(3, 5);
        } else {
            pendingSteps = GameCanvas.randomRange(1, 2);
        }

        pendingAction = dir;
    }

    /**
     * Asks for clearance again in the queued direction.
     */
    private void runPending(GameCanvas game, int dir) {
        runPendingWith(game, dir, game.clearance(unit, dir));
    }

    /**
     * Faces the direction, plays the walk animation, steps with the given result and uses up one
     * queued step.
     */
    private void runPendingWith(GameCanvas game, int dir, int result) {
        setFacing(dir);
        int offset = getMoveOffset(dir);
        setUnitState(unit, offset, false);
        GameCanvas.takeStep(this, result);
        pendingSteps--;
    }

    /**
     * Same stepping logic as moveToward without the attack attempt or the snap to target;
     * decideAction calls it to walk toward the aim point.
     */
    public final void executeAction(GameCanvas game, int dir, int dx, int dy) {
        if (pendingSteps > 0) {
            runPending(game, pendingAction);
            return;
        }

        if (forcedAction != -1) {
            dir = forcedAction;
        }

        int rollY;
        int dirY;
        int offset;
        int roll;
        switch (dir) {
            case 1:
                if (dx > 0) {
                    roll = game.clearance(unit, 3);
                    if ((roll & 4095) < super.baseStep) {
                        forcedAction = 2;
                        setPendingAction(randomOther(3), true);
                        runPending(game, pendingAction);
                        return;
                    }

                    forcedAction = -1;
                    setPendingAction(3, false);
                } else {
                    roll = game.clearance(unit, 2);
                    if ((roll & 4095) < super.baseStep) {
                        forcedAction = 2;
                        setPendingAction(randomOther(2), true);
                        runPending(game, pendingAction);
                        return;
                    }

                    forcedAction = -1;
                    setPendingAction(2, false);
                }

                runPendingWith(game, pendingAction, roll);
                break;
            case 2:
                if (dy > 0) {
                    roll = game.clearance(unit, 1);
                    if ((roll & 4095) < super.baseStep) {
                        forcedAction = 1;
                        setPendingAction(randomOther(1), true);
                        runPending(game, pendingAction);
                        return;
                    }

                    forcedAction = -1;
                    setPendingAction(1, false);
                } else {
                    roll = game.clearance(unit, 0);
                    if ((roll & 4095) < super.baseStep) {
                        forcedAction = 1;
                        setPendingAction(randomOther(0), true);
                        runPending(game, pendingAction);
                        return;
                    }

                    forcedAction = -1;
                    setPendingAction(0, false);
                }

                runPendingWith(game, pendingAction, roll);
                break;
            case 3:
                int rollX;
                if (dx > 0) {
                    rollX = game.clearance(unit, 3);
                } else {
                    rollX = game.clearance(unit, 2);
                }

                GameCanvas.takeStep(this, rollX);
                if (dy > 0) {
                    rollY = game.clearance(unit, 1);
                    dirY = 1;
                } else {
                    rollY = game.clearance(unit, 0);
                    dirY = 0;
                }

                setFacing(dirY);
                offset = getMoveOffset(dirY);
                setUnitState(unit, offset, false);
                GameCanvas.takeStep(this, rollY);
                break;
            default:
                forcedAction = -1;
        }
    }

    /**
     * Picks the dominant axis toward the aim point, tossing a coin on a tie.
     */
    public final void decideAction(GameCanvas game) {
        int dx = aimX - unit.posX;
        int dy = aimY - unit.posY;
        int dir = 0;
        if (Math.abs(dx) > Math.abs(dy)) {
            dir = 1;
        } else if (Math.abs(dx) < Math.abs(dy) || GameCanvas.randomRange(0, 1) >= 1) {
            dir = 2;
        } else {
            dir = 1;
        }

        executeAction(game, dir, dx, dy);
    }

    /**
     * Chooses the closest target that rangeTo does not reject; on a tie the earlier index wins,
     * and an empty or fully rejected array returns false.
     */
    public final boolean attackNearest(GameCanvas game, Combatant[] targets, int range, boolean flag) {
        int bestDist = -1;
        int bestIndex = -1;

        for (int i = 0; i < targets.length; i++) {
            int d = rangeTo(targets[i], range);
            if (d != -1 && (bestDist == -1 || d < bestDist)) {
                bestDist = d;
                bestIndex = i;
            }
        }

        if (bestIndex == -1) {
            return false;
        }

        return tryEngage(targets[bestIndex], bestDist, range, flag);
    }

    public final boolean attackTarget(GameCanvas game, Combatant target, int range, boolean flag) {
        int d = rangeTo(target, range);
        return tryEngage(target, d, range, flag);
    }

    /**
     * With flag set, this only checks whether the target can be engaged, without alerting it or
     * making it the target.
     */
    private boolean tryEngage(Combatant target, int d, int range, boolean flag) {
        if (range == 2) {
            // Range mode 2 engages within frontRange; otherwise within engageRange. canFight lets the unit
            // keep engaging beyond that.
            if (d > frontRange && !canFight) {
                return false;
            }

            if (!flag) {
                target.alertLevel = 2;
                decideTarget(target);
            }

            return true;
        } else {
            int myDist = GameCanvas.distance(unit.posX - aimX, unit.posY - aimY);
            // Straying beyond leashRange from the aim point drops canFight, so distant targets are
            // then ignored.
            if (myDist > leashRange) {
                canFight = false;
            }

            if (d > engageRange && !canFight) {
                return false;
            }

            if (!flag) {
                target.alertLevel = 2;
                decideTarget(target);
            }

            return true;
        }
    }

    /**
     * Returns -1 for null or ignored targets.
     */
    private int rangeTo(Combatant target, int range) {
        if (target == null || isIgnoredTarget(target)) {
            return -1;
        } else if (range == 2) {
            // measured from the point one body length in front of the unit
            int x0 = unit.posX;
            int y0 = unit.posY;

            switch (super.facing) {
                case 0:
                    y0 -= getHeight2();
                    break;
                case 1:
                    y0 += getHeight2();
                    break;
                case 2:
                    x0 -= getHeight2();
                    break;
                case 3:
                    x0 += getHeight2();
            }

            return GameCanvas.distance(x0 - target.getCell().posX, y0 - target.getCell().posY);
        } else {
            return GameCanvas.distance(unit.posX - target.getCell().posX, unit.posY - target.getCell().posY);
        }
    }

    private boolean isIgnoredTarget(Combatant target) {
        // Ignores itself, dead combatants and combatants whose cell is disabled.
        return target.equals(this) || target.dead || target.getCell().disabled;
    }

    /**
     * The state-1 branch alternates between thinking and acting. A thinking call picks a move or
     * attack order that sets stepsLeft. Acting calls then step along the facing (pathMode 0) or
     * just count down, until stepsLeft reaches 0 and the next call thinks again.
     */
    public final void updateAI(GameCanvas game) {
        int target = 0;
        switch (state) {
            case 1:
                if (canThink) {
                    int choice = GameCanvas.randomRange(0, 1);
                    stepsLeft = chooseOrder(choice);
                    canThink = false;
                    return;
                }

                if (stepsLeft <= 0) {
                    canThink = true;
                    return;
                }

                switch (pathMode) {
                    case 0:
                        int res = game.clearance(unit, super.facing);
                        GameCanvas.takeStep(this, res);
                }

                stepsLeft--;
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 9:
                // Table-driven states do nothing until an actionTable is set.
                if (actionTable == null) {
                    return;
                }

                if (canThink) {
                    int act = GameCanvas.randomRange(0, 1);
                    switch (act) {
                        case 0:
                            act = chooseAction();
                            moveOrder(act);
                            pathMode = 0;
                            canThink = false;
                            break;
                        // After an attack order, the next acting call ends the order straight
                        // away, because pathMode 1 sets stepsLeft to 0.
                        case 1:
                            act = GameCanvas.randomRange(0, 3);
                            pathMode = 1;
                            int wait = attackOrder(act);
                            stepsLeft = wait;
                            canThink = false;
                    }

                    return;
                }

                if (stepsLeft <= 0) {
                    canThink = true;
                    return;
                }

                switch (pathMode) {
                    case 0:
                        int n = getStep();
                        // Each move is capped at the remaining steps so stepsLeft never goes
                        // negative.
                        if (n > stepsLeft) {
                            n = stepsLeft;
                        }

                        stepsLeft -= n;
                        // facing + 1 above the low 12 bits, step length in them
                        int res = super.facing + 1 << 12 | n;
                        GameCanvas.takeStep(this, res);
                        break;
                    case 1:
                        canThink = true;
                        stepsLeft = 0;
                }
        }
    }

    /**
     * Choice 0 gives a random move order and choice 1 a random attack order; each returns the step
     * count for stepsLeft.
     */
    private int chooseOrder(int k) {
        int b = 0;
        switch (k) {
            case 0:
                int act = GameCanvas.randomRange(0, 3);
                b = moveOrder(act);
                pathMode = 0;
                break;
            case 1:
                int res = GameCanvas.randomRange(0, 3);
                pathMode = 1;
                b = attackOrder(res);
        }

        return b;
    }

    /**
     * Faces the given direction, plays its walk animation for 0-3 and returns a random length of 2
     * to 6 steps.
     */
    private int moveOrder(int act) {
        int i = GameCanvas.randomRange(2, 6);
        setFacing(act);
        switch (act) {
            case 0:
                setUnitState(unit, getMoveOffset(0), false);
                break;
            case 1:
                setUnitState(unit, getMoveOffset(1), false);
                break;
            case 2:
                setUnitState(unit, getMoveOffset(2), false);
                break;
            case 3:
                setUnitState(unit, getMoveOffset(3), false);
        }

        return i;
    }

    /**
     * Faces dir, plays its attack animation and returns 1 to 5; attack style 4 returns 0 and
     * changes nothing.
     */
    public final int attackOrder(int dir) {
        if (attackStyle == 4) {
            return 0;
        } else {
            int i = GameCanvas.randomRange(1, 5);
            setFacing(dir);
            switch (dir) {
                case 0:
                    setUnitState(unit, getAttackOffset(0), false);
                    break;
                case 1:
                    setUnitState(unit, getAttackOffset(1), false);
                    break;
                case 2:
                    setUnitState(unit, getAttackOffset(2), false);
                    break;
                case 3:
                    setUnitState(unit, getAttackOffset(3), false);
            }

            return i;
        }
    }

    public final void clearSpawnedUnit() {
        spawnedUnit = null;
    }

    /**
     * Allocates only when no enabled copy exists, so a live copy is not moved by later attacks.
     */
    private void spawnAttacker(int animState, int x, int y) {
        if (spawnedUnit == null || spawnedUnit.disabled) {
            allocSpawnedUnit();
            spawnedUnit.setState(animState, true);
            spawnedUnit.posX = x;
            spawnedUnit.posY = y;
        }
    }

    /**
     * Reuses the first null or disabled slot in the shared spawn pool. When all spawnPoolSize slots
     * are busy, the pool grows by 5 and the new unit goes in the first added slot.
     */
    private void allocSpawnedUnit() {
        // The loop leaves n at the first free slot, or at N when none is free; with 5 busy slots n
        // is 5, the pool grows to 10 and slot 5 gets a new Unit.
        int n = 0;
        if (Unit.spawnPool != null) {
            int N = Unit.spawnPoolSize;

            for (int i = 0; i < N; i++) {
                if (Unit.spawnPool[i] == null || Unit.spawnPool[i].disabled) {
                    n = i;
                    break;
                }

                n++;
            }

            if (n == N) {
                Unit[] old = Unit.spawnPool;
                Unit.spawnPool = new Unit[N + 5];
                System.arraycopy(old, 0, Unit.spawnPool, 0, N);
                Unit.spawnPoolSize += 5;
                Unit.spawnPool[n] = new Unit();
            } else if (Unit.spawnPool[n] == null) {
                Unit.spawnPool[n] = new Unit();
            }
        } else {
            Unit.spawnPool = new Unit[5];
            Unit.spawnPoolSize = 5;
            Unit.spawnPool[0] = new Unit();
        }

        // The slot is filled from this unit's data, with controllerIndex set to -1, and enabled.
        Unit.spawnPool[n].copyFrom(unit);
        Unit.spawnPool[n].controllerIndex = -1;
        Unit.spawnPool[n].disabled = false;
        spawnedUnit = Unit.spawnPool[n];
    }

    /**
     * While effectLife is above 5 the icon is drawn steadily. From 5 down it blinks: each time the
     * countdown runs out, the cycle shrinks by one, to no less than 2, and the icon shows only
     * during the upper half of the countdown; a cycle of 6 shows it while effectBlink is above 3.
     */
    public final void drawEffect(Graphics g, int offX, int offY) {
        if (effectLife > 5) {
            GameCanvas.drawBuffIcon(g, effectFrame, effectX - 8 - offX + ScreenConfig.viewX, effectY - 16 - offY + ScreenConfig.viewY, 7);
        } else {
            if (effectBlink > 0) {
                effectBlink--;
            } else {
                effectCycle--;
                if (effectCycle < 2) {
                    effectCycle = 2;
                }

                effectBlink = effectCycle;
            }

            if (effectBlink > effectCycle / 2) {
                GameCanvas.drawBuffIcon(g, effectFrame, effectX - 8 - offX + ScreenConfig.viewX, effectY - 16 - offY + ScreenConfig.viewY, 7);
            }
        }
    }

    /**
     * While the unit is hidden, effectLife drops by one each time more than a second has passed,
     * and at 0 the unit's controller slot is released.
     */
    public final void updateEffect() {
        if (unit.hidden) {
            long now = GameCanvas.currentTime;
            if (now - lastEffectTime > 1000L) {
                lastEffectTime = now;
                effectLife--;
                if (effectLife <= 0) {
                    GameCanvas.releaseDeadUnit(unit.controllerIndex);
                }
            }
        }
    }

    public final void disableAnim() {
        // Unhides the unit; release() calls this before dropping the unit.
        unit.hidden = false;
    }
}
