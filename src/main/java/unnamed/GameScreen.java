/*
 * Runs one save slot's play session as a state machine keyed by the byte in phase. Its states are
 * the opening story, stage select, stage loading, tutorial, live play with pause menu and shop
 * prompts, chapter results, ending text and a boss cutscene. setState does each state's entry
 * work, and render, update, onKeyPress and onKeysHeld branch on phase; render also advances
 * several timers and can change state, so that pacing follows painted frames. Loading runs on a
 * StartupThread while update polls stageState, and static accessors at the bottom expose the
 * screen's private fields to that loader. A chapter is played in rounds counted by roundsWon: each
 * cleared round fades into the next through fadeTimer, round 3 opens a boss dialog, and the boss's
 * defeat pays rewards, saves and raises the slot's stars through SaveManager.
 */
package unnamed;

import com.client.mssl.Dialog;
import com.client.mssl.GameData;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Scene, from which it inherits phase, screenWidth, screenHeight, screen, textRenderer,
 * the caption calls (showCaption, getCaption, clearCaption), hasFlag, the music calls and the fade
 * calls used below.
 */
public class GameScreen extends Scene {
	private Player2 hero = null; // 主角实例
	private ParallaxBackground backdrop = null; // 背景实例
	private int chapterProgress = 0; // 关卡进度
	private int roundsWon = 0; // 已通过的小关数
	private int selectedStage = 0; // 选择的关卡
	private boolean endingPending = false; // 终章结束标记
	private int storyIndex = 0; // 剧情索引
	private int typeIndex = 0; // 打字效果计数
	/**
	 * Package-visible, unlike the other fields; loadStage sets it to null before the loader
	 * starts, so nothing drawn or updated in state 13 may dereference it.
	 */
	EnemySpawner battle = null; // 敌人生成管理类实例
	private int loadProgress = 0; // 加载进度
	/**
	 * Steps 0, 10, … 100 during a round transition driven by drawStage; -1 means no transition,
	 * and onKeyPress ignores play keys while it is 0 or more.
	 */
	private int fadeTimer = -1; // 过关切换进度（<0无效）
	private int shopPrompt = 0; // 商店提示状态
	private int shopX = 100; // 商店X坐标
	private boolean menuOpen = false; // 暂停状态
	private int menuIndex = 0; // 菜单选中项
	private MenuScreen2 shopMenu = null; // 商店界面实例
	private MenuScreen mainCanvas = null; // 主画布实例
	private Dialog dialog = null; // 对话实例
	private int cutscenePhase = 0; // 过场阶段
	private int phaseTimer = 0; // 阶段计时
	private int slot = 0; // 存档槽
	private int cutInStep = 0; // 特写动画步骤
	private boolean bossActive = false; // Boss出现标记
	private int fadeHeight = 0; // 淡入淡出高度
	/**
	 * These four fields hold loop temporaries for drawStage, which sets them back to null at its
	 * end so no sprite, item or list stays referenced between frames.
	 */
	private Monster2 currentSprite = null; // 当前怪物缓存
	private Enumeration enumerator = null; // 枚举器缓存
	private Coin currentItem = null; // 当前道具缓存
	private Vector sprites = null; // 精灵列表缓存
	private int gateChapter = 0; // 进入关卡章节
	private int gateLevel = 0; // 进入小关序号
	/**
	 * loadStage alone sets 1, finishLoading sets 2, and setState(13) and nextPhase reset it to 0;
	 * update polls it to know when a loaded stage may start.
	 */
	private int stageState = 0; // 关卡状态（0=待加载 1=加载中 2=加载完成）
	private boolean victoryPending = false; // 过关提示标记
	
	/**
	 * Static, so showToast can post a message without an instance; drawStage shows it below the
	 * top HUD for toastTimer frames unless a skill cut-in is on screen.
	 */
	private static String toastText = ""; // 提示文本
	private static int toastTimer = 0; // 提示计时

	/**
	 * 构造主关卡画布
	 * @param srcCanvas 主画布实例
	 * @param slot 存档槽
	 */
	public GameScreen(MenuScreen srcCanvas, int slot) {
		// The slot is kept so every later star read, high score and save game addresses the same
		// record.
		this.slot = slot;
		// Progress starts at this slot's saved stars; 0 sends enterStage to the opening story.
		this.chapterProgress = SaveManager.getInstance().getStars()[slot];
		this.mainCanvas = srcCanvas;
	}

	/**
	 * 进入关卡或剧情
	 */
	public final void enterStage() {
		// State 36 switches itself to 16 after its last page, so both branches end at stage
		// select.
		if (this.chapterProgress == 0) {
			this.setState((byte) 36); // 剧情
			return;
		}
		this.setState((byte) 16); // 选关界面
	}

	/**
	 * 切换状态
	 * @param newState 新状态
	 */
	public final void setState(byte newState) {
		// Each case does the entry work for its state; any other value only gets the phase change
		// and cache flush at the end.
		switch (newState) {
			case 9: // 新手引导
				// The tutorial sets the static Actor.paused, opens dialog chapterProgress*2
				// (chapter 2 gives 4) and moves the hero left by his screen x so he starts at
				// screen x 0; update then waits for him to walk towards mid-screen.
				Actor.paused = true;
				this.dialog = new Dialog(this.chapterProgress << 1);
				this.hero.setState(5);
				this.hero.setDirection((byte) 0);
				this.hero.refreshScreenLayout();
				this.hero.move(-this.hero.getScreenX(), 0);
				this.hero.sprite.setNextFrame(2);
				break;
			case 13: // 加载关卡
				// Loading restarts at 0%, and stageState 0 makes the next update call loadStage.
				this.loadProgress = 0;
				this.stageState = 0;
				break;
			case 14: // 开始游戏
				// Play starts with the hero at x 100, no boss dialog and actors running; fadeTimer
				// must be -1 here, or drawStage would keep showing the loading bar.
				this.hero.posX = 100;
				this.bossActive = false;
				this.fadeTimer = -1;
				Actor.paused = false;
				this.endingPending = false;
				break;
			case 16: // 选关界面
				Actor.paused = false;
				playMusic("/mid/bg.mid", -1);
				// The cursor opens on the highest stage the slot has unlocked.
				this.selectedStage = SaveManager.getInstance().getStars()[this.slot];
				break;
			case 19: // 结局
				String text = "从此，世界又回复了宁静，我们的英雄又踏上了新的征程。。。";
				Font plainFont = GameUtil.plainFont;
				int screenWidth = this.screenWidth - 60;
				// The ending text is laid out once, in a box 60 px narrower than the screen
				// starting at x 30, so 30 px stay free on each side; render only paints it.
				this.textRenderer.layout(text, plainFont, 30, 60, screenWidth, 150, 0);
				this.textRenderer.setColor(0xFFFFFF);
				this.textRenderer.setMode((byte) 1);
				break;
			case 21: // 关卡结束
				// Results stop sound and release the battle first, then post caption 7, which
				// render draws in its panel.
				stopMedia();
				this.battle.release();
				showCaption("你获得氏族勋章，金币+2000，天赋+3", 7);
				break;
			case 22: // 返回
				stopMedia();
				this.battle.release();
				// Return stops sound, releases the battle and at once hands control to the menu
				// canvas at its scene 16.
				this.mainCanvas.leaveToScene((byte) 16);
				break;
			case 36: // 开场剧情
				this.storyIndex = 0;
				playMusic("/mid/story.mid", -1);
				break;
			case 37: // 过场动画
				playMusic("/mid/bg.mid", -1);
				// The fade starts at the full height of f1.png; nextPhase resets it the same way
				// at each later step, and render lowers it by one per frame in the loading steps.
				this.fadeHeight = GameUtil.loadImage("/f1.png").getHeight();
				this.cutscenePhase = 0;
				this.loadProgress = 0;
				this.fadeTimer = -1;
				Actor.paused = true;
				break;
		}
		
		// Every call, even one that re-enters the same state, flushes the image cache, so each
		// state reloads its pictures on first draw.
		this.phase = newState;
		GameUtil.clearImageCache();
		System.gc();
	}

