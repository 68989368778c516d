/*
 * Draws one straight rail: thick olive when the player has done all of it, thin black when none,
 * and otherwise in one-pixel steps, each thick or thin by whether the rail fraction at that step's
 * midpoint is done.
 */
package com.prirero.viking;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class DrawableStraightRail extends DrawableRail {

	public DrawableStraightRail(StraightRail rail) {
		super(rail);
	}

	@Override
	public void paint(Graphics g, double mlt, int addX, int addY) {
		Graphics2D g2d = (Graphics2D) g;
		
		g2d.setColor(Color.BLACK);
		StraightRail rail = (StraightRail)this.rail;
		
		int rx1 = (int)(addX + mlt*rail.getX1());
		int rx2 = (int)(addX + mlt*rail.getX2());
		int ry1 = (int)(addY + mlt*rail.getY1());
		int ry2 = (int)(addY + mlt*rail.getY2());
		
		if (rail.getPlayerItemShowDone().allRailDone(rail)) { 
			g2d.setStroke(new BasicStroke(3));
			g2d.setColor(new Color(150, 150, 0));
			g2d.drawLine(rx1, ry1, rx2, ry2);			
			return;
		}
		if (rail.getPlayerItemShowDone().noneRailDone(rail)) { 
			g2d.setStroke(new BasicStroke(1));
			g2d.drawLine(rx1, ry1, rx2, ry2);			
			return;
		}
		
		// step one pixel along the major axis, a fraction along the other
		double incX, incY;
		// E.g. (0,0) to (10,40): y is the major axis, so incY = 1 and incX = 0.25; both signs flip
		// when the line runs backward.
		if (Math.abs(rx1-rx2) < Math.abs(ry1-ry2)) {
			incY = 1;
			incX = (double) (rx2 - rx1) / (ry2 - ry1);
			if (ry2 < ry1) {
				incY *= -1;
				incX *= -1;
			}
		} else {
			incX = 1;
			incY = (double) (ry2 - ry1) / (rx2 - rx1);
			if (rx2 < rx1) {
				incY *= -1;
				incX *= -1;
			}
		}
				
		double x = rx1, y = ry1, prc;
		while ((int) Math.round(x) != rx2 || (int) Math.round(y) != ry2) {
			if (Math.abs(incX) > Math.abs(incY)) {
				// The fraction is taken at the step's midpoint: on x from 0 to 100 with incX = 1,
				// x = 20 gives prc = 0.205.
				prc = (x + incX/2 - rx1) / (rx2 - rx1);
			} else {
				prc = (y + incY/2 - ry1) / (ry2 - ry1);
			}
			
			if (rail.getPlayerItemShowDone().getAsDone(rail, prc)) {
				g2d.setStroke(new BasicStroke(3));
			} else {
				g2d.setStroke(new BasicStroke(1));
			}
			
			g2d.drawLine((int) x, (int) y, (int) (x+incX), (int) (y+incY));
			x += incX;
			y += incY;
		}
	}

}
