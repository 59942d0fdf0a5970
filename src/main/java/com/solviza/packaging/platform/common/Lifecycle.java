/*
 * Declares a pause and resume pair of callbacks for implementers.
 */
package com.solviza.packaging.platform.common;

public interface Lifecycle
{
	
	public void pause();
	
	public void resume();
}
