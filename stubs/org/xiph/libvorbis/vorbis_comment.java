package org.xiph.libvorbis;

import com.sun.jna.Memory;

/**
 * Stand-in for the pure-Java Vorbis comment: owns a native vorbis_comment of Debian's libvorbis0a.
 */
public class vorbis_comment extends Memory {

	public vorbis_comment() {
		super(32);
		clear();
		LibVorbis.INSTANCE.vorbis_comment_init(this);
	}

	public void vorbis_comment_add_tag(String tag, String contents) {
		LibVorbis.INSTANCE.vorbis_comment_add_tag(this, tag, contents);
	}

	@Override
	protected void finalize() {
		LibVorbis.INSTANCE.vorbis_comment_clear(this);
	}
}
