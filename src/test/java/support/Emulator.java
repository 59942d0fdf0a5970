package support;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.midlet.MIDlet;

/**
 * Starts MicroEmulator headless in the test's JVM (once; surefire gives each test class its own
 * JVM), so that Image, Graphics, Font, RecordStore and Display work.
 */
public class Emulator {

	/** A MIDlet that only gives the emulator something to start. */
	public static class HostMidlet extends MIDlet {
		public static HostMidlet instance;

		protected void startApp() {
			instance = this;
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	private static boolean started;

	/** Starts the emulator with the plain host MIDlet. */
	public static void start() throws Exception {
		start(HostMidlet.class.getName(), "");
	}

	/** Starts the emulator with midletClass and a JAD made of the given "Name: value" lines. */
	public static synchronized void start(String midletClass, String jadLines) throws Exception {
		// Once per JVM: later calls do nothing, even with another MIDlet class or other JAD lines.
		if (started)
			return;
		started = true;
		File jad = File.createTempFile("test", ".jad");
		jad.deleteOnExit();
		FileWriter writer = new FileWriter(jad);
		// jadLines follow the fixed lines and must carry their own line ends.
		writer.write("MIDlet-1: Test,," + midletClass + "\nMIDlet-Name: Test\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\n" + jadLines);
		writer.close();
		// --usesystemclassloader keeps the MIDlet and the app classes in the test's own class
		// loader, unlike AppFiles.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
				"--propertiesjad", jad.getAbsolutePath(), midletClass });
	}
}
