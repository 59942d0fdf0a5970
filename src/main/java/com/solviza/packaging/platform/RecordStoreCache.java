package com.solviza.packaging.platform;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Caches RMS stores by name, with one instance per stripped name. Each instance holds parallel
 * arrays indexed by record ID. When cacheWrites is set, changes stay in memory until flush.
 */
public class RecordStoreCache
{
    /**
     * openStore configurations
     */
    public static boolean retryOnOpen = true;
    
    /**
     * flush configurations
     */
    public static boolean reopenAfterFlush = true;
    
    /**
     * openStore configurations
     */
    public static boolean stripLeadingSlashes = true;
    /**
     * Various RecordStore configurations
     */
    public static boolean cacheWrites = true;
    /**
     * Initial length of the per-store arrays. They grow past it as higher record IDs arrive.
     */
    public static int cacheSize = 10;
    
    /**
     * open record stores
     */
    private static Hashtable cache = new Hashtable();
    
    /**
     * Set by the first openStore, which replaces the cache table.
     */
    private static boolean initialized = false;
    
    /**
     * Wraps the given store under the given name.
     */
    private RecordStoreCache(RecordStore store, String name)
    {
        allocateArrays();
        
        this.name = name;
        this.store = store;
        
        // Marked flushed here; openStore then clears the flag.
        flushed = true;
    }
    
    /**
     * For internal use, cached encapsulation of store
     */
    private RecordStore store;
    
    /**
     * For internal use, cached encapsulation of store name
     */
    private String name;
    
    /**
     * Caches records
     */
    private byte[][] records;

    /**
     * Keeps track of record cache that needs writing (set or adding) out
     */
    private boolean[] pendingWrite;

    /**
     * Keeps track of record (true if record exists)
     */
    private boolean[] exists;

    /**
     * Determines if store is open (false once it has been deleted)
     */
    private boolean open;
    
    /**
     * Determines if the store was deleted and not removed yet...
     * if this is true the opened store should be removed and created fresh
     */
    private boolean wasDeleted;
    
    /**
     * Indicates the cache had been flushed to the RMS store
     */
    private boolean flushed;
    
    /**
     * Contains the store record ID for each cached record
     */
    private int[] storeIds;

    /**
     * Correlates a logical ID to a cached ID.
     */
    private int[] logicalIds;
    
    /**
     * Temporary ids to differentiate and reconcile addRecords 
     * that have not been written out yet.
     */
    private int[] pendingAdds;
    
    /**
     * Used to track the open count for this store
     */
    private int openCount = 0;
    
    /**
     * Used to track the next index in the cache to use
     */
    private int nextIndex = -1;
    
    private int numRecords;
    
    /**
     * Flushes every cached store.
     * Returns -1 on success, otherwise the number of the step that failed.
     */
    public static int flushAll()
    {
        // Every store is flushed even after one fails. The result is the step of the last failing
        // store in Hashtable order, or -1 if all succeeded.
        int failed = -1;
        Enumeration e = cache.elements();
        while(e.hasMoreElements())
        {
            int step = ((RecordStoreCache)e.nextElement()).flush();
            if(-1 != step)
            {
                failed = step;
            }
        }
        
        return failed;
    }
    
