package org.xiph.libogg;

import com.sun.jna.Memory;
import com.sun.jna.Native;

/**
 * Stand-in for the pure-Java Ogg page: owns a native ogg_page of Debian's libogg0, whose bytes are
 * copied into header and body each time the stream fills it.
 */
public class ogg_page extends Memory {

	public byte[] header;
	public int header_len;
	public byte[] body;
	public int body_len;

	public ogg_page() {
		super(32);
		clear();
	}

	public int ogg_page_eos() {
		return LibOgg.INSTANCE.ogg_page_eos(this);
	}

	/**
	 * The native page is { header, header_len, body, body_len }, pointers and longs.
	 */
	boolean copyOut(int filled) {
		if (filled == 0) {
			return false;
		}
		int p = Native.POINTER_SIZE, l = Native.LONG_SIZE;
		header_len = (int) getNativeLong(p).longValue();
		header = getPointer(0).getByteArray(0, header_len);
		body_len = (int) getNativeLong(2 * p + l).longValue();
		body = getPointer(p + l).getByteArray(0, body_len);
		return true;
	}
}
