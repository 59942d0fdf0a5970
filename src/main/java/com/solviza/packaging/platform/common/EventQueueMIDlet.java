package com.solviza.packaging.platform.common;

import javax.microedition.midlet.MIDlet;

/**
 * A MIDlet whose life-cycle calls the event queue can make (events 3, 4 and 5).
 */
public abstract class EventQueueMIDlet extends MIDlet
{
	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);
}
