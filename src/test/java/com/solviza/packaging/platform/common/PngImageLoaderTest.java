/*
 * Checks PngImageLoader's rotated and flipped frames of a 3x2 palette PNG. Its six pixels use six
 * different palette colours, so each pixel's place after a transform can be read off by colour.
 * frame decodes a transform straight from the source bytes, and the result is compared byte for
 * byte with a PNG built directly in the target shape. Frames registers two frames for /f.png,
 * loads it, draws each frame, and then draws again after releaseFrames. The CRC calls share one
 * running value, so resetCrc comes before updateCrc and getCrc.
 */
package com.solviza.packaging.platform.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import support.AppFiles;

public class PngImageLoaderTest {

	static final int[] PALETTE = { 0x000000, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff, 0xffffff };
	/** 3x2 pixels: 0 1 2 / 3 4 5. */
	static final int[] PIXELS = { 0, 1, 2, 3, 4, 5 };

	static byte[] source() throws Exception {
		return AppFiles.png(3, 2, PIXELS, PALETTE);
	}

	/** The frame decodeFrame makes when given the frame's checksums (Adler-32 and IDAT CRC), as the caller gives them. */
	static byte[] frame(byte[] expected, int transform) throws Exception {
		int n = expected.length;
		// A PNG built here ends with the Adler-32, the IDAT CRC and a 12-byte IEND chunk, so the
		// two checksums sit at n-20 and n-16.
		return PngImageLoader.decodeFrame(source(), transform, intAt(expected, n - 20), intAt(expected, n - 16));
	}

	static int intAt(byte[] b, int i) {
		// The value is read big-endian. The top byte needs no mask because shifting it left by 24
		// drops its sign extension.
		return (b[i] << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
	}

	/** Loads /f.png with a 90 degree and a flipped frame, draws them, releases them. */
	public static class Frames implements Callable {
		public Object call() throws Exception {
			// ROTATE_90 turns the source 0 1 2 / 3 4 5 into 2 5 / 1 4 / 0 3, with the last column
			// first.
			byte[] rotated = AppFiles.png(2, 3, new int[] { 2, 5, 1, 4, 0, 3 }, PALETTE);
			byte[] flipped = AppFiles.png(3, 2, new int[] { 2, 1, 0, 5, 4, 3 }, PALETTE);
			int n = rotated.length, m = flipped.length;
			// Both frames are registered for /f.png before the image is loaded.
			PngImageLoader.addFrame("/f.png", PngImageLoader.ROTATE_90, intAt(rotated, n - 20), intAt(rotated, n - 16));
			PngImageLoader.addFrame("/f.png", PngImageLoader.FLIP_HORIZONTAL, intAt(flipped, m - 20), intAt(flipped, m - 16));
			Image image = PngImageLoader.loadImage("/f.png");
			int[] transforms = { 0, PngImageLoader.ROTATE_90, PngImageLoader.FLIP_HORIZONTAL, PngImageLoader.ROTATE_90 };
			int[] rgb = new int[4 * 9];
			for (int i = 0; i < transforms.length; i++) {
				if (i == 3)
					PngImageLoader.releaseFrames(image);
				Image canvas = Image.createImage(3, 3);
				Graphics g = canvas.getGraphics();
				// Transform 0 draws the image as loaded. The 2x3 rotated frame leaves the canvas's
				// right column white.
				PngImageLoader.drawFrame(g, image, 0, 0, Graphics.TOP | Graphics.LEFT, transforms[i]);
				canvas.getRGB(rgb, i * 9, 3, 0, 0, 3, 3);
			}
			return rgb;
		}
	}

	@Test
	public void loadsDrawsAndReleasesRotatedAndFlippedFrames() throws Exception {
		AppFiles.start(new Object[] { "f.png", source() });
		int[] rgb = (int[]) AppFiles.run(Frames.class);
		int w = 0xffffffff, k = 0xff000000, r = 0xffff0000, g = 0xff00ff00, b = 0xff0000ff, y = 0xffffff00, c = 0xff00ffff;
		int[] expected = {
				k, r, g, b, y, c, w, w, w, // as loaded
				g, c, w, r, y, w, k, b, w, // rotated by 90 degrees
				g, r, k, c, y, b, w, w, w, // flipped
				w, w, w, w, w, w, w, w, w }; // released: nothing drawn
		assertArrayEquals(expected, rgb);
	}

	@Test
	public void rotatedFrameHasValidIhdrCrc() throws Exception {
		byte[] expected = AppFiles.png(2, 3, new int[] { 2, 5, 1, 4, 0, 3 }, PALETTE);
		// Byte equality also covers the IHDR with width and height swapped and its recomputed CRC.
		assertArrayEquals(expected, frame(expected, PngImageLoader.ROTATE_90));

		byte[] data = { 9, 9, 'I', 'H', 'D', 'R', 9 };
		CRC32 crc = new CRC32();
		// Offset 2 with length 4 covers just "IHDR", so the 9s on either side must be skipped.
		crc.update(data, 2, 4);
		PngImageLoader.resetCrc();
		PngImageLoader.updateCrc(data, 2, 4);
		// CRC32 gives an unsigned long, and the int cast keeps the same 32 bits that getCrc
		// returns.
		assertEquals((int) crc.getValue(), PngImageLoader.getCrc());
	}

	@Test
	public void rotating180KeepsWidthAndHeight() throws Exception {
		byte[] expected = AppFiles.png(3, 2, new int[] { 5, 4, 3, 2, 1, 0 }, PALETTE);
		// Rotating by 180 degrees reverses the pixel order and leaves the IHDR at 3x2.
		assertArrayEquals(expected, frame(expected, PngImageLoader.ROTATE_180));
	}
}