	/**
	 * 绘制画面
	 */
	public final void render(Graphics g) {
		// Besides drawing, this method drives timers (story typing, the round transition, the boss
		// death flash) and in states 36 and 37 changes state or scene, so those advance once per
		// painted frame.
		switch (this.phase) {
			case 9: // 新手引导
				drawTutorial(g);
				return;
			case 13: // 加载关卡
				drawLoading(g);
				return;
			case 14: // 游戏中
				if (this.menuOpen) {
					drawMenu(g);
					return;
				} else {
					drawStage(g);
					return;
				}
			case 16: // 选关界面
				g.setColor(0x000000);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
				g.setFont(this.screen.getFont());
				g.setColor(0xFFFFFF);
				// Anchor 33 is HCENTER|BOTTOM, so the stage name sits centered with its bottom at
				// y 50.
				g.drawString(GameData.maps[this.selectedStage], this.screenWidth >> 1, 50, 33);
				// The preview path is built from the stage number: stage 2 reads /map2/b.png.
				Image background = GameUtil.loadImage(new StringBuffer("/map").append(this.selectedStage).append("/b.png").toString());
				GameUtil.drawImage(g, background, this.screenWidth >> 1, 60, 17);
				// The bb.png overlay is drawn over the preview of any stage above chapterProgress.
				if (this.chapterProgress < this.selectedStage) {
					GameUtil.drawImage(g, GameUtil.loadImage("/bb.png"), this.screenWidth >> 1, 61, 17);
				}
				int yPos = 60 + (background.getHeight() + 40);
				Image star = GameUtil.loadImage("/zhang.png");
				int starHeight = star.getHeight() + 2;
				// Shift binds looser than addition, so this is the center minus 2*(starHeight+10)
				// minus half a star, which centers five cells starHeight wide with 10 px gaps;
				// starHeight 20 on a 240 px screen gives cells at 50, 80, 110, 140 and 170.
				int xPos = (this.screenWidth >> 1) - ((starHeight + 10 << 1) + (starHeight / 2));
				//绘制关卡进度
				for (int i = 0; i < 5; i++) {
					// The star image has two halves: stages up to chapterProgress use the left
					// half and later ones the right half, each placed at its cell's middle, and
					// the selected cell gets a gold outline.
					GameUtil.drawImageRegion(g, star, i <= this.chapterProgress ? 0 : star.getWidth() / 2, 0, star.getWidth() / 2, star.getHeight(), 0, xPos + (starHeight / 2), yPos, 17);
					if (this.selectedStage == i) {
						g.setColor(0xEFC047);
						g.drawRect(xPos, yPos - 1, starHeight, starHeight);
					}
					xPos += starHeight + 10;
				}
				Image arrow = GameUtil.loadImage("/lr.png");
				// The offset from randomInt(0, 1) shifts both arrows each frame, so they jitter 30
				// px in from each edge.
				int offset = GameUtil.randomInt(0, 1);
				GameUtil.drawImageRegion(g, arrow, 0, 0, arrow.getWidth() / 2, arrow.getHeight(), 0, 30 + offset, yPos + (starHeight / 2), 3);
				GameUtil.drawImageRegion(g, arrow, arrow.getWidth() / 2, 0, arrow.getWidth() / 2, arrow.getHeight(), 0, (this.screenWidth - 30) - offset, yPos + (starHeight / 2), 3);
				GameData.drawSelectionBars(g, 2, 3);
				return;
		 	case 22: // 返回
				return;
			case 19: // 结局
				g.setColor(0x000000);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
				this.textRenderer.paint(g);
				g.setColor(0xFFFFFF);
				g.setFont(GameUtil.plainFont);
				// Anchor 40 is RIGHT|BOTTOM, so the back label sits in the bottom-right corner.
				g.drawString("返回", this.screenWidth - 1, this.screenHeight - 1, 40);
				return;
			case 21: // 关卡结束
				// The results screen keeps the stage backdrop and bottom bar behind its caption
				// panel; setState(21) releases the battle but leaves the backdrop.
				this.backdrop.drawFarLayers(g);
				this.backdrop.drawNearLayers(g);
				this.drawBottomBar(g);
				GameData.drawPanel(g, this.textRenderer, 2, 3);
				return;
			case 37: // 过场动画
				// Even steps show a chapter picture while that boss round loads (0 uses map0, 2
				// map1, 4 map4, matching the loadStage calls in update), odd steps play the loaded
				// stage, and step 6 hands control back.
				switch (this.cutscenePhase) {
					case 0:
					case 2:
					case 4: // 过渡效果
						// fadeHeight drops by one per painted frame during the loading steps.
						this.fadeHeight--;
						g.setColor(0x000000);
						g.fillRect(0, 0, this.screenWidth, this.screenHeight);
						if (this.cutscenePhase == 0) {
							g.drawImage(GameUtil.loadImage("/map0/b.png"), this.screenWidth >> 1, this.screenHeight >> 1, 3);
						} else if (this.cutscenePhase == 2) {
							g.drawImage(GameUtil.loadImage("/map1/b.png"), this.screenWidth >> 1, this.screenHeight >> 1, 3);
						} else if (this.cutscenePhase == 4) {
							g.drawImage(GameUtil.loadImage("/map4/b.png"), this.screenWidth >> 1, this.screenHeight >> 1, 3);
						}
						this.drawFade(g);
						return;
					case 6: // 过场结束
						// Step 6 switches the menu canvas to its scene 3, releases hero, battle,
						// backdrop and shop, then makes the menu canvas current; the two f images
						// drawn this frame use only fadeHeight.
						this.mainCanvas.setScene((byte) 3);
						this.release();
						GameCanvas.setScene(this.mainCanvas);
						if (this.fadeHeight > 0) {
							GameUtil.drawImage(g, GameUtil.loadImage("/f1.png"), 0, this.fadeHeight, 36);
						}
						GameUtil.drawImage(g, GameUtil.loadImage("/f2.png"), 0, this.fadeHeight, 20);
						return;
					default:
						drawStage(g);
						g.setColor(0x000000);
						// Odd steps draw the live stage between black bars 50 px tall at top and
						// bottom with white edges, and run checkStageEvents here, so the world
						// moves once per painted frame while update only counts phaseTimer.
						g.fillRect(0, -10, this.screenWidth, 60);
						g.setColor(0x000000);
						g.fillRect(0, this.screenHeight - 50, this.screenWidth, 50);
						g.setColor(0xFFFFFF);
						g.drawLine(0, 50, this.screenWidth, 50);
						g.drawLine(0, this.screenHeight - 50, this.screenWidth, this.screenHeight - 50);
						checkStageEvents();
						return;
				}
			case 36: // 开场剧情
				// The page is clamped to 2 for drawing, because storyIndex can reach 3 before the
				// check at the end switches to stage select.
				int shownStory = this.storyIndex;
				if (shownStory >= 3) {
					shownStory = 2;
				}
				GameUtil.drawImage(g, GameUtil.loadImage("/xm/xmbg.png"), 0, 0, 0);
				if (this.typeIndex < 10) {
					Image storyImg = GameUtil.loadImage(new StringBuffer("/xm/xm").append(shownStory + 1).append(".png").toString());
					// While typeIndex is below 10 the picture opens from its center: shift binds
					// after the subtraction, so the source x is (w - (w/10)*t)/2 and the width
					// (w/10)*t; with w 200 and t 4 a strip 80 px wide is cut from x 60.
					GameUtil.drawImageRegion(g, storyImg, storyImg.getWidth()-(storyImg.getWidth() / 10) * this.typeIndex>>1, 0, (storyImg.getWidth() / 10) * this.typeIndex, storyImg.getHeight(), 0, 15+(storyImg.getWidth() >> 1), 26, 17);
				} else {
					GameUtil.drawImage(g, GameUtil.loadImage(new StringBuffer("/xm/xm").append(shownStory + 1).append(".png").toString()), 15, 26, 20);
					// Once fully shown, page 2 overlays animated figures that pick one of three
					// frames at random, and page 3 blinks an extra picture at random.
					switch (shownStory + 1) {
						case 2:
							int shake = GameUtil.randomInt(0, 2);
							Image storyImg2 = GameUtil.loadImage("/xm/01.png");
							int imgWidth2 = storyImg2.getWidth() / 3;
							GameUtil.drawImageRegion(g, storyImg2, shake * imgWidth2, 0, imgWidth2, storyImg2.getHeight(), 0, 22, 43, 0);
							Image storyImg3 = GameUtil.loadImage("/xm/02.png");
							int imgWidth3 = storyImg3.getWidth() / 3;
							GameUtil.drawImageRegion(g, storyImg3, shake * imgWidth3, 0, imgWidth3, storyImg3.getHeight(), 0, 83, 45, 0);
							GameUtil.drawImageRegion(g, storyImg3, shake * imgWidth3, 0, imgWidth3, storyImg3.getHeight(), 0, 121, 37, 0);
							GameUtil.drawImageRegion(g, storyImg3, shake * imgWidth3, 0, imgWidth3, storyImg3.getHeight(), 0, 193, 26, 0);
							break;
						case 3:
							if (GameUtil.randomInt(0, 1) == 0) {
								GameUtil.drawImage(g, GameUtil.loadImage("/xm/11.png"), 140, 66, 0);
							}
							break;
					}
				}
				String storyText = GameData.storyPages[shownStory];
				Font storyFont = this.screen.getFont();
				int textWidth = this.screenWidth - 50;
				// The post-increment makes the layout run only on a page's first frame; the page
				// turns when typeIndex passes its text length plus 10, so a 40-character page
				// turns on the frame where typeIndex goes from 50 to 51.
				if (this.typeIndex++ == 0) {
					this.textRenderer.layout(storyText, storyFont, 25, 150, textWidth, 110, 0);
					this.textRenderer.setColor(0xFFFFFF);
					this.textRenderer.setMode((byte) 1);
					this.textRenderer.setAutoScroll(true);
				} else if (this.typeIndex > GameData.storyPages[shownStory].length() + 10) {
					this.typeIndex = 0;
					this.storyIndex++;
				}
				this.textRenderer.paint(g);
				g.setColor(0xFF0000);
				// Anchor 33 centers the skip hint with its bottom 10 px above the screen's bottom
				// edge.
				g.drawString("按5键跳过", this.screenWidth >> 1, this.screenHeight - 10, 33);
				if (this.storyIndex >= 3) {
					this.setState((byte) 16);
				}
				return;
		}
	}

