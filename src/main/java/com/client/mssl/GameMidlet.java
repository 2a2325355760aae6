/*
 * MIDlet entry point. It creates the single game canvas, starts it on its own thread with a menu
 * scene, and shows it. The static canvas is shared with other code through getGameCanvas.
 */
package com.client.mssl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.GameUtil;
import unnamed.Log;
import unnamed.MenuScreen;

public class GameMidlet extends MIDlet {
	private static GameCanvas gameCanvas;
	private Config config;

	public GameMidlet() {
	}
	
	/**
	 * loadData runs before the contact and help text are set, so the values assigned here replace
	 * the ones it read from the resource.
	 */
	public void init() {
        config = null;
        GameData.loadData();
        Log.setLevel(1);
        config = Config.getInstance();
        config.setScreenWidth(240);
        config.setScreenHeight(320);
        config.setReady(false);
        config.setVibrate(true);
        config.setFrameRate(80);
        config.setSoundOn(false);
        config.setMemoryLimit(200);
        config.resetModel(0);
        config.setFont(GameUtil.plainFont);
        config.setContact("客服电话：000-00000000\n发行商：示例出版社。\n开发商：示例工作室");
        config.setHelpText("2或向上键：向上\n8或向下键：向下\n6或向右键:向右\n4或向左键:向左\n5或中键:普通攻击\n*键：必杀攻击1\n0键：必杀攻击2\n#键：必杀攻击3\n右软键：系统\n左软键：菜单");
	}

	public void pauseApp() {
		Display.getDisplay(this).getCurrent();
		if (gameCanvas != null) {
			// Opening the menu while paused means play does not continue unseen after the app
			// resumes.
			gameCanvas.setMenuOpen(true);
		}
	}

	public void startApp() {
		// The canvas and its thread are created only on the first start. Later calls, such as
		// after a pause, only show the canvas again.
		if (gameCanvas == null) {
			gameCanvas = new GameCanvas(this);
			GameCanvas.setScene(new MenuScreen());
			(new Thread(gameCanvas)).start();
		}

		try {
			Display.getDisplay(this).setCurrent(gameCanvas);
			return;
		} catch (Exception ex) {
			System.out.println(new StringBuffer("Exception ").append(ex)
					.toString());
			return;
		}

	}

	public void destroyApp(boolean unconditional) {
	}

	public static GameCanvas getGameCanvas() {
		return gameCanvas;
	}
}
