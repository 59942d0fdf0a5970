/*
 * Checks the players PlayerFactory makes for MIDI: they keep their state, return controls by name
 * and report state changes to listeners. Events collects each event name and marks those delivered
 * on the test thread. await blocks up to two seconds for the wanted count, so the asserts don't
 * race the thread that delivers the events.
 */
package com.solviza.packaging.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

public class PlayerFactoryTest {

	/** Notes "event on-which-thread" lines. */
	static class Events implements PlayerListener {
		Vector seen = new Vector();

		public synchronized void playerUpdate(Player player, String event, Object data) {
			// caller is set by the first test, and an event delivered on that thread would read
			// "started on caller".
			seen.addElement(event + (Thread.currentThread() == caller ? " on caller" : ""));
			notifyAll();
		}

		synchronized String await(int n) throws InterruptedException {
			// wait(100) wakes on notifyAll or on the timeout, and the deadline stops a missing
			// event from hanging the test.
			for (long end = System.currentTimeMillis() + 2000; seen.size() < n && System.currentTimeMillis() < end;)
				wait(100);
			return seen.toString();
		}
	}

	static Thread caller;

	@Test
	public void stubPlayersReportStateChangesThroughTheEventThread() throws Exception {
		caller = Thread.currentThread();
		Player player = PlayerFactory.createPlayer(new ByteArrayInputStream(new byte[4]), "audio/midi");
		Events events = new Events();
		player.addPlayerListener(events);
		player.realize();
		player.prefetch();
		player.start();
		// The state is already STARTED when start returns, even though the event is delivered
		// separately.
		assertEquals(Player.STARTED, player.getState());
		player.stop();
		((VolumeControl) player.getControl("VolumeControl")).setLevel(40);
		player.close();
		// realize and prefetch add no events, the short name "VolumeControl" finds the control,
		// and no event is tagged "on caller".
		assertEquals("[started, stopped, volumeChanged, closed]", events.await(4));
		assertEquals(Player.CLOSED, player.getState());
	}

	@Test
	public void removedListenersGetNoMoreEvents() throws Exception {
		Player player = PlayerFactory.createPlayerFromLocator("device://midi");
		Events removed = new Events(), kept = new Events();
		player.addPlayerListener(removed);
		player.addPlayerListener(kept);
		player.removePlayerListener(removed);
		player.start();
		assertEquals("[started]", kept.await(1));
		// This is checked only once kept has received its event.
		assertEquals("[]", removed.seen.toString());
	}

	@Test
	public void controlsAreFoundByFullNameAndUnknownOnesAreNull() throws Exception {
		Player player = PlayerFactory.createPlayerFromLocator("device://midi");
		// The player itself is returned as its VolumeControl, found by the full name here as well
		// as by the short name used above.
		assertSame(player, player.getControl("javax.microedition.media.control.VolumeControl"));
		assertNull(player.getControl("RateControl"));
	}
}
