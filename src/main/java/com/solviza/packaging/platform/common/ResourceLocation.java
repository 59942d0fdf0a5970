/*
 * Stores an offset and a length as a two-element range array.
 */
package com.solviza.packaging.platform.common;

public class ResourceLocation
{

	public long[] range;

	public ResourceLocation(long offset, long length)
	{
		this.range = new long[] { offset, length };
	}
}
