/*
 * Keeps a fixed-capacity hash table of fixed-size records in a file sized for a CacheHeader plus
 * one slot per capacity unit. create or open prepares the file and header; findRecord and
 * insertRecord then use prucketFor, which probes with the configured Hashing for the slot holding
 * the key or the first empty one. Subclasses supply the header object, key reads and slot views. A
 * stored key of 0 marks an empty slot, and the header's record count caps inserts.
 */
package com.lordetor.utils.cache;

import com.lordetor.utils.crypt.DoubleHashing;
import com.lordetor.utils.crypt.Hashing;
import com.lordetor.utils.crypt.LinearHashing;
import com.lordetor.utils.crypt.PositionFilter;
import com.lordetor.utils.crypt.PrimeUtil;
import com.lordetor.utils.crypt.QuadraticHashing;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public abstract class AbstractLocalTable implements LocalTable {
	protected CacheHeader header;
	protected final TableConfig config;

	protected final Hashing algo;
	protected final RecordFactory recordFactory;

	protected RandomAccessFile dataFile;
	protected FileChannel channel;

	/**
	 * Bytes per slot: KEY_SIZE (8) plus the record length, e.g. 8 + 24 = 32.
	 */
	protected final int prucketSize;

	protected abstract AbstractPrucket createPrucket(long position, int prucketSize) throws IOException;

	@Override
	public boolean isOpen() {
		if (dataFile != null) {
			return true;
		}
		return false;
	}

	/**
	 * Opens the file in rwd mode; for a new table it sizes the file and writes a fresh header,
	 * then always validates the header against config. Any failure closes the file and becomes a
	 * TableException.
	 */
	protected void prepareHeader(boolean createNew) throws TableException {
		try {
			dataFile = new RandomAccessFile(getFile(), "rwd");

			this.channel = dataFile.getChannel();
			if (createNew) {
				this.channel.truncate(0);

				// The long cast keeps the product from overflowing int; capacity 101 with 32-byte
				// slots gives 44 + 3232 = 3276 bytes.
				long length = CacheHeader.LENGTH + (long) prucketSize * config.getCapacity();
				if (config.zeroFileOnCreate()) {
					System.out.println("zero local file ...");
					final ByteBuffer zeroMem = ByteBuffer.wrap(new byte[4096]);
					// Zero blocks of 4096 bytes are written until length is reached; the last one
					// can run past it, and setLength below trims the file back.
					while (channel.position() < length) {
						// Each write consumes the buffer's remaining bytes, so it is rewound every
						// round.
						zeroMem.position(0);
						channel.write(zeroMem);
					}
				}
				dataFile.setLength(length);
			}
			header = newCacheHeader();
			if (createNew) {
				header.newHeader(config);
			}
			header.validdate(config);
		} catch (Exception e) {
			close();
			throw new TableException("Could'nt open db file: '" + config.getName() + "'", e);
		}
	}

	protected abstract CacheHeader newCacheHeader() throws Exception;

	protected abstract long keyAt(long pos) throws Exception;

	/**
	 * Rejects a non-prime capacity, naming a prime from PrimeUtil.genAPrime; hashing is chosen by
	 * name ignoring case, and any other name, null included, gives DoubleHashing.
	 */
	AbstractLocalTable(TableConfig configadaptor, RecordFactory factory) throws TableException {
		if (!PrimeUtil.isPrime(configadaptor.getCapacity())) {
			throw new TableException("capacity must be a prime number. it should be " + PrimeUtil.genAPrime(configadaptor.getCapacity(), true));
		}
		this.config = configadaptor;
		this.recordFactory = factory;
		prucketSize = CacheHeader.KEY_SIZE + configadaptor.getRecordLength();

		String hashname = configadaptor.getHashAlgorithms();
		if ("LinearHashing".equalsIgnoreCase(hashname)) {
			algo = new LinearHashing(configadaptor.getCapacity());
		} else if ("QuadraticHashing".equalsIgnoreCase(hashname)) {
			algo = new QuadraticHashing(configadaptor.getCapacity());
		} else {
			algo = new DoubleHashing(configadaptor.getCapacity());
		}
	}

	/**
	 * find a record
	 */
	@Override
	public Object findRecord(long pkey) throws TableException {
		// A key of 0 at the found slot means pkey is absent; a null slot means no probed position
		// held pkey or was empty.
		Prucket prucket = prucketFor(pkey);
		if (prucket != null) {
			if (prucket.getKey() != 0) {
				try {
					return this.recordFactory.getRecord(prucket);
				} catch (Exception e) {
					throw new TableException("getRecord", e);
				}
			} else {
				throw new TableException("not found");
			}
		} else {
			throw new TableException("error");
		}
	}

	@Override
	public Object insertRecord(long pkey) throws TableException {
		Object ret = null;
		if (isOpen()) {
			// Locking header makes the limit check, empty-slot check, key write and count update
			// one step for concurrent inserts.
			synchronized (header) {
				if (header.canInsert()) {
					AbstractPrucket dest = prucketFor(pkey);
					if (dest != null) {
						// The probe stops only on 0 or pkey, so a non-zero key here is pkey
						// itself.
						if (dest.getKey() == 0) {
							dest.setKey(pkey);
							try {
								ret = recordFactory.getRecord(dest);
							} catch (Exception e) {
								// Clearing the key frees the slot again, and the count stays
								// unchanged.
								dest.setKey(0);
								throw new TableException("getRecord", e);
							}
							header.increaseRecord();
						} else {
							throw new TableException("exists");
						}
					} else {
						throw new TableException("full");
					}
				} else {
					throw new TableException("full");
				}
			}
		} else {
			throw new TableException("not open");
		}
		return ret;
	}

	/**
	 * Takes the first probed position whose key is 0 or pkey; a negative result gives null. Slot
	 * index times prucketSize is the offset, e.g. slot 3 with 32-byte slots gives 96.
	 */
	private AbstractPrucket prucketFor(long pkey) throws TableException {
		if (isOpen()) {
			long pos;
			try {
				pos = algo.probing(pkey, new PositionFilter() {
					@Override
					public boolean accept(long key, long pos) throws Exception {
						long curkey = keyAt(pos);
						if (curkey == 0 || curkey == key) {
							return true;
						}
						return false;//collision
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
				throw new TableException("probling", e1);
			}
			if (pos < 0) {
				return null;
			}
			long bufpos = pos * this.prucketSize;
			try {
				return createPrucket(bufpos, this.prucketSize);
			} catch (Exception e) {
				throw new TableException("create prucket", e);
			}
		} else {
			throw new TableException("not open");
		}
	}

	@Override
	public boolean close() throws TableException {
		// Ignores close errors and nulls the fields, so isOpen turns false and open or create can
		// run again.
		this.header = null;
		if (this.channel != null) {
			try {
				this.channel.close();
			} catch (IOException e) {
			}
			this.channel = null;
		}
		if (this.dataFile != null) {
			try {
				this.dataFile.close();
			} catch (Exception e) {
			}
			this.dataFile = null;
		}
		System.out.println(this.getClass().getSimpleName() + " '" + this.config.getName() + "' has closed");
		return true;
	}

	/**
	 * Needs a closed table and an existing file, whose size is kept while its header is validated.
	 */
	void open() throws TableException {
		if (isOpen()) {
			throw new TableException(this.getClass() + "has already openend!!!");
		}
		File f = getFile();
		if (!f.exists()) {
			throw new TableException("file with name " + f + " not exist");
		}
		try {
			prepareHeader(false);
		} catch (TableException e) {
			System.out.println("Exception while open db:" + e);
			close();
			throw e;
		}
	}

	/**
	 * Creates the data directory when missing; table users under data maps to data/users.ldb.
	 */
	protected File getFile() throws TableException {
		File datadir = new File(config.getDataPath());
		if (!datadir.exists() && !datadir.mkdirs()) {
			throw new TableException("dir not access");
		}
		return new File(datadir, config.getName() + ".ldb");
	}

	@Override
	public void showStatus(int mode) {
		config.showStatus();
		header.showStatus();
	}

	/**
	 * Counterpart of open: the file must not exist yet, and prepareHeader(true) creates, sizes and
	 * initialises it.
	 */
	void create() throws TableException {
		if (isOpen()) {
			throw new TableException(this.getClass() + "has already openend!!!");
		}
		File f = getFile();
		if (f.exists()) {
			throw new TableException("file with name " + f + " already exist");
		}
		try {
			prepareHeader(true);
		} catch (TableException e) {
			System.out.println("Exception while open db:" + e);
			close();
			throw e;
		}
	}
}
