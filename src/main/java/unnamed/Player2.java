/*
 * Drives the player hero. Each frame's input arrives as two key bitmasks, update() turns them into
 * numbered states, and setState() maps each state to a sprite animation. onAnimationEnd(), reached
 * through PlayerSprite, moves combos and death along and returns the hero to idle or walking.
 * Motion comes back from the sprite through move(), which clamps posX and posY to a fixed box. The
 * same object keeps life, mana, rage, experience, skill levels and a bag of rows that purchase,
 * sale, equipment and potion code grow and shrink, so potion rows are searched again by id range
 * before use.
 */
package unnamed;

import com.client.mssl.GameData;
import com.client.mssl.ImageLoader;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player character: reads the one-frame key values set through setPendingKeys and setHeldKeys,
 * runs a numbered state machine, and owns the bag (inventory rows of {item id, count}) and skill
 * levels (skillLevels). Saves happen at once on level-up, purchase, upgrade and equipment change.
 */
public class Player2 extends CharacterStats implements Controllable2 {

    /**
     * When false, update() only handles attack presses for combo queuing; onAnimationEnd() sets it
     * true again before choosing the next state.
     */
    private boolean acceptsInput = true;//是否可响应新的操作（状态5、6、7时为true）

    /**
     * 角色動畫
     */
    public AnimatedSprite sprite = null;//用于管理角色图像组件
    /**
     * Keys pressed this frame as a bitmask; update() tests it against fixed masks and then zeroes
     * it.
     */
    private int pendingKeys = 0;
    /**
     * Keys held this frame; it is also zeroed at the end of update(), so a caller must set it
     * again every frame to keep walking.
     */
    private int heldKeys = 0;
    /**
     * 角色坐标
     */
    public int posX = 100;//角色在屏幕的X坐标
    /**
     * posX above is a world coordinate, since getScreenX() subtracts the background scroll from
     * it, while posY is used on screen unchanged.
     */
    public int posY = 200;//角色在屏幕的Y坐标

    /**
     * Only directions 3 and 0 change this (3 gives 1, 0 gives 0). Directions 1 and 2 keep the old
     * value, and move uses it to pick the vertical sign.
     */
    private byte facing = 0;//角色朝向
    /**
     * Passed to every loadGame and saveGame call, so all saves go to the slot chosen at
     * construction.
     */
    private int slot = 0;//存档槽
    /**
     * Holds a bag row index, not an item id; a row removal can shift it, so readers search again
     * through findRedPotionIndex().
     */
    private int redPotionIndex = -1;//缓存玩家背包里的红药的索引
    /**
     * Row index as well, kept up to date through findBluePotionIndex().
     */
    private int bluePotionIndex = -1;//缓存玩家背包里的蓝药的索引

    /**
     * Read through getTarget(), which drops a target whose hitPoints have fallen to 0 or below.
     */
    private Actor target = null;//当前锁定的目标

    public int comboCount = 0;
    public int comboTimer = 0;//每帧递减至0
    public int comboShowTimer = 0;//每帧递减至0
    public int hurtFlash = 0;
    /**
     * Set by update() during attack states 1 to 3, then read and cleared by onAnimationEnd() at
     * the end of each swing.
     */
    private boolean attackQueued = false;//是否进入连续普通攻击状态

    /**
     * States used here: 1 to 3 attack combo, 4 and 5 entered from direction keys, 6 the default,
     * 7, 10 and 11 death, 12 to 14 skills.
     */
    private int state = 0;//角色处于的状态

    /**
     * 创建一个实例
     *
     * @param slot 存档槽
     */
    public Player2(int slot) {
        // loadGame fills stats and bag from this slot before the name is read and before
        // refreshPotionIndices() searches the bag at the end.
        this.slot = slot;//缓存存档槽

        // 加载存档
        SaveManager.getInstance().loadGame(this, slot);//尝试加载存档

        // 设置角色名称
        this.setName(SaveManager.getInstance().getNames()[slot]);//根据存档设置角色名字

        // 加载角色スプライト
        LevelData data = null;//记录角色图像资源
        try {
            data = SceneLoader.load("/role/role.anu", false, ImageLoader.getInstance());//加载图像资源
        } catch (Exception e) {
        }

        // 初始化位置
        this.refreshScreenLayout();//设置角色在屏幕的初始位置

        // 初始化角色スプライト
        sprite = new PlayerSprite(data, this);//用于处理图像

        // 设置朝向及动画状态
        this.direction = 2;//角色默认方向
        // This must follow the sprite's creation because setState drives the sprite. direction was
        // set directly rather than through setDirection, so facing stays 0.
        this.setState(6);//设为默认状态

        // 缓存药品索引
        this.refreshPotionIndices();
    }

    /**
     * 按屏幕宽度重置玩家位置。
     */
    public final void refreshScreenLayout() {
        // Centres the hero horizontally, shifted 30 left: a 240-wide screen gives 120 - 30 = 90.
        posX = (Config.getInstance().getScreenWidth() >> 1) - 30;//设置角色在屏幕的初始X坐标
        posY = 205;//设置角色在屏幕的初始Y坐标
    }

    /**
     * 重新缓存玩家药品位置索引。
     */
    public final void refreshPotionIndices() {
        // quaffPotions and drawPotionSlots search again themselves; other bag changes need this
        // call to keep the cached rows right.
        redPotionIndex = findRedPotionIndex();
        bluePotionIndex = findBluePotionIndex();
    }

