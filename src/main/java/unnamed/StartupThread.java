/*
 * Loads a stage on its own thread. It reuses the screen's hero, or builds one for the screen's
 * slot, and resets it. It then builds the chapter's backdrop and the stage's enemy spawner,
 * raising the load progress to 20, 50 and 100, before it resumes the screen and calls
 * finishLoading with 2.
 */
package unnamed;

/**
 * 关卡加载线程：GameScreen.loadStage 启动它，update() 轮询 stageState 直到 finishLoading。
 */
public class StartupThread extends Thread {
	private GameScreen screen;

	public StartupThread(GameScreen screen) {
		this.screen = screen;
	}

	public void run() {
		Player2 hero = GameScreen.getHero(screen);
		if (hero == null) {
			hero = new Player2(GameScreen.getSlot(screen));
			GameScreen.setHero(screen, hero);
		}
		GameScreen.setLoadProgress(screen, 20);
		// 怒气清零，生命和法力回满
		hero.resetState();
		int chapter = GameScreen.getGateChapter(screen);
		GameScreen.setBackdrop(screen, new ParallaxBackground(hero, chapter));
		GameScreen.setLoadProgress(screen, 50);
		// 每章四关，第四关为首领关
		screen.battle = new EnemySpawner(hero, chapter * 4 + GameScreen.getGateLevel(screen));
		GameScreen.setLoadProgress(screen, 100);
		GameScreen.resume(screen, false);
		GameScreen.finishLoading(screen, 2);
	}
}
