/**
 * Một lệnh trong kịch bản.
 * Mỗi lệnh đọc tham số, thao tác trên engine, rồi ghi kết quả
 * hoặc chuyển sang bước kế tiếp.
 */
public final class ScriptCommand {

    /**
     * Only beginScene reads this instance reference, to call setScene(0); every other handler
     * works through static GameCanvas, GameState and Unit state.
     */
    public GameCanvas engine;          // engine
    /**
     * Handlers read operands from here by pc plus an offset. Those that push a value call
     * setResult and never skipTo. All others finish with skipTo(pc, n), where n is the number of
     * operand slots they consumed.
     */
    public ScriptProgram program;            // operand reads, results and step control

    /**
     * The default -1 matches no case in execute, so a command whose opcode was never assigned does
     * nothing. Any value outside 0 to 37 behaves the same way.
     */
    public int opcode = -1;
    public int retryCount;

    public String text2;
    public boolean flag;

    /**
     * Only stores the two references; no operand is read until execute runs.
     */
    public ScriptCommand(GameCanvas engine, ScriptProgram program) {
        this.engine = engine;
        this.program = program;
    }

    /**
     * pc is passed unchanged to the chosen handler, which uses it as the base for every operand
     * offset, result slot and skipTo call.
     */
    public final void execute(int pc) {
        switch (opcode) {
            case 0:  pushQuestIndex(pc); return;
            case 1:  pushBoolFlag(pc); return;
            case 2:  openDialog(pc); return;
            case 3:  setMessageOpen(pc); return;
            case 4:  pushSelected(pc); return;
            case 5:  setQuestValue(pc); return;
            case 6:  addTask(pc); return;
            case 7:  updateTask(pc); return;
            case 8:  dropQuest(pc); return;
            case 9:  setTimer(pc); return;
            case 10: updateSprite(pc); return;
            case 11: setSpriteFrame(pc); return;
            case 12: playSound(pc); return;
            case 13: enterMap(pc); return;
            case 14: setLabel(pc); return;
            case 15: setQuestRows(pc); return;
            case 16: pushQuestComplete(pc); return;
            case 17: grantRewards(pc); return;
            case 18: resetScores(pc); return;
            case 19: setSpriteVisible(pc); return;
            case 20: moveSprite(pc); return;
            case 21: delayTenths(pc); return;
            case 22: linkSprite(pc); return;
            case 23: setCutscene(pc); return;
            case 24: stopMove(pc); return;
            case 25: setSpeed(pc); return;
            case 26: spawnUnit(pc); return;
            case 27: beginScene(pc); return;
            case 28: learnSkill(pc); return;
            case 29: setTitle(pc); return;
            case 30: setHeroPosition(pc); return;
            case 31: centerCamera(pc); return;
            // Opcode 32 reads no operand and calls neither setResult nor skipTo on the program.
            case 32: /* không-op */ return; 
            case 33: spawnEffects(pc); return;
            case 34: showMessage(pc); return;
            case 35: focusHero(pc); return;
            case 36: pushLevel(pc); return;
            case 37: pushHasSkill(pc); return;
        }
    }

    // ----- 2: openDialog(ind, txt)
    private void openDialog(int pc) {
        // This is set before the operands are read. showMessage sets the same value, so both text
        // commands leave the dialog in the same state.
        GameCanvas.dialogState = -102;
        int ind = readInt(pc, 0);
        String txt = readString(pc, 1);
        GameCanvas.messageShown = true;
        GameCanvas.messageOpen = true;
        // An ind of 1000 shows the text with no speaker and portrait -1 and leaves dialogIndex
        // untouched. Any other value is stored in dialogIndex, which pushSelected later reports,
        // and the current character and portrait are shown.
        if (ind == 1000) {
            GameState.showHint(null, txt, -1);
        } else {
            GameState.dialogIndex = ind;
            GameState.showHint(GameState.currentCharacter(), txt, GameState.speakerPortrait());
        }
        program.skipTo(pc, 2);
    }