    /**
     * 設置狀態
     *
     * @param state 狀態
     */
    public final void setState(int state) {
        this.state = state;//更新角色状态
        // Only idle-type states 5, 6 and 7 accept new actions in update(). Every other state runs
        // until onAnimationEnd() ends it.
        if (state == 5 || state == 6 || state == 7) {
            acceptsInput = true;
        } else {
            acceptsInput = false;
        }
        // Each state picks an animation id; states 10 and 11 share animation 7, state 4 restarts
        // at frame 0, state 5 uses frame 1 for both setFrame and setNextFrame, and unlisted states
        // set no animation.
        switch (state) {
            case 1:
                sprite.setAnimation(2);
                sprite.setNextFrame(-1);
                break;
            case 2:
                sprite.setAnimation(3);
                sprite.setNextFrame(-1);
                break;
            case 3:
                sprite.setAnimation(4);
                sprite.setNextFrame(-1);
                break;
            case 4:
                sprite.setAnimation(1);
                sprite.setFrame(0);
                sprite.setNextFrame(-1);
                break;
            case 5:
                sprite.setAnimation(1);
                sprite.setFrame(1);
                sprite.setNextFrame(1);
                break;
            case 6:
                sprite.setAnimation(5);
                sprite.setNextFrame(-1);
                break;
            case 7:
                sprite.setAnimation(6);
                sprite.setNextFrame(-1);
                break;
            case 10:// 死亡
            case 11:
                sprite.setAnimation(7);
                sprite.setNextFrame(-1);
                break;
            case 12://技能0
            case 13://技能1
            case 14://技能2
                int toastKey;
                // checkSkillCost may first drink potions and then deducts the cost, so entering a
                // skill state pays for it; on failure a toast is shown and setState(6) recurses
                // once, which also sets acceptsInput back to true.
                if ((toastKey = checkSkillCost(state, true)) == 0) {
                    // state - 12 maps states 12, 13 and 14 to skill indices 0, 1 and 2.
                    this.playSkillAnimation(state - 12);
                } else {
                    if (toastKey == 1) {
                        GameScreen.showToast("\u6ca1\u6709\u8db3\u591f\u7684\u6cd5\u529b\u836f\u6c34");
                    } else {
                        GameScreen.showToast("\u6ca1\u6709\u8db3\u591f\u7684\u6012\u6c14");
                    }
                    setState(6);
                }
                break;
        }
    }

    /**
     * 播放技能动画，动画编号取决于技能等级
     *
     * @param skill 技能索引：0、1、2
     */
    public final void playSkillAnimation(int skill) {
        // Each skill owns three consecutive animations from 8 + skill * 3, and the level picks
        // one, capped at the third. Example: skill 2 at level 1 gives 8 + 6 + 1 = 15, and at level
        // 3 gives 16. While Actor.paused the middle one is used whatever the level.
        int animId;
        if (Actor.paused) {
            animId = 8 + skill * 3 + 1;
        } else if (skillLevels[skill] >= 2) {
            // 等级2及以上使用最高一档动画
            animId = 8 + skill * 3 + 2;
        } else {
            animId = 8 + skill * 3 + skillLevels[skill];
        }
        // Forces direction 3, which through setDirection also sets facing to 1.
        this.setDirection((byte) 3);
        this.sprite.setAnimation(animId);
        this.sprite.setNextFrame(-1);
    }

    /**
     * 检查并扣除技能所需的法力和怒气
     *
     * @param skill 状态值：12、13、14
     * @param consume      是否实际扣除
     * @return 处理结果：0=成功，1=法力不足，2=怒气不足
     */
    public final int checkSkillCost(int skill, boolean consume) {
        // While paused neither the potion check nor the cost runs, and success is reported.
        if (Actor.paused) {
            return 0;
        }
        // 药水快捷使用
        this.quaffPotions();
        int needMp, needHp, skillType;
        // 计算技能索引
        switch (skill) {
            case 12:
                skillType = 0;
                break;
            case 13:
                skillType = 1;
                break;
            case 14:
                skillType = 2;
                break;
            default:
                return 0;
        }
        // 按技能等级查表得出消耗
        needMp = (skillCosts[skillType][skillLevels[skillType] << 1]) << 1;
        needHp = (skillCosts[skillType][(skillLevels[skillType] << 1) + 1]) << 1;
        // Mana is tested before rage, so when both are short the result is 1, and nothing is
        // deducted unless both tests pass.
        if (needMp > this.getMana()) {
            return 1; // 法力不足
        }
        if (needHp > this.getRage()) {
            return 2; // 怒气不足
        }
        // 執行消耗
        if (consume) {
            // setState passes true, so the skill is paid as it starts; with false the method only
            // reports.
            this.setMana(this.getMana() - needMp);
            this.setRage(this.getRage() - needHp);
        }
        return 0; // 成功
    }

