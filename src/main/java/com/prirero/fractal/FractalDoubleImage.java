package com.prirero.fractal;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a Double version of the FractalImage calculation.
 * 
 */
public class FractalDoubleImage extends ProgressiveImage
{
	protected int iterationsMax;

	public FractalDoubleImage(int width, int height, int imageType, BigDecimal cx, BigDecimal cy, BigDecimal zoom, int iterationMax)
	{
		super(width, height, imageType, cx, cy, zoom);
		this.iterationsMax = iterationMax;
	}

	/**
	 * Copies bi pixel by pixel, so that calculateBeautySide can measure an existing image.
	 */
	public FractalDoubleImage(BufferedImage bi, int imageType, BigDecimal cx, BigDecimal cy, BigDecimal zoom, int iterationMax)
	{
		super(bi.getWidth(), bi.getHeight(), imageType, cx, cy, zoom);
		this.iterationsMax = iterationMax;
		for(int x = 0; x < this.getWidth(); x++)
		{
			for(int y = 0; y < this.getHeight(); y++)
			{
				this.setRGB(x, y, bi.getRGB(x, y));
			}
		}

	}

	/**
	 * Give the number of colors whose share of the whole image is above the given threshold
	 */
	public int getNbColors(double threasold)
	{
		Map<String, Integer> m = new HashMap<String, Integer>();
		for(int x = 0; x < this.getWidth(); x++)
		{
			for(int y = 0; y < this.getHeight(); y++)
			{
				if(m.containsKey(String.valueOf(this.getRGB(x, y))))
				{
					m.put(String.valueOf(this.getRGB(x, y)), m.get(String.valueOf(this.getRGB(x, y))) + 1);
				}
				else
				{
					m.put(String.valueOf(this.getRGB(x, y)), 1);
				}
			}
		}

		int res = 0;
		for(String s : m.keySet())
		{
			if(m.get(s) > this.getWidth() * this.getHeight() * threasold)
			{
				res++;
			}
		}
		return res;
	}

	/**
	 * Calculate the number of iteration before z goes over the boundary of the standard Mandelbrot Set
	 * the Mandelbrot Set is defined by initial condition that z0=0+0*i and an endless iterative function
	 * zn+1 = zn*zn + c where c is the complex coordinate as define by cx=c.real and cy=c.imaginary
	 * 
	 * @param cx
	 *            The real part of the complex coordinate c
	 * @param cy
	 *            The imaginary part of the complex coordinate c
	 * @return 0 if the number is inside the Mandelbrot, otherwise the number of iteration before it goes
	 *         over an arbitrary boundary
	 */
	private int getMandelbrot(double cx, double cy)
	{
		double zx = 0, zy = 0;
		for(int i = 0; i < this.iterationsMax; i++)
		{
			double nzx = zx * zx - zy * zy + cx;
			double nzy = 2 * zx * zy + cy;
			zx = nzx;
			zy = nzy;
			// Strictly above 4 means |z| > 2. Returning i+1 keeps 0 for points that never escape.
			if((zx * zx + zy * zy) > 4)
			{
				return i+1;
			}
		}
		return 0;
	}

