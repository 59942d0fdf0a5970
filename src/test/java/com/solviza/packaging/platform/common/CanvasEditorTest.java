/*
 * Checks that CanvasEditor replays the drawing calls that GraphicsRecorder captured from a canvas
 * and lets keys move, resize and re-anchor them on screen. The '*' key saves the offsets to the
 * "Adjustments" record store, and '#' goes back to the canvas. Each saved key names the class,
 * method, call and originZ of the call, as the asserts on "fillRect 0" and "drawString 1" show.
 */
package com.solviza.packaging.platform.common;

import static com.solviza.packaging.platform.common.ScreensSupport.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.solviza.canvas.GameCanvas;

public class CanvasEditorTest {

	/** Draws one frame through the recorder: a green square and a small text. */
	static class Game extends GameCanvas {
		protected void paint(Graphics g) {
			GraphicsRecorder.stopRecording();
			GraphicsRecorder.originZ = 0;
			GraphicsRecorder.setColor(g, 0x00FF00);
			GraphicsRecorder.fillRect(g, 10, 100, 20, 20);
			GraphicsRecorder.originZ = 1;
			GraphicsRecorder.setFont(g, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			GraphicsRecorder.drawString(g, "Hi", 50, 150, Graphics.TOP | Graphics.LEFT);
		}
	}

	static void keys(int[] codes) throws InterruptedException {
		for (int i = 0; i < codes.length; i++)
			device().keyPressed(codes[i]);
		settle();
	}

	@Test
	public void recordedCallsAreAdjustedOnScreenAndSaved() throws Exception {
		Display display = display();
		Game game = new Game();
		Graphics g = Image.createImage(176, 208).getGraphics();
		GraphicsRecorder.startRecording();
		game.renderFrame(g);
		game.renderFrame(g);
		// Two frames still leave two commands, one for each call, not one per frame.
		assertEquals(2, GraphicsRecorder.commands.size());

		CanvasEditor editor = new CanvasEditor();
		CanvasEditor.canvas = game;
		CanvasEditor.display = display;
		CanvasEditor.classNames = new String[] { "Game" };
		CanvasEditor.methodNames = new String[] { "paint" };
		display.setCurrent(editor);
		shown(display, editor);

		// move mode, the square three pixels right
		keys(new int[] { '2', -4, -4, -4 });
		// The square was at x 10 to 29; after three moves right it covers 13 to 32, so x 31 is
		// green and x 11 is not.
		assertEquals(0x00FF00, pixel(31, 110));
		assertFalse(0x00FF00 == pixel(11, 110));

		// select the text: its label shows; a bigger font is shown but not kept
		keys(new int[] { '0', -4 });
		assertTrue(editor.selectionTime > 0);
		keys(new int[] { '5', -1 });
		// Reads a pixel so that a frame is painted before the text's command is inspected.
		pixel(0, 0);
		GraphicsRecorder.DrawCommand text = (GraphicsRecorder.DrawCommand) GraphicsRecorder.commands.elementAt(1);
		// The bigger size lives only in the shown copy, next; the recorded fontSize stays small.
		assertEquals(Font.SIZE_MEDIUM, text.next.fontSize);
		assertEquals(Font.SIZE_SMALL, text.fontSize);
		keys(new int[] { '4', -4 }); // anchor mode: the text's anchor goes right

		keys(new int[] { '*' });
		RecordStore store = RecordStore.openRecordStore("Adjustments", false);
		String saved = new String(store.getRecord(1));
		// The fillRect entry starts with 3, the three pixels the square was moved right.
		assertTrue(saved, saved.indexOf("\"Game paint fillRect 0\"::3;0;0;0;") > 0);
		assertTrue(saved, saved.indexOf("\"Game paint drawString 1\"::0;0;0;0;-1;0;-1;") > 0);
		// The text's entry ends with its new anchor, TOP | RIGHT, after the anchor mode moved it
		// right.
		assertTrue(saved, saved.indexOf("drawString 1\"::0;0;0;0;-1;0;-1;0;0;0;" + (Graphics.TOP | Graphics.RIGHT) + "\n") > 0);

		keys(new int[] { '#' });
		assertSame(game, display.getCurrent());
	}
}
