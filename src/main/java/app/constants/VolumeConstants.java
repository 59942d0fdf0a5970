/*
 * Defines six volume constants: VOLUME_0 to VOLUME_2 equal 0 to 2, VOLUME_3 and VOLUME_5 are 250,
 * and VOLUME_4 is 100.
 */
package app.constants;

public interface VolumeConstants {

	public static final int VOLUME_0 = 0;

	public static final int VOLUME_1 = 1;

	public static final int VOLUME_2 = 2;

	public static final int VOLUME_3 = 250;

	public static final int VOLUME_4 = 100;

	public static final int VOLUME_5 = 250;

}
