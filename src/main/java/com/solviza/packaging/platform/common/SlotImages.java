package com.solviza.packaging.platform.common;

import javax.microedition.lcdui.Image;

class SlotImages {

	public Image[] images = new Image[8];
}
