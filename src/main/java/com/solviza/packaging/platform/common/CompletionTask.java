package com.solviza.packaging.platform.common;

/**
 * Work run on its own thread after the chosen button of PlatformBridge.showDialog.
 */
public interface CompletionTask
{
	/**
	 * Runs on a thread of its own, not on the thread that handled the button press.
	 */
	public void execute();
}
