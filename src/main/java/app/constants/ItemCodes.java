/*
 * Defines forty-four item codes, ITEM_0 to ITEM_43, each equal to its suffix, so the set covers 0
 * to 43 with no gaps or repeats.
 */
package app.constants;

public interface ItemCodes {

	/**
	 * Because the codes start at 0 and rise by one, a table indexed by item code needs forty-four
	 * slots, with ITEM_43 as its last index.
	 */
	public static final int ITEM_0 = 0;

	public static final int ITEM_1 = 1;

	public static final int ITEM_2 = 2;

	public static final int ITEM_3 = 3;

	public static final int ITEM_4 = 4;

	public static final int ITEM_5 = 5;

	public static final int ITEM_6 = 6;

	public static final int ITEM_7 = 7;

	public static final int ITEM_8 = 8;

	public static final int ITEM_9 = 9;

	public static final int ITEM_10 = 10;

	public static final int ITEM_11 = 11;

	public static final int ITEM_12 = 12;

	public static final int ITEM_13 = 13;

	public static final int ITEM_14 = 14;

	public static final int ITEM_15 = 15;

	public static final int ITEM_16 = 16;

	public static final int ITEM_17 = 17;

	public static final int ITEM_18 = 18;

	public static final int ITEM_19 = 19;

	public static final int ITEM_20 = 20;

	public static final int ITEM_21 = 21;

	public static final int ITEM_22 = 22;

	public static final int ITEM_23 = 23;

	public static final int ITEM_24 = 24;

	public static final int ITEM_25 = 25;

	public static final int ITEM_26 = 26;

	public static final int ITEM_27 = 27;

	public static final int ITEM_28 = 28;

	public static final int ITEM_29 = 29;

	public static final int ITEM_30 = 30;

	public static final int ITEM_31 = 31;

	public static final int ITEM_32 = 32;

	public static final int ITEM_33 = 33;

	public static final int ITEM_34 = 34;

	public static final int ITEM_35 = 35;

	public static final int ITEM_36 = 36;

	public static final int ITEM_37 = 37;

	public static final int ITEM_38 = 38;

	public static final int ITEM_39 = 39;

	public static final int ITEM_40 = 40;

	public static final int ITEM_41 = 41;

	public static final int ITEM_42 = 42;

	/**
	 * ITEM_43 closes the range. These are compile-time constants, so a caller keeps the old number
	 * until it is recompiled.
	 */
	public static final int ITEM_43 = 43;

}
