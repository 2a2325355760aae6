package unnamed;

/**
 * 日志类,用于监控游戏数据的输出,同时也方便调试
 *  
 */
public class Log {

	/**
	 * 信息处理水平
	 */
	private static int level = 2;

	/**
	 * 设置等级
	 * 
	 * @param _level
	 *            日志级别【信息】
	 */
	public static void setLevel(int _level) {
		level = _level;
	}

	/**
	 * 处理信息
	 * 
	 * @param msg
	 *            监控日志信息
	 */
	public static void info(String msg) {
		// At the default level 2, info and error print nothing; only debug output appears.
		if (level <= 1) {
			log(msg, 1, null);
		}
	}

	/**
	 * 监控日志错误
	 * 
	 * @param msg
	 *            日志信息
	 * @param t
	 *            异常对象
	 */
	public static void error(String msg, Throwable t) {
		if (level <= 1) {
			log(msg, 1, t);
		}
	}

	/**
	 * 输出调试信息
	 * 
	 * @param msg
	 *            调试信息字符串
	 */
	public static void debug(String msg) {
		if (level <= 2) {
			log(msg, 2, null);
		}
	}

	/**
	 * 输出日志信息
	 * 
	 * @param msg
	 *            日志信息
	 * @param level
	 *            日志级别
	 * @param t
	 *            异常对象
	 */
	private static void log(String msg, int level, Throwable t) {
		// A null message is printed as an empty line after the level tag.
		if (msg == null) {
			msg = "";
		}

		String _msg = msg;
		if (t != null) {
			_msg = new StringBuffer(String.valueOf(_msg)).append("\n").append(t.toString()).toString();
		}

		// Output goes to System.err as "[level] message".
		System.err.print("[");
		System.err.print(level);
		System.err.print("] ");
		System.err.println(msg);
		if (t != null) {
			t.printStackTrace();
		}
	}
}
