/*
 * Declares the operations a cache backend offers: setup, a description and size, saving and
 * loading an EntryIndex, and reading, writing, checking, timestamping, listing and removing
 * entries addressed by a long key. load returns an Object, and write and release take an Object
 * handle whose meaning each implementation defines.
 */
package app.cache.store;

import app.cache.store.index.EntryIndex;
import app.cache.store.index.key.NamedOffset;

public interface CacheStore {

	public String describe();

	void initialize() throws Exception;

	public int size();

	public void saveIndex(EntryIndex entryIndex) throws Exception;

	public EntryIndex loadIndex() throws Exception;

	public void write(Object handle, long entryKey, byte[] data) throws Exception;

	public String readText(long entryKey, String codec) throws Exception;

	public void writeText(long entryKey, String text) throws Exception;

	/**
	 * truncateTo is a boxed Long, so callers can pass null; what null means is left to each
	 * implementation.
	 */
	public Object load(long entryKey, String path, String hash, boolean writable, Long truncateTo) throws Exception;

	public boolean exists(long entryKey, String hash, String codec) throws Exception;

	public long lastModified(long entryKey, String path) throws Exception;

	public NamedOffset[] listEntries(long entryKey) throws Exception;

	void remove(long entryKey) throws Exception;

	public void release(Object handle) throws Exception;

}