    // ----- 1: pushBoolFlag() -> !messageShown == push
    private void pushBoolFlag(int pc) {
        // The result is inverted: 1 while no message has been shown, 0 once openDialog or
        // showMessage has set messageShown.
        program.setResult(pc, 0, GameCanvas.messageShown ? 0 : 1);
    }

    // ----- 0: pushQuestIndex()
    private void pushQuestIndex(int pc) {
        // A negative index from indexOf is clamped to 0, so a missing target pushes the same
        // result as a target at index 0.
        int v = GameCanvas.player.indexOf(GameState.pendingTarget);
        program.setResult(pc, 0, v < 0 ? 0 : v);
    }

    // ----- 3: setMessageOpen(flag)
    private void setMessageOpen(int pc) {
        // Any nonzero operand opens the message; only 0 closes it.
        GameCanvas.messageOpen = readInt(pc, 0) != 0;
        program.skipTo(pc, 1);
    }

    // ----- 4: pushSelected() 
    private void pushSelected(int pc) {
        // The value comes from the last openDialog call with an ind other than 1000. Dialogs with
        // ind 1000 leave the earlier value in place.
        program.setResult(pc, 0, GameState.dialogIndex);
    }

    // ----- 5: setQuestValue(v)
    private void setQuestValue(int pc) {
        int v = readInt(pc, 0);
        // The quest is keyed by GameState.pendingTarget, not by an operand, so that target must
        // already be set.
        GameCanvas.player.setQuestValue(GameState.pendingTarget, v);
        program.skipTo(pc, 1);
    }

    // ----- 6: addTask(name,extra,flag)
    private void addTask(int pc) {
        String name = readString(pc, 0);
        // Operand 2 becomes a boolean: any nonzero value is true.
        GameCanvas.player.addQuest(GameState.pendingTarget, name, readString(pc, 1), readInt(pc, 2) != 0);
        GameCanvas.showBanner("Công tác |"+name+"", 3);
        // The commit comes before skipTo(pc, 3), the same order used by every handler that
        // commits.
        program.commit(pc);
        program.skipTo(pc, 3);
    }

    // ----- 7: updateTask(name,extra,flag)
    private void updateTask(int pc) {
        String name = readString(pc, 0).trim();
        String extra = readString(pc, 1);
        // As with addTask, only 0 becomes false when this is passed to updateQuest.
        int rewards = readInt(pc, 2);
        // A blank or whitespace-only name becomes null before it is passed to updateQuest.
        if (name.equals("")) name = null;
        GameCanvas.player.updateQuest(GameState.pendingTarget, name, extra, rewards != 0);
        program.skipTo(pc, 3);
    }

    // ----- 8: dropQuest()
    private void dropQuest(int pc) {
        // No operands are read, so the step advances by 0 slots.
        GameCanvas.player.dropQuest();
        GameCanvas.refreshState();
        program.skipTo(pc, 0);
    }

    // ----- 9: setTimer(val)
    private void setTimer(int pc) {
        // refreshState runs after the timer changes so the shown state picks up the new value.
        GameCanvas.player.setTimer(readInt(pc, 0));
        GameCanvas.refreshState();
        program.skipTo(pc, 1);
    }

    // ----- 10: updateSprite(spriteId, spriteIndex)
    private void updateSprite(int pc) {
        int spriteId = readInt(pc, 0);
        int spriteIndex = readInt(pc, 1);   
        // A spriteIndex of 1000 targets the player's sprite. Below 1000 it indexes Unit.units and
        // remembers that unit as pendingSprite. Above 1000 it reuses the pendingSprite remembered
        // earlier. Example: (5, 3) then (7, 2000) first gives unit 3 effectIndex 5, then
        // effectIndex 7.
        if (spriteIndex == 1000) {
            // The cast to short drops the high bits of spriteId values outside the short range.
            // setState still receives the full int.
            GameCanvas.player.sprite.effectIndex = (short) spriteId;
            GameCanvas.effectSprite.setState(spriteId, true);
        } else if (spriteIndex < 1000) {
            Unit actor = Unit.units[spriteIndex];
            actor.effectIndex = (short) spriteId;
            GameCanvas.effectSprite.setState(spriteId, true);
            GameCanvas.player.pendingSprite = actor;
        } else {
            GameCanvas.player.pendingSprite.effectIndex = (short) spriteId;
            GameCanvas.effectSprite.setState(spriteId, true);
        }
        // All three branches end the same way: input unlocked, sceneStep reset to 0, then commit.
        GameCanvas.inputLocked = false;
        GameCanvas.sceneStep = 0;
        program.commit(pc);
        program.skipTo(pc, 2);
    }

