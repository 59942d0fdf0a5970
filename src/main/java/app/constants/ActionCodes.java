/*
 * Defines sixty int constants, ACTION_0 through ACTION_59, each equal to the number in its name,
 * so the values run without gaps from 0 to 59.
 */
package app.constants;

/**
 * Implementing this interface lets a class use the names unqualified. As compile-time constants
 * their values are copied into each class that reads them, so a changed value only reaches classes
 * that are recompiled.
 */
public interface ActionCodes {

	/**
	 * The range starts at 0 and rises by one, so a code can index an array of sixty entries
	 * directly.
	 */
	public static final int ACTION_0 = 0;

	public static final int ACTION_1 = 1;

	public static final int ACTION_2 = 2;

	public static final int ACTION_3 = 3;

	public static final int ACTION_4 = 4;

	public static final int ACTION_5 = 5;

	public static final int ACTION_6 = 6;

	public static final int ACTION_7 = 7;

	public static final int ACTION_8 = 8;

	public static final int ACTION_9 = 9;

	public static final int ACTION_10 = 10;

	public static final int ACTION_11 = 11;

	public static final int ACTION_12 = 12;

	public static final int ACTION_13 = 13;

	public static final int ACTION_14 = 14;

	public static final int ACTION_15 = 15;

	public static final int ACTION_16 = 16;

	public static final int ACTION_17 = 17;

	public static final int ACTION_18 = 18;

	public static final int ACTION_19 = 19;

	public static final int ACTION_20 = 20;

	public static final int ACTION_21 = 21;

	public static final int ACTION_22 = 22;

	public static final int ACTION_23 = 23;

	public static final int ACTION_24 = 24;

	public static final int ACTION_25 = 25;

	public static final int ACTION_26 = 26;

	public static final int ACTION_27 = 27;

	public static final int ACTION_28 = 28;

	public static final int ACTION_29 = 29;

	public static final int ACTION_30 = 30;

	public static final int ACTION_31 = 31;

	public static final int ACTION_32 = 32;

	public static final int ACTION_33 = 33;

	public static final int ACTION_34 = 34;

	public static final int ACTION_35 = 35;

	public static final int ACTION_36 = 36;

	public static final int ACTION_37 = 37;

	public static final int ACTION_38 = 38;

	public static final int ACTION_39 = 39;

	public static final int ACTION_40 = 40;

	public static final int ACTION_41 = 41;

	public static final int ACTION_42 = 42;

	public static final int ACTION_43 = 43;

	public static final int ACTION_44 = 44;

	public static final int ACTION_45 = 45;

	public static final int ACTION_46 = 46;

	public static final int ACTION_47 = 47;

	public static final int ACTION_48 = 48;

	public static final int ACTION_49 = 49;

	public static final int ACTION_50 = 50;

	public static final int ACTION_51 = 51;

	public static final int ACTION_52 = 52;

	public static final int ACTION_53 = 53;

	public static final int ACTION_54 = 54;

	public static final int ACTION_55 = 55;

	public static final int ACTION_56 = 56;

	public static final int ACTION_57 = 57;

	public static final int ACTION_58 = 58;

	/**
	 * ACTION_59 ends the run, so the set holds sixty distinct values with no repeats; a switch
	 * over them can use every constant as its own case label.
	 */
	public static final int ACTION_59 = 59;

}
