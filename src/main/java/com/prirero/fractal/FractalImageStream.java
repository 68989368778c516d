/*
 * Produces a fractal zoom as a pull stream of JPEG video frames for the media framework. Each read
 * call computes a zoom that grows by 1.8% per frame with a beat-synced wobble. It then moves the
 * center by a velocity updated from the previous frame's four side scores, renders with a double
 * or BigDecimal image depending on the zoom, and overlays a credit line and an end fade. Finally
 * it saves a PNG copy and fills the buffer. Calls must come in frame order, because the center,
 * the velocity and the previous frame carry over from one read to the next.
 */
package com.prirero.fractal;

import com.prirero.Base64;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferStream;

public class FractalImageStream implements PullBufferStream {
	private static final String URL_STRING_DATA_OUT = "http://localhost/divers/fractales.php";
	/**
	 * Tempo for the zoom wobble; the amplitude is in frames of the zoom exponent and the phase is
	 * in radians.
	 */
	private static final double BPM = 119;
	private static final double BPM_AMPL = 2, BPM_PHASIS = 0;
	private static final String COPY_TEXT = "fractals.example + composer (bells bells) - cc by nc ca - 2010";
	/**
	 * Zoom above which rendering switches to BigDecimal arithmetic; with 0.01 * 1.018^n = 1e12,
	 * this happens around frame 1807.
	 */
	private static final double LIMIT_DOUBLE_BIGDEC = 1e12;

	private VideoFormat format;
	/**
	 * Index of the frame the next read produces, also used as its sequence number.
	 */
	private int nextImage = 0;
	private int length;
	private boolean ended = false;
	/**
	 * Previous frame; read takes its center and side scores to steer the next frame, and
	 * getLastImage hands it to the listener.
	 */
	private FractalDoubleImage lastImage;
	/**
	 * Center in the complex plane and its per-frame velocity; the velocity persists between frames
	 * and is damped, not reset.
	 */
	private BigDecimal cx, cy, dcx, dcy;
	private ActionListener actionListener;
	private Date startTime;

	public FractalImageStream(int width, int height, int length, int frameRate, ActionListener actionListener) {
		this.length = length;
		this.actionListener = actionListener;
		lastImage = null;
		dcx = BigDecimal.ZERO;
		dcy = BigDecimal.ZERO;

		// Starting center; the velocity starts at zero, so the first frame renders exactly here.
		cx = new BigDecimal("0");
		cy = new BigDecimal("0.64190607008410503668908");

		format = new VideoFormat("jpeg", new Dimension(width, height), Format.NOT_SPECIFIED, Format.byteArray, frameRate);

		startTime = new Date();
	}

	@Override
	public boolean willReadBlock() {
		return false;
	}

