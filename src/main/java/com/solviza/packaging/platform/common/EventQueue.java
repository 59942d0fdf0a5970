/*
 * Queues UI and lifecycle events in a fixed ring of reusable UiEvent slots and later runs them
 * against a GameCanvas, EventQueueMIDlet or CommandListener target. Each insert method fills the
 * slot at tail and advances tail. processEventQueue holds the queue's lock, walks from head to a
 * snapshot of tail, and hands each set slot to dispatchEvent. Head and tail only grow and are
 * reduced modulo capacity when used, so tail minus head is the pending count.
 */
package com.solviza.packaging.platform.common;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.solviza.canvas.GameCanvas;

public class EventQueue
{
	/**
	 * Ring size and modulus; with 50, head 48 and tail 52 refer to slots 48, 49, 0 and 1.
	 */
	public static int capacity = 50;

	UiEvent[] events = new UiEvent[capacity];
	int head;
	int tail;

	/**
	 * Lists the pending set events from head up to tail between the =={ and }== markers.
	 */
	public String toString() {
		int end = tail;
		int start = head;
		String text = "=={";

		for(int itr = start; itr < end; itr++)
			if((events[itr % capacity].isSet)) {
				text = text + events[itr % capacity].toString() + "\n\n";
				start++;
			}

		text = text + "}==";
		return text;
	}

	public EventQueue() {
		for(int itr = 0; itr < capacity; itr++)
			events[itr] = new UiEvent();

		head = 0;
		tail = 0;
	}

	public void processEventQueue() {
		synchronized(this) {
			try {
				// Tail is read once, so events inserted during dispatch wait for the next call
				// instead of extending this pass.
				int end = tail;
				for(int itr = head; itr < end; itr++) {
					if((events[itr % capacity].isSet)) {
						dispatchEvent(events[itr % capacity]);
						// Head moves past each dispatched slot; a slot found unset is skipped
						// without advancing head.
						head++;
					}
				}
			} catch(Throwable ex) {
				System.out.println("processEventQueue: " + ex.toString());
			}
		}
	}

	public void insertEvent(byte evtCode, Object target) {
		try {
			// When the ring already holds capacity events, the new event is dropped without
			// notice.
			if((tail - head < capacity)) {
				events[tail % capacity].set(evtCode, target, -1, null, null);
				tail++;
			}
		} catch(Throwable ex) {
			System.out.println("insertElement: " + ex.toString());
		}
	}

	public void insertEventWithArg(byte evtCode, Object target, int arg) {
		try {
			if((tail - head < capacity)) {
				events[tail % capacity].set(evtCode, target, arg, null, null);
				tail++;
			}
		} catch(Throwable ex) {
			System.out.println("insertElement: " + ex.toString());
		}
	}

	public void insertCommandEvent(Command cmd, Displayable disp, Object target) {
		try {
			if((tail - head < capacity)) {
				// Code 9 marks a command event; the Command and Displayable go in the slot's extra
				// fields and the key argument is -1.
				events[tail % capacity].set((byte)9, target, -1, cmd, disp);
				tail++;
			}
		} catch(Throwable ex) {
			System.out.println("insertElement: " + ex.toString());
		}
	}

	// Each status flag is cleared while its handler runs and set again afterwards.
	void dispatchEvent(UiEvent evt) {
		// Codes 0 and 1 pause and resume a canvas, 3 to 5 drive the MIDlet lifecycle, 6 to 8 pass
		// a key code, and 9 forwards a command; any other code, 2 included, is ignored.
		byte evtCode = evt.getEventCode();
		Object target = evt.getTarget();

		try {
			switch(evtCode) {
			case 0: {
				GameCanvas gc = (GameCanvas)target;
				DisplayBridge.pauseComplete = false;
				gc.pause();
				DisplayBridge.pauseComplete = true;
				break;
			}
			case 1: {
				GameCanvas gc = (GameCanvas)target;
				DisplayBridge.commandsEnabled = false;
				gc.resume();
				DisplayBridge.commandsEnabled = true;
				break;
			}
			case 3:
				DisplayBridge.vibrateOn = false;
				((EventQueueMIDlet)target).startApp();
				DisplayBridge.vibrateOn = true;
				break;
			case 4:
				DisplayBridge.repaintPending = false;
				((EventQueueMIDlet)target).pauseApp();
				DisplayBridge.repaintPending = true;
				break;
			case 5:
				DisplayBridge.backlightOn = false;
				((EventQueueMIDlet)target).destroyApp(true);
				DisplayBridge.backlightOn = true;
				break;
			case 6: {
				int keyCode = evt.getKeyCode();
				GameCanvas gc = (GameCanvas)target;
				DisplayBridge.showSplash = false;
				gc.keyDown(keyCode);
				DisplayBridge.showSplash = true;
				break;
			}
			case 7: {
				int keyCode = evt.getKeyCode();
				GameCanvas gc = (GameCanvas)target;
				DisplayBridge.logEnabled = false;
				gc.keyUp(keyCode);
				DisplayBridge.logEnabled = true;
				break;
			}
			case 8: {
				int keyCode = evt.getKeyCode();
				GameCanvas gc = (GameCanvas)target;
				DisplayBridge.soundEnabled = false;
				gc.keyRepeat(keyCode);
				DisplayBridge.soundEnabled = true;
				break;
			}
			case 9: {
				Command cmd = evt.getCommand();
				Displayable disp = evt.getDisplayable();
				DisplayBridge.keyLocked = false;
				((CommandListener)target).commandAction(cmd, disp);
				DisplayBridge.keyLocked = true;
				break;
			}
			default:
				break;
			}
		} catch(Throwable ex) {
			// A handler that throws leaves its DisplayBridge flag false, because the reset follows
			// the call inside the try.
			System.out.println("EventQueue Error: ");
			System.out.println(evt.toString());
			System.out.println("Exception:\t" + ex.toString());
		}

		// Marks the slot free; this runs even after a failed handler.
		evt.isSet = false;
	}
}
