package com.solviza.packaging.platform.common;

class SlotState {

	public boolean[] slotState = new boolean[8];

	public int[] frames = new int[8];

	public int[] slotResults = new int[8];
}