	@Override
	public void read(Buffer buf) throws IOException {

		buf.setOffset(0);

		if (nextImage >= length) {
			buf.setEOM(true);
			buf.setLength(0);
			ended = true;
			System.out.println("\nEnd");
			return;
		}

		// Five significant digits, truncated, for the zoom, the step and the velocity, which keeps
		// their BigDecimal arithmetic short.
		MathContext mc = new MathContext(5, RoundingMode.DOWN);

		buf.setSequenceNumber(nextImage);

		double imageNo = nextImage;
		// make the zoom pulse in time with the beat
		// Frame count divided by frame rate gives seconds, and BPM / 60 gives beats per second, so
		// the sine does one cycle per beat. It shifts the zoom exponent by up to BPM_AMPL frames;
		// at 25 fps and 119 BPM that is about 12.6 frames per beat.
		imageNo += BPM_AMPL * Math.sin(BPM_PHASIS + (nextImage) * 6.2816 / format.getFrameRate() * BPM / 60);

		// Zoom is exponential in the frame index: frame 0 gives 0.01, and frame 100 gives about
		// 0.01 * 5.95 = 0.0595, before the wobble.
		BigDecimal zoom = new BigDecimal(0.01 * Math.pow(1.018, imageNo), mc);

		// Coordinate precision grows by two digits per decade of zoom through the negative scale,
		// but never drops below one digit more than the current coordinates, so no existing digits
		// are cut.
		MathContext mc_pos = new MathContext(Math.max(8 - 2 * zoom.scale(), 1 + Math.max(cx.precision(), 1 + cy.precision())), RoundingMode.DOWN);

		// Velocity step shrinks as the zoom grows: 0.2 at zoom 0.01 and 0.00002 at zoom 100.
		BigDecimal dec = new BigDecimal(0.002).divide(zoom, mc);

		// drift the center towards the more detailed sides of the previous frame
		if (lastImage != null) {
			cx = lastImage.getCx();
			cy = lastImage.getCy();
			double diffBeautyX = lastImage.getBeautySide(0) - lastImage.getBeautySide(2);
			double diffBeautyY = lastImage.getBeautySide(1) - lastImage.getBeautySide(3);
			// Velocity accumulates; each frame it shifts by the step times the score difference
			// between opposite sides, 0 against 2 for x and 1 against 3 for y.
			dcx = dcx.subtract(dec.multiply(new BigDecimal(diffBeautyX), mc));
			dcy = dcy.subtract(dec.multiply(new BigDecimal(diffBeautyY), mc));
			cx = cx.add(dcx, mc_pos);
			cy = cy.add(dcy, mc_pos);
			// Damping by 0.95 applies only when sides 0 and 2 together score above 0.2; otherwise
			// the velocity is kept whole.
			if (lastImage.getBeautySide(0) + lastImage.getBeautySide(2) > .2) {
				dcx = dcx.multiply(new BigDecimal(0.95), mc);
				dcy = dcy.multiply(new BigDecimal(0.95), mc);
				// Once the velocity's decimal scale exceeds the zoom's integer digit count by more
				// than 20, it is reset to exactly zero.
				if (dcx.scale() > -zoom.scale() + zoom.precision() + 20) {
					dcx = BigDecimal.ZERO;
				}
				if (dcy.scale() > -zoom.scale() + zoom.precision() + 20) {
					dcy = BigDecimal.ZERO;
				}
			} else {
				System.out.println("(perhaps) failing for beauty");
			}
		}

		// Iteration limit grows with the log of the zoom, truncated toward zero: zoom 0.01 gives
		// ln = -4.6, so 8 * (8 - 4) = 32; zoom 1e12 gives 8 * (8 + 27) = 280.
		int itMax = 8 * (8 + (int) Math.log(zoom.doubleValue()));
		BufferedImage img = null;

		if (img == null) {

			FractalDoubleImage fimg;
			if (zoom.doubleValue() < LIMIT_DOUBLE_BIGDEC) {
				fimg = new FractalDoubleImage((int) format.getSize().getWidth(), (int) format.getSize().getHeight(), BufferedImage.TYPE_INT_RGB, cx, cy, zoom, itMax);
			} else {
				fimg = new FractalBigDecimalImage((int) format.getSize().getWidth(), (int) format.getSize().getHeight(), BufferedImage.TYPE_INT_RGB, cx, cy, zoom, itMax);
			}
			fimg.createImage();

			int nextImageFromLimit;
			// Positive only during the first 50 and last 50 frames, which are the frames that get
			// the credit line.
			nextImageFromLimit = Math.max(50 - nextImage, nextImage - length + 50);
			if (nextImageFromLimit > 0) {
				Graphics2D g = fimg.createGraphics();
				g.setColor(Color.BLACK);
				// Text is right-aligned at about 6 pixels per character. Its baseline slides up
				// and back down: at a distance of 50 or 0 it sits at height + 10, below the image,
				// and at 25 it sits at height + 10 - 12.5.
				g.drawString(COPY_TEXT, ((int) format.getSize().getWidth()) - COPY_TEXT.length() * 6 - 3, (int) (format.getSize().getHeight() + 10 - 2.5 * Math.sqrt(Math.min(nextImageFromLimit, 50 - nextImageFromLimit))));
			}
			// Fade to black over the last 49 frames: alpha is 0.02 at length - 49 and 0.98 at
			// length - 1.
			if (nextImage > length - 50) {
				Graphics2D g = fimg.createGraphics();
				Composite c = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				        1f - (float) ((length - nextImage) / 50d));
				g.setComposite(c);
				g.setColor(Color.BLACK);
				g.fillRect(0, 0, (int) format.getSize().getWidth(), (int) format.getSize().getHeight());
			}

			img = fimg;
			lastImage = fimg;
		} else {
			lastImage = new FractalDoubleImage(img, BufferedImage.TYPE_INT_RGB, cx, cy, zoom, itMax);
			lastImage.calculateBeautySide();
		}

