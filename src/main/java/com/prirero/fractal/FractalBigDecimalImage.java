package com.prirero.fractal;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a BigDecimal version of the Fractal Image
 * calculation. 
 * 
 */
public class FractalBigDecimalImage extends FractalDoubleImage
{

	/**
	 * Pixels are computed with BigDecimal so that deep zooms keep digits a double would lose.
	 */
	public FractalBigDecimalImage(int width, int height, int imageType, BigDecimal cx, BigDecimal cy, BigDecimal zoom, int iterationMax)
	{
		super(width, height, imageType, cx, cy, zoom, iterationMax);
	}

	/**
	 * Calculate the number of iteration before z goes over the boundary of the standard Mandelbrot Set
	 * the Mandelbrot Set is defined by initial condition that z0=0+0*i and an endless iterative function
	 * zn+1 = zn*zn + c where c is the complex coordinate as define by px=c.real and py=c.imaginary
	 * 
	 * @param px
	 *            The real part of the complex coordinate c
	 * @param py
	 *            The imaginary part of the complex coordinate c
	 * @return 0 if the number is inside the Mandelbrot, otherwise the number of iteration before it goes
	 *         over an arbitrary boundary
	 */
	private int getMandelbrot(BigDecimal px, BigDecimal py)
	{
		BigDecimal zx = BigDecimal.ZERO;
		BigDecimal zy = BigDecimal.ZERO;
		BigDecimal n2 = new BigDecimal(2);
		BigDecimal n4 = new BigDecimal(4);
		// Every this many iterations the working precision drops by one digit. iterationsMax 1000
		// gives 32, so about 31 digits are shed by the end, never going below 5.
		int opt_modItMaxDecPrecision = (int) (2 + this.iterationsMax * 0.03);

		// Std precision, RoundingMode.DOWN just truncates
		int opt_precision = Math.max(MathContext.DECIMAL64.getPrecision(), Math.max(px.precision(), py.precision()));
		// The precision starts at the digit count of whichever coordinate has more digits, and at no
		// fewer than the 16 digits of a double, so that short coordinates such as 0 or -0.5 still
		// iterate accurately.
		MathContext mc = new MathContext(opt_precision, RoundingMode.DOWN);

		// Calculation time optimization: we keep the square of zx and zy so we don't have to calculate it twice
		BigDecimal zxc = BigDecimal.ZERO;
		BigDecimal zyc = BigDecimal.ZERO;

		for(int i = 0; i < this.iterationsMax; i++)
		{
			// Add and subtract take no MathContext, so they stay exact; only the products are
			// rounded. zxc and zyc still hold the squares of the previous z at this point.
			BigDecimal nzx = zxc.subtract(zyc).add(px);
			BigDecimal nzy = zx.multiply(zy, mc).multiply(n2, mc).add(py);
			// A zero keeps the scales of its factors, and the exact adds would carry them into every
			// later z: on the real axis that scale grows without end and the iteration stalls.
			zx = nzx.signum() == 0 ? BigDecimal.ZERO : nzx;
			zy = nzy.signum() == 0 ? BigDecimal.ZERO : nzy;
			zxc = zx.multiply(zx, mc);
			zyc = zy.multiply(zy, mc);
			// compareTo returns 1 only when the sum is strictly greater than 4, so escape means
			// |z| > 2. Returning i+1 keeps 0 free for points that never escape.
			if(zxc.add(zyc).compareTo(n4) == 1)
			{
				return i+1;
			}
			// Lower the precision periodically, never below 5 digits
			if((i + 1) % opt_modItMaxDecPrecision == 0)
			{
				mc = new MathContext(Math.max(5, mc.getPrecision()-1), RoundingMode.DOWN);
			}
		}
		return 0;
	}
	
	/**
	 * will only works for the main circle (during the creation of the seed) but will not consider a perfect spiral as one entity
	 */
	private int getMandelbrotOrbit(BigDecimal px, BigDecimal py)
	{
		BigDecimal zx = BigDecimal.ZERO;
		BigDecimal zy = BigDecimal.ZERO;
		BigDecimal n2 = new BigDecimal(2);
		BigDecimal n4 = new BigDecimal(4);
		// The precision here is the scale of px, its digits after the point. A scale of 0 makes
		// the MathContext unlimited, and a negative scale throws.
		int opt_precision = px.scale();
		MathContext mc = new MathContext(opt_precision, RoundingMode.DOWN);

		// Calculation time optimization: we keep the square of zx and zy so we don't have to calculate it twice
		BigDecimal zxc = BigDecimal.ZERO;
		BigDecimal zyc = BigDecimal.ZERO;
		// Every past z is kept and compared exactly, so step i costs O(i) comparisons. An exact
		// repeat means a cycle, and the point counts as inside.
		List<BigDecimal> pastZx = new ArrayList<BigDecimal>();
		List<BigDecimal> pastZy = new ArrayList<BigDecimal>();
		for(int i = 0; i < this.iterationsMax; i++)
		{
			BigDecimal nzx = zxc.subtract(zyc).add(px);
			BigDecimal nzy = zx.multiply(zy, mc).multiply(n2, mc).add(py);
			zx = nzx.signum() == 0 ? BigDecimal.ZERO : nzx;
			zy = nzy.signum() == 0 ? BigDecimal.ZERO : nzy;

			// Check for fixpoint/periodicity
			for(int j=0; j<pastZx.size(); j++){
				if(zx.compareTo(pastZx.get(j))==0 && zy.compareTo(pastZy.get(j))==0){
					System.out.println(iterationsMax-j+"!");
					return 0;
				}
			}
			pastZx.add(zx);
			pastZy.add(zy);
			zxc = zx.multiply(zx, mc);
			zyc = zy.multiply(zy, mc);
			if(zxc.add(zyc).compareTo(n4) == 1)
			{
				return i+1;
			}
		}
		return 0;
	}

