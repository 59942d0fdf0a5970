/*
 * Checks the image logger inside the emulator. Log loads /a.png through ImageLogger, draws it
 * twice, shows the log form, then asks for another screen, and returns the form's lines. Alerted
 * shows an alert ahead of a form and returns the title of the screen shown. Both scenarios run
 * through the MIDlet class loader, so /a.png, a 3x2 PNG, is read from the app's files.
 */
package com.solviza.packaging.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import support.AppFiles;
import support.Emulator;

/** The alert case runs first: once the log is shown, nothing replaces it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImageLoggerTest {

	/** Loads /a.png, draws it twice and shows the log in a Form; returns the form's lines. */
	public static class Log implements Callable {
		public Object call() throws Exception {
			Image image = ImageLogger.loadLoggedImage("/a.png");
			Graphics g = Image.createImage(4, 4).getGraphics();
			ImageLogger.drawLoggedImage(g, image, 0, 0, Graphics.TOP | Graphics.LEFT);
			ImageLogger.drawLoggedImage(g, image, 1, 1, Graphics.TOP | Graphics.LEFT);
			Display display = Display.getDisplay(Emulator.HostMidlet.instance);
			Form form = new Form("log");
			ImageLogger.setCurrentForm(display, form);
			ImageLogger.setCurrentDisplayable(display, new Form("other"));
			// Display changes reach the screen on the emulator's event thread, so the scenario
			// waits before reading getCurrent.
			Thread.sleep(300);
			// If the log form was replaced, this text lands before the first line and breaks the
			// startsWith check.
			String text = display.getCurrent() == form ? "" : "form not shown";
			for (int i = 0; i < form.size(); i++)
				text += ((StringItem) form.get(i)).getText() + "\n";
			return text;
		}
	}

	/** Shows an alert before the next screen; returns the shown screen's title. */
	public static class Alerted implements Callable {
		public Object call() throws Exception {
			Display display = Display.getDisplay(Emulator.HostMidlet.instance);
			ImageLogger.setCurrentWithAlert(display, new Alert("note"), new Form("next"));
			Thread.sleep(300);
			return display.getCurrent().getTitle();
		}
	}

	@Test
	public void alertIsShownBeforeTheNextScreen() throws Exception {
		AppFiles.start(new Object[] { "a.png", AppFiles.png(3, 2, new int[6], new int[] { 0 }) });
		// Getting the alert's title rather than the next form's means the alert is what the
		// display shows.
		assertEquals("note", AppFiles.run(Alerted.class));
	}

	@Test
	public void logsCreatedAndDrawnImagesAndShowsTheLog() throws Exception {
		AppFiles.start(new Object[] { "a.png", AppFiles.png(3, 2, new int[6], new int[] { 0 }) });
		String[] lines = ((String) AppFiles.run(Log.class)).split("\n");
		assertEquals(2, lines.length);
		// The mem= figure varies between runs, so only the prefix and the 3x2 size taken from the
		// PNG are checked.
		assertTrue(lines[0], lines[0].startsWith("crt /a.png use mem=") && lines[0].endsWith(" w=3 h=2"));
		// Two draws of the same image are expected to leave only one drw line.
		assertEquals("drw /a.png", lines[1]);
	}
}
