/*
 * save() takes a Processor through configure and realize, connects its output to a file DataSink,
 * and blocks until the sink reports the end of its stream. JMF calls controllerUpdate and
 * dataSinkUpdate on its own threads. Those callbacks append to the shared events list and wake
 * save(), which scans the list in waitFor under the same monitor.
 */
package com.prirero.fractal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.media.ConfigureCompleteEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.FileTypeDescriptor;
import javax.media.protocol.PullBufferDataSource;
import javax.media.protocol.PullBufferStream;

/**
 * Writes the JPEG frames of a FractalImageStream into a QuickTime movie through JMF.
 */
public class QuicktimeMovieCreator2 implements ControllerListener, DataSinkListener {

	private FractalImageStream stream;
	/**
	 * Holds every event received so far and is never cleared, so an event that arrived before a
	 * wait began still counts for it.
	 */
	private List<Object> events = new ArrayList<Object>();

	public QuicktimeMovieCreator2(FractalImageStream stream) {
		this.stream = stream;
	}

	/**
	 * Returns once the movie is complete or JMF has reported an error.
	 */
	public void save(String name) {
		try {
			Processor processor = Manager.createProcessor(new ImageDataSource());
			processor.addControllerListener(this);
			processor.configure();
			// False means an error event came first; save then returns without going on.
			if (!waitFor(ConfigureCompleteEvent.class)) {
				return;
			}
			// The content descriptor is set while the processor is configured and not yet
			// realized, so the realized output is a QuickTime multiplex.
			processor.setContentDescriptor(new ContentDescriptor(FileTypeDescriptor.QUICKTIME));
			processor.realize();
			if (!waitFor(RealizeCompleteEvent.class)) {
				return;
			}
			DataSink sink = Manager.createDataSink(processor.getDataOutput(), new MediaLocator("file:" + new File(name).getAbsolutePath()));
			sink.addDataSinkListener(this);
			sink.open();
			processor.start();
			sink.start();
			// The result is ignored, so the sink is closed after an error event too.
			waitFor(EndOfStreamEvent.class);
			sink.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * wait() releases the monitor so the listeners can append, and each notifyAll restarts the
	 * scan at the first event. Events are checked in arrival order, so a wanted event that sits
	 * earlier in the list wins over a later error.
	 */
	private synchronized boolean waitFor(Class<?> eventClass) throws InterruptedException {
		while (true) {
			for (Object event : events) {
				if (eventClass.isInstance(event)) {
					return true;
				}
				if (event instanceof ControllerErrorEvent || event instanceof DataSinkErrorEvent) {
					System.out.println(event);
					return false;
				}
			}
			wait();
		}
	}

	@Override
	public synchronized void controllerUpdate(ControllerEvent event) {
		// The multiplexer writes the movie header only when the processor is closed, and only
		// then does the sink see the end of its stream.
		if (event instanceof EndOfMediaEvent) {
			event.getSourceController().close();
		}
		events.add(event);
		notifyAll();
	}

	@Override
	public synchronized void dataSinkUpdate(DataSinkEvent event) {
		events.add(event);
		notifyAll();
	}

	/**
	 * Offers the stream as the only pull stream of a raw source; connect, start and stop do
	 * nothing, so the stream supplies data whenever the processor reads.
	 */
	private class ImageDataSource extends PullBufferDataSource {

		@Override
		public PullBufferStream[] getStreams() {
			return new PullBufferStream[] { stream };
		}

		@Override
		public String getContentType() {
			return ContentDescriptor.RAW;
		}

		@Override
		public void connect() {
		}

		@Override
		public void disconnect() {
		}

		@Override
		public void start() {
		}

		@Override
		public void stop() {
		}

		@Override
		public Time getDuration() {
			return DURATION_UNKNOWN;
		}

		@Override
		public Object[] getControls() {
			return new Object[0];
		}

		@Override
		public Object getControl(String type) {
			return null;
		}
	}
}
