/**
 * Turns a unit's kind into a class index and writes that class's stats and movement values onto a
 * UnitController. configure first sets the facing and the default engage, leash, cooldown, death
 * and front values. It then calls applyClassStats, which can override any of those defaults, and
 * only after that calls setBaseStep and applyBoxAndSpeed. For most classes, a lastAttackStyle of 4
 * selects a raised level and steeper growth in place of the plain mode. scaleStat and levelBonus
 * supply the shared attack power and agility formulas.
 */
public final class UnitConfigurator {

	/**
	 * Sets the facing, picks the class row from the unit's type and sets default hit, cooldown and
	 * death values. Then it applies the class stats, so a class case can override any of those
	 * defaults before setBaseStep and applyBoxAndSpeed run.
	 */
	public static void configure(UnitController unit, int mode, int direction) {
		unit.facing = (byte) direction;
		// An unmapped unit type gives 0. No case in applyClassStats handles 0, so such a unit
		// keeps only the defaults here plus accuracy and critRate.
		int classIndex = mapClassIndex(unit.unit.kind);
		// The class index is kept in classIndex here; setBaseStep(4) below sets the step after the
		// stats are applied.
		unit.classIndex = classIndex;
		unit.setEngageRange(80);
		unit.setLeashRange(96);
		unit.setCooldownSeconds(100);
		unit.setDeathEffect(30);
		// Classes 4, 6 and 10 can replace this front range in applyClassStats.
		unit.frontRange = 64;

		applyClassStats(unit, mode, classIndex);

		unit.setBaseStep(4);
		unit.applyBoxAndSpeed();
	}

