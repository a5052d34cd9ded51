package com.lordetor.utils.cache;

import com.lordetor.utils.misc.Config;

public class TableConfigurator extends Config implements TableConfig
{
	@Override
	protected void setDefault() 
	{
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

	@Override
	public String getName() 
	{
		return getKey("db.local","name");
	}

	@Override
	public int getCapacity() {
		return getKeyInt("db.local","capacity");
	}
	@Override
	public int getRecordLength() 
	{
		return getKeyInt("db.local","record-length");
	}

	@Override
	public int getRecordLimit() 
	{
		return getKeyInt("db.local","record-limit");
	}

	@Override
	public String getDataPath() 
	{
		return getKey("db.local","data-dir");
	}

	@Override
	public boolean loadOnOpen() 
	{
		return getKeyBoolean("db.local", "load-on-open");
	}

	@Override
	public void showStatus() {
		
	}
	@Override
	public boolean zeroFileOnCreate() 
	{
		return getKeyBoolean("db.local", "zero-file-on-create");
	}
	@Override
	public String getHashAlgorithms()
	{
		return getKey("db.local","hash-algorithms");
	}	

}