    // ----- 11: setSpriteFrame(spriteIndex, animIndex)
    private void setSpriteFrame(int pc) {
        int spriteIndex = readInt(pc, 0);
        int animIndex = readInt(pc, 1);
        // Both operands pass straight through; spriteIndex must be a valid Unit.units index.
        GameCanvas.activateUnit(Unit.units[spriteIndex], animIndex);
        program.skipTo(pc, 2);
    }

    // ----- 12: playSound()
    private void playSound(int pc) {
        // This reads no operands. It sets a delay of 100 and switches to phase 9 before advancing
        // by 0.
        program.setDelay(pc, 100);
        GameCanvas.setPhase(9);
        program.skipTo(pc, 0);
    }

    // ----- 13: enterMap(immediate)
    private void enterMap(int pc) {
        int immediate = readInt(pc, 0);
        // Only immediate == 1 grants the skill of pendingTarget. Every value still restores camera
        // follow, the player's stance, ends the cutscene and sets phase 4.
        if (immediate == 1) {
            GameCanvas.player.addSkill(GameState.skillIdOf(GameState.pendingTarget));
            GameCanvas.refreshState();
        }
        GameCanvas.cameraFollow = true;
        GameCanvas.setStance(GameCanvas.player.stance);
        GameCanvas.endCutscene();
        GameCanvas.setPhase(4);
        program.skipTo(pc, 1);
    }

    // ----- 28: changmap(id)
    private void learnSkill(int pc) {
        int id = readInt(pc, 0);
        // Unlike enterMap, the skill comes from the operand id passed through skillIdOf, not from
        // pendingTarget.
        GameCanvas.player.addSkill(GameState.skillIdOf(id));
        GameCanvas.refreshState();
        program.skipTo(pc, 1);
    }

    // ----- 14: setLabel(label)
    private void setLabel(int pc) {
        GameCanvas.player.scriptLabel = readString(pc, 0);
        program.skipTo(pc, 1);
    }

    // ----- 15: readTable()
    private void setQuestRows(int pc) {
        // Operand layout is actorIndex, count, then count triples of type, id and need. For count
        // 2 the triples sit at offsets 2-4 and 5-7, so skipTo advances 2 + 2*3 = 8.
        int actorIndex = program.readIntArg(pc, 0);
        int count = program.readIntArg(pc, 1);
        int[] types = new int[count];
        int[] ids = new int[count];
        int[] needs = new int[count];
        int[] haves = new int[count];
        for (int i = 0; i < count; i++) {
            types[i] = program.readIntArg(pc, 2 + i * 3);
            ids[i] = program.readIntArg(pc, 3 + i * 3);
            needs[i] = program.readIntArg(pc, 4 + i * 3);
            // Progress always starts at 0 for every row; no operand supplies it.
            haves[i] = 0;
        }
        // actorIndex 0 replaces the player's own rows. Any other value attaches the rows to
        // pendingTarget.
        if (actorIndex == 0) {
            GameCanvas.player.setRows(types, ids, needs, haves);
        } else {
            GameCanvas.player.setRowsFor(GameState.pendingTarget, types, ids, needs, haves);
        }
        program.skipTo(pc, 2 + count * 3);
    }

    // ----- 16: hasSlot()
    private void pushQuestComplete(int pc) {
        // The quest index for pendingTarget is looked up first. Completion of that index is then
        // pushed as 1 or 0.
        int v = GameCanvas.player.questIndexOf(GameState.pendingTarget);
        boolean has = GameCanvas.player.isQuestComplete(v);
        program.setResult(pc, 0, has ? 1 : 0);
    }

