package com.prirero.fractal;

import java.awt.Color;
import java.math.BigDecimal;

/**
 * This class is the utility that provide pseudo random color. The main method to use is
 * getColorCodeFromIterationHSV (or getColorCodeFromIteration which give a bad color pattern).
 * The zoom of the image is kept so that the HSV pattern varies with its order of magnitude.
 */
public class ColorFactory
{

	private int			iterationsMax;
	private BigDecimal	imageZoom;
	private double		logImageZoom;

	public ColorFactory(int iterationMax, BigDecimal imageZoom)
	{
		this.iterationsMax = iterationMax;
		this.setImageZoom(imageZoom);
	}

	public int getIterationMax()
	{
		return iterationsMax;
	}

	public void setIterationMax(int iterationMax)
	{
		this.iterationsMax = iterationMax;
	}

	public BigDecimal getImageZoom()
	{
		return imageZoom;
	}

	public void setImageZoom(BigDecimal imageZoom)
	{
		this.imageZoom = imageZoom;
		// Only the order of magnitude is kept: zoom 1000 gives 3. A zoom whose double is 0 gives
		// -Infinity, which later turns the sine into NaN.
		this.logImageZoom = Math.log10(imageZoom.doubleValue()); // Only the order of Magnitude of the zoom is needed
	}

	public int getColorCodeFromIteration(int n)
	{
		// Packs blue in the low byte, green in the middle byte and red in the high byte. Red wraps
		// at 255, not 256. n=1 gives 11 + 5·256 + 65536.
		return n * 11 % 256 + (n * 5 % 256) * 256 + (n % 255) * 256 * 256;
	}

	public int getColorCodeFromIterationGray(int n)
	{
		if(n == 0)
		{
			return 0;
		}
		else
		{
			return (255 - (n * 5 % 256)) * 256 * 256 + (255 - (n * 5 % 256)) * 256 + (255 - (n * 5 % 256));
		}
	}

	public int getColorCodeFromIterationHSV(int n)
	{
		// Hue repeats every 128 iterations. The saturation exponent swings between 0.5 and 2.5
		// with the zoom's magnitude. Brightness stays in (0,1], so no colour is pure black.
		return Color.HSBtoRGB(((n * 2) % 256) / 256f, (float) Math.pow((5 + n * 15) % 256 / 256f, (Math.sin(this.logImageZoom * 5) + 1.5)), 1 - (n * n / 10) % 256 / 256f);
	}

}