    /**
     * 动画结束时切换状态
     */
    public final void onAnimationEnd() {
        // This makes the input block below run, unless the state chosen next clears acceptsInput.
        this.acceptsInput = true;
        // States 5, 6 and 12 to 14 fall to the default branch and go back to 6, after which the
        // input block may switch to walking.
        switch (this.state) {
            // Attack combo: 1 goes to 2, 2 goes to 3, and 3 wraps to 1 while an attack was queued.
            // Otherwise it returns to idle 6. The queue flag is cleared on every step. States 1 to
            // 3 clear acceptsInput, so a running combo skips the input block.
            case 1:
                if (this.attackQueued) {
                    this.setState(2);
                } else {
                    this.setState(6);
                }
                this.attackQueued = false;
                break;
            case 2:
                if (this.attackQueued) {
                    this.setState(3);
                } else {
                    this.setState(6);
                }
                this.attackQueued = false;
                break;
            case 3:
                if (this.attackQueued) {
                    this.setState(1);
                } else {
                    this.setState(6);
                }
                this.attackQueued = false;
                break;
            // No state is set here, but acceptsInput is already true, so the block below still moves
            // state 4 to 5 or 6.
            case 4:
                // 保持当前状态
                break;
            case 11:
                // The dead hero keeps his death pose until revive().
                this.acceptsInput = false;
                break;
            case 7:
                this.setState(6);
                break;
            // Death runs in two stages: the fall of state 10, then state 11 with the same
            // animation; clearing acceptsInput after setState skips the input block.
            case 10:
                // 死亡->跳转到最后的状态
                this.setState(11);
                this.acceptsInput = false;
                break;
            default:
                this.setState(6);
                break;
        }

        // 方向键的検査
        if (this.acceptsInput) {
            boolean processed = false;
            // heldKeys is zeroed at the end of update(), so only keys set since then are seen
            // here. Keys are tested in a fixed order and the first match wins; each match enters
            // state 5 and turns only when the direction differs.
            if (this.heldKeys != 0) {
                if (hasFlag(this.heldKeys, 4096)) {
                    this.setState(5);
                    if (this.direction != 3) {
                        this.setDirection((byte) 3);
                    }
                    processed = true;
                } else if (hasFlag(this.heldKeys, 8192)) {
                    this.setState(5);
                    if (this.direction != 0) {
                        this.setDirection((byte) 0);
                    }
                    processed = true;
                } else if (hasFlag(this.heldKeys, 1024)) {
                    this.setState(5);
                    if (this.direction != 1) {
                        this.setDirection((byte) 1);
                    }
                    processed = true;
                } else if (hasFlag(this.heldKeys, 2048)) {
                    this.setState(5);
                    if (this.direction != 2) {
                        this.setDirection((byte) 2);
                    }
                    processed = true;
                }
            }
            // With no direction key held the hero goes to state 6, also after case 4 kept its
            // state.
            if (!processed) {
                this.setState(6);
            }
        }
    }

    /**
     * 獲取x坐标
     *
     * @return x坐标
     */
    public final int getScreenX() {
        // Subtracting the scroll gives the drawn position, e.g. posX 250 with scrollX 100 draws at
        // 150.
        return posX - ParallaxBackground.scrollX;
    }

    /**
     * 獲取y坐标
     *
     * @return y坐标
     */
    public final int getScreenY() {
        return posY;
    }

    /**
     * 獲取朝向
     *
     * @return 朝向
     */
    public final byte getDirection() {
        // Returns facing, not direction, so the sprite sees only the last choice between
        // directions 3 and 0: 1 after 3, 0 after 0.
        return facing;
    }

    /**
     * 角色移动
     *
     * @param deltaX X轴位移量
     * @param deltaY Y轴位移量
     */
    public final void move(int deltaX, int deltaY) {
        // 角色移动
        switch (this.direction) {
            // Directions 0 and 3 apply both deltas; directions 1 and 2 ignore deltaY and apply
            // deltaX to posY, its sign set by facing. Example: direction 1 with facing 0 and
            // deltaX 4 lowers posY by 4, and with facing 1 raises it by 4.
            case 0:
                posX += deltaX;
                posY += deltaY;
                break;
            case 1:
                if (this.facing == 0) {
                    posY -= deltaX;
                } else {
                    posY += deltaX;
                }
                break;
            case 2:
                if (this.facing == 0) {
                    posY += deltaX;
                } else {
                    posY -= deltaX;
                }
                break;
            case 3:
                posX += deltaX;
                posY += deltaY;
                break;
        }

        // 画面端の移動停止
        if (posX < 0) {
            posX = 0;
        } else if (posX > 300) {
            posX = 300;
        }
        if (posY < 120) {
            posY = 120;
        } else if (posY > 290) {
            posY = 290;
        }
    }

    /**
     * 绘制角色
     *
     * @param g 绘图的画笔
     */
    public final void draw(Graphics g) {
        sprite.paint(g);
        g.setColor(0xff0000);
    }

