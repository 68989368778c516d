package org.xiph.libogg;

import com.sun.jna.Memory;

/**
 * Stand-in for the pure-Java Ogg packet: owns a native ogg_packet of Debian's libogg0.
 */
public class ogg_packet extends Memory {

	public ogg_packet() {
		super(48);
		clear();
	}
}
