/*
 * Checks that ChoiceMenu acts as an LCDUI List drawn on a canvas and driven by key codes. The
 * codes -1 and -2 move the focus up and down, -6 is the left soft key and -7 the right. Chosen
 * records each command the menu delivers, so each test can assert which commands fired and in what
 * order. The menu is tried as an implicit list, an options view, an exclusive choice and a
 * multiple choice with set and delete.
 */
package com.solviza.packaging.platform.common;

import static com.solviza.packaging.platform.common.ScreensSupport.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ChoiceMenuTest {

	/**
	 * Vector subclass that stores each delivered command in arrival order.
	 */
	static class Chosen extends Vector implements CommandListener {
		public void commandAction(Command c, Displayable d) {
			addElement(c);
		}
	}

	static final String[] LEVELS = { "Easy", "Normal", "Hard" };

	@Test
	public void implicitListIsMovedAndChosenWithTheDeviceKeys() throws Exception {
		Display display = display();
		ChoiceMenu menu = new ChoiceMenu("Level", Choice.IMPLICIT, LEVELS, null);
		Chosen chosen = new Chosen();
		Command back = new Command("Back", Command.BACK, 1);
		menu.addCommand(back);
		menu.setCommandListener(chosen);
		DisplayBridge.setCurrent(display, menu);
		shown(display, DisplayBridge.canvas);

		// Down, down, up leaves the focus on item 1.
		device().keyPressed(-2);
		device().keyPressed(-2);
		device().keyPressed(-1);
		settle();
		DisplayBridge.flushEventQueue();
		assertEquals(1, menu.getSelectedIndex());
		int line = Font.getDefaultFont().getHeight();
		// The focused item is drawn with the highlight 0x0000DD at the middle of the third text
		// line.
		assertEquals(0x0000DD, pixel(150, 2 * line + line / 2));

		// On an implicit list the left soft key sends SELECT_COMMAND and the right one sends the
		// added Back command.
		device().keyPressed(-6);
		device().keyPressed(-7);
		settle();
		DisplayBridge.flushEventQueue();
		assertEquals(2, chosen.size());
		assertSame(ChoiceMenu.SELECT_COMMAND, chosen.elementAt(0));
		assertSame(back, chosen.elementAt(1));
	}

	@Test
	public void optionsViewRunsTheCommandItShows() throws Exception {
		display();
		ChoiceMenu menu = new ChoiceMenu("Sound", Choice.MULTIPLE, LEVELS, null);
		Chosen chosen = new Chosen();
		Command save = new Command("Save", Command.SCREEN, 1);
		Command quit = new Command("Quit", Command.EXIT, 2);
		menu.addCommand(save);
		menu.addCommand(quit);
		menu.setCommandListener(chosen);

		// options: Select (toggles the focused item), Save, Quit
		menu.keyPressed(-6);
		// The first -6 opens the options and this one picks Select, which toggles item 0 without
		// delivering a command.
		menu.keyPressed(-6);
		assertTrue(menu.isSelected(0));
		assertTrue(chosen.isEmpty());
		menu.keyPressed(-6);
		menu.keyPressed(-2);
		menu.keyPressed(-2);
		// Down twice from Select reaches Quit, the third option, which is the only command
		// delivered.
		menu.keyPressed(-6);
		assertEquals(1, chosen.size());
		assertSame(quit, chosen.elementAt(0));
	}

	@Test
	public void exclusiveSelectionAndLastCommand() throws Exception {
		display();
		ChoiceMenu menu = new ChoiceMenu("Level", Choice.EXCLUSIVE, LEVELS, null);
		// An exclusive choice starts with item 0 selected.
		assertEquals(0, menu.getSelectedIndex());
		menu.setSelectedFlags(new boolean[] { false, false, true });
		boolean[] flags = new boolean[3];
		// Setting the flags keeps only item 2, so the count of selected items is 1.
		assertEquals(1, menu.getSelectedFlags(flags));
		assertTrue(flags[2]);

		// without commands the soft keys fire nothing
		ChoiceMenu list = new ChoiceMenu("List", Choice.IMPLICIT, LEVELS, null);
		Chosen chosen = new Chosen();
		list.setCommandListener(chosen);
		list.removeCommand(ChoiceMenu.SELECT_COMMAND);
		list.keyPressed(-6);
		list.keyPressed(-7);
		assertTrue(chosen.isEmpty());
	}

	@Test
	public void setReplacesItsOwnElementAndDeleteKeepsTheFocusOnTheList() throws Exception {
		display();
		ChoiceMenu menu = new ChoiceMenu("Sound", Choice.MULTIPLE, new String[] { "On", "Off", "On" }, null);
		Image icon = Image.createImage(2, 2);
		menu.setSelectedIndex(1, true);
		menu.set(1, "Off", icon);
		assertSame(icon, menu.getImage(1));
		// set replaced only the text and image; the selection made at 627 survives.
		assertTrue(menu.isSelected(1));
		menu.set(2, "Loud", null);
		assertEquals("On", menu.getString(0));
		assertEquals("Loud", menu.getString(2));

		// the focused last element goes: the toggle acts on the new last one
		menu.keyPressed(-2);
		menu.keyPressed(-2);
		menu.delete(2);
		menu.keyPressed(-6);
		// Item 1 was selected before, so the toggle now on the new last element clears it.
		assertFalse(menu.isSelected(1));
	}
}