	/**
	 * 绘制加载页面
	 */
	private void drawLoading(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		Image loadingImg = GameUtil.loadImage("/load.png");
		int loadingWidth = loadingImg.getWidth();
		// Shift binds after the subtraction, so this is (screenWidth - loadingWidth) / 2, which
		// centers the bar.
		int loadingX = this.screenWidth - loadingWidth >> 1;
		int loadingY = this.screenHeight - 50;
		GameUtil.drawImage(g, loadingImg, loadingX, loadingY, 0);
		// The fill spans the bar less 2 px on each side; a 104 px bar at 50% fills 50 px, and
		// out-of-range progress is clamped to that track.
		int progressWidth = this.loadProgress * (loadingWidth - 4) / 100;
		if (progressWidth < 0) {
			progressWidth = 0;
		} else if (progressWidth > loadingWidth - 4) {
			progressWidth = loadingWidth - 4;
		}
		g.setColor(0xFF0000);
		g.fillRect(loadingX + 2, loadingY + 4, progressWidth, 4);
		g.setColor(0xFFFFFF);
		g.setFont(GameUtil.plainFont);
		// Anchor 33 puts the percent label centered just above the bar.
		g.drawString(new StringBuffer("载入").append(this.loadProgress).append("%").toString(), this.screenWidth / 2, loadingY - 2, 33);
		Image characterFace = GameUtil.loadImage("/load1.png");
		// The face image has two halves, drawn at the bar's left and right ends.
		GameUtil.drawImageRegion(g, characterFace, 0, 0, characterFace.getWidth() >> 1, characterFace.getHeight(), 0, loadingX + 4, loadingY - 1, 10);
		GameUtil.drawImageRegion(g, characterFace, characterFace.getWidth() >> 1, 0, characterFace.getWidth() >> 1, characterFace.getHeight(), 0, loadingX + loadingWidth - 4, loadingY - 1, 6);
	}

	/**
	 * 绘制新手引导页面
	 */
	private void drawTutorial(Graphics g) {
		this.backdrop.drawFarLayers(g);
		Vector enemies = this.battle.getActiveEnemies();
		Enumeration enumerator1 = enemies.elements();
		while (enumerator1.hasMoreElements()) {
			Monster2 enemy = (Monster2) enumerator1.nextElement();
			// Enemies whose y is up to the hero's y are drawn behind him, the rest in front.
			if (enemy.getScreenY() <= this.hero.posY) {
				enemy.paint(g);
			}
		}
		// Two passes over the same enemy list put the hero between the two groups without sorting
		// them.
		this.hero.draw(g);
		enumerator1 = enemies.elements();
		while (enumerator1.hasMoreElements()) {
			Monster2 enemy = (Monster2) enumerator1.nextElement();
			if (enemy.getScreenY() > this.hero.posY) {
				enemy.paint(g);
			}
		}
		this.backdrop.drawNearLayers(g);
		drawHud(g);
		if (this.dialog != null) {
			this.dialog.draw(g);
			Image arrowImg = GameUtil.loadImage("/5jian.png");
			// The prompt icon bobs between 30 and 31 px above the bottom, chosen at random each
			// frame.
			GameUtil.drawImage(g, arrowImg, this.screenWidth >> 1, this.screenHeight - (GameUtil.randomInt(0, 1) == 0 ? 30 : 31), 33);
		}
		GameData.drawSelectionBars(g, -1, -1);
	}

