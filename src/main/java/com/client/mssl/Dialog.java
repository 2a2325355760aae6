/*
 * Loads one scripted conversation and shows it as a boxed strip of wrapped text with a portrait,
 * one page at a time. The lines of the block come in pairs: a portrait image name, then the text
 * that goes with it. advance() moves the dialog forward, and draw paints it. advance must run once
 * before draw shows anything, because draw paints only after the text has been laid out.
 */
package com.client.mssl;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Config;
import unnamed.GameUtil;
import unnamed.WrappedText;

public class Dialog {
	private WrappedText wt = null;
	/**
	 * Index of the current portrait line. Its text is at currentLine + 1, so this index moves in
	 * steps of 2.
	 */
	private int currentLine = 0; // 当前行

	private int w = Config.getInstance().getScreenWidth();

	private int h = 35;

	private String[] texts = null;

	private int tick = 0;

	public Dialog(int n) {
		tick = 0;
		// 获取数据

		byte[] data = GameUtil.readResource("/dialog.bin");
		String temp = null;
		try {
			temp = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Blocks in the UTF-8 file are separated by "#". An n past the last block throws
		// ArrayIndexOutOfBoundsException.
		String[] ts = GameUtil.split(temp, "#");
		String temp1 = ts[n];
		texts = GameUtil.split(temp1, "\r\n");
	}

	public final void draw(Graphics g) {
		int y = 0;
		int x = 0;
		// A "/jl.png" portrait puts the box at y 200 with the portrait to the right of the text; any
		// other portrait puts it at y 80, anchored to the right at x 34.
		if (texts[currentLine].trim().endsWith("/jl.png")) {
			y = 200;
			x = 2;
		} else {
			x = 34;
			y = 80;
		}
		if (wt != null) {
			g.setColor(0);
			g.fillRect(0, y, w, h);
			wt.setColor(0x00FFFFFF);
			wt.setPosition(x, y
					+ (Config.getInstance().getFont().getHeight() / 2));
			wt.paint(g);
			if (texts[currentLine].trim().endsWith("/jl.png")) {
				// The portrait starts 2px to the right of the laid-out text width.
				x = x + (wt.getWidth() + 2);
				Image t = GameUtil.loadImage("/tx" + texts[currentLine].trim());
				GameUtil.drawImage(g, t, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				GameUtil.drawImage(g, GameUtil.loadImage("/tx"
						+ texts[currentLine].trim()), x, y + h, Graphics.BOTTOM
						| Graphics.RIGHT);
			}
			g.setColor(0xFFFFFF);

			g.drawRect(0, y + 1, w - 1, h - 2);
		}
	}

	public final void update() {
		tick++;
	}

	/**
	 * Returns 0 while the same pair is still showing, 1 after stepping to the next pair and -1 at
	 * the end. With 6 lines, currentLine goes 0, 2, 4; at 4 the test 4 < 4 fails, so the call
	 * returns -1.
	 */
	public final int advance() {
		if (wt == null) {
			wt = new WrappedText();
			// The wrap width leaves room for the portrait. On a 240px screen it is 240 - 35 - 10 =
			// 195.
			wt
					.layout(texts[currentLine + 1], Config.getInstance()
							.getFont(), 0, 0,
							w - h - 10, Config.getInstance().getFont()
									.getHeight(), 0);
			wt.setMode((byte) 0);
			wt.setColor(0xFFFFFF);
			return 0;
		} else if (wt != null && wt.canScrollDown()) {
			wt.scrollDown();
			return 0;
		} else if (currentLine < (texts.length - 2)) {
			currentLine = currentLine + 2;
			// Clearing wt makes the next call lay out the new pair's text.
			this.wt = null;
			return 1; // 表示对话未完，但是要进行换页了
		}
		return -1;
	}

	public final int getTick() {
		return this.tick;
	}
}
