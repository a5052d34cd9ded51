/*
 * Two checks on the database connector. The first runs the shipped schema script over a plain JDBC
 * connection, then calls main with System.out captured and expects its output to end with three
 * service_type lines. The second builds a connector for each of two pool strategies on its own
 * in-memory HSQLDB database with Oracle syntax. It checks the connection test, liveness and
 * autocommit, then wraps a pooled connection with an index and checks that the wrapper keeps both.
 */
package com.lordetor.utils.db4j;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.sql.Connection;

import org.hsqldb.cmdline.SqlFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordetor.db.DbConnection;

class DBConnectorTest {
	@TempDir
	Path dir;

	@Test
	void mainPrintsEachServiceTypeOfTheShippedDatabase() throws Exception {
		// The path is relative, so the test has to run with the project root as its working
		// directory.
		DBConfig config = new DBConfig("./config/db.properties");
		// The schema has to be loaded before main runs, or the rows main prints would not exist.
		// This connection closes before main opens its own.
		try (Connection c = java.sql.DriverManager.getConnection(config.getDBUrl(), config.getUsername(), config.getPassword())) {
			SqlFile schema = new SqlFile(new File("config/schema.sql"));
			schema.setConnection(c);
			schema.execute();
		}
		// System.out is swapped for an autoflushing buffer and put back in finally, so a failing
		// main cannot leave later tests writing into the buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			DBConnector.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Carriage returns are stripped so the check also holds with Windows line ends. endsWith
		// allows main to print other lines first, and the full output is the failure message.
		assertTrue(out.toString().replace("\r", "").endsWith("service_type=SMS\nservice_type=MMS\nservice_type=VOICE\n"), out.toString());
	}

	@Test
	void connectionTestAndPoolWrapping() throws Exception {
		// The strategy name also goes into the in-memory URL, so each pass gets a fresh database.
		for (String strategy : new String[] { "PoolingDataSource", "BasicDataSource" }) {
			DBConfig config = new DBConfig(com.lordetor.utils.db.DBLogicTest.config(dir, strategy,
					"jdbc:hsqldb:mem:db4j" + strategy + ";sql.syntax_ora=true").toString());
			DBConnector connector = new DBConnector(config);
			connector.testDBConnection();
			assertTrue(connector.isDbConnAlive());
			try (Connection c = connector.getConn()) {
				assertTrue(c.getAutoCommit());
				// The assertions expect refactory to return a DbConnectionExtra that holds index 7
				// and the very same JDBC connection.
				DbConnection wrapped = new DbConnectionRefactoryImpl().refactory(7, new DbConnection(c));
				assertEquals(7, ((DbConnectionExtra) wrapped).getIndex());
				assertSame(c, wrapped.getConnection());
			}
			connector.exit();
		}
	}
}
