package org.xiph.libvorbis;

import com.sun.jna.NativeLong;

/**
 * Stand-in for the pure-Java Vorbis encoder setup: hands it to Debian's libvorbisenc2.
 */
public class vorbisenc {

	public boolean vorbis_encode_init_vbr(vorbis_info vi, int channels, int rate, float base_quality) {
		return LibVorbis.INSTANCE.vorbis_encode_init_vbr(vi, new NativeLong(channels), new NativeLong(rate), base_quality) == 0;
	}
}
