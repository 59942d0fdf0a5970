package app.media;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Writes the formats that GameEngine reads (openStream, loadImageData, loadSpriteSet, loadCharSet,
 * loadLines) for the tests; main() writes the shipped resources:
 * java -cp classes:test-classes app.media.PackWriter src/main/resources
 */
public class PackWriter {

	/** The smallest engine: counts frames and app events. */
	public static class TestEngine extends GameEngine {
		public int updates;
		public String events = "";

		public TestEngine(MIDlet midlet) {
			super(midlet);
		}

		public void renderScene(Graphics g) {
		}

		public void updateScene() {
			updates++;
		}

		public void handleAppEvent(int event) {
			// Appends the event number as digits, so a test can compare the whole sequence as a
			// string.
			events += event;
			super.handleAppEvent(event);
		}
	}

	/** The root-package GameScreen, which reads the shipped pack "1". */
	public static GameEngine gameScreen(MIDlet midlet) throws Exception {
		return (GameEngine) Class.forName("GameScreen").getConstructor(new Class[] { MIDlet.class }).newInstance(
				new Object[] { midlet });
	}

	/** A private int field, for the music player's state. */
	public static int intField(Object object, String name) throws Exception {
		java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(object);
	}

	/** Layout: u8 0 (u16 sizes), u16 n, n sizes, n types, s32 total, the entries. */
	public static byte[] pack(byte[][] entries, int[] types) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The leading 0 selects two-byte entry sizes; types must have at least as many values as
		// there are entries.
		out.write(0);
		out.writeShort(entries.length);
		int total = 0;
		for (int i = 0; i < entries.length; i++) {
			out.writeShort(entries[i].length);
			total += entries[i].length;
		}
		for (int i = 0; i < entries.length; i++)
			out.write(types[i]);
		out.writeInt(total);
		for (int i = 0; i < entries.length; i++)
			out.write(entries[i]);
		return bytes.toByteArray();
	}

	/** An 8-bit indexed PNG, PLTE right after IHDR (palette at byte 41), index 0 clear if asked. */
	public static byte[] png(int width, int height, int[] palette, byte[] pixels, boolean clear) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		// Width and height are written as two big-endian ints; height must not be negative, or its
		// sign bits would overwrite the width.
		new DataOutputStream(header).writeLong((long) width << 32 | height);
		// Bit depth 8, colour type 3 (palette indexed), then compression, filter and interlace all
		// 0.
		header.write(new byte[] { 8, 3, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "PLTE", palette(palette));
		if (clear)
			chunk(out, "tRNS", new byte[1]);
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
		for (int y = 0; y < height; y++) {
			// Every row starts with filter byte 0; pixels must hold width × height indexes.
			deflater.write(0);
			deflater.write(pixels, y * width, width);
		}
		deflater.close();
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	/** The RGB bytes of a palette; with its CRC appended, a patch for loadImageData. */
	public static byte[] palette(int[] colors) {
		byte[] rgb = new byte[colors.length * 3];
		for (int i = 0; i < colors.length; i++) {
			rgb[i * 3] = (byte) (colors[i] >> 16);
			rgb[i * 3 + 1] = (byte) (colors[i] >> 8);
			rgb[i * 3 + 2] = (byte) colors[i];
		}
		return rgb;
	}

	public static int crc(String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(data);
		// The CRC32 value fits in 32 bits, so the cast keeps all of it.
		return (int) crc.getValue();
	}

	/**
	 * Length, type, data, then the CRC of the type and data, as PNG requires.
	 */
	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt(crc(type, data));
	}

	/** A sprite set: fields[f][sprite] for the ten fields, each stored as a byte where it fits. */
	public static byte[] spriteSet(int imageId, int[][] fields) throws IOException {
		int count = fields[0].length;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int flags = 0;
		for (int f = 0; f < 10; f++) {
			// Fields 0, 1, 6 and 7 are signed; the rest must fit 0 to 255 to be stored in one
			// byte.
			boolean signed = f < 2 || f == 6 || f == 7;
			boolean small = true;
			for (int i = 0; i < count; i++)
				small &= signed ? fields[f][i] >= -128 && fields[f][i] < 128 : fields[f][i] >= 0 && fields[f][i] < 256;
			if (small)
				flags |= 1 << 5 + f;
			for (int i = 0; i < count; i++) {
				if (!small)
					data.write(fields[f][i] >> 8);
				data.write(fields[f][i]);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(imageId);
		out.write(0);
		// The length counts the flags and count shorts (4 bytes) as well as the field data.
		out.writeShort(4 + data.size());
		out.writeShort(flags);
		out.writeShort(count);
		data.writeTo(out);
		return bytes.toByteArray();
	}

	/**
	 * An animation set: anims[a] = {loops, frame count}; frames[f] = {duration index | priority << 6 |
	 * interpolation << 8, image, x, y}; images[i] = {flags, sprite, dx, dy} per part; durations in ms.
	 */
	public static byte[] animSet(int[][] anims, int[][] frames, int[][] images, int[] durations) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(0);
		out.writeShort(anims.length);
		// All frame counts come first, then all loop counts.
		for (int a = 0; a < anims.length; a++)
			u(out, anims[a][1]);
		for (int a = 0; a < anims.length; a++)
			s(out, anims[a][0]);
		// Column by column: the first frame field of every frame, then the second, then x, then y;
		// the first two are unsigned and the last two signed.
		for (int k = 0; k < 4; k++)
			for (int f = 0; f < frames.length; f++)
				if (k < 2)
					u(out, frames[f][k]);
				else
					s(out, frames[f][k]);
		out.writeShort(images.length);
		int flags = 0, bits = 0;
		for (int i = 0; i < images.length; i++)
			u(out, images[i].length / 4);
		for (int i = 0; i < images.length; i++)
			for (int p = 0; p < images[i].length; p += 4) {
				// Part flags take 2 bits each, four to a byte, the first part in the high bits:
				// flags 2, 0 and 1 make binary 10000100.
				flags = flags << 2 | images[i][p];
				if ((bits += 2) == 8) {
					u(out, flags);
					flags = bits = 0;
				}
			}
		if (bits > 0)
			u(out, flags << 8 - bits);
		for (int k = 1; k < 4; k++)
			for (int i = 0; i < images.length; i++)
				for (int p = 0; p < images[i].length; p += 4)
					if (k == 1)
						u(out, images[i][p + k]);
					else
						s(out, images[i][p + k]);
		// One zero byte per image follows the part fields.
		for (int i = 0; i < images.length; i++)
			u(out, 0);
		out.writeShort(durations.length);
		for (int d = 0; d < durations.length; d++)
			u(out, durations[d]);
		return bytes.toByteArray();
	}

	/**
	 * Values below 255 take one byte; larger ones take 255 and a short, so 300 becomes FF 01 2C.
	 */
	private static void u(DataOutputStream out, int value) throws IOException {
		if (value >= 255) {
			out.write(255);
			out.writeShort(value);
		} else
			out.write(value);
	}

	private static void s(DataOutputStream out, int value) throws IOException {
		// -128 goes to the long form so that 0x80 can always mark a following short.
		if (value < -127 || value > 127) {
			out.write(0x80);
			out.writeShort(value);
		} else
			out.write(value);
	}

	/** A one-track MIDI file playing the given notes, an eighth note each. */
	public static byte[] midi(int[] notes) throws IOException {
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		for (int i = 0; i < notes.length; i++)
			track.write(new byte[] { 0, (byte) 0x90, (byte) notes[i], 0x60, 0x30, (byte) 0x80, (byte) notes[i], 0 });
		// The end-of-track meta event.
		track.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("MThd");
		out.writeInt(6);
		// Format 0, one track, 96 ticks per quarter note.
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(96);
		out.writeBytes("MTrk");
		out.writeInt(track.size());
		track.writeTo(out);
		return bytes.toByteArray();
	}

	// 3x5 glyphs of A..Z, one octal digit a row (bit 2 = left column)
	private static final String LETTERS = "25755 65656 34443 65556 74647 74644 34553 55755 72227 11152 55655 44447 57755"
			+ " 75555 25552 65644 25563 65655 34216 72222 55557 55552 55775 55255 55222 71247";

	/** The game screen's pack "1": tiles, map, player sprites and animation, font, and the music at entry 23. */
	public static byte[] gamePack() throws IOException {
		byte[][] entries = new byte[24][];
		for (int i = 0; i < entries.length; i++)
			entries[i] = new byte[0];
		// four 16x16 tiles: grass, path, water, wall, each with a darker pattern
		byte[] tiles = new byte[64 * 16];
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 64; x++) {
				int tile = x / 16, tx = x % 16;
				boolean mark = tile == 0 ? (tx * 7 + y * 5) % 11 == 0 : tile == 1 ? (tx + y) % 9 == 0
						: tile == 2 ? (tx + y * 3) % 8 == 0 : tx == 0 || y == 0 || y == 8 && tx != 8;
				// Tile t uses palette index 2t and, on marked pixels, the darker colour at 2t + 1.
				tiles[y * 64 + x] = (byte) (tile * 2 + (mark ? 1 : 0));
			}
		entries[0] = png(64, 16, new int[] { 0x40A040, 0x207020, 0xC8B070, 0x988050, 0x3060D0, 0x80A0F0, 0x909090,
				0x505050 }, tiles, false);
		// a 20x24 map: wall border, grass, a path cross and a pond
		byte[] map = new byte[2 + 20 * 24];
		// The map starts with its width and height; tiles are numbered from 1: 4 wall, 3 water, 2
		// path, 1 grass.
		map[0] = 20;
		map[1] = 24;
		for (int y = 0; y < 24; y++)
			for (int x = 0; x < 20; x++)
				map[2 + y * 20 + x] = (byte) (x == 0 || y == 0 || x == 19 || y == 23 ? 4
						: x >= 13 && x <= 16 && y >= 4 && y <= 7 ? 3 : x == 9 || y == 12 ? 2 : 1);
		entries[1] = map;
		// the player: two 16x16 frames of a figure facing right (head with an eye, body, legs apart and together)
		byte[] player = new byte[32 * 16];
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 32; x++) {
				int fx = x % 16;
				boolean legs = x < 16 ? fx == 5 || fx == 10 : fx == 7 || fx == 8;
				// Index 0 stays transparent through tRNS; 1 is skin, 2 the shirt, and 3 the eye
				// and legs.
				player[y * 32 + x] = (byte) (y < 5 ? y == 2 && fx == 9 ? 3 : fx >= 6 && fx <= 9 ? 1 : 0
						: y < 11 ? fx >= 4 && fx <= 11 ? 2 : 0 : legs ? 3 : 0);
			}
		entries[2] = png(32, 16, new int[] { 0, 0xF0C090, 0xD02020, 0x202080 }, player, true);
		// Two 16 × 16 frames side by side; the origin (-8, -16) puts the drawing point at the
		// bottom centre of the figure.
		entries[3] = spriteSet(1 << 10 | 2, new int[][] { { -8, -8 }, { -16, -16 }, { 0, 16 }, { 0, 0 }, { 16, 16 },
				{ 16, 16 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } });
		// one animation looping forever over the two frames, 150 ms each
		entries[4] = animSet(new int[][] { { -1, 2 } }, new int[][] { { 0, 0, 0, 0 }, { 0, 1, 0, 0 } },
				new int[][] { { 0, 0, 0, 0 }, { 0, 1, 0, 0 } }, new int[] { 150 });
		// the font: each letter 3x5 drawn at twice the size, advance 8, height 12, baseline 11
		byte[] font = new byte[26 * 6 * 10];
		int[][] glyphs = new int[10][26];
		for (int c = 0; c < 26; c++) {
			for (int y = 0; y < 10; y++)
				for (int x = 0; x < 6; x++)
					if ((LETTERS.charAt(c * 6 + y / 2) - '0' >> 2 - x / 2 & 1) != 0)
						font[y * 156 + c * 6 + x] = 1;
			glyphs[1][c] = c == 0 ? 'A' : 1;
			glyphs[2][c] = c * 6;
			glyphs[4][c] = 6;
			glyphs[5][c] = 10;
			glyphs[7][c] = 1;
			glyphs[8][c] = 8;
		}
		glyphs[9][0] = 12;
		glyphs[9][1] = 11;
		glyphs[9][2] = 8;
		glyphs[9][3] = 255;
		entries[5] = png(156, 10, new int[] { 0, 0xFFFFFF }, font, true);
		entries[6] = spriteSet(1 << 10 | 5, glyphs);
		// The music goes in the last slot, entry 23; the other unused entries stay empty.
		entries[23] = midi(new int[] { 60, 64, 67, 72 });
		return pack(entries, new int[24]);
	}

	public static void main(String[] args) throws IOException {
		// Writes into the directory given as the first argument.
		write(args[0] + "/1", gamePack());
		write(args[0] + "/InGame1.mid", midi(new int[] { 67, 65, 64, 62 }));
		write(args[0] + "/InGame2.mid", midi(new int[] { 62, 64, 65, 67 }));
		write(args[0] + "/Boss.mid", midi(new int[] { 48, 51, 48, 51 }));
	}

	private static void write(String path, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		out.write(bytes);
		out.close();
	}
}
