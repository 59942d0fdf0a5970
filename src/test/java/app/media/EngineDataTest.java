/*
 * Exercises GameEngine's data loading and helpers against packs built in memory by PackWriter and
 * against the shipped game screen. engine() wraps entries into a pack whose types are all zero and
 * feeds it to readChunk on a fresh TestEngine. rgb() reads one pixel without alpha, and canvas()
 * gives an all-black image, so any drawn pixel stands out. One emulator start serves every test,
 * and the shared screen built from the shipped pack supplies the font, text and music checks.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import support.Emulator;

/** Pack, sprite set, font, text and settings reading, and the engine's small helpers. */
public class EngineDataTest {

	/**
	 * Shared across tests: the font and line checks only read it, but the music test changes its
	 * player's state.
	 */
	static GameEngine screen;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
		screen = PackWriter.gameScreen(Emulator.HostMidlet.instance);
	}

	static GameEngine engine(byte[][] entries) throws Exception {
		GameEngine engine = new PackWriter.TestEngine(Emulator.HostMidlet.instance);
		// The second argument gives every entry type 0. readChunk must return true, or the helper
		// fails the calling test at once.
		assertTrue(engine.readChunk(new DataInputStream(new ByteArrayInputStream(PackWriter.pack(entries,
				new int[entries.length])))));
		return engine;
	}

	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// Masking off the alpha byte lets checks compare plain 0xRRGGBB values.
		return pixel[0] & 0xFFFFFF;
	}

	static Image canvas(int width, int height) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		// On this black background, a 0 in a check means nothing was drawn at that pixel.
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		return image;
	}

	@Test
	public void packGivesBytesStreamsAndImagesAndPutsThePalettePatchBack() throws Exception {
		// Two pixels, palette index 0 red and index 1 green.
		byte[] png = PackWriter.png(2, 1, new int[] { 0xFF0000, 0x00FF00 }, new byte[] { 0, 1 }, false);
		GameEngine engine = engine(new byte[][] { { 7, 8, 9 }, png });
		// openStream reads the same entry's bytes: after the 7, the short is 8 and 9 big-endian,
		// 0x0809.
		assertArrayEquals(new byte[] { 7, 8, 9 }, engine.readBytes(0));
		DataInputStream stream = engine.openStream(0);
		stream.readByte();
		assertEquals(0x0809, stream.readShort());
		assertEquals(0xFF0000, rgb(engine.loadImage(1), 0, 0));

		byte[] blue = PackWriter.palette(new int[] { 0x0000FF, 0x00FF00 });
		// The patch is the six palette bytes followed by the big-endian CRC of "PLTE" plus those
		// bytes, which fills slots 6 to 9.
		byte[] patch = new byte[blue.length + 4];
		System.arraycopy(blue, 0, patch, 0, blue.length);
		int crc = PackWriter.crc("PLTE", blue);
		patch[6] = (byte) (crc >> 24);
		patch[7] = (byte) (crc >> 16);
		patch[8] = (byte) (crc >> 8);
		patch[9] = (byte) crc;
		// With the patch, index 0 shows blue and index 1 green. Loading entry 1 plainly afterwards
		// still gives red, so the pack's bytes end as they began. The patch's own byte 2, blue's
		// component of the first colour, must still read 0xFF.
		Image patched = engine.loadImageData(1, patch);
		assertEquals(0x0000FF, rgb(patched, 0, 0));
		assertEquals(0x00FF00, rgb(patched, 1, 0));
		assertEquals(0xFF0000, rgb(engine.loadImage(1), 0, 0));
		assertEquals((byte) 0xFF, patch[2]);
		// A null stream makes readChunk return false.
		assertFalse(engine.readChunk(null));
	}

	@Test
	public void spriteSetLoadsBothFieldSizesAndDrawsWithFlips() throws Exception {
		// a 2x2 image: red green / blue blue
		byte[] png = PackWriter.png(2, 2, new int[] { 0xFF0000, 0x00FF00, 0x0000FF }, new byte[] { 0, 1, 2, 2 }, false);
		// Field 1 holds sprite 1's 200, which doesn't fit a signed byte, so spriteSet writes that
		// field as shorts while the rest stay bytes. This covers both field sizes in one set.
		byte[] set = PackWriter.spriteSet(1, new int[][] { { -1, 0 }, { -2, 200 }, { 0, 1 }, { 0, 0 }, { 2, 1 },
				{ 2, 2 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } });
		GameEngine engine = engine(new byte[][] { set, png });
		Sprite[] sprites = engine.loadSprites(0);
		assertEquals(200, sprites[1].originY);
		Image image = canvas(4, 2);
		Graphics g = image.getGraphics();
		// With flags 0, red lands at (0, 0) and the blue bottom row at y 1.
		sprites[0].draw(g, 1, 2, 0);
		assertEquals(0xFF0000, rgb(image, 0, 0));
		assertEquals(0x0000FF, rgb(image, 1, 1));
		// Flag 2 mirrors the columns, so green and red trade places. getAnchorX with that flag is
		// -1 for this sprite.
		sprites[0].draw(g, 1, 2, 2);
		assertEquals(0x00FF00, rgb(image, 0, 0));
		assertEquals(0xFF0000, rgb(image, 1, 0));
		assertEquals(-1, sprites[0].getAnchorX(2));
		// The test expects blue above green at x 3. That is the reverse of the image's second
		// column, green over blue, under flag 1.
		sprites[1].draw(g, 3, 202, 1);
		assertEquals(0x0000FF, rgb(image, 3, 0));
		assertEquals(0x00FF00, rgb(image, 3, 1));
	}

	@Test
	public void bitmapFontMeasuresAndDrawsAtEachAnchor() throws Exception {
		// the game screen's font: 'I' is a 6x10 glyph whose top row is full, advance 8, height 12, baseline 11
		assertEquals(12, screen.getFontHeight());
		assertEquals(11, screen.getBaseline());
		// Each glyph, and the space, advances 8, so three characters measure 24.
		assertEquals(8 + 8 + 8, screen.measureString("A b"));
		// drawn at (10, 22): where the glyph's top left pixel lands
		int[][] anchors = { { Graphics.TOP | Graphics.LEFT, 10, 23 }, { Graphics.TOP | Graphics.HCENTER, 6, 23 },
				{ Graphics.TOP | Graphics.RIGHT, 2, 23 }, { Graphics.BOTTOM | Graphics.LEFT, 10, 11 },
				{ Graphics.BASELINE | Graphics.LEFT, 10, 12 } };
		// Each row is {anchor, expected x, expected y} for the glyph's top-left pixel when drawn
		// at (10, 22). HCENTER gives 10 - 8/2 = 6, and RIGHT gives 10 - 8 = 2. BOTTOM gives 22 -
		// 12 + 1 = 11, and BASELINE gives 22 - 11 + 1 = 12. TOP also gives y 23, one below the
		// given y.
		for (int i = 0; i < anchors.length; i++) {
			Image image = canvas(24, 36);
			screen.drawString(image.getGraphics(), "I", 10, 22, anchors[i][0]);
			int x = anchors[i][1], y = anchors[i][2];
			assertEquals("anchor " + anchors[i][0], 0xFFFFFF, rgb(image, x, y));
			// The glyph's top row spans six pixels, x to x+5, with black to its left and above it.
			assertEquals(0xFFFFFF, rgb(image, x + 5, y));
			assertEquals(0, rgb(image, x - 1, y));
			assertEquals(0, rgb(image, x, y - 1));
		}
	}

	@Test
	public void systemFontStandsInAndFontStylesPickTheSizes() throws Exception {
		// A pack with one empty entry has no font, so the engine uses the system font.
		GameEngine engine = engine(new byte[][] { {} });
		int[] sizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
		for (int i = 0; i < 3; i++) {
			// Styles 0, 1 and 2 must match the small, medium and large system fonts in height and
			// string width.
			engine.setFontStyle(i);
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, sizes[i]);
			assertEquals(font.getHeight(), engine.getFontHeight());
			assertEquals(font.stringWidth("Hello"), engine.measureString("Hello"));
		}
		Image image = Image.createImage(60, 30);
		engine.drawString(image.getGraphics(), "HHH", 0, 0, Graphics.TOP | Graphics.LEFT);
		int[] pixels = new int[60 * 30];
		image.getRGB(pixels, 0, 60, 0, 0, 60, 30);
		// A new mutable image is white, so pixels whose low (blue) byte is under 0x80 are counted
		// as text.
		int dark = 0;
		for (int i = 0; i < pixels.length; i++)
			dark += (pixels[i] & 0xFF) < 0x80 ? 1 : 0;
		assertTrue(dark > 10);
	}

	@Test
	public void textLinesSplitAtCrLf() {
		// The shipped text holds two lines, split at CR LF.
		assertEquals("GAMEROOM", screen.getLine(0));
		assertEquals("EXIT", screen.getLine(1));
		assertEquals(2, screen.lines.length);
		GameEngine engine = new PackWriter.TestEngine(Emulator.HostMidlet.instance);
		// Whatever the first call loaded, the line array is empty after the missing resource.
		engine.loadLines("/lines.txt");
		engine.loadLines("/missing-lines.txt");
		assertEquals(0, engine.lines.length);
	}

	@Test
	public void settingsDefaultOnAndKeptAcrossARestart() throws Exception {
		GameEngine first = new PackWriter.TestEngine(Emulator.HostMidlet.instance);
		// After null is written to record -9, the test expects both settings to read as on.
		first.writeRecordStore(-9, null);
		assertTrue(first.isVibrationOn());
		assertTrue(first.soundOn);
		first.soundOn = false;
		first.setVibrationOn(false);
		// A new engine sees the values the first one set, so they persist through the record
		// store.
		GameEngine second = new PackWriter.TestEngine(Emulator.HostMidlet.instance);
		assertFalse(second.isVibrationOn());
		assertFalse(second.soundOn);
		second.soundOn = true;
		second.setVibrationOn(true);
		// With both settings on again, record -9 reads 1, 1, 0.
		assertArrayEquals(new byte[] { 1, 1, 0 }, second.readRecordStore(-9));
	}

	@Test
	public void musicHigherPriorityWinsAndStopDropsIt() throws Exception {
		MusicPlayer music = screen.controller;
		music.play(0, 1);
		// Reflection reaches the private clip array to check the stored clip's length.
		java.lang.reflect.Field clips = MusicPlayer.class.getDeclaredField("clipData");
		clips.setAccessible(true);
		assertEquals(58, ((byte[][]) clips.get(music))[1].length); // all of /InGame1.mid, no padding
		// play(0, 1) makes clip 1 pending.
		assertEquals(1, PackWriter.intField(music, "pendingClip"));
		// Clip 0 then replaces clip 1 as pending.
		music.play(0, 0);
		assertEquals(0, PackWriter.intField(music, "pendingClip"));
		music.loadSound(0, 1047, -1, 9);
		// After loadSound with 1047, -1 and 9 for clip 0, a new play of clip 1 no longer displaces
		// it.
		music.play(0, 1);
		assertEquals(0, PackWriter.intField(music, "pendingClip"));
		// stop(-1) leaves nothing pending.
		music.stop(-1);
		assertEquals(-1, PackWriter.intField(music, "pendingClip"));
	}

	@Test
	public void gradientBarIsDitheredBetweenTheColours() throws Exception {
		GameEngine engine = engine(new byte[][] { {} });
		Image image = canvas(8, 9);
		// Nine rows from black to 0x080808: row 0 is the first colour and row 8 the second. The
		// middle row 4 alternates by column, with even columns taking the second colour.
		engine.fillGradientBar(image, 0, 0, 8, 9, 0x000000, 0x080808);
		for (int x = 0; x < 8; x++) {
			assertEquals(0, rgb(image, x, 0));
			assertEquals(x % 2 == 0 ? 0x080808 : 0, rgb(image, x, 4));
			assertEquals(0x080808, rgb(image, x, 8));
		}
	}

	@Test
	public void packStringCombSortAndRectsOverlap() {
		assertArrayEquals(new byte[] { (byte) 0x81, 2, (byte) 0x83 }, GameEngine.packString("\003\001\002\003\005"));
		int[] values = { 5, 1, 4, 2, 3, 0 };
		// Only the first five elements are sorted, and the trailing 0 stays last.
		GameEngine.combSort(values, 5);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 0 }, values);
		assertTrue(GameEngine.rectsOverlap(0, 0, 4, 4, 3, 3, 2, 2));
		// Boxes that merely meet at x 4 or y 4, the far edge of a 4-wide box, do not count as
		// overlapping.
		assertFalse(GameEngine.rectsOverlap(0, 0, 4, 4, 4, 0, 2, 2));
		assertFalse(GameEngine.rectsOverlap(0, 0, 4, 4, 0, 4, 2, 2));
	}
}
