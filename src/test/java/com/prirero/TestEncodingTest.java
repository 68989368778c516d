/*
 * Runs TestEncoding.main with System.out captured and compares the hex bytes on its first two
 * output lines. The finally block restores System.out even if main throws.
 */
package com.prirero;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TestEncodingTest {

	@Test
	void printsUtf8ThenIso885915Bytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			TestEncoding.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String[] lines = out.toString().split("\\R");
		assertEquals("e2 82 ac 20 20 20 c3 a9", lines[0].trim());
		assertEquals("a4 20 20 20 e9", lines[1].trim());
	}
}