	/**
	 * 绘制关卡界面
	 */
	private void drawStage(Graphics g) {
		// During a round transition only the loading bar is drawn; each frame adds 10, so the bar
		// shows 10, 20 … 100 as it follows fadeTimer.
		if (this.fadeTimer >= 0) {
			this.loadProgress = this.fadeTimer = this.fadeTimer + 10;
			drawLoading(g);
			// At 90 the stage is hidden behind the bar, so scroll, hero x and the battle level are
			// reset for the next round here, and victoryPending is cleared to stop the go arrow.
			if (this.fadeTimer == 90) {
				ParallaxBackground.resetScroll();
				this.hero.posX = 0;
				this.battle.nextLevel();
				this.victoryPending = false;
				return;
			} else if (this.fadeTimer >= 100) {
				this.loadProgress = 0;
				this.fadeTimer = -1;
				// At 100 the transition ends. With three rounds won the boss round opens dialog
				// chapterProgress*2+1 (chapter 1 gives 3) and sets bossActive, which leaves the
				// battle stopped until onKeyPress ends that dialog; otherwise the battle resumes.
				if (this.roundsWon == 3) {
					this.dialog = new Dialog((this.chapterProgress << 1) + 1);
					this.dialog.advance();
					this.hero.posX = 100;
					this.bossActive = true;
					return;
				} else {
					this.dialog = null;
					this.bossActive = false;
					this.battle.setStopped(false);
				}
				return;
			}
			return;
		}
		// During a skill cut-in the backdrop is replaced by black, and the near layers are skipped
		// further down.
		if (this.cutInStep != 0) {
			g.setColor(0x000000);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		} else {
			this.backdrop.drawFarLayers(g);
		}
		// getBalloons is static and may return null, so both balloon passes check it first.
		if (EnemySpawner.getBalloons() != null) {
			this.enumerator = EnemySpawner.getBalloons().elements();
			while (this.enumerator.hasMoreElements()) {
				Balloon balloon = (Balloon) this.enumerator.nextElement();
				// Balloons whose bottom edge minus 10 px lies above the hero's y are drawn behind
				// him; the rest follow after the hero.
				if (balloon.getBounds()[1] + balloon.getBounds()[3] - 10 < this.hero.posY) {
					balloon.paint(g);
				}
			}
		}
		Image bosImg = GameUtil.loadImage("/bo.png");
		// Drawn at 100 - scrollX/3, so it drifts at a third of the scroll speed: scrollX 90 puts
		// it at x 70; one of its two halves is picked at random each frame.
		GameUtil.drawImageRegion(g, bosImg, GameUtil.randomInt(0, 1) == 0 ? 0 : bosImg.getWidth() >> 1, 0, bosImg.getWidth() >> 1, bosImg.getHeight(), 0, 100 - (ParallaxBackground.scrollX / 3), 120, 33);
		// Kept in a field for the merge below and set back to null after use.
		this.sprites = this.battle.getActiveEnemies();
		if (this.battle.getRewards() != null) {
			this.enumerator = this.battle.getRewards().elements();
			while (this.enumerator.hasMoreElements()) {
				// Each reward entry is an int array whose elements 2 and 3 give world x and y;
				// itemFor maps it to a Coin, which is moved there before drawing.
				int[] pos = (int[]) this.enumerator.nextElement();
				this.currentItem = this.battle.itemFor(pos);
				this.currentItem.setWorldX(pos[2]);
				this.currentItem.setWorldY(pos[3]);
				Coin item = this.currentItem;
				Image spriteImg = GameUtil.loadImage(new StringBuffer("/d/").append(item.spriteId).append(".png").toString());
				// The item image holds two frames stacked vertically; the top one shows while
				// millis % 200 is above 100, so the frame flips every 100 ms.
				int frameY = spriteImg.getHeight() >> 1;
				GameUtil.drawImageRegion(g, spriteImg, 0, System.currentTimeMillis() % 200 > 100 ? 0 : frameY, spriteImg.getWidth(), frameY, 0, item.getScreenX(), item.getWorldY(), 17);
			}
		}
		boolean bossHandled = false;
		boolean bossDrawn = false;
		// bossHandled starts true when there is no boss, so the merge ignores it; bossDrawn in
		// fact records whether the hero has been drawn.
		bossHandled = this.battle.boss == null ? true : bossDrawn;
		// Sprites are merged with the boss and hero by y. Each of them is drawn just before
		// the first sprite whose y is greater, so the layering is correct when the list runs
		// in ascending y order.
		this.enumerator = this.sprites.elements();
		while (this.enumerator.hasMoreElements()) {
			this.currentSprite = (Monster2) this.enumerator.nextElement();
			// Example: sprites at y 80 and 140, boss at 100, hero at 120: the sprite at 80 is
			// painted, then at 140 the boss goes first, then the hero, then that sprite.
			if (!bossHandled && this.currentSprite.getScreenY() > this.battle.boss.getScreenY()) {
				if (!bossDrawn && this.currentSprite.getScreenY() > this.hero.posY) {
					if (this.battle.boss.getScreenY() < this.hero.posY) {
						this.battle.boss.drawSprite(g);
						this.hero.draw(g);
					} else {
						this.hero.draw(g);
						this.battle.boss.drawSprite(g);
					}
					bossDrawn = true;
				} else {
					this.battle.boss.drawSprite(g);
				}
				bossHandled = true;
			}
			if (!bossDrawn && this.currentSprite.getScreenY() > this.hero.posY) {
				this.hero.draw(g);
				bossDrawn = true;
			}
			this.currentSprite.paint(g);
			this.currentSprite = null;
		}
		// No sprite lay past the boss, so the boss, and the hero if still pending, go after all
		// sprites, ordered between themselves by the boss y against hero.posY.
		if (!bossHandled) {
			if (!bossDrawn) {
				if (this.battle.boss.getScreenY() < this.hero.posY) {
					this.battle.boss.drawSprite(g);
					this.hero.draw(g);
				} else {
					this.hero.draw(g);
					this.battle.boss.drawSprite(g);
				}
				bossDrawn = true;
			} else {
				this.battle.boss.drawSprite(g);
			}
		}
		// With no sprites and no boss this is the path that still draws the hero once.
		if (!bossDrawn) {
			this.hero.draw(g);
		}
		if (EnemySpawner.getBalloons() != null) {
			this.enumerator = EnemySpawner.getBalloons().elements();
			while (this.enumerator.hasMoreElements()) {
				Balloon balloon = (Balloon) this.enumerator.nextElement();
				if (balloon.getBounds()[1] + balloon.getBounds()[3] - 10 >= this.hero.posY) {
					balloon.paint(g);
				}
			}
		}
		this.sprites = null;
		if (this.cutInStep == 0) {
			this.backdrop.drawNearLayers(g);
		}
		// The combo count is placed 70 px above the hero's y.
		drawComboCount(g, this.hero.getScreenX(), this.hero.posY);
		// While actors are paused the HUD is replaced by the p_5 strip alone.
		if (!Actor.paused) {
			drawHud(g);
		} else {
			GameUtil.drawImage(g, GameUtil.loadImage("/p_5.png"), 0, this.screenHeight, 36);
		}
		boolean cutInShown = false;
		if (this.hero.isUsingSkill()) {
			// Skill states 12 to 14 become rows 0 to 2 of txn.png, which stacks three portraits.
			int portraitRow = this.hero.getState();
			portraitRow -= 12;
			int bannerX = this.screenWidth;
			int portraitX = 0;
			int portraitY = 0;
			// cutInStep counts cut-in frames. The banner steps in at x 0, 60 and 125, then leaves.
			// From frame 4 the portrait rises from y 105 to 70 and stays.
			switch (this.cutInStep++) {
				case 0:
					bannerX = 0;
					break;
				case 1:
					bannerX = 60;
					break;
				case 2:
					bannerX = 125;
					break;
				case 3:
					bannerX = this.screenWidth;
					break;
				case 4:
					portraitX = 15;
					portraitY = 105;
					break;
				case 5:
					portraitX = 15;
					portraitY = 95;
					break;
				case 6:
					portraitX = 15;
					portraitY = 70;
					break;
				default:
					portraitX = 15;
					portraitY = 70;
					bannerX = this.screenWidth;
					break;
			}
			Image backgroundImg = GameUtil.loadImage("/tx.png");
			// The band takes its colour from GameData.chapterColors, so chapterProgress must index
			// that array.
			g.setColor(GameData.chapterColors[this.chapterProgress]);
			g.fillRect(0, 64, this.screenWidth, backgroundImg.getHeight() + 2);
			g.setColor(0xFFFFFF);
			g.drawLine(0, 64, this.screenWidth, 64);
			g.drawLine(0, 65 + backgroundImg.getHeight(), this.screenWidth, 65 + backgroundImg.getHeight());
			// A banner x of 0 draws nothing, so step 0 shows only the band; portraitX 0 likewise
			// hides the portrait before step 4.
			if (bannerX > 0) {
				GameUtil.drawImage(g, backgroundImg, bannerX, 65, 24);
			}
			if (portraitX > 0) {
				Image characterImg = GameUtil.loadImage("/txn.png");
				GameUtil.drawImageRegion(g, characterImg, 0, portraitRow * (characterImg.getHeight() / 3), characterImg.getWidth(), characterImg.getHeight() / 3, 0, portraitX, portraitY, 20);
			}
			cutInShown = true;
		} else {
			// Leaving the skill resets the step, so the next cut-in starts from its first frame.
			this.cutInStep = 0;
		}
		if (!cutInShown && toastText != null) {
			// The toast loses one tick per frame it is drawn; showToast sets 10.
			if (toastTimer > 0) {
				Image toastImg = GameUtil.loadImage("/tmbg.png");
				GameUtil.drawImage(g, toastImg, 0, 55, 0);
				g.setColor(0xFFFFFF);
				g.setFont(this.screen.getFont());
				int textX = 10;
				int textY = 55 + (toastImg.getHeight() - g.getFont().getHeight() >> 1);
				g.drawString(toastText, textX, textY, 0);
				toastTimer--;
			}
		}
		int deathTimer = 0;
		// tickFlash is called once per frame while a boss exists, and a positive result picks one
		// of five full-screen flash frames by its value modulo 5.
		if (this.battle.boss != null && (deathTimer = this.battle.boss.tickFlash()) > 0) {
			switch (deathTimer % 5) {
				case 0:
					g.setColor(0x000000);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					break;
				case 1:
					g.setColor(0xFFFFFF);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					break;
				case 2:
					GameUtil.drawImage(g, GameUtil.loadImage("/shan.png"), this.screenWidth >> 1, this.screenHeight >> 1, 3);
					GameUtil.drawImage(g, GameUtil.loadImage("/shan.png"), this.screenWidth >> 1, this.screenHeight >> 1, 3);
					break;
				case 3:
					g.setColor(0x000000);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					GameUtil.drawImage(g, GameUtil.loadImage("/shan.png"), this.screenWidth >> 1, this.screenHeight >> 1, 3);
					break;
				case 4:
					GameUtil.drawImage(g, GameUtil.loadImage("/shan.png"), this.screenWidth >> 1, this.screenHeight >> 1, 3);
					break;
			}
			// Once the count is 1 or 2 the boss is removed, the round is ended as won and
			// remaining enemies are cleared.
			if (deathTimer < 3) {
				this.battle.boss = null;
				onStageEnd(1);
				(this.battle.getActiveEnemies()).removeAllElements();
			}
		}
		GameData.drawSelectionBars(g, 1, 0);
		// Caption 6 is the death prompt posted by onStageEnd(-1) and 8 the shop prompt posted by
		// checkStageEvents; both draw in the same panel.
		if (getCaption() == 6) {
			GameData.drawPanel(g, this.textRenderer, 2, 3);
		} else if (getCaption() == 8) {
			GameData.drawPanel(g, this.textRenderer, 2, 3);
		}
		// The go arrow jitters by a random 0 or 1 px at the right edge while the hero is expected
		// to walk on.
		if (this.victoryPending) {
			Image winImg = GameUtil.loadImage("/go.png");
			GameUtil.drawImage(g, winImg, this.screenWidth - GameUtil.randomInt(0, 1), this.screenHeight >> 1, 24);
		}
		// Over play the dialog draws only while the boss intro or the ending is pending; tutorial
		// dialogs draw in drawTutorial.
		if ((this.bossActive || this.endingPending) && this.dialog != null) {
			this.dialog.draw(g);
			Image arrowImg = GameUtil.loadImage("/5jian.png");
			GameUtil.drawImage(g, arrowImg, this.screenWidth >> 1, this.screenHeight - (GameUtil.randomInt(0, 1) == 0 ? 30 : 31), 33);
		}
		this.currentSprite = null;
		this.enumerator = null;
		this.currentItem = null;
		this.sprites = null;
	}

