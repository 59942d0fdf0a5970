/*
 * Maps keys to non-null values in an array of buckets, each a singly linked chain of LinkEntry
 * nodes that store the key's hash. A key goes to bucket (hash & Integer.MAX_VALUE) % length, and
 * lookups compare the stored hash before calling equals. put grows the table through rehash when
 * count reaches threshold, three quarters of the bucket count. Enumerators walk the buckets from
 * last to first.
 */
package com.solviza.packaging.platform.common;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class SimpleHashtable
{
	private transient LinkEntry[] buckets;
	private transient int count;
	private int threshold;
	private static final int LOAD_FACTOR_PERCENT = 75;

	public SimpleHashtable(int initialSize) {
		if((initialSize < 0)) {
			throw new IllegalArgumentException();
		}

		if((initialSize == 0)) {
			initialSize = 1;
		}

		buckets = new LinkEntry[initialSize];
		// Integer division: 11 buckets give threshold 8, and a size of 1 gives threshold 0, so the
		// first put already rehashes to 3.
		threshold = (initialSize * LOAD_FACTOR_PERCENT) / 100;
	}

	public SimpleHashtable() {
		this(11);
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public Enumeration keys() {
		return new HashtableEnumerator(buckets, true);
	}

	public Enumeration elements() {
		return new HashtableEnumerator(buckets, false);
	}

	public boolean containsValue(Object value) {
		if(value == null) {
			throw new NullPointerException();
		}

		LinkEntry[] tab = buckets;

		for(int itr = tab.length; itr-- > 0;)
			for(LinkEntry entry = tab[itr]; entry != null; entry = entry.next) {
				if((entry.value.equals(value))) {
					return true;
				}
			}

		return false;
	}

	public boolean containsKey(Object key) {
		LinkEntry[] tab = buckets;
		int hash = key.hashCode();
		// Masking clears the sign bit so the index is never negative: hash -5 becomes 2147483643,
		// and 2147483643 % 11 is 8. A null key throws NullPointerException here.
		int index = (hash & Integer.MAX_VALUE) % tab.length;
		LinkEntry entry = tab[index];

		while(true) {
			if(entry != null) {
				if((entry.hash == hash && entry.key.equals(key))) {
					break;
				}

				entry = entry.next;
			} else {
				return false;
			}
		}

		return true;
	}

	public Object get(Object key) {
		LinkEntry[] tab = buckets;
		int hash = key.hashCode();
		int index = (hash & Integer.MAX_VALUE) % tab.length;

		for(LinkEntry entry = tab[index]; entry != null; entry = entry.next) {
			if((entry.hash == hash && entry.key.equals(key))) {
				return entry.value;
			}
		}

		return null;
	}

	protected void rehash() {
		int oldCapacity = buckets.length;
		LinkEntry[] oldMap = buckets;
		// Grows to 2n + 1, e.g. 11 to 23 with threshold 17; each entry is relinked at the head of
		// its new chain, so chain order can reverse.
		int newCapacity = oldCapacity * 2 + 1;
		LinkEntry[] newMap = new LinkEntry[newCapacity];
		threshold = (newCapacity * LOAD_FACTOR_PERCENT) / 100;
		buckets = newMap;

		for(int itr = oldCapacity; itr-- > 0;)
			for(LinkEntry old = oldMap[itr]; old != null;) {
				LinkEntry entry = old;
				old = old.next;
				int index = (entry.hash & Integer.MAX_VALUE) % newCapacity;
				entry.next = newMap[index];
				newMap[index] = entry;
			}
	}

	public Object put(Object key, Object value) {
		if(value == null) {
			throw new NullPointerException();
		}

		LinkEntry[] tab = buckets;
		int hash = key.hashCode();
		int index = (hash & Integer.MAX_VALUE) % tab.length;

		for(LinkEntry entry = tab[index]; entry != null; entry = entry.next) {
			if((entry.hash == hash && entry.key.equals(key))) {
				Object old = entry.value;
				entry.value = value;
				return old;
			}
		}

		// An existing key was already replaced above, so only a new key rehashes; the retry
		// recomputes the index for the larger table.
		if(count >= threshold) {
			rehash();
			return put(key, value);
		} else {
			LinkEntry entry = new LinkEntry();
			entry.hash = hash;
			entry.key = key;
			entry.value = value;
			entry.next = tab[index];
			tab[index] = entry;
			count++;
			return null;
		}
	}

	public Object remove(Object key) {
		LinkEntry[] tab = buckets;
		int hash = key.hashCode();
		int index = (hash & Integer.MAX_VALUE) % tab.length;
		LinkEntry entry = tab[index];

		// prev trails entry so a match can be unlinked; with no prev, the match is the chain head
		// and the bucket itself is updated.
		for(LinkEntry prev = null; entry != null; entry = entry.next) {
			if((entry.hash == hash && entry.key.equals(key))) {
				if((prev != null)) {
					prev.next = entry.next;
				} else {
					tab[index] = entry.next;
				}

				count--;
				return entry.value;
			}

			prev = entry;
		}

		return null;
	}

	public void clear() {
		LinkEntry[] tab = buckets;

		// The bucket array stays allocated, so capacity and threshold keep their grown values.
		for(int index = tab.length; --index >= 0;)
			tab[index] = null;

		count = 0;
	}

	public String toString() {
		int max = size() - 1;
		StringBuffer buf = new StringBuffer();
		Enumeration k = keys();
		Enumeration e = elements();
		buf.append("{");

		// Keys and elements walk the same array in the same order, so the n-th key pairs with the
		// n-th value; an empty table gives {}.
		for(int itr = 0; itr <= max; itr++) {
			String s1 = k.nextElement().toString();
			String s2 = e.nextElement().toString();
			buf.append(s1 + "=" + s2);

			if(itr < max) {
				buf.append(", ");
			}
		}

		buf.append("}");
		return buf.toString();
	}

	class HashtableEnumerator implements Enumeration
	{
		boolean keysMode;
		int index;
		LinkEntry[] table;
		LinkEntry nextEntry;

		public boolean hasMoreElements() {
			if((nextEntry != null))
				return true;

			// Finds the next non-empty bucket and keeps its head in nextEntry for the following
			// nextElement.
			while(index-- > 0) {
				if((nextEntry = table[index]) != null)
					return true;
			}

			return false;
		}

		public Object nextElement() {
			if(nextEntry == null) {
				while(index-- > 0 && (nextEntry = table[index]) == null) {
					;
				}
			}

			if(nextEntry != null) {
				LinkEntry et = nextEntry;
				nextEntry = et.next;
				return keysMode ? et.key : et.value;
			} else
				throw new NoSuchElementException("HashtableEnumerator");
		}

		HashtableEnumerator(LinkEntry[] table, boolean keys) {
			this.table = table;
			keysMode = keys;
			index = table.length;
		}
	}
}
