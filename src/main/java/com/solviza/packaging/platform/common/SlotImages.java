/*
 * Holds an eight-entry array of slot images, initially all null.
 */
package com.solviza.packaging.platform.common;

import javax.microedition.lcdui.Image;

class SlotImages {

	public Image[] slotImages = new Image[8];
}
