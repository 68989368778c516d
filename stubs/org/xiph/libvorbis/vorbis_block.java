package org.xiph.libvorbis;

import org.xiph.libogg.ogg_packet;

import com.sun.jna.Memory;

/**
 * Stand-in for the pure-Java Vorbis block: owns a native vorbis_block of Debian's libvorbis0a.
 */
public class vorbis_block extends Memory {

	/**
	 * Held so that the state the native block points to is not freed before the block.
	 */
	private vorbis_dsp_state vd;

	public vorbis_block(vorbis_dsp_state vd) {
		super(192);
		clear();
		this.vd = vd;
		LibVorbis.INSTANCE.vorbis_block_init(vd, this);
	}

	public boolean vorbis_analysis_blockout(vorbis_dsp_state vd) {
		return LibVorbis.INSTANCE.vorbis_analysis_blockout(vd, this) == 1;
	}

	public void vorbis_analysis(ogg_packet op) {
		LibVorbis.INSTANCE.vorbis_analysis(this, op);
	}

	public void vorbis_bitrate_addblock() {
		LibVorbis.INSTANCE.vorbis_bitrate_addblock(this);
	}

	@Override
	protected void finalize() {
		LibVorbis.INSTANCE.vorbis_block_clear(this);
	}
}
