/*
 * Opens FractalMain with System.out captured and waits for an output line starting "2s ". It then
 * checks the window size, that a painted frame lights more than half of its pixels, and that at
 * least 50 frames of 640 by 480 were saved since the test began.
 */
package com.prirero.fractal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class FractalMainTest {

	@Test
	void showsTheNewestFrameEverySecondOfVideoAndSavesEachFrame() throws Exception {
		// Set back one second, so files stamped up to a second before the test still count as new.
		long start = System.currentTimeMillis() - 1000;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush makes each println visible to the polling loop at once.
		System.setOut(new PrintStream(out, true));
		FractalMain main;
		try {
			main = new FractalMain();
			// 600 sleeps of 100 ms bound the wait at about 60 seconds.
			for (int i = 0; i < 600 && !out.toString().contains("\n2s "); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains("\n2s "), out.toString());
		assertEquals(400, main.getWidth());
		assertEquals(300, main.getHeight());

		BufferedImage shown = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		// Paints on the event dispatch thread into an off-screen image.
		SwingUtilities.invokeAndWait(() -> main.paint(shown.getGraphics()));
		int lit = 0;
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 300; y++) {
				lit += (shown.getRGB(x, y) & 0xFFFFFF) != 0 ? 1 : 0;
			}
		}
		assertTrue(lit > 400 * 300 / 2, lit + " lit pixels");

		File[] frames = new File(".").listFiles((dir, name) -> name.startsWith("C:\\Users\\user\\Documents\\temp\\fractal\\") && name.endsWith(".png"));
		File first = null;
		int count = 0;
		for (File f : frames) {
			if (f.lastModified() >= start) {
				count++;
				// Keeps the earliest-modified of the new frames.
				first = first == null || f.lastModified() < first.lastModified() ? f : first;
			}
		}
		assertTrue(count >= 50, count + " frames saved");
		BufferedImage saved = ImageIO.read(first);
		assertEquals(640, saved.getWidth());
		assertEquals(480, saved.getHeight());
		main.dispose();
	}
}