    /**
     * Writes pending changes out to the RMS store.
     * Returns -1 on success, otherwise the number of the step that failed.
     */
    public int flush()
    {
        RecordStoreCache rsc = this;
        int failed = -1;
    
        // Nothing is written while the store is deleted or already flushed. openStore clears
        // flushed on every open, so the first flush after an open always runs the passes.
        if(rsc.open && !rsc.flushed)
        {
            // A store removed by deleteStore is dropped from RMS only here, then recreated empty
            // before the cached records are written. A full store at this point is only logged,
            // and the passes still run.
            if(rsc.wasDeleted)
            {
                try
                {
                    rsc.store.closeRecordStore();
                    RecordStore.deleteRecordStore(rsc.name);
                    rsc.store = RecordStore.openRecordStore(rsc.name, true);
                    rsc.wasDeleted = false;
                }
                catch(RecordStoreFullException e)
                {
                    System.out.println("Tira: RecordStore full.");
                }
                catch(Exception e)
                {
                    System.out.println("Tira: Error in flush implementation #1!");
                    e.printStackTrace();
                    return 1;
                }
            }
            
            // pass 1 to add all pending write items
            for(int x = 0; x < records.length; x++)
            {
                if(rsc.exists[x] && rsc.pendingAdds[x] > 0)
                {
                    try
                    {
                        // The store's new ID goes into storeIds, while the logical ID the caller
                        // holds stays unchanged.
                        rsc.storeIds[x] = rsc.store.addRecord(rsc.records[x], 0, rsc.records[x].length);
                    }
                    catch(RecordStoreFullException e)
                    {
                        System.out.println("Tira: RecordStore is full while trying to write (add) out!");
                        // keep this and the later adds pending, in record ID order
                        failed = 2;
                        // Stopping here keeps this add and all later ones pending, so the next
                        // flush retries them in the same ID order.
                        break;
                    }
                    catch(Exception e)
                    {
                        System.out.println("Tira: Error in flush implementation #2!");
                        e.printStackTrace();
                        return 2;
                    }
                }
                // Every pending-add slot that reaches this line is cleared. That includes one
                // deleted before it was ever written, which is dropped without touching the store.
                // The slot that hit a full store never reaches this line, so it stays pending.
                if(rsc.pendingAdds[x] > 0)
                {
                    rsc.pendingWrite[x] = false;
                }
            }
            
            // pass 2 clear and purge pending adds
            for(int x = 0; x < records.length; x++)
            {
                // A slot keeps its pending-add mark only while its write is still pending, so an
                // add that failed is retried as an add, not as a set.
                if(rsc.pendingAdds[x] > 0)
                {
                    if(!rsc.pendingWrite[x])
                    {
                        rsc.pendingAdds[x] = 0;
                    }
                }
                else
                {
                    if(rsc.exists[x] )
                    {
                        // set the pending sets
                        if(rsc.pendingWrite[x])
                        {
                            try
                            {
                                rsc.store.setRecord(storeIds[x], records[x], 0, records[x].length);
                            }
                            catch(RecordStoreFullException e)
                            {
                                System.out.println("Tira: RecordStore is full while trying to write (set) out!");
                                failed = 3;
                                // The record stays pending and later slots are still written.
                                continue;
                            }
                            catch(Exception e)
                            {
                                System.out.println("Tira: Error in flush implementation #3!");
                                e.printStackTrace();
                                return 3;
                            }
                            
                            rsc.pendingWrite[x] = false;
                        }
                    }
                    else
                    {
                        if(rsc.pendingWrite[x]) 
                        {
                            try
                            {
                                // Any failure deleting a record ends the flush with step 4,
                                // leaving later slots unwritten.
                                rsc.store.deleteRecord(storeIds[x]);
                            }
                            catch(Exception e)
                            {
                                System.out.println("Tira: Error in flush implementation #4!");
                                e.printStackTrace();
                                return 4;
                            }    
                        }
                        // Unused slots also pass through here and are left not pending.
                        rsc.pendingWrite[x] = false;
                    }
                }
            }
            
            // Any failed step leaves flushed false, so the next flush runs again. The early
            // returns above skip this line and the reopen.
            rsc.flushed = -1 == failed;
            
            if(reopenAfterFlush)
            {
                try
                {
                    rsc.store.closeRecordStore();
                    // Reopening does not create the store. A failure is only logged.
                    rsc.store = RecordStore.openRecordStore(rsc.name, false);
                }
                catch(Exception e)
                {
                    System.out.println("Tira: Error trying to close and open RecordStore");
                }
            }
        
        }
        
        return failed;
    }
    
