/*
 * Checks the shipped resources through the game's own loaders. It covers the GameData tables after
 * loadData, the goods table, every resource path built the way the code builds it, and the dialog
 * scripts. Each .anu file is loaded with SceneLoader and played through a PlayerSprite on a small
 * Controllable2 owner, so that movement and boxes can be measured.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.client.mssl.Dialog;
import com.client.mssl.GameData;
import com.client.mssl.ImageLoader;

/** The shipped data, animations and art, read the way the game reads them. */
public class ResourcesTest {
	@BeforeClass
	public static void host() {
		// The host supplies the screen and the resources, and loadData fills the static GameData
		// tables the asserts read.
		Host.startWithScreen();
		GameData.loadData();
	}

	@Test
	public void baseDataFillsEveryArrayTheGameReads() {
		assertEquals(5, GameData.maps.length);
		assertArrayEquals(new int[] { 0, 1, 3, 4, 5, 6 }, GameData.mainMenuIcons);
		assertEquals(4, GameData.pauseMenuNames.length);
		assertArrayEquals(new int[] { 0, 1, 2, 3 }, GameData.pauseMenuIds);
		assertEquals(4, GameData.characterMenuNames.length);
		assertEquals(GameData.characterMenuNames.length, GameData.menuHints.length);
		assertEquals(4, GameData.statNames.length);
		assertEquals(3, GameData.storyPages.length);
		assertEquals(4, GameData.statHints.length);
		assertTrue(GameData.shopkeeperLines.length >= 2);
		assertEquals(1, GameData.logoImages.length);
		assertNotNull(GameData.tempbot);
	}

	@Test
	public void goodsHaveRowNumbersAsIdsAndTheKindsTheBagUses() {
		for (int id = 0; id < 25; id++) {
			Coin c = (Coin) MenuScreen2.getGoodsTable().get(String.valueOf(id));
			assertEquals(id, c.spriteId);
			// Kinds run in blocks of five ids, so id 12 must be kind 2. Ids 20 to 24 may be kind 4
			// or higher.
			int kind = id < 5 ? 0 : id < 10 ? 1 : id < 15 ? 2 : id < 20 ? 3 : 4;
			assertTrue(kind == 4 ? c.kind >= 4 : c.kind == kind);
		}
	}

	@Test
	public void everyPathTheCodeBuildsExists() {
		for (int m = 0; m < 5; m++) {
			for (String n : new String[] { "1", "2", "3", "4", "5", "b" }) {
				exists("/map" + m + "/" + n + ".png");
			}
			exists("/xz/g" + m + "0.png");
			exists("/boss/boss" + m + ".png");
			exists("/boss/boss" + m + "1.png");
		}
		for (int i = 0; i < 25; i++) {
			exists("/d/" + i + ".png");
		}
		exists("/d/100.png");
		exists("/d/101.png");
		for (int i = 0; i < 15; i++) {
			exists("/g/" + i + ".png");
		}
		for (int i = 0; i < GameData.characterMenuNames.length; i++) {
			exists("/s" + i + ".png");
		}
		for (int i = 0; i < 10; i++) {
			exists("/enemy/e" + i + ".png");
		}
		String[] blocks = GameUtil.split(new String(GameUtil.readResource("/dialog.bin"), java.nio.charset.StandardCharsets.UTF_8), "#");
		for (String block : blocks) {
			String[] lines = GameUtil.split(block, "\r\n");
			for (int i = 0; i < lines.length; i += 2) {
				exists("/tx" + lines[i].trim());
			}
		}
		for (String p : new String[] { "/enemy/guang.png", "/xz/g01.png", "/xz/g20.png", "/mid/fm.mid", "/mid/bg.mid",
				"/mid/story.mid", "/" + GameData.logoImages[0] }) {
			exists(p);
		}
	}

	private static void exists(String path) {
		// The path is absolute, so the lookup starts at the classpath root, and a missing file
		// fails with its path as the message.
		assertNotNull(path, "".getClass().getResourceAsStream(path));
	}

