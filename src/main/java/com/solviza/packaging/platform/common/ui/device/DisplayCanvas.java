package com.solviza.packaging.platform.common.ui.device;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import com.solviza.canvas.GameCanvas;
import com.solviza.packaging.platform.common.DisplayBridge;
import com.solviza.packaging.platform.common.EventQueue;

/**
 * The basic device Canvas shown instead of the actual Displayable. It paints
 * DisplayBridge.currentDisplayable and puts its keys and Commands on
 * DisplayBridge's event queue.
 */
public class DisplayCanvas extends Canvas implements CommandListener
{
	/**
	 * The command listener of the Displayable being shown.
	 */
	CommandListener listener = null;
	/**
	 * The canvas that was last told it is shown.
	 */
	GameCanvas shownCanvas = null;

	public DisplayCanvas()
	{
		// the device canvas puts its keys and Commands on DisplayBridge's event queue
		if (DisplayBridge.eventQueue == null)
		{
			DisplayBridge.eventQueue = new EventQueue();
		}
		setCommandListener(this);
	}

	protected void paint(Graphics g)
	{
		if (DisplayBridge.currentDisplayable instanceof GameCanvas)
		{
			((GameCanvas) DisplayBridge.currentDisplayable).renderFrame(g);
		}
	}

	public void showNotify()
	{
		if (DisplayBridge.currentDisplayable instanceof GameCanvas)
		{
			shownCanvas = (GameCanvas) DisplayBridge.currentDisplayable;
			shownCanvas.resume();
		}
	}

	public void hideNotify()
	{
		if (shownCanvas != null)
		{
			shownCanvas.pause();
			shownCanvas = null;
		}
	}

	protected void keyPressed(int keyCode)
	{
		DisplayBridge.eventQueue.insertEventWithArg((byte) 6, DisplayBridge.currentDisplayable, keyCode);
	}

	protected void keyReleased(int keyCode)
	{
		DisplayBridge.eventQueue.insertEventWithArg((byte) 7, DisplayBridge.currentDisplayable, keyCode);
	}

	protected void keyRepeated(int keyCode)
	{
		DisplayBridge.eventQueue.insertEventWithArg((byte) 8, DisplayBridge.currentDisplayable, keyCode);
	}

	public void commandAction(Command c, Displayable d)
	{
		if (listener != null)
		{
			DisplayBridge.eventQueue.insertCommandEvent(c, DisplayBridge.currentDisplayable, listener);
		}
	}

	public void addCanvasCommand(Command c)
	{
		addCommand(c);
	}

	public void removeCanvasCommand(Command c)
	{
		removeCommand(c);
	}

	public void setCanvasCommandListener(CommandListener l)
	{
		listener = l;
	}
}
