/*
 * Base for Drawable types that hold the Item they draw.
 */
package com.prirero.viking;

public abstract class DrawableItem implements Drawable {
	protected Item item;

	public DrawableItem(Item item) {
		this.item = item;
	}
}
