/*
 * Hands player events posted from any thread to their listeners, first in first out, on whichever
 * thread runs the pump. postPlayerEvent appends to the shared static vector under its lock and
 * wakes a waiting pump, and run takes the head entry under that lock.
 */
package com.solviza.packaging.platform.common;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Delivers posted player events to their listeners, in the order they were
 * posted, on the thread that runs it.
 */
public class EventPump implements Runnable
{
	private static Vector pending = new Vector();

	public static void postPlayerEvent(Player player, String event, PlayerListener listener, Object data) {
		synchronized(pending) {
			// The entry holds player, event, listener and data, which run reads back by these
			// indexes.
			pending.addElement(new Object[] { player, event, listener, data });
			pending.notify();
		}
	}

	public void run() {
		while(true) {
			Object[] entry;

			synchronized(pending) {
				while(pending.isEmpty()) {
					try {
						pending.wait();
					} catch(InterruptedException ex) {
						// An interrupt while the queue is empty ends the pump.
						return;
					}
				}

				entry = (Object[])pending.elementAt(0);
				pending.removeElementAt(0);
			}

			// The listener runs outside the lock, so posting never waits on it; anything it throws
			// is printed and the loop goes on.
			try {
				((PlayerListener)entry[2]).playerUpdate((Player)entry[0], (String)entry[1], entry[3]);
			} catch(Throwable ex) {
				System.out.println("EventPump: " + ex.toString());
			}
		}
	}
}
