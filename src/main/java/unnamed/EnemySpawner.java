/*
 * Runs one stage of combat. The constructor and nextLevel parse the shared enemy data file and
 * load a sprite for each enemy id in the level's spawnTable row, plus a boss on every fourth
 * level. tick is called once per frame, but its body only acts on every sixth call: it tops up
 * enemies or spawns balloons, has the hero quaff potions, and drains rage. updateWorld collects
 * drops the hero touches, turns dead enemies and popped balloons into new drops, and updates the
 * living enemies. Drops are kept as int arrays of item id, coin amount, world x and world y, and
 * itemFor maps each one to a Coin.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import com.client.mssl.GameData;
import com.client.mssl.ImageLoader;

/**
 * Spawns and updates one level's enemies, boss, balloons and reward drops. balloons and
 * killCount are static, so every instance shares them; the constructor, loadLevelData and
 * nextLevel reset them.
 */
public class EnemySpawner {
    /**
     * Index into spawnTable, so it must stay within its 20 rows, 0 to 19. It also sets the boss
     * type and reward ids through level / 4.
     */
    private int level = 0; // 关卡
    private Player2 hero = null;
    private LevelData[] enemySprites = null;
    private Vector activeEnemies = null; // Monster List

    /**
     * One int row per non-comment line of the data file. Regular enemies use the row of their
     * enemy id, and bosses use row 10 + level / 4.
     */
    private int[][] enemyData = null; // 数据table

    private static Vector balloons = null; // 气球
    public Monster boss = null;
    private static int killCount = 0; // 杀怪个数

    private boolean stopped = false;

    /**
     * Advanced twice per tick call and reset once it passes 10; see tick.
     */
    private int frameCounter = 0; // 帧计数

    /**
     * Pending drops as {item id, coin amount, world x, world y}. The list is created on the first
     * death.
     */
    private Vector rewards = null;

    // 每关可出现的敌人编号
    private int[][] spawnTable = {
            {0},
            {1},
            {1, 0},
            {1, 0},
            {2},
            {3},
            {2, 3},
            {2, 3},
            {4},
            {5},
            {4, 5},
            {4, 5},
            {6},
            {7},
            {6, 7},
            {6, 7},
            {8},
            {9},
            {8, 9},
            {8, 9},
    };

    /**
     * Reused items for ids 100 and 101. itemFor hands back these same objects, so coinSlot.value
     * holds the amount of the last coin looked up, and its pick-up hint is made anew.
     */
    private final Coin scoreSlot = new Coin(100);
    private final Coin coinSlot = new Coin(101);

    public EnemySpawner(Player2 hero, int level) {
        this.hero = hero;
        this.level = level;
        System.out.println("gate=" + level);
        // balloons is static, so balloons from an earlier spawner are cleared before this level
        // loads.
        balloons = null; // 刷新
        loadLevelData();
        activeEnemies = new Vector(3);
        killCount = 0;
        stopped = false;
    }

    public final void release() {
        stopped = true;
        if (balloons != null) {
            balloons.removeAllElements();
        }
        balloons = null;
        enemyData = null;
        enemySprites = null;
        activeEnemies = null;
        boss = null;

    }

    /**
     * Id 101 yields the shared coin slot, loaded with the amount in info[1]. Id 100 yields the
     * shared score slot. Every other id is looked up as a string key in the goods table and cast
     * to Coin.
     */
    public final Coin itemFor(int[] info) {
        if (info[0] == 101) {
            coinSlot.value = info[1];
            coinSlot.hint = null;
            return coinSlot;
        } else if (info[0] == 100) {
            return scoreSlot;
        } else {
            return (Coin) MenuScreen2.getGoodsTable().get(String.valueOf(info[0]));
        }
    }

    /**
     * 按索引创建一个随机位置的敌人
     */
    public final Monster2 createEnemy(int idx) {
        Monster2 enemy = null;
        try {
            enemy = new Monster2(enemySprites[idx], enemyData[spawnTable[level][idx]], hero);
            enemy.x = GameUtil.randomInt(0, 270);
            enemy.y = GameUtil.randomInt(120, 290);
            enemy.setBusy(GameUtil.randomInt(0, 2) == 0);
        } catch (Exception e) {
            Log.info("createEnemy");
            e.printStackTrace();
        }
        return enemy;
    }