    /**
     * 角色状态更新
     */
    public final void update() {
        // 移动键松开时停止移动
        if ((state == 5 && (heldKeys == 0 || !hasFlag(heldKeys, 15620)))) {
            // The mask 15620 includes the four bits 4096, 8192, 1024 and 2048 that onAnimationEnd() turns
            // into walking. Without them, walking stops this frame.
            setState(6);
        }
        // With no key held, state 5 ends at once and state 4 ends once its animation has passed
        // its first frame.
        if (heldKeys == 0) {
            if (state == 4) {
                if (sprite.getFrameIndex() >= 1) {
                    setState(6);
                }
            } else if (state == 5) {
                setState(6);
            }
        }
        // 連続した攻撃インターバルの更新
        if ((this.comboTimer <= 0)) {
            this.comboTimer = 0;
        } else {
            this.comboTimer--;
        }
        // 防御インターバルの更新
        if ((this.comboShowTimer <= 0)) {
            this.comboShowTimer = 0;
        } else {
            this.comboShowTimer--;
        }
        // 动画更新
        this.sprite.advance();
        // 检查按键情况
        if (this.pendingKeys != 0 || this.heldKeys != 0) {
            // This branch runs in states outside 5, 6 and 7, where no new action starts.
            if (!this.acceptsInput) {
                // 攻撃/连续攻撃
                if (hasFlag(this.pendingKeys, 16416)) {
                    // Queuing only in states 1 to 3 means an attack pressed during 4, death or a
                    // skill is dropped rather than kept; a press or held key without attack bits
                    // clears the queue.
                    if (this.state == 1 || this.state == 2 || this.state == 3) {
                        this.attackQueued = true;
                    }
                } else {
                    this.attackQueued = false;
                }
            } else {
                // 方向键
                if (hasFlag(this.pendingKeys, 4112)) {
                    // Pressing toward 3 while facing is already 1 enters state 4; otherwise only
                    // direction and facing change and the state stays as it is. The next branch
                    // does the same for direction 0 and facing 0.
                    if (this.facing == 1) {
                        this.setState(4);
                    }
                    this.setDirection((byte) 3);
                } else if (hasFlag(this.pendingKeys, 8256)) {
                    if (this.facing == 0) {
                        this.setState(4);
                    }
                    this.setDirection((byte) 0);
                } else if (hasFlag(this.pendingKeys, 1028)) {
                    // Directions 1 and 2 enter state 4 whatever the facing, without restarting it
                    // when already in 4.
                    if (this.state != 4) {
                        this.setState(4);
                    }
                    this.setDirection((byte) 1);
                } else if (hasFlag(this.pendingKeys, 2304)) {
                    if (this.state != 4) {
                        this.setState(4);
                    }
                    this.setDirection((byte) 2);
                } else if (hasFlag(this.pendingKeys, 16416)) {// 攻撃/连续攻撃
                    if (this.state == 1 || this.state == 2) {
                        this.attackQueued = true;
                    } else {
                        this.setState(1);
                    }
                } else if (hasFlag(this.pendingKeys, 262144)) {
                    // Skill states test and pay their cost inside setState, which falls back to 6
                    // on failure.
                    this.setState(12);
                } else if (hasFlag(this.pendingKeys, 1)) {
                    this.setState(13);
                } else if (hasFlag(this.pendingKeys, 524288)) {
                    this.setState(14);
                }
            }
        }

        // 按键状态清零
        this.pendingKeys = 0;
        this.heldKeys = 0;
    }

    /**
     * 设置方向，方向3和0同时更新朝向
     *
     * @param direction 方向
     */
    public final void setDirection(byte direction) {
        this.direction = direction;
        if (direction == 3) {
            this.facing = 1;
        } else if (direction == 0) {
            this.facing = 0;
        }
    }

    /**
     * 控制键的設置
     *
     * @param keys 按键值
     */
    public final void setPendingKeys(int keys) {
        // Overwrites rather than combines, so only the last value set before update() counts.
        this.pendingKeys = keys;
    }

    /**
     * Same rule as setPendingKeys: the last value before update() is the one used.
     */
    public final void setHeldKeys(int input) {
        this.heldKeys = input;
    }

    private static boolean hasFlag(int value, int mask) {
        return (value & mask) != 0;
    }

    /**
     * The value is capped at getMaxLife(). Zero or below clamps to 0 and enters death state
     * 10.
     */
    private void setLife(int newHp) {
        if (newHp > getMaxLife()) {
            newHp = getMaxLife();
        }
        this.life = newHp;
        if (this.life <= 0) {
            this.life = 0;
            // State 10 plays the fall and leads to 11; only revive() or another setState call
            // moves the hero on from there.
            setState(10);
        }
    }

    /**
     * 获得经验值并处理升级
     *
     * @param amount 获得经验值
     */
    public final void gainExperience(int amount) {
        // Each pass adds one level, with a toast; at the cap of 10 the loop ends. Each pass also
        // grants 2 points for addPendingGain, and a level-up is saved once the experience is in.
        // A loss that would go below zero clamps exp to 0 instead.
        int oldLevel = this.level;
        if (amount > 0) {
            while (this.getTotalExp() + amount > this.getNextExp()) {
                this.exp = this.getTotalExp() - this.getNextExp();
                this.level++;
                // Reaching level 11 snaps back to 10 and leaves the loop without the toast or the
                // 2 points.
                if (this.level > 10) {
                    this.level = 10;
                    break;
                } else {
                    GameScreen.showToast(new StringBuffer("\u4e2a\u4eba\u7b49\u7ea7\u5347\u4e3a\uff1a").append(this.level).toString());
                }
                // 增加可分配点数
                this.points += 2;
            }
        } else if (this.exp + amount < 0) {
            this.exp = 0;
            return;
        }
        // For a gain the full amount is added after the loop; a loss that stays at or above zero
        // is subtracted here.
        this.exp += amount;
        // オート保存
        if (this.level != oldLevel) {
            SaveManager.getInstance().saveGame(this, slot);
        }
    }

