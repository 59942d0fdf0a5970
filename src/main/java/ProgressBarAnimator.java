/** Moves the progress bar's thumb while the gameroom's processing screen is up. */
public class ProgressBarAnimator extends Thread {
	private GameCanvas canvas;
	private Thread gameThread;

	public ProgressBarAnimator(GameCanvas canvas) {
		this.canvas = canvas;
		gameThread = GameCanvas.gameThread;
	}

	/**
	 * Stops once GameCanvas.gameThread differs from the thread seen at construction, for example
	 * after destroyApp clears it.
	 */
	public void run() {
		// ends with the canvas's game thread
		while (gameThread == GameCanvas.gameThread) {
			if (GameCanvas.currentScreen == GameCanvas.SCREEN_PROCESSING) {
				canvas.thumbX += 2;
				if (canvas.thumbX + canvas.thumbWidth > (canvas.scrollBarMargin >> 1) + canvas.trackWidth) {
					canvas.thumbX = (canvas.scrollBarMargin >> 1) + 1;
				}
				canvas.repaint();
			}
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
			}
		}
	}
}
