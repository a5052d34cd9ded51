/*
 * Exercises LocalTable through both table factories and all three hashing classes, each table set
 * up from a properties file that config() writes into a temporary directory. The tests insert,
 * find and delete records, reopen tables from their files, check the refusals raised as
 * TableException, handle a file over 2 GiB, and read TableConfigurator's defaults.
 */
package com.lordetor.utils.cache;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalTableTest {
	@TempDir
	Path dir;

	/**
	 * Returns what it is given unchanged.
	 */
	static final RecordFactory PRUCKETS = p -> p;

	TableConfigurator config(String name, int capacity, int length, int limit, String hash) throws Exception {
		Path file = dir.resolve(name + ".properties");
		// Backslashes in the data path become slashes because the properties format reads a
		// backslash as an escape.
		Files.writeString(file, "db.local.name=" + name + "\ndb.local.capacity=" + capacity + "\ndb.local.record-length=" + length
				+ "\ndb.local.record-limit=" + limit + "\ndb.local.data-dir=" + dir.resolve("data").toString().replace("\\", "/")
				+ "\ndb.local.load-on-open=true\ndb.local.zero-file-on-create=true\ndb.local.hash-algorithms=" + hash + "\n");
		TableConfigurator cfg = new TableConfigurator(file.toString());
		cfg.load();
		return cfg;
	}

	static int count(LocalTable t) {
		// The cast reaches the header field and its record count.
		return ((AbstractLocalTable) t).header.getRecordCount();
	}

	@Test
	void storesFindsDeletesAndReopensWithEachFactoryAndHashing() throws Exception {
		// Sharing one home slot, each key after the first must probe; -8 checks floorMod with a
		// negative key.
		long[] keys = { 3, 14, 25, -8 }; // all 3 modulo 11
		for (TableFactory factory : new TableFactory[] { new FileMappedTableFactory(PRUCKETS), new DirectFileTableFactory(PRUCKETS) }) {
			for (String hash : new String[] { "LinearHashing", "QuadraticHashing", "DoubleHashing" }) {
				// The first four letters of the factory name join the hashing name, e.g.
				// "FileLinearHashing", giving each run its own file.
				String name = factory.getClass().getSimpleName().substring(0, 4) + hash;
				TableConfigurator cfg = config(name, 11, 16, 11, hash);
				LocalTable t = factory.create(cfg);
				for (long key : keys) {
					((Prucket) t.insertRecord(key)).putLong(0, key * 10);
				}
				for (long key : keys) {
					assertEquals(key * 10, ((Prucket) t.findRecord(key)).getLong(0), name);
				}
				((Prucket) t.findRecord(-8)).delete();
				// After the delete the key is gone and the count drops from 4 to 3.
				assertEquals("not found", assertThrows(TableException.class, () -> t.findRecord(-8)).getMessage());
				assertEquals(3, count(t));
				t.close();
				// Reopening from the same config must find the three kept records in the file.
				LocalTable again = factory.open(cfg);
				for (int i = 0; i < 3; i++) {
					assertEquals(keys[i] * 10, ((Prucket) again.findRecord(keys[i])).getLong(0), name);
				}
				assertEquals(3, count(again));
				again.close();
			}
		}
	}

	@Test
	void refusals() throws Exception {
		TableFactory factory = new FileMappedTableFactory(PRUCKETS);
		TableException e = assertThrows(TableException.class, () -> factory.create(config("odd", 10, 8, 5, "LinearHashing")));
		// A capacity that is not prime is refused, and the message names 11 for 10.
		assertEquals("capacity must be a prime number. it should be 11", e.getMessage());
		LocalTable t = factory.create(config("small", 7, 8, 2, "LinearHashing"));
		t.insertRecord(1);
		assertEquals("exists", assertThrows(TableException.class, () -> t.insertRecord(1)).getMessage());
		t.insertRecord(2);
		// The record limit of 2 makes the table full before its 7 slots are.
		assertEquals("full", assertThrows(TableException.class, () -> t.insertRecord(3)).getMessage());
		assertEquals("not found", assertThrows(TableException.class, () -> t.findRecord(4)).getMessage());
		t.close();
		// Creating over an existing file fails, as does opening a missing file or one whose
		// capacity or record length differs from the config.
		assertThrows(TableException.class, () -> factory.create(config("small", 7, 8, 2, "LinearHashing")));
		assertThrows(TableException.class, () -> factory.open(config("missing", 7, 8, 2, "LinearHashing")));
		assertThrows(TableException.class, () -> factory.open(config("small", 11, 8, 2, "LinearHashing")));
		assertThrows(TableException.class, () -> factory.open(config("small", 7, 16, 2, "LinearHashing")));
		LocalTable q = new DirectFileTableFactory(PRUCKETS).create(config("probe", 7, 8, 7, "QuadraticHashing"));
		// Keys 7 to 28 all have home slot 0 of 7, and i squared mod 7 reaches only slots 0, 1, 2
		// and 4, so a fifth such key finds no slot though the limit is 7.
		for (long key = 7; key <= 28; key += 7) {
			q.insertRecord(key);
		}
		assertEquals("full", assertThrows(TableException.class, () -> q.insertRecord(35)).getMessage());
		q.close();
	}

	@Test
	void aFileOfMoreThanTwoGigabytes() throws Exception {
		// With capacity 134217757 the file passes 2 GiB; zero-file-on-create is set false before
		// create.
		TableConfigurator cfg = config("large", 134217757, 8, 10, "LinearHashing");
		cfg.setKey("db.local", "zero-file-on-create", "false");
		LocalTable t = new DirectFileTableFactory(PRUCKETS).create(cfg);
		// 44 bytes plus 16 per slot gives 2147484156, above Integer.MAX_VALUE.
		assertEquals(44 + 16L * 134217757, Files.size(dir.resolve("data/large.ldb")));
		((Prucket) t.insertRecord(134217756)).putLong(0, 42); // the last slot
		// Reading back the slot at the end shows that offsets beyond the int range work.
		assertEquals(42, ((Prucket) t.findRecord(134217756)).getLong(0));
		t.close();
	}

	@Test
	void configuratorWritesItsDefaultsAndReadsAFile() throws Exception {
		Path file = dir.resolve("table.properties");
		// No file exists yet, so load() writes the defaults, and a second configurator reads them
		// back.
		TableConfigurator cfg = new TableConfigurator(file.toString());
		cfg.load();
		assertTrue(Files.exists(file));
		TableConfigurator back = new TableConfigurator(file.toString());
		back.load();
		assertEquals("myname", back.getName());
		assertEquals(1000000, back.getCapacity());
		assertEquals(100, back.getRecordLength());
		assertEquals(500000, back.getRecordLimit());
		assertTrue(back.loadOnOpen());
		assertFalse(back.zeroFileOnCreate());
		assertEquals("DoubleHashing", back.getHashAlgorithms());
		// A written file overrides the defaults.
		TableConfigurator mine = config("mine", 13, 4, 6, "LinearHashing");
		assertEquals(13, mine.getCapacity());
		assertEquals("LinearHashing", mine.getHashAlgorithms());
	}
}
