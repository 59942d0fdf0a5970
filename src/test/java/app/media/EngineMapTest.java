/*
 * Tests GameEngine's tile map, sprite layer, animation stepping and key state on engines built
 * from empty or in-memory packs. tiles() gives one 8x2 image of four 2x2 tiles: red, green, blue,
 * yellow. Both initTilemap and sprite() cut from that image, so each pixel's colour tells which
 * tile or sprite covered it. Map cells count tiles from 1, so a cell holding v shows COLORS[v -
 * 1].
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import support.Emulator;

/** Tile map and sprite layer, animation stepping and the key states. */
public class EngineMapTest {

	/**
	 * Tile v in a map shows COLORS[v - 1].
	 */
	static final int[] COLORS = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00 };

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	// four 2x2 tiles side by side, one colour each
	static Image tiles() throws Exception {
		byte[] pixels = new byte[16];
		for (int i = 0; i < 16; i++)
			pixels[i] = (byte) (i % 8 / 2);
		byte[] png = PackWriter.png(8, 2, COLORS, pixels, false);
		return Image.createImage(png, 0, png.length);
	}

	static Sprite sprite(Image image, int tile) {
		Sprite sprite = new Sprite(image);
		// Fields in sprite-set order: origin 0, 0, source x tile*2 and y 0, size 2 by 2, the rest
		// 0.
		sprite.loadRegion(new short[] { 0, 0, (short) (tile * 2), 0, 2, 2, 0, 0, 0, 0 });
		return sprite;
	}

	@Test
	public void tileMapPaintsAndRedrawsWhatAScrollUncovers() throws Exception {
		GameEngine engine = EngineDataTest.engine(new byte[][] { {} });
		// 3 columns by 4 rows of 2x2 tiles, a 6x8 pixel map.
		engine.initTilemap(3, 4, tiles(), 2, 2);
		int[] map = { 1, 2, 3, 4, 3, 2, 2, 4, 1, 3, 1, 4 };
		for (int i = 0; i < map.length; i++)
			engine.setTile(i % 3, i / 3, map[i]);
		// The back buffer is the view's size, so each scroll must redraw the strips it uncovers.
		engine.setBackBufferSize(4, 4);
		int[][] scrolls = { { 0, 0 }, { 1, 0 }, { 1, 3 }, { 2, 4 }, { 0, 1 } };
		Image view = Image.createImage(4, 4);
		for (int s = 0; s < scrolls.length; s++) {
			// The offset is the view position negated. At scroll (1, 3), view pixel (0, 0) is map
			// pixel (1, 3), which is cell (0, 1), holding 4, so yellow.
			engine.setScrollOffset(-scrolls[s][0], -scrolls[s][1]);
			engine.paintTiles(view.getGraphics());
			for (int y = 0; y < 4; y++)
				for (int x = 0; x < 4; x++) {
					int mx = x + scrolls[s][0], my = y + scrolls[s][1];
					assertEquals("scroll " + s + " at " + x + "," + y, COLORS[map[my / 2 * 3 + mx / 2] - 1],
							EngineDataTest.rgb(view, x, y));
				}
		}
	}

	@Test
	public void spritesAreFoundAlongTheMapsLongerAxisAndDrawnInTheOrderAdded() throws Exception {
		Image tiles = tiles();
		GameEngine engine = EngineDataTest.engine(new byte[][] { {} });
		Image view = Image.createImage(4, 4);
		// taller than wide, added from the bottom up; blue and green overlap at (1, 2)
		engine.initTilemap(2, 4, tiles, 2, 2);
		// Every cell gets tile 4, so any pixel no sprite covers is yellow.
		engine.fillTiles(0, 0, 2, 4, 4);
		engine.setBackBufferSize(4, 4);
		engine.resetSprites(3);
		engine.addSprite(sprite(tiles, 0), 0, 5, 0);
		engine.addSprite(sprite(tiles, 2), 1, 2, 0);
		engine.addSprite(sprite(tiles, 1), 0, 1, 0);
		engine.paintTiles(view.getGraphics());
		// Green, at (0, 1), and blue, at (1, 2), overlap at (1, 2). Green was added later and
		// wins, so sprites are drawn in the order added.
		assertEquals(0x00FF00, EngineDataTest.rgb(view, 1, 2));
		assertEquals(0x0000FF, EngineDataTest.rgb(view, 2, 3));
		assertEquals(0xFFFF00, EngineDataTest.rgb(view, 3, 0));
		// Scrolling down 4 brings the red sprite at (0, 5) into view at (0, 1).
		engine.setScrollOffset(0, -4);
		engine.paintTiles(view.getGraphics());
		assertEquals(0xFF0000, EngineDataTest.rgb(view, 0, 1));
		// wider than tall, added from the right
		engine.initTilemap(4, 2, tiles, 2, 2);
		engine.fillTiles(0, 0, 4, 2, 4);
		engine.setBackBufferSize(4, 4);
		engine.resetSprites(2);
		engine.addSprite(sprite(tiles, 0), 5, 0, 0);
		engine.addSprite(sprite(tiles, 1), 1, 1, 0);
		engine.paintTiles(view.getGraphics());
		// The green sprite at (1, 1) shows, and the red one at x 5 lies outside the view.
		assertEquals(0x00FF00, EngineDataTest.rgb(view, 1, 1));
	}

	@Test
	public void animationStepsLoopsAndMoves() throws Exception {
		// animation 0: played twice, frame 0 at (1, 0), frame 1 at (3, -2) showing a mirrored part; 1: forever
		byte[] set = PackWriter.animSet(new int[][] { { 2, 2 }, { -1, 1 } }, new int[][] { { 0, 0, 1, 0 },
				{ 0, 1, 3, -2 }, { 0, 0, 0, 0 } }, new int[][] { { 0, 0, 0, 0 }, { 2, 1, 4, -1 } }, new int[] { 100 });
		GameEngine engine = EngineDataTest.engine(new byte[][] { set });
		engine.loadCharSet(0);
		engine.setAnimState(0, 0, 0);
		// Elapsed times add up. At 50 ms frame 0 gives its offset (1, 0). At 110 ms, past the 100
		// ms duration, frame 1 gives (3, -2) minus (1, 0) = (2, -2). At 210 ms the second loop
		// starts, and frame 0 again gives (1, 0), so movement builds over loops.
		int[][] steps = { { 50, 1, 0 }, { 60, 2, -2 }, { 100, 1, 0 } };
		for (int i = 0; i < steps.length; i++) {
			assertTrue(engine.stepAnimation(0, steps[i][0]));
			assertEquals(steps[i][1], engine.deltaX);
			assertEquals(steps[i][2], engine.deltaY);
		}
		// Another 200 ms ends the last of the two loops: the step returns false, with deltaX 2 for
		// the final move into frame 1. Later steps then report no movement.
		assertFalse(engine.stepAnimation(0, 200));
		assertEquals(2, engine.deltaX);
		assertFalse(engine.stepAnimation(0, 500));
		assertEquals(0, engine.deltaX);
		short[] parts = new short[4];
		// One part comes back, reading 1, 4, -1, 0, which matches sprite 1 and offsets 4, -1 from
		// image 1's entry.
		assertEquals(1, engine.getFrameParts(parts, 0, 2));
		assertArrayEquals(new short[] { 1, 4, -1, 0 }, parts);
		engine.setAnimState(1, 0, 1);
		// Animation 1's loop count is -1, so even a huge step keeps it running.
		assertTrue(engine.stepAnimation(1, 100000));
	}

	@Test
	public void keysGiveHeldPressedAndReleasedOncePerFrame() throws Exception {
		GameEngine engine = EngineDataTest.engine(new byte[][] { {} });
		// Key -1 is bit 2. It shows as pressed only in the first flush after the press, and as
		// held until released.
		engine.keyPressed(-1);
		engine.flushKeyState();
		assertEquals(2, engine.getPressedKeys());
		engine.flushKeyState();
		assertEquals(0, engine.getPressedKeys());
		assertEquals(2, engine.getHeldKeys());
		engine.keyReleased(-1);
		engine.flushKeyState();
		assertEquals(0, engine.getHeldKeys());
		assertEquals(2, engine.getReleasedKeys());
		// press, release, press of fire in one frame, ten times over so that the queue wraps
		for (int i = 0; i < 10; i++) {
			engine.keyPressed(-5);
			engine.keyReleased(-5);
			engine.keyPressed(-5);
			engine.flushKeyState();
			// The first flush reports the press and the release together. The second press waits
			// for the next flush.
			assertEquals(256, engine.getPressedKeys() & engine.getReleasedKeys());
			engine.flushKeyState();
			assertEquals("round " + i, 256, engine.getPressedKeys());
			engine.keyReleased(-5);
			engine.flushKeyState();
			assertEquals(0, engine.getHeldKeys());
		}
		// three presses in one frame come one a frame
		for (int i = 0; i < 3; i++) {
			engine.keyPressed(-4);
			engine.keyReleased(-4);
		}
		// Each flush hands out one queued press of key -4, bit 32. After three, a fourth flush
		// finds none.
		for (int i = 0; i < 3; i++) {
			engine.flushKeyState();
			assertEquals("press " + i, 32, engine.getPressedKeys());
		}
		engine.flushKeyState();
		assertFalse(engine.hasPressedKeys());
	}
}
