package org.xiph.libvorbis;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

/**
 * Part of the stand-in for the pure-Java Vorbis encoder: Debian's libvorbisenc2, reached through
 * JNA, with the libvorbis0a that it links.
 */
interface LibVorbis extends Library {
	LibVorbis INSTANCE = Native.load("vorbisenc", LibVorbis.class);

	void vorbis_info_init(Pointer vi);

	/**
	 * libvorbisenc takes channels and rate as C long, hence NativeLong; 0 means success.
	 */
	int vorbis_encode_init_vbr(Pointer vi, NativeLong channels, NativeLong rate, float base_quality);

	void vorbis_comment_init(Pointer vc);

	void vorbis_comment_add_tag(Pointer vc, String tag, String contents);

	int vorbis_analysis_init(Pointer v, Pointer vi);

	int vorbis_analysis_headerout(Pointer v, Pointer vc, Pointer op, Pointer op_comm, Pointer op_code);

	Pointer vorbis_analysis_buffer(Pointer v, int vals);

	int vorbis_analysis_wrote(Pointer v, int vals);

	int vorbis_block_init(Pointer v, Pointer vb);

	int vorbis_analysis_blockout(Pointer v, Pointer vb);

	int vorbis_analysis(Pointer vb, Pointer op);

	int vorbis_bitrate_addblock(Pointer vb);

	int vorbis_bitrate_flushpacket(Pointer vd, Pointer op);

	void vorbis_comment_clear(Pointer vc);

	int vorbis_block_clear(Pointer vb);

	void vorbis_dsp_clear(Pointer v);

	void vorbis_info_clear(Pointer vi);
}
