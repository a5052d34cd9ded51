/*
 * Backs a local table with one memory mapping of everything after the header, made once the header
 * is prepared and dropped on close. Record slots are windows cut from that mapping, and slot keys
 * are read straight from it, so both need prepareHeader to have run first.
 */
package com.lordetor.utils.cache;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileMappedLocalTable extends AbstractLocalTable {
	public class FileMappedCacheHeader extends CacheHeader {
		public FileMappedCacheHeader() throws Exception {
			super(dataFile.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, CacheHeader.LENGTH));			
		}		

	}
	public class MappedPrucket extends ByteBufferPrucket {
		MappedPrucket(ByteBuffer buffer) {
			super(buffer);
		}

		/*
		 * (non-Javadoc)
		 * @see com.lordetor.utils.cache.ByteBufferPrucket#update()
		 */
		@Override
		public void update() {

		}

		/*
		 * (non-Javadoc)
		 * @see com.lordetor.utils.cache.ByteBufferPrucket#delete()
		 */
		@Override
		public void delete() {
			// The header lock makes check, clear and count decrease one step; a second delete
			// finds key 0 and changes nothing.
			synchronized(header) {
				if(this.getKey()!=0) {
					this.setKey(0);
					FileMappedLocalTable.this.header.decreaseRecord();
				}
			}

		}

	}
	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.AbstractLocalTable#close()
	 */
	@Override
	public boolean close() throws TableException {
		super.close();
		filemap = null;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.AbstractLocalTable#prepareHeader(boolean)
	 */
	@Override
	protected void prepareHeader(boolean newHeader) throws TableException {		
		super.prepareHeader(newHeader);

		// If mapping or loading fails, the table is closed before the error is raised, so no
		// half-open table is left.
		try {
			// map everything after the 44-byte header
			filemap = dataFile.getChannel().map(FileChannel.MapMode.READ_WRITE, CacheHeader.LENGTH, dataFile.length()-CacheHeader.LENGTH );
			if(config.loadOnOpen()) {
				System.out.println("INMEMORY_FULL_CACHING begin loading data to main memory...");
				filemap.load();				
				System.out.println("INMEMORY_FULL_CACHING has loaded all data to main memory.");
			}
		} catch(Exception e) {
			this.close();
			throw new TableException("Could'nt open db file: '" + config.getName()+"'", e);
		}
	}


	private MappedByteBuffer filemap = null;	

	FileMappedLocalTable(TableConfig config, RecordFactory recordFactory) throws TableException {
		super(config, recordFactory);
	}


	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.AbstractLocalTable#createPrucket(long, int)
	 */
	@Override
	protected AbstractPrucket createPrucket(long bufpos, int prucketSize)
	throws IOException {
		// A duplicate leaves the shared mapping's position and limit untouched, and the slice
		// gives the slot indexes starting at 0; offsets must fit in an int.
		ByteBuffer buffer = filemap.duplicate();
		buffer.position((int) bufpos).limit((int) bufpos+prucketSize);
		return new MappedPrucket(buffer.slice());
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.AbstractLocalTable#keyAt(long)
	 */
	@Override
	protected long keyAt(long pos) throws Exception {
		// The mapping already starts past the header, so slot 3 with 100-byte slots reads its key
		// at byte 300 with no header offset.
		int bufpos = (int)(prucketSize*pos);
		return filemap.getLong(bufpos);

	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.AbstractLocalTable#newCacheHeader()
	 */
	@Override
	protected CacheHeader newCacheHeader() throws Exception {
		return new FileMappedCacheHeader();
	}	
}
