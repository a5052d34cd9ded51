/*
 * Reads table settings from a configuration file, taking every value from the db.local section.
 * setDefault registers a default for each key the getters read, and the getters only fetch and
 * convert values as strings, ints or booleans.
 */
package com.lordetor.utils.cache;

import com.lordetor.utils.config.Config;

public class TableConfigurator extends Config implements TableConfig {

	@Override
	protected void setDefault() {
		// The parent's defaults are set first, then the table keys; the hash algorithm defaults to
		// DoubleHashing, and zero-file-on-create defaults to false through the boolean setter.
		super.setDefault();
		setKey("db.local", "capacity", "1000000");		
		setKey("db.local", "name", "myname");
		setKey("db.local", "record-length", "100");
		setKey("db.local", "record-limit", "500000");
		setKey("db.local", "data-dir", ".");
		setKey("db.local", "load-on-open", "true");
		setKeyBoolean("db.local", "zero-file-on-create", false);
		setKey("db.local", "hash-algorithms", "DoubleHashing");
	}

	public TableConfigurator(String filename) {
		super(filename);
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.TableConfig#getName()
	 */
	@Override
	public String getName() {
		return getKey("db.local", "name");
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.TableConfig#getCapacity()
	 */
	@Override
	public int getCapacity() {
		// Capacity and record-limit are separate keys with defaults of 1000000 and 500000, so the
		// default limit is half the default capacity.
		return getKeyInt("db.local", "capacity");
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.TableConfig#getRecordLength()
	 */
	@Override
	public int getRecordLength() {
		return getKeyInt("db.local", "record-length");
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.TableConfig#getRecordLimit()
	 */
	@Override
	public int getRecordLimit() {
		return getKeyInt("db.local", "record-limit");
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.TableConfig#getDataPath()
	 */
	@Override
	public String getDataPath() {
		return getKey("db.local", "data-dir");
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.TableConfig#loadOnOpen()
	 */
	@Override
	public boolean loadOnOpen() {
		// Defaults to true, which makes the file-mapped table load its whole mapping into memory
		// when it opens.
		return getKeyBoolean("db.local", "load-on-open");
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.TableConfig#showStatus()
	 */
	@Override
	public void showStatus() {

	}

	/* (non-Javadoc)
	 * @see com.lordetor.utils.cache.TableConfig#zeroFileOnCreate()
	 */
	@Override
	public boolean zeroFileOnCreate() {	
		return getKeyBoolean("db.local", "zero-file-on-create");
	}
	/* (non-Javadoc)
	 * @see com.lordetor.utils.cache.TableConfig#getHashAlgorithms()
	 */
	@Override
	public String getHashAlgorithms() {
		return getKey("db.local", "hash-algorithms");
	}
}
