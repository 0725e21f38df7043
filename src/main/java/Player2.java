import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The hero: level (power), experience, stats and points, HP and MP, gold, skills, bag and
 * equipment, quests. The statics hold the level's special unit indices and the item rules.
 */
public class Player2 extends Combatant {
    /** Extra runtime unit slots added to a level's own count. */
    public static int extraUnitSlots = 0;
    public static short unitCapacityA;
    public static short unitCapacityB;
    public static short unitCapacityC;
    /** Index of the unit with sprite 38 (the exit) and of the kind-37 hit-spark holder. */
    public static short exitIndex;
    public static short sparkIndex;
    /** Unit whose animation other overlays borrow. */
    public static int overlayIndex;

    /** Bag capacity, a multiple of 7 (the grid is 7 wide). */
    public static int bagCapacity = 35;
    /** Crafting materials owned, by type 0..3 and level 0..8. */
    public static int[][] materialCounts = new int[4][9];
    /** Shortcut bar: [slot][0] 0 empty, 1 skill, 2 item; [slot][1] the skill or bag slot. */
    public static int[][] shortcutLinks = new int[8][2];

    /** Recipe pages (parallel to GameState.recipeIds): 0 unlocked, 1 not yet received; a new hero knows the first four. */
    public static byte[][] ownedFlags = {new byte[20], new byte[26]};
    /** The dismantle action is offered for equipment. */
    public static boolean canDismantle = true;
    /** Names of the quest requirement types. */
    public static final String[] TYPE_NAMES = {"Ti\u00eau di\u1ec7t", "Thu th\u1eadp", "N\u00f3i chuy\u1ec7n"};

    public Unit sprite;
    /** An enemy strike reached the hero this frame. */
    public boolean inRange;
    public int experience;
    public int strength = 5;
    public int vitality = 5;
    public int energy = 5;
    public int statPoints;
    public int skillPoints;
    public int mp;
    public int coins;
    public int[] skillLevels = new int[15];
    public SkillTable[] skills = new SkillTable[15];
    private ItemData[] bag = new ItemData[bagCapacity];
    private ItemData[] equipped = new ItemData[5];
    /** The quest log and the number of its entries. */
    public AnimSprite[] quests = new AnimSprite[10];
    public int questCount;
    /** The actor a script remembered, the label it set, its timer. */
    public Unit pendingSprite;
    public String scriptLabel;
    public int timer;
    /** After-image of the last swing: drawn once at the place it was made. */
    private boolean ghostActive;
    private int ghostX, ghostY, ghostFrame;

    public Player2(Unit unit) {
        materialCounts = new int[4][9];
        shortcutLinks = new int[8][2];
        for (int t = 0; t < ownedFlags.length; t++) {
            for (int r = 0; r < ownedFlags[t].length; r++) {
                ownedFlags[t][r] = (byte) (r < 4 ? 0 : 1);
            }
        }
        sprite = unit;
        unit.owner = this;
        power = 1;
        baseStep = 4;
        hp = getMaxHpLimit();
        mp = getMaxMpTotal();
        for (int i = 0; i < skills.length; i++) {
            skills[i] = new SkillTable();
            skills[i].delayMs = SkillTable.skillCooldowns[i];
            skills[i].iconId = i;
        }
    }

    /** The item in a bag slot, or null. */
    public ItemData getItem(int slot) {
        return slot >= 0 && slot < bag.length ? bag[slot] : null;
    }

    /** 0..4 the equipped items, 5 and up the bag slots from 0. */
    public ItemData getSlotItem(int slot) {
        return slot < 5 ? equipped[slot] : getItem(slot - 5);
    }

    public void putItem(ItemData item, int slot) {
        bag[slot] = item;
    }

    public void removeItem(int slot) {
        if (bag[slot] != null) {
            unlinkItem(bag[slot]);
        }
        bag[slot] = null;
    }

