/*
 * Backs a local table with a file, mapping the header and each record slot separately through the
 * table's channel while reading slot keys directly from the data file. Each slot prucket writes
 * through its own small mapping, and deleting a slot clears its key and lowers the header's record
 * count.
 */
package com.lordetor.utils.cache;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class DirectFileLocalTable extends AbstractLocalTable implements LocalTable {
	public class DirectFileCacheHeader extends CacheHeader {
		public DirectFileCacheHeader() throws Exception {
			super(channel.map(FileChannel.MapMode.READ_WRITE, 0, CacheHeader.LENGTH));			
		}
	}
	public class DirectFilePrucket extends ByteBufferPrucket {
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
			// Locking the shared header makes the key check, clear and count decrease one step,
			// and the nonzero check keeps a repeated delete from lowering the count twice.
			synchronized(header) {
				if(this.getKey()!=0) {
					this.setKey(0);
					header.decreaseRecord();
				}
			}			
		}

		DirectFilePrucket(ByteBuffer buffer) {
			super(buffer);

		}

	}
	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.AbstractLocalTable#keyAt(long)
	 */
	@Override
	protected long keyAt(long pos) throws Exception {
		// records start right after the 44-byte header
		long bufpos = CacheHeader.LENGTH + pos * prucketSize;
		// The seek and read share one file pointer, so both run under a single lock; slot 3 with
		// 100-byte slots reads at header length plus 300.
		synchronized(dataFile) {
			dataFile.seek(bufpos);			
			return dataFile.readLong();
		}
	}	
	
	DirectFileLocalTable(TableConfig config, RecordFactory recordFactory) throws TableException {
		super(config, recordFactory);
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.AbstractLocalTable#createPrucket(long, int)
	 */
	@Override
	protected AbstractPrucket createPrucket(long bufpos, int prucketSize)
			throws IOException {
		// bufpos counts bytes from the end of the header, so the mapping is shifted by the header
		// length.
		ByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 
				CacheHeader.LENGTH + bufpos, prucketSize);
		return new DirectFilePrucket(buffer);
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordetor.utils.cache.AbstractLocalTable#newCacheHeader()
	 */
	@Override
	protected CacheHeader newCacheHeader() throws Exception {		
		return new DirectFileCacheHeader();
	}	

}
