/*
 * Defines two constants: MISC_0 is 0 and MISC_1 is 100.
 */
package app.constants;

public interface MiscConstants {

	public static final int MISC_0 = 0;

	public static final int MISC_1 = 100;

}
