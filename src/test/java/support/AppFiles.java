package support;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.concurrent.Callable;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import org.microemu.MIDletBridge;

/**
 * Runs the emulator with the app's classes loaded through MicroEmulator's MIDlet class loader,
 * as a phone runs a jar: String.class.getResourceAsStream and Image.createImage(String) then
 * read the files given here. Also makes the small PNG files the tests need.
 */
public class AppFiles {

	/** The MIDlet started through the MIDlet class loader. */
	public static class HostMidlet extends Emulator.HostMidlet {
	}

	private static ClassLoader loader;

	/**
	 * Writes the files (name, bytes, name, bytes...) as the app's resources and starts the
	 * emulator (once per JVM) with the app's and the tests' classes on the MIDlet class path.
	 */
	public static synchronized void start(Object[] files) throws Exception {
		// Only the first call writes files and starts the emulator. Later file sets are ignored,
		// so tests sharing a JVM must give the same files.
		if (loader != null)
			return;
		File dir = File.createTempFile("app", "");
		// The unique name of a temp file is reused for a fresh directory.
		dir.delete();
		dir.mkdir();
		// Registered before its files. deleteOnExit deletes in reverse order, so the files go
		// first and the directory is empty when deleted.
		dir.deleteOnExit();
		for (int i = 0; i < files.length; i += 2) {
			File f = new File(dir, (String) files[i]);
			f.deleteOnExit();
			FileOutputStream out = new FileOutputStream(f);
			out.write((byte[]) files[i + 1]);
			out.close();
		}
		String classes = new File(AppFiles.class.getResource("/com/solviza/packaging/platform/RecordStoreCache.class").toURI())
				.getParentFile().getParentFile().getParentFile().getParentFile().getParent();
		// Up from support/ to the test class folder.
		String testClasses = new File(AppFiles.class.getResource("AppFiles.class").toURI()).getParentFile().getParent();
		File jad = File.createTempFile("test", ".jad");
		jad.deleteOnExit();
		FileWriter writer = new FileWriter(jad);
		writer.write("MIDlet-1: Test,," + HostMidlet.class.getName() + "\nMIDlet-Name: Test\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\n");
		writer.close();
		// Without --usesystemclassloader, the app and test classes load from appclasspath through
		// the MIDlet class loader.
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclasspath",
				dir + File.pathSeparator + classes + File.pathSeparator + testClasses,
				"--propertiesjad", jad.getAbsolutePath(), HostMidlet.class.getName() });
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	/** Runs the named Callable class as the app would, loaded through the MIDlet class loader. */
	public static Object run(Class scenario) throws Exception {
		// The scenario and every class it uses are the MIDlet loader's copies. It should return
		// JDK types such as int[] or String, which both loaders share.
		return ((Callable) loader.loadClass(scenario.getName()).newInstance()).call();
	}

	/**
	 * A palette PNG (bit depth 8) with one stored (uncompressed) deflate block and no filtering:
	 * pixels holds palette indexes row by row, palette the RGB entries.
	 */
	public static byte[] png(int width, int height, int[] pixels, int[] palette) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			// Filter type 0 (none) starts each row, so a row is width + 1 bytes: 3x2 gives 8.
			raw.write(0);
			for (int x = 0; x < width; x++)
				raw.write(pixels[y * width + x]);
		}
		byte[] data = raw.toByteArray();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(width);
		h.writeInt(height);
		// Bit depth 8, colour type 3 (palette), then default compression and filter, and no
		// interlace.
		h.write(new byte[] { 8, 3, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		byte[] plte = new byte[palette.length * 3];
		for (int i = 0; i < palette.length; i++) {
			plte[i * 3] = (byte) (palette[i] >> 16);
			plte[i * 3 + 1] = (byte) (palette[i] >> 8);
			plte[i * 3 + 2] = (byte) palette[i];
		}
		chunk(out, "PLTE", plte);
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		// zlib header 78 01, then one final stored block with LEN low byte first and NLEN its
		// complement. LEN has 16 bits, so the data must stay under 65536 bytes.
		idat.write(new byte[] { 0x78, 0x01, 1, (byte) data.length, (byte) (data.length >> 8), (byte) ~data.length,
				(byte) (~data.length >> 8) });
		idat.write(data);
		new DataOutputStream(idat).writeInt(adler(data));
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		// The CRC covers the type and the data, not the length.
		out.writeInt(crc(type.getBytes(), data));
	}

	public static int crc(byte[] a, byte[] b) {
		CRC32 crc = new CRC32();
		crc.update(a);
		crc.update(b);
		return (int) crc.getValue();
	}

	public static int adler(byte[] data) {
		Adler32 adler = new Adler32();
		adler.update(data);
		return (int) adler.getValue();
	}
}
