/*
 * Writes a movie with each writer and checks the resulting files.
 */
package com.prirero.fractal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class QuicktimeMovieCreatorTest {

	@Test
	void movieHoldsEveryFrameOfTheStream() throws Exception {
		File mov = new File("fractal-test.mov");
		mov.delete();
		new QuicktimeMovieCreator2(new FractalImageStream(160, 120, 60, 25, e -> {})).save(mov.getPath());
		byte[] data = Files.readAllBytes(mov.toPath());
		int jpegs = 0;
		// Counts FF D8 FF, a JPEG start-of-image marker followed by another marker, expecting one
		// per frame of the 60-frame stream.
		for (int i = 0; i + 2 < data.length; i++) {
			jpegs += data[i] == (byte) 0xFF && data[i + 1] == (byte) 0xD8 && data[i + 2] == (byte) 0xFF ? 1 : 0;
		}
		assertEquals(60, jpegs);
		// The moov atom holds the movie header, which is written only once the processor closes.
		assertTrue(new String(data, StandardCharsets.ISO_8859_1).contains("moov"));
	}

	@Test
	void olderWriterCreatesTheMovieFile() {
		File mov = new File("quicktime-test.mov");
		mov.delete();
		new QuicktimeMovieCreator(160, 120, 25).save(mov.getPath());
		assertTrue(mov.exists());
	}
}
