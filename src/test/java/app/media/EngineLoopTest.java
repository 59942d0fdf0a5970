/*
 * Drives a TestEngine through the display to check its frame loop. Updates run while the engine is
 * current, stop while another screen is shown, and resume after it is shown again. After
 * setPauseState(3) they stop for good. The events string records each app event code in order, so
 * 0, 01, 0125 and 01253 pin the sequence down.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import support.Emulator;

/** The frame loop: start, pause while hidden, resume 750 ms after being shown again, exit. */
public class EngineLoopTest {

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, then asserts, so a timeout reports the
	 * actual events string.
	 */
	static void waitFor(PackWriter.TestEngine engine, String events, int updates) throws Exception {
		for (int i = 0; i < 100 && !(engine.events.equals(events) && engine.updates >= updates); i++)
			Thread.sleep(50);
		assertEquals(events, engine.events);
		assertTrue(engine.updates >= updates);
	}

	@Test
	public void frameLoopPausesResumesAndExits() throws Exception {
		Emulator.start();
		PackWriter.TestEngine engine = new PackWriter.TestEngine(Emulator.HostMidlet.instance);
		Display display = Display.getDisplay(Emulator.HostMidlet.instance);
		display.setCurrent(engine);
		waitFor(engine, "0", 3);
		display.setCurrent(new Form("other"));
		waitFor(engine, "01", 3);
		int updates = engine.updates;
		Thread.sleep(300);
		// No frame may run during the 300 ms hidden.
		assertEquals(updates, engine.updates);
		long shown = System.currentTimeMillis();
		display.setCurrent(engine);
		waitFor(engine, "0125", updates + 2);
		// Resuming takes roughly 750 ms, and 700 leaves slack for timer jitter.
		assertTrue(System.currentTimeMillis() - shown >= 700);
		engine.setPauseState(3);
		assertEquals("01253", engine.events);
		// Lets any frame in progress finish before the count is taken.
		Thread.sleep(200);
		updates = engine.updates;
		Thread.sleep(300);
		assertEquals(updates, engine.updates);
	}
}
