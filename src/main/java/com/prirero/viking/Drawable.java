/*
 * Painting contract: field coordinates are scaled by mlt and then shifted by addX, addY.
 */
package com.prirero.viking;

import java.awt.Graphics;

public interface Drawable {

	public void paint(Graphics g, double mlt, int addX, int addY);

}
