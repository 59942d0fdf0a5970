// SKELETON: replace with the real class (issue 5)
package com.solviza.packaging.platform.common.ui.device;
import javax.microedition.lcdui.*;
public class DisplayCanvas extends Canvas {
    protected void paint(Graphics g) { }
    public void showNotify() { }
    public void hideNotify() { }
    public void addCanvasCommand(Command c) { }
    public void removeCanvasCommand(Command c) { }
    public void setCanvasCommandListener(CommandListener l) { }
}