		// A PNG copy of each frame is written under a name derived from its parameters; write
		// errors are only printed.
		saveImg(cx, cy, zoom, (int) format.getSize().getWidth(), (int) format.getSize().getHeight(), itMax, img);

		// Once per second of video, prints video time and wall time and notifies the listener with
		// this stream as the event source.
		if (nextImage % format.getFrameRate() == 0) {
			System.out.print("\n" + ((int) (nextImage / format.getFrameRate())) + "s ");
			System.out.print(((float) (new Date().getTime() - startTime.getTime())/1000.0) + "s");
			actionListener.actionPerformed(new ActionEvent(this, 1, ""));
		}
		// Incremented after the progress check, so frame 0 also reports.
		nextImage++;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Each frame is an independent JPEG, which is why every buffer is flagged as a key frame.
		ImageIO.write(img, "JPG", baos);
		byte imageData[] = baos.toByteArray();

		buf.setData(imageData);
		buf.setOffset(0);
		buf.setLength(imageData.length);
		buf.setFormat(format);

		buf.setFlags(buf.getFlags() | Buffer.FLAG_KEY_FRAME);
	}

	@Override
	public Format getFormat() {
		return format;
	}

	@Override
	public ContentDescriptor getContentDescriptor() {
		return new ContentDescriptor(ContentDescriptor.RAW);
	}

	@Override
	public long getContentLength() {
		return 0;
	}

	@Override
	public boolean endOfStream() {
		// Becomes true only after a read past the last frame.
		return ended;
	}

	@Override
	public Object[] getControls() {
		return new Object[0];
	}

	@Override
	public Object getControl(String type) {
		return null;
	}

	/**
	 * Null until the first frame is rendered.
	 */
	public BufferedImage getLastImage() {
		return lastImage;
	}

	private void sendImg(BigDecimal cx, BigDecimal cy, BigDecimal zoom, int itMax, BufferedImage img) {
		try {
			URL url = new URL(URL_STRING_DATA_OUT + "?action=addimage" + "&cx=" + cx + "&cy=" + cy + "&zoom=" + zoom
			        + "&iterations_max=" + itMax + "&width=" + img.getWidth() + "&height=" + img.getHeight());
			URLConnection connection = url.openConnection();
			connection.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
			wr.write("data64=");

			Base64OutputStream os = new Base64OutputStream(wr);
			ImageIO.write(img, "png", os);
			os.close();
			wr.flush();

			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			while (rd.readLine() != null) {
			}
			wr.close();
			rd.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private BufferedImage loadImg(BigDecimal cx, BigDecimal cy, BigDecimal zoom, int tx, int ty, int itMax) {
		BufferedImage img;
		try {
			img = ImageIO.read(new File(getLocalName(cx, cy, zoom, tx, ty, itMax)));
		} catch (IOException e) {
			return null;
		}

		return img;
	}

	private void saveImg(BigDecimal cx, BigDecimal cy, BigDecimal zoom, int tx, int ty, int itMax, BufferedImage img) {
		try {
			ImageIO.write(img, "png", new File(getLocalName(cx, cy, zoom, tx, ty, itMax)));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parameters are concatenated without separators, hashed with MD5, and Base64-encoded with ?,
	 * + and / replaced by _ so the result is usable as a file name. The prefix (int)(1000 * ln(1 +
	 * zoom)), 9 for zoom 0.01, keeps files ordered by zoom. If anything fails, the name
	 * "lasterror" is returned.
	 */
	private String getLocalName(BigDecimal cx, BigDecimal cy, BigDecimal zoom, int tx, int ty, int itMax) {
		String s = "" + tx + "" + ty + "" + itMax + "" + cx + "" + cy + "" + zoom;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes("utf8"));
			String enc = Base64.encodeString(new String(md.digest(), "ISO-8859-1"));
			return "C:\\Users\\user\\Documents\\temp\\fractal\\" + (int) (1000 * Math.log(1 + zoom.doubleValue())) + " "
			        + enc.replaceAll("\\?|\\+|/", "_") + ".png";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "lasterror";
	}
}
