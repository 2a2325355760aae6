/*
 * Checks the game rules on objects built directly: a Player2, enemies and bosses loaded from .anu
 * files, EnemySpawner rounds and a Balloon. The emulated host starts once, only so that the screen
 * size and resources are there. Before each test the slot's save is cleared, Actor.paused is reset
 * and a new hero is built. Results are read through getters, and the spawner's static kill count
 * and per-round timer are written through Host.set.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the fights, the bag, the menus and the rounds rest on. */
public class PlayRulesTest {
	Player2 hero;

	@BeforeClass
	public static void host() {
		Host.startWithScreen();
	}

	@Before
	public void freshHero() {
		// Actor.paused is static, so a test that sets it and fails would otherwise leave later
		// tests unable to take damage.
		Actor.paused = false;
		// the rules below save as they go; each test starts from an empty slot
		SaveManager.getInstance().saveGame(null, 0);
		// After resetState the new hero holds 100 life, 100 mana, 500 gold, and three each of
		// items 10 and 15. The tests below count from these values.
		hero = new Player2(0);
		hero.resetState();
	}

	static Coin goods(int id) {
		// The goods table is keyed by the id as a string, and its entries are Coin objects.
		return (Coin) MenuScreen2.getGoodsTable().get(String.valueOf(id));
	}

	@Test
	public void defenceTakesFromEachHitAndLifeAtZeroIsDeath() {
		// Each hit loses its damage minus defense. With a defense of 5, for example, 30 damage
		// leaves 100 - 25 = 75 life. A hit equal to defense takes nothing, and no hit lands while
		// Actor.paused is set.
		hero.takeDamage(30);
		assertEquals(100 - (30 - hero.getDefense()), hero.getLife());
		hero.takeDamage(hero.getDefense());
		assertEquals(100 - (30 - hero.getDefense()), hero.getLife());
		Actor.paused = true;
		hero.takeDamage(500);
		assertEquals(100 - (30 - hero.getDefense()), hero.getLife());
		Actor.paused = false;
		// 500 damage stops life at 0, not below it, and puts the hero into state 10. Updating then
		// carries it into state 11.
		hero.takeDamage(500);
		assertEquals(0, hero.getLife());
		assertEquals(10, hero.getState());
		// the death pose holds to its end and after it
		for (int i = 0; i < 100; i++) {
			hero.update();
		}
		assertEquals(11, hero.getState());
	}

	@Test
	public void skillsCostManaAndRageByLevelAndTakeNothingWhenShort() {
		// no potion to drink before the check
		hero.setInventory(new int[0][]);
		// At skill level 0, checkSkillCost returns 0 and takes 60 mana and 40 rage.
		hero.setRage(100);
		assertEquals(0, hero.checkSkillCost(13, true));
		assertEquals(100 - 60, hero.getMana());
		assertEquals(100 - 40, hero.getRage());
		// At level 1, the 40 mana left gives code 1, and nothing more is taken.
		hero.getSkillLevels()[1] = 1;
		assertEquals(1, hero.checkSkillCost(13, true));
		assertEquals(40, hero.getMana());
		hero.setMana(100);
		hero.setRage(59);
		// With full mana but only 59 rage, the code is 2, and both values stay as they were.
		assertEquals(2, hero.checkSkillCost(13, true));
		assertEquals(100, hero.getMana());
		assertEquals(59, hero.getRage());
	}

	@Test
	public void aNormalHitRaisesRageAndASkillHitDoesNot() {
		LevelData data = SceneLoader.load("/enemy/e0.anu", false, com.client.mssl.ImageLoader.getInstance());
		Monster2 enemy = new Monster2(data, new int[] { 0, 100, 8, 50, 0, 10 }, hero);
		// Facing 0, in state 1 and on frame 1, the hero strikes the enemy 30 px ahead when the
		// enemy updates. With an attack of 20, for example, the enemy drops from 100 to 90 life
		// and the hero gains 10 rage.
		enemy.setAction((byte) 9);
		enemy.x = hero.posX + 30;
		enemy.y = hero.posY;
		hero.setDirection((byte) 0);
		hero.setState(1);
		hero.sprite.setFrame(1);
		enemy.update();
		assertEquals(100 - (hero.getAttack() >> 1), enemy.hitPoints);
		assertEquals(hero.getAttack() / 2, hero.getRage());

		Monster boss = new Monster(SceneLoader.load("/boss/boss0.anu", false, com.client.mssl.ImageLoader.getInstance()),
				new int[] { 10, 300, 15, 0, 0, 200 }, hero, 0);
		boss.x = hero.posX;
		boss.y = hero.posY;
		hero.setRage(0);
		boss.update();
		// The boss loses the hero's full attack but still gives only half of it as rage.
		assertEquals(300 - hero.getAttack(), boss.hitPoints);
		assertEquals(hero.getAttack() / 2, hero.getRage());

		hero.setRage(100);
		// State 12 hits for the full attack and leaves the rage at 100, unchanged.
		hero.setState(12);
		int rage = hero.getRage();
		enemy.x = hero.posX;
		int life = enemy.hitPoints;
		enemy.update();
		assertEquals(life - hero.getAttack(), enemy.hitPoints);
		assertEquals(rage, hero.getRage());
	}

