package org.xiph.libogg;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Part of the stand-in for the pure-Java Ogg classes: Debian's libogg0, reached through JNA.
 */
interface LibOgg extends Library {
	LibOgg INSTANCE = Native.load("ogg", LibOgg.class);

	int ogg_stream_init(Pointer os, int serialno);

	int ogg_stream_packetin(Pointer os, Pointer op);

	int ogg_stream_flush(Pointer os, Pointer og);

	int ogg_stream_pageout(Pointer os, Pointer og);

	int ogg_page_eos(Pointer og);

	int ogg_stream_clear(Pointer os);
}