    /**
     * 物品的購入
     *
     * @param item 购买的物品
     * @return 0:成功/-1:金钱不足
     */
    public final int buyItem(Coin item) {
        // item.amount is the price, and gold equal to it is enough.
        if (this.getGold() < item.amount) {
            return -1;
        }

        // 支払い
        final int payment = -item.amount;
        // Gold is taken before the item is stored under its spriteId, the same key that sellItem,
        // removeItemCount and findItemIndex match on.
        this.gold += payment;
        // 将物品放入背包中
        addItem(item.spriteId);

        // オート保存
        SaveManager.getInstance().saveGame(this, slot);

        return 0;
    }

    /**
     * 向背包添加一件物品
     *
     * @param itemId 要添加的物品编号
     */
    public final boolean addItem(int itemId) {
        // 如果背包为空
        if (this.inventory == null) {
            this.inventory = new int[1][2];
            this.inventory[0][0] = itemId;
            this.inventory[0][1] = 1;
            return true;
        }

        // 如果背包中有该商品将数量+1
        for (int i = 0; i < this.inventory.length; i++) {
            // Ids stay unique per row: a repeated id only raises the count, and every path returns
            // true.
            if (this.inventory[i][0] == itemId) {
                this.inventory[i][1]++;
                return true;
            }
        }

        // 扩容
        int temp[][] = new int[this.inventory.length][2];
        // 内容复制
        System.arraycopy(this.inventory, 0, temp, 0, temp.length);
        // The bag grows by exactly one row; arraycopy on int[][] copies row references, so only
        // the outer array is new. The new row starts at count 0 and the increment below makes it
        // 1.
        this.inventory = new int[temp.length + 1][2];
        // 内容复制
        System.arraycopy(temp, 0, this.inventory, 0, temp.length);
        this.inventory[this.inventory.length - 1][0] = itemId;
        this.inventory[this.inventory.length - 1][1]++;

        return true;
    }

    public final int getState() {
        return this.state;
    }

    public final void drawPotionSlots(Graphics g, int x, int y) {
        StringBuffer sb = null;
        int count = 0;

        // The strip is split into 26 equal cells, cell n starting at n * (width / 26); a 520-wide
        // strip puts cell 10 at x 200.
        Image subBarImg = GameUtil.loadImage("/g_0.png");

        // 物品インデックスの検索
        this.redPotionIndex = this.findRedPotionIndex();

        // 文字の描画
        g.setFont(Config.getInstance().getFont());

        sb = new StringBuffer();

        // Without a red potion fixed cell 10 is drawn with a count of 0; otherwise the cell index
        // is the spriteId of the goods entry found by the row's item id, and the row's count is
        // shown.
        if (this.redPotionIndex == -1) {
            // 背景バー
            GameUtil.drawImageRegion(g, subBarImg, (subBarImg.getWidth() / 26) * 10, 0, subBarImg.getWidth() / 26, subBarImg.getHeight(), 0, 5, 240, 20);
            // 個数
            g.setColor(0xff0000);
            sb.append("(");
            sb.append(0);
            sb.append(")");
            g.drawString(sb.toString(), 28, 240, 0);
        } else {
            count = this.getInventory()[this.redPotionIndex][1];
            // 背景バー
            GameUtil.drawImageRegion(g, subBarImg, (subBarImg.getWidth() / 26) * ((Coin) MenuScreen2.getGoodsTable().get(String.valueOf(this.getInventory()[this.redPotionIndex][0]))).spriteId, 0, subBarImg.getWidth() / 26, subBarImg.getHeight(), 0, 5, 240, 20);
            // 個数
            g.setColor(0xff0000);
            sb.append("(");
            sb.append(count);
            sb.append(")");
            g.drawString(sb.toString(), 28, 240, 0);
        }
        // The buffer is emptied so the blue count starts fresh.
        sb.delete(0, sb.length());

        // The blue row repeats the red logic 20 pixels lower, with fallback cell 15.
        this.bluePotionIndex = this.findBluePotionIndex();
        if (this.bluePotionIndex == -1) {
            // 背景バー
            GameUtil.drawImageRegion(g, subBarImg, (subBarImg.getWidth() / 26) * 15, 0, subBarImg.getWidth() / 26, subBarImg.getHeight(), 0, 5, 260, 20);
            // 個数
            g.setColor(0xff0000);
            sb.append("(");
            sb.append(0);
            sb.append(")");
            g.drawString(sb.toString(), 28, 260, 0);
            return;
        } else {
            count = this.getInventory()[this.bluePotionIndex][1];
            // 背景バー
            GameUtil.drawImageRegion(g, subBarImg, (subBarImg.getWidth() / 26) * ((Coin) MenuScreen2.getGoodsTable().get(String.valueOf(this.getInventory()[this.bluePotionIndex][0]))).spriteId, 0, subBarImg.getWidth() / 26, subBarImg.getHeight(), 0, 5, 260, 20);
            // 個数
            g.setColor(0xff0000);
            sb.append("(");
            sb.append(count);
            sb.append(")");
            g.drawString(sb.toString(), 28, 260, 0);
        }
    }

    /**
     * 获取当前目标
     *
     * @return 目标，已被击倒时为null
     */
    public final Actor getTarget() {
        // 攻撃対象の無効判定
        if (target != null && target.hitPoints <= 0) {
            target = null;
        }
        return target;
    }

