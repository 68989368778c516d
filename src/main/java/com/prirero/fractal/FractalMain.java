/*
 * Swing window that renders a fractal movie on a background thread and shows progress while it
 * runs. The constructor sizes the frames at 640 by 480 and sets the frame count to (int)(25 *
 * 99.21) = 2480, then starts the thread. That thread feeds a FractalImageStream into
 * QuicktimeMovieCreator2 and saves the result. Each time the stream reports a finished second of
 * video, actionPerformed shows its latest frame.
 */
package com.prirero.fractal;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.util.Date;

import javax.swing.JFrame;

public class FractalMain extends JFrame implements ComponentListener, ActionListener {

	private static final long serialVersionUID = 1L;
	private static final int FRAMERATE = 25;
	private static final double DURATION = 99.21;
	private BufferedImage img;
	private int imgWidth = 4, imgHeight = 3;
	private int nbImg;
	private Thread currentCreationThread;

	public static void main(String[] args) {
		new FractalMain();
	}

	public FractalMain() {
		int mlt = 160;
		imgWidth *= mlt;
		imgHeight *= mlt;
		nbImg = (int) (FRAMERATE * DURATION);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(400, 300);
		try {
			setVisible(true);
		} catch (Exception e) {
		}
		addComponentListener(this);

		doCreateImages();
	}

	@Override
	public void paint(Graphics g) {
		// Scales the whole frame to the current window size.
		g.drawImage(img, 0, 0, getWidth(), getHeight(), 0, 0, imgWidth, imgHeight, null);
	}

	private void doCreateImages() {
		// A still-running earlier creation thread is interrupted before a new one is started.
		if (currentCreationThread != null) {
			if (!(currentCreationThread.getState() == Thread.State.TERMINATED)) {
				currentCreationThread.interrupt();
			}
		}

		currentCreationThread = new Thread() {
			@Override
			public void run() {
				Date startTime = new Date();
				createImages();
				System.out.print("total time : " + ((float)(new Date().getTime() - startTime.getTime())/1000.0) + "s");
			};
		};
		currentCreationThread.start();
	}

	private void createImages() {
		// Nothing is rendered for a non-positive frame size.
		if (imgWidth <= 0 || imgHeight <= 0) {
			return;
		}
		FractalImageStream fis = new FractalImageStream(imgWidth, imgHeight, nbImg, FRAMERATE, this);
		QuicktimeMovieCreator2 jpmovieCreator = new QuicktimeMovieCreator2(fis);
		jpmovieCreator.save("C:\\Users\\user\\Documents\\temp\\test.mov");
	}

	@Override
	public void componentResized(ComponentEvent e) {

	}

	@Override
	public void componentMoved(ComponentEvent e) {

	}

	@Override
	public void componentShown(ComponentEvent e) {

	}

	@Override
	public void componentHidden(ComponentEvent e) {

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Source must be the stream, as FractalImageStream sends it. This runs on the creation
		// thread, and repaint only schedules the painting.
		FractalImageStream fis = (FractalImageStream) e.getSource();
		img = fis.getLastImage();
		repaint();
	}
}
