/*
 * Checks that RecordStoreCache keeps adds, sets and deletes in memory and writes them to the real
 * MIDP record store only on flush, flushAll or close. It also checks that the record IDs it hands
 * out are the IDs the real store ends up with. The helpers below build and open real stores
 * directly, so each test can compare the cache with what was actually written.
 */
package com.solviza.packaging.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import support.Emulator;

/** Runs in name order: the first test must run before any openStore in this JVM. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordStoreCacheTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	/** Makes a real record store holding the given records, closed again. */
	static void realStore(String name, String[] records) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		for (int i = 0; i < records.length; i++)
			rs.addRecord(records[i].getBytes(), 0, records[i].length());
		rs.closeRecordStore();
	}

	/** The real record store, left open: MicroEmulator closes it for every holder on the first close. */
	static RecordStore real(String name) throws Exception {
		return RecordStore.openRecordStore(name, false);
	}

	@Test
	public void a_deleteStoreBeforeAnyOpenReportsAMissingStore() throws Exception {
		try {
			RecordStoreCache.deleteStore("missing");
			fail();
		} catch (RecordStoreNotFoundException e) {
		}
	}

	@Test
	public void cachesRecordsAndWritesThemOnFlush() throws Exception {
		RecordStoreCache rsc = RecordStoreCache.openStore("/scores", true);
		// Offset 1 and length 5 take "alpha" out of "xalpha".
		int a = rsc.addRecord("xalpha".getBytes(), 1, 5);
		int b = rsc.addRecord("beta".getBytes(), 0, 4);
		int c = rsc.addRecord("gamma".getBytes(), 0, 5);
		rsc.setRecord(b, "BETA!".getBytes(), 0, 5);
		rsc.deleteRecord(c);
		byte[] into = new byte[7];
		// getRecordInto writes at offset 2 of the buffer and returns the record length, 5.
		assertEquals(5, rsc.getRecordInto(a, into, 2));
		assertEquals("alpha", new String(into, 2, 5));
		assertEquals("BETA!", new String(rsc.getRecord(b)));
		assertEquals(2, rsc.getNumRecords());
		// Nothing has reached the real store yet: the cache holds every change until flush.
		assertEquals(0, real("scores").getNumRecords());

		assertEquals(-1, rsc.flush());
		rsc.close();
		RecordStore rs = real("scores");
		assertEquals(2, rs.getNumRecords());
		// The ID the cache returned for "alpha" finds the same record in the real store, and the
		// deleted "gamma" is not written.
		assertEquals("alpha", new String(rs.getRecord(a)));
		assertEquals("BETA!", new String(rs.getRecord(b)));
	}

	@Test
	public void deleteOfAnUncachedStoreEmptiesItOnReopenAndFlush() throws Exception {
		realStore("uncached", new String[] { "old" });
		// A store is opened and closed first so that this delete happens after an open, unlike the
		// first test.
		RecordStoreCache.openStore("other", true).close();
		RecordStoreCache.deleteStore("uncached");
		try {
			// After the delete, opening without create must fail, even though the real store still
			// held a record.
			RecordStoreCache.openStore("uncached", false);
			fail();
		} catch (RecordStoreNotFoundException e) {
		}
		RecordStoreCache rsc = RecordStoreCache.openStore("uncached", true);
		assertEquals(0, rsc.getNumRecords());
		rsc.flush();
		// The flush writes the empty store, so the old "old" record is gone from the real store.
		assertEquals(0, real("uncached").getNumRecords());
	}

	@Test
	public void deleteReopenAndFlushRemovesTheOldRecords() throws Exception {
		RecordStoreCache rsc = RecordStoreCache.openStore("levels", true);
		rsc.addRecord("one".getBytes(), 0, 3);
		rsc.addRecord("two".getBytes(), 0, 3);
		rsc.flush();
		rsc.close();
		RecordStoreCache.deleteStore("levels");
		rsc = RecordStoreCache.openStore("levels", true);
		int id = rsc.addRecord("new".getBytes(), 0, 3);
		rsc.flush();
		// This record is added after the last flush, so only flushAll can write it.
		int id2 = rsc.addRecord("newer".getBytes(), 0, 5);
		RecordStoreCache.flushAll();
		RecordStore rs = real("levels");
		assertEquals(2, rs.getNumRecords());
		assertEquals("new", new String(rs.getRecord(id)));
		assertEquals("newer", new String(rs.getRecord(id2)));
	}

	@Test
	public void newRecordsTakeFreshIdsAndIdsFindTheirRecords() throws Exception {
		realStore("ids", new String[] { "gone", "kept" });
		// Deleting ID 1 leaves "kept" at ID 2; a new record must not take an ID still in use.
		real("ids").deleteRecord(1);

		RecordStoreCache rsc = RecordStoreCache.openStore("ids", false);
		int id = rsc.addRecord("added".getBytes(), 0, 5);
		assertTrue(id != 2);
		rsc.flush();
		assertEquals("added", new String(rsc.getRecord(id)));
		assertEquals("kept", new String(rsc.getRecord(2)));
		assertArrayEquals("added".getBytes(), real("ids").getRecord(id));
	}

	@Test
	public void storesOfTenRecordsOrMoreReadAndAdd() throws Exception {
		// Eleven records give two-digit IDs 10 and 11, which both reads and the next add must
		// handle.
		realStore("many", "a,b,c,d,e,f,g,h,i,j,k".split(","));
		RecordStoreCache rsc = RecordStoreCache.openStore("many", false);
		assertEquals("j", new String(rsc.getRecord(10)));
		byte[] into = new byte[1];
		assertEquals(1, rsc.getRecordInto(11, into, 0));
		assertEquals("k", new String(into));
		int id = rsc.addRecord("new".getBytes(), 0, 3);
		assertEquals(-1, rsc.flush());
		assertEquals("new", new String(real("many").getRecord(id)));
	}
}