	protected void createImage()
	{
		if(this.getWidth() <= 0 || this.getHeight() <= 0)
		{
			return;
		}

		double dcx = this.cx.doubleValue();
		double dcy = this.cy.doubleValue();
		double dzoom = this.zoom.doubleValue();
		int tx = this.getWidth();
		int ty = this.getHeight();
		// 1f is widened to double. The width spans 1/zoom, so zoom 0.25 on 400 pixels gives a step
		// of 0.01.
		final double opt_dZoom = 1f / dzoom / tx;
		// This is the top-left corner. Both axes share one step, so the height spans ty·step.
		final double opt_cx = -(tx * 0.5) * opt_dZoom + dcx;
		final double opt_cy = -(ty * 0.5) * opt_dZoom + dcy;
		final int[] opt_colorCode = new int[this.iterationsMax + 1];
		ColorFactory cf = new ColorFactory(this.iterationsMax, this.zoom);
		for(int i = 0; i < this.iterationsMax + 1; i++)
		{
			opt_colorCode[i] = cf.getColorCodeFromIterationHSV(i);
		}

		final Map<Integer, Integer>[] occurenceBeautyHM = new Map[4];
		for(int i = 0; i < 4; i++)
		{
			occurenceBeautyHM[i] = new HashMap<Integer, Integer>();
		}
		final int[] opt_beautyLimits = new int[] { tx / 5, ty / 5, tx * 4 / 5, ty * 4 / 5 };

		for(int x = 0; x < tx; x++) 
		{
			// x is recomputed by multiplication for each column, while y accumulates by addition
			// and can drift by a few ulps down a column.
			double px = opt_dZoom * x + opt_cx;
			double py = opt_cy;
			for(int y = 0; y < ty; y++)
			{
				final int val = getMandelbrot(px, py); // important call
				this.setRGB(x, y, opt_colorCode[val]);
				int n = -1;
				if(x == opt_beautyLimits[0])
				{
					n = 0;
				}
				if(x == opt_beautyLimits[2])
				{
					n = 2;
				}
				if(y == opt_beautyLimits[1])
				{
					n = 1;
				}
				if(y == opt_beautyLimits[3])
				{
					n = 3;
				}
				if(n > -1)
				{
					if(occurenceBeautyHM[n].containsKey(val))
					{
						occurenceBeautyHM[n].put(val, occurenceBeautyHM[n].get(val) + 1);
					}
					else
					{
						occurenceBeautyHM[n].put(val, 1);
					}
				}
				py += opt_dZoom; 
			}
		}
		double opt_mlt = 1.0 / (this.iterationsMax + 1.0);
		for(int i = 0; i < 4; i++)
		{
			// Distinct counts on a line cannot exceed iterationsMax+1, so the score stays within
			// 0..1.
			this.beautySide[i] =  opt_mlt * occurenceBeautyHM[i].keySet().size();
			this.beautySide[i] = Math.sqrt(this.beautySide[i]);
		}

	}

	/**
	 * Recounts the sample lines from stored RGB values rather than iteration counts, so two counts
	 * sharing one colour count once. The sum is added to the current beautySide before the square
	 * root, so a prior value is combined, not replaced.
	 */
	public void calculateBeautySide()
	{
		int tx = this.getWidth();
		int ty = this.getHeight();
		final Map<Integer, Integer>[] occurenceBeautyHM = new HashMap[4];
		for(int i = 0; i < 4; i++)
		{
			occurenceBeautyHM[i] = new HashMap<Integer, Integer>();
		}
		final int[] opt_beautyLimits = new int[] { tx / 5, ty / 5, tx * 4 / 5, ty * 4 / 5 };

		for(int x = 0; x < tx; x++)
		{
			for(int y = 0; y < ty; y++)
			{
				final int val = this.getRGB(x, y); // The part that differ
				int n = -1;
				// Where lines cross, the row line wins because its checks come last.
				if(x == opt_beautyLimits[0])
				{
					n = 0;
				}
				if(x == opt_beautyLimits[2])
				{
					n = 2;
				}
				if(y == opt_beautyLimits[1])
				{
					n = 1;
				}
				if(y == opt_beautyLimits[3])
				{
					n = 3;
				}
				if(n > -1)
				{
					if(occurenceBeautyHM[n].containsKey(val))
					{
						occurenceBeautyHM[n].put(val, occurenceBeautyHM[n].get(val) + 1);
					}
					else
					{
						occurenceBeautyHM[n].put(val, 1);
					}
				}
			}
		}
		double opt_mlt = 1.0 / (this.iterationsMax + 1.0);
		for(int i = 0; i < 4; i++)
		{
			this.beautySide[i] += opt_mlt * occurenceBeautyHM[i].keySet().size();
			this.beautySide[i] = Math.sqrt(this.beautySide[i]);
		}
	}
}