    // ----- 17: getReward(showName, count)
    private void grantRewards(int pc) {
        // Operand layout is showName, count, then count entries of (op, value), where op 2 adds a
        // third qty slot. p tracks the next offset. Example: entries (0,50) and (2,3004,2) use
        // offsets 2-3 and 4-6, so skipTo advances to 7.
        int showName = program.readIntArg(pc, 0);
        int count = program.readIntArg(pc, 1);
        int p = 2;
        String notice = "";
        Object last = null;
        for (int i = 0; i < count; i++) {
            int op = program.readIntArg(pc, p++);
            int value = program.readIntArg(pc, p++);
            switch (op) {
                case 0: { // currency
                    // Money is always added as value times limitB. showName only decides whether
                    // the notice lists the unscaled value.
                    if (showName == 0) GameCanvas.player.addMoney(value * GameCanvas.limitB);
                    else { GameCanvas.player.addMoney(value * GameCanvas.limitB); notice += "Tiền +" + value + "|"; }
                    break;
                }
                case 1: { // experience
                    if (showName == 0) GameCanvas.player.addExp(value);
                    else if (showName == 1) { int g = GameCanvas.player.addExp(value); notice += "Kinh nghiệm +" + g + "|"; }
                    break;
                }
                case 2: { // inventory slot: encoded as section*1000 + index
                    // Example: 3004 splits into cat 3 and slot 4.
                    int cat = value / 1000;
                    int slot = value % 1000;
                    // qty is read whatever showName is, so later entries stay aligned with their
                    // offsets.
                    int qty = program.readIntArg(pc, p++);
                    if (showName == 0) GameCanvas.player.grantItem(cat, slot, qty);
                    else {
                        String name = ItemData.getName(cat, slot);
                        // With showName nonzero the item is not granted here. It is queued in
                        // pendingRewards, and named in the notice, only when compactItems returns
                        // a positive count. A qty of 1 omits the " xN" suffix.
                        if (GameCanvas.player.compactItems() > 0) {
                            notice += qty == 1 ? (name + "|") : (name + " x" + qty + "|");
                            GameState.pendingRewards.addElement(new int[]{cat, slot, qty});
                        }
                    }
                    break;
                }
                case 3: { // owned flag
                    GameState.unlockRecipe(value);
                    // value is split into a row and a column of recipeIds: 205 gives row 2, column
                    // 5.
                    notice += ItemData.getNameById(GameState.recipeIds[value / 100][value % 100]) + "cheat" + " x1" + "|";
                    break;
                }
            }
        }
        // The banner appears only if some entry appended text. With showName 0 this happens only
        // through op 3 entries.
        if (!notice.equals("")) GameCanvas.showBanner("Truy cập |" + notice, 2);
        program.commit(pc);
        program.skipTo(pc, p);
    }

    // ----- 18: clearTask(target, type)
    private void resetScores(int pc) {
        int target = readInt(pc, 0);
        int type = readInt(pc, 1);
        // target 0 stores type as the path mode. For target 1 the type operand is read but unused.
        if (target == 0) {
            PathSettings.pathMode = type;
        } else if (target == 1) {
            // Loop bounds come from Player2.ownedFlags. Row 0 is cleared in full, and every
            // other row is cleared only in columns 0 to 4. Any other target value only consumes
            // the operands.
            for (int i = 0; i < Player2.ownedFlags.length; i++) {
                for (int j = 0; j < Player2.ownedFlags[i].length; j++) {
                    if (i == 0) Player2.ownedFlags[i][j] = 0;
                    else if (j < 5) Player2.ownedFlags[i][j] = 0;
                }
            }
        }
        // Two operands are consumed for every target value.
        program.skipTo(pc, 2);
    }

