package quicktime;

/**
 * Stand-in for Apple's QuickTime for Java session, a native framework absent here. It opens and
 * closes nothing.
 */
public class QTSession {

	/**
	 * Unlike QuickTime's, this never throws QTException.
	 */
	public static void open() {
	}

	public static void close() {
	}
}
