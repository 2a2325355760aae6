package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet under MicroEmulator's Headless host, once per test JVM, and presses keys the
 * way the phone does.
 */
final class Host {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static gm2010 start() {
		if (gm2010.getInstance() == null) {
			Headless.main(new String[] { "--appclassloader", "system", "unnamed.gm2010" });
		}
		waitFor(() -> gm2010.getInstance() != null && current() != null, 10000);
		return gm2010.getInstance();
	}

	/** For the rules alone: the host, with the screen the MIDlet sets up once its splash ends. */
	static void startWithScreen() {
		start();
		Config.getInstance().setScreenWidth(240);
		Config.getInstance().setScreenHeight(320);
	}

	/** Waits for the main menu to take keys, once its cover has slid away. */
	static MenuScreen mainMenu() {
		MenuScreen menu = waitScene(MenuScreen.class, 3);
		waitFor(() -> (Integer) field(MenuScreen.class, menu, "coverOffset") < 0, 5000);
		return menu;
	}

	static Displayable current() {
		return Display.getDisplay(gm2010.getInstance()).getCurrent();
	}

	/** The scene GameCanvas runs, which the game keeps in a private static field. */
	static Scene scene() {
		return (Scene) field(GameCanvas.class, null, "scene");
	}

	/** Reads a field the game keeps to itself; owner is null for a static one. */
	static Object field(Class<?> type, Object owner, String name) {
		try {
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Writes a field the game keeps to itself, to put a test where a long play would. */
	static void set(Class<?> type, Object owner, String name, Object value) {
		try {
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the running scene is of the given type and in the given phase. */
	static <T extends Scene> T waitScene(Class<T> type, int phase) {
		waitFor(() -> type.isInstance(scene()) && scene().phase == phase, 60000);
		return type.cast(scene());
	}

	static void press(int keyCode) {
		DisplayAccess access = MIDletBridge.getMIDletAccess(gm2010.getInstance()).getDisplayAccess();
		access.keyPressed(keyCode);
		pause(160);
		access.keyReleased(keyCode);
		pause(100);
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			pause(20);
		}
	}
}