    /**
     * Adds the specified byte as a new record to this record store. The record ID for the new record is generated by this record store and returned. 
     * Params: record – the data for the new record 
     * offset – the offset into the data buffer 
     * numBytes – the number of bytes to use 
     * Returns: the record ID for the newly allocated record 
     */
    public int addRecord(byte[] data, int offset, int length)
    throws RecordStoreNotOpenException,
    RecordStoreException,
    RecordStoreFullException
    {
        if(this.openCount <= 0)
        {
            throw new RecordStoreNotOpenException("Tira: RecordStore is not open while trying to addRecord!");
        }
        
        int nextIndex;
        // With cached writes, the ID comes from the store's next record ID and the record is
        // written only at flush. Otherwise the record is written now and the store's returned ID
        // becomes the index.
        if(cacheWrites)
        {
            nextIndex = this.nextIndex;
            this.nextIndex++;
            ensureIndex(nextIndex);
            
            pendingWrite[nextIndex] = true;
            // A positive pendingAdds entry marks an add not yet written.
            pendingAdds[nextIndex] = nextIndex;
        }
        else
        {
            nextIndex = store.addRecord(data, offset, length);
            this.nextIndex++;
            ensureIndex(nextIndex);
            
            pendingWrite[nextIndex] = false;
            pendingAdds[nextIndex] = 0;
        }
        
        // The data is copied, so the caller may reuse its buffer.
        records[nextIndex] = new byte[length];
        System.arraycopy(data, offset, records[nextIndex], 0, length);
        exists[nextIndex] = true;
        
        logicalIds[nextIndex] = nextIndex;
        storeIds[nextIndex] = nextIndex;
        
        flushed = false;
        
        this.numRecords++;
        
        return logicalIds[nextIndex];
    }
    
    /**
     * Record listeners are not supported; does nothing.
     */
    public void addRecordListener(RecordListener listener)
    {
        return;
    }
    
    /**
     * Decrements the open count of this record store. 
     */
    public void close()
    throws RecordStoreNotOpenException,
    RecordStoreException
    {
        // Only the count changes; the RMS store stays open and nothing is flushed.
        this.openCount--;
    }
    
    /**
     * Deletes the record from this record store. 
     * Params: recordID – the ID of the record to delete 
     */
    public void deleteRecord(int recordID)
    throws RecordStoreNotOpenException,
    InvalidRecordIDException,
    RecordStoreException
    {
        if(this.openCount <= 0)
        {
            throw new RecordStoreNotOpenException("Tira: RecordStore is not open while trying to deleteRecord!");
        }
        
        int storeIndex = findIndex(recordID);
        if(-1 == storeIndex) 
        {
            // A record not yet cached is loaded first, so an ID unknown to the store throws from
            // there.
            getRecord(recordID);
            storeIndex = findIndex(recordID);
        }
        else if(!exists[storeIndex])
        {
            throw new InvalidRecordIDException("Tira: The record has already been deleted!");
        }
        
        pendingWrite[storeIndex] = true;
        // The slot keeps its logical ID, so later calls with this ID fail on the deleted slot
        // instead of reloading the record from the store.
        exists[storeIndex] = false;
        
        flushed = false;
        
        numRecords--;
    }
    
    /**
     * Deletes the named record store. 
     * Params: rsName – the record store to be deleted 
     */
    public static void deleteStore(String rsName)
    throws RecordStoreException,
    RecordStoreNotFoundException
    {
        Object o = cache.get(rsName);
        RecordStoreCache rsc = null;
        if(null == o)
        {
            // Opening without create throws if the store does not exist. The immediate close
            // leaves the new entry with an open count of zero, as the checks below require.
            try
            {
                rsc = openStore(rsName, false);
                rsc.close();
            }
            catch(RecordStoreFullException e)
            {
                System.out.println("Tira: RecordStore is full and not in cache...attempting to immediately clear.");
                // A full store is removed from RMS directly, without a cache entry.
                RecordStore.deleteRecordStore(rsName);
                return;
            }
        }
        else
        {
            rsc = (RecordStoreCache)o;
        }
        
        if(!rsc.open)
        {
            throw new RecordStoreNotFoundException("Tira: RecordStore already deleted!");
        }
        
        if(rsc.openCount > 0)
        {
            throw new RecordStoreException("Tira: RecordStore still open!");
        }
        
        // The RMS store itself is removed at the next flush, which runs only after openStore with
        // create sets open again.
        rsc.open = false;
        rsc.wasDeleted = true;
        rsc.allocateArrays();
        rsc.numRecords = 0;
        // A recreated store numbers its records from 1.
        rsc.nextIndex = 1;
    }
    
