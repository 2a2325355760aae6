/*
 * Drives the menus through real key presses on the one emulated MIDlet, and checks each step by
 * the running scene's type and phase through Host.waitScene. Private state, such as the playing
 * music file, the editing flag and the selected stage, is read through Host.field. The main menu
 * keeps its cursor between visits, so how far RIGHT moves depends on the test before. job20 drops
 * the SaveManager singleton so that the name and score are read again by a new instance.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.client.mssl.GameData;
import com.client.mssl.GameMidlet;
import com.client.mssl.SoundPlayer;

/**
 * Jobs 2 to 6 and 14 to 20, played in order on one MIDlet the way a user plays them: each test
 * starts where the one before it ended.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
	@BeforeClass
	public static void start() {
		// Starting the host shows the splash. FIRE passes it into the first menu scene, phase 0,
		// which job02 answers.
		Host.start();
		Host.press(Host.FIRE);
		Host.waitScene(MenuScreen.class, 0);
	}

	private static SoundPlayer player() {
		// mediaPlayer is a static field of Scene, so it is read with a null owner.
		return (SoundPlayer) Host.field(Scene.class, null, "mediaPlayer");
	}

	private static String playing() {
		// This is the file name held by that player, which job02 compares with the MIDI path
		// expected for each scene.
		return (String) Host.field(SoundPlayer.class, player(), "fileName");
	}

	private static void pressAndWait(int key, Class<? extends Scene> type, int phase) {
		// waitScene throws an AssertionError if the scene has not arrived within a minute, so a
		// wrong key fails here instead of later.
		Host.press(key);
		Host.waitScene(type, phase);
	}

	@Test
	public void job02_soundYesPlaysTheIntroWithMusicThenTheMainMenu() {
		// The left soft key turns the sound on, and the scene moves on to GameScreen phase 37 with
		// its own music.
		Host.press(Host.LEFT_SOFT);
		Host.waitScene(GameScreen.class, 37);
		assertTrue(GameData.soundEnabled);
		assertEquals("/mid/bg.mid", playing());
		// mainMenu waits for phase 3 and for the cover to slide out of view, and only then is the
		// menu music expected.
		Host.mainMenu();
		assertEquals("/mid/fm.mid", playing());
	}

	@Test
	public void job03_mainMenuWrapsAndOpensItsEntries() {
		Host.mainMenu();
		// From the first icon, RIGHT selects the second, which opens phase 15, the scores page
		// job14 checks as well.
		pressAndWait(Host.RIGHT, MenuScreen.class, 3);
		pressAndWait(Host.FIRE, MenuScreen.class, 15);
		pressAndWait(Host.RIGHT_SOFT, MenuScreen.class, 3);
		Host.mainMenu();
		// from the second icon, two steps left wrap to the last one: exit
		Host.press(Host.LEFT);
		Host.press(Host.LEFT);
		pressAndWait(Host.FIRE, MenuScreen.class, 18);
		pressAndWait(Host.RIGHT_SOFT, MenuScreen.class, 3);
	}

	@Test
	public void job04_anEmptySlotAsksANameOfAtMostSevenLetters() {
		Host.mainMenu();
		// job03 left the cursor on the last icon, so RIGHT wraps to the first one, which opens the
		// slot list, phase 17.
		Host.press(Host.RIGHT);
		pressAndWait(Host.FIRE, MenuScreen.class, 17);
		MenuScreen menu = (MenuScreen) Host.scene();
		// FIRE on the empty first slot starts name editing, and the wait makes sure the editor
		// takes the keys that follow.
		Host.press(Host.FIRE);
		Host.waitFor(() -> (Boolean) Host.field(MenuScreen.class, menu, "editing"), 5000);
		// Nine FIRE presses and the keys after them are more than seven letters' worth, yet the
		// expected name has exactly seven.
		for (int i = 0; i < 9; i++) {
			Host.press(Host.FIRE);
		}
		Host.press('#');
		Host.press(Host.RIGHT);
		Host.press(Host.FIRE);
		Host.press(Host.RIGHT_SOFT);
		// RIGHT_SOFT ends the editing, and the slot name is read only once the flag has dropped.
		Host.waitFor(() -> !(Boolean) Host.field(MenuScreen.class, menu, "editing"), 5000);
		assertEquals("AAAAAAB", SaveManager.getInstance().getNames()[0]);
	}

	@Test
	public void job05_theOpeningStoryRunsOnFirstPlayAndFiveSkipsIt() {
		// FIRE on the named slot starts the story, phase 36. Three presses of '5' leave it for
		// stage select, phase 16.
		pressAndWait(Host.FIRE, GameScreen.class, 36);
		Host.press('5');
		Host.press('5');
		Host.press('5');
		Host.waitScene(GameScreen.class, 16);
	}

	@Test
	public void job06_stageSelectKeepsLockedChaptersShut() {
		GameScreen stages = (GameScreen) Host.scene();
		Host.press(Host.RIGHT);
		// RIGHT moves the selection to stage 1. FIRE there must keep the scene in phase 16, as the
		// assert below checks.
		Host.waitFor(() -> (Integer) Host.field(GameScreen.class, stages, "selectedStage") == 1, 5000);
		Host.press(Host.FIRE);
		Host.press(Host.LEFT);
		Host.waitFor(() -> (Integer) Host.field(GameScreen.class, stages, "selectedStage") == 0, 5000);
		assertEquals(16, stages.phase);
		pressAndWait(Host.RIGHT_SOFT, MenuScreen.class, 3);
	}

	@Test
	public void job14_highScoresShowTheSavedScoreAndName() {
		// This writes the score straight into slot 0 under the name job04 entered, so that the
		// page and the rank have something to show.
		SaveManager.getInstance().saveHighScore(0, 1600, "AAAAAAB");
		MenuScreen menu = Host.mainMenu();
		Host.press(Host.RIGHT);
		pressAndWait(Host.FIRE, MenuScreen.class, 15);
		assertNotNull(Host.field(MenuScreen.class, menu, "scoresImage"));
		// A score of 1600 has to map to this rank name.
		assertEquals("斥候", GameData.getRankName(SaveManager.getInstance().scores[0]));
		pressAndWait(Host.RIGHT_SOFT, MenuScreen.class, 3);
	}

	@Test
	public void job15_soundSettingsToggleTheSound() {
		Host.mainMenu();
		Host.press(Host.RIGHT);
		// The cursor now sits on the third icon, which opens the sound page, phase 7. There DOWN
		// turns the sound off and UP turns it on.
		pressAndWait(Host.FIRE, MenuScreen.class, 7);
		Host.press(Host.DOWN);
		Host.waitFor(() -> !GameData.soundEnabled, 5000);
		Host.press(Host.UP);
		Host.waitFor(() -> GameData.soundEnabled, 5000);
		Host.press(Host.DOWN);
		Host.waitFor(() -> !GameData.soundEnabled, 5000);
		pressAndWait(Host.RIGHT_SOFT, MenuScreen.class, 3);
	}

	@Test
	public void job16_helpAndAboutShowTheirTexts() {
		MenuScreen menu = Host.mainMenu();
		Host.press(Host.RIGHT);
		// The fourth icon opens phase 4, the help text, and the fifth opens phase 5, the contact
		// text. Both texts are read out of the shared text renderer.
		pressAndWait(Host.FIRE, MenuScreen.class, 4);
		assertEquals(Config.getInstance().getHelpText(), Host.field(WrappedText.class, menu.textRenderer, "text"));
		pressAndWait(Host.RIGHT_SOFT, MenuScreen.class, 3);
		Host.mainMenu();
		Host.press(Host.RIGHT);
		pressAndWait(Host.FIRE, MenuScreen.class, 5);
		assertEquals(Config.getInstance().getContact(), Host.field(WrappedText.class, menu.textRenderer, "text"));
		pressAndWait(Host.RIGHT_SOFT, MenuScreen.class, 3);
	}

	@Test
	public void job19_aPauseByThePhoneHoldsTheGameUntilAKey() throws Exception {
		Host.mainMenu();
		// This pauses the app through the emulator bridge as the phone would. It must open the
		// canvas menu and set the static Scene.paused, and one key clears both.
		org.microemu.MIDletBridge.getMIDletAccess(gm2010.getInstance()).pauseApp();
		assertTrue((Boolean) Host.field(GameCanvas.class, GameMidlet.getGameCanvas(), "menuOpen"));
		assertTrue(Scene.paused);
		Host.press(Host.FIRE);
		Host.waitFor(() -> !Scene.paused, 5000);
		assertFalse((Boolean) Host.field(GameCanvas.class, GameMidlet.getGameCanvas(), "menuOpen"));
	}

	@Test
	public void job20_namesAndScoresSurviveARestart() throws Exception {
		// Clearing the static instance makes getInstance build a new SaveManager, so the values
		// asserted below come from what was saved, not from the old object.
		java.lang.reflect.Field f = SaveManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		assertEquals("AAAAAAB", SaveManager.getInstance().getNames()[0]);
		assertEquals(1600, SaveManager.getInstance().scores[0]);
		assertEquals("AAAAAAB", SaveManager.getInstance().playerNames[0]);
	}

	@Test
	public void zjob17_exitEndsTheMidletAfterAConfirm() {
		Host.mainMenu();
		Host.press(Host.RIGHT);
		pressAndWait(Host.FIRE, MenuScreen.class, 18);
		Host.press(Host.FIRE);
		Host.waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != gm2010.getInstance(), 10000);
	}
}
