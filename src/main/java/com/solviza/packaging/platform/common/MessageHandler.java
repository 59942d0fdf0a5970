/*
 * Callback contract with one method that receives a single string.
 */
package com.solviza.packaging.platform.common;

public interface MessageHandler
{
	public abstract void handle (String s);
}
