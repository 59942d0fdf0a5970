/*
 * Records a replayable log of drawing calls while still drawing through to the real Graphics
 * object. Callers use the static wrappers in place of the Graphics methods; each one, while
 * recording is on, appends a DrawCommand that snapshots the current colour, font, stroke and
 * origin tags, then always forwards the call unchanged. The setter wrappers record no command and
 * only update the shared state that later commands copy. Recording turns on and off only at
 * stopRecording, which acts on a start request made since its previous call, and all state lives
 * in static fields.
 */
package com.solviza.packaging.platform.common;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// warning : this is only for single-threaded access (does not support, say, two threads each drawing into two different offscreen Canvases)

public class GraphicsRecorder {
	// opcodes
 	public static final int CLIP_RECT		= 0;	
	public static final int DRAW_ARC		= 1;
	public static final int DRAW_CHAR		= 2;
	public static final int DRAW_CHARS		= 3;
	public static final int DRAW_IMAGE		= 4;
	public static final int DRAW_LINE		= 5;
	public static final int DRAW_RECT		= 6;
	public static final int DRAW_ROUND_RECT = 7;
	public static final int DRAW_STRING		= 8;
	public static final int DRAW_SUBSTRING	= 9;
	public static final int FILL_ARC		= 10;
	public static final int FILL_RECT		= 11;
	public static final int FILL_ROUND_RECT	= 12;
	public static final int SET_CLIP		= 13;
	public static final int TRANSLATE		= 14;
	
	/**
	 * Commands are kept in call order and cleared only when stopRecording begins a new recording,
	 * so the list stays readable after recording ends.
	 */
	public static Vector commands = new Vector(); // holds a list of DrawCommands

	/**
	 * startRequested is a pending request, and recording is the flag every wrapper checks. For
	 * example, startRecording then stopRecording turns recording on with an empty list; a later
	 * stopRecording with no new start turns it off and keeps the list.
	 */
	protected static boolean startRequested = false;
	protected static boolean recording = false;	// set when we are actively recording
	/**
	 * The caller sets these before drawing to tag where the calls come from; copyState copies them
	 * into each command, and describe uses originX, originY and opcode as table indexes.
	 */
	public static int originX = 0, originY = 0, originZ = 0;
	
    /**
     * Current graphics state, changed only by the setter wrappers while recording and copied into
     * each later command.
     */
    protected static int color, fontFace, fontStyle, fontSize;
	protected static int strokeStyle;
	
	/**
	 * Takes effect only at the next stopRecording call, not immediately.
	 */
	public static void startRecording() {
		startRequested = true;
	}
	public static void stopRecording() {
		// recording stays on only if it was requested since the last call; a new recording starts empty
		recording = startRequested;
		if (recording) {
			commands.removeAllElements();
		}
		startRequested = false;
	}
	GraphicsRecorder() {
		// Replaces the shared static list, so a reference to the old Vector held elsewhere no
		// longer receives new commands.
		commands = new Vector();
	}
	// --------------------------------------------- general recording methods
	
	public static class DrawCommand {
		// source of the command
		public int originX = 0, originY = 0, originZ = 0; 
		public int opcode;
		
		// graphics state (copied from the recorder's current state)
		public int color, strokeStyle, fontFace, fontStyle, fontSize;
		
		// parameters
		public int x, y, width, height, anchor;
		public Image image;
		public String text;
		public int startAngle, arcAngle;
		public char ch;
		public char[] chars;
		public String label;
		
		public DrawCommand next = null;						// next pointer
		
		/**
		 * Builds a readable line by looking up CanvasEditor name tables with originX, originY and
		 * opcode, followed by the raw originZ.
		 */
		public String describe() {
			return CanvasEditor.classNames[originX] + " " + CanvasEditor.methodNames[originY] + " " + CanvasEditor.callNames[opcode] + " " + originZ;
		}
	};
	
	/**
	 * Every recorded command takes this snapshot, so a later setColor or setFont does not change
	 * commands already in the list.
	 */
	protected static void copyState(DrawCommand command) {
		command.originX	= originX;
		command.originY	= originY;
		command.originZ	= originZ;
		command.color		= color;
		command.fontFace	= fontFace;
		command.fontStyle= fontStyle;
		command.fontSize	= fontSize;
		command.strokeStyle	= strokeStyle;
	}

	
	// --------------------------------------------- graphics methods 
	
	public static void clipRect(Graphics g, int x, int y, int width, int height) {
		// Each wrapper records before it draws and then calls Graphics whether or not recording is
		// on, so output is the same either way.
		if (recording) {
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = CLIP_RECT;
			command.x = x;
			command.y = y;
			command.width = width;
			command.height = height;
			commands.addElement(command);
		}
		g.clipRect(x, y, width, height);
	}
	