    // ----- 19: setSpriteVisible(spriteIndex, visible)
    private void setSpriteVisible(int pc) {
        int spriteIndex = readInt(pc, 0);
        int visible = readInt(pc, 1);
        // Only 0 hides the unit; any other value enables it.
        Unit.units[spriteIndex].disabled = visible == 0;
        program.skipTo(pc, 2);
    }

    // ----- 20: moveSprite(actorIndex, doJump, x, y, stance, dir, animIndex, camFlag)
    private void moveSprite(int pc) {
        // There are eight operands. dir also acts as the commit flag below, and targetIndex is
        // used only when both x and y are 0.
        int actorIndex = readInt(pc, 0);
        int doJump = readInt(pc, 1);
        int x = readInt(pc, 2);
        int y = readInt(pc, 3);
        int stance = readInt(pc, 4);
        int dir = readInt(pc, 5);
        int animIndex = readInt(pc, 6);
        int targetIndex = readInt(pc, 7);
        Unit actor = Unit.units[actorIndex];
        // The start position is captured before any camera move so the facing direction is
        // computed from where the unit stood.
        int cx = actor.posX;
        int cy = actor.posY;
        // doJump 1 applies the stance and focuses the camera. The second flag is true only for
        // unit 0.
        if (doJump == 1) {
            GameCanvas.setStance(stance);
            if (actorIndex == 0) GameCanvas.focusCamera(actor, true, true);
            else GameCanvas.focusCamera(actor, false, true);
        }
        actor.values = null;
        // A fresh four-slot array holds destination x, destination y, stance and dir, in that
        // order.
        actor.values = new int[4];
        // A destination of (0, 0) means "walk to the actor at targetIndex". Its position is taken
        // as the target.
        if (x == 0 && y == 0) {
            x = Unit.units[targetIndex].posX;
            y = Unit.units[targetIndex].posY;
            actor.values[0] = x;
            actor.values[1] = y;
        } else {
            actor.values[0] = x;
            actor.values[1] = y;
        }
        // The direction comes from the displacement. Example: from (10,10) to (40,10) the delta is
        // (30,0). Any negative result falls back to animIndex.
        int d = GameCanvas.directionTo(x - cx, y - cy);
        if (d < 0) d = animIndex;
        actor.values[2] = stance;
        actor.values[3] = dir;
        GameCanvas.placeUnit(actor, d);
        GameCanvas.beginMove(actor);
        actor.loop = true;
        actor.disabled = false;
        // The unit is set looping and visible, and the scene moves to step 2.
        GameCanvas.sceneStep = 2;
        // Only dir 1 unlocks input and commits; dir is also stored in values[3].
        if (dir == 1) {
            GameCanvas.inputLocked = false;
            program.commit(pc);
        }
        program.skipTo(pc, 8);
    }

    // ----- 22: linkSprite(actorIndex, mode, x, y, commitFlag)
    private void linkSprite(int pc) {
        // Modes: 4 moves the unit onto unit y's position (x is ignored); 3 hides it; 2 moves it to
        // (x, y); any other mode calls setState(x). Modes 2 to 4 also mark it finished.
        int actorIndex = readInt(pc, 0);
        int mode = readInt(pc, 1);
        int x = readInt(pc, 2);
        int y = readInt(pc, 3);
        int commitFlag = readInt(pc, 4);
        Unit actor = Unit.units[actorIndex];
        GameCanvas.selectedUnit = actorIndex;
        if (mode == 4) {
            // When the unit has an owner, the owner is repositioned through setPosition instead of
            // the unit's own fields.
            if (actor.owner != null) {
                actor.owner.setPosition(Unit.units[y].posX, Unit.units[y].posY);
            } else {
                actor.posX = Unit.units[y].posX;
                actor.posY = Unit.units[y].posY;
            }
            actor.finished = true;
        } else if (mode == 3) {
            actor.disabled = true;
            actor.finished = true;
        } else if (mode == 2) {
            if (actor.owner != null) {
                actor.owner.setPosition(x, y);
            } else {
                actor.posX = x;
                actor.posY = y;
            }
            actor.finished = true;
        } else {
            actor.setState(x, true);
        }
        // Every mode ends with looping off, phase 9 and sceneStep 4. Only commitFlag 1 unlocks
        // input and commits.
        actor.loop = false;
        GameCanvas.setPhase(9);
        GameCanvas.sceneStep = 4;
        if (commitFlag == 1) {
            GameCanvas.inputLocked = false;
            program.commit(pc);
        }
        program.skipTo(pc, 5);
    }

