package splash;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the splash SDK, which no registry serves: a plain canvas with a header band, a body
 * and a button in the given colours. A key or pointer press ends it and calls onFinish.
 */
public class SplashScreen extends Canvas {
	private boolean done;
	private int[] colors = new int[6];
	private SplashListener listener;

	public SplashScreen(boolean done) {
		this.done = done;
	}

	public boolean isDone() {
		return done;
	}

	public void setHeaderColors(int text, int background) {
		colors[0] = text;
		colors[1] = background;
	}

	public void setBodyColors(int text, int background) {
		colors[2] = text;
		colors[3] = background;
	}

	public void setButtonColors(int text, int background) {
		colors[4] = text;
		colors[5] = background;
	}

	public void show(Object unused, SplashListener listener, MIDlet midlet) {
		this.listener = listener;
		Display.getDisplay(midlet).setCurrent(this);
	}

	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(colors[3]);
		g.fillRect(0, 0, w, h);
		g.setColor(colors[1]);
		g.fillRect(0, 0, w, h / 8);
		g.setColor(colors[5]);
		g.fillRect(w / 4, h - h / 6, w / 2, h / 10);
	}

	protected void keyPressed(int keyCode) {
		finish();
	}

	protected void pointerPressed(int x, int y) {
		finish();
	}

	private void finish() {
		if (!done) {
			done = true;
			listener.onFinish();
		}
	}
}
