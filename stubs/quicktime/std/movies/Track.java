package quicktime.std.movies;

/**
 * Stand-in for Apple's QuickTime for Java track. It keeps nothing.
 */
public class Track {

	public void insertMedia(int trackStart, int mediaTime, int mediaDuration, float mediaRate) {
	}
}
