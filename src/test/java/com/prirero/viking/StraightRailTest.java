/*
 * Checks fractions and headings on two unit rails meeting at (1, 0): one running right, the other
 * running down from there.
 */
package com.prirero.viking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StraightRailTest {
	private final StraightRail right = new StraightRail(0, 0, 1, 0);
	private final StraightRail down = new StraightRail(1, 0, 1, 1);

	@Test
	void prcIsTheFractionWhereTheItemLiesElseNotOnIt() {
		assertEquals(0.25, right.getPrc(new PlayerItem(right, 0.25)), 1e-12);
		assertEquals(Rail.NOT_ON_IT, down.getPrc(new PlayerItem(right, 0.25)));
		// (0.25, 0) against (2,0)-(3,0) clamps to the end (2, 0), which lies 1.75 away.
		assertEquals(Rail.NOT_ON_IT, new StraightRail(2, 0, 3, 0).getPrc(new PlayerItem(right, 0.25)));
		// a shared end counts for both rails, exactly at their ends
		assertEquals(0, down.getPrc(new PlayerItem(right, 1 - 1e-12)));
		assertEquals(1, right.getPrc(new PlayerItem(down, 1e-12)));
	}

	@Test
	void headingFollowsTheDirectionWithScreenYDownward() {
		assertEquals(0, right.getAnglePrc(0.5, Item.DIR_ASC), 1e-12);
		// abs accepts either sign of PI.
		assertEquals(Math.PI, Math.abs(right.getAnglePrc(0.5, Item.DIR_DESC)), 1e-12);
		assertEquals(Math.PI / 2, down.getAnglePrc(0.5, Item.DIR_ASC), 1e-12);
		assertEquals(-Math.PI / 2, down.getAnglePrc(0.5, Item.DIR_DESC), 1e-12);
	}
}