	/**
	 * 绘制连击数
	 */
	private void drawComboCount(Graphics g, int x, int y) {
		// Both a positive combo and a running display timer, each held by the hero, are needed.
		if (this.hero.comboCount > 0 && this.hero.comboShowTimer > 0) {
			int myY = y - 70;
			GameUtil.drawImage(g, GameUtil.loadImage("/lj.png"), x, myY, 40);
			int comboCount = this.hero.comboCount;
			Image attackImg = GameUtil.loadImage("/ljnum.png");
			int offset = attackImg.getWidth() / 10;
			// The start x moves right one digit width per extra digit: 125 starts at x + 2w and
			// draws 5, 2, 1 at x + 2w, x + w and x; the digit image holds 0 to 9 in ten equal
			// columns.
			int myX = x + (offset * (String.valueOf(comboCount).length() - 1));
			// 从个位开始向左逐位绘制
			while (comboCount > 0) {
				int digit = comboCount % 10;
				comboCount /= 10;
				GameUtil.drawImageRegion(g, attackImg, digit * offset, 0, offset, attackImg.getHeight(), 0, myX, myY, 36);
				myX -= offset;
			}
		}
	}

	/**
	 * 绘制菜单页面
	 */
	private void drawMenu(Graphics g) {
		GameData.drawTitle(g, this.phase);
		// Caption 1 is the return-to-main-menu confirmation, and it replaces the list while shown.
		if (getCaption() == 1) {
			GameData.drawPanel(g, this.textRenderer, 2, 3);
		} else {
			// menuX is in fact each row's y, starting at 74 and stepping 25; menuWidth is the left
			// x of a 202 px highlight, centered by (screenWidth - 202) / 2.
			int menuX = 74;
			int menuWidth = (this.screenWidth - 202) / 2;
			g.setFont(GameUtil.boldFont);
			for (int i = 0; i < GameData.pauseMenuIds.length; i++) {
				if (i == this.menuIndex) {
					g.setColor(0xA6A363);
					g.fillRect(menuWidth, menuX, 200 + 2, 25);
					g.setColor(0xFEFB9D);
				} else {
					g.setColor(0xD6CECE);
				}
				// Anchor 17 is HCENTER|TOP, and the y offset centers the font inside the 25 px
				// row.
				g.drawString(GameData.pauseMenuNames[GameData.pauseMenuIds[i]], this.screenWidth >> 1, menuX + ((25 - g.getFont().getHeight()) / 2), 17);
				menuX += 25;
			}
			GameData.drawSelectionBars(g, 2, 3);
		}
	}

	/**
	 * 执行过场动画下一阶段
	 */
	private void nextPhase() {
		// Resetting stageState makes the next even step reload, fadeHeight restarts for its fade,
		// and the flush drops the previous step's pictures.
		this.cutscenePhase++;
		this.stageState = 0;
		this.fadeHeight = GameUtil.loadImage("/f1.png").getHeight();
		GameUtil.clearImageCache();
	}

	/**
	 * 更新逻辑
	 */
	public final void update() {
		// Nothing advances while a caption is up, the scene is paused or the pause menu is open.
		if (getCaption() != -1 || Scene.paused || this.menuOpen) {
			return;
		}
		switch (this.phase) {
			case 9: // 新手引导
				// Ticks 0, 2 and 4 wait for game events and odd ticks wait for keys in onKeyPress:
				// tick 0 waits for the hero to reach 20 px left of mid-screen (100 on a 240 px
				// screen), ticks 2 and 4 for the enemy's or hero's animation to reach its last
				// frame.
				switch (this.dialog.getTick()) {
					case 0:
						if (this.hero.getScreenX() >= (this.screenWidth >> 1) - 20) {
							this.hero.setState(6);
							this.dialog.update();
							this.dialog.advance();
						}
						break;
					case 2:
						Monster2 enemy;
						if (this.battle.getActiveEnemies().size() > 0 && (enemy = (Monster2) this.battle.getActiveEnemies().elementAt(0)).sprite.getFrameCount() - 1 == enemy.sprite.getFrameIndex()) {
							this.dialog.update();
							this.dialog.advance();
							enemy.setAction((byte) 15);
						}
						break;
					case 4:
						if (this.hero.sprite.getFrameCount() - 1 == this.hero.sprite.getFrameIndex()) {
							this.dialog.update();
							this.dialog.advance();
						}
						break;
				}
				// The hero's sprite and the world are stepped here each tick, outside
				// checkStageEvents.
				this.hero.sprite.advance();
				this.battle.updateWorld();
				return;
			case 14: // 游戏中
				checkStageEvents();
				return;
			case 13: // 加载关卡
				// stageState 1 means loading is still running, so nothing happens; 2 starts the
				// tutorial for round 0 and play for later rounds.
				if (this.stageState == 0) {
					loadStage(this.chapterProgress, this.roundsWon);
				} else if (this.stageState != 1) {
					if (this.stageState == 2) {
						if (this.roundsWon == 0) {
							this.setState((byte) 9);
						} else {
							this.setState((byte) 14);
						}
					}
				}
				return;
			case 37: // 过场动画
				switch (this.cutscenePhase) {
					// Each even step loads a boss round (chapters 0, 1 and 4, round 3), starts a
					// fade while loading if none is active, and once loaded with the fade done
					// moves on with the boss at x 200 and the hero at (100, 200).
					case 0:
						if (this.stageState == 0) {
							loadStage(0, 3);
							return;
						} else if (this.stageState == 1) {
							if (!isFading()) {
								startFade();
							}
							return;
						} else if (this.stageState == 2) {
							if (!isFading()) {
								nextPhase();
								this.battle.boss.x = 200;
								this.hero.posX = 100;
								this.hero.posY = 200;
							}
							return;
						}
						return;
					case 2:
						if (this.stageState == 0) {
							loadStage(1, 3);
							return;
						} else if (this.stageState == 1) {
							if (!isFading()) {
								startFade();
							}
							return;
						} else if (this.stageState == 2) {
							if (!isFading()) {
								nextPhase();
								this.battle.boss.x = 200;
								this.hero.posX = 100;
								this.hero.posY = 200;
							}
							return;
						}
						return;
					case 4:
						if (this.stageState == 0) {
							loadStage(4, 3);
							return;
						} else if (this.stageState == 1) {
							if (!isFading()) {
								startFade();
							}
							return;
						} else if (this.stageState == 2) {
							if (!isFading()) {
								nextPhase();
								this.battle.boss.x = 200;
								this.hero.posX = 100;
								this.hero.posY = 200;
								// Only this last loading step resets phaseTimer here; the odd
								// steps reset it themselves when they end.
								this.phaseTimer = 0;
							}
							return;
						}
						return;
					case 1:
						// Counting from 0, step 1 ends when phaseTimer was 20 before the
						// increment, on the 21st call, and on the 5th call the boss takes action
						// 12 and the hero state 12; steps 3 and 5 compare with > 20 and > 30, so
						// they end on the 22nd and 32nd calls.
						if (this.phaseTimer++ == 20) {
							nextPhase();
							this.loadProgress = 0;
							GameCanvas.startShake(0, 0);
							this.phaseTimer = 0;
						} else if (this.phaseTimer == 5) {
							this.battle.boss.setAction((byte) 12);
							this.hero.setState(12);
						}
						return;
					case 3:
						if (this.phaseTimer++ > 20) {
							nextPhase();
							this.loadProgress = 0;
							GameCanvas.startShake(0, 0);
							this.phaseTimer = 0;
						} else if (this.phaseTimer == 5) {
							this.battle.boss.setAction((byte) 12);
							this.hero.setState(13);
						}
						return;
					case 5:
						if (this.phaseTimer++ > 30) {
							nextPhase();
							this.loadProgress = 0;
							GameCanvas.startShake(0, 0);
							this.phaseTimer = 0;
						} else if (this.phaseTimer == 5) {
							this.battle.boss.setAction((byte) 12);
							this.hero.setState(14);
						}
						return;
				}
		}
	}

