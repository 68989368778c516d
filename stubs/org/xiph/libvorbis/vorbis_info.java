package org.xiph.libvorbis;

import com.sun.jna.Memory;

/**
 * Stand-in for the pure-Java Vorbis info: owns a native vorbis_info of Debian's libvorbis0a.
 */
public class vorbis_info extends Memory {

	public vorbis_info() {
		super(56);
		clear();
		LibVorbis.INSTANCE.vorbis_info_init(this);
	}
}