	@Override
	protected void createImage()
	{
		// An empty image computes nothing and leaves beautySide as it was.
		if(this.getWidth() <= 0 || this.getHeight() <= 0)
		{
			return;
		}

		// Preparing for using the BigDecimal for the zoom and coordinates (just avoiding convention through
		// double
		int tx = this.getWidth();
		int ty = this.getHeight();
		BigDecimal btx = new BigDecimal(tx);
		BigDecimal bty = new BigDecimal(ty);

		// MathContext used HERE -> to improve
		MathContext mc = new MathContext(Math.max(MathContext.DECIMAL64.getPrecision(), Math.max(this.cx.precision(), cy.precision())), RoundingMode.DOWN);
		// This is the step between pixels, with the full width spanning 1/zoom. For example, zoom
		// 0.25 and width 400 give a step of 0.01. The step and the products below keep at least
		// 16 digits, so a center with few digits still gives every pixel its own coordinates.
		final BigDecimal opt_zoom = BigDecimal.ONE.divide(this.zoom.multiply(btx), mc);
		BigDecimal nm05 = new BigDecimal(-0.5);
		// This is the left edge: cx minus half the width in steps. With cx -0.5, a step of 0.01
		// and 400 pixels it is -2.5. The vertical edge uses the same step, so pixels stay square.
		final BigDecimal opt_cx = btx.multiply(nm05).multiply(opt_zoom, mc).add(this.cx);// don't set scale
																							// right now
		final BigDecimal opt_cy = bty.multiply(nm05).multiply(opt_zoom, mc).add(this.cy);// don't set scale
																							// right now

		// Color code array to be used
		ColorFactory cf = new ColorFactory(this.iterationsMax, this.zoom);
		// getMandelbrot returns 0 to iterationsMax, hence iterationsMax+1 entries.
		final int[] opt_colorCode = new int[this.iterationsMax + 1];
		for(int i = 0; i < this.iterationsMax + 1; i++)
		{
			opt_colorCode[i] = cf.getColorCodeFromIterationHSV(i);
		}

		// Each side/limit of the image is treated as a specific entity for the beauty level
		final int[][] occurenceBeauty = new int[4][];
		for(int i = 0; i < 4; i++)
		{
			occurenceBeauty[i] = new int[this.iterationsMax + 1];
			for(int j = 0; j < this.iterationsMax + 1; j++)
			{
				occurenceBeauty[i][j] = 0;
			}
		}
		// We preload the 2 lists xs and ys with the BigDecimal calculated coordinate
		final List<BigDecimal> opt_xs = new ArrayList<BigDecimal>();
		// Coordinates are built once per column and once per row, not once per pixel, which saves
		// BigDecimal products in the inner loop.
		for(int x = 0; x < tx; x++)
		{
			opt_xs.add(opt_cx.add(opt_zoom.multiply(new BigDecimal(x), mc)));
		}
		final List<BigDecimal> opt_ys = new ArrayList<BigDecimal>();
		for(int y = 0; y < ty; y++)
		{
			opt_ys.add(opt_cy.add(opt_zoom.multiply(new BigDecimal(y), mc)));
		}

		// Each side/limit of the image is treated as a specific entity for the beauty level
		final Map<Integer, Integer>[] occurenceBeautyHM = new HashMap[4];
		for(int i = 0; i < 4; i++)
		{
			occurenceBeautyHM[i] = new HashMap<Integer, Integer>();
		}

		// These are the sample lines at one fifth and four fifths of each side. Indexes 0 and 2
		// are columns, 1 and 3 are rows; width 500 gives columns 100 and 400.
		final int[] opt_beautyLimits = new int[] { tx / 5, ty / 5, tx * 4 / 5, ty * 4 / 5 };

		// Marks the pixels that have already been calculated
		final boolean[][] opt_done = new boolean[tx][];
		for(int x = 0; x < tx; x++)
		{
			opt_done[x] = new boolean[ty];
		}
		for(int x = 0; x < tx; x++)
		{
			for(int y = 0; y < ty; y++)
			{
				opt_done[x][y] = false;
			}
		}

		// Two passes: the first calculates every pixel except the inner ones with an even x + y, the second
		// copies those from their 4 neighbors when they all share a color, or calculates them otherwise.
		for(int i = 0; i < 2; i++)
		{
			for(int x = 0; x < tx; x++)
			{
				for(int y = 0; y < ty; y++)
				{
					if(opt_done[x][y])
					{
						continue;
					}
					else if(i == 0 && (x + y) % 2 == 0 && x > 0 && x < tx - 1 && y > 0 && y < ty - 1)
					{
						continue; // employed here for better complexity and maybe better readability
					}
					else if(i == 1 && (x + y) % 2 == 0 && x > 0 && x < tx - 1 && y > 0 && y < ty - 1
							&& this.getRGB(x - 1, y) == this.getRGB(x + 1, y)
							&& this.getRGB(x, y - 1) == this.getRGB(x, y + 1)
							&& this.getRGB(x - 1, y) == this.getRGB(x, y - 1))
					{
						// A copied pixel is neither marked done nor counted in the beauty
						// statistics.
						this.setRGB(x, y, this.getRGB(x - 1, y));
					}
					else
					{
						final BigDecimal px = opt_xs.get(x);
						final BigDecimal py = opt_ys.get(y);
						final int val = getMandelbrot(px, py); // important call
						this.setRGB(x, y, opt_colorCode[val]);

						// Where a column line meets a row line, the pixel is counted only for the
						// row, since the row checks come last.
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
						opt_done[x][y] = true;
					}
				}
			}
		}

		// Each side scores the square root of its share of distinct iteration counts, so 50 of 100
		// possible gives about 0.71. A line with no computed pixels scores 0.
		final double opt_mlt = 1.0 / (this.iterationsMax + 1.0);
		for(int i = 0; i < 4; i++)
		{
			this.beautySide[i] = opt_mlt * occurenceBeautyHM[i].keySet().size();
			this.beautySide[i] = Math.sqrt(this.beautySide[i]);
		}
	}