	@Test
	public void anAttackRunToItsEndStrikesAHeroInItsReachOnce() {
		hero.setState(6);
		Monster2 enemy = new Monster2(SceneLoader.load("/enemy/e0.anu", false, com.client.mssl.ImageLoader.getInstance()),
				new int[] { 0, 100, 8, 50, 0, 10 }, hero);
		// The enemy's attack, action 1, is started 40 px from an idle hero, state 6. The whole
		// attack must lower the hero's life exactly once, and the same holds for the boss below.
		enemy.setState((byte) 3);
		enemy.x = hero.posX + 40;
		enemy.y = hero.posY;
		enemy.setAction((byte) 1);
		assertEquals(1, strikes(enemy, enemy::update));

		Monster boss = new Monster(SceneLoader.load("/boss/boss0.anu", false, com.client.mssl.ImageLoader.getInstance()),
				new int[] { 10, 300, 15, 0, 0, 200 }, hero, 0);
		boss.x = hero.posX;
		boss.y = hero.posY;
		boss.setAction((byte) 1);
		assertEquals(1, strikes(boss, boss::update));
	}

	/** Runs the attacker, then the hero, as play does, until the attack's last frame has ended; counts the strikes. */
	int strikes(Actor attacker, Runnable update) {
		int strikes = 0;
		int frame = 0;
		// The loop stops when the action changes or the frame index falls back, which marks the
		// end of the attack. A life drop in any step counts as one strike.
		while (attacker.action == 1 && attacker.sprite.getFrameIndex() >= frame) {
			frame = attacker.sprite.getFrameIndex();
			int life = hero.getLife();
			update.run();
			hero.update();
			if (hero.getLife() < life) {
				strikes++;
			}
		}
		return strikes;
	}

	@Test(timeout = 10000)
	public void experienceCarriesOverIntoTheNextLevelWithTwoPointsAndStopsAtTheCap() {
		// 45 experience lifts the hero to level 1 and grants 2 points, and the total keeps all 45.
		hero.gainExperience(45);
		assertEquals(1, hero.getLevel());
		assertEquals(45, hero.getTotalExp());
		assertEquals(2, hero.getPoints());
		// Negative experience floors the current experience at 0.
		hero.gainExperience(-100);
		assertEquals(0, hero.getExp());
		// 60000 experience stops at level 10. The timeout fails the test if the level-up loop does
		// not end.
		hero.gainExperience(60000);
		assertEquals(10, hero.getLevel());
	}

	@Test
	public void theBagStacksSwapsEquipmentKeepsPotionsAtFullLifeAndSellsAtHalfPrice() {
		// Adding item 10 stacks onto its row, making 3 into 4, while the new item 2 takes a new
		// row.
		hero.addItem(10);
		hero.addItem(2);
		assertArrayEquals(new int[][] { { 10, 4 }, { 15, 3 }, { 2, 1 } }, hero.getInventory());
		// Equipping weapon 2 puts the old weapon, 0, into its row in the bag.
		hero.useItem(goods(2));
		assertEquals(2, hero.getWeaponId());
		assertArrayEquals(new int[][] { { 10, 4 }, { 15, 3 }, { 0, 1 } }, hero.getInventory());
		// At full life potion 10 is not drunk, and its count stays 4.
		hero.useItem(goods(10));
		assertEquals(4, hero.getInventory()[0][1]);
		// Selling item 15 pays 75 gold, making 500 into 575, and its row leaves the bag.
		assertEquals(75, hero.sellItem(goods(15)));
		assertEquals(500 + 75, hero.getGold());
		assertArrayEquals(new int[][] { { 10, 4 }, { 0, 1 } }, hero.getInventory());
	}

