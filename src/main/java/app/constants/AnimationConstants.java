/*
 * Holds sixteen animation int constants: ANIM_0 to ANIM_7 equal their suffixes, while the rest
 * take larger values, several of them shared.
 */
package app.constants;

public interface AnimationConstants {

	public static final int ANIM_0 = 0;

	public static final int ANIM_1 = 1;

	public static final int ANIM_2 = 2;

	public static final int ANIM_3 = 3;

	public static final int ANIM_4 = 4;

	public static final int ANIM_5 = 5;

	public static final int ANIM_6 = 6;

	public static final int ANIM_7 = 7;

	/**
	 * ANIM_8 and ANIM_9 are both 421, and ANIM_12 to ANIM_15 are all 75, so code comparing values
	 * cannot tell these apart.
	 */
	public static final int ANIM_8 = 421;

	public static final int ANIM_9 = 421;

	public static final int ANIM_10 = 1200;

	public static final int ANIM_11 = 1400;

	public static final int ANIM_12 = 75;

	public static final int ANIM_13 = 75;

	public static final int ANIM_14 = 75;

	public static final int ANIM_15 = 75;

}
