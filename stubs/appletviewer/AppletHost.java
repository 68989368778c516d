package appletviewer;

import java.applet.Applet;

import javax.swing.JFrame;

/**
 * Stand-in for the host of an applet, a browser or appletviewer: creates the applet named by the
 * first argument, puts it in a 600x500 window, calls init() then start(), and gives it the
 * keyboard focus.
 */
public class AppletHost {

	public static void main(String[] args) throws Exception {
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		JFrame frame = new JFrame(args[0]);
		// Closing exits without stop() or destroy(), unlike a real applet host.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.setSize(600, 500);
		applet.init();
		applet.start();
		frame.setVisible(true);
		applet.requestFocusInWindow();
	}
}
