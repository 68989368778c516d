/*
 * A Swing panel that mirrors the singleton Field: the constructor wraps each rail and item in a
 * drawable, and each update renders them into an offscreen image that is then drawn in one call.
 * The scale fits the box around all rails into the panel with a 10-pixel margin, and items are
 * painted after rails so they appear on top.
 */
package com.prirero.viking;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class DrawableField extends JPanel {
	private Image renderedField = null;
	
	private List<DrawableRail> rails;
	private List<DrawableItem> items;
	
	{
		rails = new ArrayList<DrawableRail>();
		items = new ArrayList<DrawableItem>();
	}
	
	public DrawableField() {
		for (Rail rail: Field.getInstance().getRails()) {
			rails.add(railFactory(rail));
		}
		for (Item item: Field.getInstance().getItems()) {
			items.add(itemFactory(item));
		}
	}
	
	@Override
	public void update(Graphics g) {		
		g.drawImage(getRenderedField(), 0, 0,null);
	}
	
	private Image getRenderedField() {
		// The image is reused and recreated only when the panel size changes.
		if (renderedField == null || 
				getWidth() != renderedField.getWidth(null) ||
				getHeight() != renderedField.getHeight(null)) {
			renderedField = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		}

		Graphics g = renderedField.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
		
		// Bounds start at ±1000 and grow to cover every rail.
		double minx = 1000, miny = 1000, maxx = -1000, maxy = -1000;
		for (DrawableRail rail: rails) {
			minx = Math.min(rail.getRail().getMinX(), minx);
			miny = Math.min(rail.getRail().getMinY(), miny);
			maxx = Math.max(rail.getRail().getMaxX(), maxx);
			maxy = Math.max(rail.getRail().getMaxY(), maxy);
		}
		// E.g. a 620×420 panel with rails spanning x 0–100 and y 0–50 gives min(600/100, 400/50) =
		// 6, and addX = 10.
		double mlt = Math.min((getWidth()-20) / (maxx-minx), (getHeight()-20) / (maxy-miny));
		int addX = 10 - (int)(minx*mlt);
		int addY = 10 - (int)(miny*mlt);		
		for (DrawableRail rail: rails) {
			rail.paint(g, mlt, addX, addY);
		}
		for (DrawableItem item: items) {
			item.paint(g, mlt, addX, addY);
		}
		g.dispose();
				
		return renderedField;
	}
	
	private DrawableRail railFactory(Rail r) {
		// Only straight rails get a drawable; any other kind adds null to the list.
		if (r instanceof StraightRail) {
			return new DrawableStraightRail((StraightRail)r);
		} else {
			return null;
		}		
	}
	
	private DrawableItem itemFactory(Item i) {
		if (i instanceof PlayerItem) {
			return new DrawablePlayerItem((PlayerItem)i);
		} else if (i instanceof ComputerItem) {
			return new DrawableComputerItem(i);
		}
		return null;
	}
}
