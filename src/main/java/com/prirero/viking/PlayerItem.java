/*
 * Player-controlled item that records which 0.1-long buckets of each rail it has passed over. move
 * marks the bucket under the item before and after the inherited movement. getAsDone, allRailDone
 * and noneRailDone query one rail's marks, and allDone checks them against the rail list of the
 * Field singleton. Arrow-key releases set the inherited nextDirChoose flag and nextDirAngle.
 */
package com.prirero.viking;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayerItem extends Item {
	protected static final double RAIL_PART_LEN = 0.1;
	/**
	 * Per rail, maps each bucket start (0, 0.1, 0.2 and so on below the rail length) to whether
	 * the player has covered it.
	 */
	protected Map<Rail, Map<Double, Boolean>> doneRails = new HashMap<Rail, Map<Double, Boolean>>();


	public PlayerItem(Rail rail, double prc) {
		super(rail, prc);
	}
	
	public void setAsDone(Rail r, double prc) {
		if (!doneRails.containsKey(r)) {
			HashMap<Double, Boolean> doneRail = new HashMap<Double, Boolean>();
			// The step rounds j to a bucket index before adding one, so keys are k*0.1 rather than
			// summed values; for length 0.25 the keys are 0, 0.1 and 0.2.
			for (double j = 0; j < r.getLength(); j = (Math.round(j / RAIL_PART_LEN) + 1) * RAIL_PART_LEN) {
				doneRail.put(new Double(j), new Boolean(false));
			}
			doneRails.put(r, doneRail);
		}
		// Rounds the distance along the rail down to the bucket start: 0.37 gives floor(3.7) = 3, about 0.3.
		double roundedPrc = Math.floor(prc * r.getLength() / RAIL_PART_LEN) * RAIL_PART_LEN;
		doneRails.get(r).put(roundedPrc, new Boolean(true));
	}
	
	public boolean getAsDone(Rail r, double prc) {
		if (!doneRails.containsKey(r)) {
			return false;
		}
		// Matches keys by value, and returns false when that bucket has no entry.
		double roundedPrc = Math.floor(prc * r.getLength() / RAIL_PART_LEN) * RAIL_PART_LEN; 
		for (Iterator i = doneRails.get(r).keySet().iterator(); i.hasNext();) {
			Double k = (Double) i.next();
			if (k.doubleValue() == roundedPrc) {
				return doneRails.get(r).get(k).booleanValue();
			}
		}
		return false;
	}
	
	public boolean allRailDone(Rail r) {
		if (!doneRails.containsKey(r)) {
			return false;
		}
		for (double j = 0; j < r.getLength(); j = (Math.round(j / RAIL_PART_LEN) + 1) * RAIL_PART_LEN) {
            // Looks keys up with the same stepping that setAsDone used, so the Double keys compare
            // equal.
            if (!doneRails.get(r).get(new Double(j)).booleanValue()) {
            	return false;
            }
		}
		return true;
	}

	public boolean noneRailDone(Rail r) {
		if (!doneRails.containsKey(r)) {
			return true;
		}
		for (double j = 0; j < r.getLength(); j = (Math.round(j / RAIL_PART_LEN) + 1) * RAIL_PART_LEN) {
            if (doneRails.get(r).get(new Double(j)).booleanValue()) {
            	return false;
            }
		}
		return true;
	}

	public boolean allDone() {
		List<Rail> rails = Field.getInstance().getRails();
		// A rail that has never been marked has no entry, so a smaller map means the player has
		// not covered every rail yet.
		if (doneRails.size() < rails.size()) {
			return false;
		}
		// Walks the field's rails by index, up to the number of tracked rails, and needs every
		// bucket of each one marked.
		for (int i = 0; i < doneRails.size(); i++) {
			for (double j = 0; j < rails.get(i).getLength(); j = (Math.round(j / RAIL_PART_LEN) + 1) * RAIL_PART_LEN) {
	            if (!doneRails.get(rails.get(i)).get(new Double(j)).booleanValue()) {
	            	return false;
	            }
			}
		}
		return true;
	}

	public void move() {
		// Marking both before and after the move records the bucket that is left and the one that
		// is reached, even when the move changes rail.
		setAsDone(getRail(), getPrc());
		super.move();
		setAsDone(getRail(), getPrc());
	}

	public void keyReleased(KeyEvent e) {
		// The angles use screen coordinates with y pointing down, so up is -π/2 and down is π/2;
		// other keys change nothing.
		switch(e.getKeyCode()) {
			case KeyEvent.VK_LEFT:
				nextDirChoose = true;
				nextDirAngle = Math.PI;
				break;
			case KeyEvent.VK_RIGHT:
				nextDirChoose = true;
				nextDirAngle = 0;
				break;
			case KeyEvent.VK_UP:
				nextDirChoose = true;
				nextDirAngle = -Math.PI/2;
				break;
			case KeyEvent.VK_DOWN:
				nextDirChoose = true;
				nextDirAngle = Math.PI/2;
				break;
		}
	}
}
