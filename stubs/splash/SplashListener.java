package splash;

/**
 * Stand-in for the splash SDK's listener, which no registry serves: only the member gm2010 calls.
 */
public interface SplashListener {
	void onFinish();
}