	/**
	 * 检查游戏事件
	 */
	private void checkStageEvents() {
		// Called from update in play and from render in the cutscene's odd steps; with the menu
		// open it does nothing.
		if (this.menuOpen) {
			return;
		}
		if (!Actor.paused) {
			// A round counts as cleared only with no dialog up, the level reported cleared, no
			// enemies left and no boss; the first time, onStageEnd(1) either ends the chapter or
			// sets victoryPending.
			if (this.dialog == null && this.battle.isLevelCleared() && this.battle.getActiveEnemies().size() == 0 && this.battle.boss == null) {
				if (this.victoryPending) {
					// Once victory is flagged, the transition starts only when the hero's screen x plus
					// the background scroll reaches 300 and no transition is running. The battle
					// is stopped for its duration.
					if (this.hero.getScreenX() + ParallaxBackground.scrollX >= 300 && this.fadeTimer == -1) {
						this.fadeTimer = 0;
						this.battle.setStopped(true);
					}
				} else {
					onStageEnd(1);
				}
			} else if (this.hero.getState() == 11) {
				onStageEnd(-1);
			}
		}
		// World and hero advance only with no caption and no dialog, which freezes play behind the
		// prompts and the boss dialog.
		if (getCaption() == -1 && this.dialog == null) {
			this.battle.tick();
			this.battle.updateWorld();
			this.battle.updateBoss();
			this.hero.update();
			if (!Actor.paused) {
				// The shop zone is within 10 px of shopX on screen, exclusive, with hero y below
				// 140; shopX 100 gives screen x 91 to 109. shopPrompt stays nonzero until the hero
				// leaves, so the caption is posted once per visit.
				if (this.shopX + 10 > this.hero.getScreenX() && this.hero.getScreenX() > this.shopX - 10 && 140 > this.hero.posY) {
					if (this.shopPrompt == 0) {
						this.shopPrompt = GameUtil.randomInt(1, 3);
						this.hero.setState(6);
						showCaption(new StringBuffer(String.valueOf(GameData.shopkeeperLines[GameUtil.randomInt(0, GameData.shopkeeperLines.length - 2)])).append("\n要进入商店吗？").toString(), 8);
					}
				} else {
					this.shopPrompt = 0;
				}
			}
		}
	}

	/**
	 * 加载关卡
	 */
	private void loadStage(int gate, int round) {
		// Starts a fade, marks loading, records chapter and round for the loader, drops the old
		// battle and backdrop and starts StartupThread; stageState stays 1 until finishLoading
		// sets 2.
		System.out.println(new StringBuffer("gate=").append(gate).toString());
		startFade();
		this.stageState = 1;
		this.gateLevel = round;
		this.gateChapter = gate;
		this.battle = null;
		this.backdrop = null;
		System.gc();
		new StartupThread(this).start();
	}

	/**
	 * 处理按键按下事件
	 */
	public final void onKeyPress(int keyMask) {
		// Caption 15 swallows every key, and only keys in mask 114720 dismiss it.
		if (getCaption() == 15) {
			if (hasFlag(keyMask, 114720)) {
				clearCaption();
			}
			return;
		}
		switch (this.phase) {
			case 9: // 新手引导
				if (this.dialog == null) {
					return;
				}
				// Only keys in mask 16416 advance the tutorial; tick 1 spawns a one-hit-point
				// enemy, tick 3 makes the hero strike and kills it, tick 5 ends the tutorial.
				if (hasFlag(keyMask, 16416)) {
					switch (this.dialog.getTick()) {
						case 1:
							if (this.dialog.advance() == 1) {
								Monster2 enemy = this.battle.createEnemy(0);
								enemy.setState((byte) 3);
								// move takes offsets, so subtracting the enemy's current x and y
								// places it at absolute (screenWidth/2 + 25, hero y + 10).
								enemy.move((this.screenWidth >> 1) + 25 - enemy.x, this.hero.posY - enemy.y + 10);
								enemy.hitPoints = 1;
								enemy.setAction((byte) 9);
								enemy.sprite.setFrame(1);
								this.battle.getActiveEnemies().addElement(enemy);
								this.dialog.update();
								return;
							}
							break;
						case 3:
							if (this.dialog.advance() == 1) {
								// Chapters 0 to 4 use hero states 1, 12, 13, 14 and 13; any other
								// chapter leaves the hero's state as it is.
								switch (this.chapterProgress) {
									case 0:
										this.hero.setState(1);
										break;
									case 1:
										this.hero.setState(12);
										break;
									case 2:
										this.hero.setState(13);
										break;
									case 3:
										this.hero.setState(14);
										break;
									case 4:
										this.hero.setState(13);
										break;
								}
								((Monster2) this.battle.getActiveEnemies().elementAt(0)).setAction((byte) 7);
								((Monster2) this.battle.getActiveEnemies().elementAt(0)).hitPoints = 0;
								this.dialog.update();
								return;
							}
							break;
						case 5:
							int result;
							if ((result = this.dialog.advance()) == 1) {
								return;
							} else if (result == -1) {
								this.dialog = null;
								(this.battle.getActiveEnemies()).removeAllElements();
								(this.battle.getRewards()).removeAllElements();
								this.setState((byte) 14);
							}
							break;
					}
					return;
				} else {
					return;
				}
			case 16: // 选关界面
				// Confirm starts loading only for stages up to the slot's saved stars, and the
				// left/right masks wrap the selection within 0 to 4.
				if (hasFlag(keyMask, 49184)) {
					if (this.selectedStage <= SaveManager.getInstance().getStars()[this.slot]) {
						this.chapterProgress = this.selectedStage;
						this.setState((byte) 13);
					} else {
						Log.info("关卡尚未开通");
					}
				} else if (hasFlag(keyMask, 65536)) {
					this.mainCanvas.leaveToScene((byte) 3);
				} else if (hasFlag(keyMask, 4112)) {
					this.selectedStage = this.selectedStage == 0 ? 4 : this.selectedStage - 1;
				} else if (hasFlag(keyMask, 8256)) {
					this.selectedStage = this.selectedStage == 4 ? 0 : this.selectedStage + 1;
				}
				return;
			case 19: // 结局
				if (hasFlag(keyMask, 65536)) {
					this.mainCanvas.leaveToScene((byte) 3);
					return;
				}
				return;
			case 21: // 关卡结束
				// Confirm goes to the ending text when the chapter-4 ending was pending, else back
				// to stage select; the battle is released again after the release in setState(21).
				if (hasFlag(keyMask, 49184)) {
					clearCaption();
					if (this.endingPending) {
						this.endingPending = false;
						this.setState((byte) 19);
					} else {
						this.setState((byte) 16);
					}
					this.battle.release();
					return;
				}
				if (hasFlag(keyMask, 65536)) {
					clearCaption();
					this.mainCanvas.leaveToScene((byte) 3);
				}
				return;
			case 22: // 返回
				if (hasFlag(keyMask, 49184)) {
					this.mainCanvas.leaveToScene((byte) 16);
					return;
				}
				if (hasFlag(keyMask, 65536)) {
					this.mainCanvas.leaveToScene((byte) 3);
				}
				return;
			case 36: // 开场剧情
				if (hasFlag(keyMask, 16416)) {
					if (this.storyIndex >= 3) {
						this.setState((byte) 16);
						return;
					}
					this.storyIndex++;
					this.typeIndex = 0;
					return;
				}
				return;
			case 14: // 游戏中
				// Keys are ignored during a round transition.
				if (this.fadeTimer >= 0) {
					return;
				}
				if (this.bossActive || this.endingPending) {
					// Only confirm keys move the boss or ending dialog; a result of 1 is followed
					// by a second advance in the same press, and -1 closes the dialog.
					if (hasFlag(keyMask, 49184) && this.dialog != null) {
						int dialogResult;
						if ((dialogResult = this.dialog.advance()) != -1) {
							if (dialogResult == 1) {
								this.dialog.advance();
							}
							return;
						}
						// The ending saves score plus five per combo (1000 with a 12 combo gives
						// 1060) and the stars before results; closing the boss intro only resumes
						// the battle.
						if (this.endingPending) {
							this.roundsWon = 0;
							SaveManager.getInstance().saveHighScore(this.chapterProgress, this.battle.getScore() + (this.hero.comboCount * 5), this.hero.getName());
							SaveManager.getInstance().setStars(this.chapterProgress, this.slot);
							this.setState((byte) 21);
						} else {
							this.bossActive = false;
							this.battle.setStopped(false);
							this.dialog = null;
						}
					}
				} else if (this.menuOpen) {
					if (getCaption() == 1) {
						if (hasFlag(keyMask, 49184)) {
							clearCaption();
							this.setMenuOpen(false);
							this.mainCanvas.leaveToScene((byte) 3);
						} else if (hasFlag(keyMask, 65536)) {
							clearCaption();
						}
					} else {
						if (hasFlag(keyMask, 2304)) {
							// Both directions wrap around the pause menu list.
							this.menuIndex = this.menuIndex == GameData.pauseMenuIds.length - 1 ? 0 : this.menuIndex + 1;
						} else if (hasFlag(keyMask, 1028)) {
							this.menuIndex = this.menuIndex == 0 ? GameData.pauseMenuIds.length - 1 : this.menuIndex - 1;
						} else if (hasFlag(keyMask, 65536)) {
							this.setMenuOpen(false);
						} else if (hasFlag(keyMask, 49184)) {
							// Entries resolve through pauseMenuIds: 0 resumes, 1 and 2 switch the
							// main canvas to its scenes 7 and 4 and make it current, 3 asks for
							// confirmation through caption 1.
							switch (GameData.pauseMenuIds[this.menuIndex]) {
								case 0:
									this.setMenuOpen(false);
									break;
								case 1:
									this.mainCanvas.setScene((byte) 7);
									GameCanvas.setScene(this.mainCanvas);
									break;
								case 2:
									this.mainCanvas.setScene((byte) 4);
									GameCanvas.setScene(this.mainCanvas);
									break;
								case 3:
									showCaption("确定要返回主菜单", 1);
									break;
							}
						}
					}
				} else if (getCaption() == 6) {
					if (hasFlag(keyMask, 49184)) {
						clearCaption();
						// The hero is revived before either choice leaves play.
						this.hero.revive();
						this.setState((byte) 16);
					} else if (hasFlag(keyMask, 65536)) {
						clearCaption();
						this.hero.revive();
						this.mainCanvas.leaveToScene((byte) 3);
					}
				} else if (getCaption() == 8) {
					if (hasFlag(keyMask, 49184)) {
						// The shop screen is created once and reused; from the prompt it opens in
						// state 33.
						if (this.shopMenu == null) {
							this.shopMenu = new MenuScreen2();
						}
						this.shopMenu.setPlayer(this.hero);
						clearCaption();
						this.shopMenu.setState((byte) 33);
						this.shopMenu.setParentScene(this);
						GameCanvas.setScene(this.shopMenu);
					} else if (hasFlag(keyMask, 65536)) {
						clearCaption();
					}
				} else {
					// The direct shop key opens state 30 and first stops the battle, saves the
					// slot and flushes images; resetGame restarts the battle on return.
					if (hasFlag(keyMask, 32768)) {
						if (this.shopMenu == null) {
							this.shopMenu = new MenuScreen2();
						}
						this.shopMenu.setPlayer(this.hero);
						this.shopMenu.setState((byte) 30);
						this.shopMenu.setParentScene(this);
						this.battle.setStopped(true);
						SaveManager.getInstance().saveGame(this.hero, this.slot);
						GameUtil.clearImageCache();
						System.gc();
						GameCanvas.setScene(this.shopMenu);
					} else if (hasFlag(keyMask, 65536)) {
						// Opening the pause menu also saves the slot.
						this.setMenuOpen(true);
						SaveManager.getInstance().saveGame(this.hero, this.slot);
					} else {
						// All other keys are queued on the hero.
						this.hero.setPendingKeys(keyMask);
					}
				}
		}
	}

