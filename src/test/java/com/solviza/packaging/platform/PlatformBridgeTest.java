/*
 * Checks PlatformBridge helpers: the modal dialog with two buttons, resource loading with and
 * without the cache, an inset arc fill, and image caching. For the dialog, the right button goes
 * back to the game without running the task, the left one runs it, and after that a new dialog can
 * be shown.
 */
package com.solviza.packaging.platform;

import static com.solviza.packaging.platform.common.ScreensSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.solviza.packaging.platform.common.BinaryResourceLoader;
import com.solviza.packaging.platform.common.CompletionTask;
import com.solviza.packaging.platform.common.TextScreen;

import support.Emulator;

public class PlatformBridgeTest {

	@Test
	public void dialogRunsTheTaskOfTheChosenButtonAndGoesBack() throws Exception {
		Display display = display();
		LogCanvas game = new LogCanvas(0x00FF00);
		display.setCurrent(game);
		shown(display, game);
		final Vector done = new Vector();
		CompletionTask task = new CompletionTask() {
			public void execute() {
				done.addElement("quit");
			}
		};
		// The white background color passed here is what pixel(1, 1) reads back.
		assertFalse(PlatformBridge.showDialog("Quit?", "Yes", "No", 1, 0x000000, 0xFFFFFF, task, Emulator.HostMidlet.instance));
		settle();
		TextScreen dialog = (TextScreen) display.getCurrent();
		assertEquals(0xFFFFFF, pixel(1, 1));

		// The right command is the second button, "No"; it returns to the game and the task stays
		// unrun.
		device().commandAction(dialog.rightCommand, dialog);
		assertSame(game, shown(display, game));
		settle();
		assertTrue(done.isEmpty());

		PlatformBridge.showDialog(new String[] { "Quit?" }, "Yes", "No", 1, 0, 0xFFFFFF, task, Emulator.HostMidlet.instance);
		settle();
		dialog = (TextScreen) display.getCurrent();
		pixel(1, 1); // the dialog adds its Commands when painted
		// The left command, "Yes", returns to the game and runs the task.
		device().commandAction(dialog.leftCommand, dialog);
		assertSame(game, shown(display, game));
		assertTrue(waitFor(done, "quit"));

		// once the task has run, the next dialog shows again
		settle();
		assertFalse(PlatformBridge.showDialog("Again?", "Yes", "No", 1, 0, 0xFFFFFF, task, Emulator.HostMidlet.instance));
		settle();
		assertTrue(display.getCurrent() instanceof TextScreen);
	}

	@Test
	public void resourceAndDrawingHelpers() throws Exception {
		display();
		String name = "/com/solviza/packaging/platform/PlatformBridge.class";
		byte[] bytes = BinaryResourceLoader.readFile(name);
		// Java class files start with the magic 0xCAFEBABE, so the first byte proves the real file
		// was read.
		assertEquals((byte) 0xCA, bytes[0]);
		assertEquals(bytes.length, read(PlatformBridge.loadCachedStream(PlatformBridge.class, name)).length);
		// After loadCachedStream, resourceCache holds the whole file under its name.
		assertEquals(bytes.length, ((byte[]) PlatformBridge.resourceCache.get(name)).length);
		// a missing resource gives null and is not cached
		assertNull(PlatformBridge.loadCachedStream(PlatformBridge.class, "/missing.bin"));
		assertFalse(PlatformBridge.resourceCache.containsKey("/missing.bin"));

		// loadClassStream reads a test resource byte for byte, including a byte above 127.
		assertArrayEquals(new byte[] { (byte) 0x81, 0x7F }, read(PlatformBridge.loadClassStream(getClass(), "/res/data.bin")));
		assertEquals(bytes.length, read(PlatformBridge.loadClassStream(getClass(), name)).length);

		Image img = Image.createImage(20, 20);
		Graphics g = img.getGraphics();
		g.setColor(0xFF0000);
		// On a fresh mutable image, which is white, row 8 of the 10-pixel box is red and row 9
		// stays white, so the fill stops short of the box's last row.
		PlatformBridge.fillArcInset(g, 0, 0, 10, 10, 0, 360);
		assertEquals(0xFF0000, rgb(img, 4, 8));
		assertEquals(0xFFFFFF, rgb(img, 4, 9));
		byte[] png = pngBytes();
		// The same PNG bytes give the same Image object, so the second call comes from the cache.
		assertSame(PlatformBridge.createCachedImage(png, 0, png.length), PlatformBridge.createCachedImage(png, 0, png.length));
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			out.write(b);
		return out.toByteArray();
	}

	static int rgb(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so that the value compares with plain RGB constants.
		return rgb[0] & 0xFFFFFF;
	}

	static byte[] pngBytes() throws Exception {
		// A new 2x2 RGB BufferedImage is all black; it only needs to encode as a valid PNG.
		java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(b, "png", out);
		return out.toByteArray();
	}
}
