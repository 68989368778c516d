/*
 * Abstract path segment: subclasses supply its bounds, length, position and angle at a point given
 * as prc, and the prc of an item. A PlayerItem reference is stored and returned here for display.
 */
package com.prirero.viking;

public abstract class Rail {
	public static final double NOT_ON_IT = -10.0d; // flag

	/**
	 * Only stored and returned by the accessors below; it may be null.
	 */
	private PlayerItem playerItemShowDone;

	abstract public double getMinX();

	abstract public double getMinY();

	abstract public double getMaxX();

	abstract public double getMaxY();
	
	abstract public double getLength();
	
	abstract public double getPrc(Item o);
	
	abstract public double getXprc(double prc);
	
	abstract public double getYprc(double prc);
	
	abstract public double getAnglePrc(double prc, int dir);
	
	public String toString() {
		return "[Rail : " + getLength() + "]";
	}

	public PlayerItem getPlayerItemShowDone() {
		return playerItemShowDone;
	}

	public void setPlayerItemShowDone(PlayerItem playerItemShowDone) {
		this.playerItemShowDone = playerItemShowDone;
	}
	
	
}
