package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import splash.SplashScreen;

/** Job 1: the MIDlet shows the splash stand-in, and a key leads to the sound question. */
public class StartTest {
	@Test
	public void splashThenSoundQuestion() {
		Host.start();
		assertTrue(Host.current() instanceof SplashScreen);
		assertTrue(gm2010.isSplashShowing());
		Host.press(Host.FIRE);
		Host.waitFor(() -> Host.current() instanceof GameCanvas, 10000);
		assertFalse(gm2010.isSplashShowing());
		Scene scene = Host.scene();
		assertTrue(scene instanceof MenuScreen);
		assertEquals(0, scene.phase);
	}
}
