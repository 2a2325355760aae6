package unnamed;

/**
 * Level, tier and stat values feeding derived figures. level indexes tables of different lengths:
 * getSpeed and getNextExp/getExpBase allow 0 to 10, getAttack 0 to 11. tier indexes bonusTable, 0
 * to 4.
 */
public abstract class CharacterStats {
    private String name = null;
    protected int maxHpBase = 100;
    protected int mp = 100;
    protected int[][] attackPairs = {{10, 3}, {15, 3}};
    private int defenseBase = 100;	
    protected int hp = 100;
    protected int maxMp = 500;
    protected int attackRange = 5;
    protected int critRate = 0;
    protected byte element = 0;
    protected int tier = 0;

    // 各等级所需经验
    private static int[] expTable = {0,40, 140, 240, 440, 1000, 2400, 6400, 14000, 30000, 54000};
    private static int[] bonusTable = {2, 4, 10, 20, 50};
    private static int[] attackBase = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    private static int[] speedBase = {5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 60};

    protected int level = 0;

    /**
     * stats[0] scales getSpeed, [2] getMaxMp and [3] getMaxDefense, each point by 30 percent. [1]
     * adds a flat 10 per point to getDefenseValue.
     */
    protected int[] stats = new int[4];

    protected int[] equipStats = new int[4];

    protected int power = 0;


    protected int[] resistances = new int[3];

    public static final int[][] skillTable = {
            {20, 10, 30, 20, 40, 30,50,40},
            {30, 20, 40, 30, 50, 40,60,50},
            {40, 30, 50, 40, 60, 50,70,60},
            {50, 40, 60, 50, 70, 60,80,70},
    };

    public static final int[][] weaponTable = {
            {3, 1, 1, 4, 3, 1, 10, 5, 3},
            {2, 1, 1, 5, 2, 1, 11, 4, 2},
            {2, 1, 1, 5, 2, 1, 11, 4, 2},
    };

    public CharacterStats() {

    }

    public final int getPower() {
        return power;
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
        // The array is kept, not copied, and getStats returns it live.
        this.stats = stats;
    }

    public final void setHp(int hp) {
        // hp is held between 0 and getMaxDefense().
        if (hp > getMaxDefense())
            this.hp = getMaxDefense();
        else if (hp < 0) this.hp = 0;
        else this.hp = hp;
    }

    public final void setAttackRange(int attackRange) {
        this.attackRange = attackRange;
    }

    public final void setMp(int mp) {
        // Capped at getMaxMp() with no lower bound.
        if (mp > getMaxMp())
            this.mp = getMaxMp();
        else this.mp = mp;
    }

    public final void setCritRate(int critRate) {
        this.critRate = critRate;
    }

    public final void setMaxMp(int maxMp) {
        this.maxMp = maxMp;
    }

    public final void setAttackPairs(int[][] attackPairs) {
        this.attackPairs = attackPairs;
    }

    public final void setPower(int power) {
        this.power = power;
    }

    public final void setTier(int tier) {
        this.tier = tier;
    }

    public final int[] getEquipStats() {
        return equipStats;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getSpeed() {
        // Level 3 (base 20), stats[0] 2, tier 1: 20 + 12 + 4 = 36. Integer division truncates.
        return speedBase[level] + ((stats[0] * 3 * speedBase[level]) / 10) + bonusTable[tier];
    }

    public final int getMaxHp() {
        return maxHpBase;
    }

    public final int getAttack() {
        // The default attackRange of 5 adds 2.
        return attackBase[level] + (((attackRange - 4) << 1));
    }

    public final int getMaxMpValue() {
        return mp;
    }

    public final int getDefenseValue() {
        return ((level + 1) * 100) + stats[1] * 10;
    }

    public final int getMaxAttack() {
        return maxMp;
    }

    public final int getCritRate() {
        return critRate;
    }

    public final int getNextExp() {
        // At the last level the final threshold, 54000, is returned.
        if (level + 1 >= expTable.length) {
            return expTable[expTable.length - 1];
        }
        return expTable[level + 1];
    }

    public final int getExpBase() {
        return expTable[level] + critRate;
    }

    public final int[][] getAttackPairs() {
        return attackPairs;
    }

    public final int getMaxMp() {
        return defenseBase + level * 5 + ((stats[2] * 3 * (defenseBase + level * 5)) / 10);
    }

    public final int getHp() {
        return hp;
    }

    public final int getMaxDefense() {
        // Level 2, stats[3] 4: 110 + 4*3*110/10 = 110 + 132 = 242.
        return 100 + level * 5 + ((stats[3] * 3 * (100 + level * 5)) / 10);
    }

    public final int getAttackSpeedValue() {
        return attackRange;
    }

    public final int getTier() {
        return tier;
    }
}
