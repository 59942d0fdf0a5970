/*
 * Simulates a brief soft-key press on the loader's shared canvas from a background thread.
 */
package app.ui;

import com.solviza.canvas.GameCanvas;
import com.solviza.packaging.platform.common.BinaryResourceLoader;

public class ToggleTask implements Runnable {

	/**
	 * Values 1 and 2 pick the key; any other value makes run do nothing.
	 */
	private int mode;

	public ToggleTask(int mode) {
		this.mode = mode;
	}

	// Presses a soft key (-6 for mode 1, -7 for mode 2) and releases it 200 ms later.
	public void run() {
		final GameCanvas gameCanvas = BinaryResourceLoader.canvas;
		if (mode == 1) {
			// The flag is set before the press is sent and is not cleared here, even after the key
			// is released.
			BinaryResourceLoader.key6Pressed = true;
			gameCanvas.keyDown(-6); 
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			gameCanvas.keyUp(-6);
		} else if (mode == 2) {
			BinaryResourceLoader.key7Pressed = true;
			gameCanvas.keyDown(-7); 
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			gameCanvas.keyUp(-7);
		}
	}
}
