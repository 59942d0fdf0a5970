// SKELETON: replace with the real class (issue 5)
package com.solviza.packaging.platform.common;
import javax.microedition.lcdui.Command;
public class BinaryResourceLoader {
    public static Command leftCommand, rightCommand;
    public static int leftLevel = 1, rightLevel = 2;
    public static boolean firstRun = true, canStart = true, key6Pressed, key7Pressed;
    public static com.solviza.canvas.GameCanvas canvas;
    public static byte[] loadBytes(Class c, String name) { return null; }
    public static byte[] readFile(String name) { return null; }
    public static void append(String s) { }
    public static void save(String message, String title) { }
    public static void writeReport(String name, String type, String text) { }
}
