package com.solviza.packaging.platform.common;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Routes screen changes for the application. A non-Canvas Displayable goes straight to the
 * Display. A Canvas is recorded as currentDisplayable, and the shared DisplayCanvas is shown in
 * its place, carrying that Canvas's commands and listener. All state is static and none of it is
 * synchronized.
 */
public class DisplayBridge
{
	/**
	 * Holds a reference to the current Displayable
	 */
	public static javax.microedition.lcdui.Displayable currentDisplayable = null;
	/**
	 * The Displayable whose commands are on the shared canvas right now. updateCommandSet takes
	 * these off before it adds the next owner's, so the two sets never mix. It stays null until
	 * the first Canvas is made current.
	 */
	public static javax.microedition.lcdui.Displayable commandOwner = null;
	/**
	 * Set only when the shared canvas is left for a non-Canvas Displayable.
	 */
	public static javax.microedition.lcdui.Displayable previousDisplayable = null;
	/**
	 * The MIDlet that the application is running in.
	 */
	public static javax.microedition.midlet.MIDlet midlet = null;
	/**
	 * The canvas being sent to the display device instead of the actual
	 * Displayable. It is simply the basic device Canvas.
	 */
	public static com.solviza.packaging.platform.common.ui.device.DisplayCanvas canvas = null;
	/**
	 * Indicates whether a basic device Canvas is being shown by the device
	 * Display.
	 */
	public static boolean canvasActive = false;
	/**
	 * Used for storing the command set associated with different Displayable
	 * objects. The key is the Displayable object and the value is a Vector
	 * containing the Command objects.
	 */
	public static java.util.Hashtable commandMap = null;
	/**
	 * Keyed by Canvas Displayable. A stored value may be null, which clears the shared canvas's
	 * listener when that Canvas becomes current.
	 */
	public static java.util.Hashtable commandListenerMap = null;
	public static boolean queueInitialized = true;
	public static EventQueue eventQueue = null;
	public static boolean pauseComplete = true;
	public static boolean repaintPending = true;
	public static boolean vibrateOn = true;
	public static boolean backlightOn = true;
	public static boolean suspended = true;
	public static boolean commandsEnabled = true;
	public static boolean showSplash = true;
	public static boolean logEnabled = true;
	public static boolean soundEnabled = true;
	public static boolean keyLocked = true;
	public static boolean fullScreenMode = true;
	/**
	 * Cleared by the first type 3 event, so the flush threads below start at most once.
	 */
	public static boolean firstStartPending = true;
	/**
	 * Read only at that first type 3 event; changing it later has no effect on threads already
	 * started.
	 */
	public static boolean autoStartSound = true;

	/**
	 * This method is used to schedule the flush of the MIDlet event queue. It
	 * uses a separate Thread to do that after a certain delay.
	 * 
	 * @param delayMillis
	 *            The delay in milliseconds before performing the flush of the
	 *            MIDlet event queue.
	 */
	public static void flushEventQueueAfter(long delayMillis)
	{
		try
		{
			if (eventQueue != null)
			{
				// Each call starts its own thread that sleeps, flushes once and ends. Calls are
				// not merged, so three calls mean three flushes.
				new Thread(new FlushTask(delayMillis, FlushTask.MODE_ONCE)).start();
			}
		}
		catch (Throwable t)
		{
			System.out.println("flushEventQueue: " + t.toString());
		}
	}

	/**
	 * Starts a thread whose loop never exits: flushEventQueue catches every Throwable and sleep
	 * errors are ignored. Each call adds one more endless flusher, each waiting delayMillis
	 * between flushes.
	 */
	public static void flushEventQueueRepeatedly(long delayMillis)
	{
		try
		{
			if (eventQueue != null)
			{
				new Thread(new FlushTask(delayMillis, FlushTask.MODE_REPEAT)).start();
			}
		}
		catch (Throwable t)
		{
			System.out.println("flushEventQueue: " + t.toString());
		}
	}
	
	/**
	 * This method checks if the MIDlet event queue needs to be flushed, and
	 * does that if needed.
	 */
	public static void flushEventQueue()
	{
		try
		{
			if (eventQueue != null)
			{
				// The queue is created on the first insert, so a flush before any event has been
				// inserted does nothing.
				eventQueue.processEventQueue();
			}
		}
		catch (Throwable t)
		{
			System.out.println("flushEventQueue: " + t.toString());
		}
	}