    /**
     * 设置当前目标
     *
     * @param target 目标
     */
    public final void setTarget(Actor target) {
        if (!Actor.paused) {
            // A new target also gets hurtFlash set to 5; while Actor.paused the call changes
            // nothing.
            this.target = target;
            target.hurtFlash = 5;
        }
    }

    /**
     * Each skill row holds three entries per level, picked by index 0, 1 or 2. Example: level 2
     * with index 1 reads column 7.
     */
    public final int getUpgradeCost(int skillType, int index) {
        return upgradeCosts[skillType][this.skillLevels[skillType] * 3 + index];
    }

    public final boolean upgradeSkill(int skillType) {
        // Level 3 is the cap: the call only logs, and true is returned either way.
        if (skillLevels[skillType] >= 3) {
            Log.info("\u5df2\u7ecf\u5347\u5230\u9876\u7ea7\u4e86");
        } else {
            // アイテムの減少
            this.removeItemCount((Coin) MenuScreen2.getGoodsTable().get(String.valueOf(skillType + 20)), upgradeCosts[skillType][this.skillLevels[skillType] * 3]);
            this.removeItemCount((Coin) MenuScreen2.getGoodsTable().get(String.valueOf(23)), upgradeCosts[skillType][this.skillLevels[skillType] * 3 + 1]);
            this.removeItemCount((Coin) MenuScreen2.getGoodsTable().get(String.valueOf(24)), upgradeCosts[skillType][this.skillLevels[skillType] * 3 + 2]);

            // レベルの昇格
            this.skillLevels[skillType]++;

            // オート保存
            SaveManager.getInstance().saveGame(this, slot);
        }
        return true;
    }

    /**
     * Returns the array itself, so a caller's changes alter this player's levels.
     */
    public final int[] getSkillLevels() {
        return this.skillLevels;
    }

    /**
     * 状態重置
     */
    public final void resetState() {
        // 重置位置
        refreshScreenLayout();

        // 怒气清零，生命和法力回满
        this.setRage(0);
        // setLife with a positive maximum leaves state alone, so unlike revive() this keeps the
        // current state.
        setLife(getMaxLife());
        this.setMana(this.getMaxMana());

        // 清除目标
        this.target = null;
    }

    /**
     * 是否处于技能状态
     *
     * @return 状态为12、13、14时为true
     */
    public final boolean isUsingSkill() {
        switch (this.state) {
            case 12:
            case 13:
            case 14:
                return true;
            default:
                return false;
        }
    }

