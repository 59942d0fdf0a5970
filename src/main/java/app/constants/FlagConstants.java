/*
 * Defines two flag constants: FLAG_0 is 0 and FLAG_1 is 100.
 */
package app.constants;

public interface FlagConstants {

	public static final int FLAG_0 = 0;

	public static final int FLAG_1 = 100;

}