	/**
	 * Inserts an event into the MIDlet event queue, creating the queue if
	 * needed.
	 * 
	 * @param type
	 *            The type of the event.
	 * @param o
	 *            The event data.
	 */
	public static void insertEventElement(byte type, Object o)
	{
		try
		{
			if (eventQueue == null)
			{
				eventQueue = new EventQueue();
			}
			eventQueue.insertEvent(type, o);
			// the first event of type 3 starts the flush threads
			if (firstStartPending && type == 3)
			{
				firstStartPending = false;
				// Delay 0 flushes at once, but on a new thread rather than the caller's.
				new Thread(new FlushTask(0, FlushTask.MODE_ONCE)).start();
				if (autoStartSound)
				{
					// Flushes every 100 ms for the rest of the run.
					new Thread(new FlushTask(100, FlushTask.MODE_REPEAT)).start();
				}
			}
		}
		catch (Throwable t)
		{
			System.out.println("insertEventElement: " + t.toString());
		}
	}

	/**
	 * Sets the specified Displayable as current Displayable -passing appropriate function calls
	 * (event stimuli) to the related object.
	 * 
	 * @param displayable
	 *            The Displayable to be set as current.
	 */
	public static void setCurrent(Display display, Displayable displayable)
	{
		if (canvas == null)
		{
			// create the basic device Canvas if not created yet
			canvas = new com.solviza.packaging.platform.common.ui.device.DisplayCanvas();
		}

		// if there is not a standard device Canvas shown
		if (canvasActive == false)
		{
			// if the Displayable to be set as current is not a Canvas
			if (!(displayable instanceof Canvas))
			{
				System.out.println("debug: tfcp_setCurrent:1 ");

				// use it without change
				display.setCurrent(displayable);

				// the standard device Canvas is not active
				canvasActive = false;

				// remember the currently set Displayable
				currentDisplayable = displayable;
			}
			else
			// the Displayable to be set as current is a Canvas
			{
				// The device only ever sees the shared canvas. currentDisplayable is what
				// getCurrent and isDisplayableShown report.
				System.out.println("debug: tfcp_setCurrent:2 ");

				// remember the currently set Displayable
				currentDisplayable = displayable;

				// set new command set to the basic device Canvas, specific for
				// that Displayable
				updateCommandSet(currentDisplayable);

				// set the standard device Canvas active
				canvasActive = true;

				// set current with the basic device Canvas instead of the
				// desired Displayable
				display.setCurrent(canvas);
			}
		}
		else
		{
			// a standard device Canvas is active
			// if the Displayable to be set as current is not a Canvas
			if (!(displayable instanceof Canvas))
			{
				// Leaving the shared canvas for a non-Canvas is the only place previousDisplayable
				// is set.
				System.out.println("debug: tfcp_setCurrent:3 ");

				// remember the previously shown Displayable
				previousDisplayable = currentDisplayable;

				// remember the currently set Displayable
				currentDisplayable = displayable;

				// the standard device Canvas is not active
				canvasActive = false;

				// use it without change
				display.setCurrent(displayable);
			}
			else
			// the Displayable to be set as current is a Canvas
			{
				// Canvas to Canvas keeps the shared canvas on the device, so Display.setCurrent is
				// not called again. hideNotify and showNotify are called directly around the
				// command swap instead, and repaint draws the new Displayable.
				System.out.println("debug: tfcp_setCurrent:4 ");
				// hide the standard device Canvas
				canvas.hideNotify();

				// remember the currently set Displayable
				currentDisplayable = displayable;

				// set new command set to the basic device Canvas, specific for
				// that Displayable
				updateCommandSet(currentDisplayable);

				// the standard device Canvas is now active
				canvasActive = true;

				// set the standard device Canvas visible
				canvas.showNotify();

				canvas.repaint();
			}
		}
	}

	/**
	 * While the shared canvas is active, the device would report the DisplayCanvas, so the wrapped
	 * Canvas is returned instead.
	 */
	public static Displayable getCurrent(Display d)
	{
		javax.microedition.lcdui.Displayable ret = null;

		if (canvasActive)
		{
			ret = currentDisplayable;
		}
		else
		{
			ret = d.getCurrent();
		}

		return ret;
	}

