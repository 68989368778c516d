package org.xiph.libogg;

import com.sun.jna.Memory;

/**
 * Stand-in for the pure-Java Ogg stream: owns a native ogg_stream_state of Debian's libogg0.
 */
public class ogg_stream_state extends Memory {

	public ogg_stream_state(int serialno) {
		super(408);
		clear();
		LibOgg.INSTANCE.ogg_stream_init(this, serialno);
	}

	public void ogg_stream_packetin(ogg_packet op) {
		LibOgg.INSTANCE.ogg_stream_packetin(this, op);
	}

	/**
	 * libogg returns 0 when no page is ready; the page fields then keep their earlier values.
	 */
	public boolean ogg_stream_flush(ogg_page og) {
		return og.copyOut(LibOgg.INSTANCE.ogg_stream_flush(this, og));
	}

	public boolean ogg_stream_pageout(ogg_page og) {
		return og.copyOut(LibOgg.INSTANCE.ogg_stream_pageout(this, og));
	}

	@Override
	protected void finalize() {
		LibOgg.INSTANCE.ogg_stream_clear(this);
	}
}
