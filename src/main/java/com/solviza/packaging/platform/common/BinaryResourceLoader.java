package com.solviza.packaging.platform.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import app.ui.CommandHandler;

import com.solviza.canvas.GameCanvas;

/**
 * Reads whole resources, keeps developer text (console and a record store),
 * and holds the soft-key state used by app.ui.CommandHandler and ToggleTask.
 */
public class BinaryResourceLoader
{
	public static Command leftCommand;
	public static Command rightCommand;
	/** Level of each Command: 1 presses -6, 2 presses -7. */
	public static int leftLevel = 1;
	public static int rightLevel = 2;
	public static boolean firstRun = true;
	public static boolean canStart = true;
	public static boolean key6Pressed;
	public static boolean key7Pressed;
	/** The canvas that receives the soft-key presses. */
	public static GameCanvas canvas;

	/**
	 * Replaced, not cleared, by save, so each save takes exactly the text appended since the
	 * previous one.
	 */
	static StringBuffer collected = new StringBuffer();

	/**
	 * Reads the whole resource with the given class, or returns null when there is none.
	 */
	public static byte[] loadBytes(Class c, String name)
	{
		InputStream in = c.getResourceAsStream(name);
		if (in == null)
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// The resource is copied in 1024-byte chunks until read returns -1, so any length
			// works; a 2500-byte resource takes 1024, 1024 and 452.
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		catch (IOException e)
		{
			// A read failure returns null, the same as a missing resource, so callers cannot tell
			// the two apart.
			return null;
		}
		finally
		{
			try
			{
				// A failure to close is ignored so that it cannot replace the bytes already
				// returned.
				in.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Reads the whole resource with this class.
	 */
	public static byte[] readFile(String name)
	{
		return loadBytes(BinaryResourceLoader.class, name);
	}

	/**
	 * Collects a line of text for the next save.
	 */
	public static void append(String s)
	{
		collected.append(s);
		// The newline is added only when missing: "a" and "a\n" both end up as one line.
		if (!s.endsWith("\n"))
		{
			collected.append('\n');
		}
	}

	/**
	 * Keeps the message and the collected text under the title, then starts collecting anew.
	 */
	public static void save(String message, String title)
	{
		// A null message adds nothing rather than the text "null".
		String text = (message != null ? message + "\n" : "") + collected.toString();
		// Reset only after the text is taken, so this report still holds everything collected so
		// far.
		collected = new StringBuffer();
		writeReport(title != null ? title : "Adjustments", "txt", text);
	}

	/**
	 * Prints the text to the console and adds it as a record to the record store named after the report.
	 */
	public static void writeReport(String name, String type, String text)
	{
		System.out.println("== " + name + " (" + type + ") ==\n" + text);
		try
		{
			// MIDP limits record store names to 32 characters, so longer titles are cut, and two
			// titles that share their first 32 characters share one store.
			RecordStore store = RecordStore.openRecordStore(name.length() > 32 ? name.substring(0, 32) : name, true);
			byte[] data = text.getBytes();
			try
			{
				store.addRecord(data, 0, data.length);
			}
			finally
			{
				// Closed in finally so that each open is matched by one close, even when addRecord
				// fails.
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			// Any failure is only printed, because the report has already gone to the console.
			System.out.println("writeReport: " + e.toString());
		}
	}

	/**
	 * Gives the canvas the two soft-key Commands through DisplayBridge, with a CommandHandler
	 * that presses -6 (left) or -7 (right) on it.
	 */
	public static void setupSoftKeys(GameCanvas c, String leftLabel, String rightLabel)
	{
		// Stored before the listener is set, so the canvas is already in place when the first
		// command arrives.
		canvas = c;
		leftCommand = new Command(leftLabel, Command.SCREEN, 1);
		rightCommand = new Command(rightLabel, Command.BACK, 1);
		DisplayBridge.addCommandToDisplayable(c, leftCommand);
		DisplayBridge.addCommandToDisplayable(c, rightCommand);
		DisplayBridge.setCommandListenerFor(c, new CommandHandler());
	}
}
