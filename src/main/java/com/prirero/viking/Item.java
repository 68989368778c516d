package com.prirero.viking;

import java.awt.event.KeyEvent;

/**
 * Something that moves along the rails. prc is its position as a fraction of the current rail, and
 * dir is its direction along the rail.
 */
public abstract class Item {
	public static final int DIR_NONE = 0;
	public static final int DIR_ASC = 1;
	public static final int DIR_DESC = 2;
	
	protected static final double DEFAULT_SPEED = 2;
	protected static final boolean DEFAULT_CAN_CHANGE_ANY_TIME = true;
	
	protected Rail rail;
	protected int dir;
	protected double speed;
	protected double nextDirAngle;
	protected boolean nextDirChoose;
	protected double prc; // fraction of the rail, 0 to 1
	protected double lastDirAngle; // radians
	protected boolean canChangeAnyTime;
	
	public Item(Rail rail, double prc) {
		super();
		this.rail = rail;
		this.prc = prc;
		this.dir = DIR_NONE;
		this.nextDirAngle = 0;
		this.nextDirChoose = false;
		this.lastDirAngle = 0;
		this.speed = DEFAULT_SPEED;
		this.canChangeAnyTime = DEFAULT_CAN_CHANGE_ANY_TIME;
	}



	/**
	 * Moves getRSpeed() per tick, carrying any leftover distance onto the next rail. It stops at a
	 * rail end when no other rail fits the heading.
	 */
	public void move() {		
		if (canChangeAnyTime || dir == DIR_NONE) {
			changeRail();
		}		
		if (dir == DIR_NONE) return;
		
		double done = 0;
		double rSpeed = getRSpeed();
		while (done < rSpeed) {
			double availableLength = rail.getLength();
			if (dir == DIR_ASC) {
				availableLength *= 1 - prc;
			} else {
				availableLength *= prc;
			}
			double advance = rSpeed - done;
			boolean doAll = advance <= availableLength;
			if (!doAll) {
				advance = availableLength;
			}
			if (dir == DIR_ASC) {
				prc += advance/rail.getLength();				
			} else {
				prc -= advance/rail.getLength();				
			}
			// Snaps prc to steps of 1e-5, so float drift does not leave an item a hair short of a
			// rail end.
			prc = Math.round(100000*prc)*0.00001;
		
			lastDirAngle = rail.getAnglePrc(prc, dir);
			done += advance;
			// at the end of the rail, continue on another one if possible
			if (!doAll && !changeRail()) {
				break;				
			}
		}
	}
	
	/**
	 * Among the rails that hold this item (getPrc not NOT_ON_IT), takes the direction whose angle is
	 * nearest the wanted heading. The difference must be under 60°. The current rail is a
	 * candidate too. Returns true only if the rail itself changed.
	 */
	public boolean changeRail() {
		Rail oldRail = rail;
		
		double dirAngle = lastDirAngle;
		if (nextDirChoose) {
			dirAngle = nextDirAngle;
		} else if (dir == DIR_NONE) return false;
		
		double minDiffAngle = Math.PI / 3;
		
		for (Rail rail: Field.getInstance().getRails()) {
			double newPrc = rail.getPrc(this);
			if (newPrc != Rail.NOT_ON_IT) {
				int[] dirs = {DIR_ASC, DIR_DESC};
				for (int i = 0; i < 2; i++) {
					final int newDir = dirs[i];
					
					if ((newDir == DIR_ASC && newPrc < 1) || (newDir == DIR_DESC && newPrc > 0)) {							
						double diffAngle = Math.abs(rail.getAnglePrc(newPrc, newDir) - dirAngle);						
						if (diffAngle > Math.PI) {
							// Wraps the difference into [0, π]: 340° becomes 20°.
							diffAngle = 2*Math.PI - diffAngle;
						}
						if (diffAngle < minDiffAngle) {
							this.rail = rail;
							this.prc = newPrc;
							this.dir = newDir;
							minDiffAngle = diffAngle;
						}
					}
				}				
			}
		}		
		if (oldRail != rail) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean doReach(Item item) {
		// Items closer than 0.1 world units count as touching.
		if (Math.hypot(item.getX()-getX(), item.getY()-getY()) < 0.1) {
			return true;
		}
		return false;		
	}
	
	public int getDir() {
		return dir;
	}
	public void setDir(int dir) {
		this.dir = dir;
	}	
	public double getX() {
		return rail.getXprc(prc);
	}
	public double getY() {
		return rail.getYprc(prc);
	}
	public double getLastDirAngle() {
		return lastDirAngle;
	}
	public void setLastDirAngle(double lastDirAngle) {
		this.lastDirAngle = lastDirAngle;
	}	
	public double getPrc() {
		return prc;
	}
	public void setPrc(double prc) {
		this.prc = prc;
	}
	public Rail getRail() {
		return rail;
	}
	public void setRail(Rail rail) {
		this.rail = rail;
	}


	public void keyReleased(KeyEvent e) {		
	}
	public double getSpeed() {
		return speed;
	}
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	
	public double getRSpeed() {
		// distance covered in one tick
		return speed * MainApplet.INTERVAL_TICK_CHANGE / 1000;
	}
	public boolean isCanChangeAnyTime() {
		return canChangeAnyTime;
	}
	public void setCanChangeAnyTime(boolean canChangeAnyTime) {
		this.canChangeAnyTime = canChangeAnyTime;
	}
}
