package quicktime.io;

/**
 * Stand-in for Apple's QuickTime for Java open movie file. It keeps nothing.
 */
public class OpenMovieFile {

	/**
	 * Ignores f, which QuickTime opens.
	 */
	public static OpenMovieFile asWrite(QTFile f) {
		return new OpenMovieFile();
	}

	public void close() {
	}
}
