/*
 * Checks the game's shared rules one at a time: string splitting and replacing, box overlap, rank
 * bands, the derived figures of a character, wrapped and scrolling text, panel drawing, high
 * scores and stars, and a save and reload round trip. The host with a screen is started once for
 * the whole class, and the save tests share the single SaveManager instance.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.client.mssl.GameData;

/** The rules that the data files, the fights and the text screens rest on. */
public class RulesTest {
	/**
	 * Runs once before any test, because later tests lay out text with GameUtil.plainFont and load
	 * and draw images.
	 */
	@BeforeClass
	public static void host() {
		Host.startWithScreen();
	}

	@Test
	public void splitDropsOnlyAnEmptyTailAndReplaceNeverRescans() {
		// An empty field between two commas is kept, but the empty field after the trailing comma
		// is dropped.
		assertArrayEquals(new String[] { "a", "", "b" }, GameUtil.split("a,,b,", ","));
		assertArrayEquals(new String[] { "x", "y" }, GameUtil.split("x\r\ny", "\r\n"));
		// Empty input gives null rather than an empty array.
		assertNull(GameUtil.split("", ","));
		// Each "a" becomes "aa" without the inserted text being searched again, so "aaa" ends as
		// six letters and the call terminates.
		assertEquals("aaaaaa", GameUtil.replace("aaa", "a", "aa", false));
		assertNull(GameUtil.replace(null, "a", "b", false));
	}

	@Test
	public void boxesThatTouchOverlapAndNullNeverDoes() {
		// Boxes are {x, y, width, height}, and a shared edge at x 10 counts as overlap, while a
		// gap of one pixel at 11 does not.
		assertTrue(GameData.intersects(new int[] { 0, 0, 10, 10 }, new int[] { 10, 0, 5, 5 }));
		assertFalse(GameData.intersects(new int[] { 0, 0, 10, 10 }, new int[] { 11, 0, 5, 5 }));
		assertFalse(GameData.intersects(new int[] { 0, 0, 10, 10 }, new int[] { 0, 11, 5, 5 }));
		assertFalse(GameData.intersects(null, new int[] { 0, 0, 1, 1 }));
	}

	@Test
	public void rankBandsAndIntLines() {
		assertEquals("未出世", GameData.getRankName(0));
		// 1499 still falls in the first band above zero.
		assertEquals("列兵", GameData.getRankName(1499));
		assertEquals("勇士", GameData.getRankName(2300));
		assertEquals("统帅", GameData.getRankName(4300));
		// Spaces around each number are ignored.
		assertArrayEquals(new int[] { 0, 1, 3 }, GameData.parseIntArray(new String[] { "0", " 1", "3 " }));
	}

	@Test
	public void derivedFiguresFollowLevelStatsAndEquipment() {
		// An empty anonymous subclass gives a bare instance, so only the base formulas apply.
		CharacterStats c = new CharacterStats() {
		};
		c.setLevel(3);
		c.setStats(new int[] { 2, 1, 0, 4 });
		c.setWeaponId(1);
		assertEquals(36, c.getAttack());
		assertEquals(410, c.getMaxLife());
		assertEquals(115, c.getMaxMana());
		// With these figures this is 115 + 1380 / 10 = 253, and the integer division runs after
		// the multiplication.
		assertEquals(115 + 4 * 3 * 115 / 10, c.getMaxRage());
		assertEquals(4 + 2, c.getDefense());
		assertEquals(440, c.getNextExp());
		c.setExp(30);
		assertEquals(270, c.getTotalExp());
		// Rage is clamped to the range 0 through getMaxRage on both ends.
		c.setRage(10000);
		assertEquals(c.getMaxRage(), c.getRage());
		c.setRage(-5);
		assertEquals(0, c.getRage());
		c.setLevel(10);
		assertEquals(54000, c.getNextExp());
	}

