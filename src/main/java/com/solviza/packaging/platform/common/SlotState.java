/*
 * Keeps three parallel eight-entry per-slot arrays: a flag and two integers.
 */
package com.solviza.packaging.platform.common;

class SlotState {

	public boolean[] activeFlags = new boolean[8];

	public int[] zlibChecksums = new int[8];

	public int[] idatCrcs = new int[8];
}
