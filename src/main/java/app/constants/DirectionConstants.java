/*
 * Lists seven direction codes, DIR_0 to DIR_6, valued 0 through 6 in order.
 */
package app.constants;

public interface DirectionConstants {

	public static final int DIR_0 = 0;

	public static final int DIR_1 = 1;

	public static final int DIR_2 = 2;

	public static final int DIR_3 = 3;

	public static final int DIR_4 = 4;

	public static final int DIR_5 = 5;

	public static final int DIR_6 = 6;

}
