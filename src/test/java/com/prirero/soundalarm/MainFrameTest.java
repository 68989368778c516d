package com.prirero.soundalarm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the window as a user would. The stand-in capture device reads the file named by
 * SOUNDALARM_INPUT, set by the pom, at every take.
 */
class MainFrameTest {
	private static final File INPUT = new File(System.getenv("SOUNDALARM_INPUT"));
	private static final Pattern SUMMARY = Pattern.compile(" : \\d+s elapsed, (\\d+) of (\\d+) recordings saved");

	private MainFrame frame;

	@BeforeEach
	void open() {
		for (File f : new File(".").listFiles((dir, name) -> name.matches(".*\\.(ogg|wav)"))) {
			f.delete();
		}
		frame = new MainFrame();
	}

	@AfterEach
	void close() {
		frame.dispose();
	}

	/**
	 * Writes a second of 32-bit stereo frames, silent but for the first loudSamples samples of the
	 * left channel, at 0.6 of full scale (-4.4 dB), alternately positive and negative.
	 */
	private static void writeInput(int loudSamples) throws Exception {
		ByteBuffer bb = ByteBuffer.allocate(44100 * 8).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < loudSamples; i++) {
			bb.putLong(i * 8, (long) ((i % 2 == 0 ? 0.6 : -0.6) * Integer.MAX_VALUE));
		}
		Files.write(INPUT.toPath(), bb.array());
	}

	private <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			} else if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
		return found;
	}

	private String log() {
		return find(frame, JTextArea.class, new ArrayList<JTextArea>()).get(0).getText();
	}

	private void clickStartStop() throws Exception {
		for (JButton button : find(frame, JButton.class, new ArrayList<JButton>())) {
			if (button.getText().matches("start|stop")) {
				SwingUtilities.invokeAndWait(button::doClick);
			}
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean seen = done.getAsBoolean();
		for (int i = 0; i < 600 && !seen; i++) {
			Thread.sleep(100);
			seen = done.getAsBoolean();
		}
		assertTrue(seen);
	}

	private String infos() {
		for (JLabel label : find(frame, JLabel.class, new ArrayList<JLabel>())) {
			if (label.getText().startsWith("Max")) {
				return label.getText();
			}
		}
		return "";
	}

	/**
	 * True while a take is recorded or encoded.
	 */
	private static boolean recording() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().contains("$SoundThread"));
	}

	private static int wavFiles() {
		return new File(".").list((dir, name) -> name.endsWith(".wav")).length;
	}

	private int summaries() {
		return log().split(SUMMARY.pattern(), -1).length - 1;
	}

	/**
	 * Stops recording, waits for the recording thread to end, and returns the saved and total
	 * counts of the new summary.
	 */
	private int[] stop() throws Exception {
		int before = summaries();
		clickStartStop();
		waitFor(() -> !recording());
		waitFor(() -> summaries() > before);
		Matcher m = SUMMARY.matcher(log());
		for (int i = 0; i <= before; i++) {
			m.find();
		}
		return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
	}

	@Test
	void loudTakeIsEncodedToOggAndCounted() throws Exception {
		writeInput(44100);
		List<Integer> wavFilesWhenSaved = new ArrayList<Integer>();
		find(frame, JTextArea.class, new ArrayList<JTextArea>()).get(0).getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				if (wavFilesWhenSaved.isEmpty() && log().contains(".ogg saved")) {
					wavFilesWhenSaved.add(wavFiles());
				}
			}
			public void removeUpdate(DocumentEvent e) {}
			public void changedUpdate(DocumentEvent e) {}
		});
		clickStartStop();
		waitFor(() -> log().contains(".ogg saved"));
		assertTrue(infos().matches("Max : -4[.,]4\\ddB, Clipping : 0[.,]00%"), infos());
		// the next take was already being recorded while this one was encoded
		assertEquals(2, wavFilesWhenSaved.get(0));
		int[] counts = stop();
		assertTrue(counts[0] >= 1 && counts[0] <= counts[1], counts[0] + " of " + counts[1]);
		assertEquals(0, wavFiles());

		String name = log().substring(0, log().indexOf(" saved"));
		assertTrue(name.matches("\\d{8}-\\d{6}\\.ogg"), name);
		byte[] ogg = Files.readAllBytes(new File(name).toPath());
		// the last page ends the stream; its granule position counts the samples of the take
		int last = new String(ogg, "ISO-8859-1").lastIndexOf("OggS");
		ByteBuffer page = ByteBuffer.wrap(ogg, last, 14).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(4, page.get(last + 5) & 4);
		assertTrue(page.getLong(last + 6) > 44100, "granule " + page.getLong(last + 6));
		assertTrue(new String(ogg, "ISO-8859-1").contains("vorbis"));
	}

	@Test
	void monoTakeIsEncodedWithOneChannel() throws Exception {
		writeInput(44100);
		JSpinner channels = find(frame, JSpinner.class, new ArrayList<JSpinner>()).get(0);
		SwingUtilities.invokeAndWait(() -> channels.setValue(1));
		clickStartStop();
		waitFor(() -> log().contains(".ogg saved"));
		stop();
		assertFalse(log().contains("Exception"), log());
		String name = log().substring(0, log().indexOf(" saved"));
		String ogg = new String(Files.readAllBytes(new File(name).toPath()), "ISO-8859-1");
		// the identification header: packet type 1, "vorbis", a 4-byte version, then the channels
		assertEquals(1, ogg.charAt(ogg.indexOf("\u0001vorbis") + 11));
	}

	@Test
	void takeIsKeptOnlyWithMoreThanTenSamplesAboveTheThreshold() throws Exception {
		writeInput(10);
		clickStartStop();
		waitFor(() -> !infos().isEmpty());
		assertEquals(0, stop()[0]);
		assertEquals(0, new File(".").list((dir, name) -> name.matches(".*\\.(ogg|wav)")).length);

		writeInput(11);
		clickStartStop();
		waitFor(() -> log().contains(".ogg saved"));
		assertTrue(stop()[0] >= 1);
	}

	@Test
	void stopAndStartDuringATakeEndItBeforeTheNextTake() throws Exception {
		writeInput(44100);
		clickStartStop();
		waitFor(() -> wavFiles() > 0);
		clickStartStop();
		clickStartStop();
		waitFor(() -> log().contains(".ogg saved"));
		stop();
		assertFalse(log().contains("Exception"), log());
		assertEquals(0, wavFiles());
	}

	/**
	 * The line is first had, then its input goes away: Java Sound keeps the formats that it found
	 * at the first open, so only then is it a LineUnavailableException.
	 */
	@Test
	void unavailableLineIsLoggedWithTheMixerFormats() throws Exception {
		writeInput(0);
		clickStartStop();
		waitFor(() -> !infos().isEmpty());
		stop();
		INPUT.delete();
		clickStartStop();
		waitFor(() -> Pattern.compile("\nPCM_SIGNED,[^\n]*,16,").matcher(log()).find());
		clickStartStop();
		waitFor(() -> !recording());
		assertTrue(log().contains("LineUnavailableException"));
	}
}
