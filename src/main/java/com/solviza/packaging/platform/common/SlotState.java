package com.solviza.packaging.platform.common;

class SlotState {

	public boolean[] activeFlags = new boolean[8];

	public int[] slotIndexes = new int[8];

	public int[] slotValues = new int[8];
}
