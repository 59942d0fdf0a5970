/*
 * Checks the light collections and the stream: SimpleHashtable as a Hashtable, ObjectArrayList as
 * a Vector, and ByteArrayStream as an InputStream over a window of an array. Each test compares
 * results with what the JDK classes would return.
 */
package com.solviza.packaging.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

public class CollectionsTest {

	static int count(Enumeration e) {
		int n = 0;
		for (; e.hasMoreElements(); e.nextElement())
			n++;
		return n;
	}

	@Test
	public void standInForHashtableVectorAndInputStream() throws Exception {
		// A capacity of 2 holding 20 keys forces the table to grow.
		SimpleHashtable table = new SimpleHashtable(2);
		for (int i = 0; i < 20; i++)
			table.put(new Integer(i), "v" + i);
		// put returns the value it replaced.
		assertEquals("v7", table.put(new Integer(7), "seven"));
		assertEquals("v3", table.remove(new Integer(3)));
		assertEquals(19, table.size());
		assertEquals("seven", table.get(new Integer(7)));
		assertNull(table.get(new Integer(3)));
		assertTrue(table.containsKey(new Integer(19)) && table.containsValue("v19") && !table.containsKey(new Integer(3)));
		assertEquals(19, count(table.keys()));
		assertEquals(19, count(table.elements()));
		table.clear();
		assertTrue(table.isEmpty());

		ObjectArrayList list = new ObjectArrayList(1);
		list.addElement("a");
		list.addElement("b");
		list.addElement("c");
		// Inserting at 0 shifts the others right, giving [z, a, b, c] before "b" is removed.
		list.insertElementAt("z", 0);
		assertTrue(list.removeElement("b"));
		assertEquals("[z, a, c]", list.toString());
		assertEquals(2, list.indexOf("c"));
		assertEquals("a", list.elementAt(1));

		ByteArrayStream in = new ByteArrayStream(new byte[] { 1, 2, 3, (byte) 200 });
		assertEquals(1, in.read());
		byte[] b = new byte[5];
		// Only 3 bytes remain after the first read, so read fills 3 of the 5 slots.
		assertEquals(3, in.read(b));
		// 200 is stored as the signed byte -56; masking gives back 200.
		assertEquals(200, b[2] & 0xff);
		assertEquals(0, in.available());
		assertEquals(-1, in.read());
	}

	@Test
	public void enumerationGoesPastNullElements() {
		ObjectArrayList list = new ObjectArrayList();
		list.addElement("a");
		list.addElement(null);
		list.addElement("b");
		assertEquals(3, count(list.elements()));
	}

	@Test
	public void markAndResetKeepTheWindowsPosition() throws Exception {
		// Offset 2 and length 5 make the window bytes 2 to 6.
		ByteArrayStream in = new ByteArrayStream(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 2, 5);
		in.read();
		// With no mark set, reset goes to the window start, byte 2, not to array index 0.
		in.reset();
		assertEquals(2, in.read());
		in.read();
		// The mark is at byte 4, after 2 and 3 were read.
		in.mark(100);
		in.read();
		in.reset();
		assertEquals(4, in.read());
	}

	@Test
	public void skipStaysInTheWindowAndCountsWhatItSkipped() throws Exception {
		ByteArrayStream in = new ByteArrayStream(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, 4, 5);
		// The window is bytes 4 to 8; skipping 2 lands on 6, and after 6 is read only 7 and 8
		// remain, so skip(10) returns 2.
		assertEquals(2, in.skip(2));
		assertEquals(6, in.read());
		assertEquals(2, in.skip(10));
		assertEquals(-1, in.read());
	}
}
