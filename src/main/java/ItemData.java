/*
 * Loads item tables for seven categories from one binary resource into static arrays, then answers
 * lookups by (category, index) or by an id equal to category * 1000 + index. load must run before
 * any getter or create, because every lookup reads those arrays. create copies one table row into
 * a new instance, and the instance methods then adjust its quantity, gem and enhancement level.
 * tick is a separate pause-able timer held in static fields.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ItemData {
	public short gemId = -1, enhanceLevel, category, index;
	public int price;
	public short quantity, requiredLevel, grade, iconId;
	public String name, description;
	private short[] effectIds;
	private short[] effectValues;
	public byte kind, shortcutSlot = -1;

	/**
	 * Each row holds: [0] and [1] the first and second stats, [2] and [3] the price halves, [4]
	 * the effect count m, then m (type, value) pairs starting at 5.
	 */
	public static short[][][] statData;
	/**
	 * Each row holds the trait count k at [0], followed by k (id, value) pairs starting at 1.
	 */
	public static short[][][] effectData;
	/**
	 * load narrows each code it reads to a byte, so only the low 8 bits of the stored short
	 * survive here.
	 */
	public static byte[][] codes;
	public static String[][] names;
	/**
	 * An entry stays null when load reads a false flag for that row.
	 */
	public static String[][] altNames;
	public static long timeout = 300;
	public static long elapsed;
	public static final byte[][] costTable = { { 8, 13 }, { 18, 13 }, { 41, 12 }, { 47, 11 }, { 51, 10 }, { 57, 12 },
			{ 58, 13 }, { 59, 14 }, { 61, 10 }, { 65, 11 }, { 67, 12 }, { 68, 13 }, { 69, 14 }, { 77, 12 }, { 79, 14 } };
	public static String[] hints = {
			"Vật liệu kim loại, tổng hợp các tài liệu cần thiết bài viết.", "Vải giống như vật liệu, tổng hợp các tài liệu cần thiết bài viết.",
			"Da giày-như vật liệu, tổng hợp vật liệu cần thiết bài viết.Da giày-như vật liệu, tổng hợp vật liệu cần thiết bài viết.", "Quặng như nguyên vật liệu, tổng hợp các tài liệu cần thiết bài viết.",
			"Có thể được nhúng vào một groove và thiết bị.",
			"Take mặt hàng này mà thợ rèn có thể tăng cường các trang thiết bị." };
	public static boolean timerPaused = true;
	private static long lastTime;

	public static final short getCode(int cat, int idx) {
		return (short) codes[cat][idx];
	}

	/**
	 * The id is split by 1000, so 3042 gives category 3, index 42; this only works for indexes
	 * below 1000.
	 */
	public static final short getCodeById(int id) {
		return (short) codes[id / 1000][id % 1000];
	}

	public static final String getAltName(int cat, int idx) {
		return altNames[cat][idx];
	}

	public static final short getFirstStat(int cat, int idx) {
		return statData[cat][idx][0];
	}

	public static final short getFirstStatById(int id) {
		return statData[id / 1000][id % 1000][0];
	}

	public static final short getSecondStat(int cat, int idx) {
		return statData[cat][idx][1];
	}

	public static final short getSecondStatById(int id) {
		return statData[id / 1000][id % 1000][1];
	}

	public static final int getPrice(int cat, int idx) {
		// The low half is masked with 0xffff so its sign does not spill into the high half.
		// Example: 70000 is stored as 1 and 4464, and 1 << 16 | 4464 gives 70000 again.
		return (statData[cat][idx][2] << 16 | statData[cat][idx][3] & 0xffff) & ~0;
	}

	public static final int getPriceById(int id) {
		return (statData[id / 1000][id % 1000][2] << 16 | statData[id / 1000][id % 1000][3] & 0xffff) & ~0;
	}

	public static final String getName(int cat, int idx) {
		return names[cat][idx];
	}

	public static final String getNameById(int id) {
		return names[id / 1000][id % 1000];
	}

	public static final short getEffectCount(int cat, int idx) {
		return statData[cat][idx][4];
	}

	public static final short getEffectCountById(int id) {
		return statData[id / 1000][id % 1000][4];
	}

	public static final short getEffectType(int cat, int idx, int i) {
		// Pair i starts at 5 + 2i, so effect 0 is at 5 and effect 1 is at 7; the matching values
		// sit one slot later.
		return statData[cat][idx][5 + (i << 1)];
	}

	public static final short getEffectTypeById(int id, int i) {
		return statData[id / 1000][id % 1000][5 + (i << 1)];
	}

	public static final short getEffectValue(int cat, int idx, int i) {
		return statData[cat][idx][5 + (i << 1 | 1)];
	}

	public static final int getEffectValueById(int id, int i) {
		return statData[id / 1000][id % 1000][5 + (i << 1 | 1)];
	}

	public static final short getTraitCount(int cat, int idx) {
		return effectData[cat][idx][0];
	}

	public static final int getTraitId(int cat, int idx, int i) {
		// Pair i starts at 1 + 2i, so trait 1 has its id at 3 and its value at 4.
		return effectData[cat][idx][1 + (i << 1)];
	}

	public static final short getTraitValue(int cat, int idx, int i) {
		return effectData[cat][idx][1 + (i << 1 | 1)];
	}

	public static boolean isEquipmentType(int category) {
		return category == 1 || category == 2 || category == 3 || category == 4 || category == 5;
	}

	public static boolean isSpecialType(int category) {
		return category == 6;
	}

	/**
	 * Indexes 5 to 40 of category 0 are exactly the rows that getCategory sorts into kinds 0 to 3.
	 */
	public static boolean isEarlyStage(int category, int index) {
		return category == 0 && index > 4 && index < 41;
	}

	public static boolean isLateStage(int category, int index) {
		return category == 6 && index > 10 && index < 21;
	}

	/**
	 * Values below 10 are shifted up by 10, so 3 gives 13; any value of 10 or more gives 11.
	 */
	public static int computeSlot(int c) {
		return c < 10 ? c + 10 : 11;
	}

	/**
	 * While paused, each call only records now as the start time. Once timerPaused is cleared
	 * elsewhere, each call measures from that start and pauses again when elapsed passes timeout,
	 * so the next call restarts the timing.
	 */
	public static void tick(long now) {
		if (!timerPaused) {
			elapsed = now - lastTime;
			if (elapsed > timeout) {
				timerPaused = true;
			}
		} else {
			lastTime = now;
		}
	}

	public void setQuantity(int v) {
		quantity = (short) v;
	}

	public void addQuantity(int v) {
		// The compound assignment narrows to short, so large sums wrap around rather than failing.
		quantity += v;
	}

	public void setGemId(int v) {
		gemId = (short) v;
	}

	public void increaseEnhanceLevel() {
		enhanceLevel++;
	}

	public void decreaseEnhanceLevel() {
		// The enhancement level never goes below zero.
		if (--enhanceLevel < 0) {
			enhanceLevel = 0;
		}
	}

	public void setEnhanceLevel(int v) {
		enhanceLevel = (short) v;
	}

	public int getEffectTotal() {
		// These three read arrays that clear sets to null, so they throw NullPointerException
		// until create has filled the item again.
		return effectIds.length;
	}

	public int getEffectIdAt(int i) {
		return effectIds[i];
	}

	public int getEffectValueAt(int i) {
		return effectValues[i];
	}

	/**
	 * Example: c = 1, s = 1 gives 14, which getCategory(0, 14) maps to kind 1. Any c other than 0,
	 * 1 or 2 uses the offset 31.
	 */
	public static int getBaseIndex(int c, int s) {
		return c == 0 ? s + 4 : (c == 1 ? s + 13 : (c == 2 ? s + 22 : s + 31));
	}

	/**
	 * Numeric fields such as category, index and quantity keep their values.
	 */
	public void clear() {
		name = null;
		description = null;
		effectIds = null;
		effectValues = null;
		shortcutSlot = -1;
	}

	private void setFields(int a, int b, int c, int d, String name, String desc, int f, short[] effectIds,
			short[] effectValues, int i) {
		requiredLevel = (short) a;
		grade = (short) b;
		category = (short) c;
		index = (short) d;
		this.name = name;
		description = desc;
		price = f;
		this.effectIds = effectIds;
		this.effectValues = effectValues;
		iconId = (short) i;
	}

	/**
	 * Requires load to have run. The effect pairs are copied into new arrays, so changing them on
	 * the item leaves the tables unchanged.
	 */
	public static ItemData create(int category, int index) {
		ItemData item = new ItemData();

		int a = getFirstStat(category, index);
		int b = getSecondStat(category, index);
		// This code is passed last to setFields and becomes iconId.
		int i = getCode(category, index);
		int n = getEffectCount(category, index);
		short[] eIds = new short[n];
		short[] eVals = new short[n];
		short j = 0;
		while (j < n) {
			eIds[j] = getEffectType(category, index, j);
			eVals[j] = getEffectValue(category, index, j);
			j = (short) (j + 1);
		}
		// The unpacked int goes into price, while the setFields arguments put category and index
		// into their own fields.
		int price = getPrice(category, index);
		item.setFields(a, b, category, index, getName(category, index), getAltName(category, index), price, eIds, eVals,
				i);
		// kind is -1 for rows outside the ranges that getCategory recognizes.
		item.kind = getCategory(category, index);
		return item;
	}

	public static void load(String filePath) {
		// A non-null names table means the tables were already built, so later calls do nothing.
		if (names != null) {
			return;
		}
		names = new String[7][];
		altNames = new String[7][];
		codes = new byte[7][];
		statData = new short[7][][];
		effectData = new short[7][][];
		try {
			DataInputStream in = new DataInputStream(GameCanvas.openResource(filePath));
			int t = 0;
			while (t < 7) {
				// Each of the seven categories begins with a short row count.
				short n = in.readShort();
				names[t] = new String[n];
				altNames[t] = new String[n];
				codes[t] = new byte[n];
				statData[t] = new short[n][];
				effectData[t] = new short[n][];
				int i = 0;
				while (i < n) {
					// Each row is read in order: a UTF name, a flag with an optional alternate
					// name, two shorts, a code short, an int, a byte count with short pairs, and a
					// byte count with (byte, short) pairs.
					names[t][i] = in.readUTF();
					if (in.readBoolean()) {
						altNames[t][i] = in.readUTF();
					}
					short a = in.readShort();
					short b = in.readShort();
					codes[t][i] = (byte) in.readShort();
					int level = in.readInt();
					short k = (short) in.readByte();
					effectData[t][i] = new short[1 + (k << 1)];
					effectData[t][i][0] = k;
					short j = 0;
					while (j < k) {
						effectData[t][i][1 + (j << 1)] = in.readShort();
						effectData[t][i][1 + (j << 1 | 1)] = in.readShort();
						j = (short) (j + 1);
					}
					int m = in.readByte();
					statData[t][i] = new short[5 + (m << 1)];
					statData[t][i][0] = a;
					statData[t][i][1] = b;
					// the int value is kept as its high and low 16-bit halves
					statData[t][i][2] = (short) ((level & ~0xffff) >> 16);
					statData[t][i][3] = (short) (level & 0xffff);
					statData[t][i][4] = (short) m;
					int j2 = 0;
					while (j2 < m) {
						statData[t][i][5 + (j2 << 1)] = in.readByte();
						statData[t][i][5 + (j2 << 1 | 1)] = in.readShort();
						j2++;
					}
					i++;
				}
				t++;
			}
			in.close();
		} catch (IOException e) {
			// A read error is printed and swallowed, so the caller is not told that loading
			// failed.
			e.printStackTrace();
		}
	}

	/**
	 * Category 1 scales amount + 1. Categories 2 to 4 round amount / 2 up, so amount 3 gives 2 *
	 * scale. Category 5 rounds amount / 3 up, so amount 4 gives 2 * scale. Any other category
	 * gives 0.
	 */
	private static int computeAmount(int category, int amount, int scale) {
		if (category == 1) {
			return (amount + 1) * scale;
		}
		if (category == 2 || category == 4 || category == 3) {
			return (amount + 1) / 2 * scale;
		}
		if (category == 5) {
			return (amount + 2) / 3 * scale;
		}
		return 0;
	}

	/**
	 * Types 1 to 5 defer to computeAmount; every other type returns scale unchanged.
	 */
	public static int computeValue(int type, int category, int amount, int scale) {
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5: {
			return computeAmount(category, amount, scale);
		}
		default: {
			return scale;
		}
		}
	}

	public static String getColorCode(int idx) {
		// Indexes 1 to 7 each get their own code, and any other index falls through to the last
		// one.
		return idx == 1 ? "`c362e2b" : (idx == 2 ? "`c81511c" : (idx == 3 ? "`c007130" : (idx == 4 ? "`c0000ff"
				: (idx == 5 ? "`c04d2d2" : (idx == 6 ? "`cf39700" : (idx == 7 ? "`cfced01" : "`c000000"))))));
	}

	public static String getDescription(int category) {
		// hints has six entries, so only categories 0 to 5 are valid here.
		return hints[category];
	}

	/**
	 * Example: (0, 14) gives 1 and (6, 12) gives 5. Any x other than 0 or 6, and any row below the
	 * ranges, gives -1.
	 */
	public static byte getCategory(int x, int y) {
		if (x == 0) {
			if (y >= 5 && y <= 13) {
				return 0;
			}
			if (y >= 14 && y <= 22) {
				return 1;
			}
			if (y >= 23 && y <= 31) {
				return 2;
			}
			if (y >= 32 && y <= 40) {
				return 3;
			}
		} else if (x == 6) {
			if (y > -1 && y < 11) {
				return 4;
			}
			if (y >= 11) {
				return 5;
			}
		}
		return -1;
	}
}
