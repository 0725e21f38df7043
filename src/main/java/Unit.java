/*
 * Loads a level's scene units from a packed resource into a shared static table, then drives their
 * animation, visibility and drawing each frame. loadFromResource seeks to a level slot, reads a
 * header, and fills units plus the activeIndices list. linkAnimations must follow once
 * Sprite2.sprites is filled, because every drawing and frame method reads animation. Per frame,
 * updateAll steps frames and any attached controller, update sets inRange from the camera, and
 * paint draws each unit with its controller overlays. releaseAll clears the statics shared with
 * Player2 and GameCanvas.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Unit extends SceneObject {
    /**
     * Table size: the records read from the file plus Player2.extraUnitSlots trailing slots, which
     * the loader leaves null.
     */
    public static short count;
    public static Unit[] units;
    public static short loadedCount;
    public static Unit[] unitsCopy;
    public short id;
    public short kind;
    public Combatant owner;
    public short x;
    public short y;
    public short width;
    public short height;
    /**
     * Null when the record has no attribute data; the loader checks for null before reading
     * attributes[0].
     */
    public short[] attributes;
    public byte step = 4;
    public short typeId;
    public Sprite2 animation;
    public short controllerIndex = -1;
    public boolean hidden = false;
    public short effectIndex = -1;
    public byte animStep;
    public boolean flagged = false;
    public static long timestamp;
    public static short unitCount;
    /**
     * Indices into units of the active records the loader kept, in file order.
     */
    public static short[] activeIndices;
    public byte[][] frames;
    public static byte markerTick;
    public int[] values;
    public long startTick;
    /**
     * -1 means no limit, -2 disables the unit when its animation next finishes, and a positive
     * value disables it once more than that much GameCanvas.currentTime has passed since
     * startTick.
     */
    public long duration = -1;
    public static byte loadFlag;
    public int posX;
    public int posY;
    public boolean inRange;
    public static int frameSeed = 1;
    public byte layer = 0;
    public short animState;
    public boolean loop = true;
    public boolean finished;
    public short frameIndex;
    public short frameValue;
    public short frameTick;
    public boolean flipX;
    public boolean flipY;
    public boolean dead;
    public boolean stunned;
    public boolean floating;
    public boolean disabled;
    public boolean locked;
    public boolean active;
    public byte priority;
    public static Unit[] spawnPool;
    public static short spawnPoolSize;

    /**
     * Any exception ends loading silently, leaving whatever statics were set before it.
     */
    public static void loadFromResource(int slot) {
        try {
            DataInputStream dataInputStream = new DataInputStream(Unit.class.getResourceAsStream("/sc.hy"));
            GameCanvas.seekLevel(dataInputStream, slot);
            loadFlag = GameCanvas.readByte(dataInputStream);
            timestamp = GameCanvas.readLong(dataInputStream);
            Unit.loadUnits(dataInputStream);
            dataInputStream.close();
        } catch (Exception exception) {
            return;
        }
    }

    private static void loadUnits(DataInputStream dataInputStream) throws Exception {
        count = GameCanvas.readShort(dataInputStream);
        count = (short)(count + Player2.extraUnitSlots);
        units = new Unit[count];
        unitsCopy = new Unit[count];
        GameCanvas.unitSlots = new short[count];
        // All three capacities cover the full table, so updateAll also visits the trailing slots,
        // skipping them while null.
        Player2.unitCapacityA = count;
        Player2.unitCapacityB = count;
        Player2.unitCapacityC = count;
        short[] arrs = new short[count];
        unitCount = 0;
        for (int i = 0; i < count - Player2.extraUnitSlots; ++i) {
            Unit unit;
            Unit.units[i] = unit = new Unit();
            // id is set before readUnit because readUnit copies it into Player2.exitIndex or
            // sparkIndex.
            unit.id = (short)i;
            unit.readUnit(dataInputStream);
            // Tested before the active check, so unit 0 sets the start flag and stage level even
            // when inactive.
            if (i == 0 && unit.attributes != null && unit.attributes[0] == 1000) {
                GameState.startFlag = true;
                GameState.stageLevel = unit.attributes[1];
            }
            if (!unit.active) continue;
            if (unit.attributes != null && unit.attributes[0] == 40) {
                // Code 40 units are kept only when randomRange(0, 1000) returns below 100;
                // otherwise they are disabled and not indexed.
                if (GameCanvas.randomRange(0, 1000) < 100) {
                    unit.disabled = false;
                } else {
                    unit.disabled = true;
                    continue;
                }
            }
            if (unit.attributes != null && unit.attributes[0] == 17) {
                unit.state = 2;
            } else if (unit.attributes != null && unit.attributes[0] == 6 && unit.attributes[6] > -1 && GameCanvas.player.indexOfItem(Player2.mapIndex(unit.attributes[6])) > -1) {
                unit.disabled = !unit.disabled;
            }
            arrs[Unit.unitCount] = (short)i;
            ++unitCount;
        }
        // The scratch array is sized for the whole table; only the first unitCount entries are
        // copied out.
        activeIndices = new short[unitCount];
        System.arraycopy(arrs, 0, activeIndices, 0, unitCount);
    }

    public static void releaseAll() {
        Unit.count = 0;
        Unit.units = null;
        Unit.unitsCopy = null;
        Unit.unitCount = 0;
        Unit.activeIndices = null;
        Unit.spawnPool = null;
        Unit.spawnPoolSize = 0;
        Player2.exitIndex = 0;
        Player2.unitCapacityA = 0;
        Player2.unitCapacityB = 0;
        Player2.unitCapacityC = 0;
        Player2.sparkIndex = 0;
        GameCanvas.unitSlots = null;
        GameCanvas.unitNextId = 0;
    }

    /**
     * Reads must follow the record layout: kind and typeId as ints narrowed to short, animState, a
     * flag word, six variable-length shorts, then a length and the attributes.
     */
    private void readUnit(DataInputStream dataInputStream) throws Exception {
        this.kind = (short)GameCanvas.readInt(dataInputStream);
        this.typeId = (short)GameCanvas.readInt(dataInputStream);
        this.animState = GameCanvas.readShort(dataInputStream);
        if (this.typeId == 38) {
            // A later record with the same code overwrites the index, so the last one in file
            // order wins.
            Player2.exitIndex = this.id;
        }
        if (this.kind == 37) {
            Player2.sparkIndex = this.id;
        }
        // bit flags packed into one short
        short s = GameCanvas.readShort(dataInputStream);
        // Example: a flag word of 133 (128 + 4 + 1) sets active, stunned and flipX.
        this.flipX = (s & 1) != 0;
        this.flipY = (s & 2) != 0;
        this.stunned = (s & 4) != 0;
        this.dead = (s & 8) != 0;
        this.floating = (s & 16) != 0;
        this.disabled = (s & 32) != 0;
        this.locked = (s & 64) != 0;
        this.active = (s & 128) != 0;
        this.priority = 3;
        this.posX = GameCanvas.readVarShort(dataInputStream);
        this.posY = GameCanvas.readVarShort(dataInputStream);
        this.x = GameCanvas.readVarShort(dataInputStream);
        this.y = GameCanvas.readVarShort(dataInputStream);
        this.width = GameCanvas.readVarShort(dataInputStream);
        this.height = GameCanvas.readVarShort(dataInputStream);
        int length = GameCanvas.readInt(dataInputStream);
        if (length > 0) {
            // The length is halved to give the attribute count, e.g. 8 becomes 4 entries.
            length >>= 1;
            this.attributes = new short[length];
            for (int i = 0; i < length; ++i) {
                this.attributes[i] = GameCanvas.readVarShort(dataInputStream);
            }
        } else {
            dataInputStream.skip(length);
        }
    }

    public static void linkAnimations() {
        for (int i = 0; i < Unit.count - Player2.extraUnitSlots; ++i) {
            // typeId indexes Sprite2.sprites directly, so it must be a valid index there.
            Unit.units[i].animation = Sprite2.sprites[Unit.units[i].typeId];
        }
    }

    /**
     * Copies animation, type, state, position, box and the flags except flipX and flipY; id, kind,
     * attributes, controller links and the frame cursor stay unchanged.
     */
    public final void copyFrom(Unit unit) {
        this.animation = unit.animation;
        this.typeId = unit.typeId;
        this.stunned = unit.stunned;
        this.dead = unit.dead;
        this.floating = unit.floating;
        this.disabled = unit.disabled;
        this.locked = unit.locked;
        this.active = unit.active;
        this.state = unit.state;
        this.posX = unit.posX;
        this.posY = unit.posY;
        this.x = unit.x;
        this.y = unit.y;
        this.width = unit.width;
        this.height = unit.height;
    }

    /**
     * The unit counts as in range when its box overlaps the clip rectangle placed at the camera. A
     * disabled, visible unit is never in range.
     */
    public final void update(int cameraX, int cameraY) {
        boolean inView = false;
        // The box spans posX + x to posX + width and posY + y to posY + height. Example: posX 100,
        // x -8 and width 8 with cameraX 0 give 92 to 108, in range horizontally while clipWidth is
        // at least 92.
        if (!(this.disabled && !this.hidden) && this.posX + this.width >= cameraX && this.posX + this.x <= cameraX + ScreenConfig.clipWidth && this.posY + this.height >= cameraY && this.posY + this.y <= cameraY + ScreenConfig.clipHeight) {
            inView = true;
        }
        this.inRange = inView;
    }

    public final void release() {
        // Forces active, non-floating units into range regardless of the camera; other units keep
        // their current inRange.
        if (this.active && !this.floating) {
            this.inRange = true;
        }
    }

    /**
     * The ordering key is posY; the priority field is not read here.
     */
    public final int getPriority() {
        return this.posY;
    }

    public final boolean isVisible() {
        return this.inRange;
    }

    public final boolean isFloating() {
        return this.floating;
    }

    /**
     * Same as drawAnimationEx with clipping on; both pass false as the last argument, where
     * renderDirect passes true.
     */
    public final void drawAnimation(Graphics graphics, int anchorX, int anchorY, boolean hflip, boolean vflip, int frame, int tileRow) {
        this.animation.paintAnimated(true, frameSeed, graphics, anchorX, anchorY, hflip, vflip, frame, tileRow, false);
    }

    public final void drawAnimationEx(boolean useSetClip, Graphics graphics, int anchorX, int anchorY, boolean hflip, boolean vflip, int frame, int tileRow) {
        this.animation.paintAnimated(useSetClip, frameSeed, graphics, anchorX, anchorY, hflip, vflip, frame, tileRow, false);
    }

    /**
     * Runs only while playing, visiting every slot up to Player2.unitCapacityC and skipping empty,
     * state-5 and disabled units.
     */
    public static void updateAll() {
        if (!GameCanvas.isPlaying()) {
            return;
        }
        for (int i = 0; i < Player2.unitCapacityC; ++i) {
            UnitController controller;
            Unit unit = Unit.units[i];
            if (unit == null || unit.state == 5 || unit.disabled) continue;
            unit.advanceFrame();
            if (unit.controllerIndex < 0) continue;
            controller = GameCanvas.controllers[unit.controllerIndex];
            if (controller.spawnedUnit != null) {
                controller.spawnedUnit.advanceFrame();
            }
            // A controller's own animation steps only until animDone; setAnimFlag then stops both
            // its stepping here and its drawing in paint.
            if (controller.animUnit == null || controller.animFlag) continue;
            if (GameCanvas.isPlaying()) {
                controller.advanceFrame();
            }
            if (!controller.animDone) continue;
            controller.setAnimFlag();
        }
    }

    public final void paint(Graphics graphics, int cameraX, int cameraY) {
        int markerX;
        // The body is drawn first, so the player overlay, controller overlays, hint marker and
        // pending effect all appear on top of it.
        if (!this.hidden) {
            this.renderDirect(graphics, cameraX, cameraY);
        }
        if (GameCanvas.player != null && this.equals(GameCanvas.player.sprite)) {
            GameCanvas.player.drawBody(graphics, 0 - cameraX + ScreenConfig.viewX, 0 - cameraY + ScreenConfig.viewY);
            GameCanvas.player.paintGhost(graphics, cameraX, cameraY);
            if (GameCanvas.player.isGhostActive()) {
                GameCanvas.player.clearGhost();
            }
        }
        if (this.controllerIndex >= 0) {
            int markerY;
            int bob;
            UnitController controller = GameCanvas.controllers[this.controllerIndex];
            // Hidden units on screen state 4 draw only the controller effect, and the early return
            // also skips the hint marker and pending effect.
            if (this.hidden && GameCanvas.screenState == 4) {
                controller.drawEffect(graphics, cameraX, cameraY);
                return;
            }
            controller.isDefending = true;
            controller.drawHealthBar(graphics, 0 - cameraX + ScreenConfig.viewX, 0 - cameraY + ScreenConfig.viewY);
            if (controller.slot == 0) {
                // bobbing marker arrow above the controlled unit
                bob = markerTick > 3 ? 2 : 0;
                markerTick++;
                if (markerTick > 6) {
                    markerTick = 0;
                }
                markerX = controller.unit.posX - cameraX + ScreenConfig.viewX;
                markerY = controller.unit.posY - cameraY + ScreenConfig.viewY - controller.getHeight2() - 5 + bob;
                // A black downward triangle 10 wide with a smaller red one inside forms an
                // outlined arrow whose tip sits 5 pixels above the controller's reported height.
                Sprite2.setClip(graphics, markerX - 5, markerY - 5, 10, 10);
                graphics.setColor(0);
                graphics.fillTriangle(markerX, markerY, markerX - 5, markerY - 5, markerX + 5, markerY - 5);
                graphics.setColor(16711680);
                graphics.fillTriangle(markerX, markerY - 1, markerX - 3, markerY - 4, markerX + 3, markerY - 4);
            }
            if (controller.getMarker() > 0) {
                // getMarker is a 1-based icon number, with 0 meaning none.
                GameCanvas.drawIcon(graphics, controller.getMarker() - 1, controller.unit.posX - cameraX + ScreenConfig.viewX, controller.unit.posY - cameraY + ScreenConfig.viewY - controller.getHeight2() - 2);
            }
            if (controller.animUnit != null && !controller.animFlag) {
                controller.drawSprite(graphics, cameraX, cameraY);
            }
            // Clearing hasTarget fires just one effect toward the target, once frameIndex passes 1
            // in animation states 38 to 41.
            if (this.kind == 17 && controller.hasTarget && (this.animState == 38 || this.animState == 39 || this.animState == 40 || this.animState == 41) && this.frameIndex > 1) {
                controller.hasTarget = false;
                GameCanvas.instance.addEffect(controller, controller.getUnitX(), controller.getCenterY(), GameCanvas.directionBetween(this, controller.targetActor.getCell()), 5, controller.stance, null);
            }
        }
        GameCanvas.drawHintMarker(graphics, this, this.posX - cameraX + ScreenConfig.viewX, this.posY - cameraY + this.y + ScreenConfig.viewY);
        if (this.effectIndex >= 0) {
            // The pending effect is the single shared GameCanvas.effectSprite, drawn 3 pixels
            // right of the unit and stepped only while the game can advance.
            Unit pending = GameCanvas.effectSprite;
            pending.animation.paintAnimated(true, -1, graphics, this.posX - cameraX + 3 + ScreenConfig.viewX, this.posY - cameraY + this.y + ScreenConfig.viewY, pending.flipX, pending.flipY, pending.frameValue, 0, true);
            if (GameCanvas.isPlaying() && GameCanvas.canAdvance()) {
                pending.advanceFrame();
            }
            if (pending.finished) {
                // When that animation finishes, the link is cleared and GameCanvas is told, so the
                // effect stops drawing here.
                this.effectIndex = -1;
                GameCanvas.finishEffect();
            }
        }
    }

    public final void renderDirect(Graphics graphics, int cameraX, int cameraY) {
        // Screen position is world position minus camera plus view origin, the same mapping used
        // throughout paint.
        this.animation.paintAnimated(true, frameSeed, graphics, this.posX - cameraX + ScreenConfig.viewX, this.posY - cameraY + ScreenConfig.viewY, this.flipX, this.flipY, this.frameValue, this.layer, true);
    }

    public final void setState(int newState, boolean force) {
        // Requesting the current state again does nothing unless forced, so a playing animation is
        // not restarted.
        if (!force && this.animState == newState) {
            return;
        }
        this.animState = (short)newState;
        this.frameIndex = 0;
        this.frameValue = (short)this.animation.getStepFrame(this.animState, 0);
        this.frameTick = 0;
        this.finished = false;
    }

    public final void advanceFrame() {
        this.frameTick = (short)(this.frameTick + 1);
        // Each step lasts getStepDuration calls; with durations 2, 3 and 2, the step changes on
        // the 2nd, 5th and 7th call.
        if (this.frameTick < this.animation.getStepDuration(this.animState, this.frameIndex)) {
            return;
        }
        this.frameTick = 0;
        this.flagged = false;
        this.frameIndex = (short)(this.frameIndex + 1);
        if (this.frameIndex >= this.animation.getStepCount(this.animState)) {
            // finished stays true until setState; a looping animation restarts at step 0 and a
            // non-looping one holds its last step.
            this.finished = true;
            if (this.loop) {
                this.frameIndex = 0;
            } else {
                this.frameIndex = (short)(this.frameIndex - 1);
            }
            if (this.duration == -2) {
                this.disabled = true;
                this.duration = -1;
            }
        }
        this.frameValue = (short)this.animation.getStepFrame(this.animState, this.frameIndex);
        // The time limit is tested only when a step ends, so a unit can outlive its duration by up
        // to one step.
        if (this.duration > 0 && this.duration < GameCanvas.currentTime - this.startTick) {
            this.loop = false;
            this.duration = -1;
            this.disabled = true;
        }
    }

    /**
     * Looks the given number of frames ahead without wrapping; past the end, the current frame.
     */
    public final int peekFrame(int ahead) {
        // Example: with 4 steps and frameIndex 2, ahead 1 gives step 3's frame and ahead 2 returns
        // frameValue.
        if (this.frameIndex + ahead < this.animation.getStepCount(this.animState)) {
            return this.animation.getStepFrame(this.animState, this.frameIndex + ahead);
        }
        return this.frameValue;
    }
}
