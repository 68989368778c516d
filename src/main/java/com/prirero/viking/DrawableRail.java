/*
 * Base for Drawable types holding their Rail, exposed by getRail.
 */
package com.prirero.viking;

public abstract class DrawableRail implements Drawable {
	protected Rail rail;

	public DrawableRail(Rail rail) {
		this.rail = rail;
	}

	public Rail getRail() {
		return rail;
	}
}
