/*
 * Checks log delivery over UDP by reading datagrams from a loopback socket that waits at most five
 * seconds per receive. The first test attaches a UDPAppender straight to a logger and expects one
 * datagram per event. The second configures logging through the static Log4jRedirector methods: a
 * UDP appender with an INFO threshold, limited to one module prefix. It checks that only matching
 * events are sent and that println text goes the same way.
 */
package com.lordetor.utils.log4fun.udp;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.jupiter.api.Test;

class UDPLoggingTest {
	/**
	 * Reads one datagram into a 4096-byte buffer. It blocks until the socket timeout, whose
	 * exception then fails the test.
	 */
	static String receive(DatagramSocket socket) throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
		socket.receive(p);
		return new String(p.getData(), 0, p.getLength());
	}

	@Test
	void appenderSendsEachLogLine() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			socket.setSoTimeout(5000);
			UDPAppender appender = new UDPAppender(new PatternLayout("%p %c - %m%n"), "127.0.0.1", socket.getLocalPort());
			// activateOptions completes the appender's setup before it is attached, as log4j
			// appenders expect.
			appender.activateOptions();
			Logger log = Logger.getLogger("udp.appender.test");
			log.addAppender(appender);
			log.info("first");
			log.warn("second");
			assertEquals("INFO udp.appender.test - first\n", receive(socket).replace("\r", ""));
			assertEquals("WARN udp.appender.test - second\n", receive(socket).replace("\r", ""));
			// Loggers are held globally by log4j, so the appender is removed and closed to keep
			// later tests from sending to this socket.
			log.removeAppender(appender);
			appender.close();
		}
	}

	@Test
	void redirectorSendsModuleLogAndConsoleText() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			socket.setSoTimeout(5000);
			Log4jRedirector.log4jConfigure(null);
			Log4jRedirector.log4jSetupUDPAppender("127.0.0.1", socket.getLocalPort(), "%m%n", "INFO");
			Log4jRedirector.log4jUDPAppenderAddModule("udp.module");
			// The debug event is below the INFO threshold and udp.other is outside the module, so
			// the first datagram must be "shown". If either had been sent, the next equality would
			// fail.
			Logger.getLogger("udp.module.a").debug("hidden");
			Logger.getLogger("udp.other").info("elsewhere");
			Logger.getLogger("udp.module.a").info("shown");
			assertEquals("shown\n", receive(socket).replace("\r", ""));
			// println text is expected as its own datagram through the same UDP path.
			Log4jRedirector.println("console text");
			assertEquals("console text\n", receive(socket).replace("\r", ""));
		}
	}
}
