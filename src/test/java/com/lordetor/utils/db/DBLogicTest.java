/*
 * Runs database commands against in-memory HSQLDB databases built from config/schema.sql, once for
 * each data source strategy the config file can name. database() adds a procedure that inserts a
 * service and returns the new count, config() writes the properties DBConnector reads, and the
 * tests run commands through DBLogic, including a failing one, then start DBLogicCmdImpl from its
 * main and from a factory.
 */
package com.lordetor.utils.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Executors;

import org.hsqldb.cmdline.SqlFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordetor.utils.db.spi.DBJobTask;

public class DBLogicTest {
	@TempDir
	Path dir;

	/** A database with the shipped schema and a procedure that adds a service and counts them all. */
	static String database(String name) throws Exception {
		// Each name gives its own in-memory database; sql.syntax_ora lets the schema use Oracle
		// syntax.
		String url = "jdbc:hsqldb:mem:" + name + ";sql.syntax_ora=true";
		try (Connection c = DriverManager.getConnection(url, "SA", "")) {
			SqlFile schema = new SqlFile(new File("config/schema.sql"));
			schema.setConnection(c);
			schema.execute();
			try (Statement s = c.createStatement()) {
				// The id is the row count plus one; the test expects a total of 4, so the schema
				// starts with three rows.
				s.execute("CREATE PROCEDURE add_service(OUT total INTEGER, IN kind VARCHAR(20)) MODIFIES SQL DATA BEGIN ATOMIC"
						+ " INSERT INTO icbservice VALUES ((SELECT COUNT(*) FROM icbservice) + 1, kind);"
						+ " SELECT COUNT(*) INTO total FROM icbservice; END");
			}
		}
		return url;
	}

	public static Path config(Path dir, String strategy, String url) throws Exception {
		Path file = dir.resolve(strategy + ".properties");
		// A blank password for SA matches the default user of a new HSQLDB database.
		Files.writeString(file, "db.driver=org.hsqldb.jdbc.JDBCDriver\ndb.datasource=" + strategy + "\ndb.datasource.connection.url=" + url
				+ "\ndb.datasource.connection.user=SA\ndb.datasource.connection.password=\ndb.datasource.connection.autoCommit=true\n");
		return file;
	}

	static class CountServices extends DBProcResultOutCmd {
		@Override
		protected String getSQLPattern() {
			// Index 1 is the result out parameter and 2 the kind input, the only one
			// setInputParams sets.
			return "{call count_services(?, ?)}";
		}

		@Override
		protected void setInputParams(CallableStatement call) throws SQLException {
			call.setString(2, "SMS");
		}
	}

	static class AddService extends DBResultOutUpdatableProcCmd {
		AddService() {
			// Two parameters give "{call add_service(?,?)}", the first being the OUT total.
			super("add_service", 2);
		}

		@Override
		protected void setInputParams(CallableStatement call) throws SQLException {
			call.setString(2, "SMS");
		}
	}

	@Test
	void runsProcedureCommandsWithEachDataSource() throws Exception {
		// Each strategy gets its own database and config file, named after it.
		for (String strategy : new String[] { "BasicDataSource", "PoolingDataSource", "TimesTenDataSource" }) {
			DBConnector connector = new DBConnector(new DBConfig(config(dir, strategy, database(strategy)).toString()));
			DBLogic logic = new DBLogicFactory().createInstance(Executors.newFixedThreadPool(2), connector);
			// init() returning 0 is taken as a successful start.
			assertEquals(0, logic.init());
			CountServices count = new CountServices();
			logic.executeCommand(count).get();
			assertEquals(1, count.getResult(), strategy);
			AddService add = new AddService();
			DBJobTask task = logic.executeCommand(add);
			task.get(5000);
			assertTrue(task.isDone());
			assertEquals(4, add.getResult(), strategy);
			// toString is expected to show the class name and the result.
			assertEquals("AddService [result=4]", add.toString());
			// An anonymous subclass because DBUpdatableProcCmd is abstract; the missing procedure
			// makes both forms of get throw SQLException.
			DBJobTask failed = logic.executeCommand(new DBUpdatableProcCmd("no_such_procedure", 1) {
			});
			assertThrows(SQLException.class, failed::get, strategy);
			assertThrows(SQLException.class, () -> failed.get(1000), strategy);
			// The logic is exited before the connector it uses.
			logic.exit();
			connector.exit();
		}
	}

	@Test
	void mainStartsTheLogicFromTheShippedConfig() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures standard output to check the start-up line, restoring the stream even if main
		// throws.
		System.setOut(new PrintStream(out, true));
		try {
			DBLogicCmdImpl.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().contains("Initialize ..."), out.toString());
		DBLogicIF logic = new DBLogicFactory().createInstance(new DBConfig(config(dir, "BasicDataSource", database("cmdimpl")).toString()));
		assertEquals(0, logic.start(Executors.newSingleThreadExecutor()));
		// A second start on the same logic throws RuntimeException.
		assertThrows(RuntimeException.class, () -> logic.start(Executors.newSingleThreadExecutor()));
		CountServices count = new CountServices();
		logic.executeCommand(count).get();
		assertEquals(1, count.getResult());
		logic.exit();
	}
}
