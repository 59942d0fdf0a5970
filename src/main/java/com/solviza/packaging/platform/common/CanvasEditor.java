/*
 * An on-device editor that replays the drawing commands stored in GraphicsRecorder.commands and
 * lets the keypad change them. showNotify starts a worker thread that repaints every 100 ms and
 * performs any pending save, and hideNotify stops that thread. keyPressed selects a command or, in
 * the move, resize, anchor and font modes, writes deltas into cmd.next, an adjustment object that
 * ensureAdjustments shares among all commands from the same call site. paint applies each
 * adjustment to its command, draws it, outlines the selection, restores the recorded fields and
 * then draws the text overlay.
 */
package com.solviza.packaging.platform.common;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.solviza.canvas.GameCanvas;
import com.solviza.packaging.platform.common.GraphicsRecorder.DrawCommand;

public class CanvasEditor extends GameCanvas implements Runnable {
	/**
	 * Shown again when the pound key is pressed, so it must be set before that key is used.
	 */
	public static Canvas canvas;

	public static Display display;

	/**
	 * Index into GraphicsRecorder.commands; showNotify resets it to 0, which is out of range when
	 * the list is empty, so keyPressed, paint and drawOverlay all bound-check it first.
	 */
	protected int currentIndex = 0;

	/**
	 * Holds one of SELECT..FONT and also indexes modeLabels.
	 */
	protected int mode = 0;

	/**
	 * Passed with pendingMessage to BinaryResourceLoader.save by the worker thread.
	 */
	public static String pendingTitle;

	public static String pendingMessage;

	/**
	 * Indexed by a command's originX in the overlay, as methodNames is by originY.
	 */
	public static String[] classNames;

	public static String[] methodNames;

	/**
	 * Indexed by a command's opcode in the overlay, so entry i labels opcode i.
	 */
	public static String[] callNames = { "clipRect", "drawArc", "drawChar",
	        "drawChars", "drawImage", "drawLine", "drawRect", "drawRoundRect",
	        "drawString", "drawSubstring", "fillArc", "fillRect",
	        "fillRoundRect", "setClip", "translate" };

	// Horizontal anchors first, then vertical ones; index 4 is swapped
	// between VCENTER and BASELINE depending on the call.
	public static int[] anchorFlags = { Graphics.LEFT, Graphics.HCENTER,
	        Graphics.RIGHT, Graphics.TOP, Graphics.BASELINE, Graphics.BOTTOM };

	/**
	 * STYLE_PLAIN is 0, so cycleFontStyle's bit test never matches it and plain falls back to
	 * index 0.
	 */
	public static int[] fontStyles = { Font.STYLE_PLAIN, Font.STYLE_BOLD,
	        Font.STYLE_ITALIC, Font.STYLE_UNDERLINED };