    // ----- 21: multiplyBy100(v)
    private void delayTenths(int pc) {
        int v = readInt(pc, 0);
        // The operand is scaled by 100: an operand of 15 sets a delay of 1500.
        program.setDelay(pc, v * 100);
        program.skipTo(pc, 1);
    }

    // ----- 23: setCutscene(block)
    private void setCutscene(int pc) {
        int block = readInt(pc, 0);
        // block 1 starts the cutscene: it unlocks input, turns on auto-walk and immediately
        // finishes it, then commits. Any other value ends the cutscene and sets a delay of 2000
        // without committing.
        if (block == 1) {
            GameCanvas.cutscene = true;
            GameCanvas.inputLocked = false;
            GameCanvas.setAutoWalk(true);
            GameCanvas.finishAutoWalk();
            program.commit(pc);
        } else {
            GameCanvas.cutscene = false;
            GameCanvas.setAutoWalk(false);
            program.setDelay(pc, 2000);
        }
        program.skipTo(pc, 1);
    }

    // ----- 24: stopMove(block)
    private void stopMove(int pc) {
        int block = readInt(pc, 0);
        // Movement stops whatever block is. Only block 1 sets sceneStep 6 and commits.
        GameCanvas.stopMove();
        if (block == 1) {
            GameCanvas.sceneStep = 6;
            GameCanvas.inputLocked = false;
            program.commit(pc);
        }
        program.skipTo(pc, 1);
    }

    // ----- 25: setSpeed(time, block)
    private void setSpeed(int pc) {
        int time = readInt(pc, 0);
        int block = readInt(pc, 1);
        // The speed always changes. Only block 1 sets sceneStep 5 and commits.
        GameCanvas.setSpeedValue(time);
        if (block == 1) {
            GameCanvas.sceneStep = 5;
            GameCanvas.inputLocked = false;
            program.commit(pc);
        }
        program.skipTo(pc, 2);
    }

    // ----- 26: spawnUnit(direction, kind, ai, arrived, speedDelta, sfx, msg)
    private void spawnUnit(int pc) {
        int direction = readInt(pc, 0);
        int kind = readInt(pc, 1); 
        int ai = readInt(pc, 2);
        int arrived = readInt(pc, 3);
        int speedDelta = readInt(pc, 4);
        int sfx = readInt(pc, 5);
        int msg = readInt(pc, 6);
        // A msg of 1000 becomes -1 before it is passed on.
        if (msg == 1000) msg = -1;
        GameCanvas.player.changeSpeed(speedDelta);
        // Only sfx 1 sets networkBusy, while spawnAttacker gets sfx != 0. For example, sfx 2
        // passes true but leaves networkBusy unchanged.
        if (sfx == 1) {
            GameCanvas.networkBusy = true;
        }
        GameCanvas.spawnAttacker(direction, kind, ai, msg, arrived != 0, sfx != 0);
        // This always commits, with no flag operand, then consumes seven operands.
        program.commit(pc);
        program.skipTo(pc, 7);
    }

    // ----- 27: beginScene(sceneId)
    private void beginScene(int pc) {
        int sceneId = readInt(pc, 0);
        // The id is stored before setScene(0) runs on the instance engine. Waiting for input is
        // then cleared.
        GameCanvas.sceneId = sceneId;
        engine.setScene(0);
        GameCanvas.waitingInput = false;
        program.skipTo(pc, 1);
    }

    // ----- 29: setTitle(_, text)
    private void setTitle(int pc) {
        // The first operand is read and discarded but still counted in skipTo(pc, 2).
        readInt(pc, 0);
        String text = readString(pc, 1);
        GameCanvas.dialogText = text;
        GameCanvas.dialogSlot = -1;
        program.skipTo(pc, 2);
    }