	/**
	 * 菜单状态切换的内部处理
	 */
	private void setMenuOpen(boolean state) {
		// The battle is null during loading and after release, so it is stopped or restarted only
		// when present.
		if (state) {
			if (this.battle != null) {
				this.battle.setStopped(true);
			}
			this.menuOpen = true;
			return;
		}
		if (this.battle != null) {
			this.battle.setStopped(false);
		}
		this.menuOpen = false;
	}

	/**
	 * 场景是否完成
	 */
	public final boolean isFinished() {
		return true;
	}

	/**
	 * 处理按住的按键
	 */
	public final boolean onKeysHeld(int keyMask) {
		switch (this.phase) {
			case 14: // 游戏中
				this.hero.setHeldKeys(keyMask);
				break;
		}
		// Held keys reach the hero only during play; the result is always false.
		return false;
	}

	/**
	 * 绘制HUD界面
	 */
	private void drawHud(Graphics g) {
		// Life, mana and rage bars use rows 0, 1 and 2 of p_31.png, and the p_4 frame is drawn
		// over them.
		Image face = GameUtil.loadImage("/p_3.png");
		int heroFaceY = 1 + 8;
		drawStatBar(g, 32, heroFaceY, this.hero.getLife(), this.hero.getMaxLife(), 0);
		int strengthY = 21;
		int defenseY = 33;
		drawStatBar(g, 39, strengthY, this.hero.getMana(), this.hero.getMaxMana(), 1);
		drawStatBar(g, 34, defenseY, this.hero.getRage(), this.hero.getMaxRage(), 2);
		GameUtil.drawImage(g, GameUtil.loadImage("/p_4.png"), 0, 0, 0);
		// Drawing uses up hurtFlash: the post-decrement shows the flash on even values, so a value
		// of 4 shows it on 2 of the next 4 frames.
		if (this.hero.hurtFlash > 0 && this.hero.hurtFlash-- % 2 == 0) {
			GameUtil.drawImage(g, GameUtil.loadImage("/g/s.png"), 5, 12, 0);
		}
		if (this.hero.getTarget() != null) {
			Image infoBox = GameUtil.loadImage("/p_4.png");
			GameUtil.drawImage(g, infoBox, this.screenWidth, 0, 24);
			int infoBoxWith = infoBox.getWidth();
			int infoBoxHeight = infoBox.getHeight();
			Image monsterFace = null;
			// A live target shows portrait index+10 and a dead one portrait index.
			if (this.hero.getTarget().alive) {
				monsterFace = GameUtil.loadImage(new StringBuffer("/g/").append(this.hero.getTarget().index + 10).append(".png").toString());
			} else {
				monsterFace = GameUtil.loadImage(new StringBuffer("/g/").append(this.hero.getTarget().index).append(".png").toString());
			}
			GameUtil.drawImage(g, monsterFace, this.screenWidth - 3, 10, 24);
			// The same flash as the hero's, driven by the target's hurtFlash counter.
			if (this.hero.getTarget().hurtFlash > 0 && this.hero.getTarget().hurtFlash-- % 2 == 0) {
				GameUtil.drawImage(g, GameUtil.loadImage("/g/s.png"), this.screenWidth - 3, 10, 24);
			}
			GameUtil.drawImage(g, GameUtil.loadImage("/gx.png"), this.screenWidth - infoBoxWith, infoBoxHeight / 2, 10);
			Image bloodImg = GameUtil.loadImage("/gxx.png");
			int v = this.hero.getTarget().hitPoints;
			int v2 = this.hero.getTarget().maxHitPoints;
			// The target's maxHitPoints field serves as the maximum here and must be nonzero. The clamped
			// width is cut from the right-hand end of the image.
			int bloodWidth = v * bloodImg.getWidth() / v2;
			if (bloodWidth > bloodImg.getWidth()) {
				bloodWidth = bloodImg.getWidth();
			} else if (bloodWidth < 0) {
				bloodWidth = 0;
			}
			GameUtil.drawImageRegion(g, bloodImg, bloodImg.getWidth() - bloodWidth, 0, bloodWidth, bloodImg.getHeight(), 0, this.screenWidth - infoBoxWith, infoBoxHeight / 2, 10);
		}
		// The boss panel sits at y 241 on the right and hides while a dialog is up.
		if (this.battle.boss != null && this.dialog == null) {
			Image bossBox = GameUtil.loadImage("/p_4.png");
			GameUtil.drawImage(g, bossBox, this.screenWidth, 241, 24);
			int infoBoxWith = bossBox.getWidth();
			int infoBoxHeight = bossBox.getHeight();
			Image bossFace = GameUtil.loadImage(new StringBuffer("/g/").append(this.battle.boss.index + 10).append(".png").toString());
			GameUtil.drawImage(g, bossFace, this.screenWidth - 3, 251, 24);
			GameUtil.drawImage(g, GameUtil.loadImage("/bx1.png"), this.screenWidth - infoBoxWith, 241 + (infoBoxHeight / 2), 10);
			Image bloodImg = GameUtil.loadImage("/bx2.png");
			int v = this.battle.boss.hitPoints;
			int v2 = this.battle.boss.maxHitPoints;
			// Same rule as the target bar: 30 of 120 hit points on an 80 px image gives 20 px cut
			// from x 60.
			int bloodWidth = v * bloodImg.getWidth() / v2;
			if (bloodWidth > bloodImg.getWidth()) {
				bloodWidth = bloodImg.getWidth();
			} else if (bloodWidth < 0) {
				bloodWidth = 0;
			}
			GameUtil.drawImageRegion(g, bloodImg, bloodImg.getWidth() - bloodWidth, 0, bloodWidth, bloodImg.getHeight(), 0, this.screenWidth - infoBoxWith, 241 + (infoBoxHeight / 2), 10);
		}
		drawBottomBar(g);
	}

