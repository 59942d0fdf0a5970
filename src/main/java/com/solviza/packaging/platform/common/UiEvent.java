/*
 * Holds one user-interface event as a reusable record. set fills the event code (a TYPE_
 * constant), target, key code, command and displayable together and marks isSet, and the getters
 * read them back. Nothing here clears isSet, and the package-private constructor limits creation
 * to this package.
 */
package com.solviza.packaging.platform.common;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class UiEvent {
    public boolean isSet = false;

    private byte eventCode;
    private Object target;
    private int keyCode;
    private Command command;
    private Displayable displayable;

    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_KEY_PRESSED = 1;
    public static final byte TYPE_KEY_RELEASED = 2;
    public static final byte TYPE_KEY_REPEATED = 3;
    public static final byte TYPE_COMMAND = 4;
    public static final byte TYPE_POINTER_PRESSED = 5;
    public static final byte TYPE_POINTER_RELEASED = 6;
    public static final byte TYPE_POINTER_DRAGGED = 7;
    public static final byte TYPE_ITEM = 8;
    public static final byte TYPE_SHOW = 9;


    UiEvent() {
    }

    public String toString() {
	return  "Event code:\t"+eventCode+"\n"+
		"Target:\t"+target+"\n"+
		"KeyCode:\t"+keyCode+"\n"+
		"Command:\t"+command+"\n"+
		"Displayable:\t"+displayable+"\n";
    }

    /**
     * Overwrites all five fields at once, so no value from an earlier event survives. For example,
     * a command event set after a key event carries the keyCode passed now.
     */
    public void set(byte eventCode, Object target, int keyCode, Command command, Displayable displayable) {
	this.eventCode = eventCode;
	this.target = target;
	this.keyCode = keyCode;
	this.command = command;
	this.displayable = displayable;
	isSet = true;
    }

    public byte getEventCode() {
	return eventCode;
    }

    public Object getTarget() {
	return target;
    }

    public int getKeyCode() {
	return keyCode;
    }

    public Command getCommand() {
	return command;
    }

    public Displayable getDisplayable() {
	return displayable;
    }
}
