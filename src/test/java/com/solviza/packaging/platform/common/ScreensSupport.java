package com.solviza.packaging.platform.common;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.solviza.canvas.GameCanvas;

import support.Emulator;

/** Shared by the screens tests: a game canvas that logs what reaches it, and the emulator's device side. */
public class ScreensSupport {

	/** Fills itself with its color and logs keys, pause/resume and commands. */
	public static class LogCanvas extends GameCanvas implements CommandListener {
		public Vector log = new Vector();
		public int color;

		public LogCanvas(int color) {
			this.color = color;
		}

		protected void paint(Graphics g) {
			g.setColor(color);
			// 500x500 covers the whole screen, whatever its size.
			g.fillRect(0, 0, 500, 500);
		}

		protected void keyPressed(int key) {
			log.addElement("down " + key);
		}

		protected void keyReleased(int key) {
			log.addElement("up " + key);
		}

		protected void keyRepeated(int key) {
			log.addElement("repeat " + key);
		}

		protected void showNotify() {
			log.addElement("resume");
		}

		protected void hideNotify() {
			log.addElement("pause");
		}

		public void commandAction(Command c, Displayable d) {
			// Other displayables are named by their toString.
			log.addElement(c.getLabel() + (d == this ? " on me" : " on " + d));
		}
	}

	public static Display display() throws Exception {
		Emulator.start();
		return Display.getDisplay(Emulator.HostMidlet.instance);
	}

	/** The i-th Command the device holds for d. */
	public static Command command(Displayable d, int i) throws Exception {
		// Read by reflection from Displayable. Index i follows the order the device keeps.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Command) ((Vector) m.invoke(d)).elementAt(i);
	}

	/** What the phone's keys, soft keys and screen act on. */
	public static DisplayAccess device() {
		return MIDletBridge.getMIDletAccess(Emulator.HostMidlet.instance).getDisplayAccess();
	}

	/** The colour the device shows at (x, y). */
	public static int pixel(int x, int y) {
		// The device is painted into 176x208, so (x, y) must fall inside that.
		Image img = Image.createImage(176, 208);
		device().paint(img.getGraphics());
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is dropped so callers compare plain 0xRRGGBB values.
		return rgb[0] & 0xFFFFFF;
	}

	/** Gives the emulator's event thread time to deliver keys and commands. */
	public static void settle() throws InterruptedException {
		// A fixed 200 ms. Where a log entry marks delivery, waitFor is used instead.
		Thread.sleep(200);
	}

	/** Waits up to a second for the display to show d, and gives what it shows. */
	public static Displayable shown(Display display, Displayable d) throws InterruptedException {
		// 100 tries of 10 ms. It returns whatever is shown even if that never became d, so callers
		// compare the result.
		for (int i = 0; i < 100 && display.getCurrent() != d; i++)
			Thread.sleep(10);
		return display.getCurrent();
	}

	/** Waits up to a second for the condition's log entry. */
	public static boolean waitFor(Vector log, String entry) throws InterruptedException {
		for (int i = 0; i < 100 && !log.contains(entry); i++)
			Thread.sleep(10);
		return log.contains(entry);
	}
}