	@Test
	public void pointsAreSpentOnlyWhileLeftAndRefundedOnlyWhilePending() {
		// With no points left the gain is ignored. With 2 points, +1 spends one, and -2, more than
		// is pending, is refused, so 1 stays pending and 1 point remains.
		hero.addPendingGain(1, 1);
		assertEquals(0, hero.getPendingStats()[1]);
		hero.setPoints(2);
		hero.addPendingGain(1, 1);
		hero.addPendingGain(1, -2);
		assertEquals(1, hero.getPendingStats()[1]);
		assertEquals(1, hero.getPoints());
		// Flushing moves the pending gain into the stats, and after that -1 can no longer take it
		// back.
		hero.flushPendingGains();
		assertEquals(1, hero.getStats()[1]);
		hero.addPendingGain(1, -1);
		assertEquals(1, hero.getStats()[1]);
		assertEquals(1, hero.getPoints());
	}

	@Test
	public void aSkillUpgradeTakesItsBooksAndMaterialsUpToTheTopLevel() {
		// Upgrading skill 1 uses up these three rows and raises it to level 1.
		hero.setInventory(new int[][] { { 21, 2 }, { 23, 1 }, { 24, 1 } });
		hero.upgradeSkill(1);
		assertEquals(1, hero.getSkillLevels()[1]);
		assertArrayEquals(new int[0][], hero.getInventory());
		// At level 3, nine books change neither the level nor the bag.
		hero.getSkillLevels()[1] = 3;
		hero.setInventory(new int[][] { { 21, 9 } });
		hero.upgradeSkill(1);
		assertEquals(3, hero.getSkillLevels()[1]);
		assertEquals(9, hero.getInventory()[0][1]);
	}

	@Test
	public void theShopSellsOnlyWhatTheGoldCovers() {
		// With 50 gold, buying item 15 returns 0, spends all 50 gold and stacks row 1 from 3 to 4.
		// The next buy returns -1 and changes nothing.
		hero.setGold(50);
		assertEquals(0, hero.buyItem(goods(15)));
		assertEquals(0, hero.getGold());
		assertEquals(4, hero.getInventory()[1][1]);
		assertEquals(-1, hero.buyItem(goods(15)));
		assertEquals(4, hero.getInventory()[1][1]);
	}

	@Test
	public void aRoundClearsOnKillsAndItsOwnTimeAndABossRoundOnlyWithoutItsBoss() {
		// Level 4 is the first round of chapter 1, since the level is chapter * 4 plus the round.
		// The kill count is static and the timer belongs to each round.
		EnemySpawner round = new EnemySpawner(hero, 4);
		// the second chapter's rounds need more than 16 kills
		Host.set(EnemySpawner.class, null, "killCount", 17);
		Host.set(EnemySpawner.class, round, "timer", 179);
		assertFalse(round.isLevelCleared());
		Host.set(EnemySpawner.class, round, "timer", 180);
		assertTrue(round.isLevelCleared());
		Host.set(EnemySpawner.class, null, "killCount", 16);
		assertFalse(round.isLevelCleared());
		// This gives 16 * 20 - 4 * 25 = 220.
		assertEquals(16 * 20 - 4 * 25, round.getScore());
		// the next round runs its own clock
		round.nextLevel();
		Host.set(EnemySpawner.class, null, "killCount", 17);
		assertFalse(round.isLevelCleared());

		// Level 7 is that chapter's fourth round. It holds boss index 1 and clears only once the
		// boss is gone, whatever the kills or time.
		EnemySpawner bossRound = new EnemySpawner(hero, 7);
		Host.set(EnemySpawner.class, null, "killCount", 100);
		Host.set(EnemySpawner.class, bossRound, "timer", 500);
		assertFalse(bossRound.isLevelCleared());
		assertEquals(1, bossRound.boss.index);
		bossRound.boss = null;
		assertTrue(bossRound.isLevelCleared());
	}

	@Test
	public void aBalloonBreaksUnderTwoStrikesIntoADrop() {
		// The balloon hangs 30 px ahead of the hero and 110 px above its feet, while the hero is
		// held in a striking frame.
		Balloon balloon = new Balloon(0, hero.posX + 30, hero.posY - 120 + 10, hero);
		javax.microedition.lcdui.Graphics g = Image.createImage(240, 320).getGraphics();
		hero.setDirection((byte) 0);
		hero.setState(1);
		hero.sprite.setFrame(1);
		balloon.paint(g);
		// One paint leaves the balloon in phase 0. Five more paints bring it to phase 2.
		assertEquals(0, balloon.getPhase());
		balloon.paint(g);
		for (int i = 0; i < 4; i++) {
			balloon.paint(g);
		}
		assertEquals(2, balloon.getPhase());
	}
}
