package com.solviza.packaging.platform.common;

/**
 * A single chained entry holding a key, a value and an index.
 */
class LinkEntry
{
	/**
	* The key and the value of the entry.
	*/
	Object key;
	Object value;

	/**
	* The index of the entry.
	*/
	int index;

	/**
	* The next chained entry.
	*/
	LinkEntry next;
}
