/*
 * Hands the file-mapped table to the base factory, which then creates or opens it; every table
 * shares this factory's record factory.
 */
package com.lordetor.utils.cache;

public class FileMappedTableFactory extends TableFactory {

	public FileMappedTableFactory(RecordFactory recordFactory) {
		super(recordFactory);		
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.TableFactory#newLocalTable(com.lordetor.utils.cache.TableConfig)
	 */
	@Override
	protected AbstractLocalTable newLocalTable(TableConfig config)
	throws TableException {		
		return new FileMappedLocalTable(config, getRecordFactory());
	}

}
