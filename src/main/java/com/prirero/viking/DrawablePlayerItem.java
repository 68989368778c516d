/*
 * Paints the player item as a 16-pixel green disc; the -8 offsets centre it on the scaled
 * position.
 */
package com.prirero.viking;

import java.awt.Color;
import java.awt.Graphics;

public class DrawablePlayerItem extends DrawableItem {

	public DrawablePlayerItem(PlayerItem item) {
		super(item);
	}

	@Override
	public void paint(Graphics g, double mlt, int addX, int addY) {
		g.setColor(new Color(0, 180, 120));
		g.fillOval((int) (addX - 8 + mlt * item.getX()), (int) (addY - 8 + mlt * item.getY()), 16, 16);		
	}

}
