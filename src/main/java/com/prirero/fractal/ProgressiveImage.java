/*
 * BufferedImage that carries the complex-plane center and the zoom it was rendered at, plus four
 * per-side scores that stay zero until a subclass fills them.
 */
package com.prirero.fractal;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;

public abstract class ProgressiveImage extends BufferedImage {

	protected BigDecimal cx, cy;
	protected BigDecimal zoom;
	protected double[] beautySide;

	public ProgressiveImage(int width, int height, int imageType, BigDecimal cx, BigDecimal cy, BigDecimal zoom) {
		super(width, height, imageType);
		this.cx = cx;
		this.cy = cy;
		this.zoom = zoom;
		beautySide = new double[] { 0, 0, 0, 0 };
	}

	public double getBeautySide(int n) {
		// n must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
		return beautySide[n];
	}

	public BigDecimal getCx() {
		return cx;
	}

	public BigDecimal getCy() {
		return cy;
	}
}