    // ----- 30: setTablePosition(x, y)
    private void setHeroPosition(int pc) {
        int x = readInt(pc, 0);
        int y = readInt(pc, 1);
        // Both operands pass straight to the player.
        GameCanvas.player.setTablePosition(x, y);
        program.skipTo(pc, 2);
    }

    // ----- 31: moveMap(actorIndex, x, y, speed)
    private void centerCamera(int pc) {
        int actorIndex = readInt(pc, 0);
        int x = readInt(pc, 1);
        int y = readInt(pc, 2);
        int speed = readInt(pc, 3);
        // The camera's top-left is the target point minus half the screen width and half the clip
        // height, which centers the point. Example: width 240, clip height 320 and point (500,
        // 400) give (380, 240). actorIndex 1000 uses x and y; otherwise the unit's position is
        // used and x and y are ignored.
        if (actorIndex == 1000) {
            GameCanvas.cameraFollow = false;
            GameCanvas.moveCameraTo(x - (ScreenConfig.screenWidth >> 1), y - (ScreenConfig.clipHeight >> 1), speed, false);
        } else {
            GameCanvas.cameraFollow = false;
            Unit actor = Unit.units[actorIndex];
            GameCanvas.moveCameraTo(actor.posX - (ScreenConfig.screenWidth >> 1), actor.posY - (ScreenConfig.clipHeight >> 1), speed, false);
        }
        // Both paths end in sceneStep 1 with input unlocked and a commit.
        GameCanvas.sceneStep = 1;
        GameCanvas.inputLocked = false;
        program.commit(pc);
        program.skipTo(pc, 4);
    }

    // ----- 35: moveMapToHero(_)
    private void focusHero(int pc) {
        // The single operand is discarded. Unit 0 is focused with flags (true, false), whereas
        // moveSprite passes true as the third flag.
        readInt(pc, 0);
        GameCanvas.cameraFollow = false;
        Unit actor = Unit.units[0];
        GameCanvas.focusCamera(actor, true, false);
        GameCanvas.sceneStep = 1;
        GameCanvas.inputLocked = false;
        program.commit(pc);
        program.skipTo(pc, 1);
    }

