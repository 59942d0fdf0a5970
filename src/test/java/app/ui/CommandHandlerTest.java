/*
 * Checks that the soft-key commands set up on a bridged canvas reach it as a press and a release
 * of one key code each: -6 for the left command, -7 for the right. The test then sets firstRun,
 * switches the platform property to GX15 and fires the left command again, expecting no new
 * entries.
 */
package app.ui;

import static com.solviza.packaging.platform.common.ScreensSupport.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import com.solviza.packaging.platform.common.BinaryResourceLoader;
import com.solviza.packaging.platform.common.DisplayBridge;

public class CommandHandlerTest {

	@Test
	public void softKeyCommandsPressTheSoftKeys() throws Exception {
		Display display = display();
		LogCanvas game = new LogCanvas(0);
		BinaryResourceLoader.setupSoftKeys(game, "Menu", "Back");
		DisplayBridge.setCurrent(display, game);
		shown(display, DisplayBridge.canvas);

		device().commandAction(BinaryResourceLoader.leftCommand, DisplayBridge.canvas);
		DisplayBridge.flushEventQueue();
		assertTrue(waitFor(game.log, "up -6"));
		device().commandAction(BinaryResourceLoader.rightCommand, DisplayBridge.canvas);
		DisplayBridge.flushEventQueue();
		assertTrue(waitFor(game.log, "up -7"));
		assertEquals("[resume, down -6, up -6, down -7, up -7]", game.log.toString());

		// never on GX25 and GX15
		BinaryResourceLoader.firstRun = true;
		System.setProperty("microedition.platform", "GX15");
		device().commandAction(BinaryResourceLoader.leftCommand, DisplayBridge.canvas);
		DisplayBridge.flushEventQueue();
		settle();
		// Five is the count after the two commands above, so the GX15 command added nothing to the
		// log.
		assertEquals(5, game.log.size());
	}
}
