package quicktime.std;

/**
 * Stand-in for Apple's QuickTime for Java constants: only those QuicktimeMovieCreator uses, with
 * values of this stand-in's own.
 */
public interface StdQTConstants {

	int kMoviePlayer = 0;
	int createMovieFileDeleteCurFile = 1;
	int createMovieFileDontCreateResFile = 2;
	int movieInDataForkResID = -1;
}
