/*
 * Chains the JDK Base64 encoder stream onto an anonymous stream that passes each encoded byte to
 * the Writer as one char; closing it leaves the Writer open.
 */
package com.prirero.fractal;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Base64;

/**
 * Writes the Base64 text of the bytes it gets to a Writer. The padding is written on close().
 */
public class Base64OutputStream extends FilterOutputStream {

	public Base64OutputStream(final Writer writer) {
		super(Base64.getEncoder().wrap(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				writer.write(b);
			}
		}));
	}
}