	/**
	 * SIZE_MEDIUM is 0, so cycleFontSize can never match it by bits and instead defaults to index
	 * 1.
	 */
	public static int[] fontSizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM,
	        Font.SIZE_LARGE };

	/**
	 * FACE_SYSTEM is 0 and is reached through cycleFontFace's default index 0.
	 */
	public static int[] fontFaces = { Font.FACE_SYSTEM,
	        Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL };

	/**
	 * Mode values equal digit-key offsets: key N selects mode N, so these must stay 0 to 5.
	 */
	public static final int SELECT = 0;

	public static final int INFO = 1;

	public static final int MOVE = 2;

	public static final int RESIZE = 3;

	public static final int ANCHOR = 4;

	public static final int FONT = 5;

	public static String[] modeLabels = { "Select", "Info", "Move", "Resize",
	        "Anchor", "Font" };

	/**
	 * Loop condition for run; hideNotify clears it.
	 */
	protected boolean running;

	protected Thread repaintThread;

	/**
	 * Mode restored when a soft key leaves INFO.
	 */
	protected int previousMode;

	/**
	 * The mode label stays visible for 2000 ms after this time.
	 */
	protected long modeChangeTime;

	/**
	 * Call-site details stay visible for 2000 ms after the selection changes.
	 */
	protected long selectionTime;

	/**
	 * Top-left of the overlay label column.
	 */
	protected int labelX;

	protected int labelY;

	/**
	 * Cached in showNotify; drawLabel uses canvasWidth as the width of each label bar.
	 */
	protected int canvasWidth;

	protected int canvasHeight;

	/**
	 * Each show starts a new worker thread and resets the selection and mode, so the mode label
	 * appears for two seconds.
	 */
	public void showNotify() {
		currentIndex = 0;
		mode = SELECT;
		modeChangeTime = System.currentTimeMillis();
		repaintThread = new Thread(this);
		running = true;
		repaintThread.start();
		canvasWidth = this.getWidth();
		canvasHeight = this.getHeight();
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// The 100 ms wake-up lets the two-second label timeouts expire even when no key is
		// pressed.
		while (running) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
			}
			// dumpAdjustments only sets this flag; the save itself runs here on the worker thread,
			// outside the key handler.
			if (pendingSave) {
				pendingSave = false;
				BinaryResourceLoader.save(pendingMessage, pendingTitle);
			}
			repaint();
		}
	}

	/**
	 * Waits for the worker to finish, which can take up to one sleep period plus any save in
	 * progress.
	 */
	public void hideNotify() {
		running = false;
		try {
			repaintThread.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Gives a command its adjustment object on first edit; -1 in anchor, font and color marks a
	 * field that paint leaves unchanged.
	 */
	public void ensureAdjustments(GraphicsRecorder.DrawCommand cmd) {
		// If we have no 'next' DrawCommand yet, make one and propagate that to
		// similar commands.
		if (cmd.next == null) {
			cmd.next = new DrawCommand();
			cmd.next.anchor = -1;
			cmd.next.fontFace = -1;
			cmd.next.fontSize = -1;
			cmd.next.fontStyle = -1;
			cmd.next.color = -1;
			// Every command with the same call site and occurrence is pointed at the same object,
			// so one edit moves all of them; any adjustment such a command already had is
			// replaced.
			for (int c = 0; c < GraphicsRecorder.commands.size(); ++c) {
				DrawCommand other = (DrawCommand) GraphicsRecorder.commands
				        .elementAt(c);
				if (other != cmd && isSameCall(cmd, other)) {
					other.next = cmd.next;
				}
			}
		}
	}

	public void keyPressed(int keyCode) {
		// Pound and star are checked before the empty-list guard so they work even with no
		// commands.
		if (keyCode == Canvas.KEY_POUND) {
			display.setCurrent(canvas);
			return;
		}
		if (keyCode == Canvas.KEY_STAR) {
			dumpAdjustments(GraphicsRecorder.commands);
			return;
		}
		if (currentIndex >= GraphicsRecorder.commands.size()) {
			// Ignore keypress.
			return;
		}
		DrawCommand current = (DrawCommand) GraphicsRecorder.commands
		        .elementAt(currentIndex);

		boolean handled = false;
		switch (keyCode) {
			// soft keys
			case -7:
			case -6:
			case -5: {
				if (mode != INFO) {
					previousMode = mode;
					mode = INFO;
				} else {
					mode = previousMode;
					modeChangeTime = System.currentTimeMillis();
				}
				handled = true;
				break;
			}
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5: {
				// KEY_NUM0 is 48, so key 3 (51) gives 3, RESIZE.
				mode = keyCode - Canvas.KEY_NUM0;
				modeChangeTime = System.currentTimeMillis();
				handled = true;
				break;
			}
		}
		if (!handled) {
			switch (getGameAction(keyCode)) {
				case Canvas.UP: {
					if (mode == SELECT || mode == INFO) {
						// Walks backward with wraparound to the previous command from the same
						// call site; given A1, B, A2 with A1 and A2 matching, UP from A2 skips B
						// and stops at A1, and stops on the current command when it is the only
						// one.
						do {
							--currentIndex;
							if (currentIndex < 0) {
								currentIndex = GraphicsRecorder.commands.size() - 1;
							}
							DrawCommand next = (DrawCommand) GraphicsRecorder.commands
							        .elementAt(currentIndex);
							if (next == current || isSameCall(next, current)) {
								break;
							}
						} while (true);
					} else {
						// Edits go into the shared adjustment, not the recorded values: UP lowers
						// y in MOVE, shrinks height in RESIZE, steps the vertical anchor forward
						// and picks the next larger font size.
						ensureAdjustments(current);
						if (mode == MOVE) {
							--current.next.y;
						} else if (mode == RESIZE) {
							--current.next.height;
						} else if (mode == ANCHOR) {
							// A -1 override is first seeded from the recorded value so cycling
							// starts from what is drawn now.
							if (current.next.anchor == -1) {
								current.next.anchor = current.anchor;
							}
							current.next.anchor = cycleAnchor(
							        current.next.anchor, false, 1,
							        current.opcode == GraphicsRecorder.DRAW_IMAGE);
						} else if (mode == FONT) {
							if (current.next.fontSize == -1) {
								current.next.fontSize = current.fontSize;
							}
							current.next.fontSize = cycleFontSize(
							        current.next.fontSize, 1);
						}
					}
					break;
				}
				case Canvas.DOWN: {
					if (mode == SELECT || mode == INFO) {
						// Forward counterpart of UP's search; the modulo wraps the last index back
						// to 0.
						do {
							currentIndex = (currentIndex + 1)
							        % GraphicsRecorder.commands.size();
							DrawCommand next = (DrawCommand) GraphicsRecorder.commands
							        .elementAt(currentIndex);
							if (next == current || isSameCall(next, current)) {
								break;
							}
						} while (true);
					} else {
						ensureAdjustments(current);
						if (mode == MOVE) {
							++current.next.y;
						} else if (mode == RESIZE) {
							++current.next.height;
						} else if (mode == ANCHOR) {
							if (current.next.anchor == -1) {
								current.next.anchor = current.anchor;
							}
							current.next.anchor = cycleAnchor(
							        current.next.anchor, false, -1,
							        current.opcode == GraphicsRecorder.DRAW_IMAGE);
						} else if (mode == FONT) {
							if (current.next.fontSize == -1) {
								current.next.fontSize = current.fontSize;
							}
							current.next.fontSize = cycleFontSize(
							        current.next.fontSize, -1);
						}
					}
					break;
				}
				case Canvas.LEFT: {
					// LEFT and RIGHT instead stop at the first command from a different call site,
					// jumping between calls rather than between occurrences.
					if (mode == SELECT || mode == INFO) {
						do {
							--currentIndex;
							if (currentIndex < 0) {
								currentIndex = GraphicsRecorder.commands.size() - 1;
							}
							DrawCommand next = (DrawCommand) GraphicsRecorder.commands
							        .elementAt(currentIndex);
							if (next == current || !isSameCall(next, current)) {
								break;
							}
						} while (true);
					} else {
						ensureAdjustments(current);
						if (mode == MOVE) {
							--current.next.x;
						} else if (mode == RESIZE) {
							--current.next.width;
						} else if (mode == ANCHOR) {
							if (current.next.anchor == -1) {
								current.next.anchor = current.anchor;
							}
							current.next.anchor = cycleAnchor(
							        current.next.anchor, true, 1,
							        current.opcode == GraphicsRecorder.DRAW_IMAGE);
						} else if (mode == FONT) {
							// LEFT cycles the font face, while RIGHT cycles the style.
							if (current.next.fontFace == -1) {
								current.next.fontFace = current.fontFace;
							}
							current.next.fontFace = cycleFontFace(current.next.fontFace);
						}
					}
					break;
				}
				case Canvas.RIGHT: {
					if (mode == SELECT || mode == INFO) {
						do {
							currentIndex = (currentIndex + 1)
							        % GraphicsRecorder.commands.size();
							DrawCommand next = (DrawCommand) GraphicsRecorder.commands
							        .elementAt(currentIndex);
							if (next == current || !isSameCall(next, current)) {
								break;
							}
						} while (true);
					} else {
						ensureAdjustments(current);
						if (mode == MOVE) {
							++current.next.x;
						} else if (mode == RESIZE) {
							++current.next.width;
						} else if (mode == ANCHOR) {
							if (current.next.anchor == -1) {
								current.next.anchor = current.anchor;
							}
							current.next.anchor = cycleAnchor(
							        current.next.anchor, true, -1,
							        current.opcode == GraphicsRecorder.DRAW_IMAGE);
						} else if (mode == FONT) {
							if (current.next.fontStyle == -1) {
								current.next.fontStyle = current.fontStyle;
							}
							current.next.fontStyle = cycleFontStyle(current.next.fontStyle);
						}
					}
					break;
				}
			}
		}
		// An identity comparison; only an actual change of selection restarts the details timer.
		if (current != GraphicsRecorder.commands.elementAt(currentIndex)) {
			selectionTime = System.currentTimeMillis();
		}
		repaint();
	}

	/**
	 * Two commands count as the same call when opcode, originX, originY and originZ all match.
	 */
	protected boolean isSameCall(DrawCommand a, DrawCommand b) {
		return a.originZ == b.originZ && a.opcode == b.opcode
		        && a.originY == b.originY && a.originX == b.originX;
	}

	/**
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public void paint(Graphics g) {
		DrawCommand lastDC = null;
		DrawCommand currentDC = null;
		int origAnchor = 0;
		int origFontFace = 0, origFontSize = 0, origFontStyle = 0;
		// currentDC stays null when nothing is selectable, which turns off all selection outlines.
		if (currentIndex < GraphicsRecorder.commands.size()) {
			currentDC = (DrawCommand) GraphicsRecorder.commands
			        .elementAt(currentIndex);
		}
		for (int c = 0; c < GraphicsRecorder.commands.size(); ++c) {
			DrawCommand cmd = (DrawCommand) GraphicsRecorder.commands
			        .elementAt(c);
			if (cmd.next != null) {
				// A grey outline at the unadjusted position shows where each occurrence of the
				// selected call was recorded.
				if (currentDC != null && isSameCall(cmd, currentDC)) {
					drawSelection(cmd, g, 0xC0C0C0);
				}
				// Transform via next.
				cmd.x += cmd.next.x;
				cmd.y += cmd.next.y;
				cmd.width += cmd.next.width;
				cmd.height += cmd.next.height;
				// Anchor and font fields are replaced rather than added, so their originals are
				// saved for the undo step.
				origAnchor = cmd.anchor;
				origFontFace = cmd.fontFace;
				origFontSize = cmd.fontSize;
				origFontStyle = cmd.fontStyle;
				if (cmd.next.anchor != -1) {
					cmd.anchor = cmd.next.anchor;
				}
				if (cmd.next.fontFace != -1) {
					cmd.fontFace = cmd.next.fontFace;
				}
				if (cmd.next.fontSize != -1) {
					cmd.fontSize = cmd.next.fontSize;
				}
				if (cmd.next.fontStyle != -1) {
					cmd.fontStyle = cmd.next.fontStyle;
				}
				cmd.startAngle += cmd.next.startAngle;
				cmd.arcAngle += cmd.next.arcAngle;
			}
			if (lastDC == null || lastDC.color != cmd.color) {
				g.setColor(cmd.color);
			}
			if (lastDC == null || lastDC.fontFace != cmd.fontFace
			        || lastDC.fontSize != cmd.fontSize
			        || lastDC.fontStyle != cmd.fontStyle) {
				// Font.getFont takes face, style, size, which differs from the field order used
				// above.
				g.setFont(Font.getFont(cmd.fontFace, cmd.fontStyle,
				        cmd.fontSize));
			}
			if (lastDC == null || lastDC.strokeStyle != cmd.strokeStyle) {
				g.setStrokeStyle(cmd.strokeStyle);
			}
			drawCall(cmd, g);
			if (currentDC != null && isSameCall(cmd, currentDC)) {
				// Red marks the selected command itself and yellow marks the other occurrences of
				// the same call.
				drawSelection(cmd, g, currentDC == cmd ? 0x00FF0000 : 0xFFFF00);
			}
			if (cmd.next != null) {
				// Undo transform via next.
				cmd.x -= cmd.next.x;
				cmd.y -= cmd.next.y;
				cmd.width -= cmd.next.width;
				cmd.height -= cmd.next.height;
				cmd.anchor = origAnchor;
				cmd.fontFace = origFontFace;
				cmd.fontSize = origFontSize;
				cmd.fontStyle = origFontStyle;
				cmd.startAngle -= cmd.next.startAngle;
				cmd.arcAngle -= cmd.next.arcAngle;
			}
		}
		// Replayed translate and setClip commands leave g changed, so the overlay resets to screen
		// coordinates and the full canvas.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, getWidth(), getHeight());
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
		        Font.SIZE_SMALL));
		drawOverlay(g);
	}

	/**
	 * A 0 anchor is treated as TOP | LEFT, so the text sits inside the black bar starting at y.
	 */
	public void drawLabel(Graphics g, String label, int y, int lineHeight) {
		g.setColor(0x000000);
		g.fillRect(labelX, y, canvasWidth, lineHeight);
		g.setColor(0xFFFFFF);
		g.drawString(label, labelX, y, 0);
	}

	public void drawOverlay(Graphics g) {
		// The local copy shadows the field, so each paint stacks lines downward from the same
		// start.
		int labelY = this.labelY;
		Font font = g.getFont();
		int lineHeight = font.getHeight();
		if (mode == INFO
		        || System.currentTimeMillis() < modeChangeTime + 2000) {
			drawLabel(g, "Mode: " + modeLabels[mode], labelY, lineHeight);
			labelY += lineHeight;
		}
		if (currentIndex < GraphicsRecorder.commands.size()) {
			DrawCommand currentDC = (DrawCommand) GraphicsRecorder.commands
			        .elementAt(currentIndex);
			// Shows class, method, call name and occurrence; an originX, originY or opcode outside
			// the name arrays would throw here.
			if (mode == INFO
			        || System.currentTimeMillis() < selectionTime + 2000) {
				drawLabel(g, "Class: " + classNames[currentDC.originX],
				        labelY, lineHeight);
				labelY += lineHeight;
				drawLabel(g, "Method: " + methodNames[currentDC.originY],
				        labelY, lineHeight);
				labelY += lineHeight;
				drawLabel(g, "Call: " + callNames[currentDC.opcode], labelY,
				        lineHeight);
				labelY += lineHeight;
				drawLabel(g, "Occurrence: " + currentDC.originZ, labelY,
				        lineHeight);
				labelY += lineHeight;
			}
			// Values shown are the recorded ones, with any non-zero delta in parentheses; "X: 10
			// (3)" means the command is drawn at x 13.
			if (mode == INFO) {
				String xy = "X: " + currentDC.x;
				if (currentDC.next != null && currentDC.next.x != 0) {
					xy += " (" + currentDC.next.x + ")";
				}
				drawLabel(g, xy, labelY, lineHeight);
				labelY += lineHeight;
				xy = "Y: " + currentDC.y;
				if (currentDC.next != null && currentDC.next.y != 0) {
					xy += " (" + currentDC.next.y + ")";
				}
				drawLabel(g, xy, labelY, lineHeight);
				labelY += lineHeight;
				xy = "Width: " + currentDC.width;
				if (currentDC.next != null && currentDC.next.width != 0) {
					xy += " (" + currentDC.next.width + ")";
				}
				drawLabel(g, xy, labelY, lineHeight);
				labelY += lineHeight;
				xy = "Height: " + currentDC.height;
				if (currentDC.next != null && currentDC.next.height != 0) {
					xy += " (" + currentDC.next.height + ")";
				}
				drawLabel(g, xy, labelY, lineHeight);
				labelY += lineHeight;
			}
		}
	}

	/**
	 * Replays one command; startAngle and arcAngle also carry the offset and length for drawChars
	 * and drawSubstring and the corner arc sizes for round rectangles, lines end at (x + width, y
	 * + height), translate uses width and height as the shift, and unknown opcodes draw nothing.
	 */
	public void drawCall(DrawCommand cmd, Graphics g) {
		switch (cmd.opcode) {
			case GraphicsRecorder.CLIP_RECT: {
				g.clipRect(cmd.x, cmd.y, cmd.width, cmd.height);
				break;
			}
			case GraphicsRecorder.DRAW_ARC: {
				g.drawArc(cmd.x, cmd.y, cmd.width, cmd.height, cmd.startAngle,
				        cmd.arcAngle);
				break;
			}
			case GraphicsRecorder.DRAW_CHAR: {
				g.drawChar(cmd.ch, cmd.x, cmd.y, cmd.anchor);
				break;
			}
			case GraphicsRecorder.DRAW_CHARS: {
				g.drawChars(cmd.chars, cmd.startAngle, cmd.arcAngle, cmd.x,
				        cmd.y, cmd.anchor);
				break;
			}
			case GraphicsRecorder.DRAW_IMAGE: {
				g.drawImage(cmd.image, cmd.x, cmd.y, cmd.anchor);
				break;
			}
			case GraphicsRecorder.DRAW_LINE: {
				g.drawLine(cmd.x, cmd.y, cmd.x + cmd.width, cmd.y + cmd.height);
				break;
			}
			case GraphicsRecorder.DRAW_RECT: {
				g.drawRect(cmd.x, cmd.y, cmd.width, cmd.height);
				break;
			}
			case GraphicsRecorder.DRAW_ROUND_RECT: {
				g.drawRoundRect(cmd.x, cmd.y, cmd.width, cmd.height,
				        cmd.startAngle, cmd.arcAngle);
				break;
			}
			case GraphicsRecorder.DRAW_STRING: {
				g.drawString(cmd.text, cmd.x, cmd.y, cmd.anchor);
				break;
			}
			case GraphicsRecorder.DRAW_SUBSTRING: {
				g.drawSubstring(cmd.text, cmd.startAngle, cmd.arcAngle, cmd.x,
				        cmd.y, cmd.anchor);
				break;
			}
			case GraphicsRecorder.FILL_ARC: {
				g.fillArc(cmd.x, cmd.y, cmd.width, cmd.height, cmd.startAngle,
				        cmd.arcAngle);
				break;
			}
			case GraphicsRecorder.FILL_RECT: {
				g.fillRect(cmd.x, cmd.y, cmd.width, cmd.height);
				break;
			}
			case GraphicsRecorder.FILL_ROUND_RECT: {
				g.fillRoundRect(cmd.x, cmd.y, cmd.width, cmd.height,
				        cmd.startAngle, cmd.arcAngle);
				break;
			}
			case GraphicsRecorder.SET_CLIP: {
				g.setClip(cmd.x, cmd.y, cmd.width, cmd.height);
				break;
			}
			case GraphicsRecorder.TRANSLATE: {
				g.translate(cmd.width, cmd.height);
				break;
			}
		}
	}

	/**
	 * Builds a box from the drawn extent, measuring text with the current font and images by their
	 * size, then shifts it by the anchor and clamps it to the clip.
	 */
	public void drawSelection(DrawCommand cmd, Graphics g, int color) {
		int x = cmd.x;
		int y = cmd.y;
		int w = cmd.width;
		int h = cmd.height;
		switch (cmd.opcode) {
			case GraphicsRecorder.DRAW_CHAR:
				w = g.getFont().charWidth(cmd.ch);
				h = g.getFont().getHeight();
				break;
			case GraphicsRecorder.DRAW_CHARS:
				w = g.getFont()
				        .charsWidth(cmd.chars, cmd.startAngle, cmd.arcAngle);
				h = g.getFont().getHeight();
				break;
			case GraphicsRecorder.DRAW_IMAGE:
				w = cmd.image.getWidth();
				h = cmd.image.getHeight();
				break;
			case GraphicsRecorder.DRAW_LINE:
			case GraphicsRecorder.DRAW_RECT:
			case GraphicsRecorder.DRAW_ROUND_RECT:
				// outlines cover one pixel more than their width and height
				w += 1;
				h += 1;
				break;
			case GraphicsRecorder.DRAW_STRING:
				w = g.getFont().stringWidth(cmd.text);
				h = g.getFont().getHeight();
				break;
			case GraphicsRecorder.DRAW_SUBSTRING:
				w = g.getFont().substringWidth(cmd.text, cmd.startAngle,
				        cmd.arcAngle);
				h = g.getFont().getHeight();
				break;
		}
		// For a 40-pixel string with HCENTER at x 100, the box starts at 80.
		if ((cmd.anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((cmd.anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((cmd.anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		} else if ((cmd.anchor & Graphics.BOTTOM) != 0) {
			y -= h;
		} else if ((cmd.anchor & Graphics.BASELINE) != 0) {
			y -= g.getFont().getBaselinePosition();
		}
		int oldColor = g.getColor();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// With clipX 0, x -5 and w 20, the box becomes x 0 and w 15, keeping the outline inside
		// the visible clip.
		if (x < clipX) {
			w -= clipX - x;
			x = clipX;
		}
		if (y < clipY) {
			h -= clipY - y;
			y = clipY;
		}
		if (x + w >= clipX + clipW) {
			w = clipX + clipW - x;
		}
		if (y + h >= clipY + clipH) {
			h = clipY + clipH - y;
		}
		g.setColor(color);
		// Subtracting 1 makes drawRect cover exactly w by h pixels; the four lines that follow add
		// 5-pixel diagonal ticks at the corners.
		g.drawRect(x, y, w - 1, h - 1);
		g.drawLine(x - 5, y - 5, x, y);
		g.drawLine(x + w - 1, y, (x + w - 1) + 5, y - 5);
		g.drawLine(x - 5, y + h + 4, x, y + h - 1);
		g.drawLine(x + w - 1, y + h - 1, (x + w - 1) + 5, y + h + 4);
		g.setColor(oldColor);
	}

	/**
	 * Finds the horizontal index h (0 to 2, default LEFT) and the vertical index v (3 to 5,
	 * default TOP) in the anchor, steps one of them with wraparound and keeps the other.
	 */
	public int cycleAnchor(int x, boolean rightOrLeft, int direction,
	        boolean isImage) {
		int h = 0;
		int v = 3;
		// Changes the shared static table: images use VCENTER and text uses BASELINE, since MIDP
		// rejects BASELINE for images and VCENTER for text.
		anchorFlags[4] = isImage ? Graphics.VCENTER : Graphics.BASELINE;
		for (int i = 0; i < 6; ++i) {
			if ((x & anchorFlags[i]) != 0) {
				if (i < 3) {
					h = i;
				} else {
					v = i;
				}
			}
		}
		// With h 2 (RIGHT) and direction 1, (2 + 1 + 3) % 3 gives 0, LEFT; with direction -1 from
		// 0 it gives 2.
		if (rightOrLeft) {
			// Always horizontal cycle
			return anchorFlags[(h + direction + 3) % 3]
			        | anchorFlags[v];
		} else {
			// For v 5 and direction 1, (6 % 3) + 3 gives 3, TOP; for v 3 and direction -1, (2 % 3)
			// + 3 gives 5, BOTTOM.
			return anchorFlags[((v + direction) % 3) + 3]
			        | anchorFlags[h];
		}
	}

	/**
	 * The last matching bit wins and one style is returned, so bold plus italic (3) gives index 2
	 * and then UNDERLINED, while plain (0) becomes BOLD.
	 */
	public int cycleFontStyle(int x) {
		int h = 0;
		for (int i = 0; i < 4; ++i) {
			if ((x & fontStyles[i]) != 0) {
				h = i;
			}
		}
		return fontStyles[(h + 1) % 4];
	}

	/**
	 * PROPORTIONAL wraps to SYSTEM, and SYSTEM (0) matches nothing, so it moves on to MONOSPACE.
	 */
	public int cycleFontFace(int x) {
		int v = 0;
		for (int i = 0; i < 3; ++i) {
			if ((x & fontFaces[i]) != 0) {
				v = i;
			}
		}
		return fontFaces[(v + 1) % 3];
	}

	/**
	 * SMALL (8) with direction 1 gives index 1, MEDIUM, and LARGE with direction 1 gives (2 + 1 +
	 * 3) % 3 = 0, SMALL.
	 */
	public int cycleFontSize(int x, int direction) {
		// Defaults to the medium size entry.
		int d = 1;
		for (int i = 0; i < 3; ++i) {
			if ((x & fontSizes[i]) != 0) {
				d = i;
			}
		}
		return fontSizes[(d + direction + 3) % 3];
	}

	/**
	 * Needs cmd.next to be set; the field order matches the header written by dumpAdjustments, and
	 * -1 means no override.
	 */
	private String describeAdjustment(DrawCommand cmd) {
		return "\"" + cmd.describe() + "\"::" + cmd.next.x + ";" + cmd.next.y
		        + ";" + cmd.next.width + ";" + cmd.next.height + ";"
		        + cmd.next.fontFace + ";" + cmd.next.fontSize + ";"
		        + cmd.next.fontStyle + ";" + cmd.next.startAngle + ";"
		        + cmd.next.arcAngle + ";" + cmd.next.strokeStyle + ";"
		        + cmd.next.anchor;
	}

	/**
	 * Because matching commands share one adjustment, every occurrence is listed with the same
	 * values.
	 */
	public void dumpAdjustments(Vector commands) {
		BinaryResourceLoader
		        .append("Canvas Editor Adjustments:\n"
		                + "callID::x;y;width;height;fontFace;fontSize;fontStyle;int1;int2;strokeStyle;anchor\n");
		for (Enumeration enumeration = commands.elements(); enumeration
		        .hasMoreElements();) {
			DrawCommand cmd = (DrawCommand) enumeration.nextElement();
			if (cmd.next != null) {
				BinaryResourceLoader.append(describeAdjustment(cmd));
			}
		}
		// The worker thread saves within about 100 ms, but only while the canvas is shown and its
		// loop is running.
		pendingSave = true;
	}

	/**
	 * Set on the key thread and read and cleared by the worker thread.
	 */
	private boolean pendingSave = false;
}