	public static void drawArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (recording) {
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = DRAW_ARC;
			command.x = x;
			command.y = y;
			command.width = width;
			command.height = height;
			command.startAngle = startAngle;
			command.arcAngle = arcAngle;
			commands.addElement(command);
		}
		g.drawArc(x, y, width, height, startAngle, arcAngle);
	}
	
	public static void drawChar(Graphics g, char ch, int x, int y, int anchor) {
		if (recording) {
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = DRAW_CHAR;
			command.ch = ch;
			command.x = x;
			command.y = y;
			command.anchor = anchor;
			commands.addElement(command);
		}
		g.drawChar(ch, x, y, anchor);
	}
	
	public static void drawChars(Graphics g, char[] data, int offset, int length, int x, int y, int anchor) {
		if (recording) {
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = DRAW_CHARS;
			// The array reference itself is stored, so later changes to it show in the command;
			// offset and length go into startAngle and arcAngle.
			command.chars = data;
			command.startAngle = offset;
			command.arcAngle = length;
			command.x = x;
			command.y = y;
			command.anchor = anchor;
			commands.addElement(command);
		}
		g.drawChars(data, offset, length, x, y, anchor);
	}
	
	public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		if (recording) {
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = DRAW_IMAGE;
			command.image = img;
			command.x = x;
			command.y = y;
			command.anchor = anchor;
			commands.addElement(command);
		}
		g.drawImage(img, x, y, anchor);
	}
	
	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		if (recording) {
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = DRAW_LINE;
			command.x = x1;
			command.y = y1;
			// The end point is kept as a delta: (10,20) to (4,30) stores width -6 and height 10,
			// and x+width, y+height gives back (4,30).
			command.width = x2 - x1;
			command.height = y2 - y1;
			commands.addElement(command);
		}
		g.drawLine(x1, y1, x2, y2);
	}
	
	public static void drawRect(Graphics g, int x, int y, int width, int height) {
		if (recording) {
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = DRAW_RECT;
			command.x = x;
			command.y = y;
			command.width = width;
			command.height = height;
			commands.addElement(command);
		}
		g.drawRect(x, y, width, height);
	}
	
	public static void drawRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (recording) {
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = DRAW_ROUND_RECT;
			command.x = x;
			command.y = y;
			command.width = width;
			command.height = height;
			// Arc width and height go into startAngle and arcAngle.
			command.startAngle = arcWidth;
			command.arcAngle = arcHeight;
			commands.addElement(command);
		}
		g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public static void drawString(Graphics g, String s, int x, int y, int anchor) {
		if (recording) {
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = DRAW_STRING;
			command.text = s;
			command.x = x;
			command.y = y;
			command.anchor = anchor;
			commands.addElement(command);
		}
		g.drawString(s, x, y, anchor);
	}
	
	public static void drawSubstring(Graphics g, String str, int offset, int len, int x, int y, int anchor) {
		if (recording) {	
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = DRAW_SUBSTRING;
			command.text = str;
			// Offset and length are stored in startAngle and arcAngle, as in drawChars.
			command.startAngle = offset;
			command.arcAngle  = len;
			command.x = x;
			command.y = y;
			command.anchor = anchor;
			commands.addElement(command);
		}
		g.drawSubstring(str, offset, len, x, y, anchor);
	}
	
	public static void fillArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (recording) {
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = FILL_ARC;
			command.x = x;
			command.y = y;
			command.width = width;
			command.height = height;
			command.startAngle = startAngle;
			command.arcAngle = arcAngle;
			commands.addElement(command);
		}
		g.fillArc(x, y, width, height, startAngle, arcAngle);
	}
	
	public static void fillRect(Graphics g, int x, int y, int width, int height) {
		if (recording) {
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = FILL_RECT;
			command.x = x;
			command.y = y;
			command.width = width;
			command.height = height;
			commands.addElement(command);
		}
		g.fillRect(x, y, width, height);
	}
	
	public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (recording) {
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = FILL_ROUND_RECT;
			command.x = x;
			command.y = y;
			command.width = width;
			command.height = height;
			command.startAngle = arcWidth;
			command.arcAngle = arcHeight;
			commands.addElement(command);
		}
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}
	
	// --------------------------------------------- graphics state methods
	
	public static void setClip(Graphics g, int x, int y, int width, int height) {
		if (recording) {
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = SET_CLIP;
			command.x = x;
			command.y = y;
			command.width = width;
			command.height = height;
			commands.addElement(command);
		}
		g.setClip(x, y, width, height);
	}

	/**
	 * No command is recorded; the colour only reaches the log through later commands. While not
	 * recording, the stored colour is left as it was.
	 */
	public static void setColor(Graphics g, int color) {
		if (recording) {
			GraphicsRecorder.color = color;
		}
		g.setColor(color);
	}
	
	public static void setColorRgb(Graphics g, int red, int green, int blue) {
		if (recording) {
			// Packs the components as 0xRRGGBB, so red 255, green 128, blue 0 gives 0xFF8000.
			color = (red<<16) | (green<<8) | blue;
		}
		g.setColor(red, green, blue);
	}
	
	/**
	 * Only face, style and size are kept, not the Font object.
	 */
	public static void setFont(Graphics g, Font font) {
		if (recording) {
			fontFace	= font.getFace();
			fontStyle	= font.getStyle();
			fontSize	= font.getSize();
		}
		g.setFont(font);
	}

	public static void setStrokeStyle(Graphics g, int style) {
		if (recording) {	
			GraphicsRecorder.strokeStyle = style;
		}
		g.setStrokeStyle(style);
	}	
	
	public static void translate(Graphics g, int x, int y) {
		if (recording) {	
			DrawCommand command = new DrawCommand();
			copyState(command);
			command.opcode = TRANSLATE;
			// Stores the translation in force before this call plus the delta: with the current
			// translation at (5,0), translate(g,3,2) stores x=5, y=0, width=3, height=2, and the
			// translation becomes (8,2).
			command.x = g.getTranslateX();
			command.y = g.getTranslateY();
			command.width = x;
			command.height = y;
			commands.addElement(command);
		}
		g.translate(x,y);		
	}	
}
