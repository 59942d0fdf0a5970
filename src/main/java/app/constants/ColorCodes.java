/*
 * Defines eighteen color constants, COLOR_0 to COLOR_17, each equal to its suffix, giving one
 * unbroken range from 0 to 17.
 */
package app.constants;

public interface ColorCodes {

	/**
	 * Starting at 0 with no gaps lets a color code double as an index into an eighteen-element
	 * table.
	 */
	public static final int COLOR_0 = 0;

	public static final int COLOR_1 = 1;

	public static final int COLOR_2 = 2;

	public static final int COLOR_3 = 3;

	public static final int COLOR_4 = 4;

	public static final int COLOR_5 = 5;

	public static final int COLOR_6 = 6;

	public static final int COLOR_7 = 7;

	public static final int COLOR_8 = 8;

	public static final int COLOR_9 = 9;

	public static final int COLOR_10 = 10;

	public static final int COLOR_11 = 11;

	public static final int COLOR_12 = 12;

	public static final int COLOR_13 = 13;

	public static final int COLOR_14 = 14;

	public static final int COLOR_15 = 15;

	public static final int COLOR_16 = 16;

	public static final int COLOR_17 = 17;

}
