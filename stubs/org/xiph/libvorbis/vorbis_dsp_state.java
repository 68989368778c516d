package org.xiph.libvorbis;

import org.xiph.libogg.ogg_packet;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Stand-in for the pure-Java Vorbis analysis state: owns a native vorbis_dsp_state of Debian's
 * libvorbis0a. The samples written into the arrays of vorbis_analysis_buffer, from pcm_current on,
 * are copied to the library's buffer by vorbis_analysis_wrote.
 */
public class vorbis_dsp_state extends Memory {

	public int pcm_current;
	private vorbis_info vi;
	private float[][] pcm;
	private Pointer buffer;

	public vorbis_dsp_state() {
		super(144);
		clear();
	}

	public boolean vorbis_analysis_init(vorbis_info vi) {
		this.vi = vi;
		return LibVorbis.INSTANCE.vorbis_analysis_init(this, vi) == 0;
	}

	public void vorbis_analysis_headerout(vorbis_comment vc, ogg_packet op, ogg_packet op_comm, ogg_packet op_code) {
		LibVorbis.INSTANCE.vorbis_analysis_headerout(this, vc, op, op_comm, op_code);
	}

	public float[][] vorbis_analysis_buffer(int vals) {
		buffer = LibVorbis.INSTANCE.vorbis_analysis_buffer(this, vals);
		// The native state starts { int, vi, pcm, pcmret, int pcm_storage, int pcm_current }, and
		// vorbis_info starts { int version, int channels }.
		pcm_current = getInt(4 * Native.POINTER_SIZE + 4);
		// Each channel array must hold pcm_current + vals floats, so 1024 + 512 needs 1536; new
		// arrays drop older samples, which earlier wrote calls have already copied out.
		if (pcm == null || pcm[0].length < pcm_current + vals) {
			pcm = new float[vi.getInt(4)][pcm_current + vals];
		}
		return pcm;
	}

	public void vorbis_analysis_wrote(int vals) {
		for (int i = 0; i < pcm.length; i++) {
			buffer.getPointer(i * Native.POINTER_SIZE).write(0, pcm[i], pcm_current, vals);
		}
		LibVorbis.INSTANCE.vorbis_analysis_wrote(this, vals);
	}

	public boolean vorbis_bitrate_flushpacket(ogg_packet op) {
		return LibVorbis.INSTANCE.vorbis_bitrate_flushpacket(this, op) == 1;
	}

	/**
	 * The native state reads its info while it is cleared, so the info is cleared after it.
	 */
	@Override
	protected void finalize() {
		LibVorbis.INSTANCE.vorbis_dsp_clear(this);
		if (vi != null) {
			LibVorbis.INSTANCE.vorbis_info_clear(vi);
		}
	}
}