    // ----- 33: moveEffectFly(effectIndex, direction, amount, speed)
    private void spawnEffects(int pc) {
        int effectIndex = readInt(pc, 0);
        int direction = readInt(pc, 1);
        int amount = readInt(pc, 2);
        int speed = readInt(pc, 3);
        // Only effectIndex 1 and 2 act; other values still consume all four operands.
        switch (effectIndex) {
            case 1: {
                int startRow = 0, duration = 0;
                boolean flipX = false, loop = false;
                boolean ok = true;
                // Each direction from 0 to 3 picks a start row, duration, flip and loop and lowers
                // speed by 16. Any other direction sets ok to false and nothing changes.
                switch (direction) {
                    case 0: startRow = 90;  duration = 15; flipX = false; loop = false; speed -= 16; break;
                    case 1: startRow = -90; duration = 15; flipX = false; loop = true;  speed -= 16; break;
                    case 2: startRow = 180; duration = 14; flipX = true;  loop = false; speed -= 16; break;
                    case 3: startRow = 0;   duration = 14; flipX = false; loop = false; speed -= 16; break;
                    default: ok = false;
                }
                if (ok) {
                    // speed is used as a y coordinate. Example: direction 0, amount 100, speed 200
                    // leaves speed at 184, puts the hero-slot unit at (100, 176) and moves
                    // effects[0] to (100, 184) at row 90.
                    Unit.units[GameState.heroSlot].posX = amount;
                    Unit.units[GameState.heroSlot].posY = speed - 8;
                    Unit.units[GameState.heroSlot].disabled = false;
                    Unit.units[GameState.heroSlot].setState(16, true);
                    Unit.units[GameState.heroSlot].duration = -2L;
                    Unit.units[GameState.heroSlot].animStep = 1;
                    Sprite2D slot = Sprite2D.effects[0];
                    slot.moveTo(amount, speed, startRow);
                    slot.bind(Unit.units[GameState.heroSlot].animation, duration, flipX, loop);
                    slot.restart();
                }
                break;
            }
            case 2: {
                // Four sprites are placed around (amount, speed), all at -90. Example: amount 100,
                // speed 200 gives (150,200), (50,200), (100,235) and (100,198). Only effects[4]
                // receives onEvent(1).
                Sprite2D.effects[1].moveTo(amount + 50, speed, -90);
                Sprite2D.effects[2].moveTo(amount - 50, speed, -90);
                Sprite2D.effects[3].moveTo(amount, speed + 35, -90);
                Sprite2D.effects[4].moveTo(amount, speed - 2, -90);
                Sprite2D.effects[4].onEvent(1);
                Sprite2D.effects[1].bind(Unit.units[GameState.heroSlot].animation, 13, false, false);
                Sprite2D.effects[2].bind(Unit.units[GameState.heroSlot].animation, 13, false, false);
                Sprite2D.effects[3].bind(Unit.units[GameState.heroSlot].animation, 13, false, false);
                Sprite2D.effects[4].bind(Unit.units[GameState.heroSlot].animation, 13, false, false);
                Sprite2D.effects[1].restart();
                Sprite2D.effects[2].restart();
                Sprite2D.effects[3].restart();
                Sprite2D.effects[4].restart();
                // The hero-slot unit is prepared as in effect 1, but at speed - 16: (100, 184) in
                // the example.
                Unit.units[GameState.heroSlot].posX = amount;
                Unit.units[GameState.heroSlot].posY = speed - 16;
                Unit.units[GameState.heroSlot].disabled = false;
                Unit.units[GameState.heroSlot].setState(16, true);
                Unit.units[GameState.heroSlot].duration = -2L;
                Unit.units[GameState.heroSlot].animStep = 1;
                break;
            }
        }
        program.skipTo(pc, 4);
    }

    // ----- 34: showMessage(text)
    private void showMessage(int pc) {
        // The same dialog setup as openDialog, but the text goes through showMessage with 30 and
        // no speaker.
        GameCanvas.dialogState = -102;
        String text = readString(pc, 0);
        GameCanvas.messageShown = true;
        GameCanvas.messageOpen = true;
        GameState.showMessage(text, 30);
        program.skipTo(pc, 1);
    }

    // ----- 36: getP()  -> player power level
    private void pushLevel(int pc) {
        program.setResult(pc, 0, GameCanvas.player.power);
    }

    // ----- 37: hasItem(skill index)  -> pushes 1/0
    private void pushHasSkill(int pc) {
        int skill = readInt(pc, 0);
        // The operand goes through skillIdOf. findSlot returns -1 when the skill is absent, so any
        // index above -1 pushes 1.
        int slot = GameCanvas.player.findSlot(GameState.skillIdOf(skill));
        // The result goes to offset 1, after the single operand at offset 0. The operandless push
        // handlers use offset 0.
        program.setResult(pc, 1, slot > -1 ? 1 : 0);
    }

    /** readIntArg(pc, offset) -- đọc một tham số kiểu int cho lệnh hiện tại */
    private int readInt(int pc, int offset) {
        // setQuestRows and grantRewards call program.readIntArg directly, which does the same as
        // this helper.
        return program.readIntArg(pc, offset);
    }

    /** readStringArg(pc, offset) -- đọc một tham số chuỗi cho lệnh hiện tại */
    private String readString(int pc, int offset) {
        return program.readStringArg(pc, offset);
    }

    /**
     * Thirty-eight keys, h01 through h38, in order.
     */
    public static final String[] slotKeys = {
        "h01","h02","h03","h04","h05","h06","h07","h08","h09","h10",
        "h11","h12","h13","h14","h15","h16","h17","h18","h19","h20",
        "h21","h22","h23","h24","h25","h26","h27","h28","h29","h30",
        "h31","h32","h33","h34","h35","h36","h37","h38",
    };
}
