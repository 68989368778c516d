package quicktime.std.movies;

import java.io.IOException;

import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.std.StdQTConstants;

/**
 * Stand-in for Apple's QuickTime for Java movie. createMovieFile creates the file named, empty; the
 * rest keeps nothing.
 */
public class Movie {

	public static Movie createMovieFile(QTFile f, int creator, int flags) throws IOException {
		if ((flags & StdQTConstants.createMovieFileDeleteCurFile) != 0) {
			f.delete();
		}
		f.createNewFile();
		return new Movie();
	}

	public Track addTrack(float width, float height, float volume) {
		return new Track();
	}

	/**
	 * Writes nothing, so the file stays empty, unlike QuickTime.
	 */
	public void addResource(OpenMovieFile f, int resId, String name) {
	}
}