	/**
	 * This variant computes every pixel in one pass and advances the coordinates by repeated exact
	 * addition.
	 */
	protected void createImageRegular()
	{
		if(this.getWidth() <= 0 || this.getHeight() <= 0)
		{
			return;
		}

		// Preparing for using the BigDecimal for the zoom and coordinates (just avoiding convention through
		// double
		int tx = this.getWidth();
		int ty = this.getHeight();
		BigDecimal btx = new BigDecimal(tx);
		BigDecimal bty = new BigDecimal(ty);

		// Here the step per pixel is 1/zoom, not 1/(zoom·width) as in createImage. It is rounded
		// to as many decimal places as zoom has significant digits.
		final BigDecimal opt_zoom = BigDecimal.ONE.divide(this.zoom, zoom.precision(), BigDecimal.ROUND_HALF_DOWN);
		BigDecimal nm05 = new BigDecimal(-0.5);
		final BigDecimal opt_cx = btx.multiply(nm05).multiply(opt_zoom).add(this.cx);// don't set scale right
																						// now
		final BigDecimal opt_cy = bty.multiply(nm05).multiply(opt_zoom).add(this.cy);// don't set scale right
																						// now
		final int opt_cScale = this.cx.scale() + btx.scale();
		opt_cx.setScale(opt_cScale, BigDecimal.ROUND_HALF_DOWN);
		opt_cy.setScale(opt_cScale, BigDecimal.ROUND_HALF_DOWN);
		opt_zoom.setScale(opt_cScale, BigDecimal.ROUND_HALF_DOWN);

		// Color code array to be used
		ColorFactory cf = new ColorFactory(this.iterationsMax, this.zoom);
		final int[] opt_colorCode = new int[this.iterationsMax + 1];
		for(int i = 0; i < this.iterationsMax + 1; i++)
		{
			opt_colorCode[i] = cf.getColorCodeFromIterationHSV(i);
		}

		// Each side/limit of the image is treated as a specific entity for the beauty level
		final Map<Integer, Integer>[] occurenceBeautyHM = new HashMap[4];
		for(int i = 0; i < 4; i++)
		{
			occurenceBeautyHM[i] = new HashMap<Integer, Integer>();
		}

		final int[] opt_beautyLimits = new int[] { tx / 5, ty / 5, tx * 4 / 5, ty * 4 / 5 };

		// BigDecimal addition is exact, so stepping by opt_zoom accumulates no rounding drift.
		BigDecimal px = opt_cx;
		for(int x = 0; x < tx; x++)
		{
			BigDecimal py = opt_cy;
			// Stats
			if(x == 1 || x == 4 || x % 40 == 0)
			{
				System.out.print(x + " ");
			}
			for(int y = 0; y < ty; y++)
			{
				final int val = getMandelbrot(px, py); // important call
				setRGB(x, y, opt_colorCode[val]);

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
				py = py.add(opt_zoom);
			}

			px = px.add(opt_zoom);
		}
		final double opt_mlt = 1.0 / (this.iterationsMax + 1.0);
		for(int i = 0; i < 4; i++)
		{
			this.beautySide[i] = opt_mlt * occurenceBeautyHM[i].keySet().size();
			this.beautySide[i] = Math.sqrt(this.beautySide[i]);
		}
	}

}
