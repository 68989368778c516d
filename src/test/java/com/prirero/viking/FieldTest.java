/*
 * Resets the Field singleton by reflection before each test, so each test starts a new level.
 * Tests then drive it with key releases and ticks.
 */
package com.prirero.viking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Label;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The level: unit rails joining 6 by 6 nodes, the player at (0, 0) and a computer item at (5, 5).
 * A tick moves the player 0.04 and the computer item 0.06.
 */
class FieldTest {
	/**
	 * Fully qualified because java.lang.reflect.Field is imported under the short name.
	 */
	private com.prirero.viking.Field field;
	private PlayerItem player;
	private Item computer;

	@BeforeEach
	void newGame() throws Exception {
		Field instance = com.prirero.viking.Field.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The target is null because the field is static.
		instance.set(null, null);
		field = com.prirero.viking.Field.getInstance();
		player = (PlayerItem) field.getItems().get(0);
		computer = field.getItems().get(1);
	}

	private void key(int code) {
		// Field only routes key releases, so the test fires KEY_RELEASED events with a throwaway
		// Label as source.
		field.keyReleased(new KeyEvent(new Label(), KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	private void ticks(int n) {
		for (int i = 0; i < n; i++) {
			field.change();
		}
	}

	@Test
	void keysSteerThePlayerRoundACornerAndItStopsAtADeadEnd() {
		// Up from (0,0) leads off the grid, so ten ticks leave the player in place. Twenty ticks
		// right reach x=0.8. The player keeps right for five more ticks to the node at x=1, then
		// turns down for five ticks, to y=0.2.
		key(KeyEvent.VK_UP);
		ticks(10);
		assertEquals(0, player.getX(), 1e-9);
		assertEquals(0, player.getY(), 1e-9);
		key(KeyEvent.VK_RIGHT);
		ticks(20);
		key(KeyEvent.VK_DOWN);
		ticks(10);
		assertEquals(1, player.getX(), 1e-9);
		assertEquals(0.2, player.getY(), 1e-9);
	}

	@Test
	void aRailCoveredEndToEndIsAllDone() {
		List<Rail> rails = field.getRails();
		key(KeyEvent.VK_RIGHT);
		// Thirty ticks at 0.04 cover 1.2 units: all of rail 0, (0,0)-(1,0), and part of rail 2,
		// (1,0)-(2,0). Rail 1 runs down from (0,0) and stays untouched.
		ticks(30);
		assertTrue(player.allRailDone(rails.get(0)));
		assertFalse(player.allRailDone(rails.get(2)));
		assertFalse(player.noneRailDone(rails.get(2)));
		assertTrue(player.noneRailDone(rails.get(1)));
		// a rail two units long has twice the buckets, all reached by its fractions
		StraightRail longRail = new StraightRail(0, 0, 2, 0);
		for (int i = 0; i < 20; i++) {
			// Fractions 0.025 to 0.975, one in each twentieth of the rail.
			player.setAsDone(longRail, i * 0.05 + 0.025);
		}
		assertTrue(player.allRailDone(longRail));
		assertTrue(player.getAsDone(longRail, 0.99));
	}

	@Test
	void computerItemClosesInAndACatchEndsTheGame() {
		double distance = Math.hypot(computer.getX() - player.getX(), computer.getY() - player.getY());
		ticks(20);
		assertTrue(Math.hypot(computer.getX() - player.getX(), computer.getY() - player.getY()) < distance - 0.5);
		// Up to 300 more ticks, stopping at the catch.
		for (int i = 0; i < 300 && !computer.doReach(player); i++) {
			field.change();
		}
		assertTrue(computer.doReach(player));
		double x = computer.getX(), y = computer.getY();
		key(KeyEvent.VK_RIGHT);
		ticks(10);
		// After the catch, change() returns at once, so nothing moves even after a key.
		assertEquals(x, computer.getX());
		assertEquals(y, computer.getY());
		assertEquals(0, player.getX());
	}

	@Test
	void coveringEveryRailEndsTheGame() {
		for (Rail rail : field.getRails()) {
			for (int i = 0; i < 10; i++) {
				// Fractions 0.05 to 0.95 mark every rail done without moving the player.
				player.setAsDone(rail, i * 0.1 + 0.05);
			}
		}
		assertTrue(player.allDone());
		field.change();
		// Read after the first tick, because that tick still moves the items before it sets over.
		double x = computer.getX(), y = computer.getY();
		ticks(10);
		assertEquals(x, computer.getX());
		assertEquals(y, computer.getY());
	}
}
