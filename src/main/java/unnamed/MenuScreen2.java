/*
 * Drives a full-screen character menu. A main carousel (phase 30) opens a status page (32), a bag
 * (31), stat allocation (34) and skill upgrade (35), and setState can also select a shop page (33)
 * whose back key leaves the screen. onKeyPress and render both switch on the inherited phase.
 * setState changes the phase, resets that page's cursor and text panel, then runs System.gc and
 * clears the image cache. Bag and shop rows are addressed as selectedIndex + scrollOffset: the key
 * handler moves selectedIndex, and the draw methods shift it into scrollOffset when it leaves the
 * visible band, with item data read from the static goodsTable loaded from /goods.bin.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import com.client.mssl.GameData;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen2 extends Scene
{
    /**
     * Set by setPlayer and nulled by exitScreen; every page reads stats, inventory, gold and skill
     * levels from it.
     */
    private Player2	       player;
    /**
     * Scene that exitScreen resets and switches back to; it is nulled on exit, so setParentScene
     * must be called again before the next exit.
     */
    private GameScreen     parentScene;
    
    /**
     * While above zero, render shows only the title and this value as a percentage, and phase 30
     * ignores keys until it drops to zero or below.
     */
    private int            loadPercent         = -1;
    // 物品表
    private static Hashtable  goodsTable    = null;
    /**
     * Cursor row relative to the first drawn row; the absolute row is selectedIndex +
     * scrollOffset. In the bag, absolute rows 0 and 1 are the equipped weapon and armour, and row
     * n >= 2 is inventory entry n - 2.
     */
    private int            selectedIndex       = 0;
    /**
     * -1 while the bag shows its plain list; 0 (use) or 1 (sell) while the action popup is open.
     */
    private int            actionIndex         = -1;
    /**
     * Row numbers in /b_1.png, which drawInventory cuts into 16 equal rows, for the popup labels;
     * the array length is the number of popup entries.
     */
    private int[]          actionCodes         = new int[]{14, 13};
    private int            animFrame           = 0;
    /**
     * Selected carousel entry; it also picks the portrait /s<index>.png and the GameData.menuHints
     * text.
     */
    private int            portraitIndex       = 0;
    /** 分配的属性 */
    private int            statIndex           = 0;
    /** 升级的技能 */
    private int            skillIndex          = 0;
    /** 分配完毕,能够升级*/
    private boolean        canConfirm          = false;
    // 0处理属性分配时 箭头方向 0 1 2
    private byte           allocDirection      = 0;
    /**
     * Rows scrolled past the top of the bag or shop list; the draw methods change it by one step
     * per frame, and setState and the bag's popup cancel reset it.
     */
    private int            scrollOffset        = 0;
    private int            savedX              = 0, savedY = 0;
    
    /**
     * Lays out the hint for the current carousel entry in the lower panel and creates textRenderer
     * on first use. The other show methods use textRenderer without a null check, so this must
     * have run first, or textRenderer must already be set.
     */
    private void showNameBox()
    {
	if (textRenderer == null)
	{
	    textRenderer = new WrappedText();
	}
	textRenderer.layout(GameData.menuHints[portraitIndex],
		screen.getFont(), 20, 220, 200, 70, 0x000000);
	textRenderer.setColor(0xffffff);
	textRenderer.setAlign(0);
    }
    
    /**
     * Returns false for every key; all handling happens in onKeyPress.
     */
    public final boolean onKeysHeld (int key)
    {
	return false;
    }
    
    /**
     * Dispatches on phase, then on the open caption code, so a caption works as a modal dialog.
     * Codes in use: 2 buy confirm, 3 buy result, 4 use confirm, 5 and 14 bag messages, 9 skill
     * confirm, 10 allocation confirm, 11 skill message, 13 sell confirm.
     */
    public final void onKeyPress (int key)
    {
	switch (phase)
	{
	// sub menu 背包
	case 31:
	    // Message captions close on any key in this mask, and the panel goes back to the current
	    // row's details.
	    if (getCaption() == 5 || getCaption() == 14)
	    {
		if (hasFlag(key, 114720))
		{
		    clearCaption();
		    showItemInfo();
		}
	    }
	    else if (getCaption() == 13)
	    {
		if (hasFlag(key, 65536))
		{// 取消
		    clearCaption();
		    showItemInfo();
		}
		else if (hasFlag(key, 49184))
		{// 确定出售
		    clearCaption();
		    // 卖掉物品
		    Coin coin = (Coin) goodsTable.get(new StringBuffer(String.valueOf(player.getInventory()[selectedIndex + scrollOffset - 2][0]))
		            .toString());
		    // sellItem returns the gold gained, which is shown in a caption 5 message; the cursor
		    // then goes to the first visible row and the popup closes, while scrollOffset is left
		    // as it is.
		    int gold = player.sellItem(coin);
		    selectedIndex = 0;
		    actionIndex = -1;
		    showCaption(new StringBuffer("变卖得到").append(gold).append("金币").toString(), 5);
		}
	    }
	    else if (getCaption() == 4)
	    {// 确定 使用该物品
		if (hasFlag(key, 49184))
		{
		    // Rows 0 and 1 are the equipped weapon and armour, which have nothing to use, so
		    // confirming only closes the dialog.
		    if (selectedIndex + scrollOffset < 2)
		    {// 操作武器
			clearCaption();
			showItemInfo();
		    }
		    else
		    {
			Coin coin = (Coin) goodsTable.get(new StringBuffer(String.valueOf(player.getInventory()[selectedIndex + scrollOffset - 2][0]))
			        .toString());
			// useItem returns the text for the caption 5 message shown below.
			String msg = player.useItem(coin);
			// A used-up last row is gone: the selection steps up onto the bag's new last row.
			if (selectedIndex + scrollOffset - 2 >= player.getInventory().length)
			    selectedIndex--;
			showCaption(msg, 5);
		    }
		}
		else if (hasFlag(key, 65536))
		{
		    clearCaption();
		    showItemInfo();
		}
	    }
	    else
	    {
		if (actionIndex != -1)
		{
		    // The popup cycles through actionCodes: with two entries, (0 + 1) % 2 = 1 and (1 + 2 -
		    // 1) % 2 = 0, so both directions toggle between use and sell.
		    if (hasFlag(key, 2304))
		    {
			actionIndex = (actionIndex + 1) % actionCodes.length;
		    }
		    else if (hasFlag(key, 1028))
		    {
			actionIndex = (actionIndex + actionCodes.length - 1) % actionCodes.length;
		    }
		    else if (hasFlag(key, 49184))
		    {
			if (actionIndex == 0)
			{
			    StringBuffer sb = new StringBuffer();
			    // Equipped rows only get a notice. Other rows get a details text, with the number
			    // shown as spriteId + 1, and ask for caption 4 confirmation.
			    if (selectedIndex + scrollOffset < 2)
			    {// 操作武器
				sb.append("你已经装备了该物品");
			    }
			    else
			    {
				Coin coin = (Coin) goodsTable.get(new StringBuffer(String.valueOf(player.getInventory()[selectedIndex + scrollOffset - 2][0]))
				        .toString());
				sb.append("\n编号：");
				sb.append(coin.spriteId+1);
				sb.append("\n物品：");
				sb.append(coin.name);
				sb.append("\n价格：");
				sb.append(coin.amount);
				sb.append("\n");
				sb.append(coin.description);
				sb.append("\n\n确定使用？");
			    }
			    showCaption(sb.toString(), 4);
			}
			else if (actionIndex == 1)
			{// 出售
			    // 装备的物品不能出售
			    if (selectedIndex + scrollOffset < 2)
			    {
				showCaption("已经装备物品不可卖？", 14);
			    }
			    else
			    {
				showCaption("确定要卖掉该物品吗？", 13);
			    }
			}
		    }
		    else if (hasFlag(key, 65536))
		    {// 取消
			// The absolute row stays on the same item; drawing scrolls back to it.
			selectedIndex += scrollOffset;
			scrollOffset = 0;
			actionIndex = -1;
			showItemInfo();
		    }
		}
		else
		{
		    if (hasFlag(key, 2304))
		    {
			// The highest absolute row is inventory.length + 1 (two equipped rows plus the
			// entries), or 1 with no inventory. For example, 3 entries give len 4, so the cursor
			// can move down through rows 0 to 4.
			int len = 0;
			if (player.getInventory() == null)
			{
			    len = 1;
			}
			else
			{
			    len = player.getInventory().length - 1 + 2;
			}
			if (selectedIndex + scrollOffset < len)
			{
			    // Only selectedIndex changes here; on the next frame drawInventory turns a step
			    // past the visible band into scrollOffset.
			    selectedIndex++;
			    showItemInfo();
			}
		    }
		    else if (hasFlag(key, 1028))
		    {
			// Moving up from the top visible row takes selectedIndex to -1, which drawInventory
			// turns into a one-row scroll back.
			if (selectedIndex + scrollOffset > 0)
			{
			    selectedIndex--;
			    showItemInfo();
			}
		    }
		    else if (hasFlag(key, 49184))
		    {// 弹出操作界面
			// Opens the action popup on its first entry; no caption appears until the popup's own
			// confirm.
			actionIndex = 0;
		    }
		    else if (hasFlag(key, 65536))
		    {
			setState((byte) 30);
		    }
		}
	    }
	    break;
	// sub menu 商店
	case 33:
	    // Caption 3 reports the purchase result and closes on this mask only.
	    if (getCaption() == 3)
	    {
		if (hasFlag(key, 0x8000))
		{
		    clearCaption();
		    showGoodsInfo();
		}
	    }
	    else if (getCaption() == 2)
	    {// 确定购买
		if (hasFlag(key, 0x8000))
		{// 购买
		    // Shop row i is looked up under the key for i, so the table needs keys 0 to size - 1
		    // for every row to resolve.
		    Coin coin = (Coin) goodsTable.get(new StringBuffer(String.valueOf(selectedIndex + scrollOffset)).toString());
		    // buyItem returning -1 means too little gold; any other value is reported as a
		    // success.
		    int code = player.buyItem(coin);
		    if (code == -1)
			showCaption("金币不足！购买失败！", 3);
		    else
			showCaption("恭喜您，购买成功！", 3);
		}
		else if (hasFlag(key, 65536))
		{// 取消
		    clearCaption();
		    showGoodsInfo();
		}
	    }
	    else
	    {
		if (hasFlag(key, 2304))
		{
		    if (selectedIndex + scrollOffset < goodsTable.size() - 1)
		    {
			selectedIndex++;
			showGoodsInfo();
		    }
		}
		else if (hasFlag(key, 1028))
		{
		    if (selectedIndex + scrollOffset > 0)
		    {
			selectedIndex--;
			showGoodsInfo();
		    }
		}
		else if (hasFlag(key, 0x8000))
		{// 弹出操作界面
		    // Shows current gold, name, price and description, then waits for caption 2
		    // confirmation.
		    Coin coin = (Coin) goodsTable.get(new StringBuffer(String.valueOf(selectedIndex + scrollOffset)).toString());
		    StringBuffer sb = new StringBuffer();
		    sb.append("剩余金币：");
		    sb.append(player.getGold());
		    sb.append("\n物品：");
		    sb.append(coin.name);
		    sb.append("\n价格：");
		    sb.append(coin.amount);
		    sb.append("\n");
		    sb.append(coin.description);
		    sb.append("\n确定购买该物品？");
		    showCaption(sb.toString(), 2);
		}
		else if (hasFlag(key, 65536))
		{
		    // The back key in the shop leaves the whole screen instead of returning to the
		    // carousel.
		    exitScreen();
		}
	    }
	    break;
	// sub menu 升级
	case 34:
	    if (getCaption() == 10)
	    {
		if (hasFlag(key, 49184))
		{// 确定分配
		    // Gains are only queued by addPendingGain while browsing and applied here; cancelling
		    // this dialog, or leaving with the back key, does not call flushPendingGains.
		    player.flushPendingGains();
		    clearCaption();
		    showStatHint();
		}
		else if (hasFlag(key, 65536))
		{
		    clearCaption();
		    showStatHint();
		}
	    }
	    else
	    {
		if (hasFlag(key, 2304))
		{
		    // Stats wrap over indices 0..3. This matches the four rows drawn in drawAllocation and
		    // the four indices of GameData.statHints used by showStatHint.
		    statIndex = statIndex == 3 ? 0 : statIndex + 1;
		    showStatHint();
		}
		else if (hasFlag(key, 1028))
		{
		    statIndex = statIndex == 0 ? 3 : statIndex - 1;
		    showStatHint();
		}
		else if (hasFlag(key, 4114))
		{
		    // Adds or removes one pending point on the highlighted stat; allocDirection tells
		    // drawAllocation which arrow to draw pressed.
		    player.addPendingGain(statIndex, 1);
		    allocDirection = 1;
		}
		else if (hasFlag(key, 8264))
		{
		    player.addPendingGain(statIndex, -1);
		    allocDirection = 2;
		}
		else if (hasFlag(key, 49184))
		{// 确定完成分配
		    showCaption("确定完成分配吗？", 10);
		}
		else if (hasFlag(key, 65536))
		{
		    setState((byte) 30);
		}
	    }
	    break;
	// sub menu 技能
	case 35:
	    if (getCaption() == 11)
	    {
		if (hasFlag(key, 49184))
		{
		    clearCaption();
		}
	    }
	    else if (getCaption() == 9)
	    {
		if (hasFlag(key, 49184))
		{
		    clearCaption();
		    // 加一个技能
		    player.upgradeSkill(skillIndex);
		    showCaption("恭喜您升级成功", 11);
		}
		else if (hasFlag(key, 65536))
		{
		    clearCaption();
		}
	    }
	    else
	    {
		if (hasFlag(key, 6416))
		{
		    // The skill cursor wraps over 0..2, matching the three icons cut from /jb1.png; each
		    // move restarts the preview animation and repositions the player.
		    skillIndex = skillIndex == 0 ? 2 : skillIndex - 1;
		    player.playSkillAnimation(skillIndex);
		    setSkillSlot(skillIndex);
		}
		else if (hasFlag(key, 9284))
		{
		    skillIndex = skillIndex == 2 ? 0 : skillIndex + 1;
		    player.playSkillAnimation(skillIndex);
		    setSkillSlot(skillIndex);
		}
		else if (hasFlag(key, 65536))
		{// 退出
		    setState((byte) 30);
		}
		else if (hasFlag(key, 0x8000))
		{
		    // Level 2 is the cap: such skills only get a notice, and render draws no material rows
		    // for them.
		    if (player.getSkillLevels()[skillIndex] >= 2)
		    {// 已经是顶级了
			showCaption("你已经是最高等级了", 11);
			return;
		    }
		    // canConfirm is recomputed while phase 35 renders: it is set true, then cleared by
		    // drawGoodsRow for any short material, so it reflects the last frame drawn.
		    if (canConfirm)
		    {// 分配升级
			StringBuffer buffer = new StringBuffer("确认将要将技能升级为");
			if (skillIndex == 0)
			{
			    buffer.append("雷电旋风斩+");
			}
			else if (skillIndex == 1)
			{
			    buffer.append("天龙降魔+");
			}
			else if (skillIndex == 2)
			{
			    buffer.append("风暴圣剑+");
			}
			// The prompt names the target as level + 2; for example, a skill at level 1 is offered
			// as +3.
			buffer.append(player.getSkillLevels()[skillIndex] + 2);
			buffer.append("吗？");
			showCaption(buffer.toString(), 9);
		    }
		    else
		    {// 分配不符合条件 提醒
			showCaption("注意你升级还缺少一定的必要物品!", 11);
		    }
		}
	    }
	    break;
	// 职业选择 选择武将属性信息
	case 30:
	    // Keys are ignored while loadPercent is above zero.
	    if (loadPercent <= 0)
	    {// 加载完毕
		if (hasFlag(key, 65536))
		{
		    exitScreen();
		}
		else if (hasFlag(key, 4112))
		{
		    // Wraps over every entry in GameData.characterMenuNames, but only indices 0..3 open a submenu
		    // below; the others do nothing on confirm.
		    portraitIndex = portraitIndex == 0 ? GameData.characterMenuNames.length - 1 : portraitIndex - 1;
		    showNameBox();
		}
		else if (hasFlag(key, 8256))
		{
		    portraitIndex = portraitIndex == GameData.characterMenuNames.length - 1 ? 0 : portraitIndex + 1;
		    showNameBox();
		}
		else if (hasFlag(key, 49184))
		{
		    // Only entries 0 to 3 open a page; any other index falls through the switch unchanged.
		    switch (portraitIndex)
		    {
		    case 0:// 状态
			setState((byte) 32);
			break;
		    case 1:// 背包
			setState((byte) 31);
			break;
		    case 2:// 分配属性点
			setState((byte) 34);
			break;
		    case 3:// 技能
			setState((byte) 35);
			break;
		    }
		}
	    }
	    break;
	// 状态
	case 32:
	    // The status page listens only for the back key, which returns to the carousel.
	    if (hasFlag(key, 65536))
	    {
		setState((byte) 30);
	    }
	    break;
	}
    }
    
    /**
     * Shows price, effect and description for the current absolute row: rows 0 and 1 look up the
     * equipped weapon and armour ids, and later rows look up the id in inventory[row - 2][0].
     */
    private void showItemInfo()
    {
	Coin coin = null;
	if (selectedIndex + scrollOffset == 0)
	{// 武器
	    coin = (Coin) goodsTable.get(new StringBuffer(String.valueOf(player.getWeaponId())).toString());
	}
	else if (selectedIndex + scrollOffset == 1)
	{// 盔甲
	    coin = (Coin) goodsTable.get(new StringBuffer(String.valueOf(player.getArmorId())).toString());
	}
	else
	{// 其它物品等
	    coin = (Coin) goodsTable.get(new StringBuffer(String.valueOf(player.getInventory()[selectedIndex + scrollOffset - 2][0]))
		    .toString());
	}
	textRenderer.layout(describeItem(coin),
		screen.getFont(), 20, 220, 200, 80, 0x000000);
	textRenderer.setColor(0xffffff);
	textRenderer.setAlign(0);
    }
    
    /**
     * Same panel for the shop, where the absolute row is itself the goods key.
     */
    private void showGoodsInfo()
    {
	Coin good = (Coin) goodsTable.get(new StringBuffer(String.valueOf(selectedIndex + scrollOffset))
	        .toString());
	textRenderer.layout(describeItem(good),
		screen.getFont(), 20, 220, 200, 70, 0x000000);
	textRenderer.setColor(0xffffff);
	textRenderer.setAlign(0);
    }
    
    /**
     * Builds one line with the price, a stat chosen by kind (0 damage, 1 damage reduction, 2 HP
     * restored, 3 MP restored, other kinds none), the sell price and the description.
     */
    private static String describeItem(Coin item)
    {
	StringBuffer buf = new StringBuffer();
	buf.append("价格:");
	buf.append(item.amount);
	switch (item.kind)
	{
	case 0:
	    buf.append(" 伤害:");
	    buf.append(item.value);
	    break;
	case 1:
	    buf.append(" 免伤:-");
	    buf.append(item.value);
	    break;
	case 2:
	    buf.append(" 补血:");
	    buf.append(item.value);
	    buf.append("点");
	    break;
	case 3:
	    buf.append(" 补蓝:");
	    buf.append(item.value);
	    buf.append("点");
	    break;
	}
	// 出售 获得的钱为物品价格的一半
	buf.append(" 售出:");
	// The sell price is half the price, rounded down by the shift; for example, 25 >> 1 = 12.
	buf.append(item.amount>>1);
	buf.append("  ");
	buf.append(item.description);
	return buf.toString();
    }
    
    /**
     * Always returns false; the screen is left only through exitScreen.
     */
    public final boolean isFinished()
    {
	return false;
    }
    
    /**
     * Draws the page for the current phase each frame. Some pages also change state while drawing
     * (scroll position, canConfirm, allocDirection, the skill animation), so key handling relies
     * on frames having been rendered.
     */
    public final void render(Graphics g)
    {
	if (loadPercent > 0)
	{
	    GameData.drawTitle(g, phase);
	    // 显示准备界面，显示加载进度
	    g.setColor(0xffffff);
	    g.setFont(GameUtil.plainFont);
	    g.drawString(new StringBuffer(String.valueOf(loadPercent)).append("%").toString(),
		    screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
	    return;
	}
	switch (phase)
	{
	case 30:
	    this.drawStatus(g);
	    break;
	// 状态
	case 32:
	    GameData.drawTitle(g, phase);
	    Image rhead = GameUtil.loadImage("/s0.png");// 头像
	    animFrame = (animFrame + 1) >= 9 ? 0 : animFrame + 1;
	    // The status page always uses the /s0.png portrait and passes true to drawStats, while the
	    // carousel passes false.
	    GameUtil.drawImageRegion(g, rhead, 0, 0, rhead.getWidth(), rhead.getHeight(), 0, 60, 140, Graphics.HCENTER | Graphics.BOTTOM);
	    player.drawStats(g, 135, 66, true);
	    GameData.drawSelectionBars(g, -1, 3);
	    break;
	// 背包
	case 31:
	    this.drawInventory(g);
	    break;
	// 分配
	case 34:
	    this.drawAllocation(g);
	    break;
	// 商店
	case 33:
	    this.drawShop(g);
	    break;	
	// 技能
	case 35:
	    // 黑色背景
	    g.setColor(0x0);
	    g.fillRect(0, 0, Config.getInstance().getScreenWidth(), Config.getInstance()
		    .getScreenHeight());
	    // Reset before the drawGoodsRow calls; any row with too few items clears it again.
	    canConfirm = true;
	    player.draw(g);
	    // The player sprite is drawn and advanced here, since update is empty.
	    player.update();
	    // 绘制技能图标
	    GameData.drawTitle(g, phase);
	    // Restarts the skill animation on its last frame so the preview loops.
	    if (player.sprite.getFrameIndex() == player.sprite.getFrameCount() - 1)
	    {
		player.playSkillAnimation(skillIndex);
	    }
	    if (player.getSkillLevels()[skillIndex] >= 2)
	    {
		g.setColor(0xffffff);
		g.setFont(screen.getFont());
		g.drawString("你已经完全掌握了该技能", (screenWidth >> 1), 240, Graphics.HCENTER | Graphics.TOP);
	    }
	    else
	    {
		System.out.println(new StringBuffer("skillFlag=").append(skillIndex).toString());
		// Material rows are item 20 + skillIndex, then items 23 and 24, each with the count
		// getUpgradeCost gives for slots 0, 1 and 2.
		drawGoodsRow(g, 210, player.getUpgradeCost(skillIndex, 0), 20 + skillIndex);
		drawGoodsRow(g, 230, player.getUpgradeCost(skillIndex, 1), 20 + 3);
		drawGoodsRow(g, 250, player.getUpgradeCost(skillIndex, 2), 20 + 4);
	    }
	    Image skillImage = GameUtil.loadImage("/jb1.png");
	    // The sheet is cut into three equal columns; the icons are drawn 50 pixels apart around
	    // the centred middle one.
	    int skillWidth = skillImage.getWidth()/3;
	    int skillHeight = skillImage.getHeight();
	    // 3个技能
	    int x = (screenWidth - skillWidth) >>1;
	    GameUtil.drawImageRegion(g, skillImage, 0, 0, skillWidth, skillHeight, 0, x-10-40, 260+5, 0);
	    GameUtil.drawImageRegion(g, skillImage, skillWidth, 0, skillWidth, skillHeight, 0, x, 260+5, 0);
	    GameUtil.drawImageRegion(g, skillImage, skillWidth<<1, 0, skillWidth, skillHeight, 0, x+10+40, 260+5, 0);
	    // 画框 矩形框
	    g.setColor(0xff0000);
	    // The highlight box moves 50 pixels per skill index, so index 0 sits at x - 50 and index 2
	    // at x + 50.
	    g.drawRect(x-10-40+skillIndex*(40+10), 260+5, skillWidth, skillHeight);
	    Image arrowImage = GameUtil.loadImage("/jt3.png");
	    // The randomInt(0, 1) result shifts the left arrow right and the right arrow left by the
	    // same amount each frame, so the pair jitters.
	    int randomHeight = GameUtil.randomInt(0, 1);
	    GameUtil.drawImageRegion(g, arrowImage, 0,0, arrowImage.getWidth()>>1, arrowImage.getHeight(), 0, (screenWidth>>1)-70+randomHeight,
		    260+5, Graphics.HCENTER | Graphics.TOP);
	    GameUtil.drawImageRegion(g, arrowImage, (arrowImage.getWidth()>>1),0, arrowImage.getWidth()>>1, arrowImage.getHeight(), 0, (screenWidth>>1)+70-randomHeight,
		    260+5, Graphics.HCENTER | Graphics.TOP);
	    GameData.drawSelectionBars(g, 0x07, 3);
	    // The dialog panel is drawn over the page while caption 9 or 11 is open.
	    if (getCaption() == 9 || getCaption() == 11)
	    {
		GameData.drawPanel(g, textRenderer, 2, -1);
	    }
	    break;
	default:
	    break;
	}
    }
    
    // 职业选择界面
    private void drawStatus(Graphics g)
    {
	// Draws the carousel: the portrait for portraitIndex, the player stats, and a name bar showing
	// the selected entry between its neighbours above the hint panel.
	GameData.drawTitle(g, phase);
	Image head = GameUtil.loadImage(new StringBuffer("/s").append(portraitIndex).append(".png").toString());
	animFrame = (animFrame + 1) >= 9 ? 0 : animFrame + 1;
	GameUtil.drawImageRegion(g, head, 0, 0, head.getWidth(), head.getHeight(), 0, 60, 140, Graphics.HCENTER | Graphics.BOTTOM);
	player.drawStats(g, 135, 66, false);
	g.setColor(0x6D432F);
	g.fillRect(16, 192, 208, 100);
	Image bar = GameUtil.loadImage("/p_1.png");
	GameUtil.drawImage(g, bar, screenWidth >> 1, 192, Graphics.HCENTER | Graphics.TOP);
	GameData.drawArrow(g, 2, 20, 199);
	GameData.drawArrow(g, 3, 209, 199);
	int fontHeight = screen.getFont().getHeight();
	int textY = 192 + (bar.getHeight() - fontHeight) / 2;
	int nameWidth = screen.getFont().stringWidth(GameData.characterMenuNames[portraitIndex]);
	// The clip keeps the three names inside a 160-pixel band; the neighbours are anchored at the
	// edges of the centred name so they sit right beside it.
	g.setClip((screenWidth >> 1) - 80, textY, 160, 20);
	g.setColor(0xff0000);
	g.drawString(GameData.characterMenuNames[portraitIndex], screenWidth >> 1, textY, Graphics.HCENTER | Graphics.TOP);
	// 两侧显示相邻的选项
	g.setColor(0xdcdcdc);
	// Neighbours wrap: with 5 entries and index 0, the left one is (0 + 5 - 1) % 5 = 4 and the
	// right one is 1.
	g.drawString(new StringBuffer("...|")
		.append(GameData.characterMenuNames[(portraitIndex + GameData.characterMenuNames.length - 1) % GameData.characterMenuNames.length])
		.append("|").toString(), (screenWidth >> 1) - nameWidth / 2, textY, Graphics.RIGHT | Graphics.TOP);
	g.drawString(new StringBuffer("|")
		.append(GameData.characterMenuNames[(portraitIndex + 1) % GameData.characterMenuNames.length])
		.append("|...").toString(), (screenWidth >> 1) + nameWidth / 2, textY, Graphics.LEFT | Graphics.TOP);
	g.setClip(0, 0, screenWidth, screenHeight);
	textRenderer.paint(g);
	GameData.drawSelectionBars(g, 0x0f, 3);
    }
    
    /**
     * Draws one upgrade material row with its icon, its name and, when the player holds too few,
     * the shortfall; that case also clears canConfirm, which is how the skill page decides whether
     * an upgrade may be offered.
     */
    private void drawGoodsRow(Graphics g, int y, int required, int iid)
    {
	StringBuffer sb = new StringBuffer();
	g.setFont(screen.getFont());
	Coin goods = (Coin) getGoodsTable().get(String.valueOf(iid));
	// The randomInt result picks the top half of /d/<spriteId>.png when 0 and the bottom half
	// otherwise, so the icon can change between frames.
	int dir = GameUtil.randomInt(0, 1);
	sb.append("/d/");
	sb.append(goods.spriteId);
	sb.append(".png");
	Image head = GameUtil.loadImage(sb.toString());
	GameUtil.drawImageRegion(g, head, 0, dir == 0 ? 0 : head.getHeight() >> 1, head
	        .getWidth(), head.getHeight() >> 1, 0, 30, y, Graphics.LEFT | Graphics.VCENTER);
	sb.delete(0, sb.length());
	// findItemIndex gives the inventory row holding this item, or -1; an absent item counts as
	// zero.
	int idx = player.findItemIndex(goods);
	int amount = 0;
	if (idx == -1)
	{// 不存在
	    amount = 0;
	}
	else
	{
	    amount = player.getInventory()[idx][1];
	}
	sb.append(goods.name);
	// The shortfall is printed as amount - required, a negative number: holding 1 of 3 prints
	// (-2).
	if (amount < required)
	{
	    sb.append("(");
	    sb.append(amount - required);
	    sb.append(")");
	}
	if (amount < required)
	{
	    g.setColor(0xff0000);
	    canConfirm = false;
	}
	else
	{
	    g.setColor(0xffffff);
	}
	g.setClip(60, y - 20, screenWidth - 30 - 30, g.getFont().getHeight() + 20);
	g.drawString(sb.toString(), 60, y + (g.getFont().getHeight() >> 1), Graphics.LEFT
	        | Graphics.BOTTOM);
	g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * Draws the remaining points, the four stats with their pending gain in parentheses, and the
     * hint panel; while caption 10 is open only the confirm panel is drawn.
     */
    private void drawAllocation(Graphics g)
    {
	GameData.drawTitle(g, phase);
	if (getCaption() == 10)
	{
	    GameData.drawPanel(g, textRenderer, 2, 3);
	    return;
	}
	g.setColor(0xff0000);
	g.setFont(screen.getFont());
	g.drawString(new StringBuffer("剩余点数：").append(player.getPoints()).toString(),
	        (screenWidth >> 1), 50, Graphics.HCENTER | Graphics.TOP);
	int y = 80;
	int centerX = screenWidth >> 1;
	Image arrow = null;
	g.setColor(0xffffff);
	Font currentFont = screen.getFont();
	int fontHeight = currentFont.getHeight();
	int[] normalValues = player.getStats();
	int[] bonusValues = player.getPendingStats();
	// Rows 0 to 3 follow GameData.statNames, and drawTwoColorText returns the y of the next row.
	for (int i = 0; i < 4; i++)
	{
	    if (statIndex == i)
	    {
		g.setColor(0xa6a363);
		g.fillRect(20, y, screenWidth - 20 - 20, fontHeight);
		g.setColor(0xffffff);
		arrow = GameUtil.loadImage("/f4.png");
		int rand = GameUtil.randomInt(0, 1);
		GameUtil.drawImageRegion(g, arrow, 0, 0, arrow.getWidth() >> 1, arrow.getHeight(), 0,
		        (screenWidth >> 1) - 70 + rand, y + (fontHeight >> 1), Graphics.HCENTER
		                | Graphics.VCENTER);
		GameUtil.drawImageRegion(g, arrow, arrow.getWidth() >> 1, 0, arrow.getWidth() >> 1, arrow
		        .getHeight(), 0, (screenWidth >> 1) + 70 - rand, y + (fontHeight >> 1),
		        Graphics.HCENTER | Graphics.VCENTER);
		// 绘制属性点数
		arrow = GameUtil.loadImage("/j0.png");
		// Each arrow image has two halves; the right half is used when allocDirection matches its
		// key. allocDirection is cleared after drawing, so a press shows for a single frame.
		GameUtil.drawImageRegion(g, arrow, allocDirection == 1 ? arrow.getWidth() >> 1 : 0, 0,
		        arrow.getWidth() >> 1, arrow.getHeight(), 0, (screenWidth >> 1) - 50 + rand, y
		                + (fontHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
		arrow = GameUtil.loadImage("/j1.png");
		GameUtil.drawImageRegion(g, arrow, allocDirection == 2 ? arrow.getWidth() >> 1 : 0, 0,
		        arrow.getWidth() >> 1, arrow.getHeight(), 0, (screenWidth >> 1) + 50 - rand, y
		                + (fontHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
		// read to zero
		allocDirection = 0;
	    }
	    else
	    {
		g.setColor(0xf5e69f);
	    }
	    y = GameData.drawTwoColorText(g, GameData.statNames[i],
	            new StringBuffer(String.valueOf(normalValues[i])).append("(").append(bonusValues[i]).append(")").toString(),
	            centerX, y, currentFont);
	}
	
	// 绘制提醒信息
	g.setColor(0xff0000);
	g.drawString("合理分配点数很重要", centerX, y + 10, Graphics.HCENTER | Graphics.TOP);
	
	g.setColor(0x6D432F);
	g.fillRect(16, 220, 206, 74);
	g.setColor(0xffffff);
	g.drawRect(16, 220, 206, 74);
	textRenderer.paint(g);
	GameData.drawSelectionBars(g, 2, 3);
    }
    
    /**
     * Draws the bag: the two equipped rows, then each inventory entry marked as unequipped for
     * kinds 0 and 1 or with its count otherwise, plus a scrollbar, the details panel and, when
     * open, the action popup. Any open caption replaces all of this with the dialog panel.
     */
    private void drawInventory(Graphics g)
    {
	GameData.drawTitle(g, phase);
	if (getCaption() > 0)
	{
	    GameData.drawPanel(g, textRenderer, 2, 3);
	    return;
	}
	Image head = GameUtil.loadImage("/g_0.png");
	int textHeight = screen.getFont().getHeight();
	// Row height is the larger of the font height and the icon sheet height.
	if(textHeight < head.getHeight())
	{
		textHeight = head.getHeight();
	}
	int y = textHeight + 50;
	Image arrow = null;
	g.setFont(screen.getFont());
	// Keeps the cursor inside the band from y 50 to 220, moving one row per frame. With textHeight
	// 20, y starts at 70; selectedIndex 8 gives 70 + 160 = 230 > 220, so it becomes 7 and
	// scrollOffset 1. The second test fires only at selectedIndex -1 and scrolls back one row.
	if (y + selectedIndex * textHeight > 220)
	    {
			selectedIndex--;
			scrollOffset++;
	    }
	if (y + (selectedIndex - 1) * textHeight < 50)
	    {
			selectedIndex++;
			scrollOffset--;
	    }
	int[][] inventory = player.getInventory();
	Coin goods = null;
	int size = 2;
	// 武器 防御
	if (inventory != null)
	{
	    size = 2 + inventory.length;
	    // Pulls the cursor onto the last row if the inventory has shrunk below it, for example
	    // after the last item is used up.
	    if(selectedIndex+scrollOffset >= size)
		selectedIndex = size - scrollOffset - 1;
	}
	StringBuffer sb = new StringBuffer();
	// Drawing starts at row scrollOffset and stops after the first row whose bottom passes 220.
	for (int i = scrollOffset; i < size; i++)
	{
	    sb.delete(0, sb.length());
	    if (selectedIndex+scrollOffset == i)
	    {
		g.setColor(0xa6a363);
		g.fillRect(20, y - textHeight, screenWidth - 20 - 20 - 12, textHeight);
		g.setColor(0xf5e69f);
	    }
	    else
	    {
		g.setColor(0xffffff);
	    }
	    String name = "";
	    if (i == 0)
	    {// 武器
		goods = (Coin) goodsTable.get(new StringBuffer(String.valueOf(player.getWeaponId())).toString());
		name = new StringBuffer(String.valueOf(goods.name)).append("(已装备)").toString();
	    }
	    else if (i == 1)
	    {// 盔甲
		goods = (Coin) goodsTable.get(new StringBuffer(String.valueOf(player.getArmorId())).toString());
		name = new StringBuffer(String.valueOf(goods.name)).append("(已装备)").toString();
	    }
	    else
	    {// 其它物品等
		goods = (Coin) goodsTable.get(new StringBuffer(String.valueOf(player.getInventory()[i - 2][0]))
		        .toString());
		sb.append(goods.name);
		// 武器装备
		if (goods.kind == 0 || goods.kind == 1)
		{
		    sb.append("(未装备)");
		}
		else
		{ // 道具
		    sb.append("(");
		    sb.append(inventory[i - 2][1]);
		    sb.append(")");
		}
		name = sb.toString();
	    }
	    // 绘制物品图标 
	    int cut = head.getWidth()/26;
	    // Icon width is the sheet width over 26, and spriteId picks the column.
	    GameUtil.drawImageRegion(g, head, goods.spriteId * cut, 0, cut, head
		    .getHeight(), 0, 22, y - (textHeight>>1), Graphics.LEFT | Graphics.VCENTER);
	    g.drawString(name, textHeight + 20 + 3, y, Graphics.LEFT | Graphics.BOTTOM);
	    y += textHeight;
	    if (y > 220)
		break;
	}
	goods =  (Coin) goodsTable.get(new StringBuffer(String.valueOf(selectedIndex+scrollOffset)).toString());
	// The scrollbar content height is one row height per list entry, and the offset is the
	// cursor's absolute row times the row height.
	drawScrollBar(g, 210, 50, 10, 170, size * textHeight, (selectedIndex+scrollOffset) * textHeight);
	g.setColor(0x6D432F);
	g.fillRect(16, 220, 206, 74);
	g.setColor(0xffffff);
	g.drawRect(16, 220, 206, 74);
	textRenderer.paint(g);
	// The popup is built upward from the bottom edge: each entry uses half of /pb.png (the lower
	// half when selected), with its label row from /b_1.png drawn on top.
	if (actionIndex != -1)
	{
	    GameData.drawSelectionBars(g, -1, 3);
	    arrow = GameUtil.loadImage("/pb.png");
	    int dh = arrow.getHeight()>>1;
	    y = screenHeight;
	    for (int i = 0; i < actionCodes.length; i++)
	    {
			arrow = GameUtil.loadImage("/pb.png");
			GameUtil.drawImageRegion(g, arrow, 0, actionIndex == i ? dh : 0, arrow.getWidth(), dh, 0, 0, y,
			        Graphics.BOTTOM | Graphics.LEFT);
			y -= dh;
			arrow = GameUtil.loadImage("/b_1.png");
			int cut = arrow.getHeight()/16;
			GameUtil.drawImageRegion(g, arrow, 0, cut * actionCodes[i], arrow.getWidth(), cut, 0, 5, y + 5, Graphics.LEFT
			        | Graphics.TOP);
	    }
	}
	else
	{
	    GameData.drawSelectionBars(g, 0x0f, 3);
	}
    }
    
    /**
     * Uses the same list and scroll steps as drawInventory, over goods keys 0 to goodsTable.size()
     * - 1; captions 3 and 2 replace the list with the dialog panel.
     */
    private void drawShop(Graphics g)
    {
	GameData.drawTitle(g, phase);
	if (getCaption() == 3)
	{
	    GameData.drawPanel(g, textRenderer, 2, -1);
	    return;
	}
	else if (getCaption() == 2)
	{
	    GameData.drawPanel(g, textRenderer, 4, 3);
	    return;
	}
	Image head = GameUtil.loadImage("/g_0.png");
	int textHeight = screen.getFont().getHeight();
	if(textHeight < head.getHeight())
	{
		textHeight = head.getHeight();
	}
	int y = textHeight + 50;
	Image arrow = null;
	g.setFont(screen.getFont());
	// Same one-row-per-frame scroll correction as in drawInventory.
	if (y + selectedIndex * textHeight > 220)
	    {
			selectedIndex--;
			scrollOffset++;
	    }
	if (y + (selectedIndex - 1) * textHeight < 50)
	    {
			selectedIndex++;
			scrollOffset--;
	    }
	for (int i = scrollOffset; i < goodsTable.size(); i++)
	{
	    if (selectedIndex+scrollOffset == i)
	    {
		g.setColor(0xa6a363);
		g.fillRect(20, y - textHeight, screenWidth - 20 - 20 - 12, textHeight);
		g.setColor(0xf5e69f);
	    }
	    else
	    {
		g.setColor(0xffffff);
	    }
	    Coin goods = (Coin) goodsTable.get(new StringBuffer(String.valueOf(i)).toString());
	    // 绘制物品图标 
	    int cut = head.getWidth()/26;
	    GameUtil.drawImageRegion(g, head, goods.spriteId * cut, 0, cut, head
		    .getHeight(), 0, 22, y - (textHeight>>1), Graphics.LEFT | Graphics.VCENTER);
	    g.drawString(goods.name, textHeight + 20 + 3, y, Graphics.LEFT | Graphics.BOTTOM);
	    y += textHeight;
	    if (y > 220)
		break;
	}
	Coin goods =  (Coin) goodsTable.get(new StringBuffer(String.valueOf(selectedIndex+scrollOffset)).toString());
	
	
	drawScrollBar(g, 210, 50, 10, 170, goodsTable.size() * textHeight, (selectedIndex+scrollOffset) * textHeight);
	g.setColor(0x6D432F);
	g.fillRect(16, 220, 206, 74);
	g.setColor(0xffffff);
	g.drawRect(16, 220, 206, 74);
	textRenderer.paint(g);
	GameData.drawSelectionBars(g, 4, 3);
    }
    
    /**
     * Switches page and resets what that page needs: the bag returns to its first row with the
     * popup closed, the shop loads goods and returns to its first row, allocation returns to the
     * first stat, skills start the skill 0 preview, and the carousel shows its hint.
     */
    public final void setState(byte nextPhase)
    {
        phase = nextPhase;
        switch (phase)
        {
        case 31:
        	clearCaption();
            selectedIndex = 0;
            scrollOffset = 0;
            actionIndex = -1;
            showItemInfo();
            break;
        case 33:
            // 加载 商店   商品 
            getGoodsTable();
            selectedIndex = 0;
            scrollOffset = 0;
            showGoodsInfo();
            break;
        case 34:// 属性点装备
            statIndex = 0;
            showStatHint();
            break;
        case 35:
            // 播放动画,
            setSkillSlot(0);
            break;
        case 30:
        	if(goodsTable == null)
		    {
			getGoodsTable();
		    }
        	showNameBox();
            break;
        default:
            break;
        }
        // Every page change ends by requesting garbage collection and emptying GameUtil's image
        // cache.
        System.gc();
        GameUtil.clearImageCache();
    }
    
    /**
     * Restarts the skill animation and places the player at posX = half the screen width +
     * ParallaxBackground.scrollX and posY = 160 for the skill page's preview.
     */
    private void setSkillSlot(int skillIndex)
    {
    	// 换算成屏幕内坐标
        player.playSkillAnimation(skillIndex);
        player.posX = (screenWidth >> 1) + ParallaxBackground.scrollX;
        player.posY = 160;
    }
    
    /**
     * Shows the GameData.statHints entry for the highlighted stat in the lower panel.
     */
    private void showStatHint()
    {
        textRenderer.layout(GameData.statHints[statIndex], screen.getFont(),
        		20, 220, 200, 80, -1);
        textRenderer.setColor(0xffffff);
        textRenderer.setAlign(0);
    }
    
    /**
     * Parses /goods.bin as UTF-8 text with one item per CRLF line; lines starting with # are
     * logged and skipped. Each other line is split on '/', its trimmed first field becomes the
     * key, and all fields go to the Coin constructor. If a key repeats, the later line wins, since
     * Hashtable.put replaces the earlier entry.
     */
    private static void loadGoods()
    {
        byte[] data = GameUtil.readResource("/goods.bin");
        String desc = null;
        try
	    {
		desc = new String(data, "utf-8");
	    } catch (UnsupportedEncodingException e)
	    {
		e.printStackTrace();
	    }
        String[] lines = GameUtil.split(desc, "\r\n");
        Vector ret = new Vector(5);
        for (int i = 0; i < lines.length; i++)
            if (lines[i].startsWith("#"))
            {// 注释
            	Log.debug(new StringBuffer("注释=").append(lines[i])
	                .toString());
            }
            else
                ret.addElement(lines[i]);
        // Sized to the data lines, and assigned over the placeholder table set by getGoodsTable.
        goodsTable = new Hashtable(ret.size());
        for (int i = 0; i < ret.size(); i++)
        {
            String[] fields = GameUtil.split((String) ret.elementAt(i), "/");
            goodsTable.put(fields[0].trim(), new Coin(fields));
        }
    }
    
    /**
     * Empty; the skill page advances the player from render instead.
     */
    public final void update()
    {
    }
    
    /**
     * Restores the position saved by setPlayer and sets player state 6, then resets the parent
     * scene and switches to it before dropping both references. The parent is read before it is
     * nulled, so setParentScene must be called again before another exit.
     */
    private void exitScreen()
    {
        if(player != null)
        {
        	// 恢复坐标
        	player.posX = savedX;
        	player.posY = savedY;
        	player.setState(6);
        }
        player = null;
        parentScene.resetGame();
        GameCanvas.setScene(this.parentScene);
        this.parentScene = null;
    }
        
    public final void setParentScene(GameScreen s)
    {
    	this.parentScene = s;
    }
    
    /** 更新 滚动条 高度 */
    // 绘制滚动条  x=210, y=50, width=10, height=170, 
    		//length=内容总高度, offset 已经滑动的高度
    private void drawScrollBar(Graphics g, int x, int y, int width, int height, int length, int offset)
    {
    	// 环绕的边框
		g.setClip(210, 50, 10, 170);
    	int dh = 0;// 防止了 那个环绕的剪切框
    	
		g.setColor(0xeeeeee);
		g.drawRoundRect(210,50,9,169,4,4);
		g.setColor(0x73BA09);
		g.drawRect(211, 50+dh+1, 7, 167-dh);
		g.setColor(0x555555);
		g.fillRect(212, 50+dh+2, 6, 166-dh);
		
		int slideHeight = 0;// 滑动条高度
		int slideY = 0;// 滑动条第一个纵坐标  剪切框内
		
		// 剪切框高度为168
		if (length > 168)
		{// 需要绘制滑动条
			// 滑动条长度168
			int slide = 168-dh;
			// 内容总高度
			int mouseMaxY = length;
			// 以10000为比例计算
			int canDrawSlideBar = ( height *10000 / mouseMaxY * slide / 10000);
			// Drawn only when content is taller than the 168-pixel track. Thumb height is the
			// visible share of the track, at least 10, computed in steps of 1/10000 to stay in
			// integers: height 170 and length 340 give 1700000 / 340 = 5000, and 5000 * 168 /
			// 10000 = 84.
			if( canDrawSlideBar < 10)
			{// 有一个最小高度
				canDrawSlideBar = 10;
			}
			// 第一个刻度起点
			int beginValue = offset*10000/(mouseMaxY-height+2)* ( slide - canDrawSlideBar) / 10000;
			// The thumb top follows offset over the range length - height + 2 and is clamped to
			// the track end. Continuing the example, offset 100 gives 1000000 / 172 = 5813, and
			// 5813 * 84 / 10000 = 48, so slideY is 98.
			if(beginValue > slide - canDrawSlideBar)
			{
				beginValue = slide - canDrawSlideBar;
			}
			slideY = 50 + beginValue;
			slideHeight = canDrawSlideBar;
			
			// 绘制滑动条
			g.setColor(0x9DA0A8);
			g.drawRect(211, slideY+1, 7, slideHeight - 1);
			g.setColor(0xD8DDE9);
			g.drawRect(212, slideY+2, 5, slideHeight-3);
			
			g.setColor(0xffffff);
			g.fillRect(212, slideY+2, 1, 7);
			g.fillRect(213, slideY+2, 4, 1);
			
			g.setColor(0xE7EBF4);
			g.fillRect(213, slideY+3, 4, slideHeight-4);
		}
	
		// 还原剪切框
    	g.setClip(0, 0, screenWidth, screenHeight);

    }
    
    /**
     * Loads the item table on the first call and returns it afterwards; the table is static, so
     * every instance shares a single load.
     */
    public static Hashtable getGoodsTable()
    {
        if (goodsTable == null)
        {
            goodsTable = new Hashtable(2);
            loadGoods();
        }
        return goodsTable;
    }
    
    
    /**
     * Must be called before any page that reads player is shown.
     */
    public final void setPlayer(Player2 player)
    {
    	this.player = player;
    	// savedX takes getScreenX() and savedY takes posY; exitScreen writes both back as posX and
    	// posY.
    	savedX = player.getScreenX();
    	savedY =player.posY;
    }

}
