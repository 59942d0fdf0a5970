/*
 * Defines thirty-six speed constants: SPEED_0 to SPEED_17 equal their suffixes, while SPEED_18 to
 * SPEED_35 hold larger values, several of them shared.
 */
package app.constants;

public interface SpeedConstants {

	public static final int SPEED_0 = 0;

    public static final int SPEED_1 = 1;

    public static final int SPEED_2 = 2;

    public static final int SPEED_3 = 3;

    public static final int SPEED_4 = 4;

	public static final int SPEED_5 = 5;

	public static final int SPEED_6 = 6;

	public static final int SPEED_7 = 7;

	public static final int SPEED_8 = 8;

	public static final int SPEED_9 = 9;

	public static final int SPEED_10 = 10;

	public static final int SPEED_11 = 11;

	public static final int SPEED_12 = 12;

	public static final int SPEED_13 = 13;

	public static final int SPEED_14 = 14;

	public static final int SPEED_15 = 15;

	public static final int SPEED_16 = 16;

	public static final int SPEED_17 = 17;

	/**
	 * From SPEED_18 on, the values no longer follow the names. Repeats include SPEED_22 and
	 * SPEED_24 at 640, SPEED_29 and SPEED_31 at 1200, SPEED_30 and SPEED_32 at 1240, and SPEED_28
	 * and SPEED_35 at 2000.
	 */
	public static final int SPEED_18 = 580;

	public static final int SPEED_19 = 340;

	/**
	 * SPEED_20, at 2400, is the largest value here.
	 */
	public static final int SPEED_20 = 2400;

	public static final int SPEED_21 = 380;

	public static final int SPEED_22 = 640;

	public static final int SPEED_23 = 350;

	public static final int SPEED_24 = 640;

	public static final int SPEED_25 = 200;

	public static final int SPEED_26 = 961;

	public static final int SPEED_27 = 500;

	public static final int SPEED_28 = 2000;

	public static final int SPEED_29 = 1200;

	public static final int SPEED_30 = 1240;

	public static final int SPEED_31 = 1200;

	public static final int SPEED_32 = 1240;

	public static final int SPEED_33 = 1480;

	public static final int SPEED_34 = 100;

	public static final int SPEED_35 = 2000;

}