    /**
     * 加载骨骼以及数据文件
     */
    private void loadLevelData() {
        // Lines starting with "#" are logged and skipped. Every other line is split on "/" into an
        // int array, so enemyData rows follow the file's line order.
        byte[] wholeFile = GameUtil.readResource("/enemy/earg.bin");
        String content = null;
        try {
            content = new String(wholeFile, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String[] lines = GameUtil.split(content, "\n");
        Vector vv = new Vector(5);
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith("#")) {
                vv.addElement(lines[i]);
            } else {
                Log.debug("注释=" + lines[i]);
            }
        }
        enemyData = new int[vv.size()][];
        for (int i = 0; i < vv.size(); i++) {
            String[] line = GameUtil.split((String) vv.elementAt(i), "/"); // 以/号分格字符串
            enemyData[i] = GameData.parseIntArray(line);
        }

        // A sprite whose load throws is logged, and its slot is left null.
        enemySprites = new LevelData[spawnTable[level].length];
        // 加载和这一关所对应的敌人列表
        for (int i = 0; i < spawnTable[level].length; i++) {
            try {
                enemySprites[i] = SceneLoader.load("/enemy/e" + spawnTable[level][i] + ".anu", false, ImageLoader.getInstance());
                System.out.println("enemy/e" + spawnTable[level][i] + ".anu");
            } catch (Exception e) {
                Log.error("SpriteLoader.loadMSprite(", e);
            }
        }
        // True for levels 3, 7, 11, 15 and 19. Level 7, for example, loads boss1.anu, uses data
        // row 11 and passes boss type 1.
        if (level % 4 == 3) {
            LevelData sprite = null;
            try {
                sprite = SceneLoader.load("/boss/" + "boss" + (level >> 2) + ".anu", false, ImageLoader.getInstance());
            } catch (Exception e) {
                Log.error("SpriteLoader.loadMSprite(", e);
            }
            boss = new Monster(sprite, enemyData[10 + (level >> 2)], hero, (level >> 2)); // level>>2 作为boss的类型
        }

        if (balloons != null) {
            balloons.removeAllElements();
        }
        balloons = null;
    }

    public final Vector getActiveEnemies() {
        if (activeEnemies == null) {
            activeEnemies = new Vector(3);
        }
        return activeEnemies;
    }

    /**
     * 更新掉落物拾取、怪兽与气球
     */
    public final void updateWorld() {

        if (stopped) {
            return;
        }

        // While Actor.paused is set, drops are neither collected nor removed.
        if (rewards != null) {
            if (Actor.paused)
                ;
            else {
                Enumeration r = rewards.elements();
                while (r.hasMoreElements()) {
                    int[] rewardM = (int[]) r.nextElement();
                    Coin item = itemFor(rewardM);
                    item.setWorldX(rewardM[2]);
                    item.setWorldY(rewardM[3]);
                    // 拾取判定
                    if (GameData.intersects(hero.sprite.getHitPoint(0), item.getBounds())) {
                        Coin coin = item;

                        // 准备拾取提示
                        if (coin.hint == null) {
                            StringBuffer hintBuf = new StringBuffer();
                            hintBuf.append("得到");
                            if (coin.spriteId == 101) {
                                hintBuf.append(coin.name);
                                hintBuf.append("+");
                                hintBuf.append(coin.value);
                                hintBuf.append("币");
                            } else {
                                hintBuf.append(coin.name);
                                hintBuf.append("（1）个");
                            }
                            coin.hint = hintBuf.toString();
                        }
                        GameScreen.showToast(coin.hint);

                        // Coins add their amount to hero.gold; every other id adds one item
                        // slot.
                        if (item.spriteId == 101) {
                            hero.gold += item.value;
                        } else if (item.spriteId != 101) {
                            hero.addItem(item.spriteId);
                        }
                        rewards.removeElement(rewardM);
                    }
                }
            }
        }

        // 更新 Monster
        if (activeEnemies == null) {
            return;
        }
        // Enemies are ordered by ascending y before each update pass.
        sortEnemies(activeEnemies);
        int count = activeEnemies.size();
        for (int i = 0; i < count; i++) {
            Monster2 enemy = (Monster2) activeEnemies.elementAt(i);
            int action;
            // Action 11 marks a dead enemy. It leaves a drop, is removed and counts as a kill. i
            // and count step back so that the enemy shifted into slot i is not skipped.
            if ((action = enemy.getAction()) == 11) {
                if (rewards == null) {
                    rewards = new Vector(2);
                } else if (rewards.size() > 10) {
                    rewards.removeElementAt(0);
                }

                // rd decides the drop. 25 and above gives coins worth the enemy's dropCoins. 20 to
                // 24 uses rd itself as the item id. 10 to 19 gives id 15 + level / 4. Below 10
                // keeps id 10 + level / 4. At level 5, that means id 16 or id 11.
                int rwdIdx = 10 + (level / 4);
                int cost = 0;
                int rd = GameUtil.randomInt(0, 40);
                if (rd >= 25) {
                    rwdIdx = 101; // 钱
                    cost = enemy.dropCoins;
                } else if (rd >= 20) {
                    rwdIdx = rd;
                } else if (rd >= 10) {
                    rwdIdx = 15 + (level / 4);
                }

                // Screen x is converted to world x by adding the scroll offset, so the drop stays
                // in place as the view scrolls.
                int x = enemy.getScreenX() + ParallaxBackground.scrollX;
                int y = enemy.getScreenY();
                rewards.addElement(new int[]{rwdIdx, cost, x, y});

                activeEnemies.removeElementAt(i);
                killCount++;
                count--;
                i--;
            } else {
                enemy.update();
            }
        }
        if (balloons != null) {
            Enumeration e = balloons.elements();
            while (e.hasMoreElements()) {
                Balloon balloon = (Balloon) e.nextElement();
                // Phase 2 is treated as popped. The drop uses the same odds as enemy drops, except
                // that coins are a fixed 200.
                if (balloon.getPhase() == 2) {
                    int rwdIdx = Integer.parseInt(10 + (level / 4) + "");
                    int cost = 0;
                    int rd = GameUtil.randomInt(0, 40);
                    if (rd >= 25) {
                        rwdIdx = 101; // 钱;数量
                        cost = 200;
                    } else if (rd >= 20) {
                        rwdIdx = rd;
                    } else if (rd >= 10) {
                        rwdIdx = 15 + (level / 4);
                    }

                    int x = balloon.getBounds()[0] + ParallaxBackground.scrollX;
                    int y = balloon.getBounds()[1];
                    rewards.addElement(new int[]{rwdIdx, cost, x, y});

                    balloons.removeElement(balloon);
                }
            }
        }
    }

