/*
 * Covers text carried over UDP on loopback. A MulticastReceiver prints every datagram it gets into
 * a buffer, and a MulticastRedirector swaps System.out and System.err for streams that send to the
 * same group. With redirectSysErr(false), err text is expected to reach the receiver only once it
 * is put back. The first test then checks that a receiver built from a host string and port can
 * start and stop on the reused port without an uncaught thread exception. The second runs the
 * sample appender program with log4j.xml and expects all of its hundred lines.
 */
package com.lordetor.utils.log4fun.udp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.LogManager;
import org.junit.jupiter.api.Test;

class MulticastTest {
	/**
	 * Polls up to 500 times at 10 ms, about five seconds. It returns whatever has arrived even
	 * when the text never shows, so the caller's assertion reports the real content.
	 */
	static String waitFor(ByteArrayOutputStream seen, String text) throws InterruptedException {
		for (int i = 0; i < 500 && !seen.toString().contains(text); i++) {
			Thread.sleep(10);
		}
		return seen.toString();
	}

	@Test
	void redirectorSendsSystemOutToAReceiverAndPutsItBack() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free loopback port. The probe is closed so the
		// receiver can take that port.
		try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			port = probe.getLocalPort();
		}
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		MulticastConfig.MultiGroup group = new MulticastConfig.MultiGroup("127.0.0.1", port);
		MulticastReceiver receiver = new MulticastReceiver(group, new PrintStream(seen, true));
		receiver.startReceive();
		PrintStream console = System.out;
		MulticastRedirector redirector = new MulticastRedirector(group);
		redirector.redirectSysOut(true);
		redirector.redirectSysErr(false);
		try {
			assertNotSame(console, System.out);
			System.out.println("1. sent");
			System.err.println("2. held until put back");
			// Equality rather than contains proves that the err line has not yet reached the
			// receiver.
			assertEquals("1. sent\n", waitFor(seen, "1. sent").replace("\r", ""));
		} finally {
			redirector.unRedirectSysOut();
			redirector.unRedirectSysErr();
		}
		assertSame(console, System.out);
		// The held line arrives after unRedirectSysErr and ends with the platform line separator.
		assertTrue(waitFor(seen, "2. held").endsWith("2. held until put back" + System.lineSeparator()));
		receiver.stopReceive();
		// Binding and closing a socket on the same port checks that the port can be bound again
		// after stopReceive, before the next receiver uses it.
		new DatagramSocket(port, InetAddress.getLoopbackAddress()).close();
		MulticastReceiver next = new MulticastReceiver("127.0.0.1", port, new PrintStream(seen, true));
		AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler is swapped so an exception thrown on the receiver's own thread is
		// recorded here. It is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.set(e));
		try {
			next.startReceive();
			next.stopReceive();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertNull(thrown.get());
	}

	@Test
	void testUDPAppenderSendsItsHundredLinesThroughTheShippedLog4jXml() throws Exception {
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// Listens on the fixed port 8888, where the appender set up by log4j.xml has to send for
		// the lines to arrive.
		MulticastReceiver receiver = new MulticastReceiver("127.0.0.1", 8888, new PrintStream(seen, true));
		receiver.startReceive();
		try {
			TestUDPAppender.main(new String[] { "log4j.xml" });
			// Waits for the last line. Each line is then checked with contains, so the order of
			// arrival does not matter.
			String text = waitFor(seen, "99. Cong hoa");
			for (int i = 0; i < 100; i++) {
				assertTrue(text.contains("INFO [main] test1 - " + i + ". Cong hoa xa hoi chu nghia viet nam"), text);
			}
		} finally {
			receiver.stopReceive();
			// resetConfiguration drops the appenders from log4j.xml so later tests do not also log
			// over UDP.
			LogManager.resetConfiguration();
		}
	}
}
