/*
 * Holds fourteen layout constants: LAYOUT_0 to LAYOUT_6 equal their suffixes, and LAYOUT_7 onward
 * carry larger values.
 */
package app.constants;

public interface LayoutConstants {

	public static final int LAYOUT_0 = 0;

	public static final int LAYOUT_1 = 1;

	public static final int LAYOUT_2 = 2;

	public static final int LAYOUT_3 = 3;

	public static final int LAYOUT_4 = 4;

	public static final int LAYOUT_5 = 5;

	public static final int LAYOUT_6 = 6;

	/**
	 * LAYOUT_7, LAYOUT_8 and LAYOUT_9 are all 100, so they cannot be told apart by value.
	 */
	public static final int LAYOUT_7 = 100;

	public static final int LAYOUT_8 = 100;

	public static final int LAYOUT_9 = 100;

	public static final int LAYOUT_10 = 80;

	public static final int LAYOUT_11 = 315;

	public static final int LAYOUT_12 = 1000;

	public static final int LAYOUT_13 = 280;

}
