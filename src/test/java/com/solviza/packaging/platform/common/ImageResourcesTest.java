/*
 * Checks that ImageResources reads entries packed in /ImagesBin.bin by offset and length, and
 * falls back to plain jar resources for names the index lacks. The test packs three filler bytes,
 * a 2x1 PNG and "hello" into the bin file, next to a separate 1x1 /b.png. Load fills the index by
 * hand, then reads each resource through every loader, with and without a leading slash.
 */
package com.solviza.packaging.platform.common;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import support.AppFiles;

public class ImageResourcesTest {

	static byte[] packed() throws Exception {
		return AppFiles.png(2, 1, new int[] { 0, 1 }, new int[] { 0xff0000, 0x00ff00 });
	}

	/** Reads /a.png and /d.txt from /ImagesBin.bin both ways, and /b.png, which is not packed, from the jar. */
	public static class Load implements Callable {
		public Object call() throws Exception {
			int length = packed().length;
			// A fresh index replaces whatever ImageResources held, so only these two entries count
			// as packed.
			ImageResources.resourceIndex = new Hashtable();
			// Offset 3 skips the three filler bytes written ahead of the PNG, and /d.txt starts
			// right after the PNG.
			ImageResources.resourceIndex.put("/a.png", new ResourceLocation(3, length));
			ImageResources.resourceIndex.put("/d.txt", new ResourceLocation(3 + length, 5));
			Image[] images = { ImageResources.loadImage("a.png"), ImageResources.loadIndexedImage("/a.png"),
					ImageResources.loadImage("/b.png"), ImageResources.loadIndexedImage("b.png") };
			int[] rgb = new int[8];
			for (int i = 0; i < images.length; i++)
				images[i].getRGB(rgb, i * 2, 2, 0, 0, images[i].getWidth(), 1);
			// Bytes 1-3 of a PNG spell "PNG" in its signature. The missing /c.txt gives null,
			// which String.valueOf turns into "null".
			return new Object[] { rgb, new String(ImageResources.loadBytes("d.txt")),
					new String(ImageResources.getResourceBytes("/d.txt")),
					read(ImageResources.openResource(getClass(), "/d.txt")),
					read(ImageResources.openResourceFromBin(getClass(), "/b.png")).substring(1, 4),
					String.valueOf(ImageResources.loadBytes("/c.txt")) };
		}

		static String read(InputStream in) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;)
				out.write(b);
			return new String(out.toByteArray());
		}
	}

	@Test
	public void readsPackedImagesAndBytesAndFallsBackToPlainResources() throws Exception {
		ByteArrayOutputStream bin = new ByteArrayOutputStream();
		bin.write(new byte[] { 7, 7, 7 });
		bin.write(packed());
		bin.write("hello".getBytes());
		AppFiles.start(new Object[] { "ImagesBin.bin", bin.toByteArray(),
				"b.png", AppFiles.png(1, 1, new int[] { 0 }, new int[] { 0x0000ff }) });
		Object[] out = (Object[]) AppFiles.run(Load.class);

		int r = 0xffff0000, g = 0xff00ff00, b = 0xff0000ff;
		// The packed PNG reads red then green both times, and /b.png reads blue followed by an
		// untouched 0 both times.
		assertArrayEquals(new int[] { r, g, r, g, b, 0, b, 0 }, (int[]) out[0]);
		assertArrayEquals(new Object[] { "hello", "hello", "hello", "PNG", "null" },
				new Object[] { out[1], out[2], out[3], out[4], out[5] });
	}
}