	@Test
	public void tutorialAndBossDialogsAdvanceAsTheirScenesExpect() {
		for (int chapter = 0; chapter < 5; chapter++) {
			// Dialog chapter << 1 is the tutorial and the next one is the boss, so chapter 2 uses
			// dialogs 4 and 5. advance gives 0, then 1, in turns, and -1 at the end.
			Dialog tutorial = new Dialog(chapter << 1);
			// walk in, an enemy comes, strike it: each pair is laid out, then a key moves on
			assertEquals(0, tutorial.advance());
			assertEquals(1, tutorial.advance());
			assertEquals(0, tutorial.advance());
			assertEquals(1, tutorial.advance());
			assertEquals(0, tutorial.advance());
			assertEquals(-1, tutorial.advance());
			Dialog boss = new Dialog((chapter << 1) + 1);
			assertEquals(0, boss.advance());
			assertEquals(1, boss.advance());
			assertEquals(0, boss.advance());
			assertEquals(-1, boss.advance());
		}
		// Dialog 10 comes after the five chapters' pairs and only needs to start.
		Dialog ending = new Dialog(10);
		assertEquals(0, ending.advance());
	}

	/** Stands where an actor would, facing the way it is told. */
	static final class Owner implements Controllable2 {
		/**
		 * The owner starts at 100, 200, so any move the sprite makes shows against these values.
		 */
		int x = 100, y = 200;
		byte facing = 0;

		public int getScreenX() {
			return x;
		}

		public int getScreenY() {
			return y;
		}

		public byte getDirection() {
			return facing;
		}

		public void move(int dx, int dy) {
			x += dx;
			y += dy;
		}

		public void onAnimationEnd() {
		}
	}

	@Test
	public void heroAnimationsWalkStrikeAndCarryBodies() {
		Owner o = new Owner();
		AnimatedSprite s = sprite("/role/role.anu", 17, o);
		// Animation 1 is asked to walk from frame 2 for ten steps, which must push the owner right
		// of x 100. Animations 2 to 4 must each hold box 1 in some frame.
		s.setAnimation(1);
		assertTrue(s.getFrameCount() >= 3);
		s.setNextFrame(2);
		for (int i = 0; i < 10; i++) {
			s.advance();
		}
		assertTrue("walking moves the hero forward", o.x > 100);
		for (int a = 2; a <= 4; a++) {
			assertTrue(hasBox(s, a, 1));
		}
	}

	@Test
	public void enemyAndBossAnimationsReachAndStrike() {
		for (int n = 0; n < 10; n++) {
			Owner o = new Owner();
			AnimatedSprite s = sprite("/enemy/e" + n + ".anu", 7, o);
			s.setAnimation(0);
			assertTrue(s.getFrameCount() >= 2);
			assertTrue(hasBox(s, 1, 1));
			assertTrue(hasBox(s, 2, 1));
			s.setAnimation(1);
			s.setNextFrame(0);
			for (int i = 0; i < 5; i++) {
				s.advance();
			}
			// With facing 0 the enemy's walk moves its owner left, while the hero's walk above
			// moved it right.
			assertTrue("an enemy facing left walks left", o.x < 100);
		}
		for (int n = 0; n < 5; n++) {
			// Boss files only have to load with six animations, each frame holding a body box.
			sprite("/boss/boss" + n + ".anu", 6, new Owner());
		}
	}

	/** Loads the file and checks that every animation has frames with a body box. */
	private static AnimatedSprite sprite(String path, int animations, Owner o) {
		LevelData data = SceneLoader.load(path, false, ImageLoader.getInstance());
		// Each animation takes two header shorts, so 17 animations mean 34.
		assertEquals(path, animations * 2, data.headerShorts.length);
		AnimatedSprite s = new PlayerSprite(data, o);
		for (int a = 0; a < animations; a++) {
			s.setAnimation(a);
			for (int f = 0; f < s.getFrameCount(); f++) {
				s.setFrame(f);
				// Box 0 must exist in every frame of every animation.
				assertNotNull(path + " animation " + a, s.getHitPoint(0));
			}
		}
		return s;
	}

	/**
	 * This returns true as soon as any frame of the animation has the box, and it leaves the
	 * sprite on that frame.
	 */
	private static boolean hasBox(AnimatedSprite s, int animation, int box) {
		s.setAnimation(animation);
		for (int f = 0; f < s.getFrameCount(); f++) {
			s.setFrame(f);
			if (s.getHitPoint(box) != null) {
				return true;
			}
		}
		return false;
	}
}
