/*
 * Tests three things: FractalImageStream handing out JPEG frames through JMF Buffers and ending
 * with EOM, FractalBigDecimalImage agreeing with FractalDoubleImage, and the copy constructor with
 * its color counts and side scores.
 */
package com.prirero.fractal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.media.Buffer;

import org.junit.jupiter.api.Test;

class FractalImageStreamTest {

	private static final BigDecimal CX = new BigDecimal("-0.7436438870"), CY = new BigDecimal("0.1318259042"), ZOOM = new BigDecimal("2");

	/**
	 * Takes the mean of the red, green and blue bytes at every pixel and averages it over all
	 * pixels, from 0 for black to 255 for white.
	 */
	private static double meanBrightness(BufferedImage img) {
		double sum = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				int rgb = img.getRGB(x, y);
				sum += ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) / 3.0;
			}
		}
		return sum / (img.getWidth() * img.getHeight());
	}

	private static File[] savedFrames() {
		// Lists working-directory files whose whole name begins with the backslash path text; the
		// test deletes such files first, then expects one per frame.
		return new File(".").listFiles((dir, name) -> name.startsWith("C:\\Users\\user\\Documents\\temp\\fractal\\"));
	}

	@Test
	void handsOutOneJpegPerReadSavesItAndEndsWithEom() throws Exception {
		List<Integer> calls = new ArrayList<Integer>();
		// Per the assertions, 64 by 48 pixels and 60 frames; the callback adds one entry per call.
		FractalImageStream fis = new FractalImageStream(64, 48, 60, 25, e -> calls.add(1));
		for (File f : savedFrames()) {
			f.delete();
		}
		double earlyBrightness = 0;
		// Each read must yield a key frame whose first getLength data bytes decode to a 64 by 48
		// JPEG. Frame 5's brightness is kept for the fade check.
		for (int i = 0; i < 60; i++) {
			Buffer buf = new Buffer();
			fis.read(buf);
			assertFalse(buf.isEOM());
			assertTrue((buf.getFlags() & Buffer.FLAG_KEY_FRAME) != 0);
			BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream((byte[]) buf.getData(), 0, buf.getLength()));
			assertEquals(64, jpeg.getWidth());
			assertEquals(48, jpeg.getHeight());
			if (i == 5) {
				earlyBrightness = meanBrightness(fis.getLastImage());
			}
		}
		assertEquals(3, calls.size());
		assertEquals(60, savedFrames().length);
		// the last frames fade to black
		BufferedImage last = fis.getLastImage();
		assertTrue(earlyBrightness > 50, "frame 5: " + earlyBrightness);
		assertTrue(meanBrightness(last) < 10, "last frame: " + meanBrightness(last));

		Buffer end = new Buffer();
		// The 61st read must mark end of media with no data, and endOfStream then reports true.
		fis.read(end);
		assertTrue(end.isEOM());
		assertEquals(0, end.getLength());
		assertTrue(fis.endOfStream());
	}

	@Test
	void bigDecimalAndDoubleImagesAgreeOnTheSet() {
		FractalDoubleImage d = new FractalDoubleImage(40, 30, BufferedImage.TYPE_INT_RGB, CX, CY, ZOOM, 64);
		FractalDoubleImage b = new FractalBigDecimalImage(40, 30, BufferedImage.TYPE_INT_RGB, CX, CY, ZOOM, 64);
		d.createImage();
		b.createImage();
		// The color ColorFactory gives iteration 0 is taken as the in-set color; masking drops the
		// alpha byte so pixels compare on RGB alone.
		int inSet = new ColorFactory(64, ZOOM).getColorCodeFromIterationHSV(0) & 0xFFFFFF;
		int both = 0, agree = 0;
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				boolean dIn = (d.getRGB(x, y) & 0xFFFFFF) == inSet, bIn = (b.getRGB(x, y) & 0xFFFFFF) == inSet;
				both += dIn && bIn ? 1 : 0;
				agree += dIn == bIn ? 1 : 0;
			}
		}
		// Of the 1200 pixels, more than 120 must be in the set in both images, and more than 1164
		// must agree.
		assertTrue(both > 40 * 30 / 10, both + " in both");
		assertTrue(agree > 40 * 30 * 97 / 100, agree + " agree");

		// a center with few digits, on the real axis
		BigDecimal shortCx = new BigDecimal("-0.5"), shortCy = new BigDecimal("0"), halfZoom = new BigDecimal("0.5");
		FractalDoubleImage shortD = new FractalDoubleImage(40, 30, BufferedImage.TYPE_INT_RGB, shortCx, shortCy, halfZoom, 64);
		FractalDoubleImage shortB = new FractalBigDecimalImage(40, 30, BufferedImage.TYPE_INT_RGB, shortCx, shortCy, halfZoom, 64);
		shortD.createImage();
		// The BigDecimal image of the short center must finish within 60 seconds, and more than
		// 1176 of its 1200 pixels must equal the double image's, alpha included.
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> shortB.createImage());
		int same = 0;
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				same += shortD.getRGB(x, y) == shortB.getRGB(x, y) ? 1 : 0;
			}
		}
		assertTrue(same > 40 * 30 * 98 / 100, same + " same colors");
	}

	@Test
	void copyCountsColorsAndScoresItsSides() {
		FractalDoubleImage img = new FractalDoubleImage(40, 30, BufferedImage.TYPE_INT_RGB, CX, CY, ZOOM, 64);
		img.createImage();
		FractalDoubleImage copy = new FractalDoubleImage(img, BufferedImage.TYPE_INT_RGB, CX, CY, ZOOM, 64);
		Set<Integer> colors = new HashSet<Integer>();
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				assertEquals(img.getRGB(x, y), copy.getRGB(x, y));
				colors.add(img.getRGB(x, y));
			}
		}
		// getNbColors(0) must count exactly the distinct colors, while a 0.1 tolerance must merge
		// some.
		assertEquals(colors.size(), copy.getNbColors(0));
		assertTrue(copy.getNbColors(0.1) < colors.size());
		// Only the copy runs calculateBeautySide. Each of its four scores must be positive and at
		// most the source's score plus 1e-9.
		copy.calculateBeautySide();
		for (int i = 0; i < 4; i++) {
			assertTrue(copy.getBeautySide(i) > 0 && copy.getBeautySide(i) <= img.getBeautySide(i) + 1e-9, "side " + i);
		}
	}
}
