/*
 * Checks DisplayBridge, which shows plain screens directly but routes every canvas through its
 * single DisplayBridge.canvas. getCurrent still reports the canvas that was asked for, and key and
 * command events are queued until the queue is flushed. Further tests cover the event queue's
 * batch limit and its delayed flush, MIDlet life-cycle events, the PerformanceMonitor report and
 * TimingStat averages.
 */
package com.solviza.packaging.platform.common;

import static com.solviza.packaging.platform.common.ScreensSupport.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import com.solviza.packaging.platform.PlatformBridge;

import support.Emulator;

public class DisplayBridgeTest {

	/** An EventQueueMIDlet that logs the life-cycle calls the queue makes. */
	public static class LogMidlet extends EventQueueMIDlet {
		Vector log = new Vector();

		public void startApp() {
			log.addElement("start");
		}

		public void pauseApp() {
			log.addElement("pause");
		}

		public void destroyApp(boolean unconditional) {
			log.addElement("destroy");
		}
	}

	@Test
	public void screensGoThroughOneDeviceCanvas() throws Exception {
		Display display = display();
		Form form = new Form("F");
		DisplayBridge.setCurrent(display, form);
		assertSame(form, shown(display, form));
		// A Form is shown as itself, without the bridge canvas.
		assertSame(form, DisplayBridge.getCurrent(display));

		LogCanvas game = new LogCanvas(0x00FF00);
		Command fire = new Command("Fire", Command.SCREEN, 1);
		DisplayBridge.addCommandToDisplayable(game, fire);
		DisplayBridge.setCommandListenerFor(game, game);
		DisplayBridge.setCurrent(display, game);
		assertSame(DisplayBridge.canvas, shown(display, DisplayBridge.canvas));
		assertSame(game, DisplayBridge.getCurrent(display));
		assertTrue(waitFor(game.log, "resume"));
		assertTrue(DisplayBridge.isDisplayableShown(game));
		assertEquals(0x00FF00, pixel(10, 50));
		// A command added to the game canvas shows up on the bridge canvas.
		assertSame(fire, command(DisplayBridge.canvas, 0));

		device().keyPressed(-2);
		device().keyRepeated(-2);
		device().keyReleased(-2);
		settle();
		device().commandAction(fire, DisplayBridge.canvas);
		// The key events are only queued at this point and reach the game on flush.
		assertFalse(game.log.contains("down -2"));
		DisplayBridge.flushEventQueue();
		assertEquals("[resume, down -2, repeat -2, up -2, Fire on me]", game.log.toString());

		// the canvas keeps its listener after another screen was shown
		DisplayBridge.setCurrent(display, form);
		// Showing another screen sends the canvas a pause event.
		assertTrue(waitFor(game.log, "pause"));
		DisplayBridge.setCurrent(display, game);
		shown(display, DisplayBridge.canvas);
		device().commandAction(fire, DisplayBridge.canvas);
		DisplayBridge.flushEventQueue();
		assertEquals("Fire on me", game.log.lastElement());

		// so does a canvas shown after another canvas
		LogCanvas other = new LogCanvas(0x0000FF);
		DisplayBridge.setCurrent(display, other);
		assertEquals(0x0000FF, pixel(10, 50));
		DisplayBridge.setCurrent(display, game);
		device().commandAction(fire, DisplayBridge.canvas);
		DisplayBridge.flushEventQueue();
		assertEquals("Fire on me", game.log.lastElement());
		// The canvas that was replaced gets resume and then pause.
		assertEquals("[resume, pause]", other.log.toString());
	}

	@Test
	public void eventQueueRunsCanvasAndMidletEvents() throws Exception {
		display();
		LogCanvas game = new LogCanvas(0);
		for (int i = 0; i < 60; i++)
			DisplayBridge.insertEventElement((byte) 1, game);
		DisplayBridge.flushEventQueue();
		// A flush runs 50 of the 60 queued events.
		assertEquals(50, game.log.size());

		game.log.removeAllElements();
		DisplayBridge.insertEventElement((byte) 0, game);
		// Event type 0 pauses the canvas, but only after the 300 ms delay, so at 100 ms the log is
		// still empty.
		DisplayBridge.flushEventQueueAfter(300);
		Thread.sleep(100);
		assertTrue(game.log.isEmpty());
		assertTrue(waitFor(game.log, "pause"));

		// the first start event starts flushing by itself
		LogMidlet midlet = new LogMidlet();
		// Types 3, 4 and 5 call startApp, pauseApp and destroyApp, run in the order queued.
		DisplayBridge.insertEventElement((byte) 3, midlet);
		DisplayBridge.insertEventElement((byte) 4, midlet);
		DisplayBridge.insertEventElement((byte) 5, midlet);
		assertTrue(waitFor(midlet.log, "destroy"));
		assertEquals("[start, pause, destroy]", midlet.log.toString());
	}

	@Test
	public void performanceReportListsTheLargestFrameTimesFirst() throws Exception {
		Display display = display();
		PlatformBridge.setMidlet(Emulator.HostMidlet.instance);
		Form game = new Form("Game");
		display.setCurrent(game);
		shown(display, game);
		// Frame times 30, 90 and 60 at indices 4, 7 and 9 must come out as 7, 9, 4, largest first.
		PerformanceMonitor.frameTimes[4] = 30;
		PerformanceMonitor.frameTimes[7] = 90;
		PerformanceMonitor.frameTimes[9] = 60;
		Thread.sleep(20); // the frames took time: the report divides by it
		PerformanceMonitor.showReport();
		settle();
		Form report = (Form) display.getCurrent();
		assertEquals("JP", report.getTitle());
		String[] lines = ((StringItem) report.get(0)).getText().split("\n");
		assertTrue(lines[0].startsWith("7:"));
		assertTrue(lines[1].startsWith("9:"));
		assertTrue(lines[2].startsWith("4:"));
		Command reset = command(report, 0);
		assertEquals("Reset", reset.getLabel());
		// Reset clears the frame times and goes back to the screen shown before the report.
		device().commandAction(reset, report);
		assertSame(game, shown(display, game));
		assertEquals(0, PerformanceMonitor.frameTimes[7]);
	}

	@Test
	public void timingStatAveragesEverySample() {
		TimingStat stat = new TimingStat("frame");
		stat.addSample(10);
		stat.addSample(30);
		// (10 + 30) / 2 = 20.
		assertEquals(20, stat.getAverage());
	}
}