	/**
	 * Each class case sets level, hp, attack, defensePower, attackPower and agility from mode, then
	 * fixed movement and box values. When lastAttackStyle is 4 the level is raised by two with
	 * steeper growth; class 6 always takes that path.
	 */
	public static void applyClassStats(UnitController unit, int mode, int classIndex) {
		// These two run before the switch, so they apply to every class index, including unmapped
		// ones.
		unit.accuracy = 10;
		unit.critRate = 150;

		// No case exists for 9 or 11, but mapClassIndex never returns those values.
		switch (classIndex) {
		case 1: {
			int level;
			// Example with mode 3: level 5 gives hp 60 + 4 * 100 = 460, defensePower 15 and
			// agility 8.
			if (unit.lastAttackStyle == 4) {
				level = mode + 2;
				unit.power = level;
				unit.hp = unit.attack = 60 + (level - 1) * 100;
				unit.defensePower = level * 3;
				// Attack power is 150% of scaleStat. Example: level 5 gives scaleStat 17, so 17 * 150 /
				// 100 = 25 with integer division.
				unit.attackPower = scaleStat(level) * 150 / 100;
				unit.agility = levelBonus(level);
				// Here -1 and 100 replace the 100 and 30 that configure set before this call.
				unit.setCooldownSeconds(-1);
				unit.setDeathEffect(100);
			} else {
				unit.power = mode;
				// Example with mode 3: hp 80, defensePower 6, attackPower scaleStat(3) = 12,
				// agility 4.
				unit.hp = unit.attack = 60 + (mode - 1) * 10;
				unit.defensePower = mode * 2;
				unit.attackPower = scaleStat(mode);
				unit.agility = levelBonus(mode);
			}
			unit.baseHitChance = 80;
			unit.armor = 0;
			unit.baseSpeed = 4;
			unit.shiftBits = 1;
			unit.setReach(21, 18);
			unit.setMode(0);
			unit.setPendingBox(-11, -36, 10, 0);
			return;
		}
		case 2: {
			int level;
			unit.power = mode;
			if (unit.lastAttackStyle == 4) {
				level = mode + 2;
				unit.power = level;
				unit.hp = unit.attack = 60 + (level - 1) * 80;
				unit.defensePower = level * 3;
				unit.attackPower = scaleStat(level) * 150 / 100;
				unit.agility = levelBonus(level);
				unit.setCooldownSeconds(-1);
				unit.setDeathEffect(100);
			} else {
				unit.power = mode;
				unit.hp = unit.attack = 60 + (mode - 1) * 8;
				unit.defensePower = mode * 2;
				// Class 2 gets 80% in its plain branch. Example: mode 4 gives 15 * 80 / 100 = 12.
				unit.attackPower = scaleStat(mode) * 80 / 100;
				unit.agility = levelBonus(mode);
			}
			unit.baseHitChance = 80;
			unit.armor = 0;
			unit.baseSpeed = 5;
			unit.shiftBits = 2;
			// Picks one of two special skills with roughly even odds on each call, so two units of
			// this class can fight differently.
			if (GameCanvas.randomRange(0, 100) < 50)
				unit.setSkillId(108);
			else
				unit.setSkillId(109);
			unit.setReach(80, 72);
			// Both branches of class 2 widen the ranges from configure's 80 and 96 to 96 and 112.
			unit.setEngageRange(96);
			unit.setLeashRange(112);
			unit.setMode(0);
			unit.setPendingBox(-11, -36, 10, 0);
			return;
		}
		case 3: {

			unit.power = mode;
			if (unit.lastAttackStyle == 4) {
				unit.power = (mode += 2);
				unit.hp = unit.attack = 60 + (mode - 1) * 100;
				unit.defensePower = mode * 3;
				unit.attackPower = scaleStat(mode) * 150 / 100;
				unit.agility = levelBonus(mode);
				unit.setCooldownSeconds(-1);
				unit.setDeathEffect(100);
			} else {
				unit.power = mode;
				unit.hp = unit.attack = 60 + (mode - 1) * 10;
				unit.defensePower = mode * 2;
				unit.attackPower = scaleStat(mode);
				unit.agility = levelBonus(mode);
			}
			unit.baseHitChance = 100;
			unit.armor = 0;
			unit.baseSpeed = 4;
			unit.shiftBits = 1;
			// mode was raised in place in the branch above, so the penalty uses the raised level.
			// Example: mode 3 gives 14 plainly, or 5 * 2 + 8 = 18 when raised.
			unit.penalty = (short) (mode * 2 + 8);
			unit.setSkillId(107);
			unit.setReach(29, 26);
			unit.setMode(0);
			unit.setPendingBox(-11, -36, 10, 0);
			return;
		}
		case 4: {
			int level;
			unit.power = mode;
			if (unit.lastAttackStyle == 4) {
				level = mode + 2;
				unit.power = level;
				unit.hp = unit.attack = 60 + (level - 1) * 100;
				unit.defensePower = level * 3;
				unit.attackPower = scaleStat(level) * 150 / 100;
				unit.agility = levelBonus(level);
				// Only the raised branch of class 4 sets a skill; the plain branch calls no
				// setSkillId.
				unit.setSkillId(104);
				unit.setCooldownSeconds(-1);
				unit.setEngageRange(96);
				unit.setLeashRange(112);
				unit.frontRange = 80;
				unit.setDeathEffect(100);
			} else {
				unit.power = mode;
				unit.hp = unit.attack = 60 + (mode - 1) * 10;
				unit.defensePower = mode * 2;
				unit.attackPower = scaleStat(mode) * 120 / 100;
				unit.agility = levelBonus(mode);
			}
			unit.baseHitChance = 80;
			unit.armor = 0;
			unit.baseSpeed = 4;
			unit.shiftBits = 1;
			unit.setReach(21, 18);
			unit.setMode(0);
			unit.setPendingBox(-16, -38, 16, 1);
			return;
		}
		case 5: {

			unit.power = mode;
			if (unit.lastAttackStyle == 4) {
				unit.power = (mode += 2);
				unit.hp = unit.attack = 60 + (mode - 1) * 100;
				unit.defensePower = mode * 3;
				unit.attackPower = scaleStat(mode) * 150 / 100;
				unit.agility = levelBonus(mode);
				unit.setCooldownSeconds(-1);
				unit.setDeathEffect(100);
			} else {
				unit.power = mode;
				unit.hp = unit.attack = 60 + (mode - 1) * 10;
				unit.defensePower = mode * 2;
				unit.attackPower = scaleStat(mode);
				unit.agility = levelBonus(mode);
			}
			unit.baseHitChance = 80;
			unit.armor = 0;
			unit.baseSpeed = 4;
			unit.shiftBits = 1;
			unit.setReach(21, 18);
			unit.setMode(0);
			unit.setPendingBox(-10, -35, 10, 0);
			return;
		}
		// Class 6 always raises the level. Example: mode 3 becomes 5, giving hp 60 + 4 * 200 =
		// 860.
		case 6:
			unit.power = mode;
			mode += 2;
			unit.power = mode;
			unit.hp = unit.attack = 60 + (mode - 1) * 200;
			unit.defensePower = mode * 3;
			unit.attackPower = scaleStat(mode) * 150 / 100;
			unit.agility = levelBonus(mode);
			unit.baseHitChance = 100;
			unit.armor = 0;
			unit.setCooldownSeconds(-1);
			unit.baseSpeed = 4;
			unit.shiftBits = 1;
			unit.setSkillId(105);
			unit.setReach(48, 40);
			unit.setMode(0);
			unit.setPendingBox(-12, -38, 14, 2);
			unit.setEngageRange(112);
			unit.setLeashRange(128);
			unit.frontRange = 96;
			unit.setDeathEffect(100);
			return;
		case 7: {

			unit.power = mode;
			if (unit.lastAttackStyle == 4) {
				unit.power = (mode += 2);
				// Example with mode 3: the raised hp is 60 + 4 * 500 = 2060, against 260 on the
				// plain branch.
				unit.hp = unit.attack = 60 + (mode - 1) * 500;
				unit.defensePower = mode * 3;
				unit.attackPower = scaleStat(mode) * 150 / 100;
				unit.agility = levelBonus(mode);
				unit.setCooldownSeconds(-1);
				unit.setDeathEffect(100);
			} else {
				unit.power = mode;
				unit.hp = unit.attack = 60 + (mode - 1) * 100;
				unit.defensePower = mode * 2;
				unit.attackPower = scaleStat(mode);
				unit.agility = levelBonus(mode);
			}
			unit.baseHitChance = 100;
			unit.armor = 0;
			// Class 7 has the lowest base speed of all the cases.
			unit.baseSpeed = 2;
			unit.shiftBits = 1;
			unit.setSkillId(105);
			unit.setReach(26, 23);
			unit.setMode(0);
			unit.setPendingBox(-19, -39, 18, 1);
			return;
		}
		case 8: {
			unit.power = mode;
			if (unit.lastAttackStyle == 4) {
				unit.power = (mode += 2);
				unit.hp = unit.attack = 60 + (mode - 1) * 200;
				unit.defensePower = mode * 3;
				unit.attackPower = scaleStat(mode) * 150 / 100;
				// Agility gets a 10% bonus with integer division. Example: mode 6 gives 10 * 110 /
				// 100 = 11, while mode 4 gives 6.
				unit.agility = levelBonus(mode) * 110 / 100;
				// The two branches of class 8 pick different skills: 109 when raised, 112
				// otherwise.
				unit.setSkillId(109);
				unit.setCooldownSeconds(-1);
				unit.setDeathEffect(100);
			} else {
				unit.power = mode;
				unit.hp = unit.attack = 60 + (mode - 1) * 12;
				unit.defensePower = mode * 2;
				unit.attackPower = scaleStat(mode);
				unit.agility = levelBonus(mode) * 110 / 100;
				unit.setSkillId(112);
			}
			unit.baseHitChance = 80;
			unit.armor = 0;
			unit.baseSpeed = 4;
			unit.shiftBits = 1;
			unit.setReach(21, 18);
			unit.setMode(0);
			unit.setPendingBox(-13, -36, 13, 0);
			return;
		}
		case 10: {
			unit.power = mode;
			if (unit.lastAttackStyle == 4) {
				unit.power = (mode += 2);
				unit.hp = unit.attack = 60 + (mode - 1) * 200;
				unit.defensePower = mode * 3;
				unit.attackPower = scaleStat(mode) * 150 / 100;
				unit.agility = levelBonus(mode);
				unit.setSkillId(102);
				unit.setCooldownSeconds(-1);
				unit.setEngageRange(96);
				unit.setLeashRange(112);
				unit.frontRange = 80;
				unit.setDeathEffect(100);
			} else {
				unit.power = mode;
				unit.hp = unit.attack = 60 + (mode - 1) * 10;
				unit.defensePower = mode * 2;
				unit.attackPower = scaleStat(mode) * 110 / 100;
				unit.agility = levelBonus(mode);
				unit.setSkillId(107);
			}
			unit.baseHitChance = 100;
			unit.armor = 0;
			unit.baseSpeed = 4;
			unit.shiftBits = 1;
			unit.setReach(26, 56);
			// These reset the hit values after the raised branch. That undoes its 96 and 112, but
			// frontRange 80 stays.
			unit.setEngageRange(80);
			unit.setLeashRange(96);
			// Class 10 is the only case that passes 1 to setMode.
			unit.setMode(1);
			unit.setPendingBox(-17, -40, 17, 1);
			return;
		}
		// Class 12 ignores lastAttackStyle and calls neither setMode nor setReach.
		case 12: {
			unit.power = mode;
			unit.hp = unit.attack = 60 + (mode - 1) * 10;
			unit.defensePower = mode * 2;
			unit.attackPower = scaleStat(mode) * 70 / 100;
			unit.agility = levelBonus(mode);
			unit.baseHitChance = 100;
			unit.armor = 0;
			// Class 12 sets 20 for both values, far above the 2 to 5 used by the other classes.
			unit.baseSpeed = 20;
			unit.shiftBits = 20;
			unit.setPendingBox(-12, -54, 12, 7);
			return;
		}
		}
	}

	/**
	 * Integer division rounds down: mode 3 gives 5 + 7 = 12, and mode 4 gives 15.
	 */
	private static int scaleStat(int mode) {
		return 5 + mode * 5 / 2;
	}

	private static int levelBonus(int mode) {
		// Mode 1 gives 0 and mode 5 gives 8; a mode of 0 would give -2.
		return (mode - 1) * 2;
	}

	/**
	 * Ten unit types are mapped here; any other type falls through to 0.
	 */
	public static final int mapClassIndex(int unitType) {
		int result = 0;
		switch (unitType) {
		case 13:
			result = 4;
			break;
		case 14:
			result = 5;
			break;
		case 15:
			result = 1;
			break;
		case 16:
			result = 3;
			break;
		case 17:
			result = 2;
			break;
		case 18:
			result = 7;
			break;
		case 19:
			result = 8;
			break;
		case 20:
			result = 10;
			break;
		case 21:
			result = 6;
			break;
		case 27:
			result = 12;
			break;
		default:
			break;
		}
		return result;
	}
}