	/**
	 * This method tries to repaint the basic device Canvas.
	 * 
	 * @param c
	 *            The Canvas to be repainted.
	 */
	public static void repaintCanvas(Canvas c)
	{
		try
		{
			// Every Canvas draws through the shared canvas, so the repaint is requested on it.
			// Before it exists there is nothing to repaint.
			if (canvas != null)
			{
				canvas.repaint();
			}
		}
		catch (Throwable t)
		{
			System.out.println("Exception at tfcp_repaint(): " + t.toString());
		}
	}

	/**
	 * This method tries to repaint a given region of the basic device Canvas.
	 * 
	 * @param c
	 *            The Canvas to be repainted.
	 */
	public static void repaintRegion(Canvas c, int x, int y, int w, int h)
	{
		try
		{
			if (canvas != null)
			{
				// The region is passed unchanged, so it is in the shared canvas's coordinates.
				canvas.repaint(x, y, w, h);
			}
		}
		catch (Throwable t)
		{
			System.out.println("Exception at tfcp_repaint(): " + t.toString());
		}
	}

	/**
	 * Forces any pending repaint of the basic device Canvas to be serviced.
	 * 
	 * @param c
	 *            The Canvas to be repainted.
	 */
	public static void serviceRepaints(Canvas c)
	{
		if (canvas != null)
		{
			canvas.serviceRepaints();
		}
	}

	/**
	 * This method provides that at any moment, the standard device Canvas has the command set of
	 * the active MIDlet Displayable.
	 * 
	 * @param d
	 *            The Displayable at hand.
	 */
	private static void updateCommandSet(Displayable d)
	{
		// if the basic device Canvas is not created yet
		if (canvas == null)
		{
			// create it now
			canvas = new com.solviza.packaging.platform.common.ui.device.DisplayCanvas();
		}

		// if there is no command map
		if (commandMap == null)
		{
			// create it
			commandMap = new Hashtable();
		}

		// vector for storing commands
		java.util.Vector commands = null;

		// if a commandOwner object is specified, it means there was already a
		// control on the stack
		if (commandOwner != null)
		{
			// get the command set for the previously present control
			commands = (java.util.Vector) commandMap.get(commandOwner);
		}

		// if there is a command set for the previous owner
		if (commands != null)
		{
			// get the number of commands
			int n = commands.size();

			// for each command of the previous owner
			for (int i = 0; i < n; i++)
			{
				// remove them
				canvas.removeCanvasCommand((Command) commands.elementAt(i));
			}
		}

		// reset the vector
		commands = null;

		// now process arriving control
		// get the command set for the new controll on the stack
		commands = (java.util.Vector) commandMap.get(d);

		// is there are commands set
		if (commands != null)
		{
			// get the number of commands
			int n = commands.size();

			// for each command
			for (int i = 0; i < n; i++)
			{
				// add them
				canvas.addCanvasCommand((Command) commands.elementAt(i));
			}
		}

		// give the basic device Canvas the command listener of the new Displayable
		canvas.setCanvasCommandListener(commandListenerMap != null ? (CommandListener) commandListenerMap.get(d) : null);

		// set the new command owner
		commandOwner = d;
	}

	/**
	 * Shows the next Displayable; the given Alert itself is not shown.
	 * 
	 * @param a
	 *            The Alert, which is ignored.
	 * @param nextDisplayable
	 *            The Displayable to be set as current.
	 */
	public static void setCurrentWithAlert(Display d, Alert a, Displayable nextDisplayable)
	{
		// if the basic device Canvas is not created yet
		if (canvas == null)
		{
			// create it now
			canvas = new com.solviza.packaging.platform.common.ui.device.DisplayCanvas();
		}

		// set the next Displayable as current
		DisplayBridge.setCurrent(d, nextDisplayable);
	}

	/**
	 * A Canvas's commands are kept in commandMap, and the Vector holds each command at most once.
	 * They reach the shared canvas at once only if that Canvas is current; otherwise
	 * updateCommandSet adds them when it becomes current.
	 */
	public static void addCommandToDisplayable(Displayable d, Command c)
	{
		// if the basic device Canvas is not created yet
		if (canvas == null)
		{
			// create it now
			canvas = new com.solviza.packaging.platform.common.ui.device.DisplayCanvas();
		}

		// if the given Displayable is not a Canvas
		if (!(d instanceof Canvas))
		{
			// use it without modification
			d.addCommand(c);
		}
		else
		// the given Displayable is a Canvas
		{
			// if there is no command map
			if (commandMap == null)
			{
				// create it
				commandMap = new Hashtable();
			}

			// if the given Displayable is the active (set current) one
			if (d == currentDisplayable)
			{
				// add command to the standard device device Canvas
				canvas.addCanvasCommand(c);
			}

			// if given Displayable is not present in the command map yet
			if (commandMap.containsKey(d) == false)
			{
				// create a Vector for it
				commandMap.put(d, new Vector());
			}

			// if it does not contain the given command yet
			if (((Vector) commandMap.get(d)).contains(c) == false)
			{
				// add the given command to it
				((Vector) commandMap.get(d)).addElement(c);
			}
		}
	}

