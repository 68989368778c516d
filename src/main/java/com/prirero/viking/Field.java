/*
 * Lazily creates a single level and advances it one tick per change(). Each tick moves all items
 * first and then tests every item after the first against the player. Once over is set, change()
 * does nothing more. The player must stay at index 0, because change() casts it from there.
 */
package com.prirero.viking;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The level: a square grid of unit rails, the player, first of the items, and the computer items
 * that chase it. change() is one game tick; the game is over once a computer item reaches the
 * player or the player has covered every rail.
 */
public class Field {
	private static final int GRID_NODES = 6;
	private static Field instance;

	private List<Rail> rails = new ArrayList<Rail>();
	private List<Item> items = new ArrayList<Item>();
	private boolean over = false;

	public static Field getInstance() {
		if (instance == null) {
			instance = new Field();
		}
		return instance;
	}

	private Field() {
		// For each i, adds row i's horizontal rail and column i's vertical rail in turn, giving
		// 6*5*2 = 60 unit rails. Rail 0 runs from (0,0) to (1,0), rail 1 from (0,0) to (0,1), and
		// the last from (5,4) to (5,5).
		for (int i = 0; i < GRID_NODES; i++) {
			for (int j = 0; j < GRID_NODES - 1; j++) {
				rails.add(new StraightRail(j, i, j + 1, i));
				rails.add(new StraightRail(i, j, i, j + 1));
			}
		}
		PlayerItem player = new PlayerItem(rails.get(0), 0);
		for (Rail rail : rails) {
			rail.setPlayerItemShowDone(player);
		}
		items.add(player);
		// The last rail ends at the corner opposite the player.
		items.add(new ComputerItem(rails.get(rails.size() - 1), 1));
	}

	public List<Rail> getRails() {
		return rails;
	}

	public List<Item> getItems() {
		return items;
	}

	public void keyReleased(KeyEvent e) {
		for (Item item : items) {
			item.keyReleased(e);
		}
	}

	public void change() {
		if (over) {
			return;
		}
		for (Item item : items) {
			item.move();
		}
		PlayerItem player = (PlayerItem) items.get(0);
		// subList(1, size) skips the player, and the loop does not stop at the first catch.
		for (Item item : items.subList(1, items.size())) {
			if (item.doReach(player)) {
				over = true;
			}
		}
		if (player.allDone()) {
			over = true;
		}
	}
}
