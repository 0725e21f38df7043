/**
 * Holds a fixed table of fifteen skills as parallel static arrays, plus a cooldown timer and a
 * per-level cost formula. Index i in every static array describes the same skill. Instances are
 * timers: the caller clears ready to start a wait, and tick, given the current time, sets it again
 * once delayMs has passed. levelCost is a stateless lookup from an action code and a level.
 */
public final class SkillTable {

    /**
     * Display names in skill index order; entries must stay aligned with the other tables.
     */
    public static final String[] skillNames = {"2 \u300f\u300e th\u1eadm ch\u00ed burst",
            "\u300f\u300e L\u01b0\u1ee3t ch\u1ea1y n\u01b0\u1edbc r\u00fat", "\u300f\u300e Triple blast",
            "H\u00e9o \u00faa vi\u00eam \u300f\u300e", "\u300f\u300e 4 v\u1edbi thu\u1ed1c n\u1ed5",
            "\u300f\u300e S\u01b0\u01a1ng gi\u00e1 l\u1ea1nh", "\u300f\u300e B\u00f3ng chuy\u1ec1n c\u1eaft",
            "\u300f\u300e Warriors Dance", "\u300f\u300e Yu Jian ph\u1eabu thu\u1eadt", "\u300f\u300e Energy Sword",
            "\u300f\u300e N\u0103ng l\u01b0\u1ee3ng gia h\u1ea1n", "\u300f\u300e God bless",
            "Wrath \u300f\u300e Yu Jian", "\u300f\u300e Zuyou \u0111\u1ea7u ti\u00ean ch\u0103m s\u00f3c",
            "H\u01b0\u1edbng d\u1eabn Tenjin \u300e"};

/**
 * Type code per skill; only the values 1, 7, 15 and 24 occur.
 */
public static final byte[] skillTypes = {1,1,7,7,15,15,15,24,1,7,7,15,24,24,24};
/**
 * Parent index per skill, or -1 for the roots 0, 1, 8 and 11; every other entry points to a lower
 * index, e.g. 5 points to 4, then 2, then 0.
 */
public static final byte[] skillParents = {-1,-1,0,2,2,4,1,6,-1,8,9,-1,9,11,12};
public static final int[] skillCooldowns = {1000,1000,1000,1000,1000,1000,5000,15000,1000,3000,1000,30000,20000,30000,1000};

/**
 * Description text per skill, aligned by index with skillNames.
 */
public static final String[] skillDescriptions = {"2 \u0111\u1eadp crit t\u1ef7 l\u1ec7 `c10a904`%%`d",
            "\u0110\u1ec3 ch\u1ea1y n\u01b0\u1edbc r\u00fat m\u00e3nh li\u1ec7t tr\u01b0\u1edbc k\u1ebb th\u00f9 l\u1edbn t\u00e1c h\u1ea1i c\u1ee7a `c10a904`%%`d t\u1ed5n th\u01b0\u01a1ng",
            "Trifecta crit t\u1ef7 l\u1ec7 `c10a904`%%`d",
            "Trong hit th\u1ee9 ba tham gia v\u00e0o s\u1ee9c m\u1ea1nh c\u1ee7a ng\u1ecdn l\u1eeda, \u0111\u1ec3 cho \u0111\u1ed1i ph\u01b0\u01a1ng `c10a904`%`d% kh\u1ea3 n\u0103ng b\u1ecb th\u01b0\u01a1ng t\u00edch",
            "4 \u0111\u1eadp crit t\u1ef7 l\u1ec7 `c10a904`%%`d",
            "Trong hit th\u1ee9 t\u01b0 c\u1ee7a n\u01b0\u1edbc \u0111\u00e1 \u0111\u1ec3 gia nh\u1eadp l\u1ef1c l\u01b0\u1ee3ng, k\u1ebb th\u00f9 `c10a904`%%`d c\u00f3 kh\u1ea3 n\u0103ng l\u00e0m ch\u1eadm",
            "B\u01b0\u1edbc v\u00e0o b\u1ea7u tr\u1eddi, b\u00f3ng chuy\u1ec1n th\u1ed5i cho \u0111\u1ed1i ph\u01b0\u01a1ng m\u1ed9t \u0111\u00f2n ch\u00ed t\u1eed, gi\u1ebft ch\u1ebft `c10a904`%%`d t\u1ed5n th\u01b0\u01a1ng",
            "Combo nhanh ch\u00f3ng v\u00e0 m\u1ea1nh m\u1ebd, t\u00e0n ph\u00e1 th\u1ed5i v\u00e0o k\u1ebb th\u00f9, g\u00e2y ra t\u1eebng theo `c10a904`%%`d t\u1ed5n th\u01b0\u01a1ng",
            "Ban h\u00e0nh v\u1edbi s\u1ee9c m\u1ea1nh c\u1ee7a \u00fd t\u01b0\u1edfng bay thanh ki\u1ebfm, g\u00e2y ra `c10a904`%%`d t\u1ed5n th\u01b0\u01a1ng",
            "Ban h\u00e0nh v\u1edbi s\u1ee9c m\u1ea1nh c\u1ee7a \u00fd t\u01b0\u1edfng v\u00e0 thanh ki\u1ebfm n\u0103ng l\u01b0\u1ee3ng \u0111\u1ec3 t\u1ea5n c\u00f4ng k\u1ebb th\u00f9 xung quanh, k\u1ebft qu\u1ea3 `c10a904`%%`d t\u1ed5n th\u01b0\u01a1ng",
            "T\u0103ng th\u1eddi h\u1ea1n c\u1ee7a thanh ki\u1ebfm n\u0103ng l\u01b0\u1ee3ng, t\u0103ng `c10a904`%`d gi\u00e2y",
            "\u0110\u1ec3 ch\u1ea5p nh\u1eadn th\u1ea7n c\u1ee7a ph\u01b0\u1edbc l\u00e0nh, \u0111\u1ec3 t\u0103ng c\u01b0\u1eddng t\u1ea5n c\u00f4ng v\u00e0 t\u1ea5n c\u00f4ng quan tr\u1ecdng `c10a904`%%`d",
            "Tri\u1ec7u t\u1eadp s\u1ee9c m\u1ea1nh c\u1ee7a \u00fd t\u01b0\u1edfng g\u00e2y ra nhi\u1ec1u thi\u1ec7t h\u1ea1i Jianyu, d\u1eabn \u0111\u1ebfn m\u1ed9t lo\u1ea1t c\u00e1c thanh ki\u1ebfm t\u1eebng `c10a904`%%`d t\u1ed5n th\u01b0\u01a1ng",
            "B\u1edfi t\u1ed5 ti\u00ean c\u1ee7a B\u1ea1n Hu, h\u1ea5p th\u1ee5 thi\u1ec7t h\u1ea1i, s\u1ef1 h\u1ea5p th\u1ee5 `c10a904`%`d \u0111i\u1ec3m thi\u1ec7t h\u1ea1i",
            "H\u01b0\u1edbng d\u1eabn b\u1edfi c\u00e1c v\u1ecb th\u1ea7n, n\u00e2ng cao n\u0103ng g\u00e2y t\u1eed vong Yu Jian, t\u0103ng `c10a904`%%`d t\u1ed5n th\u01b0\u01a1ng"};

/**
 * A permutation of 0 to 14 with each index once: the first six entries are reordered, 6 to 12 keep
 * their places and 13 and 14 swap.
 */
public static final byte[] skillOrder = {0,5,1,3,2,4,6,7,8,9,10,11,12,14,13};
/**
 * Cost per skill; skills 3, 5, 10 and 14 cost 0.
 */
public static final byte[] skillCosts = {5,10,5,0,5,0,20,30,10,10,0,20,30,30,0};

/**
 * Time of the latest tick seen while ready; once ready is cleared, waiting is measured from it.
 */
private long startTime;
/**
 * Wait that elapsed time must strictly exceed before ready is set again.
 */
public long delayMs;
public long elapsedMs;
/**
 * Starts true, so early ticks only record the start time.
 */
public boolean ready = true;
/** The skill's icon on icon sheet 7. */
public int iconId;
public int minTimer;
public int maxTimer;

/**
 * Keep ticking while ready, or startTime goes stale and the next wait ends too early.
 */
public final void tick(long time) {
        if (!this.ready) {
            this.elapsedMs = time - this.startTime;
            // Example: startTime 1000 and delayMs 3000 still wait at time 4000 (elapsed 3000) and
            // become ready at 4001.
            if (this.elapsedMs > this.delayMs) {
                this.ready = true;
                return;
            }
        } else {
            this.startTime = time;
        }
    }

    /**
     * Returns a base plus a fixed step per level above the first; any unlisted code, such as 24,
     * returns 0.
     */
    public static final int levelCost(int action, int level) {
        // level 1 yields the base value
        int n = level - 1;
        switch (action) {
            case 1:
                return n * 5 + 10;
            case 2:
                return n * 5 + 155;
            case 15:
                return n * 5 + 10;
            case 7:
                return n * 5 + 200;
            case 10:
                return n * 5 + 110;
            case 11:
                // Base 1 and step 1 make this cost equal the level itself.
                return n * 1 + 1;
            case 9:
                return n * 5 + 155;
            case 6:
                return n * 5 + 10;
            case 3:
                return n * 5 + 10;
            case 4:
                return n * 5 + 10;
            case 5:
                return n * 5 + 10;
            case 8:
                return n * 5 + 100;
            case 13:
                return n * 5 + 60;
            case 14:
                // Largest step: level 3 gives 2 * 50 + 200 = 300.
                return n * 50 + 200;
            case 12:
                return n * 5 + 5;
            case 25:
                return n * 4 + 16;
        }
        return 0;
    }
}
