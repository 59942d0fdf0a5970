/*
 * Defines state codes STATE_0 to STATE_41, each equal to its suffix, then FIELD_0 to FIELD_23 and
 * a few further STATE_ constants with larger values. Every member is a constant, whether or not it
 * spells out its modifiers.
 */
package app.constants;

public interface StateCodes {

	public static final int STATE_0 = 0;

	public static final int STATE_1 = 1;

	public static final int STATE_2 = 2;

	public static final int STATE_3 = 3;

	public static final int STATE_4 = 4;

	public static final int STATE_5 = 5;

	public static final int STATE_6 = 6;

	public static final int STATE_7 = 7;

	public static final int STATE_8 = 8;

	public static final int STATE_9 = 9;

	public static final int STATE_10 = 10;

	public static final int STATE_11 = 11;

	public static final int STATE_12 = 12;

	public static final int STATE_13 = 13;

	public static final int STATE_14 = 14;

	public static final int STATE_15 = 15;

	public static final int STATE_16 = 16;

	public static final int STATE_17 = 17;

	public static final int STATE_18 = 18;

	public static final int STATE_19 = 19;

	public static final int STATE_20 = 20;

	public static final int STATE_21 = 21;

	public static final int STATE_22 = 22;

	public static final int STATE_23 = 23;

	public static final int STATE_24 = 24;

	public static final int STATE_25 = 25;

	public static final int STATE_26 = 26;

	public static final int STATE_27 = 27;

	public static final int STATE_28 = 28;

	public static final int STATE_29 = 29;

	public static final int STATE_30 = 30;

	public static final int STATE_31 = 31;

	public static final int STATE_32 = 32;

	public static final int STATE_33 = 33;

	public static final int STATE_34 = 34;

	public static final int STATE_35 = 35;

	public static final int STATE_36 = 36;

	public static final int STATE_37 = 37;

	public static final int STATE_38 = 38;

	public static final int STATE_39 = 39;

	public static final int STATE_40 = 40;

	public static final int STATE_41 = 41;

	/**
	 * These lines omit public static final, but the language makes every interface field
	 * implicitly public, static and final, so FIELD_0 onward are constants just like STATE_0 to
	 * STATE_41.
	 */
	int FIELD_0 = 0;
	int FIELD_1 = 1;
	int FIELD_2 = 2;
	int FIELD_3 = 3;
	int FIELD_4 = 4;
	int FIELD_5 = 5;
	int FIELD_6 = 6;
	int FIELD_7 = 7;
	int FIELD_8 = 8;
	int FIELD_9 = 9;
	int FIELD_10 = 10;
	int FIELD_11 = 11;
	/**
	 * FIELD_0 to FIELD_11 match their suffixes; from FIELD_12 the values break that pattern, and
	 * FIELD_13 and FIELD_16 share 100.
	 */
	int FIELD_12 = 1200;
	int FIELD_13 = 100;
	int FIELD_14 = 640;
	int FIELD_15 = 721;
	int FIELD_16 = 100;
	int FIELD_17 = 600;
	int FIELD_18 = 400;
	int FIELD_19 = 355;
	int FIELD_20 = 1000;
	int FIELD_21 = 200;
	int FIELD_22 = 300;
	int FIELD_23 = 1001;

	/**
	 * Here the name suffix gives the value. The three STATE_100 constants are all 100, so they
	 * compare equal wherever they are used.
	 */
	int STATE_100_A = 100;
	int STATE_100_B = 100;
	int STATE_100_C = 100;
	int STATE_340 = 340;
	int STATE_720 = 720;
	int STATE_300 = 300;

}
