/*
 * Defines twenty-two timing constants: TIMING_0 to TIMING_10 equal their suffixes, and TIMING_11
 * is 600.
 */
package app.constants;

public interface TimingConstants {

	public static final int TIMING_0 = 0;

	public static final int TIMING_1 = 1;

	public static final int TIMING_2 = 2;

	public static final int TIMING_3 = 3;

	public static final int TIMING_4 = 4;

	public static final int TIMING_5 = 5;

	public static final int TIMING_6 = 6;

	public static final int TIMING_7 = 7;

	public static final int TIMING_8 = 8;

	public static final int TIMING_9 = 9;

	public static final int TIMING_10 = 10;

	public static final int TIMING_11 = 600;

	/**
	 * In decimal the hex values read 0x64 = 100, 0x281 = 641, 0x2d1 = 721, 0x398 = 920, 0x190 =
	 * 400, 0x163 = 355 and 0x3e8 = 1000.
	 */
	public static final int TIMING_12 = 0x64;

	public static final int TIMING_13 = 0x281;

	public static final int TIMING_14 = 0x2d1;

	public static final int TIMING_15 = 0x64;

	public static final int TIMING_16 = 0x398;

	public static final int TIMING_17 = 0x190;

	public static final int TIMING_18 = 0x163;

	public static final int TIMING_19 = 0x3e8;

	public static final int TIMING_20 = 0x64;

	public static final int TIMING_21 = 0x190;

}
