// Stand-in for the Nokia UI API's DirectGraphics (not served by any registry): the one call
// ImageLogger makes.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Only drawImage is declared, unlike Nokia's DirectGraphics, which also has the manipulation
 * constants and other drawing methods.
 */
public interface DirectGraphics {
	public void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
