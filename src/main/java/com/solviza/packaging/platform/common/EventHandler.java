package com.solviza.packaging.platform.common;

/**
 * Receives event notifications from a BinaryResourceLoader.
 * 
 */
public interface EventHandler
{
	/**
	 * Called with the loader that raised the event and the type of the event.
	 * 
	 */
	public void handleEvent(BinaryResourceLoader stream, int eventType);
}