    /**
     * Record enumeration is not supported; always returns null.
     */
    public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated)
    throws RecordStoreNotOpenException
    {
        return null;
    }
    
    /**
     * Not supported; always returns -1.
     */
    public long getLastModified()
    throws RecordStoreNotOpenException
    {
        return -1;
    }
    
    /**
     * Returns the name of this RecordStore.
     * 
     * @return name of this RecordStore
     */
    public String getName()
    throws RecordStoreNotOpenException
    {
        if(this.openCount <= 0)
        {
            throw new RecordStoreNotOpenException("Tira: This RecordStore is not open!");
        }
        
        return this.name;
    }
    
    /**
     * Not supported; always returns -1.
     */
    public int getNextRecordID()
    throws RecordStoreNotOpenException,
    RecordStoreException
    {
        return -1;
    }
    
    /**
     * Returns the number of records currently in the record store. 
     * 
     * Returns: the number of records currently in the record store 
     */
    public int getNumRecords()
    throws RecordStoreNotOpenException
    {
        // Counts the records present at open, plus adds, minus deletes. Loading a record into the
        // cache does not change it.
        return this.numRecords;
    }
    
    /**
     * This method returns a copy of the data stored in the 
     * given record.
     * @param recordID the ID of the record to use in the operation
     * @return a copy of the data contained in the record
     */
    public byte[] getRecord(int recordID)
    throws RecordStoreNotOpenException,
    InvalidRecordIDException,
    RecordStoreException
    {
        if(this.openCount <= 0)
        {
            throw new RecordStoreNotOpenException("Tira: RecordStore is not open while trying to getRecord!");
        }
        
        int cachedIndex = findIndex(recordID);
        if(-1 == cachedIndex) 
        {
            byte[] b = store.getRecord(recordID);
            
            // A record loaded from the store sits at the slot equal to its ID, growing the arrays
            // if needed.
            cachedIndex = recordID;
            ensureIndex(cachedIndex);
            storeIds[cachedIndex] = cachedIndex;
            logicalIds[cachedIndex] = cachedIndex;
            records[cachedIndex] = b;
            pendingAdds[cachedIndex] = 0;
            pendingWrite[cachedIndex] = false;
            exists[cachedIndex] = true;
        }
        
        if(exists[cachedIndex])
        {
            // The caller gets a copy, so changes to it do not reach the cache.
            byte[] copy = new byte[records[cachedIndex].length];
            System.arraycopy(records[cachedIndex], 0, copy, 0, copy.length);
            return copy;
        }
        else
        {
            throw new InvalidRecordIDException("Tira: Record has been deleted already!");
        }
    }
    
    /**
     * Returns the data stored in the given record.
     * Params: recordId – the ID of the record to use in the operation buffer – the byte 
     * array in which to copy the data offset – the index into the buffer at which to begin placing data 
     */
    public int getRecordInto(int recordID, byte[] buffer, int offset)
    throws RecordStoreNotOpenException,
    InvalidRecordIDException,
    RecordStoreException
    {
        int numBytes = 0;
        
        if(this.openCount <= 0)
        {
            throw new RecordStoreNotOpenException("Tira: RecordStore is not open while trying to getRecord!");
        }
        
        int cachedIndex = findIndex(recordID);
        if(-1 == cachedIndex) 
        {
            byte[] b = store.getRecord(recordID);
            
            cachedIndex = recordID;
            ensureIndex(cachedIndex);
            storeIds[cachedIndex] = cachedIndex;
            logicalIds[cachedIndex] = cachedIndex;
            records[cachedIndex] = b;
            pendingAdds[cachedIndex] = 0;
            pendingWrite[cachedIndex] = false;
            exists[cachedIndex] = true;
        }
        
        if(exists[cachedIndex])
        {
            // The buffer must hold offset plus the record length. Otherwise an
            // ArrayIndexOutOfBoundsException is thrown after some bytes are already copied.
            for(numBytes = 0; numBytes < records[cachedIndex].length; numBytes ++)
            {
                buffer[offset + numBytes] = records[cachedIndex][numBytes];
            }
        }
        else
        {
            throw new InvalidRecordIDException("Tira: Record has been deleted already!");
        }
        
        // Equals the record length.
        return numBytes;
    }
    
    /**
     * Not supported; always returns -1.
     */
    public int getRecordSize(int recordId)
    throws RecordStoreNotOpenException,
    InvalidRecordIDException,
    RecordStoreException
    {
        return -1;
    }
    
    /**
     * Not supported; always returns -1.
     */
    public int getSize()
    throws RecordStoreNotOpenException
    {
        return -1;
    }
    
    /**
     * Not supported; always returns -1.
     */
    public int getSizeAvailable()
    throws RecordStoreNotOpenException
    {
        return -1;
    }
    
    /**
     * Not supported; always returns -1.
     */
    public int getVersion()
    throws RecordStoreNotOpenException
    {
        return -1;
    }
    
    /**
     * Listing record stores is not supported; always returns null.
     */
    public static String[] listStores()
    {
        return null;
    }
    
    /**
     * Opens a record store with the specified name, creating it 
     * if it does not exist and createIfNecessary is set.
     */
    public static RecordStoreCache openStore(String name, boolean createIfNecessary)
    throws RecordStoreException,
    RecordStoreFullException,
    RecordStoreNotFoundException
    {
        if(!initialized)
        {
            // The first open starts from a fresh table.
            initCache();
            initialized = true;
        }
        
        // Leading slashes are stripped before lookup, so "/data" and "data" share one entry.
        name = stripLeadingSlashes(name, stripLeadingSlashes);
        
        Object o = cache.get(name);
        RecordStoreCache rsc;
        
        if(null == o)
        {
            RecordStore rs = null;
            
            if(retryOnOpen)
            {
                boolean first = false;
                try
                {
                    rs = RecordStore.openRecordStore(name, createIfNecessary);
                }
                catch(Exception e)
                {
                    // Any exception on the first try is swallowed; exceptions from the second try
                    // reach the caller.
                    first = true;
                }
                
                if(first)
                {
                    // retry once after a failed open
                    rs = RecordStore.openRecordStore(name, createIfNecessary);
                }
            }
            else
            {
                rs = RecordStore.openRecordStore(name, createIfNecessary);
            }
            
            rsc = new RecordStoreCache(rs, name);
            cache.put(name, rsc);
            rsc.wasDeleted = false;
            // The record count and next ID come from the store only when the entry is first
            // created. Reopening a cached entry keeps the cached values.
            rsc.numRecords = rsc.store.getNumRecords();
            rsc.nextIndex = rsc.store.getNextRecordID();
        }
        else
        {
            rsc = (RecordStoreCache)o;
            
            if(!rsc.open)
            {
                if(!createIfNecessary)
                {
                    throw new RecordStoreNotFoundException("Tira: Record already deleted!");
                }
                
                // Array sizes are kept. wasDeleted stays set, so the next flush replaces the RMS
                // store.
                rsc.clearArrays();
            }
        }
        
        // Each open must be matched by a close before deleteStore accepts the store.
        rsc.openCount ++;
        rsc.open = true; 
        rsc.flushed = false;
        
        return rsc;
    }
    
    /**
     * Record listeners are not supported; does nothing.
     */
    public void removeRecordListener(RecordListener listener)
    {
        return;
    }

    /**
     * Preserving records is not supported; does nothing.
     */
    public void setPreserved(int recordId, boolean preserved)
    throws RecordStoreException
    {
        return;
    }
    
    /**
     * This method sets the data in an existing record.
     * recordId – the ID of the record to use in the operation 
     * newData – an array of bytes containing the data to be set into the record 
     * offset – the offset into the array of data 
     * numBytes – the number of bytes to copy from the buffer into the record 
     */
    public void setRecord(int recordID, byte[] data, int offset, int numBytes)
    throws RecordStoreNotOpenException,
    InvalidRecordIDException,
    RecordStoreException,
    RecordStoreFullException
    {
        if(this.openCount <= 0)
        {
            throw new RecordStoreNotOpenException("Tira: RecordStore is not open while trying to setRecord!");
        }
        
        // The caller's buffer is copied, so it may be reused after the call.
        byte[] copy = new byte[numBytes];
        System.arraycopy(data, offset, copy, 0, numBytes);
        int cachedIndex = findIndex(recordID);
        if(-1 == cachedIndex) 
        {
            getRecord(recordID);
            cachedIndex = findIndex(recordID);
        }
        else if(!exists[cachedIndex])
        {
            throw new InvalidRecordIDException("Tira: The record does not exist anymore!");
        }
        
        storeIds[cachedIndex] = recordID;
        logicalIds[cachedIndex] = recordID;
        records[cachedIndex] = copy;
        // A slot with a pending add keeps its pendingAdds mark, so flush writes the new bytes as
        // an add rather than a set.
        pendingWrite[cachedIndex] = true;
        exists[cachedIndex] = true;
        flushed = false;
    }
    
    private static String stripLeadingSlashes(String name, boolean enabled)
    {
        if(enabled)
        {
            int i = 0;
            for(i = 0; i < name.length(); i++)
            {
                if(name.charAt(i) != '/')
                {
                    break;
                }
            }
        
            // An all-slash name becomes empty; "//data" becomes "data".
            return name.substring(i);
        }
        
        return name;
    }
    
    /**
     * Returns the first slot holding the logical ID, or -1. Unused slots hold 0.
     */
    private int findIndex(int logicalId)
    {
        for(int x = 0; x < logicalIds.length; x++)
        {
            if(logicalIds[x] == logicalId)
            {
                return x;
            }
        }
        return -1;
    }
    
    private static void initCache()
    {
        cache = new Hashtable();
    }
    
    private void allocateArrays()
    {
        records = new byte[cacheSize][];
        pendingWrite = new boolean[cacheSize];
        exists = new boolean[cacheSize];
        storeIds = new int[cacheSize];
        logicalIds = new int[cacheSize];
        pendingAdds = new int[cacheSize];
    }
    
    /**
     * Grows the cache arrays so that the given record ID fits as an index.
     */
    private void ensureIndex(int index)
    {
        // Grows only to index + 1. With 10 slots and index 12, the arrays become 13 long, with the
        // first 10 entries copied and the rest zeroed.
        if(index >= records.length)
        {
            int n = records.length;
            int size = index + 1;
            records = (byte[][])copy(records, new byte[size][], n);
            pendingWrite = (boolean[])copy(pendingWrite, new boolean[size], n);
            exists = (boolean[])copy(exists, new boolean[size], n);
            storeIds = (int[])copy(storeIds, new int[size], n);
            logicalIds = (int[])copy(logicalIds, new int[size], n);
            pendingAdds = (int[])copy(pendingAdds, new int[size], n);
        }
    }
    
    /**
     * Copies the first length elements into the destination and returns it.
     */
    private static Object copy(Object from, Object to, int length)
    {
        System.arraycopy(from, 0, to, 0, length);
        return to;
    }
    
    /**
     * Empties every slot but keeps the current array lengths.
     */
    private void clearArrays()
    {
        for(int x = 0; x < records.length; x++)
        {
            records[x] = null;
            pendingWrite[x] = false;
            exists[x] = false;
            storeIds[x] = 0;
            logicalIds[x] = 0;
            pendingAdds[x] = 0;
        }
    }
}
