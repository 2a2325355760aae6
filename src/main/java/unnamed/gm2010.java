/*
 * Application entry point that shows a splash screen before starting the game, unless the splash
 * reports it is already done. initGame runs either from the splash listener's onFinish or directly
 * from the constructor. While the splash is showing, startApp and pauseApp are ignored, and any
 * exception they raise is swallowed. An exception during construction or initGame ends the
 * application.
 */
package unnamed;

import com.client.mssl.GameMidlet;
import splash.SplashListener;
import splash.SplashScreen;

public class gm2010 extends GameMidlet {
    private SplashScreen splash;
    private static gm2010 instance;

    public gm2010() {
        try {
            // Set first, because the splash callback and isSplashShowing reach this object only
            // through instance.
            instance = this;
            splash = new SplashScreen(false);
            if (!splash.isDone()) {
                splash.setHeaderColors(0xffffff, 0x990000);
                splash.setBodyColors(0, 0xeaeaea);
                splash.setButtonColors(0xffffff, 0xc00000);
                splash.show(null, new SplashListener() {
                    public final void onFinish() {
                        gm2010.getInstance().initGame();
                    }
                }, instance);
            } else {
                // Clearing splash makes isSplashShowing false, so lifecycle calls pass through.
                splash = null;
                initGame();
            }
        } catch (Exception e) {
            notifyDestroyed();
        }
    }

    public final void initGame() {
        super.init();
        try {
            super.startApp();
        } catch (Exception e) {
            notifyDestroyed();
        }
    }

    public void startApp() {
        if (!isSplashShowing()) {
            try {
                super.startApp();
            } catch (Exception e) {
            }
        }
    }

    public void pauseApp() {
        if (!isSplashShowing()) {
            try {
                super.pauseApp();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requires instance to be set, which happens when the constructor runs.
     */
    public static boolean isSplashShowing() {
        return instance.splash != null && !instance.splash.isDone();
    }

    static gm2010 getInstance() {
        return instance;
    }
}
