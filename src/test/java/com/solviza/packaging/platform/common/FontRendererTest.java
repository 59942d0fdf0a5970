/*
 * Checks the bitmap font renderer against a tiny two-glyph font served as app resources. start
 * writes a 6x4 palette PNG and its metrics file, and the Draw and Wide scenarios run through the
 * MIDlet class loader, so FontRenderer reads those files as a phone would. Draw renders "AB" at
 * the same spot with three draw calls and three ways of setting the colour, copies each 8x6 canvas
 * into one array, and appends widths, heights and colour-cache checks. The test rebuilds the whole
 * expected array from SHEET and compares it in one assert.
 */
package com.solviza.packaging.platform.common;

import static org.junit.Assert.assertArrayEquals;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import support.AppFiles;

public class FontRendererTest {

	/** The glyph sheet: 'A' in columns 0-2, 'B' in columns 3-5, 4 rows; 1 is the glyph colour. */
	static final int[] SHEET = {
			0, 1, 0, 1, 1, 0,
			1, 0, 1, 1, 1, 1,
			1, 1, 1, 1, 0, 1,
			1, 0, 1, 1, 1, 0 };

	/** The font's data: 9-byte header (PNG length, PLTE type offset, colour entry offset, flags, line height), x and y offsets, advances. */
	static byte[] fontData(int pngLength) {
		byte[] dat = new byte[9 + 3 * 256];
		// Bytes 2-3 hold 37 because the PNG signature (8 bytes) and the IHDR chunk (4+4+13+4) end
		// at 33, and PLTE's 4-byte length follows. Bytes 4-5 hold 44 because PLTE data starts at
		// 41 and entry 1 is three bytes after that.
		int[] header = { pngLength >> 8, pngLength, 0, 37, 0, 44, 896 >> 8, 896 & 0xff, 4 };
		for (int i = 0; i < header.length; i++)
			dat[i] = (byte) header[i];
		// The x-offset table starts at 9. Only B moves, to column 3, so A keeps offset 0 and both
		// glyphs keep a y offset of 0.
		dat[9 + 'B'] = 3;
		// Advances start at 9+512, and each glyph advances 3, so "AB" measures 6.
		dat[9 + 512 + 'A'] = 3;
		dat[9 + 512 + 'B'] = 3;
		return dat;
	}

	/** Draws "AB" at (1,1) three ways in three colours, then measures and checks the colour cache. */
	public static class Draw implements Callable {
		public Object call() {
			// Three 8x6 canvases of 48 pixels each start at 0, 48 and 96, and the measures start
			// at 144. Slots 151-153 hold the cache checks.
			int[] out = new int[3 * 48 + 12];
			for (int i = 0; i < 3; i++) {
				Image canvas = Image.createImage(8, 6);
				Graphics g = canvas.getGraphics();
				int anchor = Graphics.TOP | Graphics.LEFT;
				if (i == 0) {
					FontRenderer.setColorValue(g, 0x0000ff);
					FontRenderer.drawString(g, "AB", 1, 1, anchor);
				} else if (i == 1) {
					FontRenderer.setGrayColor(g, 0x80);
					FontRenderer.drawChar(g, 'A', 1, 1, anchor);
					// Offset 1 with length 1 draws only B, at x=4, which is 1 plus A's advance of
					// 3.
					FontRenderer.drawChars(g, "xB".toCharArray(), 1, 1, 4, 1, anchor);
				} else {
					FontRenderer.setColorRgb(g, 255, 0, 0);
					// The bottom-right anchor at (7,5), minus the 6x4 text, puts the top-left at
					// (1,1), the same spot as the other two cases.
					FontRenderer.drawSubstring(g, "xABx", 1, 2, 7, 5, Graphics.BOTTOM | Graphics.RIGHT);
				}
				canvas.getRGB(out, i * 48, 8, 0, 0, 8, 6);
			}
			Font font = Font.getDefaultFont();
			Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			int[] measures = { FontRenderer.stringWidth(font, "AB"), FontRenderer.charWidth(font, 'A'),
					FontRenderer.charsWidth(font, "xAB".toCharArray(), 1, 2), FontRenderer.substringWidth(font, "xAB", 1, 2),
					FontRenderer.getFontHeight(font), FontRenderer.stringWidth(bold, "AB") - bold.stringWidth("AB"),
					FontRenderer.getFontHeight(bold) - bold.getHeight() };
			System.arraycopy(measures, 0, out, 144, measures.length);
			int flags = FontRenderer.getFontFlags(font);
			Image blue = FontRenderer.getCachedImage(0x0000ff, flags);
			out[151] = blue == FontRenderer.getCachedImage(0x0000ff, flags) ? 1 : 0;
			for (int c = 1; c <= 4; c++)
				FontRenderer.getCachedImage(c, flags);
			// After four more colours are cached, blue is expected to be gone from the cache, so
			// this slot should be 0.
			out[152] = blue == FontRenderer.getCachedImage(0x0000ff, flags) ? 1 : 0;
			// The bold font is expected to have no bitmap image, so the null check gives 1. Its
			// widths and height match the device font's.
			out[153] = FontRenderer.getCachedImage(0x0000ff, FontRenderer.getFontFlags(bold)) == null ? 1 : 0;
			return out;
		}
	}

	static void start() throws Exception {
		// Palette entry 1 (0x123456) is the one the drawing colour replaces. Entry 0 stays green
		// behind the glyphs.
		byte[] png = AppFiles.png(6, 4, SHEET, new int[] { 0x00ff00, 0x123456 });
		AppFiles.start(new Object[] { "fontImg.png", png, "fontImg.dat", fontData(png.length) });
	}

	@Test
	public void drawsMeasuresAndCachesTheBitmapFont() throws Exception {
		start();
		int[] out = (int[]) AppFiles.run(Draw.class);

		int[] colours = { 0xff0000ff, 0xff808080, 0xffff0000 };
		int[] expected = new int[3 * 48 + 12];
		for (int i = 0; i < 3; i++)
			for (int y = 0; y < 6; y++)
				for (int x = 0; x < 8; x++) {
					boolean inside = x >= 1 && x <= 6 && y >= 1 && y <= 4;
					// Zeros in the sheet come out green, so the glyph background is drawn opaque.
					// Outside the 6x4 glyph area the canvas stays white.
					expected[i * 48 + y * 8 + x] = !inside ? 0xffffffff : SHEET[(y - 1) * 6 + x - 1] == 1 ? colours[i] : 0xff00ff00;
				}
		// The expected values are widths 6, 3, 6 and 6, height 4, two zero bold differences, and
		// then the cache checks 1, 0 and 1.
		int[] measures = { 6, 3, 6, 6, 4, 0, 0, 1, 0, 1 };
		System.arraycopy(measures, 0, expected, 144, measures.length);
		assertArrayEquals(expected, out);
	}

	/** Draws and measures "A\u0100B": the font has no glyph above 255. */
	public static class Wide implements Callable {
		public Object call() {
			Font font = Font.getDefaultFont();
			FontRenderer.drawString(Image.createImage(8, 6).getGraphics(), "A\u0100B", 1, 1, Graphics.TOP | Graphics.LEFT);
			return new int[] { FontRenderer.stringWidth(font, "A\u0100B"), FontRenderer.charWidth(font, '\u0100'),
					FontRenderer.charsWidth(font, "A\u0100B".toCharArray(), 0, 3) };
		}
	}

	@Test
	public void charactersAbove255HaveNoGlyph() throws Exception {
		start();
		assertArrayEquals(new int[] { 6, 0, 6 }, (int[]) AppFiles.run(Wide.class));
	}
}
