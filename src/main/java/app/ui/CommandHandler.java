/*
 * Turns two soft commands into simulated key presses. commandAction matches the command against
 * the loader's left and right commands, and selectLevel starts a ToggleTask thread with the
 * matching number unless the one-time device check has disabled starting.
 */
package app.ui;

import com.solviza.canvas.GameCanvas;
import com.solviza.packaging.platform.common.BinaryResourceLoader;

public class CommandHandler extends GameCanvas implements javax.microedition.lcdui.CommandListener {

	static int selectedIndex;

	public synchronized void commandAction(javax.microedition.lcdui.Command command, javax.microedition.lcdui.Displayable displayable) {
		try {
			if (command == BinaryResourceLoader.leftCommand) {
				selectLevel(BinaryResourceLoader.leftLevel);
			} else if (command == BinaryResourceLoader.rightCommand) {
				selectLevel(BinaryResourceLoader.rightLevel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The platform check runs only on the first call, since firstRun is then cleared. The task
	 * runs on its own thread, so its 200 ms sleep does not hold the synchronized commandAction.
	 */
	public void selectLevel(int levelNumber) {
		if (BinaryResourceLoader.firstRun) {
			// GX25 and GX15 devices never start the key task
			try {
				String platform = System.getProperty("microedition.platform");
				if (platform != null) {
					if (platform.equals("GX25") || platform.equals("GX15")) {
						BinaryResourceLoader.canStart = false;
					}
				}
			} catch (Throwable e) {
			}
			BinaryResourceLoader.firstRun = false;
		}
		if (BinaryResourceLoader.canStart) {
			selectedIndex = levelNumber;
			ToggleTask task = new ToggleTask(selectedIndex);
			new Thread(task).start();
		}
	}

	/**
	 * Draws nothing; this canvas only serves to receive the commands.
	 */
	protected void paint(javax.microedition.lcdui.Graphics graphics) {
	}
}