    public final void updateBoss() {
        if (boss != null) {
            boss.update();
        }
    }

    public final int getScore() {
        // 30 kills at timer 200 give 600 + 250 - 200 = 650. Fewer than 20 kills, or a timer past
        // 180, subtract from the score.
        return killCount * 20 + (killCount - 20) * 25 + (180 - timer) * 10;
    }

    /**
     * 按纵向位置排序怪兽
     */
    private static void sortEnemies(Vector v) {
        if (v == null) {
            return;
        }
        int size = v.size();
        if (size <= 0) {
            return;
        }
        int index = 0;
        for (int i = 0; i < size - 1; i++) {
            index = i;
            for (int j = i + 1; j < size; j++) {
                if (((Monster2) v.elementAt(index)).y > ((Monster2) v.elementAt(j)).y) {
                    index = j;
                }
            }
            if (index != 0 && index != i) {
                Object temp = v.elementAt(i);
                v.setElementAt(v.elementAt(index), i);
                v.setElementAt(temp, index);
            }
        }
    }

    /**
     * frameCounter goes up by 2 per call, and the check uses the value between the two increments:
     * 1, 3, 5, 7, 9, then 11. The body therefore runs on every sixth call, after which the counter
     * resets to 0.
     */
    public final void tick() {
        if (stopped) {
            return;
        }

        frameCounter++;
        if ((frameCounter++) > 10) {
            frameCounter = 0;

            // Once the level is cleared and no enemies remain, a single set of balloons is created
            // from a randomly chosen HIT_BOXES row, read as x, y pairs. Until then, one enemy is
            // added per slow tick while fewer than 4 are active.
            if (isLevelCleared()) {
                // 气球
                if (activeEnemies.size() == 0) {

                    if (balloons == null) {
                        balloons = new Vector(2);
                        int hb = GameUtil.randomInt(0, Balloon.HIT_BOXES.length - 1);
                        for (int h = 0; h < Balloon.HIT_BOXES[hb].length; ) {
                            Balloon b = new Balloon(level >> 2, Balloon.HIT_BOXES[hb][h++], Balloon.HIT_BOXES[hb][h++], hero);
                            this.balloons.addElement(b);
                        }
                    }

                }
            } else {
                if (activeEnemies.size() < 4) {
                    activeEnemies.addElement(createEnemy(GameUtil.randomInt(0, spawnTable[level].length - 1)));
                }

            }

            hero.quaffPotions();

            // timer counts slow ticks; every third one costs the player 2 rage.
            timer++;
            if (timer % 3 == 0) {
                hero.setRage(hero.getRage() - 2);
            }
        }
    }

    private int timer = 0;

    public final void setStopped(boolean b) {
        stopped = b;
    }

    /**
     * Boss levels (3, 7, 11, ...) are cleared once there is no boss or its state is 10. Other
     * levels need more kills than 15 + level / 4 and a timer of at least 180 slow ticks. Level 5,
     * for example, needs 17 kills.
     */
    public final boolean isLevelCleared() {
        int threshold = (15 + (level / 4));
        if ((level + 1) % 4 == 0) {
            if (boss == null || boss.state == 10) {
                return true;
            }
        } else if (killCount > threshold && timer >= 180) {
            return true;
        } else {
            return false;
        }
        return false;
    }

    public final Vector getRewards() {
        if (rewards == null) {
            rewards = new Vector();
        }
        return rewards;
    }

    /**
     * Clears pending drops and reloads data for the new level, which also drops the shared
     * balloons.
     */
    public final void nextLevel() {
        level++;
        stopped = false;
        if (rewards != null) {
            rewards.removeAllElements();
        }
        loadLevelData();
        killCount = 0;
        timer = 0;
    }

    /**
     * Returns the shared list, which is null until tick spawns balloons on a cleared level.
     */
    public static Vector getBalloons() {
        return balloons;
    }
}
