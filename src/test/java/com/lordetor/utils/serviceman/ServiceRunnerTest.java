package com.lordetor.utils.serviceman;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordetor.utils.thread.RmiConnManager;

class ServiceRunnerTest {
	@TempDir
	Path dir;

	/** A program of the build in its own JVM, started from the project's root, its output gathered. */
	static class Program {
		final Process process;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Program(String main, String... args) throws Exception {
			// Runs the same JVM's java with the test's class path. Trailing path separators are
			// stripped because an empty class path entry stands for the current directory. The
			// relative policy path resolves against the working directory, which the child
			// inherits.
			List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-Djava.rmi.server.hostname=127.0.0.1", "-Djava.security.policy=config/rmi.policy", "-cp",
					System.getProperty("java.class.path").replaceAll(File.pathSeparator + "+$", ""), main));
			cmd.addAll(List.of(args));
			// Standard error is merged in so failures show up in the captured text.
			process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			// Copies byte by byte under a lock on out, because output() reads it from the test
			// thread while the child writes.
			Thread reader = new Thread(() -> {
				try (InputStream in = process.getInputStream()) {
					in.transferTo(new OutputStream() {
						public void write(int b) {
							synchronized (out) {
								out.write(b);
							}
						}
					});
				} catch (Exception e) {
				}
			});
			// A daemon thread, so a child that never closes its output cannot keep the test JVM
			// alive.
			reader.setDaemon(true);
			reader.start();
		}

		String output() {
			synchronized (out) {
				// Carriage returns are dropped so the expected texts can use \n on every platform.
				return out.toString().replace("\r", "");
			}
		}

		String waitFor(String text) throws InterruptedException {
			// Polls every 10 ms for about 10 s, then fails with the output seen so far.
			for (int i = 0; i < 1000 && !output().contains(text); i++) {
				Thread.sleep(10);
			}
			assertTrue(output().contains(text), output());
			return output();
		}

		/** Types the lines, one every 400 ms, then waits for the program to end. */
		int type(String... lines) throws Exception {
			OutputStream in = process.getOutputStream();
			for (String line : lines) {
				Thread.sleep(400);
				in.write((line + "\n").getBytes());
				in.flush();
			}
			// A child still running after 20 s fails the test, with its output as the message.
			assertTrue(process.waitFor(20, TimeUnit.SECONDS), output());
			return process.exitValue();
		}
	}

	static String runner(String verb, String... lines) throws Exception {
		// Every runner call addresses the service named "example" that the test registers.
		Program p = new Program(ServiceRunner.class.getName(), verb, "example");
		p.type(lines);
		return p.output();
	}

	@Test
	void registerConsoleMenuRefreshAndUnregister() throws Exception {
		Program server = new Program(ServiceRunner.class.getName(), "register", "example");
		try {
			// Console commands are sent only once the registered server has entered its option
			// loop.
			server.waitFor("enter loop get user options");
			String console = runner("console", "help", "status", "status detail", "trace off", "trace on", "bogus", "verbose", "help",
					"status", "exit");
			assertTrue(console.contains("example#\nexample>\nexample#ServiceRunner.getOptions().Exeption: Invalid 'Command'"), console);
			assertTrue(console.contains("set the view up ....\n"), console);
			assertTrue(console.contains("QUIT - Exit Application"), console);
			assertTrue(console.contains("Application Name: ExampleApplication"), console);
			String log = server.waitFor("Application Name: ExampleApplication\nApplication Name: ExampleApplication\n");
			assertFalse(log.contains("Invalid arguments"), log);

			String menu = runner("menu", "2", "1", "status", "menu", "2", "0");
			assertTrue(menu.contains("set the view up"), menu);
			assertTrue(menu.contains("Application Name: ExampleApplication"), menu);
			assertTrue(menu.contains("tear the view down"), menu);

			runner("console", "QUIT", "exit");
			server.waitFor("ApplicationBase.stop(): leave");
			// Split with limit -1 keeps the trailing piece, so the length is the number of loop
			// starts plus one. Refresh must add exactly one more start.
			int started = server.output().split("enter loop get user options", -1).length;
			runner("refresh");
			assertEquals(started + 1, server.waitFor("Autostart=true").split("enter loop get user options", -1).length, server.output());

			runner("unregister");
			// unregister must end the registered server, with exit status 0.
			assertTrue(server.process.waitFor(20, TimeUnit.SECONDS), server.output());
			assertEquals(0, server.process.exitValue());
		} finally {
			// Destroys the child on any failure so no server JVM outlives the test.
			server.process.destroy();
		}
	}

	@Test
	void exampleApplicationAtTheKeyboard() throws Exception {
		Path commands = dir.resolve("commands.txt");
		Files.writeString(commands, "status\nhelp\n");
		Program app = new Program("com.lordetor.utils.examples.ExampleApplication");
		// "overload" is sent once before "overload on 2" to get the refusal, then again after it.
		assertEquals(0, app.type("help", "status", "status detail", "trace off", "trace", "trace on", "bogus", "overload " + commands,
				"overload on 2", "overload " + commands, "QUIT"));
		String out = app.output();
		assertTrue(out.contains("ExampleApplication#Application Name: ExampleApplication\n"), out);
		assertTrue(out.contains("ExampleApplication>TRACE ENABLED =  false\n"), out);
		assertTrue(out.contains("ExampleApplication#Invalid Command\n"), out);
		assertTrue(out.contains("overload must be set to ON before!!!"), out);
		assertTrue(out.contains("DebugUtil.OVERLOADTEST_COUNT is set to 2"), out);
		// Counts occurrences of the help line as the number of split pieces minus one.
		assertEquals(3, out.split("status \\[detail\\]: show Application status", -1).length - 1, out);
		assertTrue(out.contains("ApplicationBase.mainHelper(): exit ....\n"), out);
		assertFalse(out.contains("Invalid arguments"), out);
		Program ended = new Program("com.lordetor.utils.examples.ExampleApplication");
		ended.process.getOutputStream().close(); // no console: the input ends at once
		try {
			assertEquals(0, ended.type());
		} finally {
			ended.process.destroy();
		}
		assertTrue(ended.output().contains("ApplicationBase.mainHelper(): exit ....\n"), ended.output());
	}

	@Test
	void rmiConnManagerHandsOutAndTakesBackRemotes() throws Exception {
		int port;
		// The same free-port step: the registry binds the port after this socket closes.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Registry registry = LocateRegistry.createRegistry(port);
		ServiceInfo info = new ServiceInfo("example", "127.0.0.1", port, "com.lordetor.utils.examples.ExampleApplication", false, "", "",
				false, "127.0.0.1", 0, "ALL");
		ServiceImpl service = new ServiceImpl(info);
		registry.rebind("example", service);
		RmiConnManager manager = new RmiConnManager(info.getUrl());
		Remote first = manager.get();
		assertEquals("STOPPED", ((Service) first).getState());
		assertEquals(1, manager.getConnectionInUse());
		manager.put(first);
		assertEquals(0, manager.getConnectionInUse());
		// A returned remote is handed out again instead of a new one.
		assertSame(first, manager.get());
		manager.put(first);
		List<Thread> users = new ArrayList<Thread>();
		// Eight threads each do 5000 get/put pairs. The in-use count must end at 0 under this
		// contention.
		for (int i = 0; i < 8; i++) {
			users.add(new Thread(() -> {
				try {
					for (int n = 0; n < 5000; n++) {
						manager.put(manager.get());
					}
				} catch (RmiConnManager.ConnectFaultException e) {
					throw new RuntimeException(e);
				}
			}));
		}
		users.forEach(Thread::start);
		for (Thread user : users) {
			user.join();
		}
		assertEquals(0, manager.getConnectionInUse());
		// A name with nothing bound fails on get with ConnectFaultException.
		assertThrows(RmiConnManager.ConnectFaultException.class, () -> new RmiConnManager("//127.0.0.1:" + port + "/none").get());
		// Unexporting the service and the registry ends their RMI listeners for later tests.
		java.rmi.server.UnicastRemoteObject.unexportObject(service, true);
		java.rmi.server.UnicastRemoteObject.unexportObject(registry, true);
	}
}