    /** Bag slot of the item with id category * 1000 + index, or -1. */
    public int indexOfItem(int itemId) {
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].category * 1000 + bag[i].index == itemId) {
                return i;
            }
        }
        return -1;
    }

    /** The number of free bag slots. */
    public int compactItems() {
        int n = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == null) {
                n++;
            }
        }
        return n;
    }

    /**
     * Adds quantity of item (category, index): materials go to the material store, other
     * non-equipment joins a stack of the same item, equipment takes a slot each. False when
     * the bag has no room.
     */
    public boolean grantItem(int category, int index, int quantity) {
        if (ItemData.isEarlyStage(category, index)) {
            int type = ItemData.getCategory(category, index);
            materialCounts[type][index - ItemData.getBaseIndex(type, 1)] += quantity;
            return true;
        }
        if (!ItemData.isEquipmentType(category)) {
            int i = indexOfItem(category * 1000 + index);
            if (i >= 0) {
                bag[i].addQuantity(quantity);
                return true;
            }
            if (compactItems() < 1) {
                return false;
            }
            putNew(category, index).setQuantity(quantity);
            return true;
        }
        if (compactItems() < quantity) {
            return false;
        }
        for (int n = 0; n < quantity; n++) {
            putNew(category, index).setQuantity(1);
        }
        return true;
    }

    /** A new item in the first free bag slot, which the caller has checked exists. */
    private ItemData putNew(int category, int index) {
        int free = 0;
        while (bag[free] != null) {
            free++;
        }
        return bag[free] = ItemData.create(category, index);
    }

    /** Moves the bag item into the equipment slot; the caller puts the old one in its place. */
    public void equip(int bagSlot, int equipSlot) {
        unlinkItem(bag[bagSlot]);
        equipped[equipSlot] = bag[bagSlot];
        bag[bagSlot] = null;
        recalcStats();
    }

    /** Takes off the equipped item into the bag; false when the bag is full. */
    public boolean unequip(int equipSlot) {
        if (compactItems() < 1) {
            return false;
        }
        int free = 0;
        while (bag[free] != null) {
            free++;
        }
        bag[free] = equipped[equipSlot];
        equipped[equipSlot] = null;
        recalcStats();
        return true;
    }

    /** Uses one of a stack: effects 24/25 restore HP/MP, 26/27 restore a percentage of them. */
    public void useItem(int slot) {
        ItemData item = bag[slot];
        for (int i = 0; i < item.getEffectTotal(); i++) {
            int v = item.getEffectValueAt(i);
            switch (item.getEffectIdAt(i)) {
                case 24: hp += v; break;
                case 25: mp += v; break;
                case 26: hp += getMaxHpLimit() * v / 100; break;
                case 27: mp += getMaxMpTotal() * v / 100; break;
            }
        }
        recalcStats();
        ItemData.timerPaused = false;
        item.addQuantity(-1);
        if (item.quantity < 1) {
            removeItem(slot);
        }
    }

    /** Swaps two bag slots; shortcut links follow their items. */
    public void swapItems(int a, int b) {
        ItemData t = bag[a];
        bag[a] = bag[b];
        bag[b] = t;
        if (bag[a] != null && bag[a].shortcutSlot >= 0) {
            shortcutLinks[bag[a].shortcutSlot][1] = a;
        }
        if (bag[b] != null && bag[b].shortcutSlot >= 0) {
            shortcutLinks[bag[b].shortcutSlot][1] = b;
        }
    }

    /** Units of item (category, index) in the bag. */
    public int countItems(int category, int index) {
        int n = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].category == category && bag[i].index == index) {
                n += bag[i].quantity;
            }
        }
        return n;
    }

    public void removeItems(int category, int index, int quantity) {
        for (int i = 0; i < bag.length && quantity > 0; i++) {
            if (bag[i] != null && bag[i].category == category && bag[i].index == index) {
                int take = Math.min(quantity, bag[i].quantity);
                bag[i].addQuantity(-take);
                quantity -= take;
                if (bag[i].quantity < 1) {
                    removeItem(i);
                }
            }
        }
    }

    public void addMoney(int amount) {
        coins += amount;
    }

    public void spendGold(int amount) {
        coins -= amount;
    }

    /** Clears a shortcut slot before a new link is written to it. */
    public void clearLinkAt(int slot) {
        if (shortcutLinks[slot][0] == 2 && bag[shortcutLinks[slot][1]] != null) {
            bag[shortcutLinks[slot][1]].shortcutSlot = -1;
        }
        shortcutLinks[slot][0] = 0;
    }

    /** Keeps HP and MP within the maxima after stats or equipment changed. */
    public void recalcStats() {
        if (hp > getMaxHpLimit()) {
            hp = getMaxHpLimit();
        }
        if (mp > getMaxMpTotal()) {
            mp = getMaxMpTotal();
        }
    }

    /** After a bought level-up: full HP and MP at the new level. */
    public void refillHpMp() {
        hp = getMaxHpLimit();
        mp = getMaxMpTotal();
    }

    /** After a bought level-up: timed effects end. */
    public void endTimedEffects() {
        clearEffects();
    }

    /** Gives back every stat and skill point spent. */
    public void refundPoints() {
        statPoints += strength + vitality + energy - 15;
        strength = vitality = energy = 5;
        for (int i = 0; i < skillLevels.length; i++) {
            skillPoints += skillLevels[i];
            skillLevels[i] = 0;
        }
        recalcStats();
    }

    /** Adds dismantled materials of type 0..3 and level 0..8. */
    public static void addMaterials(int type, int levelIndex, int amount) {
        materialCounts[type][levelIndex] += amount;
    }

    /** Half the list price. */
    public static int sellPrice(ItemData item) {
        return item.price / 2;
    }

    /** Equipment with an empty groove. */
    public static boolean canInlay(ItemData target) {
        return ItemData.isEquipmentType(target.category) && target.gemId == -1;
    }

    /** Puts gem gemIndex (of category 6) into the groove. */
    public static void inlay(int gemIndex, ItemData target) {
        target.setGemId(6000 + gemIndex);
    }

    /** Enhancement stones (category 6, kind 5) are the blacksmith's material. */
    public static boolean isMaterial(ItemData item) {
        return ItemData.getCategory(item.category, item.index) == 5;
    }

    public static boolean isEnhanceable(ItemData item) {
        return ItemData.isEquipmentType(item.category);
    }

    /** Writes the hero: level, points, stats, skills, bag, equipment, gold, quests, links. */
    public void save(DataOutputStream out) throws IOException {
        out.writeInt(power);
        out.writeInt(experience);
        out.writeInt(strength);
        out.writeInt(vitality);
        out.writeInt(energy);
        out.writeInt(statPoints);
        out.writeInt(skillPoints);
        out.writeInt(hp);
        out.writeInt(mp);
        out.writeInt(coins);
        for (int i = 0; i < skillLevels.length; i++) {
            out.writeInt(skillLevels[i]);
        }
        for (int i = 0; i < bag.length + equipped.length; i++) {
            ItemData item = i < 5 ? equipped[i] : bag[i - 5];
            out.writeBoolean(item != null);
            if (item != null) {
                out.writeShort(item.category);
                out.writeShort(item.index);
                out.writeShort(item.quantity);
                out.writeShort(item.enhanceLevel);
                out.writeShort(item.gemId);
                out.writeByte(item.shortcutSlot);
            }
        }
        for (int i = 0; i < 36; i++) {
            out.writeInt(materialCounts[i / 9][i % 9]);
        }
        for (int i = 0; i < shortcutLinks.length; i++) {
            out.writeInt(shortcutLinks[i][0]);
            out.writeInt(shortcutLinks[i][1]);
        }
        for (int t = 0; t < ownedFlags.length; t++) {
            out.write(ownedFlags[t]);
        }
        out.writeInt(questCount);
        for (int q = 0; q < questCount; q++) {
            AnimSprite quest = quests[q];
            out.writeInt(quest.id);
            out.writeUTF(quest.name);
            out.writeUTF(quest.text);
            out.writeBoolean(quest.done);
            out.writeInt(quest.value);
            out.writeInt(quest.rowCount);
            for (int r = 0; r < quest.rowCount; r++) {
                out.writeInt(quest.types[r]);
                out.writeInt(quest.ids[r]);
                out.writeInt(quest.haves[r]);
                out.writeInt(quest.needs[r]);
            }
        }
    }

    /** Reads what save wrote. */
    public void load(DataInputStream in) throws IOException {
        power = in.readInt();
        experience = in.readInt();
        strength = in.readInt();
        vitality = in.readInt();
        energy = in.readInt();
        statPoints = in.readInt();
        skillPoints = in.readInt();
        hp = in.readInt();
        mp = in.readInt();
        coins = in.readInt();
        for (int i = 0; i < skillLevels.length; i++) {
            skillLevels[i] = in.readInt();
        }
        for (int i = 0; i < bag.length + equipped.length; i++) {
            ItemData item = null;
            if (in.readBoolean()) {
                item = ItemData.create(in.readShort(), in.readShort());
                item.setQuantity(in.readShort());
                item.setEnhanceLevel(in.readShort());
                item.setGemId(in.readShort());
                item.shortcutSlot = in.readByte();
            }
            if (i < 5) {
                equipped[i] = item;
            } else {
                bag[i - 5] = item;
            }
        }
        for (int i = 0; i < 36; i++) {
            materialCounts[i / 9][i % 9] = in.readInt();
        }
        for (int i = 0; i < shortcutLinks.length; i++) {
            shortcutLinks[i][0] = in.readInt();
            shortcutLinks[i][1] = in.readInt();
        }
        for (int t = 0; t < ownedFlags.length; t++) {
            in.readFully(ownedFlags[t]);
        }
        questCount = in.readInt();
        for (int q = 0; q < questCount; q++) {
            AnimSprite quest = quests[q] = new AnimSprite();
            quest.id = in.readInt();
            quest.name = in.readUTF();
            quest.text = in.readUTF();
            quest.done = in.readBoolean();
            quest.value = in.readInt();
            quest.rowCount = in.readInt();
            quest.types = new int[quest.rowCount];
            quest.ids = new int[quest.rowCount];
            quest.haves = new int[quest.rowCount];
            quest.needs = new int[quest.rowCount];
            for (int r = 0; r < quest.rowCount; r++) {
                quest.types[r] = in.readInt();
                quest.ids[r] = in.readInt();
                quest.haves[r] = in.readInt();
                quest.needs[r] = in.readInt();
            }
        }
    }

    /** The hero's level in a save, which starts with the place (level slot, x, y). */
    public static int levelOfSave(DataInputStream in) throws IOException {
        in.readInt();
        in.readInt();
        in.readInt();
        return in.readInt();
    }

    /** Index of quest id in the log, or -1. */
    public int indexOf(int questId) {
        for (int q = 0; q < questCount; q++) {
            if (quests[q].id == questId) {
                return q;
            }
        }
        return -1;
    }

    public void setQuestValue(int questId, int value) {
        int q = indexOf(questId);
        if (q >= 0) {
            quests[q].value = value;
        }
    }

    /** Adds quest id to the log (or renews it): title, description, done. */
    public void addQuest(int questId, String name, String text, boolean done) {
        int q = indexOf(questId);
        if (q < 0 && questCount < quests.length) {
            q = questCount++;
            quests[q] = new AnimSprite();
            quests[q].id = questId;
        }
        if (q >= 0) {
            quests[q].name = name;
            quests[q].text = text;
            quests[q].done = done;
        }
    }

    /** Updates quest id; a null name keeps the title. */
    public void updateQuest(int questId, String name, String text, boolean done) {
        int q = indexOf(questId);
        if (q >= 0) {
            addQuest(questId, name == null ? quests[q].name : name, text, done);
        }
    }

    /** Drops the quest the script works on from the log. */
    public void dropQuest() {
        int q = indexOf(GameState.pendingTarget);
        if (q >= 0) {
            System.arraycopy(quests, q + 1, quests, q, questCount - q - 1);
            quests[--questCount] = null;
        }
    }

    public void setTimer(int value) {
        timer = value;
    }

    /** Requirement rows of the newest quest: type, thing counted, have, need. */
    public void setRows(int[] types, int[] ids, int[] needs, int[] haves) {
        if (questCount > 0) {
            setRowsFor(quests[questCount - 1].id, types, ids, needs, haves);
        }
    }

    public void setRowsFor(int questId, int[] types, int[] ids, int[] needs, int[] haves) {
        int q = indexOf(questId);
        if (q >= 0) {
            AnimSprite quest = quests[q];
            quest.rowCount = types.length;
            quest.types = types;
            quest.ids = ids;
            quest.needs = needs;
            quest.haves = haves;
        }
    }

    /** The log index of quest id (for isQuestComplete). */
    public int questIndexOf(int questId) {
        return indexOf(questId);
    }

    /**
     * Whether the quest at that log index has every requirement met: type 0 rows count kills
     * (counted as they happen), type 1 items in the bag, type 2 a talk (met).
     */
    public boolean isQuestComplete(int index) {
        if (index < 0) {
            return false;
        }
        AnimSprite quest = quests[index];
        for (int r = 0; r < quest.rowCount; r++) {
            if (quest.types[r] == 1) {
                quest.haves[r] = countItems(quest.ids[r] / 1000, quest.ids[r] % 1000);
            } else if (quest.types[r] == 2) {
                quest.haves[r] = quest.needs[r];
            }
            if (quest.haves[r] < quest.needs[r]) {
                return false;
            }
        }
        return true;
    }

    /** A monster of that kind fell: kill rows count it. */
    public void countKill(int kind) {
        for (int q = 0; q < questCount; q++) {
            AnimSprite quest = quests[q];
            for (int r = 0; r < quest.rowCount; r++) {
                if (quest.types[r] == 0 && quest.ids[r] == kind && quest.haves[r] < quest.needs[r]) {
                    quest.haves[r]++;
                }
            }
        }
    }

    /** Unlocks skill index id at level 1. */
    public void addSkill(int id) {
        if (skillLevels[id] == 0) {
            skillLevels[id] = 1;
        }
    }

    /** id when skill index id is learned, else -1. */
    public int findSlot(int id) {
        return skillLevels[id] > 0 ? id : -1;
    }

    /** Changes the hero's step by delta pixels (at least 1). */
    public void changeSpeed(int delta) {
        baseStep = (byte) Math.max(1, baseStep + delta);
        sprite.step = baseStep;
    }

    public void setTablePosition(int x, int y) {
        setPosition(x, y);
    }

    /** Maps a level object's attribute to the item id the hero must hold. */
    public static int mapIndex(int attribute) {
        return attribute;
    }

    /** The total experience a hero of that level has at least. */
    public int computeExperience(int level) {
        return (level - 1) * level * 20;
    }

    /**
     * Grants experience, times the bought multiplier, and raises the level (up to 99) while the
     * total reaches the next one; each level gives stat and skill points. Returns the amount.
     */
    public int addExp(int amount) {
        amount *= GameCanvas.limitA;
        experience += amount;
        while (power < 99 && experience >= computeExperience(power + 1)) {
            power++;
            statPoints += 5;
            skillPoints++;
            hp = getMaxHpLimit();
            mp = getMaxMpTotal();
        }
        return amount;
    }

    /** Event 14: the stamina shield broke. */
    public static void onEvent(int event) {
        if (event == 14) {
            GameCanvas.player.stamina = 0;
        }
    }

    /** An enemy strike reached the hero: resolve the hit and show its number. */
    public void applyAttackEffects(Combatant attacker) {
        takeHit(GameCanvas.instance, attacker);
        addDamagePopup(sprite.posX + ScreenConfig.viewX, sprite.posY + ScreenConfig.viewY - getHeight2());
    }

    public void setFacing(int dir) {
        facing = (byte) dir;
    }

    /** The hero's own overlays: the status icons above him. */
    public void drawBody(Graphics g, int x, int y) {
        drawEffects(g, x, y);
    }

    /** Remembers the hero's frame and place for the after-image. */
    public void markGhost() {
        ghostActive = true;
        ghostX = sprite.posX;
        ghostY = sprite.posY;
        ghostFrame = sprite.frameValue;
    }

    public void paintGhost(Graphics g, int camX, int camY) {
        if (ghostActive) {
            sprite.animation.paintAnimated(true, Unit.frameSeed, g, ghostX - camX + ScreenConfig.viewX, ghostY - camY + ScreenConfig.viewY, sprite.flipX, sprite.flipY, ghostFrame, 0, true);
        }
    }

    public boolean isGhostActive() {
        return ghostActive;
    }

    public void clearGhost() {
        ghostActive = false;
    }

    /** Clears the shortcut link the item had. */
    public static void unlinkItem(ItemData item) {
        if (item.shortcutSlot >= 0 && shortcutLinks[item.shortcutSlot][0] == 2) {
            shortcutLinks[item.shortcutSlot][0] = 0;
        }
        item.shortcutSlot = -1;
    }

    /** The learned skills that act on every hit: the passive ones (no MP cost) and a raised shield. */
    private boolean actsOnHit(int i) {
        return skillLevels[i] > 0 && (SkillTable.skillCosts[i] == 0 || i == 13 && stamina > 0);
    }

    public int getSkillCount() {
        int n = 0;
        for (int i = 0; i < skillLevels.length; i++) {
            if (actsOnHit(i)) {
                n++;
            }
        }
        return n;
    }

    private int passiveSkill(int k) {
        for (int i = 0; i < skillLevels.length; i++) {
            if (actsOnHit(i) && k-- == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Combat ids are the skill index plus one. */
    public int getSkillId(int k) {
        return passiveSkill(k) + 1;
    }

    public int getSkillLevel(int k) {
        return skillLevels[passiveSkill(k)];
    }

    public void setUnitState(Unit u, int state, boolean force) {
        u.setState(state, force);
    }

    public Unit getCell() {
        return sprite;
    }

    public void setPosX(int dx) {
        sprite.posX += dx;
    }

    public void setPosY(int dy) {
        sprite.posY += dy;
    }

    public int getBaseX() {
        return sprite.posX;
    }

    public int getBaseY() {
        return sprite.posY;
    }

    public void setPosition(int x, int y) {
        sprite.posX = x;
        sprite.posY = y;
    }

    public int getWidth2() {
        return sprite.width - sprite.x;
    }

    public int getHeight2() {
        return sprite.height - sprite.y;
    }

    /** A slow ends: the step is back to normal. */
    public void restoreStep() {
        sprite.step = baseStep;
    }

    /** A slow lowers the step. */
    public void lowerStep(int amount) {
        sprite.step = (byte) (amount < baseStep ? baseStep - amount : 0);
    }

    public void setStep(int amount) {
        sprite.step = (byte) amount;
    }

    public void applyEffectFlags(int id) {
    }

    public void tickStatus() {
    }

    public void adjustHp(int delta) {
        hp += delta;
        if (hp > getMaxHpLimit()) {
            hp = getMaxHpLimit();
        }
    }

    public Unit getAttackTile() {
        return sprite;
    }

    public int getDefense() {
        return getDefensePower();
    }

    public void onDeath() {
        dead = true;
    }

    /**
     * Sum of the equipped items' effects of one type (1 attack, 2 defence, 3 HP, 4 MP, 5 crit),
     * with their enhancement bonus and the effects of the gems set in them.
     */
    private int equipment(int type) {
        int v = 0;
        for (int e = 0; e < equipped.length; e++) {
            ItemData item = equipped[e];
            if (item == null) {
                continue;
            }
            for (int i = 0; i < item.getEffectTotal(); i++) {
                if (item.getEffectIdAt(i) == type) {
                    v += item.getEffectValueAt(i);
                    if (item.enhanceLevel > 0) {
                        v += ItemData.computeValue(type, item.category, item.grade, item.enhanceLevel);
                    }
                }
            }
            if (item.gemId >= 0) {
                for (int i = 0; i < ItemData.getEffectCountById(item.gemId); i++) {
                    if (ItemData.getEffectTypeById(item.gemId, i) == type) {
                        v += ItemData.getEffectValueById(item.gemId, i);
                    }
                }
            }
        }
        return v;
    }

    public int getMaxHpLimit() {
        return 80 + vitality * 10 + power * 10 + equipment(3);
    }

    public int getMaxMpTotal() {
        return 20 + energy * 4 + power * 2 + equipment(4);
    }

    public int getAttackPower() {
        return 10 + strength * 2 + power * 2 + equipment(1);
    }

    public int getDefensePower() {
        return vitality + power + equipment(2);
    }

    /** A roll below it is a critical hit. */
    public int getAccuracy() {
        return 5 + equipment(5);
    }

    public int getCritRate() {
        return 150;
    }

    /** Chance in percent to land a hit. */
    public int getAgility() {
        return 80 + energy;
    }

    public int getResistance() {
        return 0;
    }

    /** getAimX and getAimY are the hero's home point for whoever walks back to him. */
    public int getAimX() {
        return sprite.posX;
    }

    public int getAimY() {
        return sprite.posY;
    }

    public int getFacing() {
        return facing;
    }
}
