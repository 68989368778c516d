/*
 * Models a straight segment by its two end points. It gives bounds and length, maps a fraction prc
 * in [0, 1] to a point, maps an item's point back to its fraction, and gives the heading.
 */
package com.prirero.viking;

/**
 * Rail from (x1, y1) to (x2, y2); DIR_ASC runs from the first point toward the second.
 */
public class StraightRail extends Rail {
	/**
	 * An item this close to the rail is on it, and this close to an end is at that end, so that
	 * an end shared by two rails counts for both despite rounding.
	 */
	private static final double NEAR = 1e-6;

	private double x1, y1, x2, y2;

	public StraightRail(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public double getMinX() {
		return Math.min(x1, x2);
	}

	public double getMinY() {
		return Math.min(y1, y2);
	}

	public double getMaxX() {
		return Math.max(x1, x2);
	}

	public double getMaxY() {
		return Math.max(y1, y2);
	}

	public double getLength() {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	/**
	 * Projects the item's point on the rail and returns its fraction along it, or NOT_ON_IT when
	 * the point lies off the rail.
	 */
	public double getPrc(Item o) {
		// This is the dot product of the item's offset with the rail vector, divided by the
		// squared length. For example, item (0.25, 0) on (0,0)-(1,0) gives 0.25.
		double prc = ((o.getX() - x1) * (x2 - x1) + (o.getY() - y1) * (y2 - y1)) / (getLength() * getLength());
		// Clamping measures a point beyond an end against that end point, so the distance check
		// below rejects it unless it lies within NEAR of the end.
		prc = Math.min(1, Math.max(0, prc));
		if (Math.hypot(o.getX() - getXprc(prc), o.getY() - getYprc(prc)) > NEAR) {
			return NOT_ON_IT;
		}
		// The snap is in length units, not fraction: 1e-12 along a unit rail returns exactly 0.
		if (prc * getLength() < NEAR) {
			return 0;
		}
		if ((1 - prc) * getLength() < NEAR) {
			return 1;
		}
		return prc;
	}

	public double getXprc(double prc) {
		return x1 + (x2 - x1) * prc;
	}

	public double getYprc(double prc) {
		return y1 + (y2 - y1) * prc;
	}

	/**
	 * Heading in radians, screen y downward: 0 right, PI/2 down, PI left, -PI/2 up.
	 */
	public double getAnglePrc(double prc, int dir) {
		// The same for any prc on a straight rail; DIR_DESC reverses the vector, so (0,0)-(1,0)
		// gives 0 ascending and PI descending.
		if (dir == Item.DIR_DESC) {
			return Math.atan2(y1 - y2, x1 - x2);
		}
		return Math.atan2(y2 - y1, x2 - x1);
	}

	public double getX1() {
		return x1;
	}

	public double getY1() {
		return y1;
	}

	public double getX2() {
		return x2;
	}

	public double getY2() {
		return y2;
	}
}
