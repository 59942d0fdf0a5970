/*
 * Wraps a MIDP Canvas so outside code can call its protected paint, visibility and key callbacks
 * through public methods, each passing its argument along unchanged. Width is fixed at 176, and
 * height is 208 in full-screen mode and otherwise the platform value, chosen by a flag that
 * setFullScreenMode keeps in step.
 */
package com.solviza.canvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
    boolean fullScreen = false;

    protected void paint(Graphics graphics) {
    }

    public void renderFrame(Graphics graphics) {
        paint(graphics);
    }

    /**
     * Fixed whatever the device or full-screen mode, unlike getHeight.
     */
    public int getWidth() {
        return 176;
    }

    protected void hideNotify() {
        super.hideNotify();
    }

    public void pause() {
        hideNotify();
    }

    protected void showNotify() {
        super.showNotify();
    }

    public void resume() {
        showNotify();
    }

    protected void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
    }

    public void keyDown(int key) {
        keyPressed(key);
    }

    protected void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
    }

    public void keyUp(int key) {
        keyReleased(key);
    }

    protected void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
    }

    public void keyRepeat(int key) {
        keyRepeated(key);
    }

    public void setFullScreenMode(boolean enabled) {
        // Recorded because getHeight reads this flag instead of asking the platform.
        fullScreen = enabled;
        super.setFullScreenMode(enabled);
    }

    // Full-screen mode reports a fixed height of 208
    public int getHeight() {
        return fullScreen ? 208 : super.getHeight();
    }
}
