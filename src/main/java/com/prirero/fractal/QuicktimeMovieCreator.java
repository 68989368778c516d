/*
 * Holds a frame size and frame rate and writes a QuickTime movie file with one video track of that
 * size.
 */
package com.prirero.fractal;

import java.awt.image.BufferedImage;
import java.io.File;

import quicktime.QTSession;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.std.StdQTConstants;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.VideoMedia;

public class QuicktimeMovieCreator {

	private int tx, ty;
	protected double frameRatePerSeconds;

	public QuicktimeMovieCreator(int tx, int ty, double frameRatePerSeconds) {
		this.tx = tx;
		this.ty = ty;
		this.frameRatePerSeconds = frameRatePerSeconds;
	}

	public void addFrame(BufferedImage img) {
	}

	public void save(String name) {
		try {
			// Opens a QuickTime session and replaces any existing file. It adds a silent track
			// with a 100-unit media time scale and inserts the media's full duration at time 0 at
			// rate 1. It then stores the movie in the data fork. Exceptions are printed, and the
			// session is closed in every case.
			QTSession.open();
			File f = new File(name);
			QTFile qtf = new QTFile(f);
			Movie movie = Movie.createMovieFile(qtf, StdQTConstants.kMoviePlayer, StdQTConstants.createMovieFileDeleteCurFile
			        | StdQTConstants.createMovieFileDontCreateResFile);
			Track t = movie.addTrack(tx, ty, 0);
			VideoMedia vm = new VideoMedia(t, 100);
			vm.beginEdits();
			vm.endEdits();
			t.insertMedia(0, 0, vm.getDuration(), 1);
			OpenMovieFile omf = OpenMovieFile.asWrite(qtf);
			movie.addResource(omf, StdQTConstants.movieInDataForkResID, qtf.getName());
			omf.close();
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
		QTSession.close();
	}
}
