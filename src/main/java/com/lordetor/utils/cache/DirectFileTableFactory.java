/*
 * Hands the direct-file table to the base factory, which then creates or opens it; every table
 * shares this factory's record factory.
 */
package com.lordetor.utils.cache;

public class DirectFileTableFactory extends TableFactory {

	public DirectFileTableFactory(RecordFactory recordFactory) {
		super(recordFactory);		
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.TableFactory#newLocalTable(com.lordetor.utils.cache.TableConfig)
	 */
	@Override
	protected AbstractLocalTable newLocalTable(TableConfig config)
			throws TableException {		
		return new DirectFileLocalTable(config, getRecordFactory());
	}

}
