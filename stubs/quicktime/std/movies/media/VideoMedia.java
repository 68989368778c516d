package quicktime.std.movies.media;

import quicktime.std.movies.Track;

/**
 * Stand-in for Apple's QuickTime for Java video media. It holds no samples, so its duration is 0.
 */
public class VideoMedia {

	public VideoMedia(Track track, int timeScale) {
	}

	public void beginEdits() {
	}

	public void endEdits() {
	}

	public int getDuration() {
		return 0;
	}
}