	@Test
	public void textWrapsAtNewlinesAndWidthAndScrollsWithinItsLines() {
		WrappedText t = new WrappedText();
		Vector lines = t.layout("ab\ncd", GameUtil.plainFont, 0, 0, 200, 1000, 0);
		assertEquals(2, lines.size());
		assertEquals("ab", lines.elementAt(0));
		assertFalse(t.canScrollDown());
		int h = GameUtil.plainFont.getHeight();
		String many = "1\n2\n3\n4\n5\n6";
		// The area is two font lines tall, so six lines leave four downward scrolls before the
		// last pair shows.
		t.layout(many, GameUtil.plainFont, 0, 0, 200, 2 * h, 0);
		assertFalse(t.canScrollUp());
		for (int i = 0; i < 4; i++) {
			assertTrue(t.canScrollDown());
			t.scrollDown();
		}
		assertFalse(t.canScrollDown());
		// Scrolling past the bottom is tolerated, and upward scrolling stays possible.
		t.scrollDown();
		assertTrue(t.canScrollUp());
		// Each line must stay narrower than four W's, so twenty W's need more than four lines.
		lines = t.layout("WWWWWWWWWWWWWWWWWWWW", GameUtil.plainFont, 0, 0, GameUtil.plainFont.stringWidth("WWWW"), 1000, 0);
		assertTrue(lines.size() > 4);
		for (int i = 0; i < lines.size(); i++) {
			assertTrue(GameUtil.plainFont.stringWidth((String) lines.elementAt(i)) < GameUtil.plainFont.stringWidth("WWWW"));
		}
	}

	@Test
	public void aPanelsBarsAreWholeRowsOfTheBarStrip() {
		javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
		WrappedText text = new WrappedText();
		text.layout("", GameUtil.plainFont, 0, 0, 200, 100, 0);
		GameData.drawPanel(screen.getGraphics(), text, 2, 3);
		// the panel spans y 100 to 220; its bars stand on y 218, one 12-px row of b_1.png tall
		int[] bar = new int[1];
		GameUtil.loadImage("/b_1.png").getRGB(bar, 0, 1, 0, 0, 1, 1);
		int[] column = new int[320];
		// Reads the column at x 5, which lies inside the panel.
		screen.getRGB(column, 0, 1, 5, 0, 1, 320);
		int rows = 0;
		for (int y = 0; y < 320; y++) {
			if (column[y] == bar[0]) {
				rows++;
			}
		}
		// Exactly 12 matching pixels means the bar is drawn as one whole strip row, neither
		// stretched nor cut.
		assertEquals(12, rows);
	}

	@Test
	public void highScoresKeepOnlyAHigherScoreAndRenamingResetsStars() {
		SaveManager s = SaveManager.getInstance();
		s.saveHighScore(2, 500, "A");
		// An equal score does not replace the holder, and a lower one is also ignored.
		s.saveHighScore(2, 500, "B");
		s.saveHighScore(2, 400, "C");
		assertEquals(500, s.scores[2]);
		assertEquals("A", s.playerNames[2]);
		s.setStars(9, 1);
		// A star count of 9 is stored as 4.
		assertEquals(4, s.getStars()[1]);
		s.setName("X", 1);
		assertEquals(0, s.getStars()[1]);
	}

	@Test
	public void aSavedCharacterLoadsBackWithEveryFigureAndItsBag() {
		Player2 p = new Player2(2);
		p.setLevel(3);
		p.setExp(25);
		p.setRage(50);
		p.setMana(80);
		p.setGold(777);
		p.setPoints(4);
		p.life = 150;
		p.weaponId = 2;
		p.armorId = 7;
		p.setStats(new int[] { 1, 2, 3, 4 });
		p.addItem(20);
		p.getSkillLevels()[1] = 2;
		SaveManager.getInstance().saveGame(p, 2);
		// A new Player2 for slot 2 reads back what saveGame wrote.
		Player2 q = new Player2(2);
		assertEquals(3, q.getLevel());
		assertEquals(25, q.getExp());
		assertEquals(50, q.getRage());
		assertEquals(80, q.getMana());
		assertEquals(777, q.getGold());
		assertEquals(4, q.getPoints());
		assertEquals(150, q.getLife());
		assertEquals(2, q.getWeaponId());
		assertEquals(7, q.getArmorId());
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, q.getStats());
		// Only item 20 was added here, so the other two pairs come with the new character.
		assertArrayEquals(new int[][] { { 10, 3 }, { 15, 3 }, { 20, 1 } }, q.getInventory());
		assertArrayEquals(new int[] { 0, 2, 0 }, q.getSkillLevels());
	}
}
