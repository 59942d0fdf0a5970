import static org.junit.Assert.*;

import java.util.Iterator;

import org.junit.Test;

import msg.gcconnect.GCConnection;

/** Quit on Play As destroys the MIDlet, which ends the connection's thread. */
public class GameroomQuitTest {
	@Test
	public void quitEndsTheConnectionThread() throws Exception {
		Gameroom.start(Gameroom.jad("All Time", "1"));
		// Back on the Play As screen quits the MIDlet.
		Gameroom.pressOnPhone(Gameroom.BACK);
		// No GCConnection thread may still be running after the MIDlet is destroyed.
		for (Iterator threads = Thread.getAllStackTraces().keySet().iterator(); threads.hasNext();) {
			Thread thread = (Thread) threads.next();
			assertFalse(thread instanceof GCConnection && thread.isAlive());
		}
		assertNull(GameCanvas.gameThread);
	}
}
