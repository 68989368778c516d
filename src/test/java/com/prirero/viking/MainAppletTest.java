/*
 * Starts MainApplet in the AppletHost window and checks its painting by pixel colors. Also checks
 * that stopping and starting leaves at most one key listener.
 */
package com.prirero.viking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import appletviewer.AppletHost;

class MainAppletTest {

	@Test
	void hostShowsTheFieldItsRailsAndItems() throws Exception {
		AppletHost.main(new String[] { MainApplet.class.getName() });
		Thread.sleep(300);
		// The first frame is taken as the host's window.
		JFrame frame = (JFrame) Frame.getFrames()[0];
		MainApplet applet = (MainApplet) frame.getContentPane().getComponent(0);
		BufferedImage shown = new BufferedImage(applet.getWidth(), applet.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> applet.paint(shown.getGraphics()));
		Set<Integer> colors = new HashSet<Integer>();
		for (int x = 0; x < shown.getWidth(); x++) {
			for (int y = 0; y < shown.getHeight(); y++) {
				colors.add(shown.getRGB(x, y));
			}
		}
		assertTrue(colors.contains(Color.WHITE.getRGB()));
		assertTrue(colors.contains(new Color(0, 180, 120).getRGB()), "player");
		assertTrue(colors.contains(new Color(180, 20, 120).getRGB()), "computer item");
		// the 5 by 5 rails of the grid fit the applet with a 10 pixel margin
		double mlt = Math.min(applet.getWidth() - 20, applet.getHeight() - 20) / 5.0;
		int middle = (int) (10 + 2.5 * mlt);
		// (10, middle) lies on the left rail and (middle, 10 + 5*mlt) on the bottom rail; x=8 is
		// in the margin and must stay white.
		assertEquals(Color.BLACK.getRGB(), shown.getRGB(10, middle));
		assertEquals(Color.BLACK.getRGB(), shown.getRGB(middle, (int) (10 + 5 * mlt)));
		assertEquals(Color.WHITE.getRGB(), shown.getRGB(8, middle));
		frame.dispose();
	}

	@Test
	void stopAndStartAgainKeepOneKeyListener() {
		// Called without a host, in the init, start, stop order a host uses.
		MainApplet applet = new MainApplet();
		applet.init();
		applet.start();
		applet.stop();
		applet.start();
		assertEquals(1, applet.getKeyListeners().length);
		applet.stop();
		assertEquals(0, applet.getKeyListeners().length);
	}
}