    /**
     * 蓝药水（编号15-19）在背包中的索引
     *
     * @return 第一瓶蓝药水的索引，没有时为-1
     */
    private int findBluePotionIndex() {
        // Only the first matching row is returned, so with several blue potion ids in the bag the
        // earliest row is used first.
        if (this.getInventory() != null) {
            // バッグの中のアイテムを確認
            for (int i = 0; i < this.getInventory().length; i++) {
                if (this.getInventory()[i][0] >= 15 && this.getInventory()[i][0] <= 19) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * 红药水（编号10-14）在背包中的索引
     *
     * @return 第一瓶红药水的索引，没有时为-1
     */
    private int findRedPotionIndex() {
        // Same first-match search as for blue potions, over ids 10 to 14.
        if (this.getInventory() != null) {
            // バッグの中のアイテムを確認
            for (int i = 0; i < this.getInventory().length; i++) {
                if (this.getInventory()[i][0] >= 10 && this.getInventory()[i][0] <= 14) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * 生命或法力不足时自动喝药
     */
    public final void quaffPotions() {
        // 红药水の検索
        if (this.getInventory() != null) {
            // At most one red and one blue potion are used per call. Red is drunk when life is
            // under a third of max or the whole potion fits the missing life. Example: max 90 and
            // life 25 drinks since 25 < 30; life 70 with a 30-point potion waits since 30 > 20.
            this.redPotionIndex = this.findRedPotionIndex();
            if (redPotionIndex >= 0) {
                // The goods table is keyed by the item id as a string; the entry gives the
                // potion's value and is passed to useItem.
                Coin potion = (Coin) MenuScreen2.getGoodsTable().get(String.valueOf(this.getInventory()[redPotionIndex][0]));
                // 生命低于三分之一或药效不会溢出时喝药
                if (this.getLife() < getMaxLife() / 3 || potion.value <= getMaxLife() - this.getLife()) {
                    // アイテムの使用
                    this.useItem(potion);
                    GameScreen.showToast("\u559d\u4e0b\u4e00\u74f6\u7ea2\u836f");
                    // インデックスの更新
                    this.redPotionIndex = this.findRedPotionIndex();
                }
            }
        }
        // 蓝药水的检查
        if (this.getInventory() != null) {
            // The blue check applies the same test to mana and maximum mana.
            this.bluePotionIndex = this.findBluePotionIndex();
            if (bluePotionIndex >= 0) {
                Coin potion = (Coin) MenuScreen2.getGoodsTable().get(String.valueOf(this.getInventory()[bluePotionIndex][0]));
                // 法力低于三分之一或药效不会溢出时喝药
                if (this.getMana() < this.getMaxMana() / 3 || potion.value <= this.getMaxMana() - this.getMana()) {
                    // 使用物品
                    this.useItem(potion);
                    GameScreen.showToast("\u559d\u4e0b\u4e00\u74f6\u84dd\u836f");
                    // インデックスの更新
                    this.bluePotionIndex = this.findBluePotionIndex();
                }
            }
        }
    }

    /**
     * 角色详细（个人）信息
     *
     * @param g      画布
     * @param x      未使用
     * @param y      未使用
     * @param isMenu 是否显示全部属性
     */
    public final void drawStats(Graphics g, int x, int y, boolean isMenu) {
        // Each row is drawn by GameData.drawTwoColorText, whose return value is the y of the next
        // row, so rows stack down from y 66 at x 135 whatever x and y are passed.
        Font font = Config.getInstance().getFont();
        StringBuffer labelSb = null;
        StringBuffer valueSb = null;
        int dx, dy;

        //设置颜色以便渲染动态文本
        g.setColor(0xffffff);

        //渲染标准角色信息
        dx = 135;
        dy = 66;

        //渲染角色姓名
        labelSb = new StringBuffer();
        valueSb = new StringBuffer();
        labelSb.append("\u540d\u5b57");
        valueSb.append(getName());
        dy = GameData.drawTwoColorText(g, labelSb.toString(), valueSb.toString(), dx, dy, font);

        //渲染角色级别
        labelSb = new StringBuffer();
        valueSb = new StringBuffer();
        labelSb.append("\u7b49\u7ea7");
        valueSb.append(level);
        dy = GameData.drawTwoColorText(g, labelSb.toString(), valueSb.toString(), dx, dy, font);

        //渲染角色经验值
        labelSb = new StringBuffer();
        valueSb = new StringBuffer();
        labelSb.append("\u7ecf\u9a8c");
        valueSb.append(this.getTotalExp());
        dy = GameData.drawTwoColorText(g, labelSb.toString(), valueSb.toString(), dx, dy, font);

        //渲染角色生命
        labelSb = new StringBuffer();
        valueSb = new StringBuffer();
        labelSb.append("\u751f\u547d");
        valueSb.append(this.getLife()).append("/").append(getMaxLife());
        dy = GameData.drawTwoColorText(g, labelSb.toString(), valueSb.toString(), dx, dy, font);

        // The menu view adds mana, rage, attack, defense and gold below the four common rows.
        if (isMenu) {
            //渲染角色法力
            labelSb = new StringBuffer();
            valueSb = new StringBuffer();
            labelSb.append("\u6cd5\u529b");
            valueSb.append(this.getMana()).append("/").append(this.getMaxMana());
            dy = GameData.drawTwoColorText(g, labelSb.toString(), valueSb.toString(), dx, dy, font);

            //渲染角色怒气
            labelSb = new StringBuffer();
            valueSb = new StringBuffer();
            labelSb.append("\u6012\u6c14");
            valueSb.append(this.getRage()).append("/").append(this.getMaxRage());
            dy = GameData.drawTwoColorText(g, labelSb.toString(), valueSb.toString(), dx, dy, font);

            //渲染角色攻击力
            labelSb = new StringBuffer();
            valueSb = new StringBuffer();
            labelSb.append("\u653b\u51fb");
            valueSb.append(this.getAttack());
            dy = GameData.drawTwoColorText(g, labelSb.toString(), valueSb.toString(), dx, dy, font);

            //渲染角色防御力
            labelSb = new StringBuffer();
            valueSb = new StringBuffer();
            labelSb.append("\u9632\u5fa1");
            valueSb.append(this.getDefense());
            dy = GameData.drawTwoColorText(g, labelSb.toString(), valueSb.toString(), dx, dy, font);

            //渲染角色金钱
            labelSb = new StringBuffer();
            valueSb = new StringBuffer();
            labelSb.append("\u91d1\u94b1");
            valueSb.append(this.getGold());
            dy = GameData.drawTwoColorText(g, labelSb.toString(), valueSb.toString(), dx, dy, font);
        }
    }

    /**
     * 背包物品的使用
     *
     * @param item 要使用的物品
     * @return 提示信息
     */
    public final String useItem(Coin item) {
        String msg = "";
        // 装备类物品
        if (item.kind < 2) {

            // 换下的装备
            int unequipped = this.getWeaponId();
            // 装备更新
            if (item.kind == 1) {
                // For armour the piece put back is the old armorId, replacing the weapon id read
                // above.
                unequipped = this.getArmorId();
                this.armorId = item.spriteId;
            } else {
                this.weaponId = item.spriteId;
            }
            // 将换下的装备存入背包中
            addItem(unequipped);
            // 删除当前物品
            removeItemCount(item, 1);
            //保存玩家操作
            SaveManager.getInstance().saveGame(this, slot);
            // メッセージの更新
            msg = "\u4f7f\u7528\u6210\u529f";
        }
        // 血量
        else if (item.kind == 2) {
            // 回复アイテムの使用
            if (this.getLife() == getMaxLife()) {
                msg = "\u4f60\u73b0\u5728\u7684\u8840\u662f\u6ee1\u7684";
            } else {
                // Healing above the cap is clamped by setLife. A full bar keeps the item.
                setLife(this.getLife() + item.value);
                // 将物品删除库存
                removeItemCount(item, 1);
                // 消息更新
                msg = "\u4f7f\u7528\u6210\u529f";
            }
        }
        // 法力
        else if (item.kind == 3) {
            // 回复アイテムの使用
            if (this.getMana() == this.getMaxMana()) {
                msg = "\u4f60\u73b0\u5728\u7684\u6cd5\u529b\u662f\u6ee1\u7684";
            } else {
                this.setMana(this.getMana() + item.value);
                // 将物品删除库存
                removeItemCount(item, 1);
                // 消息更新
                msg = "\u4f7f\u7528\u6210\u529f";
            }
        }
        // 其他物品不能在此使用
        else {
            // Other kinds change nothing and only return a message.
            msg = "\u8be5\u5546\u54c1\u5728\u6280\u80fd\u573a\u4f7f\u7528";
        }
        return msg;
    }

    /**
     * 卖出背包中该物品的全部数量
     *
     * @param item 要卖的物品
     * @return 获得的金钱
     */
    public final int sellItem(Coin item) {
        int gain = 0;
        // The whole row is sold at once for half of price times count, rounded down: * binds
        // tighter than >>, so 15 * 3 = 45 gives 22. An absent item changes nothing and returns 0.
        for (int i = 0; i < this.getInventory().length; i++) {
            // 物品の検索
            if (item.spriteId == this.getInventory()[i][0]) {
                // 按半价计算收入
                gain = item.amount * this.getInventory()[i][1] >> 1;
                this.gold += gain;
                // 数量清零
                this.getInventory()[i][1] = 0;
                // 商品删除的内容
                if (this.getInventory()[i][1] <= 0) {
                    // Rows before i are copied as they are and rows after i shift down by one, so
                    // any cached row index past i becomes off by one.
                    int temp[][] = new int[this.getInventory().length - 1][2];
                    System.arraycopy(this.getInventory(), 0, temp, 0, i);
                    System.arraycopy(this.getInventory(), i + 1, temp, i, temp.length - i);
                    this.inventory = new int[temp.length][2];
                    System.arraycopy(temp, 0, this.inventory, 0, this.inventory.length);
                }
                // 移除后离开
                break;
            }
        }
        return gain;
    }

    /**
     * 商品库存数量移除
     *
     * @param item 要删除的商品
     * @param amnt 商品数量
     */
    private void removeItemCount(Coin item, int amnt) {
        // 物品の検索
        for (int i = 0; i < this.getInventory().length; i++) {
            // Subtracts from the first row with the id; a count of zero or below drops the row, so
            // over-removal leaves no negative count. An absent id changes nothing.
            if (item.spriteId == this.getInventory()[i][0]) {
                // 数量增减
                this.getInventory()[i][1] -= amnt;
                // 商品删除的内容
                if (this.getInventory()[i][1] <= 0) {
                    // Same row removal as in sellItem; rows after i move up one, which is why
                    // potion rows are searched again rather than trusted.
                    int temp[][] = new int[this.getInventory().length - 1][2];
                    System.arraycopy(this.getInventory(), 0, temp, 0, i);
                    System.arraycopy(this.getInventory(), i + 1, temp, i, temp.length - i);
                    this.inventory = new int[temp.length][2];
                    System.arraycopy(temp, 0, this.inventory, 0, this.inventory.length);
                }
                break;
            }
        }
    }

    /**
     * 查询库存中是否包含物品
     *
     * @param additem 物品商品
     * @return 物品的索引，没有时为-1
     */
    public final int findItemIndex(Coin additem) {
        // 在库存的検査を
        if (this.getInventory() != null) {
            for (int i = 0; i < this.getInventory().length; i++) {
                if (this.getInventory()[i][0] == additem.spriteId) {
                    return i;
                }
            }
            return -1;
        }
        //在庫なし
        return -1;
    }

    /**
     * 受到攻击
     *
     * @param damage 玩家受到的伤害
     */
    public final void takeDamage(int damage) {
        // 一時停止時は処理しない
        if (Actor.paused) {
            return;
        }

        // Damage is reduced by getDefense(). For example, 30 against 12 costs 18. Results of zero
        // or below do nothing, and while paused nothing is applied.
        int realDamage = damage - getDefense();
        // 生命減少
        if (realDamage > 0) {
            setLife(this.getLife() - realDamage);
        }
    }

    /**
     * 将待确认的加点计入属性
     */
    public final void flushPendingGains() {
        // This commits every pending point and leaves pendingStats all zero.
        for (int i = 0; i < stats.length; i++) {//遍历stats数组
            stats[i] += pendingStats[i];//将pendingStats[]的内容添加到stats[]
            pendingStats[i] = 0;//重置pendingStats[]
        }
    }

    /**
     * 增减一项待确认的加点
     *
     * @param index 属性索引
     * @param value 增减的点数
     */
    public final void addPendingGain(int index, int value) {
        // Adding spends from points only when enough is left.
        if (value > 0) {
            // Example: with 2 points, adding 3 is refused outright rather than partly applied.
            if (points >= value && points > 0) {
                pendingStats[index] += value;
                points -= value;
            }
        } else {
            // Removing only refunds points still pending for that index, so committed stats cannot
            // go down. For example, pending 3 with -2 leaves 1 and gives 2 back to points.
            if (pendingStats[index] >= -value && pendingStats[index] > 0) {
                pendingStats[index] += value;
                points -= value;
            }
        }
    }

    /**
     * 生命回满并恢复默认状态
     */
    public final void revive() {
        // Life is restored first so that setState(6) is the last state set; onAnimationEnd never
        // leaves death state 11 by itself.
        this.setLife(this.getMaxLife());
        this.setState(6);
    }
}