	/**
	 * Mirrors addCommandToDisplayable. Removing from a Canvas not yet in commandMap leaves an
	 * empty Vector entry for it.
	 */
	public static void removeCommandFromDisplayable(Displayable d, Command c)
	{
		// if the basic device Canvas is not created yet
		if (canvas == null)
		{
			// create it now
			canvas = new com.solviza.packaging.platform.common.ui.device.DisplayCanvas();
		}

		// if the given Displayable is not a Canvas
		if (!(d instanceof Canvas))
		{
			// use it without modification
			d.removeCommand(c);
		}
		else
		// the given Displayable is a Canvas
		{
			// if there is no command map
			if (commandMap == null)
			{
				// create it
				commandMap = new Hashtable();
			}

			// if the given Displayable is the active (set current) one
			if (d == currentDisplayable)
			{
				// remove the command from the standard device Canvas
				canvas.removeCanvasCommand(c);
			}

			// if given Displayable is not present in the command map yet
			if (commandMap.containsKey(d) == false)
			{
				// create a Vector for it
				commandMap.put(d, new Vector());
			}

			// if it contains the given command
			if (((Vector) commandMap.get(d)).contains(c) == true)
			{
				// remove the given command from it
				((Vector) commandMap.get(d)).removeElement(c);
			}
		}
	}

	/**
	 * For a Canvas the listener is stored and applied at once only if it is current. Otherwise
	 * updateCommandSet hands it to the shared canvas later.
	 */
	public static void setCommandListenerFor(Displayable d, CommandListener l)
	{
		// if the basic device Canvas is not created yet
		if (canvas == null)
		{
			// create it now
			canvas = new com.solviza.packaging.platform.common.ui.device.DisplayCanvas();
		}

		// if the given Displayable is not a Canvas
		if (!(d instanceof Canvas))
		{
			// use it without modification
			d.setCommandListener(l);
		}
		else
		// the given Displayable is a Canvas
		{
			// if there is no command listener map
			if (commandListenerMap == null)
			{
				// create it
				commandListenerMap = new Hashtable();
			}

			// store associated command listener
			commandListenerMap.put(d, l);

			// if this is the current Displayable
			if (d == currentDisplayable)
			{
				// pass the listener to the standard device Canvas
				canvas.setCanvasCommandListener(l);
			}
		}
	}

	/**
	 * A wrapped Canvas is never itself on the device while the shared canvas is active, so it
	 * counts as shown only if it is current and the shared canvas is shown.
	 */
	public static boolean isDisplayableShown(Displayable d)
	{
		boolean ret = false;

		if (canvasActive)
		{
			ret = d == currentDisplayable && canvas.isShown();
		}
		else
		{
			ret = d.isShown();
		}

		return ret;
	}

	/**
	 * Flushes the event queue once after a delay, or repeatedly with the delay
	 * between flushes.
	 */
	public static class FlushTask implements Runnable
	{
		long delayMillis = 0;
		byte mode;
		public static final byte MODE_ONCE = 0;
		public static final byte MODE_REPEAT = 1;
		
		public FlushTask(long delayMillis, byte mode)
		{
			this.delayMillis = delayMillis;
			this.mode = mode;
		}
		
		/**
		 * An interrupted sleep is ignored and the flush still runs. A mode other than MODE_ONCE or
		 * MODE_REPEAT does nothing.
		 */
		public void run()
		{
			if (mode == MODE_ONCE)
			{
				try
				{
					Thread.sleep(delayMillis);
				}
				catch (Exception ex)
				{
				}
				DisplayBridge.flushEventQueue();
			}
			else if (mode == MODE_REPEAT)
			{
				// No exit: the thread runs until the VM stops.
				for (;;)
				{
					try
					{
						Thread.sleep(delayMillis);
					}
					catch (Exception ex)
					{
					}
					DisplayBridge.flushEventQueue();
				}
			}
		}		
	}
}
