package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.client.mssl.Dialog;

/**
 * Jobs 7 to 13, played in order on one MIDlet: each test starts where the one before it ended.
 * Where a job needs a long play (a full round, a boss at its last hit), the test sets the
 * spawner's or the hero's state and the game's own code runs from there.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {
	static GameScreen game;

	@BeforeClass
	public static void toStageSelect() {
		Host.start();
		Host.press(Host.FIRE);
		Host.waitScene(MenuScreen.class, 0);
		Host.press(Host.RIGHT_SOFT);
		Host.mainMenu();
		Host.press(Host.FIRE);
		Host.waitScene(MenuScreen.class, 17);
		Host.press(Host.FIRE);
		Host.press(Host.FIRE);
		Host.press(Host.RIGHT_SOFT);
		Host.press(Host.FIRE);
		game = Host.waitScene(GameScreen.class, 36);
		Host.press('5');
		Host.press('5');
		Host.press('5');
		Host.waitScene(GameScreen.class, 16);
	}

	static Player2 hero() {
		return (Player2) Host.field(GameScreen.class, game, "hero");
	}

	static Dialog dialog() {
		return (Dialog) Host.field(GameScreen.class, game, "dialog");
	}

	@Test
	public void a07_loadingThenTheTutorialThenPlay() {
		Host.press(Host.FIRE);
		tutorial();
	}

	/** Walks through the tutorial of the chapter being loaded, into play. */
	static void tutorial() {
		Host.waitScene(GameScreen.class, 9);
		assertEquals(0, game.battle.getActiveEnemies().size());
		Host.waitFor(() -> dialog().getTick() == 1, 10000);
		assertTrue(hero().getScreenX() >= 100);
		Host.press(Host.FIRE);
		assertEquals(1, game.battle.getActiveEnemies().size());
		Host.waitFor(() -> dialog().getTick() == 3, 10000);
		Host.press(Host.FIRE);
		Host.waitFor(() -> dialog().getTick() == 5, 10000);
		Host.press(Host.FIRE);
		Host.waitScene(GameScreen.class, 14);
		assertFalse(Actor.paused);
	}

	/** An enemy of this round, alone on the field. */
	static Monster2 enemy() {
		game.battle.getActiveEnemies().removeAllElements();
		Monster2 enemy = game.battle.createEnemy(0);
		game.battle.getActiveEnemies().addElement(enemy);
		return enemy;
	}

	/** Strikes until done, stepping up to the enemy before each strike as a player would. */
	static void strike(Monster2 enemy, java.util.function.BooleanSupplier done) {
		Player2 hero = hero();
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
			hero.setDirection((byte) 0);
			enemy.x = hero.posX + 30;
			enemy.y = hero.posY;
			Host.press(Host.FIRE);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void b08a_strikesBuildRageAndCombosKillsLevelUpAndDropsArePickedUp() {
		Player2 hero = hero();
		hero.setRage(0);
		Monster2 enemy = enemy();
		int life = enemy.hitPoints;
		strike(enemy, () -> enemy.hitPoints < life);
		// the game thread counts the combo and the rage just after the hit
		Host.waitFor(() -> hero.comboCount >= 1 && hero.getRage() > 0, 2000);

		hero.setExp(35);
		Monster2 victim = enemy();
		victim.hitPoints = 1;
		strike(victim, () -> victim.hitPoints == 0);
		// the game thread grants the points just after the kill, and sorting the field by swaps
		// hides an enemy for a moment: wait for the points, then for the body to go
		Host.waitFor(() -> hero.getPoints() == 2, 10000);
		assertEquals(1, hero.getLevel());
		Host.waitFor(() -> victim.getAction() == 11 && !game.battle.getActiveEnemies().contains(victim), 10000);

		// at full life, so that no potion is drunk, the hero walks over the drop
		hero.revive();
		int gold = hero.getGold();
		int[] drop = (int[]) game.battle.getRewards().lastElement();
		int held = count(hero, drop[0]);
		hero.posX = drop[2];
		hero.posY = drop[3];
		Host.waitFor(() -> !game.battle.getRewards().contains(drop), 5000);
		if (drop[0] == 101) {
			assertEquals(gold + victim.dropCoins, hero.getGold());
		} else {
			assertEquals(held + 1, count(hero, drop[0]));
		}
	}

	static int count(Player2 hero, int id) {
		for (int[] pair : hero.getInventory()) {
			if (pair[0] == id) {
				return pair[1];
			}
		}
		return 0;
	}

	@Test
	public void b08b_skillsSpendManaAndRageAndPotionsAreDrunkWhenLow() {
		Player2 hero = hero();
		game.battle.getActiveEnemies().removeAllElements();
		Host.waitFor(() -> hero.getState() == 6, 5000);
		hero.setRage(hero.getMaxRage());
		int mana = hero.getMana();
		int rage = hero.getRage();
		Host.press('*');
		Host.waitFor(() -> hero.getState() == 12 && hero.getMana() == mana - 40, 5000);
		assertTrue(hero.getRage() <= rage - 20);
		Host.waitFor(() -> hero.getState() == 6, 5000);
		hero.setRage(0);
		Host.press('0');
		assertNotEquals(13, hero.getState());

		hero.addItem(10);
		int red = count(hero, 10);
		hero.takeDamage(hero.getLife() - 10 + hero.getDefense());
		Host.waitFor(() -> count(hero, 10) < red, 10000);
	}

	/** Ends the round as a long fight would: enough kills, the time run out, the field empty. */
	static void clearRound(int kills) {
		Host.set(EnemySpawner.class, null, "killCount", kills);
		Host.set(EnemySpawner.class, game.battle, "timer", 180);
		game.battle.getActiveEnemies().removeAllElements();
	}

	/** Clears the three rounds before the boss, walking to the right edge after each. */
	static void clearRoundsToTheBoss() {
		for (int round = 1; round <= 3; round++) {
			int cleared = round;
			clearRound(30);
			Host.waitFor(() -> (Integer) Host.field(GameScreen.class, game, "roundsWon") == cleared, 5000);
			hero().posX = 300;
			Host.waitFor(() -> (Integer) Host.field(GameScreen.class, game, "fadeTimer") == -1
					&& (Integer) Host.field(EnemySpawner.class, game.battle, "level") % 4 == cleared, 10000);
		}
		assertNotNull(game.battle.boss);
		// the boss's dialog opens just after the last transition
		Host.waitFor(() -> (Boolean) Host.field(GameScreen.class, game, "bossActive") && dialog() != null, 5000);
	}

	/** Pages through the dialog on screen until play goes on or the scene moves past it. */
	static void readDialog() {
		Dialog dialog = dialog();
		java.util.function.BooleanSupplier closed = () -> dialog() != dialog || game.phase != 14;
		for (int i = 0; i < 10 && !closed.getAsBoolean(); i++) {
			Host.press(Host.FIRE);
		}
		assertTrue(closed.getAsBoolean());
	}

	/** Brings the boss down from its last hit point, as the fight's last strike would. */
	static void felledBoss() {
		Monster boss = game.battle.boss;
		boss.hitPoints = 1;
		Player2 hero = hero();
		for (int i = 0; i < 30 && boss.hitPoints > 0; i++) {
			boss.x = hero.posX + 20;
			boss.y = hero.posY;
			Host.press(Host.FIRE);
		}
		assertEquals(0, boss.hitPoints);
	}

	@Test
	public void c09_roundsLeadToTheBossWhoseFallEndsTheChapter() {
		Player2 hero = hero();
		clearRoundsToTheBoss();
		readDialog();
		int gold = hero.getGold();
		int points = hero.getPoints() - 2 * hero.getLevel();
		// thirty kills in the boss round make the score positive
		Host.set(EnemySpawner.class, null, "killCount", 30);
		Host.set(EnemySpawner.class, game.battle, "timer", 180);
		felledBoss();
		Host.waitScene(GameScreen.class, 21);
		assertTrue(hero.getGold() >= gold + 2000);
		// three points for the chapter, two for each level the boss's experience gave
		assertEquals(points + 3 + 2 * hero.getLevel(), hero.getPoints());
		assertEquals(1, SaveManager.getInstance().getStars()[0]);
		assertTrue(SaveManager.getInstance().scores[0] > 0);
		assertEquals(hero.getName(), SaveManager.getInstance().playerNames[0]);
		Host.press(Host.FIRE);
		Host.waitScene(GameScreen.class, 16);
		assertEquals(1, Host.field(GameScreen.class, game, "selectedStage"));
	}

	@Test
	public void c09b_aReplayedChapterKeepsTheProgressSavedBeyondIt() {
		SaveManager.getInstance().setStars(2, 0);
		Host.press(Host.LEFT);
		Host.press(Host.FIRE);
		tutorial();
		clearRoundsToTheBoss();
		readDialog();
		felledBoss();
		Host.waitScene(GameScreen.class, 21);
		assertEquals(2, SaveManager.getInstance().getStars()[0]);
		// the tests below go on from the first chapter's progress
		SaveManager.getInstance().setStars(1, 0);
		Host.press(Host.FIRE);
		Host.waitScene(GameScreen.class, 16);
	}

	@Test
	public void d10_deathAsksToGoOnAndAConfirmRevivesToStageSelect() {
		Host.press(Host.LEFT);
		Host.press(Host.FIRE);
		tutorial();
		Player2 hero = hero();
		hero.takeDamage(10000);
		Host.waitFor(() -> game.getCaption() == 6, 10000);
		Host.press(Host.FIRE);
		Host.waitScene(GameScreen.class, 16);
		assertEquals(hero.getMaxLife(), hero.getLife());
	}

	static MenuScreen2 menu(int phase) {
		return Host.waitScene(MenuScreen2.class, phase);
	}

	static void press(int... keys) {
		for (int key : keys) {
			Host.press(key);
		}
	}

	@Test
	public void e12_characterMenuShowsStatusUsesAndSellsAllocatesAndUpgrades() {
		Host.press(Host.FIRE);
		tutorial();
		Player2 hero = hero();
		hero.setInventory(new int[][] { { 6, 1 }, { 11, 2 } });
		Host.press(Host.LEFT_SOFT);
		menu(30);
		Host.press(Host.FIRE);
		menu(32);
		Host.press(Host.RIGHT_SOFT);
		menu(30);
		Host.press(Host.RIGHT);
		Host.press(Host.FIRE);
		menu(31);
		// the armour on row 2: open its actions, use, confirm, close the message
		press(Host.DOWN, Host.DOWN, Host.FIRE, Host.FIRE, Host.FIRE, Host.FIRE);
		assertEquals(6, hero.getArmorId());
		assertArrayEquals(new int[][] { { 11, 2 }, { 5, 1 } }, hero.getInventory());
		// the potion now on row 2, its actions still open
		hero.takeDamage(150 + hero.getDefense());
		int life = hero.getLife();
		press(Host.FIRE, Host.FIRE, Host.FIRE);
		assertEquals(life + 120, hero.getLife());
		assertEquals(1, count(hero, 11));
		// the old armour on row 3: sell it at half its price
		int gold = hero.getGold();
		press(Host.RIGHT_SOFT, Host.DOWN, Host.FIRE, Host.DOWN, Host.FIRE, Host.FIRE, Host.FIRE);
		assertEquals(gold + 50, hero.getGold());
		assertEquals(0, count(hero, 5));
		// the last potion, now on the last row: drink it and close the message; the bag goes on
		press(Host.DOWN, Host.DOWN, Host.FIRE, Host.FIRE, Host.FIRE, Host.FIRE);
		assertEquals(0, hero.getInventory().length);
		Host.press(Host.RIGHT_SOFT);
		Host.press(Host.RIGHT_SOFT);
		menu(30);

		int points = hero.getPoints();
		Host.press(Host.RIGHT);
		Host.press(Host.FIRE);
		menu(34);
		Host.press(Host.LEFT);
		Host.press(Host.LEFT);
		Host.press(Host.RIGHT);
		Host.press(Host.FIRE);
		Host.press(Host.FIRE);
		assertEquals(1, hero.getStats()[0]);
		assertEquals(points - 1, hero.getPoints());
		Host.press(Host.RIGHT_SOFT);
		menu(30);

		Host.press(Host.RIGHT);
		Host.press(Host.FIRE);
		menu(35);
		Host.press(Host.LEFT_SOFT);
		Host.press(Host.FIRE);
		assertEquals(0, hero.getSkillLevels()[0]);
		hero.setInventory(new int[][] { { 20, 3 }, { 23, 1 }, { 24, 2 } });
		Host.press(Host.LEFT_SOFT);
		Host.press(Host.FIRE);
		assertEquals(1, hero.getSkillLevels()[0]);
		assertArrayEquals(new int[][] { { 24, 1 } }, hero.getInventory());
		Host.press(Host.FIRE);
		Host.press(Host.RIGHT_SOFT);
		menu(30);
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene(GameScreen.class, 14);
	}

	@Test
	public void f13_theShopSellsWithEnoughGoldAndRefusesWithout() {
		Player2 hero = hero();
		game.battle.getActiveEnemies().removeAllElements();
		hero.posX = 100 + ParallaxBackground.scrollX;
		hero.posY = 130;
		Host.waitFor(() -> game.getCaption() == 8, 5000);
		Host.press(Host.FIRE);
		menu(33);
		for (int i = 0; i < 10; i++) {
			Host.press(Host.DOWN);
		}
		hero.setGold(60);
		int red = count(hero, 10);
		Host.press(Host.LEFT_SOFT);
		Host.press(Host.LEFT_SOFT);
		assertEquals(10, hero.getGold());
		assertEquals(red + 1, count(hero, 10));
		Host.press(Host.LEFT_SOFT);
		Host.press(Host.LEFT_SOFT);
		Host.press(Host.LEFT_SOFT);
		assertEquals(10, hero.getGold());
		assertEquals(red + 1, count(hero, 10));
		Host.press(Host.LEFT_SOFT);
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene(GameScreen.class, 14);
	}

	@Test
	public void g11_pauseMenuContinuesOpensSoundAndReturnsToTheMainMenu() {
		Host.press(Host.RIGHT_SOFT);
		Host.waitFor(() -> (Boolean) Host.field(GameScreen.class, game, "menuOpen"), 5000);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitScene(MenuScreen.class, 7);
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene(GameScreen.class, 14);
		Host.press(Host.UP);
		Host.press(Host.FIRE);
		Host.waitFor(() -> !(Boolean) Host.field(GameScreen.class, game, "menuOpen"), 5000);
		Host.press(Host.RIGHT_SOFT);
		Host.press(Host.UP);
		Host.press(Host.FIRE);
		assertEquals(1, game.getCaption());
		Host.press(Host.FIRE);
		Host.waitScene(MenuScreen.class, 3);
	}

	@Test
	public void h18_theLastBossLeadsToTheEnding() {
		SaveManager.getInstance().setStars(4, 0);
		Host.mainMenu();
		Host.press(Host.FIRE);
		Host.waitScene(MenuScreen.class, 17);
		Host.press(Host.FIRE);
		game = Host.waitScene(GameScreen.class, 16);
		Host.press(Host.FIRE);
		tutorial();
		clearRoundsToTheBoss();
		readDialog();
		felledBoss();
		Host.waitFor(() -> (Boolean) Host.field(GameScreen.class, game, "endingPending") && dialog() != null, 10000);
		readDialog();
		Host.waitScene(GameScreen.class, 21);
		assertEquals(4, SaveManager.getInstance().getStars()[0]);
		Host.press(Host.FIRE);
		Host.waitScene(GameScreen.class, 19);
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene(MenuScreen.class, 3);
	}
}
