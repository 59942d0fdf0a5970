package com.solviza.packaging.platform.common;

/**
 * Holds only string constants for plugin error reports.
 */
public class ErrorMessages {
	
	/**
	 * 
	 * Error Prefix for all plugin error
	 * 
	 */
	
	public static final String PLUGIN_ERROR_PREFIX = "PLUGIN ERROR: ";
	
	/**
	 * 
	 * Vibrate plugin error message
	 * 
	 */

	public static final String VIBRATE_ERROR = "Error Using Phone Vibrate";
	
	/**
	 * 
	 * Light plugin error message
	 * 
	 */

	public static final String LIGHT_ERROR = "Error Using Phone Light(s)";
}
