/*
 * Draws text with a bitmap font stored as PNG bytes, recoloured on demand, and falls back to the
 * platform Font when the requested font does not match the loaded one. The static initialiser
 * reads glyph tables and the PNG from resources. drawString turns the colour and font into a key;
 * getCachedImage returns a cached image or patches the colour into the PNG, refreshes its CRC and
 * decodes it. Each glyph is then drawn by clipping to its cell. If loading fails, fontFlags
 * becomes 0, nothing matches, and every call takes the platform path.
 */
package com.solviza.packaging.platform.common;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FontRenderer
{
	private static byte[] fontImageBytes;
	private static int lineHeight;
	private static int fontFlags;
	private static int pngChunkOffset;
	private static int colorKeyOffset;
	private static int pngDataLength;
	/**
	 * Colour set through the setColor methods as 0xRRGGBB; -1 means none yet, so drawString reads
	 * the Graphics colour instead.
	 */
	private static int currentColor = -1;
	/**
	 * Tables indexed by character code 0 to 255; the X and Y offsets are read as unsigned, the
	 * advance as a signed byte.
	 */
	private static byte[] charOffsetX = new byte[256];
	private static byte[] charOffsetY = new byte[256];
	private static byte[] charAdvance = new byte[256];
	private static Image[] imageCache;
	private static int[] imageCacheKeys;
	public static final int STYLE_PLAIN = 128;
	public static final int SIZE_UNSPECIFIED = 256;
	public static final int FACE_UNSPECIFIED = 512;
	public static final int SIZE_MASK = 135;
	public static final int FACE_MASK = 280;
	public static final int STYLE_MASK = 608;
	public static final int ALL_FLAGS = 1023;

	/**
	 * Adds marker bits so a zero size, a zero face or a plain style still sets a bit; a plain font
	 * of size 0 and face 0 gives 128 | 256 | 512 = 896.
	 */
	public static int getFontFlags(Font font) {
		int flags = font.getSize() | font.getStyle() | font.getFace();

		if((font.getSize() == 0)) {
			flags |= SIZE_UNSPECIFIED;
		}

		if((font.getFace() == 0)) {
			flags |= FACE_UNSPECIFIED;
		}

		if((font.isPlain())) {
			flags |= STYLE_PLAIN;
		}

		return flags;
	}

	public static boolean matchesFontFlags(int flags) {
		// A font matches only when it shares a bit with fontFlags in each of the three masks; 135
		// holds STYLE_PLAIN, 280 holds SIZE_UNSPECIFIED and 608 holds FACE_UNSPECIFIED.
		return (flags & fontFlags & 135) != 0 && (flags & fontFlags & 280) != 0 && (flags & fontFlags & 608) != 0;
	}

	public static void drawChar(Graphics g, char charVal, int xPos, int yPos, int anchor) {
		drawString(g, new Character(charVal).toString(), xPos, yPos, anchor);
	}

	public static void drawChars(Graphics g, char[] chars, int offset, int length, int xPos, int yPos, int anchor) {
		drawString(g, new String(chars, offset, length), xPos, yPos, anchor);
	}

	public static void drawSubstring(Graphics g, String text, int offset, int length, int xPos, int yPos, int anchor) {
		drawString(g, text.substring(offset, offset + length), xPos, yPos, anchor);
	}

	public static void drawString(Graphics g, String text, int xPos, int yPos, int anchor) {
		Image img = null;
		// The key is the 24-bit RGB colour; a null image means the font does not match, which
		// sends drawing to the platform branch.
		img = getCachedImage((currentColor == -1) ? g.getColor() & 16777215 : currentColor, getFontFlags(g.getFont()));

		if(img != null) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();

			// Bottom and baseline anchors both move the top up by one line height.
			if((anchor & Graphics.BOTTOM) > 0 || (anchor & Graphics.BASELINE) > 0) {
				yPos -= lineHeight;
			}

			if((anchor & Graphics.HCENTER) > 0) {
				xPos -= stringWidth(g.getFont(), text) / 2;
			} else if((anchor & Graphics.RIGHT) > 0) {
				xPos -= stringWidth(g.getFont(), text);
			}

			// The line [yPos, yPos + lineHeight) is cut to the clip once; a line fully outside the
			// clip draws nothing.
			int yPos2 = (clipY > yPos) ? clipY : yPos;
			int height = ((clipY + clipH > yPos + lineHeight) ? yPos + lineHeight : clipY + clipH) - yPos2;

			if(height > 0) {
				for(int itr = 0; itr < text.length(); itr++) {
					char charVal = text.charAt(itr);
					// Characters above 255 have no table entry and are skipped without advancing.
					if(charVal > 255)
						continue;

					int xPos2 = (clipX > xPos) ? clipX : xPos;
					// The clip for each glyph is its advance cell cut to the saved clip; with
					// clipX 0, clipW 100, xPos 95 and advance 8, width is min(100, 103) - 95 = 5.
					int width = ((clipX + clipW > xPos + charAdvance[charVal]) ? xPos + charAdvance[charVal] : clipX + clipW) - xPos2;

					if(width > 0) {
						g.setClip(xPos2, yPos2, width, height);
						// The whole font image is shifted by the glyph's offsets so only that
						// glyph falls inside the cell clip.
						g.drawImage(img, xPos - toUnsignedByte(charOffsetX[charVal]), yPos - toUnsignedByte(charOffsetY[charVal]), Graphics.TOP | Graphics.LEFT);
					}

					xPos += charAdvance[charVal];
				}
			}

			g.setClip(clipX, clipY, clipW, clipH);
		} else {
			g.drawString(text, xPos, yPos, anchor);
		}
	}

	public static int substringWidth(Font font, String text, int offset, int length) {
		return stringWidth(font, text.substring(offset, offset + length));
	}

	public static int stringWidth(Font font, String text) {
		if(matchesFontFlags(getFontFlags(font))) {
			int width = 0;

			for(int itr = 0; itr < text.length(); itr++) {
				if(text.charAt(itr) <= 255)
					width += charAdvance[text.charAt(itr)];
			}

			return width;
		} else
			return font.stringWidth(text);
	}

	public static int charWidth(Font font, char charVal) {
		if(matchesFontFlags(getFontFlags(font)))
			return charVal <= 255 ? charAdvance[charVal] : 0;
		else
			return font.charWidth(charVal);
	}

	public static int charsWidth(Font font, char[] chars, int offset, int length) {
		if(matchesFontFlags(getFontFlags(font))) {
			int width = 0;

			for(int itr = offset; itr < offset + length; itr++) {
				if(chars[itr] <= 255)
					width += charAdvance[chars[itr]];
			}

			return width;
		} else
			return font.charsWidth(chars, offset, length);
	}

	public static void setColorRgb(Graphics g, int r, int gv, int b) {
		currentColor = ((r & 255) << 16 | (gv & 255) << 8 | b & 255) & 16777215;
		g.setColor(r, gv, b);
	}

	public static void setColorValue(Graphics g, int c) {
		g.setColor(c);
		currentColor = c & 16777215;
	}

	public static void setGrayColor(Graphics g, int c) {
		// Copies gray level c into all three channels, e.g. 128 gives 0x808080.
		currentColor = c << 16 | c << 8 | c;
		g.setGrayScale(c);
	}

	public static int getFontHeight(Font font) {
		if(matchesFontFlags(getFontFlags(font)))
			return lineHeight;
		else
			return font.getHeight();
	}

	/**
	 * Keeps the first min(old, new) entries, which are the most recently used; sizes below 1
	 * become 1.
	 */
	public static synchronized void setCacheSize(int size) {
		if(size < 1) {
			size = 1;
		}

		Image[] newCache = new Image[size];
		int[] newCacheKeys = new int[size];

		for(int itr = 0; itr < newCacheKeys.length; itr++) {
			newCacheKeys[itr] = 0;
		}

		if((imageCache != null) && (imageCacheKeys != null)) {
			for(int itr = 0; itr < imageCache.length && itr < newCache.length; itr++) {
				newCache[itr] = imageCache[itr];
				newCacheKeys[itr] = imageCacheKeys[itr];
			}
		}

		imageCache = newCache;
		imageCacheKeys = newCacheKeys;
	}

	public static synchronized void clearCache() {
		for(int itr = 0; itr < imageCache.length; itr++) {
			imageCache[itr] = null;
			imageCacheKeys[itr] = 0;
		}

	}

	public static synchronized Image getCachedImage(int colorKey, int flags) {
		if(!matchesFontFlags(flags))
			return null;

		Image img = null;
		// On a miss, cacheIndex stays at the last slot, so the move to the front overwrites, and
		// so evicts, the least recently used entry.
		int cacheIndex = imageCache.length - 1;

		for(int itr = 0; itr < imageCache.length; itr++) {
			if((FontRenderer.imageCacheKeys[itr] == colorKey)) {
				img = imageCache[itr];
				cacheIndex = itr;
				break;
			}
		}

		if((img == null)) {
			// Write the colour into the image data and refresh the chunk's CRC.
			fontImageBytes[colorKeyOffset] = (byte)(colorKey >> 16 & 255);
			fontImageBytes[colorKeyOffset + 1] = (byte)(colorKey >> 8 & 255);
			fontImageBytes[colorKeyOffset + 2] = (byte)(colorKey & 255);
			// The CRC covers the four type bytes at pngChunkOffset plus pngDataLength data bytes
			// and is stored big-endian right after them.
			int checksum = ~updateCrc(-1, fontImageBytes, pngChunkOffset, 4 + pngDataLength);
			fontImageBytes[pngChunkOffset + 4 + pngDataLength] = (byte)(checksum >> 24 & 255);
			fontImageBytes[pngChunkOffset + 5 + pngDataLength] = (byte)(checksum >> 16 & 255);
			fontImageBytes[pngChunkOffset + 6 + pngDataLength] = (byte)(checksum >> 8 & 255);
			fontImageBytes[pngChunkOffset + 7 + pngDataLength] = (byte)(checksum & 255);

			try {
				// The shared buffer is patched in place, which is why the cache methods are
				// synchronized.
				img = Image.createImage(fontImageBytes, 0, fontImageBytes.length);
			} catch(Exception ex) {
				System.out.println("Error creating font image.");
				return null;
			}
		}

		// Move the entry to the front of the cache.
		for(int itr = cacheIndex; itr > 0; itr--) {
			// Keys [A, B, C, D] with a hit on C at index 2 become [C, A, B, D]; a miss on E gives
			// [E, A, B, C].
			FontRenderer.imageCacheKeys[itr] = FontRenderer.imageCacheKeys[itr - 1];
			imageCache[itr] = imageCache[itr - 1];
		}

		FontRenderer.imageCacheKeys[0] = colorKey;
		imageCache[0] = img;
		return img;
	}

	/**
	 * Runs eight bitwise rounds with the reflected CRC-32 polynomial used by PNG chunks.
	 */
	public static int crc32Step(int value) {
		for(int bit = 0; bit < 8; bit++) {
			if((value & 1) > 0) {
				value = 0xedb88320 ^ value >>> 1;
			} else {
				value >>>= 1;
			}
		}

		return value;
	}

	public static int updateCrc(int crc, byte[] data, int start, int length) {
		for(int itr = start; itr < start + length; itr++) {
			// Processes one byte per step; callers start crc at -1 and invert the result, as
			// computeCrc does.
			crc = crc32Step((crc ^ data[itr]) & 255) ^ crc >>> 8;
		}

		return crc;
	}

	public static int computeCrc(byte[] data, int start, int length) {
		return ~updateCrc(-1, data, start, length);
	}

	/**
	 * Maps a signed byte to 0..255, e.g. -1 becomes 255.
	 */
	public static int toUnsignedByte(byte b) {
		if(b >= 0) {
			return b;
		} else {
			return 256 + b;
		}
	}

	public static int toUnsignedInt(int i) {
		if(i >= 0) {
			return i;
		} else {
			return 256 + i;
		}
	}

	static {
		try {
			String filename = "/fontImg.dat";
			InputStream in = filename.getClass().getResourceAsStream(filename);
			// The header holds big-endian 16-bit PNG length, chunk offset, colour offset and font
			// flags, then one byte of line height; a failed check throws into the fallback.
			int fileLength = toUnsignedInt(in.read()) << 8 | toUnsignedInt(in.read());
			pngChunkOffset = toUnsignedInt(in.read()) << 8 | toUnsignedInt(in.read());
			colorKeyOffset = toUnsignedInt(in.read()) << 8 | toUnsignedInt(in.read());
			fontFlags = toUnsignedInt(in.read()) << 8 | toUnsignedInt(in.read());
			lineHeight = toUnsignedInt(in.read());
			if((lineHeight < 1) || (pngChunkOffset + 4 > colorKeyOffset) || (colorKeyOffset == 0) || (fileLength < 18)) {
				throw new Exception();
			}

			int bytesRead;
			// Keeps calling read, advancing by what each call returned, until one call delivers
			// all that remains of the 256-byte table.
			for(int offset = 0; (bytesRead = in.read(charOffsetX, offset, charOffsetX.length - offset)) < charOffsetX.length - offset; offset += bytesRead) {
			}

			int bytesRead1;
			for(int offset1 = 0; (bytesRead1 = in.read(charOffsetY, offset1, charOffsetY.length - offset1)) < charOffsetY.length - offset1; offset1 += bytesRead1) {
			}

			int bytesRead2;
			for(int offset2 = 0; (bytesRead2 = in.read(charAdvance, offset2, charAdvance.length - offset2)) < charAdvance.length - offset2; offset2 += bytesRead2) {
			}

			in.close();
			filename = "/fontImg.png";
			in = filename.getClass().getResourceAsStream(filename);
			fontImageBytes = new byte[fileLength];

			int bytesRead3;
			for(int offset3 = 0; (bytesRead3 = in.read(fontImageBytes, offset3, fontImageBytes.length - offset3)) < fontImageBytes.length - offset3; offset3 += bytesRead3) {
			}

			in.close();
			// The four bytes before pngChunkOffset give the chunk's big-endian data length, which
			// must be a whole number of three-byte entries.
			pngDataLength = toUnsignedByte(fontImageBytes[pngChunkOffset - 4]) << 24 | toUnsignedByte(fontImageBytes[pngChunkOffset - 3]) << 16 | toUnsignedByte(fontImageBytes[pngChunkOffset - 2]) << 8 | toUnsignedByte(fontImageBytes[pngChunkOffset - 1]);
			if(3 * (pngDataLength / 3) != pngDataLength)
				throw new Exception();

			setCacheSize(4);
			System.gc();
		} catch(Exception ex) {
			fontFlags = 0;
		}
	}
}
