package com.lordetor.utils.cache;

/**
 * Subclasses pick the table type; each table receives the shared record factory.
 */
public abstract class TableFactory {
	private final RecordFactory recordFactory;

	public TableFactory(RecordFactory recordFactory) {
		this.recordFactory = recordFactory;
	}

	/**
	 * @return the recordFactory
	 */
	public RecordFactory getRecordFactory() {
		return recordFactory;
	}

	/**create and open a database with create new data file
	 * @param config
	 * @return
	 * @throws Exception
	 */
	public LocalTable create(TableConfig config) throws Exception {
		AbstractLocalTable db = newLocalTable(config);
		// create() makes a new data file, while open() below expects an existing one.
		db.create();
		return db;		
	}


	protected abstract AbstractLocalTable newLocalTable(TableConfig config) throws TableException ;
	
	
	/**open exiting data file
	 * @param config
	 * @return
	 * @throws Exception
	 */
	public LocalTable open(TableConfig config) throws Exception {
		AbstractLocalTable db = newLocalTable(config);		
		db.open();
		return db;
	}
}