	/**
	 * Shared by the HUD and the results screen: corner pieces, the p_5 strip, an experience track
	 * from x 56 to screenWidth - 56, potion slots and three skill icons.
	 */
	private void drawBottomBar(Graphics g) {
		GameUtil.drawImage(g, GameUtil.loadImage("/tmb.png"), 0, this.screenHeight - 1, 36);
		GameUtil.drawImage(g, GameUtil.loadImage("/tmb.png"), this.screenWidth, this.screenHeight - 1, 40);
		GameUtil.drawImage(g, GameUtil.loadImage("/p_5.png"), 0, this.screenHeight, 36);
		int expY = this.screenHeight - 6 - 1;
		int expWidth = this.screenWidth - 112;
		g.setColor(0xDCDCDC);
		g.fillRect(56, expY, expWidth, 6);
		g.setColor(0);
		g.drawRect(56, expY, expWidth - 1, 5);
		g.setColor(0xFFFFFF);
		// getNextExp must be nonzero. Fill stays inside the 2 px border; a 240 px screen gives a
		// 128 px track and at most 124 px of fill.
		int fillWidth = this.hero.getTotalExp() * (expWidth - 4) / this.hero.getNextExp();
		if (fillWidth < 0) {
			fillWidth = 0;
		} else if (fillWidth > expWidth - 4) {
			fillWidth = expWidth - 4;
		}
		g.setColor(0xFF0000);
		g.fillRect(58, expY + 2, fillWidth, 2);
		if (this.hero != null) {
			this.hero.drawPotionSlots(g, 3, 240);
		}
		Image potionImg = GameUtil.loadImage("/jb.png");
		int iconWidth = potionImg.getWidth() / 3;
		int drawY = this.screenHeight - 7;
		// An icon always shows while checkSkillCost(…, false) is nonzero or the game is paused.
		// Otherwise it is hidden whenever the clock modulo 400 ms is 100 or below, so it blinks.
		if (this.hero.checkSkillCost(12, false) != 0 || Actor.paused || System.currentTimeMillis() % 400 > 100) {
			// Icons sit at the center minus, at and plus 1.5 icon widths + 10 px, using the three
			// columns of jb.png for skill states 12, 13 and 14.
			int xPos = (this.screenWidth >> 1) - (iconWidth + (iconWidth / 2) + 10);
			GameUtil.drawImageRegion(g, potionImg, 0, 0, iconWidth, potionImg.getHeight(), 0, xPos, drawY, 33);
		}
		if (this.hero.checkSkillCost(13, false) != 0 || Actor.paused || System.currentTimeMillis() % 400 > 100) {
			int xPos2 = (this.screenWidth >> 1);
			GameUtil.drawImageRegion(g, potionImg, iconWidth, 0, iconWidth, potionImg.getHeight(), 0, xPos2, drawY, 33);
		}
		if (this.hero.checkSkillCost(14, false) != 0 || Actor.paused || System.currentTimeMillis() % 400 > 100) {
			int xPos3 = (this.screenWidth >> 1) + (iconWidth + (iconWidth / 2) + 10);
			GameUtil.drawImageRegion(g, potionImg, iconWidth << 1, 0, iconWidth, potionImg.getHeight(), 0, xPos3, drawY, 33);
		}
	}

	/**
	 * 绘制状态条
	 */
	private static void drawStatBar(Graphics g, int x, int y, int current, int max, int type) {
		Image bar = GameUtil.loadImage("/p_31.png");
		// Width is current*width/max, so max must be nonzero: a 60 px bar at 45 of 90 draws 30 px;
		// type picks one of three rows, and the p_3 frame is drawn first, under the fill.
		int barWidth = bar.getWidth() * current / max;
		if (barWidth > bar.getWidth()) {
			barWidth = bar.getWidth();
		} else if (barWidth < 0) {
			barWidth = 1;
		}
		Image overlay = GameUtil.loadImage("/p_3.png");
		GameUtil.drawImage(g, overlay, x, y, 0);
		GameUtil.drawImageRegion(g, bar, 0, type * (bar.getHeight() / 3), barWidth, bar.getHeight() / 3, 0, x, y, 0);
	}

	/**
	 * 释放资源
	 */
	public final void release() {
		// hero and battle are null afterwards, and most draw and update paths of this class
		// dereference them, so the cutscene end calls this right before switching scenes.
		this.battle = null;
		this.hero = null;
		this.backdrop = null;
		this.shopMenu = null;
		System.gc();
	}

	/**
	 * 处理关卡结束事件
	 */
	private void onStageEnd(int status) {
		// -1 posts the death caption 6, 0 only resumes the battle, and any value other than 1 is
		// ignored.
		if (status == -1) {
			showCaption("你已经死亡，是否继续游戏?", 6);
			return;
		}
		if (status == 0) {
			this.battle.setStopped(false);
			return;
		}
		if (status != 1) {
			return;
		}
		// roundsWon 3 means the boss round was cleared. For chapter 4 the rewards wait for the
		// closing dialog. Otherwise gold +2000 and talent +3 match the caption shown in state 21.
		// The high score and save use the old chapterProgress. It then moves one chapter on, or
		// back to the saved stars when an earlier chapter was replayed, so stars never drop.
		if (this.roundsWon == 3) {
			if (this.chapterProgress == 4) {
				this.dialog = new Dialog(10);
				this.dialog.advance();
				this.endingPending = true;
				return;
			}
			this.roundsWon = 0;
			this.hero.setGold(2000 + this.hero.getGold());
			this.hero.setPoints(3 + this.hero.getPoints());
			SaveManager.getInstance().saveHighScore(this.chapterProgress, this.battle.getScore() + (this.hero.comboCount * 5), this.hero.getName());
			SaveManager.getInstance().saveGame(this.hero, this.slot);
			this.chapterProgress = Math.max(this.chapterProgress + 1, SaveManager.getInstance().getStars()[this.slot]);
			SaveManager.getInstance().setStars(this.chapterProgress, this.slot);
			this.setState((byte) 21);
			return;
		}
		// A normal round is counted and flagged as won; checkStageEvents then waits for the hero
		// to walk on before drawStage runs the transition.
		Log.info("通过一小关");
		this.roundsWon++;
		this.victoryPending = true;
	}

	/**
	 * 释放商店界面并恢复敌人与主角状态
	 */
	public final void resetGame() {
		this.shopMenu = null;
		// Restarts the battle stopped when the shop opened and has the hero refresh its potion
		// indices.
		this.battle.setStopped(false);
		this.hero.refreshPotionIndices();
	}

	// 显示顶部提示文本
	public static void showToast(String msg) {
		// Ten frames of display, counted down by drawStage.
		toastText = msg;
		toastTimer = 10;
	}

	// 以下为加载线程使用的访问方法
	static void setLoadProgress(GameScreen screen, int progress) {
		// These static accessors give the loader access to private fields, each reading or writing
		// one field of the given screen.
		screen.loadProgress = progress;
	}

	static void resume(GameScreen screen, boolean paused) {
		// Closes the pause menu and restarts the battle when one exists.
		screen.setMenuOpen(false);
	}

	static Player2 getHero(GameScreen screen) {
		return screen.hero;
	}

	static int getSlot(GameScreen screen) {
		return screen.slot;
	}

	static void setHero(GameScreen screen, Player2 hero) {
		screen.hero = hero;
	}

	static int getGateChapter(GameScreen screen) {
		return screen.gateChapter;
	}

	static int getGateLevel(GameScreen screen) {
		return screen.gateLevel;
	}

	static void setBackdrop(GameScreen screen, ParallaxBackground backdrop) {
		screen.backdrop = backdrop;
	}

	static void finishLoading(GameScreen screen, int state) {
		// Setting 2 is what update waits for in state 13 and in the cutscene's loading steps.
		screen.stageState = 2;
	}
}
