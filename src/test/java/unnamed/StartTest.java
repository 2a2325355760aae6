/*
 * Drives the MIDlet from launch through the splash to the sound choice. The tests run in name
 * order, because the second one continues from the menu that the first one leaves open.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.client.mssl.GameData;

import splash.SplashScreen;

/** Job 1: the MIDlet shows the splash stand-in, and a key leads to the sound question. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Test
	public void a_splashThenSoundQuestion() {
		Host.start();
		assertTrue(Host.current() instanceof SplashScreen);
		assertTrue(gm2010.isSplashShowing());
		Host.press(Host.FIRE);
		// The splash ends on a key, and control passes to the game canvas.
		Host.waitFor(() -> Host.current() instanceof GameCanvas, 10000);
		assertFalse(gm2010.isSplashShowing());
		Scene scene = Host.scene();
		assertTrue(scene instanceof MenuScreen);
		assertEquals(0, scene.phase);
	}

	@Test
	public void b_soundNoPlaysTheIntroWithoutMusic() {
		// Answering no turns sound off, and the intro then returns to the menu without creating a
		// media player.
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene(GameScreen.class, 37);
		assertFalse(GameData.soundEnabled);
		Host.waitScene(MenuScreen.class, 3);
		assertNull(Host.field(Scene.class, null, "mediaPlayer"));
	}
}
