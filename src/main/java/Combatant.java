/*
 * Holds a unit's combat state and resolves hits against it. takeHit rolls against a clamped hit
 * chance and picks a normal or critical result. It computes damage, lets this unit's own skills
 * and then the attacker's skills adjust damageOut, and finally applies the result to hp. An aggro
 * table of up to five attackers, weighted by threat, lets pickTopTarget choose whom to fight. Two
 * timed effect slots are ticked by updateEffects and drawn by drawEffects, while three rotating
 * popup slots indexed by slotIndex feed drawDamagePopups.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Combatant
{
    public byte stance;
    public byte facing;
    public int power;
    public int hp;
    public int speed;
    public int attack;
    public int defense;
    public int magic;
    public int agility;
    public int luck;
    public int resistance;
    /**
     * Not read by the shown code; the damage math here uses getAttackPower instead.
     */
    public int attackPower;
    /**
     * Half of rage, as rage >> 1, is the amount lowerStep receives when effect 102 starts.
     */
    public byte rage;
    /**
     * Used by skill 110 as the amount returned to this unit when it is the attacker, with a floor
     * of 2.
     */
    public short penalty;
    public short baseHitChance;
    public byte actionCounter;
    public byte baseStep;
    public short typeId;
    public short alertLevel;
    /**
     * Set on the attacker by takeHit: 1 for a normal hit, 3 for a critical one; it selects the
     * damage branch.
     */
    private short hitResult;
    /**
     * Recomputed by updateHitChance before every roll and kept within 0..100.
     */
    private short hitChance;
    /**
     * Absorbs incoming damage through skill 14 in applyDamageModifier until it reaches 0.
     */
    public int stamina;
    /**
     * Parallel to aggroScores; only the first aggroCount entries are read, so stale references
     * past that count are ignored.
     */
    public Combatant aggroTargets[] = new Combatant[5];
    private short aggroScores[] = new short[5];
    private short aggroCount = 0;
    /**
     * This unit's weight when it is added to another unit's aggro table.
     */
    public short threat;
    public byte slot;
    public Combatant target;
    public boolean dead;
    public boolean stunned;
    /**
     * Per effect slot: [0] ticks left and [1] time in ms of the last tick, or of when the effect
     * was added.
     */
    public long effectTimers[][] = new long[2][2];
    /**
     * Per slot: [0] effect id, where 0 marks a free slot; [1] value applied as damage each tick;
     * [2] icon id; [3] bob offset; [4] bob limit; [5] bob direction.
     */
    public short effectData[][] = new short[2][6];
    /**
     * Scratch array reused by drawEffects to collect the icons of active slots.
     */
    private short effectIcons[];

    /**
     * One row per popup frame: [0] sets how many draws the frame lasts, and [1] how far the number
     * is lifted. After the fifth row the popup ends.
     */
    public static byte popupSchedule[][] =
    {
        {
            1, 0
        }, {
            1, 3
        }, {
            3, 6
        }, {
            4, 9
        }, {
            4, 10
        }
    };
    /**
     * Damage per popup slot, read by drawDamagePopups: 0 draws one image, -1 another, other
     * negatives a glyph, and positives a number.
     */
    public int damageOut[] = new int[3];
    /**
     * 1 while the slot's popup is shown, -1 once it has finished; slots start at 0.
     */
    public int popupActive[] = new int[3];
    /**
     * 1 marks a critical hit, which affects both the number style and whether later skills may
     * crit again.
     */
    public int critFlag[] = new int[3];
    /**
     * Popup slot the current hit writes to. addDamagePopup advances it 0, 1, 2, 0.
     */
    public int slotIndex;
    public int popupFrame[] = new int[3];
    public int popupTimer[] = new int[3];
    private int popupX[] = new int[3];
    private int popupY[] = new int[3];
    /**
     * Static, so it is shared by all combatants; it is used only to count a number's digits and is
     * emptied right after.
     */
    private static StringBuffer numberBuffer = new StringBuffer();


    /**
     * Holds Unit entries; addStatus keeps it free of duplicates as judged by equals.
     */
    public Vector statusList;


    public Combatant()
    {
        baseStep = 0;
        dead = false;
        stunned = false;
        effectIcons = new short[2];
        statusList = new Vector();
    }

    /**
     * If enemy is already tracked, its threat is added to its score. Otherwise it is appended, or,
     * when all five entries are used, it replaces the first entry whose score is below its threat.
     * Example: scores {5,9,3,7,2} and threat 6 replace index 0. If no score is lower, enemy is not
     * recorded.
     */
    public final void addAggro(Combatant enemy)
    {


        int i;
        if ((i = indexOfAggro(enemy)) != -1)
        {
            aggroScores[i] += enemy.threat;
            return;
        }
        if (aggroCount >= 5)
        {



            for (i = 0; i < 5; i++)
                if (enemy.threat > aggroScores[i])
                {
                    aggroTargets[i] = enemy;
                    aggroScores[i] = enemy.threat;
                    break;
                }
        }
        else
        {
            aggroTargets[aggroCount] = enemy;
            aggroScores[aggroCount] = enemy.threat;
            aggroCount++;
        }
    }

    /**
     * Linear search over the live entries using equals; returns -1 when enemy is not tracked.
     */
    public final int indexOfAggro(Combatant enemy)
    {
        for (int i = 0; i < aggroCount; i++)
            if (aggroTargets[i].equals(enemy))
                return i;

        return -1;
    }

    public final void removeAggroAt(int index)
    {
        // Entries after index move down one place. For index 4, the last entry, there is nothing
        // to shift, so only the count drops.
        if (index < 4)
        {

            System.arraycopy(aggroTargets, index + 1, aggroTargets, index, 5 - index - 1);
            System.arraycopy(aggroScores, index + 1, aggroScores, index, 5 - index - 1);
        }
        aggroCount--;
    }

    public final Combatant pickTopTarget()
    {
        // Scores must be above 0 to be chosen, so a table with only zero or negative scores yields
        // null, as does an empty one.
        int index = -1;
        short highest = 0;
        int i = 0;
        while (i < aggroCount)
        {
            // removal shifts the next entry into this index, so it is checked again
            if (aggroTargets[i].dead)
            {
                removeAggroAt(i);
                continue;
            }
            // Strict comparison, so on a tie the earlier entry wins.
            if (highest < aggroScores[i])
            {
                highest = aggroScores[i];
                index = i;
            }
            i++;
        }

        if (index < 0)
            return null;
        else
            return aggroTargets[index];
    }

    public final void clearAggro()
    {
        // Entries stay in the arrays, but they are hidden because reads stop at aggroCount.
        aggroCount = 0;
    }

    public final void setTempo(int tempo)
    {
        // Cast to byte, so tempo values outside -128..127 wrap around.
        baseStep = (byte)tempo;
    }

    /**
     * Resolves one hit on this unit from attacker. The result is written to
     * damageOut[slotIndex] and then applied.
     */
    public final void takeHit(GameCanvas app, Combatant attacker)
    {
        int attackRoll;
        // hitChance becomes the attacker's agility minus this unit's resistance, clamped to
        // 0..100.
        updateHitChance(attacker);
        // A roll above the clamped hit chance is a miss, and 0 damage is recorded. With
        // hitChance 0, only a roll of 0 lands.
        if ((attackRoll = GameCanvas.randomRange(0, 100)) > hitChance)
        {
            damageOut[slotIndex] = 0;
            return;
        }
        // A landed roll below the attacker's accuracy is critical. With accuracy 20, a roll of 15
        // is critical and a roll of 50 is normal.
        if (attackRoll < attacker.getAccuracy())
        {
            attacker.hitResult = 3;
            critFlag[slotIndex] = 1;
        } else
        {
            attacker.hitResult = 1;
            critFlag[slotIndex] = 0;
        }
        int baseDamage = 0;
        switch (attacker.hitResult)
        {
        case 1: // '\001'
            baseDamage = computeDamage(attacker);
            damageOut[slotIndex] = baseDamage;
            break;

        case 3: // '\003'
            int preCritDamage = computeDamage(attacker);
            // A critical scales base damage by getCritRate percent; for example 40 * 150 / 100 =
            // 60.
            damageOut[slotIndex] = preCritDamage * attacker.getCritRate() / 100;
            break;
        }
        int fallbackDamage = 0;
        // A hit that lands but is cancelled by defense still deals randomRange(1, power / 5 + 1);
        // power 25 gives randomRange(1, 6).
        if (damageOut[slotIndex] <= 0)
        {
            fallbackDamage = attacker.power / 5;
            damageOut[slotIndex] = GameCanvas.randomRange(1, fallbackDamage + 1);
        }
        // This unit's own skills run first and may cut or absorb the damage; the attacker's skills
        // then scale it or start effects. Both read and write damageOut[slotIndex], so this order
        // decides the final value. slotIndex is not advanced here, so a popup for this hit must be
        // added before the next hit.
        applyAttackEffects(app, attacker, damageOut[slotIndex]);
        applyHitEffects(app, attacker, damageOut[slotIndex]);
        if (critFlag[slotIndex] == 1 && (this instanceof UnitController))
            ((UnitController)this).playAnim(1, 2, true);
        // The value applied is whatever the skills left in damageOut[slotIndex].
        applyDamage(damageOut[slotIndex]);
    }

    private int computeDamage(Combatant attacker)
    {
        // The attacker's power is scaled by randomRange(80, 100) percent, then this unit's defense
        // power is subtracted. The result can be zero or negative: 50 at 90% is 45, and 45 - 50 =
        // -5.
        return attacker.getAttackPower() * GameCanvas.randomRange(80, 100) / 100 - getDefensePower();
    }

    public final void applyDamage(int damage)
    {
        // Stores the amount in the current popup slot, so callers that bypass takeHit also get a
        // number to show.
        damageOut[slotIndex] = damage;
        if (hp >= 0)
        {
            // Negative damage raises hp, which is then capped at getMaxHpLimit.
            adjustHp(-damageOut[slotIndex]);
            if (hp > getMaxHpLimit())
                hp = getMaxHpLimit();
        }
        // At 0 or below, hp is pinned to 0 and onDeath runs. If this unit's cell equals the
        // player's sprite, the defeat flag is raised.
        if (hp <= 0)
        {
            hp = 0;
            onDeath();

            if (getCell().equals(GameCanvas.player.sprite))
                GameCanvas.defeatFlag = true;
        }
    }

    private void applyHitEffects(GameCanvas app, Combatant attacker, int damageOut)
    {
        // Only negative damage skips; a hit of 0 still runs the attacker's skills.
        if (damageOut < 0) // if damage is negative, do not modify
            return;

        int level = 0;
        int skill = 0;

        int index = 0;
        // Every call gets the damage passed in here, not the damageOut value updated by earlier
        // skills in the loop.
        do
        {
            if (index >= attacker.getSkillCount()) // if checked all skills, stop
                break;

            skill = attacker.getSkillId(index);
            level = attacker.getSkillLevel(index);
            resolveSkillEffect(app, attacker, skill, damageOut, level);
            index++;
        } while (true);
    }

    private void applyAttackEffects(GameCanvas app, Combatant attacker, int damageOut)
    {
        // Zero or negative damage runs none of this unit's modifiers.
        if (damageOut <= 0)
            return;

        int level = 0;
        int skill = 0;

        int index = 0;
        do
        {
            if (index >= getSkillCount()) // if checked all skills, stop
                break;

            skill = getSkillId(index);
            level = getSkillLevel(index);
            applyDamageModifier(skill, level);
            index++;
        } while (true);
    }

    public abstract int getSkillCount(); // get amount of skills of this unit

    public abstract int getSkillId(int index); // get skill ID

    public abstract int getSkillLevel(int index); // get skill level

    private void resolveSkillEffect(GameCanvas app, Combatant c, int skillId, int damage, int skillLevel)
    {
        // One roll shared by the cases that use chance; several cases roll again on their own.
        int chance = GameCanvas.randomRange(0, 100);
        int recovery = 0;
        int damage2 = 0;
        switch (skillId)
        {
        case 1: // '\001'
            // Only a hit that is not yet critical can become one. The new roll must be below c's
            // accuracy plus the skill's level cost, and the result, scaled or not, replaces the
            // stored damage.
            if (critFlag[slotIndex] == 0 && GameCanvas.randomRange(0, 100) < c.getAccuracy() + SkillTable.levelCost(skillId, skillLevel))
            {
                damage = damage * c.getCritRate() / 100;
                critFlag[slotIndex] = 1;
            }
            damageOut[slotIndex] = damage;
            return;

        case 6: // '\006'
            // Needs level above 0. lowerStep runs only when effect 102 is newly added, because
            // addEffect returns false if it is already running.
            if (skillLevel > 0 && chance < SkillTable.levelCost(skillId, skillLevel) && addEffect(102, 0, 4, 5))
                lowerStep(rage >> 1);
            return;

        case 102: // 'f'
            // Threshold is 65 plus 5 per level, so level 3 needs a roll below 80.
            if (chance < 65 + skillLevel * 5 && addEffect(102, 0, 4, 5))
                lowerStep(rage >> 1);
            return;

        case 103: // 'g'
            if (damage > 0)
            {
                // The per-tick value is damage * (18 + 6 * level) / 100, at least 1; 50 damage at
                // level 2 gives 15. updateEffects applies that value as damage to this unit on
                // each of the 5 ticks.
                recovery = damage * (18 + skillLevel * 6) / 100;
                if (recovery < 1)
                    recovery = 1;
                addEffect(103, recovery, 5, 5);
            }
            return;

        case 104: // 'h'
            if (chance < 25 + skillLevel * 5)
                addEffect(104, 0, 6, 3);
            return;

        case 105: // 'i'
            // The threshold is 15 + 5 * level against a UnitController and just the level
            // otherwise.
            if (this instanceof UnitController)
                recovery = 15 + skillLevel * 5;
            else
                recovery = skillLevel;
            if (chance < recovery)
                addEffect(105, 0, 7, 2);
            return;

        case 106: // 'j'
            if (this instanceof UnitController)
            {
                // No counter against a UnitController whose lastAttackStyle is 4. Otherwise a roll
                // below 45 + 5 * level lets this unit counter c.
                if (((UnitController)this).lastAttackStyle == 4)
                    break;
            }
            if (chance < 45 + skillLevel * 5)
                app.counterAttack(c, this);
            return;

        case 107: // 'k'
            if (chance < 35 + skillLevel * 5)
                addEffect(107, 0, 9, 3);
            return;

        case 108: // 'l'
            // Adds a share of this unit's defense power, 20 + 10 * level percent; defense 30 at
            // level 1 adds 9.
            recovery = 20 + skillLevel * 10;
            damageOut[slotIndex] += getDefensePower() * recovery / 100;
            return;

        case 109: // 'm'
            // When the attacker is a Player2, a 40% roll adds at least 1 as the value. Otherwise a
            // roll below 35 + 5 * level adds 10% of the damage, at least 1. addEffect sums into an
            // existing 109 slot, so repeated hits stack the per-tick value.
            if (c instanceof Player2)
            {
                if (chance < 40)
                {
                    int stacks = ((skillLevel) < (1)) ? (1) : (skillLevel);

                    addEffect(109, stacks, 11, 5);
                }
            }
            else if (chance < 35 + skillLevel * 5)
            {
                recovery = damage * 10 / 100;
                if (recovery < 1)
                    recovery = 1;
                addEffect(109, recovery, 11, 5);
            }
            return;
        case 110: // 'n'
            // Applies negative damage to attacker c, at least 2, which raises c's hp up to its cap
            // and then shows a popup on c.
            damage2 = c.penalty;
            if (damage2 < 2)
                damage2 = 2;
            c.applyDamage(-damage2);
            c.addDamagePopup(-2, -(c.getHeight2() >> 1));
            return;

        case 111: // 'o'
            return;

        default:
            return;

        case 113: // 'q'
            if (this instanceof UnitController)
            {
                if (((UnitController)this).lastAttackStyle == 4)
                    return;
            }
            // Counters every time unless this is a UnitController whose lastAttackStyle is 4.
            app.counterAttack(c, this);
            return;

        case 114: // 'r'
            // Starts effect 105 like case 105 but without a roll and for 3 ticks.
            addEffect(105, 0, 7, 3);
            return;

        case 25: // '\031'
            // Adds the passed damage on top of whatever is already stored.
            damageOut[slotIndex] += damage;
            return;

        case 26: // '\032'
            // A per-tick value of 0 means effect 26 deals no damage when it ticks; it lasts 4 + 2
            // * level ticks.
            addEffect(26, 0, 0, 4 + skillLevel * 2);
            return;

        case 9: // '\t'
            // Replaces the stored damage with damage scaled by the level cost percent.
            recovery = SkillTable.levelCost(skillId, skillLevel);
            damage2 = damage * recovery / 100;
            damageOut[slotIndex] = damage2;
            return;

        case 10: // '\n'
            // Builds a new hit from c against this unit with computeDamage, scales it by level
            // cost, and applies it at once.
            damage2 = computeDamage(c) * SkillTable.levelCost(skillId, skillLevel) / 100;
            damageOut[slotIndex] = damage2;
            applyDamage(damageOut[slotIndex]);
            return;

        case 13: // '\r'
            // The base is c's attack power at 80..100 percent, with no defense subtracted, scaled
            // by the level cost.
            damage2 = c.getAttackPower() * GameCanvas.randomRange(80, 100) / 100 * SkillTable.levelCost(skillId, skillLevel) / 100;
            // Adds skill 15's bonus (slot 14) from the player's level in it, on the same base.
            damageOut[slotIndex] = damage2 + damage2 * SkillTable.levelCost(15, GameCanvas.player.skillLevels[14]) / 100;
            applyDamage(damageOut[slotIndex]);
            return;

        case 2: // '\002'
            recovery = SkillTable.levelCost(skillId, skillLevel);
            damage2 = damage * recovery / 100;
            damageOut[slotIndex] = damage2;
            return;

        case 3: // '\003'
            if (critFlag[slotIndex] == 0 && GameCanvas.randomRange(0, 100) < c.getAccuracy() + SkillTable.levelCost(skillId, skillLevel))
            {
                damage = damage * c.getCritRate() / 100;
                critFlag[slotIndex] = 1;
            }
            damageOut[slotIndex] = damage;
            return;

        case 12: // '\f'
            // Crits like case 1 and plays sfx 2 on a new Player2 critical. It then adds damage *
            // level cost / 100 to the stored value instead of replacing it.
            if (critFlag[slotIndex] == 0 && GameCanvas.randomRange(0, 100) < c.getAccuracy() + SkillTable.levelCost(skillId, skillLevel))
            {
                damage = damage * c.getCritRate() / 100;
                if (c instanceof Player2)
                    GameCanvas.playSfx(2);
                critFlag[slotIndex] = 1;
            }
            recovery = SkillTable.levelCost(skillId, skillLevel);
            damageOut[slotIndex] += damage * recovery / 100;
            return;

        case 5: // '\005'
            if (critFlag[slotIndex] == 0 && GameCanvas.randomRange(0, 100) < c.getAccuracy() + SkillTable.levelCost(skillId, skillLevel))
            {
                damage = damage * c.getCritRate() / 100;
                critFlag[slotIndex] = 1;
            }
            // The sound plays whenever the hit is critical, whether from this roll or from an
            // earlier one.
            if (critFlag[slotIndex] == 1 && (c instanceof Player2))
                GameCanvas.playSfx(2);
            damageOut[slotIndex] = damage;
            return;

        case 8: // '\b'
            recovery = SkillTable.levelCost(skillId, skillLevel);
            damageOut[slotIndex] = damage * recovery / 100;
            return;

        case 7: // '\007'
            recovery = SkillTable.levelCost(skillId, skillLevel);
            damageOut[slotIndex] = damage * recovery / 100;
            return;

        case 4: // '\004'
            // Needs level above 0 and positive damage, and reuses effect 103 at a fixed 30% of
            // damage, at least 1.
            if (damage > 0 && skillLevel > 0)
            {
                recovery = damage * 30 / 100;
                if (recovery < 1)
                    recovery = 1;
                addEffect(103, recovery, 5, 5);
            }
            break;
        }
    }

    private void applyDamageModifier(int skillId, int skillLevel)
    {
        // Rolled once for the case that needs it.
        int chance = GameCanvas.randomRange(0, 100);
        int reduced = 0;
        switch (skillId)
        {
        default:
            return;                     

        case 14:               
            // Stamina soaks the whole hit, and -1 marks a fully absorbed hit, so the attacker's
            // skills are skipped. If stamina runs out, the overflow becomes the damage: stamina 10
            // and damage 25 leave 15. Stamina is then set to 0 and Player2.onEvent(14) fires.
            stamina -= damageOut[slotIndex];
            damageOut[slotIndex] = -1;
            if (stamina < 0)
            {
                damageOut[slotIndex] = -stamina;
                stamina = 0;
                Player2.onEvent(14);
                                       
                return;
            }
        
        break;                          

        case 112:            
            if (this instanceof Player2)
            {
                // On a Player2, damage drops by skillLevel percent, so 40 at level 25 becomes 30,
                // floored at 0. Any other unit blocks the whole hit on a roll below 16 + 4 *
                // level.
                reduced = damageOut[slotIndex] * (100 - skillLevel) / 100;
                damageOut[slotIndex] = reduced;
                if (damageOut[slotIndex] < 0)
                {
                    damageOut[slotIndex] = 0;
                    return;
                }
                
                break;                    
            }
            if (chance < 16 + skillLevel * 4)
                damageOut[slotIndex] = 0;
            break;
        }
    }

    public final void triggerSkill(GameCanvas app, Combatant attacker, int skillID, int damage, int skillLevel)
    {
        // Resolves one attacker skill outside takeHit; results land in damageOut[slotIndex] the
        // same way.
        resolveSkillEffect(app, attacker, skillID, damage, skillLevel);
    }

    /**
     * Every getTickInterval ms, an active effect loses one tick and applies its value as damage.
     * A slot whose ticks reach 0 is cleared on the next update, and a cleared slow (effect 102) also
     * restores the step.
     */
    public final void updateEffects(long time)
    {
        // Runs before the slots are checked on every update.
        tickStatus();
        for (int i = 0; i < effectTimers.length; i++)
            if (effectTimers[i][0] > 0L)
            {
                // Called on every update while the slot is active, not only when it ticks.
                applyEffectFlags(effectData[i][0]);
                // A tick fires only when strictly more than the interval has passed: for a 1000 ms
                // effect, at 1001 ms.
                if (time - effectTimers[i][1] > (long)getTickInterval(effectData[i][0]))
                {
                    effectTimers[i][0] --;
                    effectTimers[i][1] = time;
                    if (effectData[i][1] > 0)
                    {
                        applyDamage(effectData[i][1]);
                        // The popup goes at the cell's position shifted by the view offset, raised
                        // by the unit's height.
                        addDamagePopup(getCell().posX + ScreenConfig.viewX, (getCell().posY + ScreenConfig.viewY) - getHeight2());
                    }
                }
            } else
            {
                switch (effectData[i][0])
                {
                case 102: // 'f'
                    restoreStep();
                    break;
                }
                // Empty slots are reset on every update as well, which leaves them unchanged.
                effectData[i][0] = 0;
                effectData[i][1] =0;
                effectData[i][2] = 0;
                effectData[i][3] = 0;
                effectData[i][4] = 0;
                effectData[i][5] = 0;
            }

    }

    private static int getTickInterval(int i)
    {
        // Effects 109 and 103 tick every 2000 ms, and every other id ticks every 1000 ms.
        switch (i)
        {
        case 109: // 'm'
            return 2000;

        case 103: // 'g'
            return 2000;

        case 101: // 'e'
        case 102: // 'f'
        case 104: // 'h'
        case 105: // 'i'
        case 106: // 'j'
        case 107: // 'k'
        case 108: // 'l'
        default:
            return 1000;
        }
    }

    private int findEffectSlot(int i)
    {
        // Returns the first slot holding id i, or -1 if there is none.
        for (int c = 0; c < 2; c++)
            if (effectData[c][0] == i)
                return c;

        return -1;
    }

    private boolean addEffect(int effectId, int value, int iconId, int ticks)
    {
        int effectIndex = findEffectSlot(effectId);
        // An existing 109 adds value to its slot and keeps its remaining ticks and timer.
        if (effectId == 109 && effectIndex > -1)
        {
            effectData[effectIndex][1] += value;
            return true;
        }
        // Any other id already running is not restarted, and false is returned.
        if (effectIndex != -1)
            return false;
        int slot = 0;
        boolean flag = true;
        for (int d = 0; d < 2; d++)
            if (effectData[d][0] == 0)
            {
                slot = d;
                flag = false;
                break;
            }

        // With both slots taken, slot 0 is overwritten. A slow stored there is ended first.
        if (flag)
            if (effectData[0][0] == 102)
                restoreStep();
        effectData[slot][0] = (short)effectId;
        effectData[slot][1] = (short)value;
        effectData[slot][2] = (short)iconId;
        effectData[slot][3] = 0;
        // The bob starts at offset 0, rising toward limit 4 in drawEffects.
        effectData[slot][4] = 4;
        effectData[slot][5] = 0;
        effectTimers[slot][0] = ticks;
        // Timed from now, so the first tick comes one full interval later.
        effectTimers[slot][1] = System.currentTimeMillis();
        return true;
    }

    public final void clearEffects()
    {
        // Zeroes every slot's timers and data, so all effects end at once.
        for (int i = 0; i < effectTimers.length; i++)
        {
            effectTimers[i][0] = 0L;
            effectTimers[i][1] =0L;
            effectData[i][0] = 0;
            effectData[i][1] = 0;
            effectData[i][2] = 0;
            effectData[i][3] = 0;
            effectData[i][4] = 0;
            effectData[i][5] = 0;
        }

    }

    public final void drawEffects(Graphics g, int x, int y)
    {
        x += getCell().posX;
        y += getCell().posY;
        // k counts active slots. Icons are drawn 9 px apart in a row centred on x, so with 2 icons
        // they sit at x - 9 and x.
        int k = 0;
        short effectIcons[] = this.effectIcons;
        for (int l = 0; l < 2; l++)
            if (effectData[l][0] != 0)
                effectIcons[k++] = effectData[l][2];

        int iy = 0;
        for (int j2 = 0; j2 < k; j2++)
        {
           
            // Icons sit 9 px above the top of the unit, raised by half the bob offset.
            iy = (y - getHeight2() - 9) - (effectData[j2][3] / 2);
            // The offset climbs until it passes the limit, then falls until it drops below 0,
            // moving one step per draw.
            if (effectData[j2][5] == 0)
            {
                effectData[j2][3]++;
                if (effectData[j2][3] > effectData[j2][4])
                    effectData[j2][5] = 1;
            } else
            {
                effectData[j2][3]--;
                if (effectData[j2][3] < 0)
                    effectData[j2][5] = 0;
            }
            switch (effectData[j2][0])
            {
            // Effect 105 switches its draw transform as the bob offset changes; other effects
            // always draw with 0.
            case 105: // 'i'
                int trans = 0;
                if (effectData[j2][3] / 2 == 1)
                    trans = 8192;
                else if (effectData[j2][3] / 2 == 2)
                    trans = 16384;

                GameCanvas.drawGlyph(g, effectIcons[j2], x - (k * 9) / 2 + j2 * 9, iy, trans);
                break;

            default:
                GameCanvas.drawGlyph(g, effectIcons[j2], x - (k * 9) / 2 + j2 * 9, iy, 0);
                break;
            }


        }

    }

    private void updateHitChance(Combatant attacker)
    {
        // Cast to short. Examples: agility 70 against resistance 20 gives 50, and 30 against 50
        // clamps to 0.
        hitChance = (short)(attacker.getAgility() - getResistance());
        if (hitChance < 0)
        {
            hitChance = 0;
            return;
        }
        if (hitChance > 100)
            hitChance = 100;
    }

    public final void addDamagePopup(int startX, int startY)
    {
        // Shows whatever damageOut holds for the current slot, so call it after the damage is
        // stored.
        popupActive[slotIndex] = 1;
        popupFrame[slotIndex] = 0;
        popupTimer[slotIndex] = popupSchedule[0][0];
        // Jitters the start point with randomRange(-2, 3) horizontally and randomRange(-2, 0)
        // vertically.
        popupX[slotIndex] = startX + GameCanvas.randomRange(-2, 3);
        popupY[slotIndex] = startY + GameCanvas.randomRange(-2, 0);
        slotIndex++;
        // Wraps after slot 2, so a fourth popup reuses slot 0.
        if (slotIndex > 2)
        {
            slotIndex = 0;
            return;
        }
    }

    public final void drawDamagePopups(Graphics g, int cameraX, int cameraY)
    {
        for (int i = 0; i < 3; i++)
            if (popupActive[i] == 1)
            {
                int startY = popupSchedule[popupFrame[i]][1];
                // Measures the number only. digitsLen is the length minus one, so 123 gives 2 and
                // the number shifts left by 2 * 18 / 2 = 18.
                numberBuffer.append(damageOut[i]);
                int digitsLen = numberBuffer.length() - 1;
                numberBuffer.setLength(0);
                int digitsHalf = digitsLen * 18;
                int finalHalfDigits = digitsHalf >> 1;
                // A value of 0 draws frame image 5, clipped to its own size.
                if (damageOut[i] == 0)
                {
                    Sprite2.setClip(g, (popupX[i] - cameraX) - (GameCanvas.frameImages[5].getWidth() >> 1), popupY[i] - cameraY - startY, GameCanvas.frameImages[5].getWidth(), GameCanvas.frameImages[5].getHeight());
                    Sprite2.drawImageFlipped(g, GameCanvas.frameImages[5], 0, popupX[i] - cameraX, popupY[i] - cameraY - startY, 17);
                }
                else if (damageOut[i] < 0)
                {
                    // -1 draws image 6 within a clip sized from image 5.
                    if (damageOut[i] == -1)
                    {
                        Sprite2.setClip(g, (popupX[i] - cameraX) - (GameCanvas.frameImages[5].getWidth() >> 1), popupY[i] - cameraY - startY, GameCanvas.frameImages[5].getWidth(), GameCanvas.frameImages[5].getHeight());
                        Sprite2.drawImageFlipped(g, GameCanvas.frameImages[6], 0, popupX[i] - cameraX, popupY[i] - cameraY - startY, 17);
                    } else
                    {
                        // Any other negative draws glyph 13, offset by the cell's position.
                        GameCanvas.drawGlyph(g, 13, getCell().posX + (popupX[i] - cameraX), getCell().posY + (popupY[i] - cameraY) - startY,0);
                    }
                }
                else
                if (critFlag[i] == 1)
                {
                    GameState.drawNumberLarge(g, damageOut[i], popupX[i] - cameraX - finalHalfDigits, popupY[i] - cameraY - startY, 4, 0);
                } else
                {
                    GameState.drawNumberLarge(g, damageOut[i], popupX[i] - cameraX - finalHalfDigits, popupY[i] - cameraY - startY, 1, 0);
                }
                // Once the timer reaches 0, the next row's timer is loaded and counted down in the
                // same draw.
                if (popupTimer[i] == 0)
                {
                    popupFrame[i]++;
                    if (popupFrame[i] >= popupSchedule.length)
                    {
                        popupActive[i] = -1;
                        critFlag[i] = 0;
                        return;
                    }
                    popupTimer[i] = popupSchedule[popupFrame[i]][0];
                }
                popupTimer[i]--;
            }

    }

    public abstract void setUnitState(Unit u, int state, boolean force); // set the animation state of u

    public abstract Unit getCell(); // returns cell or sprite

    public abstract void setPosX(int i);

    public abstract void setPosY(int i);

    public abstract int getBaseX();

    public abstract int getBaseY();

    public abstract void setPosition(int i, int j);

    public abstract int getWidth2();

    public abstract int getHeight2(); // returns base height

    /**
     * Called when effect 102 ends or is overwritten.
     */
    public abstract void restoreStep();

    /**
     * Receives half of rage when effect 102 starts.
     */
    public abstract void lowerStep(int i);

    public abstract void setStep(int i);

    /**
     * Receives the id of each active effect on every update.
     */
    public abstract void applyEffectFlags(int i);

    public abstract void tickStatus();

    /**
     * Receives the negated damage, so it is positive for healing.
     */
    public abstract void adjustHp(int i);

    public abstract Unit getAttackTile(); // get attack range tile

    public abstract int getDefense();

    public abstract void onDeath(); // action on unit death

    public abstract int getMaxHpLimit(); // get the maximum possible health points

    public abstract int getAttackPower(); // get attack power

    public abstract int getDefensePower(); // get defense power

    public abstract int getAccuracy(); // get accuracy

    public abstract int getCritRate(); // get crit rate

    public abstract int getAgility(); // get agility

    public abstract int getResistance(); // get resistance

    public abstract int getAimX(); // get aim point x

    public abstract int getAimY(); // get aim point y

    public abstract int getFacing(); // get facing

    // statuses and their logic

    public final boolean hasStatus(Unit s)
    {
        // Membership is tested with equals, not identity.
        for (int i = 0; i < statusList.size(); i++)
            if (s.equals((Unit)statusList.elementAt(i)))
                return true;

        return false;
    }

    public final void addStatus(Unit t)
    {
        // Does nothing if an equal entry is already present.
        if (!hasStatus(t))
            statusList.addElement(t);
    }

    public final void removeStatusAt(int index)
    {
        // index must be within 0..size-1, or Vector throws ArrayIndexOutOfBoundsException.
        statusList.removeElementAt(index);
    }

    public final void removeStatus(Unit t)
    {
        // Removes only the first equal entry and does nothing when none matches.
        for (int i = 0; i < statusList.size(); i++)
            if (((Unit)statusList.elementAt(i)).equals(t))
            {
                statusList.removeElementAt(i);
                return;
            }

    }

}
