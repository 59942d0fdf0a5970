/*
 * Holds shared static timing state; elapsedMillis gives wall-clock milliseconds since baseTime.
 */
package com.solviza.packaging.platform.common;

public class Clock
{
	public static final long MILLIS_PER_SECOND = 1000L;
	public static long accumulatedTime;
	public static long baseTime;
	public static boolean running;

	public static long elapsedMillis() {
		return System.currentTimeMillis() - baseTime;
	}
}
