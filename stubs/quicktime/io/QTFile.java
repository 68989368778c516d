package quicktime.io;

import java.io.File;

/**
 * Stand-in for Apple's QuickTime for Java file reference: a plain File.
 */
public class QTFile extends File {

	private static final long serialVersionUID = 1L;

	public QTFile(File f) {
		super(f.getPath());
	}
}
