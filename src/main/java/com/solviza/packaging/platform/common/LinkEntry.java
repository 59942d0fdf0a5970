package com.solviza.packaging.platform.common;

/**
 * A single chained entry holding a key, a value and the key's hash code.
 */
class LinkEntry
{
	/**
	* The key and the value of the entry.
	*/
	Object key;
	/**
	 * A chain ends at the entry whose next is null.
	 */
	Object value;

	/**
	* The hash code of the key.
	*/
	int hash;

	/**
	* The next chained entry.
	*/
	LinkEntry next;
}
