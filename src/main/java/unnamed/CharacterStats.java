/*
 * Holds a character's level, equipment ids, resources and stat allocations, and derives attack,
 * defense, caps and experience thresholds from static per-level tables. setRage and setMana clamp
 * against getMaxRage and getMaxMana, which depend on the current level and stats, so the cap
 * applied is the one in force at the moment of the call. The array getters hand back the live
 * arrays rather than copies, so a caller that writes into the result of getStats or getInventory
 * changes this object's state directly.
 */
package unnamed;

/**
 * Level, weaponId and stat values feeding derived figures. level indexes tables of different
 * lengths: getAttack and getNextExp/getTotalExp allow 0 to 10, getDefense 0 to 11. weaponId
 * indexes weaponAttack, 0 to 4.
 */
public abstract class CharacterStats {
    private String name = null;
    protected int life = 100;
    protected int mana = 100;
    protected int[][] inventory = {{10, 3}, {15, 3}};
    private int manaBase = 100;	
    protected int rage = 100;
    protected int gold = 500;
    protected int armorId = 5;
    protected int exp = 0;
    protected byte direction = 0;
    protected int weaponId = 0;

    // 各等级所需经验
    private static int[] expTable = {0,40, 140, 240, 440, 1000, 2400, 6400, 14000, 30000, 54000};
    /**
     * Flat attack bonus per weapon id, added after the level and stat part in getAttack. weaponId
     * 4 adds 50.
     */
    private static int[] weaponAttack = {2, 4, 10, 20, 50};
    /**
     * Holds twelve entries, one more than attackByLevel and expTable, which is why getDefense
     * accepts level 11.
     */
    private static int[] defenseByLevel = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    private static int[] attackByLevel = {5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 60};

    protected int level = 0;

    /**
     * stats[0] scales getAttack, [2] getMaxMana and [3] getMaxRage, each point by 30 percent. [1]
     * adds a flat 10 per point to getMaxLife.
     */
    protected int[] stats = new int[4];

    protected int[] pendingStats = new int[4];

    protected int points = 0;


    protected int[] skillLevels = new int[3];

    public static final int[][] skillCosts = {
            {20, 10, 30, 20, 40, 30,50,40},
            {30, 20, 40, 30, 50, 40,60,50},
            {40, 30, 50, 40, 60, 50,70,60},
            {50, 40, 60, 50, 70, 60,80,70},
    };

    public static final int[][] upgradeCosts = {
            {3, 1, 1, 4, 3, 1, 10, 5, 3},
            {2, 1, 1, 5, 2, 1, 11, 4, 2},
            {2, 1, 1, 5, 2, 1, 11, 4, 2},
    };

    public CharacterStats() {

    }

    public final int getPoints() {
        return points;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int[] getStats() {
        return stats;
    }

    public final void setStats(int[] stats) {
        this.stats = stats;
    }

    public final void setRage(int rage) {
        // rage is held between 0 and getMaxRage().
        if (rage > getMaxRage())
            this.rage = getMaxRage();
        else if (rage < 0) this.rage = 0;
        else this.rage = rage;
    }

    public final void setArmorId(int armorId) {
        this.armorId = armorId;
    }

    public final void setMana(int mana) {
        // Capped at getMaxMana() with no lower bound.
        if (mana > getMaxMana())
            this.mana = getMaxMana();
        else this.mana = mana;
    }

    public final void setExp(int exp) {
        this.exp = exp;
    }

    public final void setGold(int gold) {
        this.gold = gold;
    }

    public final void setInventory(int[][] inventory) {
        this.inventory = inventory;
    }

    public final void setPoints(int points) {
        this.points = points;
    }

    public final void setWeaponId(int weaponId) {
        this.weaponId = weaponId;
    }

    public final int[] getPendingStats() {
        return pendingStats;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getAttack() {
        // Level 3 (base 20), stats[0] 2, weaponId 1: 20 + 12 + 4 = 36. Integer division truncates.
        return attackByLevel[level] + ((stats[0] * 3 * attackByLevel[level]) / 10) + weaponAttack[weaponId];
    }

    public final int getLife() {
        return life;
    }

    /**
     * armorId 4 adds nothing, and each id below 4 subtracts two. At level 0 with the default
     * armor: 1 + 2 = 3.
     */
    public final int getDefense() {
        // The default armorId of 5 adds 2.
        return defenseByLevel[level] + (((armorId - 4) << 1));
    }

    public final int getMana() {
        return mana;
    }

    /**
     * Adds 100 per level counted from 1, plus a flat 10 per stats[1] point. Level 2 with stats[1]
     * 3 gives 300 + 30 = 330.
     */
    public final int getMaxLife() {
        return ((level + 1) * 100) + stats[1] * 10;
    }

    public final int getGold() {
        return gold;
    }

    public final int getExp() {
        return exp;
    }

    /**
     * At level 10 or above, the last threshold of 54000 is returned instead of reading past the
     * table. Level 2 returns 240.
     */
    public final int getNextExp() {
        if (level + 1 >= expTable.length) {
            return expTable[expTable.length - 1];
        }
        return expTable[level + 1];
    }

    /**
     * Adds exp on top of the threshold of the current level. Level 3 with exp 50 gives 240 + 50 =
     * 290.
     */
    public final int getTotalExp() {
        return expTable[level] + exp;
    }

    public final int[][] getInventory() {
        return inventory;
    }

    /**
     * The base grows by 5 per level, and each stats[2] point adds 30 percent of that base,
     * truncated. Level 2 with stats[2] 1: base 110, plus 330 / 10 = 33, giving 143.
     */
    public final int getMaxMana() {
        return manaBase + level * 5 + ((stats[2] * 3 * (manaBase + level * 5)) / 10);
    }

    public final int getRage() {
        return rage;
    }

    /**
     * Uses the same formula as getMaxMana, but with a fixed base of 100 and stats[3]. Level 4 with
     * stats[3] 2: base 120, plus 720 / 10 = 72, giving 192.
     */
    public final int getMaxRage() {
        return 100 + level * 5 + ((stats[3] * 3 * (100 + level * 5)) / 10);
    }

    public final int getArmorId() {
        return armorId;
    }

    public final int getWeaponId() {
        return weaponId;
    }
}
